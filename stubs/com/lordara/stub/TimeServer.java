/*
 * Stand-in for the NTP time server that INISAFECore.INISAFECoreNTPInit(host, port) asks through
 * core.util.TimeServerClient: a small SNTP (RFC 4330) server on UDP 127.0.0.1 that answers each client-mode request
 * with this machine's clock, shifted by an optional offset (to play a server whose clock differs).
 *
 *   java -cp 'target/classes:target/lib/*' com.lordara.stub.TimeServer <port, 0 = any free> [offset in seconds]
 */
package com.lordara.stub;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

public class TimeServer implements Runnable
{
	private static final long NTP_EPOCH_OFFSET = 2208988800L;	// seconds from 1900 to 1970

	private final DatagramSocket socket;
	private final long offsetMillis;

	public TimeServer(int port, long offsetMillis) throws SocketException
	{
		socket = new DatagramSocket(port, InetAddress.getLoopbackAddress());
		this.offsetMillis = offsetMillis;
	}

	public int getPort()
	{
		return socket.getLocalPort();
	}

	/** Answers in a daemon thread. */
	public void start()
	{
		Thread t = new Thread(this, "TimeServer");
		t.setDaemon(true);
		t.start();
	}

	public void close()
	{
		socket.close();
	}

	public void run()
	{
		byte[] buf = new byte[48];
		while(!socket.isClosed()) {
			try {
				DatagramPacket req = new DatagramPacket(buf, buf.length);
				socket.receive(req);
				if(req.getLength() < 48 || (buf[0] & 0x07) != 3)	// client mode only
					continue;
				byte[] res = new byte[48];
				res[0] = (byte) ((buf[0] & 0x38) | 4);	// LI 0, the client's version, mode 4 (server)
				res[1] = 1;								// stratum 1
				// Byte 2, the poll interval, stays 0 in this stub, while RFC 4330 has a server
				// copy it from the request.
				res[3] = (byte) -20;					// precision about 1 us
				System.arraycopy("LOCL".getBytes("US-ASCII"), 0, res, 12, 4);
				System.arraycopy(buf, 40, res, 24, 8);	// originate = the client's transmit time
				long now = System.currentTimeMillis() + offsetMillis;
				putTime(res, 16, now);					// reference
				putTime(res, 32, now);					// receive
				putTime(res, 40, now);					// transmit
				socket.send(new DatagramPacket(res, res.length, req.getSocketAddress()));
			} catch(IOException e) {
				if(!socket.isClosed())
					System.err.println("TimeServer: " + e);
			}
		}
	}

	private static void putTime(byte[] b, int off, long millis)
	{
		long seconds = millis / 1000 + NTP_EPOCH_OFFSET;
		long fraction = ((millis % 1000) << 32) / 1000;
		for(int i = 0; i < 4; i++) {
			b[off + i] = (byte) (seconds >>> (24 - 8 * i));
			b[off + 4 + i] = (byte) (fraction >>> (24 - 8 * i));
		}
	}

	public static void main(String[] args) throws Exception
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 123;
		long offset = args.length > 1 ? Long.parseLong(args[1]) * 1000 : 0;
		TimeServer server = new TimeServer(port, offset);
		System.out.println("TimeServer on 127.0.0.1:" + server.getPort() + " (offset " + offset / 1000 + " s)");
		server.run();
	}
}
