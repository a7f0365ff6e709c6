/*
 * Sends every socket it makes to the loopback address at the port in system property
 * test.ldap.port, whatever host and port the caller asks for. The unconnected socket from
 * createSocket() overrides connect to ignore the address given, and every other overload builds
 * such a socket and connects it at once.
 */
package com.lordara.cpv.crl.fetcher.impl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

import javax.net.SocketFactory;

/**
 * The JNDI LDAP socket factory (java.naming.ldap.factory.socket) of LdapTransporterMainTest's run: every
 * connection goes to 127.0.0.1 at the port of the system property test.ldap.port, whatever address is asked.
 */
public class LoopbackSocketFactory extends SocketFactory {

	/**
	 * JNDI obtains a socket factory through this static getDefault; each call returns a new
	 * instance.
	 */
	public static SocketFactory getDefault() {
		return new LoopbackSocketFactory();
	}

	public Socket createSocket() {
		return new Socket() {
			public void connect(SocketAddress asked, int timeout) throws IOException {
				super.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.getInteger("test.ldap.port")), timeout);
			}
		};
	}

	public Socket createSocket(String host, int port) throws IOException {
		Socket s = createSocket();
		// The null address is ignored by the overridden connect; a timeout of 0 means no timeout.
		s.connect(null, 0);
		return s;
	}

	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
		return createSocket(host, port);
	}

	public Socket createSocket(InetAddress host, int port) throws IOException {
		return createSocket("", port);
	}

	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
		return createSocket("", port);
	}
}
