package com.lordara.cpv.wrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * CPVWrapper를 관리하기 위한 Manager Class로 내부에 CPVWrapper가 동작되기 위해 필요한
 * Properties 정보를 Config File 경로별로 관리한다.
 */
public class CPVWrapperManager {

	/**
	 * Created once when the class loads, so getInstance always returns this same object.
	 */
	private static CPVWrapperManager manager = new CPVWrapperManager();
	
	/******************************************************************
	 * <HashTable 설명>
	 *   key값(Config File 경로 + 구분자 + category): CPVWrapper Instance
	 *   생성된 CPVWrapper를 담아 같은 key로 중복 생성하지 않도록 한다.
	 * <CPVWrapper 관련 동작 사항>
	 *   - Config File 갱신 시 해당 경로로 시작하는 key의 CPVWrapper를 재초기화한다.
	 ******************************************************************/
	private Hashtable wrapperCache;
	
	/******************************************************************
	 * <HashTable 설명>
	 *   key값(FileName): 해당 Config File에서 읽은 Properties
	 *   
	 * <Properties 갱신 조건>
	 *   - Config File의 마지막 수정 시간이 이전에 기록된 시간과 다를 경우
	 ******************************************************************/	
	private Hashtable propsCache;
	
	/******************************************************************
	 * <HashTable 설명>
	 *   key값(FileName): Config File Access Time
	 ******************************************************************/
	private Hashtable fileTimeCache = null;
	
	
	/**
	 * Singleton 구조를 갖는 class로 내부에서만 생성한다.
	 */
	private CPVWrapperManager(){
		wrapperCache = new Hashtable();
		propsCache = new Hashtable();
		fileTimeCache = new Hashtable();
	}
	
	public static CPVWrapperManager getInstance(){
		return manager;
	}
	
	/**
	 * WrapperCache에 Wrapper를 추가시키기 위한 synchronized 수행 Method
	 * 
	 * @param key
	 * @param cpvWrapper
	 * @throws Exception
	 */
	synchronized void addCPVWrapper(String key, CPVWrapper cpvWrapper) throws Exception{
		if(key == null || cpvWrapper == null){		
			throw new Exception("Key or CPVWrapper is NULL");
		}else{
			wrapperCache.put(key, cpvWrapper);
		}
	}

	
	/**
	 * PropsCache에 Properties를 추가시키기 위한 synchronized 수행 Method
	 * 
	 * @param key
	 * @param props
	 * @throws Exception
	 */
	synchronized void addProperties(String key, Properties props) throws Exception{
		if(key == null || props == null){
			throw new Exception("Key or CPVWrapper is NULL");
		}else{
			propsCache.put(key, props);
		}
	}
	
	
	/**
	 * FileTimeCache에 Config File의 Access Time 시간을 추가시키기 위한 synchronized 수행 Method
	 * 
	 * @param key			CPVWrapper를 생성하기 위한 Config File Path
	 * @param accessTime	Config File Last Modified Access Time
	 * @throws Exception
	 */
	synchronized void addFileAccessTime(String key, long accessTime) throws Exception{
		// A zero time is refused because File.lastModified returns 0 for a missing or unreadable
		// file, so 0 is never recorded as a file time.
		if(key == null || accessTime == 0){
			throw new Exception("Key is NULL or File Access Time have not value");
		}else{
			fileTimeCache.put(key, new Long(accessTime));
		}
	}
		
