/*
 * Wraps java.util.Properties and adds typed getters. Getters without a default throw
 * IllegalArgumentException when a value will not parse. Getters with a default return that default
 * instead. getList splits a value on the characters held in delim.
 */
package com.lordara.inibase.misc;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * extension of java.util.Properties with typed getters
 */
public class PropertiesHelper extends Properties {
	private static final long serialVersionUID = -5229529108853706102L;
	/**
	 * A set of separator characters, not a single string: ";," splits on either character.
	 */
	public String delim = ","; 
	public PropertiesHelper() {
		super();
	}

	public PropertiesHelper(Properties properties) {
		super(properties);
	}

	public String get(String key) {
		return getProperty(key);
	}

	public String get(String key, String defaultkey) {
		return getProperty(key, defaultkey);
	}

	public String getString(String key) {
		return getProperty(key);
	}

	public String getString(String key, String defaultkey) {
		return getProperty(key, defaultkey);
	}

	public boolean getBoolean(String key) {
		boolean value = false;
		try {
			// A missing key or any text other than "true" (in any case) yields false rather than
			// an exception.
			value = (new Boolean(getProperty(key))).booleanValue();
		} catch(java.lang.Exception e){
			throw new IllegalArgumentException("Illegal Boolean Key : "+key);
		}
		return value;
	}

	public boolean getBoolean(String key, boolean defaultvalue) {
		boolean value = false;
		try {
			String prop = getProperty(key);
			// A missing key returns the default, while present non-"true" text returns false.
			if (prop == null) {
				return defaultvalue;
			}
			value = (new Boolean(prop)).booleanValue();
		} catch(java.lang.Exception e){
			return defaultvalue;
		}
		return value;
	}

	public int getInt(String key) {
		int value = -1;
		try {
			// A missing key passes null to parseInt, which throws, so it becomes
			// IllegalArgumentException. Surrounding spaces are not trimmed, so "12 " fails too.
			value = (Integer.parseInt(getProperty(key)));
		} catch(java.lang.Exception e){
			throw new IllegalArgumentException("Illegal Integer Key : "+key);
		}
		return value;
	}

	public int getInt(String key, int defaultvalue) {
		int value = -1;
		try {
			value = (Integer.parseInt(getProperty(key)));
		} catch(java.lang.Exception e){
			return defaultvalue;
		}
		return value;
	}
	public long getLong(String key) {
		long value = -1;
		try {
			value = (Long.parseLong(getProperty(key)));
		} catch(java.lang.Exception e){
			throw new IllegalArgumentException("Illegal Integer Key : "+key);
		}
		return value;
	}

	public long getLong(String key, long defaultvalue) {
		long value = -1;
		try {
			value = (Long.parseLong(getProperty(key)));
		} catch(java.lang.Exception e){
			return defaultvalue;
		}
		return value;
	}


	/**
	 * Returns null for a missing or empty value. The separators "a,,b" give [a, b] because the
	 * tokenizer skips empty runs, but "a, ,b" gives [a, "", b] after the trim.
	 */
	public List getList(String key) {
		String values = getString(key);
	    if (values != null && values.length() > 0) {
	        java.util.List list = new ArrayList();
	        StringTokenizer st = new StringTokenizer(values, delim);
	        while (st.hasMoreTokens()) {
	                list.add(st.nextToken().trim());
	        }
	        return list;
	    }
	    return null;
	}
	
	/**
	 * 토큰 구분자를 바꾼다. , -> ;
	 * <pre>
	 * ex)
	 * PropertiesHelper prop = new PropertiesHelper();
     * prop.setDelim(";");
     * List list = prop.getList("key");
	 * </pre>
	 * 
	 * @param del "," or ";" or "\t"
	 */
	public void setDelim(String del) {
		this.delim = del;
	}

	public String getDelim() {
		return this.delim;
	}

	
}
