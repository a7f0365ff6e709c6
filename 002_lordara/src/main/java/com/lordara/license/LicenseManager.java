package com.lordara.license;

import com.lordara.license.v10.LicenseManager_v10;
import com.lordara.license.v2x.LicenseManager_v20;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * 라이센스 파일을 로딩하여, 설정된 라이센스 정책에 따라 제품의 사용을 제어하는 클래스입니다.
 * 
 * 사용 방법 : 
 * getVerifier() 메소드를 통해 LicenseVerifier 인스턴스를 획득합니다.
 */
public abstract class LicenseManager {

	//라이센스 파일 기본명
	public static final String DEFAULT_LICENSEFILE = "lordara.lic";
	
	//로딩된 라이센스 관리자를 파일경로별로 저장하는 테이블
	private static final Hashtable loadedLicenses = new Hashtable();
	
	/**
	 * Holds the version of the most recently loaded file from either getVerifier overload. It is
	 * set even when that version is null or unsupported.
	 */
	public static String licenseVersion = null;
	
	//라이센스파일의 최종 변경시간
	long lastModified = -1;
	
	/**
	 * 파일설정 라이센스에 대한 LicenseVerifier 인스턴스를 생성하여 반환합니다.
	 * 지정한 파일이 없거나 정책에 문제가 있을경우 Exception을 발생시킵니다.
	 * @param licenseFile 라이센스파일의 전체경로
	 * @param productName 정책에 포함된 제품이름
	 * @return 제품 정책을 검증할수 있는 LicenseVerifier 를 반환합니다
	 * @throws LicenseException 라이센스정책에 문제 발생
	 */
	public static synchronized LicenseVerifier getVerifier(String licenseFile, String productName) throws LicenseException {

		LicenseManager rMan = null;
		InputStream licFileIns = null;

		
		if (licenseFile == null) {
			throw new LicenseException(LicenseException.NOT_EXIST_FILE, "참조된 라이센스 파일경로가 null 입니다"); 
		}

		// The cache is keyed by the exact path string, so two spellings of the same file load it
		// twice.
		rMan = (LicenseManager) loadedLicenses.get(licenseFile);
		File checkFile = new File(licenseFile);
		
		//라이센스 관리자를 찾아서 검증객체 생성해서 반환
		if (rMan != null && rMan.isUpdateFile(checkFile) == false) {
			return rMan.createVerifier(productName);
		}
		
		//라이센스 관리자가 없을경우, 새로 생성한다.
		//파일이 존재하는지 확인한다
		if (checkFile.isFile() == false) {
			throw new LicenseException(LicenseException.NOT_EXIST_FILE,
					licenseFile);
		}
		if (checkFile.canRead() == false) {
			throw new LicenseException(LicenseException.INVALID_LICENSEFILE,
					"라이센스파일("+licenseFile+")을 읽을 수 없습니다. 권한을 확인하여 주십시오.");
		}
		
		try {
			
			licFileIns = new FileInputStream(licenseFile);
			
			//new LicenseManager
			LicenseManager createLicense = loadLicense(licFileIns);
			loadedLicenses.put(licenseFile, createLicense);
			// The timestamp is taken after loading and is what isUpdateFile compares on later
			// calls.
			createLicense.lastModified = checkFile.lastModified();

			return createLicense.createVerifier(productName);
			
		} catch (FileNotFoundException fnx) {
			throw new LicenseException(LicenseException.NOT_EXIST_FILE,
					licenseFile);
		} catch (LicenseException lx) {
			throw lx;
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new LicenseException(LicenseException.UNKNOWN_ERROR, ex.getMessage()); 
		} finally {
			try {
				
				if (licFileIns != null)
					licFileIns.close();
			
			} catch (Exception ex) {
			}
		}
	}
		
	/**
	 * 지정된 InputStream을 라이센스 파일로 인식하여 해당 제품에 대한 LicenseVerifier를 생성하여 반환합니다.
	 * 읽은 뒤 InputStream은 닫힙니다.
	 *  
	 * @see #getVerifier(String, String)
	 * @param licFileIns 라이센스가 저장된 InputStream
	 * @param productName 제품명
	 * @return 제품 정책을 검증할수 있는 LicenseVerifier 를 반환합니다
	 * @throws LicenseException 라이센스정책에 문제 발생
	 */
	public static synchronized LicenseVerifier getVerifier(InputStream licFileIns, String productName) throws LicenseException {

		LicenseManager rMan = null;

		try {
			
			// This path never uses or fills the cache, so each call parses the stream again.
			rMan = loadLicense(licFileIns);
			
			return rMan.createVerifier(productName);
			
		} catch (LicenseException lx) {
			throw lx;
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new LicenseException(LicenseException.UNKNOWN_ERROR, ex.getMessage()); 
		} finally {
			try {
				licFileIns.close();
			} catch(Exception ignore) {
				
			}
		}
	}

	private static LicenseManager loadLicense(InputStream ins) throws LicenseException {
		LicenseFileLoader loader = new LicenseFileLoader();
	
		try {
			loader.load(ins);
		} catch (LicenseException le) {
			throw le;
		} catch (Exception e) {
			throw new LicenseException(LicenseException.INVALID_LICENSEFILE, "라이센스 파일을 읽는도중 오류가 발생하였습니다. " + e.toString());
		}
	
		// check version
		String version = loader.getVersion();
		licenseVersion = version;
	
		if (version == null) {
			throw new LicenseException(LicenseException.INVALID_LICENSEFILE);
		}
	
		LicenseManager licMan = null;
		// "1.0" must match exactly, while "2.0" and "2.1" are prefixes. For example, "2.1.3" is
		// accepted, and both 2.x lines use LicenseManager_v20.
		if (version.equals("1.0")) {
			Object content = loader.getContent();
			String retrunObj = content.toString();
			if (retrunObj == null) {
				throw new LicenseException(LicenseException.INVALID_LICENSEFILE);
			}
			licMan = new LicenseManager_v10(retrunObj);
		} else if ( version.startsWith("2.0")) {
			Object content = loader.getContent();
			String retrunObj = content.toString();
			if (retrunObj == null) {
				throw new LicenseException(LicenseException.INVALID_LICENSEFILE);
			}
			licMan = new LicenseManager_v20(retrunObj);
		} else if ( version.startsWith("2.1")) {
			Object content = loader.getContent();
			String retrunObj = content.toString();
			if (retrunObj == null) {
				throw new LicenseException(LicenseException.INVALID_LICENSEFILE);
			}
			licMan = new LicenseManager_v20(retrunObj);
		}
	
		if (licMan == null) {
			throw new LicenseException(LicenseException.INVALID_LICENSEFILE,"해당 라이센스파일 버전("+loader.getVersion()+")은 지원되지 않습니다");
		}

		return licMan;
	}
	
	public static String getLicenseVersion() {
		return licenseVersion;
	}

	/**
	 * 입력된 파일이 생성될당시에비해 변경이 있었는지 확인
	 * @param file
	 * @return true(수정된경우), false(변경안됨 )
	 */
	boolean isUpdateFile(File file) {
		
		if (lastModified != file.lastModified()) {
			return true;
		}
		return false;
	}
	
	/**
	 * 상속한 객체에서 버전에 맞는 LicenseVerifier를 생성하여 반환합니다.
	 * @param productName 제품명
	 * @return 제품 정책을 검증할수 있는 LicenseVerifier
	 * @throws LicenseException 라이센스정책에 문제 발생
	 */
	protected abstract LicenseVerifier createVerifier(String productName) throws LicenseException;

}
