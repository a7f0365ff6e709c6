/*
 * Static helpers for file and directory work: copying with a stream loop or a FileChannel
 * transfer, backing up a file under a timestamped name, renaming, deleting, creating and listing
 * directories, joining paths, and picking a file name that does not clash. Failures are reported
 * by a false return value and by messages printed to standard output rather than thrown.
 * backupFile builds its target with backupFileName and copies with copyFile. getDirectoryList and
 * the path-joining methods add a '/' only when the path does not already end with one.
 */
package com.lordara.core.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

// com.lordara.core.util.FileUtil
public class FileUtil {

	/**
	 * <pre>
	 * - 파일명 자동변경 TEST.txt -> TEST_(일시).txt
	 * </pre>
	 * @param srcFile
	 * @param addName
	 * @return
	 */
	public static String backupFileName(String srcFile, String addName) {
		File backFile = new File(srcFile);
		String fileNm = backFile.getName();
		// The name splits at the last dot, so only the final extension is kept apart. For
		// /data/TEST.tar.gz with addName A, the result is /data/TEST.tar_ followed by
		// DateTimeUtil.getDateTime(), then _A and .gz; a name without a dot gets no extension.
		int dot = fileNm.lastIndexOf(".");
		String sNm = dot < 0 ? fileNm : fileNm.substring(0, dot);
		String sExt = dot < 0 ? "" : fileNm.substring(dot, fileNm.length());
		String dir = backFile.getParent();
		String back = (addName == null ? DateTimeUtil.getDateTime() : DateTimeUtil.getDateTime() + "_" + addName);
		
		// getParent is null for a bare file name, and then the backup name has no directory prefix
		// and resolves against the working directory.
		return (dir == null ? "" : dir + "/") + sNm + "_" + back + sExt;
	}
	public static String backupFileName(String srcFile) {
		return backupFileName(srcFile, null);
	}
	

	public static boolean backupFile(String srcFile, String backFile) {
		return copyFile(srcFile, backFile);
	}
	public static boolean backupFile(String srcFile) {
		return copyFile(srcFile, backupFileName(srcFile));
	}
	
	
	/**
	 * 파일 복사
	 * @param srcPath
	 * @param trgPath
	 */
	public static boolean copyFile(String srcPath, String trgPath) {
		boolean result = false;
		FileInputStream fInStrm = null;
		FileOutputStream fOutStrm = null;
		
		try {
			fInStrm = new FileInputStream(srcPath);
			fOutStrm = new FileOutputStream(trgPath);
			
			byte[] buf = new byte[1024*4];
			int offset =0 ;
			// Copies in 4 KB chunks; flush and getFD().sync() then force the written data to the
			// storage device before success is reported.
			while((offset = fInStrm.read(buf)) != -1) {
				fOutStrm.write(buf, 0, offset);
			}
			fOutStrm.flush();
			fOutStrm.getFD().sync();
			
			result = true;
		} catch (Exception e) {
			System.out.println("Source : " + srcPath);
			System.out.println("Target : " + trgPath);
			e.printStackTrace();
			
		} finally {
			if (fOutStrm != null) {
				try {fOutStrm.close();} catch(Exception e) {}
			}
			if (fInStrm != null) {
				try {fInStrm.close();} catch(Exception e) {}
			}
		}
		
		return result;
	}
	
	/**
	 * 파일 복사
	 * @param srcPath
	 * @param trgPath
	 */
	public static boolean copyFileNIO(String srcPath, String trgPath) {
		boolean result = false;
		FileInputStream fInStrm = null;
		FileOutputStream fOutStrm = null;
		
		FileChannel inChannel = null;
		FileChannel outChannel = null;
		
		try {
			File tmp = new File(trgPath);
			if (!tmp.exists()) {
				tmp.createNewFile();
			}
			
			fInStrm = new FileInputStream(srcPath);
			fOutStrm = new FileOutputStream(trgPath);
			
			inChannel = fInStrm.getChannel();
			outChannel = fOutStrm.getChannel();

			long size = inChannel.size();

			long pos = 0;
			// transferTo may move fewer bytes than asked, so the loop advances pos by each count.
			// A non-positive count ends the copy with an exception, which the catch turns into
			// false, instead of looping forever.
			while (pos < size) {
				long n = inChannel.transferTo(pos, size - pos, outChannel);
				if (n <= 0) {
					throw new IOException("transfer incomplete : " + pos + "/" + size);
				}
				pos += n;
			}
			
			// force(true) writes both the content and the file metadata to storage.
			outChannel.force(true);
			
			fOutStrm.flush();
			fOutStrm.getFD().sync();
			
			result = true;
		} catch (Exception e) {
			System.out.println("Source : " + srcPath);
			System.out.println("Target : " + trgPath);
			e.printStackTrace();
			
		} finally {
			if (outChannel != null) {
				try {fOutStrm.close();} catch(Exception e) {}
			}
			if (inChannel != null) {
				try {fInStrm.close();} catch(Exception e) {}
			}
			if (fOutStrm != null) {
				try {fOutStrm.close();} catch(Exception e) {}
			}
			if (fInStrm != null) {
				try {fInStrm.close();} catch(Exception e) {}
			}
		}
		
		return result;
	}
	

	
	/**
	 * <pre>
	 * - File Name Rename
	 * </pre>
	 * @param srcPath
	 * @param trgPath
	 * @return
	 */
	public static boolean moveFile(String srcPath, String trgPath) {
		boolean result = false;

		try {
			File srcFile = new File(srcPath);
			File trgFile = new File(trgPath);
			
			// Returns false when the source is absent or renameTo fails; the target path is not
			// checked beforehand.
			if (srcFile.exists()) {
				result = srcFile.renameTo(trgFile);
			}
		} catch (Exception e) {
			e.printStackTrace();			
		}

		return result;
	}
	
	
	/**
	 * <pre>
	 * - List
	 * </pre>
	 * @param path
	 * @return
	 */
	public static List getDirectoryList(String path) {
		List dirs = new ArrayList();
		
		File file = new File(path);
		String[] list = file.list();
		// Only names are collected, not full paths; each name is resolved against path with
		// completeFileName to test whether it is a directory.
		int sz = list.length;
		
		for( int i = 0; i < sz; i++ ) {
			File tmp = new File(completeFileName(path, list[i]));
			if (tmp.isDirectory()) {
				dirs.add(list[i]);
			}
		}
		
		return dirs;
	}
	
