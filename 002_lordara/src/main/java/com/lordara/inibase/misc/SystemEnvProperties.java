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
 * 일반적인 Properties Class의 확장 기능으로 아래와 같은 기능을 제공한다. -다른 Properties 값 참조 기능 -System
 * 환경변수 참조 기능 -현재 Properties 파일이 있는 디렉토리를 참조 기능 -기존의 Properties Class를 그대로 사용할
 * 수 있는 기능 -Windows/Unix 환경에서 모두 사용 가능
 * 
 * 현재 Properties 파일이 있는 디렉토리는 생성자에서 PROPERTIES_FILE_PATH 라는 이름의 property로 자동으로 추가된다.
 * 사용법: (options)-PureProperties=1 PureProperties 파라미터가 "1" 이거나 지정되지 않았다면 기존의
 * Properties로 동작하며 아무런 확장 기능이 없어진다. 즉 다른 환경변수(혹은 프로퍼티 값)의 참조기능등을 모두 사용하지 않는다.
 * 
 * ####Properties 정의에서 다른 프로퍼티나 시스템 환경변수를 사용하는 방법####
 * 
 * var1 = {$ENVNAME} 여기서 ENVNAME는 임의의 문자열로 시스템 환경변수나 Properties의 키값을 의미합니다. var1에는 해당
 * 환경변수나 Properties의 Key값으로 할당된 값이 대입됩니다. 시스템 환경변수를 먼저 찾고, 없으면 Properties에서 찾습니다.
 * 그리고 ENVNAME와 var1은 대소문자를 구분합니다.
 * 
 * 예를 들어 시스템 환경변수 HOME을 이용하면 다음과 같습니다.
 * LOAD_PATH={$HOME}\path1\path2 이렇게 되면 시스템 환경변수중 HOME의 정의가 그대로 대입됩니다.
 * 
 * 다음의 경우는 정의되어 있는 LOAD_PATH의 원래 값을 이용해 새롭게 정의하고자 하는 경우입니다. LOAD_PATH={$LOAD_PATH}\path1\path2
 */

public class SystemEnvProperties extends Properties {
	private static final long serialVersionUID = 6843971401591801313L;
	// 현재 Properties File이 있는 경로를 담는 프로퍼티 이름
	protected final static String PROPERTIES_FILE_PATH = "PROPERTIES_FILE_PATH";

	File prpFile = null;
	// 시스템 환경변수 정보를 저장한다.
	HashMap systemEnv = null;

