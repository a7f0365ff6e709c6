package com.lordara.cpv.crl.fetcher;

import com.lordara.cpv.crl.fetcher.impl.FileTransporter;
import com.lordara.cpv.crl.fetcher.impl.FtpTransporter;
import com.lordara.cpv.crl.fetcher.impl.HttpTransporter;
import com.lordara.cpv.crl.fetcher.impl.LdapTransporter;

import java.security.cert.X509CRL;

/**
 * CRL 배포 지점 주소의 scheme 에 맞는 CRLDataTransporter 로 CRL 을 가져온다.<p>
 * http(s) : HttpTransporter, ftp, file : FtpTransporter, ldap : LdapTransporter, 그 밖(파일 경로) : FileTransporter
 */
public class CRLFetcher {

	/**
	 * @param uri 배포 지점 주소
	 * @param delta Delta CRL 을 가져오는지 여부 (LDAP 에서는 deltaRevocationList 속성을 읽는다)
	 */
	public static X509CRL getCRL(String uri, boolean delta) throws TransportException {
		String lower = uri.trim().toLowerCase();
		if (lower.startsWith("http:") || lower.startsWith("https:"))
			return new HttpTransporter(uri.trim()).getCRL();
		if (lower.startsWith("ftp:") || lower.startsWith("file:"))
			return new FtpTransporter(uri.trim()).getCRL();
		if (lower.startsWith("ldap:")) {
			LdapTransporter transporter = new LdapTransporter(uri.trim());
			transporter.setForDeltaCrl(delta);
			return transporter.getCRL();
		}
		return new FileTransporter(uri.trim()).getCRL();
	}

	/**
	 * 디렉토리 이름(DN)으로 된 배포 지점의 CRL 을 기본 디렉토리 서버에서 가져온다.
	 *
	 * @param dn 배포 지점의 DN
	 * @param defaultDirServer 기본 디렉토리 서버 (예: ldap://127.0.0.1:389)
	 * @param delta Delta CRL 을 가져오는지 여부
	 */
	public static X509CRL getCRLByDirectoryName(String dn, String defaultDirServer, boolean delta)
			throws TransportException {
		String server = defaultDirServer;
		if (server == null)
			throw new TransportException("No default directory server for the distribution point " + dn);
		if (server.endsWith("/"))
			server = server.substring(0, server.length() - 1);
		return getCRL(server + "/" + dn, delta);
	}
}