	/**
	 * <pre>
	 * - 디렉토리 존재 유무
	 * </pre>
	 * @param path
	 * @return
	 */
	public static boolean existDirectory(String path) {
		File file = new File(path);
		
		if (file.exists()) {
			return file.isDirectory();
		}
		
		return false;
	}
	
	/**
	 * <pre>
	 * - 파일 삭제
	 * </pre>
	 * @param path
	 */
	public static void removeFile(String path) {
		File file = new File(path);

		if (file.exists()) {
			boolean bRst = file.delete();
			System.out.println("# Remove file : " + path + "[result : " + bRst + "]");
		}
		
	}
	
	/**
	 * <pre>
	 * - 디렉토리 생성
	 * </pre>
	 * @param path
	 */
	public static void createDirectory(String path) {
		File file = new File(path);

		if (!file.exists()) {
			boolean bRst = file.mkdirs();
			System.out.println("# Create Directory : " + path + "[result : " + bRst + "]");
		}
	}
	
	/**
	 * <pre>
	 * - 디렉토리 생성
	 * </pre>
	 * @param path1, path2
	 * @return newPath
	 */
	public static String createDirectory(String path1, String path2) {
		// A '/' is inserted only when path1 does not already end with one: 'a' and 'b' give 'a/b',
		// and so do 'a/' and 'b'. An empty path1 also gets no slash, since lastIndexOf returns -1
		// and -1 + 1 equals its length 0.
		String path = path1 + ((path1.length() == path1.lastIndexOf("/") + 1) ? "" : "/") + path2;
		File file = new File(path);
		
		if (!file.exists()) {
			boolean bRst = file.mkdirs();
			System.out.println("# Create Directory : " + path + "[result : " + bRst + "]");
		}
		
		return path;
	}	
	
	
	/**
	 * <pre>
	 * - 풀네임 만들기
	 * </pre>
	 * @param path
	 * @param fileNm
	 * @return
	 */
	public static String completeFileName(String path, String fileNm) {
		// Uses the same trailing-slash rule as createDirectory, and a single leading '/' on fileNm
		// is dropped, so '/data/' and '/x.txt' give '/data/x.txt'.
		String dir = path + ((path.length() == path.lastIndexOf("/") + 1) ? "" : "/");
		String name = ( fileNm.indexOf("/") == 0 ? fileNm.substring(1) : fileNm );

		return dir + name;
	}	
	
	
	/**
	 * <pre>
	 * - 신규 파일명을 생성한다
	 * </pre>
	 * @param path
	 * @param sFileNm
	 * @return
	 */
	public static String existCheckNewFile(String path, String sFileNm) {
		File file = new File(path + "/" + sFileNm);

		if (file.exists()) {
			int dot = sFileNm.lastIndexOf(".");
			String sNm = dot < 0 ? sFileNm : sFileNm.substring(0, dot);
			String sExt = dot < 0 ? "" : sFileNm.substring(dot, sFileNm.length());
			
			// A numbered suffix is recognised only when the first ')' in the base name is its last
			// character; the digits of 'a(1)' are then incremented to give 'a(2)'.
			if (sNm.indexOf(")") == sNm.length() - 1) {
				String sIdx = sNm.substring(sNm.lastIndexOf("(") + 1, sNm.lastIndexOf(")"));
				
				Pattern pnum = Pattern.compile("[\\d]+");
				if (pnum.matcher(sIdx).matches()) {
					sFileNm = sNm.substring(0, sNm.lastIndexOf("(")) + "(" + (Integer.parseInt(sIdx) + 1) + ")" + sExt;
					// Recursion repeats the existence check until a free name is found; for
					// example, if a.txt is taken the result is a(1).txt, then a(2).txt, and so on.
					sFileNm = existCheckNewFile(path, sFileNm);
				} else {
					System.out.println("중복 파일 생성 시 문제가 발생 하였습니다 : " + sFileNm);
					// Parentheses holding non-digits, as in 'a(x)', get a new suffix appended,
					// giving 'a(x)(1).txt'.
					sFileNm = sNm + "(1)" + sExt;
					sFileNm = existCheckNewFile(path, sFileNm);
				}
			} else {
				sFileNm = sNm + "(1)" + sExt;
				sFileNm = existCheckNewFile(path, sFileNm);
			}
		}
		
		return sFileNm;
	}



	
	
}
