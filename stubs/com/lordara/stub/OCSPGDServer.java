/*
 * Stand-in for the OCSPGD gateway that cpv.manager.impl.OCSPGDCertStatusManager asks (settings OCSPGD.IP,
 * OCSPGD.Port): ASCII over TCP in the framing of GatewayServer, one request per connection. A request body (versions
 * 3 and 4) is "RACode$SHTTPServer$<issuer DN>$<AKI key ID, hex>$<serial, hex>$<OCSP URI>$" and, version 4,
 * "<policy OID>$". Type 50 asks the status: fields RACode, serial, key ID, policy, "", status (10 valid, 30 revoked,
 * 40 suspended), revocation time, reason, then three empty ones. Type 80 (the DB query) asks the user's data: fields
 * serial, SSN, user ID; code 101 when the table holds none for the serial. A request it cannot read gets code 100.
 *
 *   java -cp 'target/classes:target/lib/*' com.lordara.stub.OCSPGDServer <port, 0 = any free> [<CRL or table file>]...
 */
package com.lordara.stub;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

public class OCSPGDServer extends GatewayServer
{
	public OCSPGDServer(int port) throws IOException
	{
		super(port);
	}

	protected void answer(InputStream in, OutputStream out) throws IOException
	{
		String[] req = readFramed(in);
		setLastRequest(req[1]);
		String[] f = req[1].split("\\$", -1);
		BigInteger serial;
		try {
			serial = new BigInteger(f[4], 16);
		} catch(RuntimeException e) {
			writeFramed(out, req[0], "100");
			return;
		}
		String[] e = lookup(serial);
		if(req[0].equals("80")) {
			if(e[3] == null)
				writeFramed(out, req[0], "101");
			else
				writeFramed(out, req[0], "000", f[4], e[3], e[4]);
		} else if(req[0].equals("50")) {
			writeFramed(out, req[0], "000", f[0], f[4], f[3], f.length > 7 ? f[6] : "", "", e[0], e[1], e[2], "", "", "");
		} else {
			writeFramed(out, req[0], "100");
		}
	}

	public static void main(String[] args) throws Exception
	{
		serve(new OCSPGDServer(Integer.parseInt(args[0])), args);
	}
}
