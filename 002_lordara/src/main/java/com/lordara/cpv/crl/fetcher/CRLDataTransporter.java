package com.lordara.cpv.crl.fetcher;

import java.security.cert.X509CRL;

/**
 * 한 배포 지점(CDP)에서 CRL 을 가져온다.
 *
 * @see CRLFetcher
 */
public interface CRLDataTransporter {

	X509CRL getCRL() throws TransportException;
}
