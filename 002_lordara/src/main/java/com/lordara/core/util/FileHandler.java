/*
 * Reads whole files into byte arrays, writes byte arrays to files, and copies and renames files.
 * Instance methods log failures through INISAFECore.CoreLogger and LogUtil, then rethrow them as
 * IOException. The static readFile and writeFile instead wrap failures in INICoreException. The
 * no-argument readAll reads the name given to the one-argument constructor, so an instance built
 * with the empty constructor must use the overloads that take a path.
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

public class FileHandler {
	
	//
    // 멤버변수들
    //
	// 입출력대상 파일명
    private String fileName;

    //
    // 생성자들
    //
    
    public FileHandler() {
    }

    public FileHandler(String fileName) {
        this.fileName = fileName;
    }

    //
    // 공용 메소드들
    //
    
    /**
     * 파일으 내용을 전부 읽어들여 바이트 배열로 리턴한다.
     *
     *
     * @exception java.io.IOException
     */
    public byte[] readAll() throws IOException {
        // Uses the name stored by the constructor; after the empty constructor it is null, and new
        // File(null) throws NullPointerException.
        return this.readAll(this.fileName);
    }

    /**
     * 파일으 내용을 전부 읽어들여 바이트 배열로 리턴한다.
     *
     * @param fileName 파일명
     * @exception java.io.IOException
     */
    public byte[] readAll(String fileName) throws IOException {
        File file = null;
        FileInputStream fis = null;
        BufferedInputStream bis = null;
        ByteArrayOutputStream baos = null;

        int readCount = 0;
        byte[] buf = new byte[1024];
        byte[] result = null;

        // The streams are opened before the try block, so a missing or unreadable file throws
        // FileNotFoundException straight to the caller. That skips the log entry below, and the
        // finally block is never reached.
        file = new File(fileName);
        fis = new FileInputStream(file);
        bis = new BufferedInputStream(fis);
        baos = new ByteArrayOutputStream();

        try {
            // Copies in 1024-byte chunks until read returns -1, keeping only readCount bytes of
            // each chunk; for example, a 2500-byte file gives chunks of 1024, 1024 and 452.
            while ((readCount = bis.read(buf, 0, buf.length)) != -1) {
                baos.write(buf, 0, readCount);
            }

            baos.flush();

            result = baos.toByteArray();
            if( result == null ) { 
            	throw new Exception(); 
            }
        } catch (Exception e) {
            INISAFECore.CoreLogger(1,
                "파일을 읽는 중 오류가 발생했습니다." + " file=[" + fileName
                + "]");
            LogUtil.writeStackTrace(INISAFECore.CoreLogger,  e);
            // IOExceptions pass through unchanged; anything else is rethrown as an IOException
            // carrying the original's toString text.
            throw (e instanceof IOException) ? (IOException) e : new IOException(e.toString());
        } finally {
            try {
                bis.close(); } catch (Exception ignore) {
            }
            try {
                fis.close(); } catch (Exception ignore) {
            }
            try {
                baos.close(); } catch (Exception ignore) {
            }

        }
        return result;
    }

    public void write(String fileName, byte[] bytes) throws IOException {
        File file = null;
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;

        // FileOutputStream creates the file or truncates an existing one; as in readAll, opening
        // happens outside the try, so open failures skip the logging.
        file = new File(fileName);
        fos = new FileOutputStream(file);
        bos = new BufferedOutputStream(fos);

        try {
            bos.write(bytes);
            fos.flush();
            // This flush moves the bytes held in the BufferedOutputStream into the file stream;
            // closing bos in finally would also flush them.
            bos.flush();
        } catch (Exception e) {
            INISAFECore.CoreLogger(1,
                "파일에 write 중 오류가 발생했습니다." + " file=[" + fileName
                + "]");
            LogUtil.writeStackTrace(INISAFECore.CoreLogger,  e);
            throw (e instanceof IOException) ? (IOException) e : new IOException(e.toString());
        } finally {
            try {
                bos.close(); } catch (Exception ignore) {
            }
            try {
                fos.close(); } catch (Exception ignore) {
            }
        }
    }

    public void renameFile(String srcName, String destName) {
        this.renameFile(new File(srcName), new File(destName));
    }

    /**
     * Delegates to File.renameTo and discards its boolean result, so the caller gets no signal
     * whether the rename took place.
     */
    public void renameFile(File srcFile, File destFile) {
        srcFile.renameTo(destFile);
    }

    public void doCopy(File srcFile, File destFile) throws IOException {

        FileInputStream fis = null;
        FileOutputStream fos = null;
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;

        int readCount = 0;
        byte[] buf = new byte[1024];

        // Unlike readAll and write, all streams open inside the try, so a missing source is logged
        // before being rethrown. The finally block may then meet null streams, and each per-stream
        // catch absorbs the resulting exception.
        try {
            fis = new FileInputStream(srcFile);
            bis = new BufferedInputStream(fis);
            fos = new FileOutputStream(destFile);
            bos = new BufferedOutputStream(fos);

            while ((readCount = bis.read(buf, 0, buf.length)) != -1) {
                bos.write(buf, 0, readCount);
            }

            bos.flush();
            fos.flush();
        } catch (Exception e) {
            INISAFECore.CoreLogger(1,
                "파일에 copy 중 오류가 발생했습니다.");
            LogUtil.writeStackTrace(INISAFECore.CoreLogger,  e);
            throw (e instanceof IOException) ? (IOException) e : new IOException(e.toString());
        } finally {
            try {
                bis.close(); } catch (Exception ignore) {
            }
            try {
                fis.close(); } catch (Exception ignore) {
            }
            try {
                bos.close(); } catch (Exception ignore) {
            }
            try {
                fos.close(); } catch (Exception ignore) {
            }
        }
    }
    
    /**
     * 파일을 읽어 바이트단위로 파일의 내용을 리턴함.
     * @param filepath
     * @return
     * @throws INICoreException
     */
    public static byte[] readFile(String filepath)
    	throws INICoreException{
    	
    	FileInputStream in = null;
    	try {
    		
    		// A missing or unreadable path raises FileNotFoundException here, which the first
    		// catch below logs and converts to INICoreException.
    		File tmp = new File(filepath);
    		if(!tmp.exists() || !tmp.canRead()){
    			INISAFECore.CoreLogger(1,
	    			"["+filepath+"] 이 존재하지 않거나 읽을 수 없습니다.");
    			
    			throw new FileNotFoundException(
    				"["+filepath+"] 이 존재하지 않거나 읽을 수 없습니다.");
    		}
    		in = new FileInputStream(tmp);
    		
    		// The array is sized by available() and filled with a single read call; an empty file
    		// gives size 0 and an empty array.
    		int size = in.available();
    		
    		if(size > Integer.MAX_VALUE || size < Integer.MIN_VALUE){
    			throw new INICoreException();
    		}
    		
    		byte[] fileCont = new byte[size];
    		in.read(fileCont);
    		
    		return fileCont;
    		
    	}catch(FileNotFoundException e){
    		INISAFECore.CoreLogger(1,
			"파일을 찾을 수 없습니다( 파일경로: "+ filepath +")");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger,  e);
			
			throw new INICoreException("FileNotFoundException : "+e.toString());
    	}catch(IOException e){
    		INISAFECore.CoreLogger(1,
    			"파일을 여는 중에 에러가 발생했습니다.");
    		LogUtil.writeStackTrace(INISAFECore.CoreLogger,  e);
    		
    		throw new INICoreException("IOException : "+e.toString());
    	}finally{
            try {
                // in is still null when the existence check failed; the exception from close is
                // swallowed by this catch.
                in.close(); 
            } catch (Exception ignore) {
            }    		
    	}
    	
    }
    
    
	/**
	 * 지정된 경로에 바이트출력스트림을 사용하여 data=byte배열 을 파일로 생성함.
	 * 
	 * @param msg ( 파일컨텐츠, byte배열 )
	 * @throws INICoreException
	 */
    public static void writeFile(String filepath, byte[] msg )
    	throws INICoreException{

    	FileOutputStream fo = null;
    	try {
    		// Creates or truncates the file and writes msg in one unbuffered call; an IOException
    		// is logged and wrapped in INICoreException with the original's text.
    		fo = new FileOutputStream( filepath );
    		fo.write(msg);

    	} catch( IOException e ) {
    		INISAFECore.CoreLogger(1,
			"파일을 여는 중에 에러가 발생했습니다.");
    		LogUtil.writeStackTrace(INISAFECore.CoreLogger,  e);
    		
    		throw new INICoreException("IOException : "+e.toString());
    	} finally {
    		try{ if( fo != null){ fo.close(); }} catch(Exception e){}
    	}

    }

}