	/**
	 * Config File에 의해 생성된 Properties를 key값을 통해 받아 오는 Method
	 * 
	 * @param key
	 * @return
	 */
	synchronized Properties getProperties(String key){
		return (Properties)propsCache.get(key);
	}
	
	
	/**
	 * 이전의 Config File Access Time을 받아오기 위한 Method
	 * 
	 * @param key
	 * @return
	 */
	synchronized long getAccessTime(String key){
		//Default Time value
		long accessTime = -1;
				
		// Returns -1 when no time is recorded for the key.
		try {
			if(fileTimeCache != null){
				Object tmpF = fileTimeCache.get(key);
				if(tmpF != null){
					Long temp = (Long)tmpF;
					if(temp != null){
						accessTime = temp.longValue();
					}
				}		
			}
		} catch (Exception e) {
			//Just return default value
		}
		
		return accessTime;
	}
	
	
	/**
	 * propsCache의 Values 전체 Clear 수행 Method
	 * 
	 */
	void propsClear(){
		propsCache.clear();
	}
	
	
	/**
	 * WrapperCache의 Values 전체 Clear 수행 Method
	 * 
	 */
	void wrapperClear(){
		wrapperCache.clear();
	}
	
	
	/**
	 * 
	 * mainKey로 시작하는 key를 가진 Manager 내의 CPVWrapper들을 다시 초기화한다.
	 * 	 
	 * @param mainKey
	 */
	private void setAgainProps(String mainKey){
		// Matching is by plain string prefix, so wrappers whose key starts with mainKey for any
		// reason are re-initialised too.
		Enumeration e = wrapperCache.keys();
		String key = null;
		CPVWrapper wrapper = null;
		
		while(e.hasMoreElements()){
			key = (String)e.nextElement();
			
			if(key.startsWith(mainKey)){			
				wrapper = (CPVWrapper)wrapperCache.get(key);
				// A failing reInit is only printed, and the loop goes on with the remaining
				// wrappers.
				try {
					wrapper.reInit();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * CPVWrapper 객체를 반환하기 위한 Method<br>
	 * 
	 * <p>
	 * <ul>
	 * <li>파일 접근 시간을 체크하여, 변경사항 발생 시 Properties를 갱신한다.
	 * <li>CPVWrapper : WrapperCache(key: filePath + 구분자 + 타입, value: CPVWrapper 인스턴스)
	 * <li>Properties : propsCache(key: filePath, value: 해당 경로 파일의 Properties)
	 * </ul>
	 * </p>
	 *  
	 * @param configFilePath
	 * @param type
	 * @return
	 * @throws Exception
	 */
	CPVWrapper getCPVWrapper(String configFilePath, String type) throws Exception{
		
		CPVWrapper cpvWrapper = null;
		
		// init runs before the lookup, so a changed file has already been reloaded and its cached
		// wrappers re-initialised before one is returned.
		this.init(configFilePath);
		
		// key: filePath + type
		String key = configFilePath + java.io.File.separator + type;
		// Example on Unix: path "/conf/a.properties" and type "X" give the key
		// "/conf/a.properties/X".
		cpvWrapper = (CPVWrapper)wrapperCache.get(key);		
        
		if(cpvWrapper == null){
				
			// Props are null here when init could not read the file, because init returns on
			// IOException without storing anything.
			Properties props = getProperties(configFilePath);

			if(props == null){
				throw new Exception("an error occurred during loading config file.");
			}else{
				// The wrapper gets the same Properties object that propsCache holds, so later
				// in-place reloads reach it.
				cpvWrapper = new CPVWrapper(props, type);
				addCPVWrapper(key, cpvWrapper);
			}
		}
		
		
		return cpvWrapper;
	}
	
	
	/**
	 * 
	 * 파일 접근 시간을 체크하여, 변경사항 발생 시 Properties를 갱신한다.
	 * 갱신된 경우 해당 경로의 CPVWrapper들을 다시 초기화한다.
	 * 
	 * @param configFilePath
	 * @throws Exception
	 */
	synchronized void init(String configFilePath) throws Exception{
		
		java.io.FileInputStream fis = null;
		java.io.File configFile = new java.io.File(configFilePath);
		
		// A missing file throws, and entries already cached for the path are kept.
		if(!configFile.exists()){
			throw new Exception("Config File is not exist");
		}
		
		// Any difference from the recorded time, older or newer, triggers a reload.
		long lastModified = configFile.lastModified();
				
		//기존 FileTimeCache에 해당 Properties table이 존재할 경우 
		//timestamp체크 후 WrapperCache 내의 CPVWrapper들을 다시 초기화한다.
		if(fileTimeCache.containsKey(configFilePath)){
			
			//갱신된 정보가 있는 Properties를 갖고 있을 때만 작업한다.
			if(getAccessTime(configFilePath) != lastModified){
			
				try{
					
					fis = new java.io.FileInputStream(configFile);
					Properties temp = getProperties(configFilePath);
				
					if(temp == null){
						throw new java.io.IOException("an error occurred during reading Properties.");				
					}else{
						// The file is loaded into a separate object first, so a failed load leaves
						// the cached values untouched.
						Properties loaded = new Properties();
						loaded.load(fis);
						// The cached object is refilled in place rather than replaced, so wrappers
						// already built from it see the new values.
						temp.clear();
						temp.putAll(loaded);
						// 변경된 Properties를 참조하는 CPVWrapper들을 다시 초기화한다.
						this.setAgainProps(configFilePath);
					}
				}catch(java.io.IOException e){
					e.printStackTrace();
					// The recorded time is not updated on failure, so the next call tries the read
					// again.
					return;
				}finally{
					if(fis != null){
						try{
							fis.close();
						}catch(Exception e){
							//this method ignores the exception.
						}finally{
							fis = null;
						}
					}
				}
				
				//업데이트 된 Properties에 대해 Time 갱신
				addFileAccessTime(configFilePath, lastModified);			
			}
		}else{			
			try{
				
				fis = new java.io.FileInputStream(configFile);		
				Properties temp = new Properties();
				temp.load(fis);				
				addProperties(configFilePath, temp);
				
			}catch(java.io.IOException e){
				e.printStackTrace();
				return;
			}finally{
				if(fis != null){
					try{
						fis.close();
					}catch(Exception e){
						//this method ignores the exception.
					}finally{
						fis = null;
					}
				}
			}
			
			addFileAccessTime(configFilePath, lastModified);
		}
		
		return;
	}
}
