package com.lordara.cpv.util;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import javax.naming.NamingException;

/**
 * LDAP URL (RFC 4516) 을 읽는다.
 * <pre>ldap://host:port/dn?attributes?scope?filter?extensions</pre>
 * 빈 부분은 null 이고, 포트가 없으면 389 이다. 각 부분의 %XX 는 풀어서 돌려준다.
 */
public class LdapURL {

	private String host;
	private int port = 389;
	private String dn;
	private String attributes;
	private String scope;
	private String filter;
	private String extensions;

	public LdapURL(String url) throws NamingException {
		if (url == null || !url.regionMatches(true, 0, "ldap://", 0, 7))
			throw new NamingException("Not an LDAP URL: " + url);

		String rest = url.substring(7);
		int slash = rest.indexOf('/');
		String hostPort = (slash < 0) ? rest : rest.substring(0, slash);
		rest = (slash < 0) ? "" : rest.substring(slash + 1);

		int colon = hostPort.lastIndexOf(':');
		// The ']' test keeps a colon inside a bracketed IPv6 host from being read as a port:
		// "[::1]" keeps 389, while "[::1]:636" gives 636.
		if (colon >= 0 && hostPort.indexOf(']') < colon) {
			try {
				port = Integer.parseInt(hostPort.substring(colon + 1));
			} catch (NumberFormatException e) {
				throw new NamingException("Invalid port in LDAP URL: " + url);
			}
			hostPort = hostPort.substring(0, colon);
		}
		host = hostPort.length() > 0 ? hostPort : null;

		// Limit 5 keeps any later '?' inside extensions. "o=x??base" gives dn "o=x", attributes
		// null because that part is empty, and scope "base"; parts that are missing become null.
		String[] parts = rest.split("\\?", 5);
		dn = part(parts, 0);
		attributes = part(parts, 1);
		scope = part(parts, 2);
		filter = part(parts, 3);
		extensions = part(parts, 4);
	}

	private static String part(String[] parts, int i) {
		if (i >= parts.length || parts[i].length() == 0)
			return null;
		return decode(parts[i]);
	}

	private static String decode(String s) {
		if (s.indexOf('%') < 0)
			return s;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Decoding works on UTF-8 bytes, so several %XX escapes of one multibyte character rebuild
		// that character. A '%' without two bytes after it is copied as is.
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		for (int i = 0; i < b.length; i++) {
			if (b[i] == '%' && i + 2 < b.length) {
				out.write(Integer.parseInt(new String(b, i + 1, 2, StandardCharsets.US_ASCII), 16));
				i += 2;
			} else {
				out.write(b[i]);
			}
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public String getDN() {
		return dn;
	}

	public String getAttributes() {
		return attributes;
	}

	public String getScope() {
		return scope;
	}

	public String getFilter() {
		return filter;
	}

	public String getExtensions() {
		return extensions;
	}

	/**
	 * 호스트, 포트와 DN 으로 LDAP URL 을 만든다. dn 이 null 이면 서버(루트)를 가리킨다.
	 */
	public static String toUrlString(String host, int port, String dn) {
		StringBuffer buf = new StringBuffer("ldap://");
		buf.append(host).append(':').append(port).append('/');
		if (dn != null)
			buf.append(dn.replace("%", "%25").replace(" ", "%20").replace("?", "%3F"));
		return buf.toString();
	}
}
