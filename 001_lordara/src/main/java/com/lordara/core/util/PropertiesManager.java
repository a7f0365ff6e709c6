/*
 * Reads a properties file into a Properties object and a PropertyIndex, which answers single, list
 * and group lookups. load starts a daemon PropertyReloader, and read loads once in the caller's
 * thread. Both paths go through passivityLoad, which reparses only when the file's modified time
 * has moved forward. On each check it then calls the PropertiesOutCycle hooks, first confirmFirst
 * and then confirmSecond. Lookups block in waitUntilLoaded until a load finishes, for about five
 * seconds at most.
 */
package com.lordara.core.util;

import com.lordara.inibase.logger.PropertyConfigurator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Properties;
import java.util.Set;

public class PropertiesManager {

	private File propertyFile;
	private String propertyFilePath = null;
	private String propertyCharSet = null;
	private String backupDirectory = null;
	private PropertiesOutCycle outCycle = null;

  	/**
  	 * It starts at -1, so the first check always counts as newer and loads the file.
  	 */
  	private long lastModified = -1;
  	/**
  	 * The sleep between reload checks, in milliseconds, replaced on each load from
  	 * property_reload_time.
  	 */
  	private long reloadTime = 60000L;
  	private boolean loaded = false;
  	private boolean started = false;
  	private boolean hotDeploy = false;
  	private boolean logSkip = false;

  	private Properties properties;
  	private PropertyIndex propertyIndex = new PropertyIndex();
  	private PropertyReloader reloadThread;

  	public void setPropertyFilePath(String p){
  		propertyFilePath = p;
  	}

  	public void setBackupDirectory(String bd){
  		backupDirectory = bd;
  	}

  	public void setPropertyCharSet(String pcs){
  		propertyCharSet = pcs;
  	}

  	public void setListAttributesKeyWord(String[] o){
  		propertyIndex.setListKeywords(o);
  	}

  	public void setGroupAttributyKeyWord(String o, String sub){
  		propertyIndex.setGroupKeyword(o, sub);
  	}

  	public void setPropertiesOutCycle(PropertiesOutCycle poc){
  		outCycle = poc;
  	}

  	/**
  	 * Sets logSkip before loading, so passivityLoad skips PropertyConfigurator.configure.
  	 */
  	public void loadLogSkip(){
  		logSkip = true;
  		load();
  	}

 	/**
 	 * Properties 정보를 읽어온다.
  	 */
	public synchronized void load(){
		// The started flag keeps a second call from spawning another reloader. If the file is
		// missing, started stays false and load can be tried again later.
		if(!started){
	  		propertyFile = new File(propertyFilePath);
		  	if(propertyFile.isFile() && propertyFile.exists()){
				reloadThread = new PropertyReloader();
				reloadThread.setDaemon(true);
				reloadThread.start();
				started = true;
				System.out.println(propertyFilePath + " [Load start]");
		  	} else {
		  		System.out.println(propertyFilePath + " 파일이 존재하지 않습니다.");
		  	}
		} else {
			System.out.println("이미 스레드가 기동 중입니다.");
		}
  	}

	/**
	 * Loads in the calling thread and starts no thread.
	 */
	public void read(boolean logSkip){
		this.logSkip = logSkip;
		passivityLoad();
	}

  	/**
  	 * The interrupt either ends the reloader's sleep or is seen by its loop test, and either way
  	 * the thread stops.
  	 */
  	public void close(){
  	  try{
  	  	if(reloadThread != null){
			reloadThread.interrupt();
			System.out.println(propertyFilePath + " [Load stop]");
  	  	}
  	  } catch(Exception e){
  	  	e.printStackTrace();
  	  }
  	}

  	/**
  	 * Polls every 100 ms for up to 50 rounds, about five seconds in all. It then forces loaded to
  	 * true whatever happened, so later callers never wait.
  	 */
  	private void waitUntilLoaded(){
  		if(!loaded){
	  		int t = 0;
	  		try {
		  		do {
		  			// Since t stays below 50, only t = 0 passes this test and the message prints
		  			// once.
		  			if(t % 1000 == 0){
		  				System.out.println(".properties access waiting..." + t);
		  			}
		  			t++;
					Thread.sleep(100L);
		  		} while(!loaded && t < 50);
	  		} catch(InterruptedException e){
	  		}
	  		loaded = true;
  		}
  	}

	/**
	 * Properties 파일로부터 단일 값으로 정의된 값을 읽어온다.
	 *
	 * 여기에서 값이라 함은 아래와 같이 한개의 값만을 가지는 경우이다.
	 *   Attribute    : Value
	 *   FOO1Name 	  : FOO1
	 *
	 * @param k		Attribute
	 */
  	public String getSingleProperty(String k){
  		waitUntilLoaded();
  		return propertyIndex.getSingle(k);
  	}

