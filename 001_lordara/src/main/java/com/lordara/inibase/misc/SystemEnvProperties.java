package com.lordara.inibase.misc;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

/**
 * <PRE>
 * 설정 파일을 읽어 들이고, 값 안의 {$이름} 을 
 * 시스템 환경변수 또는 다른 속성 값으로 치환하여 주는 Class
 * </PRE>
 */
public class SystemEnvProperties extends Properties
{
	private static final long serialVersionUID = 6843971401591801313L;
	protected static final String PROPERTIES_FILE_PATH = "PROPERTIES_FILE_PATH";
	
	private File configFile		= null;
	private HashMap envVars = null;

	/**
	 * 설정 파일을 읽어 들여 속성으로 저장하여 준다.
	 * @param configFile	환경변수가 포함된 설정 파일
	 */
	public SystemEnvProperties( File configFile ) throws FileNotFoundException, IOException
	{
		this.configFile = configFile;
		// Stores the file's directory, for example /etc/app for /etc/app/a.properties. The load
		// below runs afterwards, so a PROPERTIES_FILE_PATH key in the file replaces it.
		String path = configFile.getAbsolutePath();
		
		// 설정 파일이 있는 디렉터리 경로
		setProperty(PROPERTIES_FILE_PATH, path.substring(0, path.length() - configFile.getName().length() - 1));
		
		FileInputStream fis = null;
		try
		{
			fis = new FileInputStream(configFile);
			// Calls super.load because this class's own load always throws.
			super.load(fis);
			
		} 
		catch (IOException e)
		{
			throw e;
		} 
		finally
		{
			try
			{
				if( fis != null )
					fis.close();
			}
			catch (Exception e)
			{
			}
		}
		
		/*
		 * 1 이면 변환없이 바로 Properties 에 저장. 
		 */
		String pureProperties = getProperty( "PureProperties", "1");
		// Substitution runs only when PureProperties is present and not "1". Otherwise envVars
		// stays null.
		if( ! pureProperties.equals("1") ) {
			try
			{
				envVars = new HashMap();
				loadSystemEnv();
			} catch( FileNotFoundException e ) {
				if( ! pureProperties.equals("1") ) {
					throw e;
				}				
			} catch( IOException e ) {
				if( ! pureProperties.equals("1") ) {
					throw e;
				}				
			}
			
			// This must follow loadSystemEnv, since substitution reads envVars.
			supportDynamicProperties();
		}
	}

	/**
	 * 속성 값 안의 {$이름} 을 환경변수 또는 같은 이름의 속성 값으로 치환하여 준다.
	 */	
	protected void supportDynamicProperties()
	{
		String value = null;
		// Only existing keys are rewritten, so the key set stays the same during the walk.
		Enumeration en = keys();
		while(en.hasMoreElements())
		{	
			String key = (String) en.nextElement();
			value = getProperty(key, "");
			if (value == null)
				value = "";
			
			StringBuffer buf = new StringBuffer();
			// beginIndex points at the last consumed char, initially -1, so beginIndex + 1 is the
			// next char to copy.
			int beginIndex = -1;
			do{
				// For example, "a{$HOME}/b" with HOME=/u gives "a/u/b". An unknown name is
				// dropped, so "a{$X}b" gives "ab".
				int startIndex = value.indexOf("{$", beginIndex);
				if(startIndex != -1)
				{ 
					buf.append(value.substring(beginIndex + 1, startIndex));
					int endIndex = value.indexOf("}", startIndex);
					if(endIndex != -1)
					{
						// {$와 }를 뺀 나머지 문자열이 key가 된다.
						String name = value.substring(startIndex + 2, endIndex);
						// An environment variable wins over a property of the same name.
						String envValueString = (String) envVars.get(name);
						if( envValueString == null )
							envValueString = getProperty(name);
						if (envValueString != null)
							buf.append(envValueString);

						beginIndex = endIndex;
					}else
					{
						// error case.
						buf.append(value.substring(beginIndex + 1));
						break;
					}
				}else{
					// no dynamic property
					buf.append(value.substring(beginIndex + 1));
					break;
				}
			}while(true);
			setProperty(key, buf.toString());
		}
	}

