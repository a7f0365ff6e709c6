package com.lordara.license.v10;

import com.lordara.license.LicenseException;
import com.lordara.license.LicenseVerifier;
import com.lordara.license.LocalSystem;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.SocketException;

/**
 * 라이센스 검증 기능 모듈
 */
final class LicenseVerifierImpl implements LicenseVerifier
{
	private PrintStream out = null;
	private String certificate = null;
	
    /**
     * Constructor
     * @param certificate 라이센스 데이터(B64 required)
     */
    public LicenseVerifierImpl(String certificate) {
        this.certificate = certificate;

        // 기본값으로 시스템 아웃..
        setOut(System.out);
    }

    public final void setOut(OutputStream out) {
		if( out instanceof PrintStream )
			this.out = (PrintStream) out; // 왠만하면 PrintStream을 사용..
		else
            this.out = new PrintStream(out);
	}

    //////////////////////////////////////////////////////////////////////////////////
 	// Linux 환경의 JRE 버전 1.3 이하에서는 별도로 hosts 설정이 필요함.
	//////////////////////////////////////////////////////////////////////////////////
	private static boolean linuxLegacyHosts = false;

	/**
	 * Evaluated once at class load. It only decides whether the hosts hint is printed when the
	 * check fails.
	 */
	static
	{
		String OS = System.getProperty("os.name").toLowerCase();
		if(OS!= null && OS.indexOf("linux") != -1)
		{
			// Compared as a double, so 1.3 and every lower version set the flag.
			if(LocalSystem.getJavaVersion() <= 1.3D)
			{
				linuxLegacyHosts = true;
			}
		}
	}

    /**
     * 라이센스 정보를 검증한다.
     * 검증에 성공하면 return, 실패하면 LicenseException 을 상황에 따라 발생시킨다.
     * @throws LicenseException 라이센스가 없음, 라이센스파일 오류 등 
     */
    public final void doVerify() throws LicenseException
	{
		// Success just falls through. Every failure path ends in a LicenseException.
		LicenseChecker lc = new LicenseChecker();
		try
        {
			// 1. 인증서에 의한 라이센스 확인
			if(lc.checkSystemLicenseB64(certificate))
            {
                // return(OK)
			}
			else
            {
				// Linux 환경의 JDK 은 IP 따로 설정이 필요함
				if(linuxLegacyHosts)
                {
					out.println("Linux OS 환경의 JDK1.4 이하의 시스템에서는 /etc/hosts 의 파일을 변경(실아이피:시스템도메인명)해야 합니다.");
                }
				// Thrown whether or not the hint was printed.
				throw new LicenseException(LicenseException.NOT_GRATED_HOST);
			}
		}
        catch(SocketException e)
        {
			// SocketException is an IOException, so it has to be caught first to get its own
			// message. Both map to UNKNOWN_ERROR with the cause text.
			throw new LicenseException(LicenseException.UNKNOWN_ERROR, "네트워크 어드레스 획득 오류 : " + e.toString());
 		}
        catch(IOException e)
        {
            throw new LicenseException(LicenseException.UNKNOWN_ERROR, "IO 오류 : " + e.toString());
        }
	}
}
