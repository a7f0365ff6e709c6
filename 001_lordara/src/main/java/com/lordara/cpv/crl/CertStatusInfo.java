package com.lordara.cpv.crl;

import java.util.Date;

/**
 * CRL 로 확인한 인증서의 상태.<p>
 * status : -1 폐지되지 않음, 0~10 폐지 사유 코드 (CRLReason), 255 알 수 없음.
 *
 * @see CRLChecker
 */
public class CertStatusInfo
{
	private int status = -1;
	private Date revokeDate;

	public int getStatus()
	{
		return status;
	}

	public void setStatus(int status)
	{
		this.status = status;
	}

	/** 폐지 일시 (폐지되지 않았으면 null) */
	public Date getRevokeDate()
	{
		return revokeDate;
	}

	public void setRevokeDate(Date revokeDate)
	{
		this.revokeDate = revokeDate;
	}
}
