package com.lordara.core.util;

import com.lordara.cpv.util.Debug;
import com.lordara.inibase.logger.PropertyConfigurator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Properties;
import java.util.Set;

/**
 * <PRE>
 * Properties 파일에 대한 관리 역활을 수행한다.
 * 1. properties 파일에 대한 로딩 시점 설정
 * 2. properties 파일에 대한 속성 로딩 시점 설정
 * 3. properties 파일에 대한 속성 설정
 *    1) 단일 속성 (SingleProperty)의 설정
 *    2) 리스트 속성 (ListAttribute)의 설정 
 * </PRE>
 */
public class PropertiesManager
{
    private PropertiesOutCycle outCycle = null; // 속성파일을 읽은 후 호출되는 사용자 확인 Interface
    private PropertyLoader loader;
    /**
     * Milliseconds between reload checks. Every read replaces it with property_reload_time, and it
     * falls back to 60000 (60 s) when that value is not a number.
     */
    private long reloadTime = 60000;
    /**
     * True only while the last file read sets property_hot_deploy to "true" in any case. Otherwise
     * the loader thread stops after its first pass.
     */
    private boolean hotDeploy = false;
    /**
     * Starts at -1 so the first check always reads the file, because an existing file's
     * modification time is at least 0.
     */
    private long lastModifiedTime = -1;
    private File file;
    private Properties prop;
    /**
     * Cleared while readProperty runs and set again when it ends. The getters wait on it through
     * checkAccessStatus.
     */
    private boolean access = false;
    private String propPath = null; // properties 파일 경로
    private String propCharSet = null;
    private String backupDir = null; // 백업파일 경로
    private boolean skipLogCfg = false;
    private PropertiesAttributes attributes = new PropertiesAttributes();
    private boolean isLoad = false;
    /**
     * properties 파일 설정
     * @param filePath String 파일 경로
     */
    public void setPropertyFilePath(String filePath)
    {
        this.propPath = filePath;
    }
    /**
     * 백업 파일 경로 설정
     * @param backupDir String 백업 경로
     */
    public void setBackupDirectory(String backupDir)
    {
        this.backupDir = backupDir;
    }
    
    /**
     * 속성 값들에 대한 언어셋 설정
     * @param propCharSet String 언어셋
     */
    public void setPropertyCharSet(String propCharSet)
    {
    	this.propCharSet = propCharSet;
    }
    /**
     * 리스트 속성 설정
     * @param key String[] listKeyWord[]
     */
    public void setListAttributesKeyWord(String[] key)
    {
        attributes.setListAttributesKeyWord(key);
    }
    /**
     * 해당 속성들의 카테고리를 나눠준다.
     * @param groupKeyTxt 속성을 구별해줄 텍스트
     * @param childKeyTxt 나눠지는 속성등의 텍스트
     */
    public void setGroupAttributyKeyWord(String groupKeyTxt, String childKeyTxt)
    {
        attributes.setGroupAttributyKeyWord(groupKeyTxt, childKeyTxt);
    }
    /**
     * 사용자가 직접 only 속성 파일들의 분석후 결과를 받고 싶을때 설정한다.
     * @param outCycle 속성 파일 분석 후의 사용자의 직접적인 확인 Interface
     */
    public void setPropertiesOutCycle(PropertiesOutCycle outCycle)
    {
    	this.outCycle = outCycle;
    }
    /**
     * 로그 설정 제외 기능이 필요한 경우에 함수 호출 한다.
     * 속성 파일 로딩 시작
     */
    public void loadLogSkip()
    {
        // Set before load so the thread's first read already skips the log configuration.
        this.skipLogCfg = true;
        this.load();
    }
    /**
     * 속성 파일 로딩 시작
     */
    synchronized public void load()
    {
    	// isLoad is set only once a thread has started, so a call made while the file was missing
    	// can be retried later.
    	if (isLoad == false)
    	{
    		file = new File(propPath);
            if(file.isFile() && file.exists() == true)
            {
                loader = new PropertyLoader();
                // A daemon thread does not keep the JVM alive at exit.
                loader.setDaemon(true);
                loader.start();
                isLoad = true;
                if(Debug.isDebug())
                	System.out.println(propPath + " [Load start]");
            }else{
                if(Debug.isDebug())
                	System.out.println(propPath + " 파일이 존재하지 않습니다.");
            }
    	}else{
    		if(Debug.isDebug())
            	System.out.println("이미 스레드가 기동 중입니다.");
    	}
    }
    
