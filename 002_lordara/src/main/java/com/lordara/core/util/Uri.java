/*
 * Parses a URI string into scheme, optional authority (host and port), path and query, keeping the
 * original string for toString. The public constructor parses at once; the protected no-argument
 * one lets subclasses call init later. A null host or query and a port of -1 mean that part was
 * absent.
 */
package com.lordara.core.util;

import java.net.MalformedURLException;

public class Uri {
	protected String uri;
	protected String scheme;
	protected String host = null;
	protected int port = -1;
	protected boolean hasAuthority;
	protected String path;
	protected String query = null;
	
	public Uri(String uri) throws MalformedURLException {
		init(uri);
	}
	
	protected Uri() {
		;
	}

	protected void init(String uri) throws MalformedURLException {
		this.uri = uri;
		parse(uri);
	}
	
	public String getScheme() {
		return scheme;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}
	
	public String getPath() {
		return path;
	}
	
	public String getQuery() {
		return query;
	}
	
	@Override
	public String toString() {
		return uri;
	}
	
	
	private void parse(String uri) throws MalformedURLException {
		int b, e, ae;
		b = 0;
		e = uri.indexOf(':');
		if (e < 0){
			throw new MalformedURLException("Invalid URI: " + uri);
		}
		scheme = uri.substring(0, e);
		
		b = e + 1;
		// Without "//", everything after the scheme is path plus an optional query, and no host or
		// port is read.
		hasAuthority = uri.startsWith("//", b);
		if (hasAuthority)
			b += 2;
		else {
			e = uri.indexOf('?', b);
			if (e < 0)
				path = uri.substring(b);
			else {
				path = uri.substring(b, e);
				// The query keeps its leading "?".
				query = uri.substring(e);
			}
			return;
		}
		
		// XXX: 아래는 hasAuthority == true 일 때만 사용됨
		ae = uri.indexOf('/', b);
		if (ae < 0)
			ae = uri.length();
		if (uri.startsWith("[", b)) {
			e = uri.indexOf(']', b + 1);
			if (e < 0 || e > ae)
				throw new MalformedURLException("Invalid URI: " + uri);
			host = uri.substring(b, e + 1);
			b = e + 1;
		}
		else {
			e = uri.indexOf(':', b);
			if (e < 0 || e > ae)
				e = ae;
			if (b < e)
				host = uri.substring(b, e);
			b = e;
		}
		if (b + 1 < ae && uri.startsWith(":", b)) {
			b++;
			// Runs only when at least one character follows the ":"; a non-numeric port throws
			// NumberFormatException rather than MalformedURLException.
			port = Integer.parseInt(uri.substring(b, ae));
		}
		
		b = ae;
		e = uri.indexOf('?', b);
		if (e<0) {
			path = uri.substring(b);
		}
		else {
			path = uri.substring(b, e);
			query = uri.substring(e);
		}
	}
	
}
