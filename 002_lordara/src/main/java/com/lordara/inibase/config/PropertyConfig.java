/*
 * Reads key/value settings from a properties file into one Properties object shared by every
 * instance, and returns them as strings, numbers, booleans, comma-separated lists or MessageFormat
 * messages. Each constructor calls loadConfigure, which finds the file directly or in a class path
 * directory and passes it to readConfigure. readConfigure loads the file and records its path and
 * timestamp in static fields, so constructing again with the same name skips the read while the
 * file is unchanged.
 */
package com.lordara.inibase.config;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

public class PropertyConfig implements Config {

	public static final String DELIM = ",";
	
	private static Properties staticProps = new Properties();	
	/**
	 * Every instance points at the one static map, so a load or putAll through any instance is
	 * seen by all of them, and keys from several files merge, with a later file overwriting
	 * duplicate keys.
	 */
	private Properties properties = staticProps;
	
	/**
	 * Stays zero until a file has been read; loadConfigure compares it, together with the two
	 * names below, against the file on disk.
	 */
	private static long lastModified = (long) 0;
	private static String givenFileName = null;
	private static String givenFileFullName = null;
	private final static String DEFAULT_CONFIG_FILE = "jenga.properties";
	
	/**
	 * Properties Generator constructor
	 * Loads the default config file.
	 * @throws ConfigException
	 */
	public PropertyConfig() throws ConfigException{
		
		givenFileFullName = loadConfigure(DEFAULT_CONFIG_FILE);
	}
	
	/**
	 * Properties Generator
	 * 
	 * @param filename	filename
	 * @throws ConfigException
	 */
	public PropertyConfig(String filename) throws ConfigException {

		if (filename == null || filename.length() < 1) {
			throw new ConfigException("Construct Argument is NULL");
		}

		givenFileFullName = loadConfigure(filename);
	}

	/**
	 * Loads the config file into the shared static Properties,
	 * looking in the class path directories if it is not found directly.
	 *  
	 * @param filename
	 * @return full path of the loaded file, or null if not found
	 * @throws ConfigException
	 */
	private String loadConfigure(String filename) throws ConfigException{

		String classpath;
		StringTokenizer st;
		String entry;
		File f;
		
		File curFile = new File(filename);
		// A repeat request for the last file name goes straight to the recorded absolute path. An
		// unchanged timestamp returns without reloading, and a changed readable file is reloaded;
		// otherwise the normal search below runs.
		if(lastModified > 0 && givenFileName.equals(filename) && givenFileFullName != null){
			curFile = new File(givenFileFullName);
			if(curFile.exists() && (curFile.lastModified() == lastModified)){
				return givenFileFullName;
			}else if(curFile.exists() && curFile.canRead()){
				return readConfigure(curFile);
			}
		}
		givenFileName = filename;

		// file exists
		if(curFile.exists() && curFile.canRead()){
			return readConfigure(curFile);
		}

		// file exists in class path
		classpath = System.getProperty("java.class.path");
		String pathSeparator = System.getProperty("path.separator");
		String fileSeparator = System.getProperty("file.separator");
		st = new StringTokenizer(classpath, pathSeparator);
		while (st.hasMoreTokens()) {
			entry = st.nextToken();
			String path;
			
			// A jar or zip entry is replaced by its containing directory. With '/' as separator,
			// 'lib/app.jar' leads to a search of 'lib/', while an entry with no separator, such as
			// 'app.jar', is skipped.
			if (entry.endsWith(".zip") || entry.endsWith(".jar")) {
				int i = entry.lastIndexOf(fileSeparator);
				
				if (i == -1) {
					continue;
				}
				
				f = new File(entry.substring(0, i));
			} else
				f = new File(entry);

			if (f.isDirectory()) {
				path = f.getAbsolutePath();
				
				if (!path.endsWith(fileSeparator)) {
					path = path + fileSeparator;
				}
				
				curFile = new File(path, filename);
				
				if (curFile.isFile() && curFile.canRead()) {
					return readConfigure(curFile);
				}
			}
		}

		// Null tells the constructor that nothing was found; no exception is raised, and the
		// shared properties keep what they held.
		return null;
	}
	