	/**
	 * 사용할 수 없다. 설정 파일은 생성자에서만 읽어 들인다.
	 * @param rs			
	 */	
	@Override
	public void load( InputStream rs ) throws IOException
	{		
		throw new IOException("SystemProperties.load 함수는 제한되어 있습니다. 생성자에서 load 하도록 구현 하십시오");

	}

	/**
	 * OS에 따라 시스템 환경변수를 읽어 들여 map형태로 저장하여 준다.
	 */	
	public void loadSystemEnv() throws IOException
	{ 
		String osName = System.getProperty("os.name"); 
		if(osName.toLowerCase().startsWith("windows")) 
			loadWin32SystemEnv(); 
		else 
			loadUnixSystemEnv();
	}

	/**
	 * 이름=값 형태의 환경변수 출력을 읽어 map형태로 저장하여 준다.
	 * @param in stream 환경변수가 포함된 시스템 아규먼트.
	 */	
	public void parseSystemEnv(InputStream in) throws IOException
	{
		BufferedReader reader = new BufferedReader( new InputStreamReader(in) );

		String line = null;
		while( ( line = reader.readLine()) != null )
		{
			// Splits on the first '=', so values may contain '='. Only the value is trimmed, and
			// lines without '=' are skipped.
			int idx = line.indexOf("="); 
			if( idx != -1 )
			{ 
				try
				{
					//환경변수명과 환경변수내용을 parsing 해서 envVars에 저장해 놓는다.
					envVars.put(line.substring(0 , idx) , line.substring( idx+1 , line.length()).trim());
				} 
				catch(Exception e) 
				{ 
					// ignore 인식이 불가능한 라인은 처리하지 않는다.
				} 
			} 
		}
	}
	
	/**
	 * 읽어 들인 시스템 환경변수 중 해당하는 
	 * Key값에 대한 Value를 return해 준다.
	 * @param key			변수명 
	 */	
	public String getSystemProperty(String key)
	{
		return envVars == null ? null : (String)envVars.get(key); 
	} 

	/**
	 * Unix에 Set 되어 있는 환경변수 값들을 불러와 map형태로 저장하여 준다.
	 */	
	protected void loadUnixSystemEnv() throws IOException
	{
		Process p = Runtime.getRuntime().exec("env");
		InputStream in = p.getInputStream();
		
		try
		{
			parseSystemEnv(in);
			in.close();
			p.destroy(); 
		}catch(Exception e) 
		{ 
			// Any failure surfaces as a bare IOException, which the constructor rethrows.
			throw new IOException(); 
		}finally
		{
			try
			{			 
				if( in != null )
					in.close();
			}
			catch (Exception e)
			{
			}
		}
	} 

	/**
	 * Win32에 Set 되어 있는 환경변수 값들을 불러와 map형태로 저장하여 준다.
	 */	
	protected void loadWin32SystemEnv() throws IOException
	{
		Process p = Runtime.getRuntime().exec("cmd.exe");
		InputStream in = p.getInputStream();
		BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(p.getOutputStream()));
		
		try
		{
			// Send it the command to get all the environment settings 
			bw.write("set"); 
			bw.newLine(); 
			bw.flush(); 
			// Closing stdin after "set" lets cmd.exe exit, so the read below reaches end of
			// stream.
			bw.close();   
			parseSystemEnv(in);
			in.close();
			p.destroy(); 
		}catch(Exception e) 
		{ 
			throw new IOException(); 
		}finally
		{
			try
			{			 
				if( in != null )
					in.close();
			}
			catch (Exception e)
			{
			}
			try
			{			 
				if( bw != null )
					bw.close();
			}
			catch (Exception e)
			{
			}
		}
	} 	
}
