package com.lordara.cpv.util;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * 상태 확인 서버(OCSPGD, OPPRA, VFSVR 등)에 대한 소켓 연결을 만든다.
 * 서버는 이름(label)별로 등록해 두며, 같은 이름으로 다시 등록하기 전에 removeHost 로 지운다.
 */
public class SocketManager {

	/** 연결 제한 시간 (ms) */
	private static final int CONNECT_TIMEOUT = 15000;

	/** label 별 등록된 서버("host:port") 목록 */
	private static Hashtable hosts = new Hashtable();

	public static synchronized void addHost(String host, int port, String label) {
		ArrayList list = (ArrayList) hosts.get(label);
		if (list == null) {
			list = new ArrayList();
			hosts.put(label, list);
		}
		list.add(host + ":" + port);
	}

	public static synchronized void removeHost(String label) {
		hosts.remove(label);
	}

	/** host:port 를 등록한 이름들 (오류 메시지용) */
	private static synchronized String labelsOf(String host, int port) {
		StringBuffer buf = new StringBuffer();
		for (Enumeration e = hosts.keys(); e.hasMoreElements();) {
			String label = (String) e.nextElement();
			if (((ArrayList) hosts.get(label)).contains(host + ":" + port))
				buf.append(buf.length() > 0 ? ", " : "").append(label);
		}
		return buf.toString();
	}

	/**
	 * host:port 에 연결된 소켓을 돌려준다.
	 *
	 * @throws IOException 연결하지 못한 경우 (메시지에 그 서버를 등록한 이름이 붙는다)
	 */
	public static Socket getSocket(String host, int port) throws IOException {
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
		} catch (IOException e) {
			socket.close();
			throw new IOException("cannot connect to " + host + ":" + port + " [" + labelsOf(host, port) + "]: "
					+ e.getMessage(), e);
		}
		return socket;
	}
}
