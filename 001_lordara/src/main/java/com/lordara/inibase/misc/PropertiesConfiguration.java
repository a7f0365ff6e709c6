package com.lordara.inibase.misc;

import com.lordara.inibase.logger.PropertyConfigurator;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

/**
 * <PRE>
 * Properties 정보를 읽어 들여, Map에 저장을 하고 
 * 이 이후 Properties 파일이 변경이 되었을 경우 선별적으로 정보를 로딩을 하여 주는 Class
 * </PRE>
 */
public class PropertiesConfiguration {
	
	/**
	 * Static, so the cache is shared by every instance and keyed by file path. Each cached
	 * Properties also carries its file time under lm_time.
	 */
	private static Properties cache = new Properties();
	private String timestampKey = "lm_time";	
	
	/**
	 * Properties 정보의 고유키를 비교하여, 다를 경우 변경을 일으킨다.
	 * @param fileName		path를 포함한 properties파일.
	 * @return Properties   변경이 있을 경우 변경된 값이 포함된 Properties Set을 return한다.
	 */
	public Properties configFileCompare(String fileName) throws Exception{
		boolean isSystemReloadHandle = false;
		Properties prop;
		// check config file modified time
		File f = new File(fileName);		
		// lastModified gives 0 for a missing file. Times are compared as exact strings, so any
		// change reloads the file.
		long lm = f.lastModified();
		String lm_time = String.valueOf(lm);
		
		// 작업시 다른 쓰레드가 중간에 끼여들지 않도록 하기위해 락킹
    	synchronized( timestampKey ) { //compare
    		prop = (Properties)cache.get( fileName );
    		if( prop != null ){
				String cp_time = (String)prop.get( timestampKey );				
				isSystemReloadHandle = cp_time.equals( lm_time );
			}
    		
			if( isSystemReloadHandle ){			
				System.out.println("nothing");
			}else{				
				prop = loadProperties( fileName );
				// The time is stored inside the returned Properties, so callers also see lm_time,
				// and a file key of that name is overwritten.
				prop.put( timestampKey, lm_time);
				cache.put( fileName , prop);
			}
			
    	} //compare
    	return prop;
	}
	
	private static Properties loadProperties( String fileName ) throws Exception {
		FileInputStream fis = null;
		BufferedInputStream bis = null;
		File hFile = new File( fileName );
		Properties prop = new Properties();
		if( hFile.exists() && hFile.canRead() ) {
			try{				
				fis = new FileInputStream(hFile);
				bis = new BufferedInputStream( fis );				
				prop.load( bis );
			} catch (Exception e) {
				// Read failures are reported with the same message as a missing file.
				throw new Exception("설정파일이 존재 하지 않거나, 읽을 수 없습니다.");
			} finally{
				try{
					if( bis != null )
						bis.close();
				}catch( Exception e ){
				}
				try{
					if( fis != null )
						fis.close();
				}catch( Exception e ){
				}
			}
			//파일정보를 변경하고 이후 PropertyConfigurator설정을 해들인다.
			PropertyConfigurator.configure(prop);
		} else {
			throw new Exception("설정파일이 존재 하지 않거나, 읽을 수 없습니다.");
		}
		return prop;
	} 
	
	public static void main( String[] args ) throws Exception {
		PropertiesConfiguration sp = new PropertiesConfiguration();
		
		Properties prop = sp.configFileCompare("D:/sourceRoot/WSAD/NewCVSProject/CertCenter(Public)_new/properties/CertCenter.properties" );
		
		System.out.println( prop.getProperty("OPPRA_SERVER"));
		
		System.out.println( prop.getProperty("OPPRA_PORT.OPPRA.01") );
	}	
}
