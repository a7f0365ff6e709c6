package com.lordara.core.util;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

/**
 * NTP(SNTP, RFC 4330) Time Server 클라이언트.
 * UDP로 client 모드 요청을 보내고 server 모드 응답의 Transmit Timestamp를 읽는다.
 */
public class TimeServerClient {

	/** 1900-01-01 ~ 1970-01-01 (초) */
	private static final long NTP_EPOCH_OFFSET = 2208988800L;
	private static final int NTP_PACKET_SIZE = 48;
	private static final int TIMEOUT = 3000;

	private String host;
	private int port;
	private DatagramSocket socket;

	public TimeServerClient(String host, int port) throws SocketException
	{
		this.host = host;
		this.port = port;
		socket = new DatagramSocket();
		socket.setSoTimeout(TIMEOUT);
	}

	/**
	 * Time Server의 현재 시간을 가져온다.
	 * @return 1970-01-01 00:00:00 GMT 부터의 밀리초, 응답이 없거나 잘못된 응답이면 0
	 */
	public long getTimefromTimeServer()
	{
		try {
			byte[] buf = new byte[NTP_PACKET_SIZE];
			buf[0] = 0x1B;	// LI 0, VN 3, Mode 3 (client)
			socket.connect(InetAddress.getByName(host), port);
			socket.send(new DatagramPacket(buf, buf.length));

			DatagramPacket reply = new DatagramPacket(new byte[NTP_PACKET_SIZE], NTP_PACKET_SIZE);
			socket.receive(reply);
			byte[] r = reply.getData();
			if(reply.getLength() < NTP_PACKET_SIZE || (r[0] & 0x07) != 4)	// Mode 4 (server)
				return 0;

			long seconds = readUnsigned32(r, 40);
			long fraction = readUnsigned32(r, 44);
			return (seconds - NTP_EPOCH_OFFSET) * 1000 + ((fraction * 1000 + 0x80000000L) >>> 32);
		} catch(IOException e) {
			System.out.println("Time Server(" + host + ":" + port + ") 응답 없음 : " + e);
			return 0;
		} finally {
			socket.close();
		}
	}

	private static long readUnsigned32(byte[] b, int off)
	{
		return ((b[off] & 0xFFL) << 24) | ((b[off + 1] & 0xFFL) << 16) | ((b[off + 2] & 0xFFL) << 8) | (b[off + 3] & 0xFFL);
	}
}
