/*
 * Builds license verifiers from v2.0 license text. The constructor parses the sections, combines
 * the COMMON section with every other product, and keeps only the products this host may use,
 * keyed by name in localProductList. createVerifier looks a product up in that table, creates and
 * then reuses one PeriodChecker per product name, stores the product's grant text in a static
 * field and returns a LicenseVerifier_v203.
 */
package com.lordara.license.v2x;

import com.lordara.license.LicenseException;
import com.lordara.license.LicenseManager;
import com.lordara.license.LicenseVerifier;
import com.lordara.license.LocalSystem;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public class LicenseManager_v20 extends LicenseManager
{
	final static String detailVersion = "2.0.6";
	Hashtable localProductList = null;
	Hashtable periodCheckers = null;

	static String grantText = null;

	public LicenseManager_v20(String content) throws LicenseException
	{
		ArrayList list = (new LicenseDataParser_v20()).parseProductList(content);

		commonWrap(list);

		//Host 필터링
		localProductList = new Hashtable();
		hostFilter(list, localProductList);

		periodCheckers = new Hashtable();
	}

	/**
	 * The first section named COMMON is the base, and a file without one is rejected; every
	 * section not named COMMON is passed through Product.commonWrap with it.
	 */
	void commonWrap(ArrayList list) throws LicenseException {
		Product comm = null;
		//베이스가 되는 common 찾기
		for(int i = 0 ; i < list.size(); i++)
		{
			Product temp = (Product)list.get(i);
			if(temp.getName().equals("COMMON"))
			{
				comm = temp;
				break;
			}
		}
		if(comm == null)
			throw new LicenseException(LicenseException.INVALID_LICENSEFILE, "공통부가 없습니다");

		for(int i = 0 ; i < list.size(); i++)
		{
			Product temp = (Product)list.get(i);

			if(temp.getName().equals("COMMON")) continue;
			temp.commonWrap(comm);
		}
	}

	/**
	 * Products whose IP check level is not 2 are kept, and so are level-2 products without an IP
	 * list, with the first one winning when names repeat. A level-2 product with an IP list is
	 * kept only if one of its addresses is local.
	 */
	void hostFilter(ArrayList list, Hashtable table)
		throws LicenseException
	{
		for(int i = 0 ; i < list.size(); i++)
		{
			Product prod = (Product)list.get(i);
			if(prod.getName().equals("COMMON")) continue;
			List ipList = prod.getGrantIPs();

			if(prod.getIpCheckLevel() != 2)
			{
				if(table.get(prod.getName()) == null)
					table.put(prod.getName(), prod);
			}
			else if(ipList != null)
			{
				Iterator iterator = ipList.iterator();

				while(iterator.hasNext())
				{
					String ipString = (String)iterator.next();
					boolean isAdd = false;
					// One grant entry may hold several addresses joined by "|", each with an
					// optional "#" note: "A#note|B" checks A, then B.
					StringTokenizer st = new StringTokenizer(ipString,"|");
					while(st.hasMoreTokens())
					{
						String ip = st.nextToken();
						int descInd = ip.indexOf("#");
						if(descInd != -1)
							ip = ip.substring(0,descInd);
						if(LocalSystem.isLocalHostAddress(ip))
						{
							// A local match replaces any earlier product of the same name, unlike
							// the branches that keep the first one.
							table.put(prod.getName(), prod);
							isAdd = true;

							break;
						}
					}

					//checklevel필터링
					if(!isAdd && prod.getIpCheckLevel() != 2){
						table.put(prod.getName(), prod);
						isAdd = true;
					}
				}
			} else {
				if(table.get(prod.getName()) == null)
					table.put(prod.getName(), prod);
			}
		}
	}

	/**
	 * A name missing from the filtered table gives INVALID_PRODUCT. Because the method is
	 * synchronized, concurrent calls for one product get the same PeriodChecker.
	 */
	protected synchronized LicenseVerifier createVerifier(String product)
		throws LicenseException
	{
		Product prd = (Product) localProductList.get(product);

		if( prd == null )
		{
			throw new LicenseException(
				LicenseException.INVALID_PRODUCT,
				product + " (은)는 본 호스트에 허용된 라이센스 제품이 아닙니다."
			);
		}

		PeriodChecker pChecker = (PeriodChecker)periodCheckers.get(product);
		if(pChecker == null) {
			String period = prd.getPeriod();
			if(period == null) {
				// Used when the product has no check.period value.
				pChecker = new PeriodChecker(1, -1);
			} else {
				pChecker = new PeriodChecker(period);
			}
			periodCheckers.put(product, pChecker);
		}

		// Static, so each call overwrites it and getGrantText returns the grant text of the most
		// recently verified product across all managers.
		grantText = prd.getGrantText();

		return new LicenseVerifier_v203(prd, pChecker);
	}

	public static String getGrantText() {
		return grantText;
	}
}
