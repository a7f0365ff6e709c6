/*
 * Stand-in for the OPPRA gateway that cpv.manager.impl.OPPRACertStatusManager asks (settings OPPRA.<i>.IP,
 * OPPRA.<i>.Port): ASCII over TCP in the framing of GatewayServer, one request per connection. A version 5 body is
 * "SHTTPServer$01$<CA ID>$<policy code>$1$<serial, decimal>$000$001$" (more fields follow when Advanced); a
 * version 4 body is "<RACode>$SFilterSVR$<policy code>$1$<serial, decimal>$000$001$". The answer's fields are the
 * request's fixed fields, empty ones up to the eleventh, which is the status (10 valid, 30 revoked, 40 suspended),
 * then the revocation time and reason. A request it cannot read gets code 100.
 *
 *   java -cp 'target/classes:target/lib/*' com.lordara.stub.OPPRAServer <port, 0 = any free> [<CRL or table file>]...
 */
package com.lordara.stub;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.Arrays;

public class OPPRAServer extends GatewayServer
{
	public OPPRAServer(int port) throws IOException
	{
		super(port);
	}

	protected void answer(InputStream in, OutputStream out) throws IOException
	{
		String[] req = readFramed(in);
		setLastRequest(req[1]);
		String[] f = req[1].split("\\$", -1);
		int serialAt = f[0].equals("SHTTPServer") ? 5 : f.length > 1 && f[1].equals("SFilterSVR") ? 4 : -1;
		BigInteger serial;
		try {
			serial = new BigInteger(f[serialAt], 10);
		} catch(RuntimeException e) {
			writeFramed(out, req[0], "100");
			return;
		}
		String[] e = lookup(serial);
		String[] fields = Arrays.copyOf(f, 13);
		for(int i = serialAt + 3; i < 10; i++)
			fields[i] = "";
		fields[10] = e[0];
		fields[11] = e[1];
		fields[12] = e[2];
		writeFramed(out, req[0], "000", fields);
	}

	public static void main(String[] args) throws Exception
	{
		serve(new OPPRAServer(Integer.parseInt(args[0])), args);
	}
}
