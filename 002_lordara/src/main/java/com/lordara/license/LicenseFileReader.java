package com.lordara.license;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads tagged sections from one stream. The stream keeps its position, so sections must be
 * requested in the order they appear in the file.
 */
class LicenseFileReader {

	InputStream ins = null;

	LicenseFileReader(InputStream ins) {
		this.ins = ins;
	}

	/**
	 * 시작 태그와 종료태그 사이의 문자열을 반환한다.
	 * line의 개행조건은 처리하지 않고, 바이트스트림에 쓴다.
	 * @param startTag 시작 태그
	 * @param endTag 종료 태그
	 * @return 문자열
	 */
	String getString(String startTag, String endTag)
			throws LicenseException, IOException {
		byte[] data = getBytes(startTag, endTag);
		if (data == null) {
			return null;
		}
		return new String(data);

	}

	/**
	 * Lines before startTag are consumed and discarded. Lines between the tags are rejoined with
	 * "\n", including one after the last line. Adjacent tags give an empty array, not null.
	 */
	byte[] getBytes(String startTag, String endTag) throws LicenseException,
			IOException {

		//
		// 데이터를 읽기 시작한다.
		//
		byte[] readedLineBytes = null;
		String line = null;
		ByteArrayOutputStream rBuff = null;

		rBuff = new ByteArrayOutputStream();

		// 시작태그를 찾는다
		while (true) {

			// 한라인 씩 읽는다.
			readedLineBytes = readLine();

			// 더이상 읽을 것이 없다.
			if (readedLineBytes == null) {
				throw new LicenseException(LicenseException.INVALID_LICENSEFILE, 
				startTag + " 시작 태그가 없습니다" + "(파일이 CRLF 단위로 저장되었을 수 있습니다. 라이센스 파일은 바이너리 형태로 취급되어야 합니다)");
			}

			line = new String(readedLineBytes);
			
			if (line == null) {
				throw new LicenseException(LicenseException.INVALID_LICENSEFILE, 
						startTag + " 시작 태그가 없습니다");
			}
			//시작태그를 발견했다.
			if (line.equals(startTag)) {
				break;
			}

		}

		// 시작태그와 종료태그사이의 값을 해당변수에 저장한다.
		while (true) {

			// 한라인 씩 읽는다.
			byte[] lineBytes = readLine();
			
			//읽은 라인값이 없으면 종료.
			if (lineBytes == null) {
				throw new LicenseException(LicenseException.INVALID_LICENSEFILE, 
						endTag + " 종료 태그가 없습니다");
			}
			
			String lineString = new String(lineBytes);
			
			//종료태그를 만났을 경우(시작태그와 종료태그 사이에 값 저장)
			if (lineString.equals(endTag)) {
				break;
			}
			
			// 라인값을 쓴다
			rBuff.write(lineBytes);
			rBuff.write("\n".getBytes());
		}

		// 반환한다.
		return rBuff.toByteArray();
	}

	/**
	 * Splits only on '\n'. A blank line returns an empty array, and a last line without a newline
	 * is still returned. null means end of stream with nothing read.
	 */
	private byte[] readLine() throws IOException {
		ByteArrayOutputStream tempBuffer = new ByteArrayOutputStream();
		int readed;
		while (true) {
			byte[] oneByte = new byte[1];
			readed = ins.read(oneByte);
			if (readed == -1 || oneByte[0] == '\n') {
				break;
			}
			tempBuffer.write(oneByte);
		}
		if (readed == -1 && tempBuffer.size() == 0) {
			return null;
		}
		return tempBuffer.toByteArray();
	}
}
