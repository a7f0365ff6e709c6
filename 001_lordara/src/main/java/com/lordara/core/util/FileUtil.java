package com.lordara.core.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 파일 관리 클래스
 *
 */
public class FileUtil {

	/**
	 * 백업 파일의 이름을 생성한다. DateTimeUtil.getDateTime()의 값을 파일 이름에 붙인다.
	 *
	 * @param	filename	백업할 파일 이름
	 * @param	extra	추가적인 정보
	 * @return	backup for filename
	 */
	public static String backupFileName(String filename, String extra) {
		// Only the last dot splits name from extension, so "/d/a.tar.gz" with extra "x" gives
		// "/d/a.tar_<getDateTime()>_x.gz". A name without a dot gets no extension.
		File file = new File(filename);
		String fullName = file.getName();
		String name = fullName.lastIndexOf(".") < 0 ? fullName : fullName.substring(0, fullName.lastIndexOf("."));
		String extension = fullName.lastIndexOf(".") < 0 ? "" : fullName.substring(fullName.lastIndexOf("."), fullName.length());
		String path = file.getParent();

		if (extra == null){
			return path+"/"+name+"_"+DateTimeUtil.getDateTime()+extension;
		} else {
			return path+"/"+name+"_"+DateTimeUtil.getDateTime()+"_"+extra+extension;
		}
	}

	public static String backupFileName(String filename) {
		return backupFileName(filename, null);
	}

	/**
	 * SourceFileName을 TargetFileName로 백업한다.
	 *
	 * @param	SourceFileName	백업할 파일 이름
	 * @param	TargetFileName	백업할 파일 이름
	 * @return	백업 성공 여부
	 */
	public static boolean backupFile(String SourceFileName, String TargetFileName) {
		return copyFile(SourceFileName, TargetFileName);
	}
	public static boolean backupFile(String SourceFileName) {
		return copyFile(SourceFileName, backupFileName(SourceFileName));
	}

	/**
	 * 입력스트림에서 입력받은 정보를 아웃풋 스트림으로 출력한다.
	 *
	 *  @param	SourceFileName	백업할 소스 파일 이름
	 *  @param	TargetFileName	백업할 타겟 파일 이름
	 *  @return	result		백업 파일 생성 결과
	 */
    public static boolean copyFile(String SourceFileName, String TargetFileName) {
   	// Copies in 4 KB chunks and syncs to disk before reporting true. Any exception prints both
   	// paths and returns false. An existing target is overwritten.
   	boolean result=false;
    	FileInputStream source = null;
    	FileOutputStream backup = null;
		try {
			source = new FileInputStream(SourceFileName);
			backup = new FileOutputStream(TargetFileName);

			byte[] bbuf = new byte[4096];
			int bread;
			while ((bread = source.read(bbuf)) != -1) {
		    		backup.write(bbuf, 0, bread);
			}
			backup.flush();
			backup.getFD().sync();
			result=true;
		} catch (Exception e) {
			System.out.println("Source : " + SourceFileName);
			System.out.println("Target : " + TargetFileName);
			e.printStackTrace();
		} finally {
			if (backup !=null) { try {backup.close();} catch(Exception e) {} }
			if (source !=null) { try {source.close();} catch(Exception e) {} }
		}
	return result;
    }

    /**
	 * SourceFileName을 TargetFileName로 NIO의 Transfer를 통해  백업한다.
	 *
	 * @param	SourceFileName	백업할 파일 이름
	 * @param	TargetFileName	백업할 파일 이름
	 * @return	백업 성공 여부
	 */
    public static boolean copyFileNIO(String SourceFileName, String TargetFileName) {
   	boolean result=false;
    	FileInputStream source = null;
    	FileOutputStream backup = null;
    	FileChannel in = null, out = null;
		try {
			File targetFile = new File(TargetFileName);

			if(!targetFile.exists()) {
				targetFile.createNewFile();
			}

			source = new FileInputStream(SourceFileName);
			backup = new FileOutputStream(TargetFileName);
			in = source.getChannel();
			out = backup.getChannel();

			// Transfers from offset 0 over the source size. force(true) also writes file metadata.
			in.transferTo(0, in.size(), out);
			out.force(true);
			backup.flush();
			backup.getFD().sync();
			result=true;
		} catch (Exception e) {
			System.out.println("Source : " + SourceFileName);
			System.out.println("Target : " + TargetFileName);
			e.printStackTrace();
		} finally {
			if (out !=null) { try {backup.close();} catch(Exception e) {} }
			if (in !=null) { try {source.close();} catch(Exception e) {} }
			if (backup !=null) { try {backup.close();} catch(Exception e) {} }
			if (source !=null) { try {source.close();} catch(Exception e) {} }
		}
	return result;
    }

