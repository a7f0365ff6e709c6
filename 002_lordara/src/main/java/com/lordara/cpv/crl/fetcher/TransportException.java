package com.lordara.cpv.crl.fetcher;

/**
 * CRL 을 가져오지 못한 경우.
 */
public class TransportException extends Exception {

	public TransportException(String message) {
		super(message);
	}

	public TransportException(Exception cause) {
		super(cause);
	}
}
