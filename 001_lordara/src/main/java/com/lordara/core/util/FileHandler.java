/*
 * Reads, writes, copies and renames files as raw bytes. The instance methods use 1024-byte
 * buffered loops and rethrow failures as IOException. The static readFile and writeFile wrap
 * failures in INICoreException instead. Both styles log failures through INISAFECore.CoreLogger at
 * level 1 and write the stack trace through LogUtil.
 */
package com.lordara.core.util;

import com.lordara.core.INISAFECore;
import com.lordara.core.exception.INICoreException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 파일 Handle에 필요한 여러기능을 제공하는 클래스
 */
public class FileHandler {
	/**
	 * Default path that the no-argument readAll reads from. It stays null when the empty
	 * constructor is used.
	 */
	private String path;

	public FileHandler() {
	}

	public FileHandler(String path) {
		this.path = path;
	}

	public byte[] readAll() throws IOException {
		return readAll(path);
	}

	/**
	 * Opening the stream happens before the try, so a missing file throws FileNotFoundException
	 * from the constructor without reaching the logging below.
	 */
	public byte[] readAll(String filename) throws IOException {
		byte readData[] = new byte[1024];
		byte retData[] = null;
		File file = new File(filename);
		FileInputStream fis = new FileInputStream(file);
		BufferedInputStream bis = new BufferedInputStream(fis);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		try {
			int len = 0;

			// Copies in chunks of up to 1024 bytes. A 2500-byte file takes reads of 1024, 1024 and
			// 452 before read returns -1.
			while ((len = bis.read(readData, 0, 1024)) != -1) {
				bos.write(readData, 0, len);
			}
			bos.flush();

			retData = bos.toByteArray();

			if (retData == null) {
				throw new Exception();
			}
		} catch (Exception e) {
			INISAFECore
					.CoreLogger(1, "파일을 읽는 중 오류가 발생했습니다. file=["
							+ filename + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			// Callers see only IOException: an IOException is rethrown as is, and any other
			// exception is wrapped with its toString text.
			throw (e instanceof IOException) ? (IOException) e : new IOException(e.toString());
		} finally {
			try {
				// Each close has its own try, so one failing close does not skip the others.
				bis.close();
			} catch (Exception e) {
			}
			try {
				fis.close();
			} catch (Exception e) {
			}
			try {
				bos.close();
			} catch (Exception e) {
			}
		}
		return retData;
	}

	public void write(String filename, byte[] data) throws IOException {
		File file = new File(filename);
		// FileOutputStream truncates an existing file, so write replaces the file's contents
		// rather than appending to them.
		FileOutputStream fos = new FileOutputStream(file);
		BufferedOutputStream bos = new BufferedOutputStream(fos);

		try {
			bos.write(data);
			fos.flush();
			bos.flush();
		} catch (Exception e) {
			INISAFECore.CoreLogger(1, "파일에 write 중 오류가 발생했습니다. file=["
					+ filename + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw (e instanceof IOException) ? (IOException) e : new IOException(e.toString());
		} finally {
			try {
				// The buffered stream is closed first so that any bytes still in its buffer reach
				// fos before fos itself closes.
				bos.close();
			} catch (Exception e) {
			}
			try {
				fos.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * from경로의 파일을 to경로로(같은file system에서) rename시킨다.
	 * @param from
	 * @param to
	 */
	public void renameFile(String from, String to) {
		File fromFile = new File(from);
		File toFile = new File(to);
		renameFile(fromFile, toFile);
	}

	/**
	 * from경로의 파일을 to경로로(같은file system에서) rename시킨다.
	 * @param from
	 * @param to
	 */
	public void renameFile(File from, File to) {
		// The boolean result of renameTo is discarded, so the caller gets no sign of whether the
		// rename happened.
		from.renameTo(to);
	}

	/**
	 * 파일 자원을 복사한다.
	 * @param srcfile 복사대상 원본 파일
	 * @param dstfile 복사될 대상 파일
	 * @throws IOException
	 */
	public void doCopy(File srcfile, File dstfile) throws IOException {
		FileInputStream fis = null;
		FileOutputStream fos = null;
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;

		byte[] readData = new byte[1024];

		// Streams are opened inside the try, so an open failure is logged and rethrown like a copy
		// failure. The finally block checks each stream for null because it may never have been
		// created.
		try {
			fis = new FileInputStream(srcfile);
			bis = new BufferedInputStream(fis);
			fos = new FileOutputStream(dstfile);
			bos = new BufferedOutputStream(fos);

			int len = 0;
			while ((len = bis.read(readData, 0, 1024)) != -1) {
				bos.write(readData, 0, len);
			}
			bos.flush();
			fos.flush();
		} catch (Exception e) {
			INISAFECore.CoreLogger(1, "파일에 copy 중 오류가 발생했습니다.");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw (e instanceof IOException) ? (IOException) e : new IOException(e.toString());
		} finally {
			try {
				if (bis != null)
					bis.close();
			} catch (Exception e) {
			}
			try {
				if (fis != null)
					fis.close();
			} catch (Exception e) {
			}
			try {
				if (bos != null)
					bos.close();
			} catch (Exception e) {
			}
			try {
				if (fos != null)
					fos.close();
			} catch (Exception e) {
			}
		}
	}

	public static byte[] readFile(String filepath) throws INICoreException {

		byte readBuffer[] = null;
		FileInputStream fis = null;
		try {
			File f = new File(filepath);
			if (f.exists() && f.canRead()) {
				fis = new FileInputStream(f);
				// The buffer size comes from available() at open time, and the bytes are taken
				// with a single read call.
				int available = fis.available();
				if (available > Integer.MAX_VALUE
						|| available < Integer.MIN_VALUE) {
					throw new INICoreException();
				}
				readBuffer = new byte[available];
				fis.read(readBuffer);
				return readBuffer;
			} else {
				// A missing or unreadable path is logged here, then thrown as
				// FileNotFoundException. The catch below logs it a second time and converts it to
				// INICoreException with the prefix "FileNotFoundException : ".
				INISAFECore.CoreLogger(1, "[" + filepath
						+ "] 이 존재하지 않거나 읽을 수 없습니다.");
				throw new FileNotFoundException("[" + filepath
						+ "] 이 존재하지 않거나 읽을 수 없습니다.");
			}
		} catch (FileNotFoundException fe) {
			INISAFECore.CoreLogger(1, "파일을 찾을 수 없습니다( 파일경로: " + filepath + ")");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, fe);
			throw new INICoreException("FileNotFoundException : " + fe.toString());
		} catch (IOException e) {
			INISAFECore.CoreLogger(1, "파일을 여는 중에 에러가 발생했습니다.");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException("IOException : " + e.toString());
		} finally {
			try {
				if (fis != null)
					fis.close();
			} catch (Exception e) {
			}
		}
	}

	public static void writeFile(String filepath, byte[] data)
			throws INICoreException {
		FileOutputStream fos = null;
		try {
			// Writes the data unbuffered in one call over any existing file. An IOException,
			// including one from opening the file, becomes an INICoreException.
			fos = new FileOutputStream(filepath);
			fos.write(data);
		} catch (IOException e) {
			INISAFECore.CoreLogger(1, "파일을 여는 중에 에러가 발생했습니다.");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException("IOException : " + e.toString());
		} finally {
			try {
				if (fos != null)
					fos.close();
			} catch (Exception e) {
			}
		}
	}

}