	private String readConfigure(File file) throws ConfigException{
		BufferedInputStream in = null;
		
		try{
			in = new BufferedInputStream(new FileInputStream(file));
			properties.load(in);
			// Set only after load succeeds, so a failed read leaves the cache on the previous
			// file.
			lastModified = file.lastModified(); 
			givenFileFullName = file.getAbsolutePath(); 
			return givenFileFullName;
		}catch(FileNotFoundException e){
			throw new ConfigException("Properties File Not Found!", e);
		}catch(IOException e){
			throw new ConfigException("Properties load InputStream Error Occurence!", e);
		}finally{
			if(in != null){
				try{
					in.close();
				}catch(Exception ignore){
				}
			}
		}
	}
	
	public String get(String key){
		String value = properties.getProperty(key); 
		return value;
	}

	public String get(String key, String defaultValue){
		// The default applies only when the key is absent, not when its value is empty.
		return get(key) == null ? defaultValue : get(key);
	}
	
	public Properties getProperties(){
		return properties;
	}

	public boolean getBoolean(String key)throws ConfigException{
		boolean value = false;
		try{
			// Boolean(String) is true only for 'true' in any letter case, so a missing key gives
			// false rather than an exception, unlike getInt and getLong.
			value = new Boolean(properties.getProperty(key)).booleanValue();
		}catch(Exception e){
			throw new ConfigException("Illegal Boolean Key : "+key, e);
		}
		return value;
	}
	
	public int getInt(String key)throws ConfigException{
		int value = -1;
		try{
			// A missing key passes null to parseInt, which throws; that case and text such as
			// '12a' both surface as ConfigException.
			value = Integer.parseInt(properties.getProperty(key));
		}catch(Exception e){
			throw new ConfigException("Illegal Integer Key : "+key, e);
		}
		return value;
	}

	public long getLong(String key)throws ConfigException{		
		long value = -1;
		try{
			value = Long.parseLong(properties.getProperty(key));
		}catch(Exception e){
			throw new ConfigException("Illegal Long Key : "+key, e);
		}
		return value;
	}
	
	public void list(PrintStream out){
		properties.list(out);
	}
	
	public void list(PrintWriter out){
		properties.list(out);
	}

	public Enumeration propertyNames(){
		return properties.propertyNames();
	}


	public List getList(String key){
		String values = get(key);
		if( (values != null) && (values.length() > 0) ){
			List list = new ArrayList();
			// 'a, b,,c' gives [a, b, c]: empty pieces between commas are dropped and each piece is
			// trimmed.
			StringTokenizer st = new StringTokenizer(values, DELIM);
			while(st.hasMoreTokens()){
				list.add(st.nextToken().trim());
			}
			return list;
		}else{
			// Missing and empty values both give null, never an empty list.
			return null;
		}
	}
	
	public void putAll(Map map){
		properties.putAll(map);
	}
	
	public void putAll(String config) throws ConfigException {
		
		BufferedInputStream in = null;
		Properties props = new Properties();
		
		try{
			in = new BufferedInputStream(new FileInputStream(config));
			// Loading into a separate object first means the shared map changes only if the whole
			// file reads without error.
			props.load(in);
			putAll(props);
		}catch(FileNotFoundException e){
			throw new ConfigException("Properties File Not Found!", e);
		}catch(IOException e){
			throw new ConfigException("Properties load InputStream Error Occurence!", e);
		}finally{
			if(in != null){
				try{
					in.close();
				}catch(Exception ignore){
				}
			}
		}
		
	}
	
	public Object getObject(String key){
		return properties.get(key);
	}
	
	public String get(String key, Object msg){
		Object[] msgs = { msg };
		return get(key, msgs);
	}

	public String get(String key, Object[] msgs){
		String message = null;
		String value = get(key);
		if(value == null)
			return null;
		
		try{
			// A copy is made at the first null argument, and nulls are written as the text 'null'
			// into it, so the caller's array is never altered.
			Object[] nonNullArgs = msgs;
			
			//check if msgs[i] is null
			for(int i = 0; i < msgs.length; i++){
				if(msgs[i] == null){
					if(nonNullArgs == msgs){
						nonNullArgs = (Object[])msgs.clone();
					}
					nonNullArgs[i] = "null";
				}
			}
			message = MessageFormat.format(value,nonNullArgs);
			
		}catch(IllegalArgumentException iae){
			// A malformed pattern does not fail the call. Pattern 'Sum {x}' with argument 5
			// returns 'Sum {x} arg[0]=5'.
			StringBuffer buf = new StringBuffer();
			buf.append(value);
			
			for(int i=0; i < msgs.length; i++){
				buf.append(" arg[" + i + "]=" + msgs[i]);
			}
			
			message = buf.toString();
		}
		
		return message;
		
	}
}