	/**
	 * 생성자 <br>
	 * Properties 파일을 읽고, 옵션에 따라 시스템 환경변수와 다른 프로퍼티 참조를 처리한다.
	 * 
	 * @param prpFile
	 *            Properties file
	 * @throws FileNotFoundException
	 *             파일을 찾을 수 없을 때
	 * @throws IOException
	 *             파일 입출력 시 예외가 발생했을 때
	 */
	public SystemEnvProperties(File prpFile) throws FileNotFoundException,
			IOException {
		super();

		this.prpFile = prpFile;

		// 경로설정 프로퍼티를 위해 현재 Properties Initialize 파일이 있는 경로를 기억한다.
		String CONFIG_PATH = prpFile.getAbsolutePath();
		// Strips the file name and the one separator before it. For /etc/app/conf.ini the path has
		// length 17 and the name length 8, so 17 - 8 - 1 = 8 characters remain: /etc/app.
		CONFIG_PATH = CONFIG_PATH.substring(0, CONFIG_PATH.length()
				- prpFile.getName().length() - 1);
		// Set before the file is read, so a key of the same name in the file overrides it.
		// {$PROPERTIES_FILE_PATH} references can then expand to the directory.
		setProperty(PROPERTIES_FILE_PATH, CONFIG_PATH);

		FileInputStream fis = null;
		try {
			// Properties 파일을 읽는다.
			fis = new FileInputStream(prpFile);
			// Calls the inherited load directly, because this class's own load override always
			// throws.
			super.load(fis);
		} catch (IOException e) {
			// I/O failures reach the caller. Any other exception is only printed, keeping whatever
			// keys were read before it.
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fis != null)
					fis.close();

			} catch (Exception e) {
			}
		}

		// 시스템 환경변수를 이용하지 않는 options인지 검사한다.
		String isOrigin = getProperty("PureProperties", "1");
		// PureProperties is read from the loaded file. When it is absent or "1", no environment is
		// read and {$...} references stay as literal text.
		if (!isOrigin.equals("1")) {
			try {
				systemEnv = new HashMap();
				loadSystemEnv();
			} catch (FileNotFoundException e) {
				if (!isOrigin.equals("1")) {
					throw e;
				}
			} catch (IOException e) {
				if (!isOrigin.equals("1")) {
					throw e;
				}
			}

			// 동적프로퍼티 지원을 위해 프로퍼티 내용을 수정한다.
			supportDynamicProperties();
		}
	}

	/**
	 * 다른 프로퍼티를 이용해 동적으로 프로퍼티를 변경할 수 있도록 관련처리를 수행한다.
	 */
	protected void supportDynamicProperties() {

		// 현재 프로퍼티 리스트를 가져와서 반복하면서 프로퍼티 키값에 해당하는 참조 문자열을 전부 대치한다.
		Enumeration enu = keys();
		// Single pass in hash order. A reference to another key may see that key's value before or
		// after its own expansion. A self reference such as {$LOAD_PATH} sees the value as read
		// from the file.
		while (enu.hasMoreElements()) {
			String key = (String) enu.nextElement();
			String value = getProperty(key, "");
			if (value == null) {
				value = "";
			}

			// 실제 대치 작업을 수행한다.
			StringBuffer sb = new StringBuffer();
			// Starting at -1 makes blockEndPos + 1 equal 0 for the first literal chunk. After each
			// reference it points at the closing brace, so +1 resumes just past it. For "a{$X}b"
			// with X=1, the chunks are "a", then "1", then "b", giving "a1b".
			int blockStartPos = -1;
			int blockEndPos = -1;
			while (true) {
				blockStartPos = value.indexOf("{$", blockEndPos);
				if (blockStartPos != -1) {
					// 프로퍼티 시작을 찾았다면 시작 위치 전까지 문자열 블록을 형성한다.
					sb.append(value.substring(blockEndPos + 1, blockStartPos));

					// The first "}" closes the reference, so names cannot contain "}" and nested
					// references are not expanded.
					blockEndPos = value.indexOf("}", blockStartPos);
					if (blockEndPos != -1) {
						// 프로퍼티 시작과 끝을 찾았다면 해당 이름에 대한 프로퍼티를 찾아서 대치하는 문자열을 바인딩문자열에 대입한다.
						String name = value.substring(blockStartPos + 2,
								blockEndPos);
						// Environment variables take precedence over properties of the same name.
						String replaceValue = (String) systemEnv.get(name);
						if (replaceValue == null) {
							// 시스템 환경변수 리스트에서 못찾았다면 프로퍼티 리스트에서 찾는다.
							replaceValue = getProperty(name);
						}
						// An unknown name expands to nothing rather than staying in the value.
						if (replaceValue != null) {
							sb.append(replaceValue);
						}
					} else {
						// 만약 프로퍼티 시작을 찾았는데 끝을 찾지 못했다면 나머지 전체 문자열을 문자열 블록에 대입한다.
						sb.append(value.substring(blockStartPos));
						break;
					}
				} else {
					// 더이상 프로퍼티 시작을 찾지 못했다면 마지막 블록까지 대입하고 문자열 블록을 분석하는 루프를 벗어난다.
					sb.append(value.substring(blockEndPos + 1));
					break;
				}
			}

			// 값을 바꾼다. 동일한 키값으로 프로퍼티 객체에 대입을 하면 값이 바뀌게 된다.
			value = sb.toString();
			// Replacing the value of an existing key adds no key, so the enumeration continues
			// over the same key set.
			setProperty(key, value);
		}
	}

	/**
	 * 이 메소드는 제한되어 있습니다.
	 * 
	 * @param    ins
	 *            the input stream.
	 *@throws    IOException
	 *            항상 발생한다.
	 */
	@Override
	public void load(InputStream ins) throws IOException {

		// Loading is allowed only in the constructor, where substitution runs after the file is
		// read.
		throw new IOException(
				"SystemProperties.load 함수는 제한되어 있습니다. 생성자에서 load 하도록 구현 하십시오");
	}

	/**
	 * 시스템 환경변수를 읽기 위한 처리를 수행한다.
	 * 
	 * @exception IOException
	 */
	public void loadSystemEnv() throws IOException {

		// Windows 여부를 검사한다.
		String osname = System.getProperty("os.name");
		// Any OS name starting with "windows", in any case, runs cmd.exe. Every other OS runs env.
		if (osname.toLowerCase().startsWith("windows")) {
			// 윈도우일 때
			loadWin32SystemEnv();
		} else {
			// 유닉스 일 때
			loadUnixSystemEnv();
		}
	}

	/**
	 * Stream으로부터 System 환경변수를 읽어들인다.
	 * 
	 * @param inputStream
	 *            System 환경변수 출력 stream
	 * @exception IOException
	 */
	public void parseSystemEnv(InputStream inputStream) throws IOException {
		BufferedReader bReader = new BufferedReader(
				new InputStreamReader(inputStream));

		while (true) {
			String line = bReader.readLine();
			if (line == null)
				break;

			// Splits at the first "=", so values may contain "=". The key is kept as is and the
			// value is trimmed. Lines without "=" are skipped, and a repeated key keeps its last
			// value.
			int index = line.indexOf("=");
			if (index != -1) {
				try {
					systemEnv.put(line.substring(0, index), line.substring(
							index + 1, line.length()).trim());
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * System.getProperty()와 유사하게 동작하도록 함수를 구성한다.
	 * 
	 * @param key
	 * @return Property의 값
	 */
	public String getSystemProperty(String key) {
		// Returns null for every key when PureProperties left the environment unread.
		return systemEnv == null ? null : (String) systemEnv.get(key);
	}

	/**
	 * 유닉스 환경에서 시스템 환경변수를 읽기 위한 처리를 수행한다.
	 * 
	 * @exception IOException
	 */
	protected void loadUnixSystemEnv() throws IOException {
		// 프로세스 실행을 통해 시스템 환경변수 리스트를 읽어들인다.
		Process proc = Runtime.getRuntime().exec("env");
		InputStream stdout = proc.getInputStream();

		try {
			// The whole output is read to end of stream before the process is destroyed.
			parseSystemEnv(stdout);
			// 파일 스트림 닫기
			stdout.close();
			// 프로세스 종료하기
			proc.destroy();
		} catch (Exception e) {
			// Any failure, including one raised while parsing, becomes an IOException with no
			// message or cause.
			throw new IOException();
		} finally {
			try {
				if (stdout != null)
					stdout.close();
			} catch (Exception ignore) {
			}
		}
	}

	/**
	 * Windows 환경에서 시스템 환경변수를 읽기 위한 처리를 수행한다.
	 * 
	 * @exception IOException
	 */
	protected void loadWin32SystemEnv() throws IOException {
		// 새로운 쉘을 띄워 set 명령으로 환경변수를 출력하도록 한다.
		Process proc = Runtime.getRuntime().exec("cmd.exe");
		InputStream stdout = proc.getInputStream();
		BufferedWriter stdin = new BufferedWriter(new OutputStreamWriter(proc
				.getOutputStream()));

		try {
			// 쉘에 명령을 기입한다.
			stdin.write("set");
			stdin.newLine();
			stdin.flush();
			stdin.close();

			// System 환경변수를 파싱한다.
			parseSystemEnv(stdout);
			// 파일 스트림 닫기
			stdout.close();
			// 프로세스 종료하기
			proc.destroy();
		} catch (Exception e) {
			throw new IOException();
		} finally {
			try {
				if (stdout != null)
					stdout.close();
			} catch (Exception e) {
			}

			try {
				if (stdin != null)
					stdin.close();
			} catch (Exception e) {
			}
		}
	}
}
