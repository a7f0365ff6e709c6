/*
 * Reports facts about the running JVM and host: its non-loopback IP addresses, the Java version,
 * the class path entries and a fixed GMT+09:00 time zone. isLocalHostAddress looks up the address
 * list once, keeps it in a static field and tests each entry against the given ip through
 * PatternUtil. getLocalHostAddress walks NetworkInterface when getJavaVersion reports 1.4 or
 * newer, and otherwise resolves the local host name. Lookup failures are printed and returned as
 * null rather than thrown.
 */
package com.lordara.license;

import com.lordara.license.srt.Resource;
import com.lordara.license.textpattern.PatternUtil;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * NIC, JDK 버전, 클래스패스 등의 로컬 시스템 정보를 제공하는 클래스 
 */
public final class LocalSystem {

	/**
	 * -1 means the version has not been read yet. If parsing fails the field stays -1, so the
	 * property is read again on the next call.
	 */
	private static float JDK_VERSION = -1;
	
	private static String[] LOCAL_HOST_ADDRESSES = null;
	private static String[] CLASSPATH = null;
	private static TimeZone TIME_ZONE = null;
	
	/**
	 * 등록되어 있는 Host가 현재의 host주인지 검증한다.
	 * @param ip Host ip
	 * @return 현재 시스템의 ip가 맞으면 true, 다르면 false를 반환한다.
	 */
	public static synchronized boolean isLocalHostAddress(String ip) {
		// A null result from the lookup leaves the field null, so a later call retries the lookup
		// instead of caching the failure.
		if (LOCAL_HOST_ADDRESSES == null) {
			LOCAL_HOST_ADDRESSES = getLocalHostAddress();
		}
		if (LOCAL_HOST_ADDRESSES == null) {
			return false;
		}
		
		for (int i = 0; i < LOCAL_HOST_ADDRESSES.length; i++) {
			if (PatternUtil.isPatternMatch(ip, LOCAL_HOST_ADDRESSES[i])) {
				return true;
			}
		}
		return false;
	}

	public static String[] getLocalHostAddress() {
		try {
			// If the version could not be parsed it is -1, and the older host-name lookup is used.
			if (getJavaVersion() >= 1.4f) {
				return getLocalHostAddressJ14H();
			} else {
				InetAddress[] list = 
					InetAddress.getAllByName((InetAddress.getLocalHost()).getHostName());
				ArrayList sList  = new ArrayList();
				for (int i = 0; i < list.length; i++) {
					String sysIp = list[i].getHostAddress();
					if (sysIp.equals("127.0.0.1") == false) {
						sList.add(sysIp);
					}
				}
				String[] tempStrs = new String[sList.size()];
				sList.toArray(tempStrs);
				return tempStrs;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}
	
	private static String[] getLocalHostAddressJ14H() {
		try {
			//1.4 이상에서 적용가능한 코드
			ArrayList sList  = new ArrayList();
			Enumeration e = NetworkInterface.getNetworkInterfaces();
			while (e.hasMoreElements()) {
				NetworkInterface ni = (NetworkInterface) e.nextElement();
				Enumeration ne = ni.getInetAddresses();
				while (ne.hasMoreElements()) {
					InetAddress inetAddr = (InetAddress) ne.nextElement();
					String ipAddr = inetAddr.getHostAddress();
					if (ipAddr.equals("127.0.0.1")) {
						continue;
					}
					
					sList.add(ipAddr);
				}
			}
			String[] tempStrs = new String[sList.size()];
			sList.toArray(tempStrs);
			return tempStrs;
			
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	
	public static float getJavaVersion() {
		if (JDK_VERSION == -1) {
			try {
				String jdkVersion = System.getProperty("java.version");
				// Takes the first three characters: "1.8.0_292" gives 1.8f and "11.0.2" gives
				// 11.0f. "17" is too short, so substring throws, and JDK_VERSION stays -1.
				JDK_VERSION = Float.parseFloat(jdkVersion.substring(0, 3));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return JDK_VERSION;
	}
	
	public synchronized static InputStream getLocalJarInputStream(String fileName) {
		// Per Class.getResourceAsStream, a name not starting with '/' resolves relative to
		// Resource's package.
		return Resource.class.getResourceAsStream(fileName);
	}
	
	public synchronized static String[] getClassPathList() {
		if (CLASSPATH != null) {
			return CLASSPATH;
		}
		
		String sep = System.getProperty("path.separator");
		// The separator is guessed from os.name only when path.separator is missing or blank.
		if (sep == null || sep.trim().equals("")) {
			String OS_NAME = System.getProperty("os.name");
			String osname = OS_NAME.toUpperCase();

			if (osname.startsWith("WINDOWS")) {
				sep = ";";
			} else {
				sep = ":";
			}
		}		
		String classPath = System.getProperty("java.class.path");
		
		// classPath is something like
		// "/path/to/classes:/path/to/ToolX.jar"
		StringTokenizer tokens = new StringTokenizer(classPath, sep);
		// countTokens sizes the array exactly; for example, "/a/classes:/b/x.jar" split on ':'
		// gives two entries.
		String[] rList = new String[tokens.countTokens()]; 
		int i=0;
		while (tokens.hasMoreTokens()) {
			rList[i] = tokens.nextToken();
			i++;			
		}
		
		return rList;

	}
	
	static TimeZone getKSTimeZone() {
		if (TIME_ZONE != null) {
			return TIME_ZONE;
		}
		
		// A fixed-offset zone has no daylight-saving rules. Later calls return this same instance.
		TIME_ZONE = TimeZone.getTimeZone("GMT+09:00");
		return TIME_ZONE;
	}
	
}
