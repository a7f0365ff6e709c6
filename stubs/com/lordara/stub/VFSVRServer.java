/*
 * Stand-in for the VFSVR daemon that cpv.vfsvf.VFSVRClient asks (VFSVRCertStatusManager: settings VFSVR.IP,
 * VFSVR.Port): binary, big-endian, one request per connection. Request: int length of what follows, int flag (0),
 * int N, then N times int length and a DER certificate. Answer: int length of what follows, a 3-character result
 * code ("000" ok), int length and text of a message, int N, then per certificate int length and the record: the
 * status ("10" valid, "30" revoked, "40" suspended), for 30 and 40 also the revocation time (yyyyMMddHHmmss) and the
 * reason; a certificate it cannot read gets an empty record. A request it cannot read gets code 100 and no records.
 *
 *   java -cp 'target/classes:target/lib/*' com.lordara.stub.VFSVRServer <port, 0 = any free> [<CRL or table file>]...
 */
package com.lordara.stub;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class VFSVRServer extends GatewayServer
{
	public VFSVRServer(int port) throws IOException
	{
		super(port);
	}

	protected void answer(InputStream in, OutputStream out) throws IOException
	{
		DataInputStream req = new DataInputStream(in);
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		DataOutputStream res = new DataOutputStream(buf);
		byte[][] certs = null;
		try {
			int length = req.readInt(), flag = req.readInt(), n = req.readInt();
			if(flag != 0 || n < 0 || n > length / 4)
				throw new IOException("flag " + flag + ", " + n + " certificates in " + length + " bytes");
			certs = new byte[n][];
			for(int i = 0; i < n; i++) {
				int len = req.readInt();
				if(len < 0 || len > length)
					throw new IOException("certificate " + (i + 1) + " of " + len + " bytes");
				req.readFully(certs[i] = new byte[len]);
			}
		} catch(IOException e) {
			certs = null;
			res.write("100".getBytes());
			byte[] msg = ("bad request: " + e.getMessage()).getBytes();
			res.writeInt(msg.length);
			res.write(msg);
			res.writeInt(0);
		}
		if(certs != null) {
			setLastRequest(certs.length + " certificates");
			res.write("000".getBytes());
			res.writeInt(0);
			res.writeInt(certs.length);
			for(byte[] der : certs) {
				String[] e;
				try {
					X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
							.generateCertificate(new ByteArrayInputStream(der));
					e = lookup(cert.getSerialNumber());
				} catch(Exception notCert) {
					res.writeInt(0);
					continue;
				}
				byte[] record = (e[0].equals(VALID) ? e[0] : e[0] + e[1] + e[2]).getBytes();
				res.writeInt(record.length);
				res.write(record);
			}
		}
		DataOutputStream o = new DataOutputStream(out);
		o.writeInt(buf.size());
		buf.writeTo(o);
		o.flush();
	}

	public static void main(String[] args) throws Exception
	{
		serve(new VFSVRServer(Integer.parseInt(args[0])), args);
	}
}
