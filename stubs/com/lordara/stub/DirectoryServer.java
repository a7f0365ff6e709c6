/*
 * Stand-in for the certificate directory (LDAP) that core.util.LDAPUtil searches (its fixed ldap://woodstock.yessign.or.kr:6020):
 * UnboundID's in-memory directory server, loaded from an LDIF file whose first entry is the base DN, listening on the
 * address and port given. Schema checks are off, so entries may carry any attribute (userCertificate;binary, ...).
 *
 *   java -cp 'target/classes:target/lib/*' com.lordara.stub.DirectoryServer <address> <port> <LDIF file>
 *
 * Point the fixed host at the address with the JDK's jdk.net.hosts.file system property (README).
 */
package com.lordara.stub;

import java.net.InetAddress;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldif.LDIFReader;

public class DirectoryServer
{
	/** Starts the directory with the entries of the LDIF file; the caller shuts it down. */
	public static InMemoryDirectoryServer start(String address, int port, String ldifFile) throws Exception
	{
		String baseDN;
		try(LDIFReader reader = new LDIFReader(ldifFile)) {
			baseDN = reader.readEntry().getDN();
		}
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(baseDN);
		config.setSchema(null);
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getByName(address), port, null));
		InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
		server.importFromLDIF(true, ldifFile);
		server.startListening();
		return server;
	}

	public static void main(String[] args) throws Exception
	{
		InMemoryDirectoryServer server = start(args[0], Integer.parseInt(args[1]), args[2]);
		System.out.println("DirectoryServer on " + args[0] + ":" + server.getListenPort() + " (" + server.countEntries() + " entries)");
		Thread.currentThread().join();
	}
}
