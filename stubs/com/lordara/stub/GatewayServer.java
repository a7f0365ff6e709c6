/*
 * Common part of the stand-ins for the certificate status gateways (OCSPGDServer, OPPRAServer, VFSVRServer), the
 * outside servers that cpv.manager.impl.OCSPGDCertStatusManager, OPPRACertStatusManager and cpv.vfsvf.VFSVRClient
 * ask over TCP: a server socket on 127.0.0.1 answering one request per connection and closing it (the clients read
 * to the end of the stream), and the status table the answers come from. A certificate is looked up by its serial
 * number: 10 valid, 30 revoked, 40 suspended; a serial not in the table is valid. The table is filled from CRLs
 * (certificateHold: suspended, removeFromCRL: valid, any other entry: revoked, with its date and reason) and from
 * table lines "<serial in hex> valid|revoked|suspended [<SSN> <user ID>]" (the user's data that OCSPGD's DB query
 * returns; a revoked or suspended line is dated when it is read). Also the ASCII framing OCSPGD and OPPRA share: a
 * 24-character header (type, yyyyMMddHHmmss, "0001", the length of the body in characters), then the body; an
 * answer is a header, a 3-digit result code ("000" ok), '$' and '$'-terminated fields.
 */
package com.lordara.stub;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.cert.CRLReason;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public abstract class GatewayServer implements Runnable
{
	public static final String VALID = "10", REVOKED = "30", SUSPENDED = "40";

	private final ServerSocket server;
	private final Map<BigInteger, String[]> table = new HashMap<BigInteger, String[]>();	// {status, time, reason, SSN, user ID}
	private volatile String lastRequest;
	private Thread thread;

	protected GatewayServer(int port) throws IOException
	{
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	public int getPort()
	{
		return server.getLocalPort();
	}

	/** The last request read (its body; for VFSVR the number of certificates), for a look at what a client sent. */
	public String getLastRequest()
	{
		return lastRequest;
	}

	protected void setLastRequest(String request)
	{
		lastRequest = request;
	}

	/** Answers in a daemon thread until stop(). */
	public void start()
	{
		thread = new Thread(this, getClass().getSimpleName());
		thread.setDaemon(true);
		thread.start();
	}

	/** Closes the port and waits for the answering thread to end, so that nothing answers on the port after this. */
	public void stop() throws IOException
	{
		server.close();
		try {
			if(thread != null)
				thread.join();
		} catch(InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public void run()
	{
		while(!server.isClosed()) {
			try(Socket s = server.accept()) {
				s.setSoTimeout(15000);
				answer(s.getInputStream(), s.getOutputStream());
			} catch(IOException e) {
				if(!server.isClosed())
					System.err.println(getClass().getSimpleName() + ": " + e);
			}
		}
	}

	/** Reads one request and writes its answer. */
	protected abstract void answer(InputStream in, OutputStream out) throws IOException;

	/** Adds a table line: "<serial in hex> valid|revoked|suspended [<SSN> <user ID>]". */
	public synchronized void put(String line)
	{
		String[] f = line.trim().split("\\s+");
		String status = f[1].equals("valid") ? VALID : f[1].equals("revoked") ? REVOKED : f[1].equals("suspended") ? SUSPENDED : null;
		if(status == null || (f.length != 2 && f.length != 4))
			throw new IllegalArgumentException("not a table line: " + line);
		table.put(new BigInteger(f[0], 16), new String[] { status, status.equals(VALID) ? "" : time(new Date()), "",
				f.length > 2 ? f[2] : null, f.length > 2 ? f[3] : null });
	}

	public synchronized void load(X509CRL crl)
	{
		if(crl.getRevokedCertificates() == null)
			return;
		for(X509CRLEntry e : crl.getRevokedCertificates()) {
			CRLReason reason = e.getRevocationReason();
			if(reason == CRLReason.REMOVE_FROM_CRL)
				table.remove(e.getSerialNumber());
			else
				table.put(e.getSerialNumber(), new String[] { reason == CRLReason.CERTIFICATE_HOLD ? SUSPENDED : REVOKED,
						time(e.getRevocationDate()), reason == null ? "" : reason.name(), null, null });
		}
	}

	/** Loads a CRL file (DER or PEM) or a file of table lines (UTF-8; '#' begins a comment). */
	public void load(String file) throws IOException
	{
		byte[] data = Files.readAllBytes(Paths.get(file));
		try {
			load((X509CRL) CertificateFactory.getInstance("X.509").generateCRL(new ByteArrayInputStream(data)));
			return;
		} catch(Exception notCRL) {
		}
		for(String line : new String(data, "UTF-8").split("\n")) {
			line = line.replaceAll("#.*", "").trim();
			if(line.length() > 0)
				put(line);
		}
	}

	/** {status, revocation time yyyyMMddHHmmss or "", reason or "", SSN, user ID} of a serial number */
	protected synchronized String[] lookup(BigInteger serial)
	{
		String[] e = table.get(serial);
		return e != null ? e : new String[] { VALID, "", "", null, null };
	}

	protected static String time(Date d)
	{
		return new SimpleDateFormat("yyyyMMddHHmmss").format(d);
	}

	/** Reads a request of the ASCII framing: {type, body}; the body length counts characters of this machine's charset. */
	protected static String[] readFramed(InputStream in) throws IOException
	{
		byte[] header = new byte[24];
		new DataInputStream(in).readFully(header);
		String h = new String(header, "US-ASCII");
		int len;
		try {
			len = Integer.parseInt(h.substring(20, 24));
		} catch(NumberFormatException e) {
			throw new IOException("bad header: " + h);
		}
		Reader r = new InputStreamReader(in);
		char[] body = new char[len];
		for(int n = 0, k; n < len; n += k)
			if((k = r.read(body, n, len - n)) < 0)
				throw new IOException("body shorter than " + len);
		return new String[] { h.substring(0, 2), new String(body) };
	}

	/** Writes an answer of the ASCII framing: header, result code, '$', then each field followed by '$'. */
	protected static void writeFramed(OutputStream out, String type, String code, String... fields) throws IOException
	{
		StringBuilder body = new StringBuilder(code).append('$');
		for(String f : fields)
			body.append(f).append('$');
		String len = "000" + body.length();
		out.write((type + time(new Date()) + "0001" + len.substring(len.length() - 4) + body).getBytes());
		out.flush();
	}

	/** Runs the server of a main: args are the port (0: any free) and the CRL or table files. */
	protected static void serve(GatewayServer s, String[] args) throws Exception
	{
		for(int i = 1; i < args.length; i++)
			s.load(args[i]);
		System.out.println(s.getClass().getSimpleName() + " on 127.0.0.1:" + s.getPort());
		s.run();
	}
}
