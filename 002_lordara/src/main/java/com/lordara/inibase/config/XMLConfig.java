/*
 * Implements Config with fixed return values and reads no file. Lookups give null, false or 0, and
 * both putAll methods ignore their input.
 */
package com.lordara.inibase.config;

import java.text.MessageFormat;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class XMLConfig implements Config {

	public XMLConfig(){
		
	}
	
	public XMLConfig(String filename){
		
	}
	
	public String get(String name){
		return null;
	}
	
	public Properties getProperties(){
		return null;
	}
	
	public boolean getBoolean(String key){
		return false;
	}
	
	public int getInt(String key){
		return 0;
	}
	
	public long getLong(String key){
		return 0;
	}
	
	public List getList(String list){
		return null;
	}
	
	public void putAll(Map map){}

	public void putAll(String config){}
	
	public Object getObject(String key){
		return null;
	}
	
	public String get(String key, Object msg){
		Object[] msgs = { msg };
		return get(key, msgs);
	}

	/**
	 * get(key) always returns null in this class, so this method returns null before any
	 * formatting. The null replacement and the fallback text follow the same steps as in
	 * PropertyConfig.
	 */
	public String get(String key, Object[] msgs){
		String message = null;
		String value = get(key);
		if(value == null)
			return null;
		
		try{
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
