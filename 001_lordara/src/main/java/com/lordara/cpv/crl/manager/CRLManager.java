package com.lordara.cpv.crl.manager;

import com.lordara.asn1.useful.Name;
import com.lordara.cpv.crl.CRLDPEntry;

import java.math.BigInteger;
import java.security.cert.X509CRL;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;

/**
 * CRL 배포 지점(CRLDPEntry)의 CRL 을 CRLStoreManager 의 저장소에서 찾고,
 * 없거나 다음 갱신 시간(nextUpdate)이 지났으면 배포 지점에서 가져와 저장한다.
 *
 * @see CRLStoreManager
 */
public class CRLManager
{
	/** CRLStoreManager 설정 파일 경로 (null 이면 기본 설정) */
	private static String storeManagerConfigPath;

	/**
	 * CRLStoreManager 설정 파일 경로를 설정한다. CRLStoreManager 는 처음 쓰일 때 한 번 이 파일을 읽는다.
	 */
	public static void setStoreManagerConfigPath(String path)
	{
		storeManagerConfigPath = path;
	}

	/**
	 * 배포 지점의 CRL 을 돌려준다.
	 *
	 * @throws CRLManagerException 쓸 수 있는 CRL 을 찾지 못한 경우
	 */
	public static X509CRL getCRL(CRLDPEntry entry) throws CRLManagerException
	{
		return CRLStoreManager.getInstance(storeManagerConfigPath).loadCRL(entry);
	}

	/**
	 * Delta CRL 이 기본 CRL 에 맞는지 확인한다: 발급자가 같고, Delta CRL 의 DeltaCRLIndicator 가 가리키는
	 * 기본 CRL 번호가 기본 CRL 의 CRL 번호보다 크지 않아야 한다 (RFC 5280 5.2.4).
	 *
	 * @return 맞으면 true, delta 가 null 이거나 Delta CRL 이 아니거나 맞지 않으면 false
	 * @throws CRLManagerException CRL 번호 확장을 읽지 못한 경우
	 */
	public static boolean checkCRLMatch(X509CRL base, X509CRL delta) throws CRLManagerException
	{
		if (base == null || delta == null)
			return false;
		if (!new Name(base.getIssuerDN().getName()).equals(new Name(delta.getIssuerDN().getName())))
			return false;

		BigInteger baseNumber = integerExtension(base, "2.5.29.20"); // CRLNumber
		BigInteger deltaBase = integerExtension(delta, "2.5.29.27"); // DeltaCRLIndicator
		if (baseNumber == null || deltaBase == null)
			return false;
		return deltaBase.compareTo(baseNumber) <= 0;
	}

	private static BigInteger integerExtension(X509CRL crl, String oid) throws CRLManagerException
	{
		byte[] value = crl.getExtensionValue(oid);
		if (value == null)
			return null;
		try
		{
			ASN1Primitive inner = ASN1Primitive.fromByteArray(ASN1OctetString.getInstance(value).getOctets());
			return ASN1Integer.getInstance(inner).getValue();
		}
		catch (Exception e)
		{
			throw new CRLManagerException(e);
		}
	}
}