	/**
	 * Properties 파일로부터 리스트 값으로 정의된 값을 읽어온다.
	 *
	 * 여기에서 값이라 함은 아래와 같이 복수의 값을 가지는 경우에 사용된다.
	 * Attribute 은 키를 정의하는 값으로 key 값이다.
	 *   Attribute    : Value
	 *   FOO1_1Name 	  : FOO1
	 *   FOO1_2Name 	  : FOO2
	 *   FOO1_3Name 	  : FOO3
	 *
	 * @param k		Attribute
	 * @param s		서브값을 지칭하는 구별자 (KEY_1, KEY_2의 KEY_)
	 */
  	public String getListProperty(String k, String s){
  		waitUntilLoaded();
  		return propertyIndex.getListValue(k, s);
  	}

  	public HashMap getListProperties(String k){
  		waitUntilLoaded();
  		return propertyIndex.getList(k);
  	}

  	/**
  	 * Returns only the sorted keys of the list map, not its values.
  	 */
  	public Object[] getSortListProperties(String k){
  		waitUntilLoaded();
  		HashMap temp = propertyIndex.getList(k);
  		Set s = temp.keySet();
  		Object[] ss = s.toArray();
  		Arrays.sort(ss, CollectionUtil.keyStringSort);
  		return ss;
  	}

	/**
	 * Properties 파일로부터 그룹 값으로 정의된 값을 읽어온다.
	 *
	 * 여기에서 값이라 함은 아래와 같이 복수의 값을 가지는 경우에 사용된다.
	 * FOO1 은 그룹을 지칭 하는 값
	 *   FOO1_1Server 	  : IP
	 *   FOO1_1Port 	  : Port
	 *   FOO1_2Server 	  : IP
	 *   FOO1_2Port 	  : Port
	 *
	 * @param s		Attribute
	 */
  	public HashMap getGroupProperties(String s){
  		waitUntilLoaded();
  		return propertyIndex.getGroup(s);
  	}

  	public HashMap getGroupProperties(){
  		waitUntilLoaded();
  		return propertyIndex.getGroups();
  	}

	/**
	 * Properties 정보를 읽어온다.
	 */
	public Properties getProperties(){
		waitUntilLoaded();
		return properties;
  	}


	public void passivityLoad(){
  		PropertiesManager p = this;
  		propertyFile = new File(propertyFilePath);
	  	if(propertyFile.isFile() && propertyFile.exists()){
			long now = propertyFile.lastModified();
			System.out.println("properties Loading Check...");
			System.out.println("[old:" + lastModified + "/now:" + now + "]" + propertyFile.getName());
			// The modified time must be strictly greater, so an unchanged or older file is left as
			// loaded.
			if(lastModified < now){
				FileInputStream fileIn = null;
				try{
					p.loaded = false;
					System.out.println("[" + propertyFilePath + "] Loading start...");

					fileIn = new FileInputStream(propertyFile);
					p.properties = new Properties();
					p.properties.load(fileIn);

					if(!logSkip){
						PropertyConfigurator.configure(p.properties);
					}

					try {
						// hotDeploy is set before the reload time is parsed. A missing value falls
						// back to "60000", and a non-numeric one resets it to 60000 in the catch.
						p.hotDeploy = "true".equalsIgnoreCase(p.properties.getProperty("property_hot_deploy"));
						p.reloadTime = Long.parseLong(p.properties.getProperty("property_reload_time", "60000"));
					} catch(Exception e){
						p.reloadTime = 60000L;
					}

					// The index is cleared before it is reloaded, so keys taken out of the file
					// disappear.
					p.propertyIndex.clear();
					p.propertyIndex.load(p.properties, p.propertyCharSet);
					p.propertyIndex.buildIndex();

					System.out.println("[" + propertyFilePath + "] Loading end...");
				} catch(Exception e){
					e.printStackTrace();
				} finally {
					p.loaded = true;
					if(fileIn != null){try{fileIn.close();} catch(IOException e){}}
				}

  				// For example, backup directory "/bak" and file "app.properties" give "/bak/app_"
  				// plus DateTimeUtil.getDateTime() plus ".properties".
  				if(backupDirectory != null && backupDirectory.trim().length() > 0){
  					String backupFile = FileUtil.backupFileName(FileUtil.completeFileName(backupDirectory, propertyFile.getName()));
  					FileUtil.backupFile(propertyFilePath, backupFile);
  				}

  				// It is updated even if parsing failed, so the same file version is not read again
  				// until it changes.
  				p.lastModified = now;
			}

			// These hooks run on every check, even when the file did not change.
			if(outCycle != null){
				outCycle.confirmFirst();
				outCycle.confirmSecond();
			}

	  	} else {
	  		System.out.println(propertyFilePath + " 파일이 존재하지 않습니다.");
	  	}
	}

  	public String toString(){
  		waitUntilLoaded();
  		return propertyIndex.toString();
  	}

	/**
	 * Runs passivityLoad at least once. It sleeps reloadTime before testing hotDeploy, so with hot
	 * deploy off the thread exits after a single sleep.
	 */
	final class PropertyReloader extends Thread {

		private PropertiesManager p = PropertiesManager.this;

		public final void run() {
	  		try {
		  		do {
					p.passivityLoad();
					Thread.sleep(p.reloadTime);
		  		} while(p.hotDeploy && !Thread.interrupted());
				System.out.println("Properties Load Thread를 종료합니다. : " + p.hotDeploy);
	  		} catch(InterruptedException e){
	  			e.printStackTrace();
	  		}
	  	}
	}
}