	/**
	 * SourcePath 의 파일을 TargetPath로 옮긴다.
	 *
	 * @param	SourcePath	이동할 파일
	 * @param	TargetPath	위치
	 * @return	이동 성공 여부
	 */
    public static boolean moveFile(String SourcePath, String TargetPath) {
	boolean result = false;
    	try {
    		File sf = new File(SourcePath);
    		File tf = new File(TargetPath);
			// A missing source returns false without trying the rename.
			if (sf.exists()) {
				result = sf.renameTo(tf);
			}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return result;
    }

	/**
	 * 입력된 path의 하위에 존재하는 폴더 리스트를 반환 한다.
	 *
	 * @param	path	OS의 디렉토리 PATH 정보
	 * @return	ArrayList	path에 존재하는 폴더 리스트
	 */
	public static List getDirectoryList(String path) {
		List dirList =new ArrayList();

		File baseDir = new File(path);
		// Returns entry names only, not full paths.
		String[] entryList = baseDir.list();
		int entryCount = entryList.length;
		for( int toc = 0; toc < entryCount; toc++ ) {
			File myFile = new File( completeFileName(path, entryList[toc]) );
			if( myFile.isDirectory() ) {
				dirList.add(entryList[toc]);
			}
		}
	 	return dirList;
	}

	/**
	 * 입력된 refDir로 된 디렉토리가 있는지 확인한다. 있으면 true, 없으면 false를 리턴한다.
	 *
	 * @param 	refDir Directory
	 * @return 디렉토리가 있으면 true, 없으면 false
	 */
	public static boolean existDirectory(String refDir) {
		File  refers = new File(refDir);
		if (refers.exists()) {
			return refers.isDirectory();
		}
		return false;
	}

	/**
	 * 입력된 refFile로 된 파일을 삭제한다.
	 * @param 	refFile 삭제할 파일
	 */
	public static void removeFile(String refFile) {
		File refers = new File(refFile);
		if (refers.exists()) {
			boolean result = refers.delete();
			System.out.println("# Remove file : " + refFile + "[result : " + result + "]");
		}
	}

	/**
	 * 입력된 refDir로 된 디렉토리를 생성한다.
	 *
	 * @param 	refDir Directory
	 */
	public static void createDirectory(String refDir) {
		File refers = new File(refDir);
		if (!refers.exists()) {
			boolean result = refers.mkdirs();
			System.out.println("# Create Directory : " + refDir + "[result : " + result + "]");
		}
	}

	public static String createDirectory(String refDir, String refFileName) {
		// A "/" is added only when refDir does not already end with one: "/a" or "/a/" with "b"
		// both give "/a/b".
		String Path = refDir + ((refDir.length() == (refDir.lastIndexOf("/")+1)) ? "" : "/") + refFileName ;
		createDirectory(Path);
		return Path;
	}


	/**
	 * 전체 파일 이름을 반환한다.
	 *
	 * @param 	path	full path
	 * @param 	filename	file name
	 * @return	String	full path of filename
	 */
	public static String completeFileName(String path, String filename) {
		String rtnString = path;

		// Only one leading slash is stripped: ("/base", "/f.txt") gives "/base/f.txt", but "//f"
		// keeps one slash.
		if( filename.indexOf("/") == 0 ) {
			filename = filename.substring(1);
		}

		rtnString = rtnString + ((rtnString.length() == (rtnString.lastIndexOf("/")+1)) ? "" : "/") + filename;
		return rtnString;
	}

	/**
	 * 입력한 파일 명으로 파일이 이미 존재할 경우 filename(1).txt 형식으로 파일명을 변경한다.
	 *
	 * @param  refDir 파일 명이 존재할 디렉토리 명
	 * @param  refFile 체크할 파일 명
	 * @return String 실제 지정될 파일 명
	 */
	public static String existCheckNewFile(String refDir, String refFile) {
		// "a.txt" taken becomes "a(1).txt", then "a(2).txt", and so on, recursing until a free
		// name. refFile must contain a dot.
		File refers = new File(refDir + "/"  + refFile);

		if (refers.exists()) {
			String fName = refFile.substring(0, refFile.lastIndexOf("."));
			String fExt = refFile.substring(refFile.lastIndexOf("."), refFile.length());

			// Counts up only when the name ends in "(digits)". Otherwise it prints a message and
			// returns refFile unchanged.
			if (fName.indexOf(")") == (fName.length() - 1)) {
				String fileNum = fName.substring(fName.lastIndexOf("(") + 1, fName.lastIndexOf(")"));
				Pattern p = Pattern.compile("[\\d]+");

				if (p.matcher(fileNum).matches()) {
					fName = fName.substring(0, fName.lastIndexOf("(")) + "("+(Integer.parseInt(fileNum) + 1 ) +")" + fExt;
					refFile = existCheckNewFile(refDir, fName);
				} else {
					System.out.println("중복 파일 생성 시 문제가 발생 하였습니다 : " + refFile);
				}
			} else {
				fName = fName + "(1)" + fExt;
				refFile = existCheckNewFile(refDir, fName);
			}
		}

		return refFile;		
	}
}
