/*
 * Holds one process-wide Properties table behind a lazily created singleton and exposes static
 * lookups over it. The first getInstance call fixes how the table is filled: from a file, from a
 * given Properties object kept by reference, or not at all for the no-argument form. Later calls
 * return that instance and ignore their argument. The static getters call the no-argument
 * getInstance, so using a getter before a file-based getInstance leaves the table null for good.
 */
package com.lordara.inibase.config;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

public class SingleConfig {

	private static SingleConfig singleConfig = null;
	private Properties properties = null;	

	public static final String DELIM = ",";
	
	private SingleConfig(){			
	}
	
	private SingleConfig(Properties properties) throws ConfigException{
		// An empty table is rejected the same way as null, so an instance built from Properties
		// always has at least one key.
		if (properties == null || properties.size() < 1) {
			throw new ConfigException("Constructor Argument is NULL");
		}
		
		this.properties = properties;
	}
	
	private SingleConfig(String filename) throws ConfigException{
		if (filename == null || filename.length() < 1) {
			throw new ConfigException("Constructor Argument is NULL");
		}
		
		loadConfigure(filename);
	}
	
	public static synchronized SingleConfig getInstance(){
		if(singleConfig == null){
			singleConfig = new SingleConfig();
		}
		return singleConfig;
	}

	public static synchronized SingleConfig getInstance(Properties properties) throws ConfigException{
		if(singleConfig == null){
			singleConfig = new SingleConfig(properties);
		}
		return singleConfig;
	}

	public static synchronized SingleConfig getInstance(String filename) throws ConfigException{
		if(singleConfig == null){
			singleConfig = new SingleConfig(filename);
		}
		return singleConfig;
	}

	private void loadConfigure(String filename) throws ConfigException{
		File curFile = new File(filename);
		// An exception from the file check or the load propagates out of the constructor, so no
		// instance is stored and a later getInstance call can try again.
		if(curFile.exists() && curFile.canRead()){

			BufferedInputStream in = null;			
			try{
				in = new BufferedInputStream(new FileInputStream(curFile));
				properties = new Properties();
				properties.load(in);
			}catch(FileNotFoundException e){
				throw new ConfigException("Properties File Not Found!", e);
			}catch(IOException e){
				throw new ConfigException("Properties load InputStream Error Occurence!", e);
			}finally{
				try{
					if(in != null){
						in.close();
					}
				}catch(Exception ignore){
				}
			}			
			
		}else{
			throw new ConfigException("Can't Read File! so, Checking access policy in ["+filename+"]");
		}
	}
	
	public static Properties getProperties(){
		// Returns null when the instance was created without a file or a table.
		Properties props = getInstance().properties;
		return props;
	}
	
	public static String get(String key){
		String value = null;
		SingleConfig singleConfig = getInstance();
		if(singleConfig != null){
			Properties properties = singleConfig.properties;
			if(properties != null){
				value = properties.getProperty(key);
			}
		}
		return value;
	}

	public static String get(String key, String defaultValue){
		return get(key) == null ? defaultValue : get(key);
	}
	
	public static boolean getBoolean(String key){
		boolean value = false;
		try{
			// A missing key passes null to the Boolean constructor, which yields false rather than
			// throwing.
			value = new Boolean(get(key)).booleanValue();
		}catch(Exception e){
			throw new IllegalArgumentException("Illegal Boolean Key : "+key);
		}
		return value;
	}
	
	public static int getInt(String key){
		int value = -1;
		try{
			// A missing or non-numeric value makes parseInt throw, and this is reported as
			// IllegalArgumentException without the original cause.
			value = Integer.parseInt(get(key));
		}catch(Exception e){
			throw new IllegalArgumentException("Illegal Integer Key : "+key);
		}
		return value;
	}

	public static void list(PrintStream out){
		SingleConfig singleConfig = getInstance();
		if(singleConfig != null){
			Properties props = singleConfig.properties;
			if(props != null){
				if(out != null){
					props.list(out);
				}
			}
		}
	}
	
	public static void list(PrintWriter out){
		SingleConfig singleConfig = getInstance();
		if(singleConfig != null){
			Properties props = singleConfig.properties;
			if(props != null){
				props.list(out);
			}
		}
	}

	public static Enumeration propertyNames(){
		SingleConfig singleConfig = getInstance();
		if(singleConfig != null){
			Properties props = singleConfig.properties;
			if(props != null){
				return props.propertyNames();
			}
		}
		// Reached when no table is loaded, so callers get null rather than an empty enumeration.
		return null;
	}


	public static List getList(String key){
		String values = get(key);
		if( (values != null) && (values.length() > 0) ){
			List list = new ArrayList();
			// Empty tokens are skipped and each kept token is trimmed, so "x,,y" and "x, y" both
			// give [x, y].
			StringTokenizer st = new StringTokenizer(values, DELIM);
			while(st.hasMoreTokens()){
				list.add(st.nextToken().trim());
			}
			return list;
		}else{
			return null;
		}
	}
}
