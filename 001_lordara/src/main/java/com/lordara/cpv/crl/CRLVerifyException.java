package com.lordara.cpv.crl;

/**
 * CRL 을 검증하지 못한 경우 (서명 오류, 발급자 인증서 없음 등).
 *
 * @see CRLVerifier
 */
public class CRLVerifyException extends Exception
{
	public CRLVerifyException(String message)
	{
		super(message);
	}

	public CRLVerifyException(String message, Exception cause)
	{
		super(message, cause);
	}
}