    /**
     * 속성 파일을 쓰레드 없이 한 번 로딩한다.
     * @param skip 로그 설정을 skip 할지 여부
     */
    public void read(boolean skip) 
    {
        // The flag stays set for later reads, including those of a running loader thread.
        this.skipLogCfg = skip;
        this.passivityLoad();
    }
    /**
     * 속성 파일 로딩 종료
     * 
     */
    public void close() 
    {
        try 
        {
        	if (loader != null)
        	{
        		// Interrupting stops the loader: the pending or next sleep throws, or the loop
        		// check sees the flag.
        		loader.interrupt();
        		if(Debug.isDebug())
        			System.out.println(propPath + " [Load stop]");
        	}
        } catch (Exception e) 
        {
            e.printStackTrace();
        }
    }
    /**
     * 일정시간동안 속성 확인 작업을 수행한다
     */
    private void checkAccessStatus()
    {
        if(access == false)
        {
        	int chk = 0;
        	try
        	{
        		// Polls every 100 ms for at most 50 tries, about 5 seconds. chk never reaches
        		// 1000, so the wait message prints only at chk 0.
        		do{
            		if(chk % 1000 == 0)
            			if(Debug.isDebug()) System.out.println(".properties access waiting..." + chk);
            		chk++;
            		Thread.sleep(100);
            	}while(access == false && chk < 50);
        	}catch(InterruptedException e)
        	{
        	}
        	// Set even after a timeout or an interrupt, so later getters no longer wait until a
        	// new read clears it.
        	access = true;
        }
    }
    /**
     * Single Proerties 키 값에 대한 value 값 추출
     * @param key
     * @return Value String
     */
    public String getSingleProperty(String key)
    {
        checkAccessStatus();
        return attributes.getSingleProperty(key);
    }
    /**
     *List Proerties 키 값에 대한 value 값 추출
     * @param listCategoryTxt String
     * @param listElementTxt String
     * @return Value String
     */
    public String getListProperty(String listCategoryTxt, String listElementTxt)
    {
        checkAccessStatus();
        return attributes.getListProperty(listCategoryTxt, listElementTxt);
    }
    /**
     *List Proerties 해당 리스트 키에 대한 하위 속성들 추출
     * @param key String
     * @return Properties HashMap
     */
    public HashMap getListProperties(String key)
    {
        checkAccessStatus();
        return attributes.getListProperties(key);
    }
    /**
     *List Proerties 해당 리스트 키에 대한 하위 속성들에 대한 키 값을 기준으로하여 
     *소트를 수행한다. - 속성파일 read 시점에서 Sort 를 수행하지 않는만큼
     * 해당 값이 필요할때 수행하도록 한다.
     * @param listCategoryTxt String
     * @return Object[] 정렬된 키 배열
     */
    public Object[] getSortListProperties(String listCategoryTxt)
    {
        checkAccessStatus();
        Set set = attributes.getListProperties(listCategoryTxt).keySet();
        Object[] sortList = set.toArray();
        Arrays.sort(sortList, com.lordara.core.util.CollectionUtil.keyStringSort);
        return sortList;
    }
    /**
     * 그룹형태의 속성값들을 리턴한다.
     * @param groupKeyValue String
     * @return HashMap
     */
    public HashMap getGroupProperties(String groupKeyValue)
    {
        checkAccessStatus();
        return attributes.getGroupProperties(groupKeyValue);
    }
    /**
     * 그룹형태의 모든 속성값들을 리턴한다.
     * @return HashMap
     */
    public HashMap getGroupProperties()
    {
        checkAccessStatus();
        return attributes.getGroupProperties();
    }
    /**
     * 기존 프로퍼티  Handling Method
     * 사용 자신이 필요에 의해 가져다 쓴다.
     * @return Properties
     */
    public Properties getProperties()
    {
        checkAccessStatus();
        // Null until the first read creates it.
        return prop;
    }
    /**
     * 속성 파일이 변경되었으면 다시 로딩한다.
     */
    public void passivityLoad()
    {
        file = new File(propPath);
        if(!file.isFile() || !file.exists())
        {
            if(Debug.isDebug())
            	System.out.println(propPath + " 파일이 존재하지 않습니다.");
            return;
        }
        
        // A file whose time is unchanged or set back to an older time is not reread.
        long modifiedTime = file.lastModified();
        
        if(Debug.isDebug())
        {
            System.out.println("properties Loading Check...");
            
        }
        if(Debug.isDebug())
        	System.out.println("[old:" + lastModifiedTime + "/now:" + modifiedTime + "]" + file.getName());
        // 수정된 날짜에 따라 파일을 다시 로딩한다.
        if (lastModifiedTime < modifiedTime) 
        {
            // readProperty catches its own errors, so a failed read still records the new time and
            // is not retried until the file changes again.
            readProperty();
            
            //속성 변화시에 기록여부
            if(backupDir != null && backupDir.trim().length() > 0)
            {
                String trgPath = com.lordara.core.util.FileUtil.backupFileName(
                		FileUtil.completeFileName(
                			backupDir, file.getName()
                		)
                );
    
                com.lordara.core.util.FileUtil.backupFile(propPath, trgPath);
            }
            lastModifiedTime = modifiedTime;
        }
        // The callbacks run on every check, whether or not the file was reread, and confirmFirst
        // always runs before confirmSecond.
        if(outCycle != null)
        {
        	outCycle.confirmFirst();
        	outCycle.confirmSecond();
        }
    }
    /**
     * Thread를 상속받아서 hot deploy 시 기동한다.
     */
    private class PropertyLoader extends Thread  
    {
        public void run() 
        {
            try 
            {
                // The file is always read once before hotDeploy is tested, because hotDeploy comes
                // from that file.
                do 
                {
                    passivityLoad();
                    Thread.sleep(reloadTime);                    
                } while (hotDeploy && !interrupted());
                if(Debug.isDebug())
                {
                	System.out.println("Properties Load Thread를 종료합니다. : " + hotDeploy);
                }
            } catch (InterruptedException e) 
            {
                e.printStackTrace();
            }
        }
    }
    /**
     * 속성값들에 대한 모든 정보 조회
     * @return String 속성값들에 대한 정보
     */
    public String toString()
    {
        checkAccessStatus();
        return attributes.toString();
    }
    /**
     * properties 파일을 읽어들인다.
     */
    private void readProperty()
    {
        FileInputStream fInStream = null;
        try 
        {
            access = false;
            if(Debug.isDebug())
            	System.out.println("[" + propPath + "] Loading start...");
            fInStream = new FileInputStream(file);
            // A new Properties object replaces the old one, so a caller still holding the earlier
            // result of getProperties keeps the old values.
            prop = new Properties();
            prop.load(fInStream);
            if(skipLogCfg == false)
            {
                PropertyConfigurator.configure(prop);
            }
            
            try
            {
                //properties파일에서 프로퍼티 파일 로딩 시간값을 밀리초 단위 로 설정한다.
                hotDeploy = "true".equalsIgnoreCase(prop.getProperty("property_hot_deploy"));
                String time = prop.getProperty("property_reload_time","60000");//60sec
                reloadTime = Long.parseLong(time);
            }catch(Exception e)
            {
            	reloadTime = 60000;
            }
            
            // Order matters: the attributes are cleared, filled from the new properties, then
            // completed.
            attributes.initialize();
            attributes.analyzeProperties(prop, propCharSet);
            attributes.complete();
            
            if(Debug.isDebug())
            	System.out.println("[" + propPath + "] Loading end...");
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }finally 
        {
            // Set in finally so waiting getters are released even when the read fails.
            access = true;
            if(fInStream != null) 
            {
                try 
                {
                    fInStream.close();
                    fInStream = null;
                } catch (IOException e) 
                {
                    //IGNORE
                }
            }
        }        
    }
}
