/*
 * Turns v2.0 license text into Product objects. A line that starts with "[" opens a section, and
 * the name=value lines after it set that product's fields until a "!" line or the end of input;
 * lines outside any section are skipped. addProductParam trims each value and routes it by key,
 * ignoring unknown keys and parsing dates with fixed patterns. A malformed line or date throws
 * LicenseException with INVALID_LICENSEFILE.
 */
package com.lordara.license.v2x;

import com.lordara.license.KSDateFormat;
import com.lordara.license.LicenseException;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.util.ArrayList;

class LicenseDataParser_v20
{
	public LicenseDataParser_v20() {
	}

	/**
	 * "[PRD]", "grant.domain=x", "!" gives one Product named PRD whose grant domain is x. Products
	 * are returned in file order, and repeated section names give separate entries.
	 */
	ArrayList parseProductList(String content) throws LicenseException
	{
		ArrayList rList = new ArrayList();

		LineNumberReader br = new LineNumberReader(new StringReader(content));

		try {
			while(true)
			{
				String line = br.readLine();
				if(line == null)
				{
					break;
				}
				if(!line.startsWith("["))
					continue;

				// Strips the first and last characters, so "[ABC]" gives "ABC"; the last character
				// is not checked to be "]".
				String productName = line.substring(1, line.length()-1);
				Product prod = new Product(productName);
				while(true)
				{
					String cLine = br.readLine();
					if(cLine == null) {
						break;
					}
					if(cLine.equals("!")) break;
					int indexSep = cLine.indexOf("=");
					// Every line inside a section other than "!" needs an "=", and that includes
					// blank lines.
					if(indexSep == -1)
						throw new LicenseException(LicenseException.INVALID_LICENSEFILE, cLine);

					// Splits at the first "=", so "grant.info=a=b" gives the value "a=b".
					String name = cLine.substring(0,indexSep);
					String value = cLine.substring(indexSep+1, cLine.length());

					addProductParam(prod, name, value);
				}
				// A section that runs to the end of input is still added.
				rList.add(prod);
			}
		} catch(IOException e) {
			throw new LicenseException(LicenseException.INVALID_LICENSEFILE, "정상적인 v20 라이센스 파일이 아닙니다");
		}

		return rList;
	}

	private void addProductParam(Product prod, String name, String value) throws LicenseException {
		name = name.trim();
		value = value.trim();

		// The value is either one yyyy.MM.dd_HH:mm:ss timestamp or two joined by "|", where the
		// second is stored as the last update.
		if(name.equals("issue.date"))
		{
			KSDateFormat sdf = new KSDateFormat("yyyy.MM.dd_HH:mm:ss");
			int ind = value.indexOf("|");
			if(ind == -1) {
				try {
					prod.setIssueDate(sdf.parse(value));
				} catch(Exception e) {
					throw new LicenseException(LicenseException.INVALID_LICENSEFILE, prod.getName() + ".issue.date의 포맷이 잘못되었습니다.");
				}
			} else {
				try {
					prod.setIssueDate(sdf.parse(value.substring(0,ind)));
				 	prod.setLastUpdate(sdf.parse(value.substring(ind+1, value.length())));
				} catch(Exception e) {
					throw new LicenseException(LicenseException.INVALID_LICENSEFILE, prod.getName() + ".issue.date의 포맷이 잘못되었습니다."+e.getMessage());
				}
			}
		} else if(name.equals("grant.domain")) {
			prod.setGrantDomain(value);
		} else if(name.equals("grant.service")) {
			prod.setGrantService(value);
		} else if(name.equals("grant.text")) {
			prod.setGrantText(value);
		} else if(name.equals("grant.info")) {
			prod.setGrantInfo(value);
		} else if(name.equals("check.period")) {
			prod.setPeriod(value);
		} else if(name.equals("check.ip.level")) {
			prod.setIpCheckLevel(Product.toLevel(value));
		} else if(name.equals("check.validdate.level")) {
			prod.setValidDateCheckLevel(Product.toLevel(value));
		} else if(name.equals("check.access.level")) {
			prod.setAccessCheckLevel(Product.toLevel(value));
		} else if(name.equals("block.access.level")) {
			prod.setBlockCheckLevel(Product.toLevel(value));
		} else if(name.equals("grant.ipaddress")) {
			// These three keys add to a list rather than set a field, so repeating the key
			// collects every value.
			prod.addGrantIP(value);
		} else if(name.equals("grant.access")) {
			prod.addGrantAccess(value);
		} else if(name.equals("block.access")) {
			prod.addBlockAccess(value);
		} else if(name.equals("validdate.begin")) {
				KSDateFormat sdf = new KSDateFormat("yyyy-MM-dd");
				try {
					prod.setBeforeDate(sdf.parse(value));
				} catch(Exception e) {
					throw new LicenseException(LicenseException.INVALID_LICENSEFILE, prod.getName() + ".validdate.begin의 포맷이 잘못되었습니다.");
				}
		} else if(name.equals("validdate.end")) {
			KSDateFormat sdf = new KSDateFormat("yyyy-MM-dd");
			try {
				prod.setAfterDate(sdf.parse(value));
			} catch(Exception e) {
				throw new LicenseException(LicenseException.INVALID_LICENSEFILE, prod.getName() + ".validdate.end의 포맷이 잘못되었습니다.");
			}
		}
	}

}
