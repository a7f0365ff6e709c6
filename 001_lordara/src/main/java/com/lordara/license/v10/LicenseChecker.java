/*
 * Decides whether a license certificate names this machine. getSubjectAltNames reads the
 * certificate's subjectAltName entries as strings, and checkSystemLicense tests each one with
 * LocalSystem.isLocalHostAddress. The Base64 entry point parses its text into a certificate first
 * and then takes the same path.
 */
package com.lordara.license.v10;

import com.lordara.core.crypto.CryptoVerification;
import com.lordara.license.LicenseException;
import com.lordara.license.LocalSystem;
import com.lordara.x509.X509CertificateFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.SocketException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Vector;

/**
 * 라이센스 체크 유틸리티 클래스
 */
public class LicenseChecker extends CryptoVerification
{
    protected Vector getSubjectAltNames(X509Certificate license) throws IOException, LicenseException
    {
        byte[] urlData = license.getExtensionValue("2.5.29.17");
        if(urlData == null)
            throw new LicenseException(LicenseException.INVALID_LICENSEFILE, "License 파일에 IP가 정의되어 있지 않습니다. License 파일을 확인해주세요");

        ByteArrayInputStream biStream = new ByteArrayInputStream(urlData);
        Vector altNames = new Vector();

        int c = 0;
        ByteArrayOutputStream baos = null;
        // Bytes before the first 0x86 tag are dropped because baos is still null, and each entry
        // runs up to the next tag. So 0x86 0x03 'a' 'b' 'c' 0x86 0x01 'd' gives "abc" and "d".
        while((c = biStream.read()) != -1)
        {
            // tag 0x86 starts a new entry; the following length byte is skipped
            if(c == 134)
            {
                biStream.read();

                if(baos != null)
                {
                    altNames.add(new String(baos.toByteArray()));
                }

                baos = new ByteArrayOutputStream();
            }
            else if(baos != null)
            {
                baos.write(c);
            }
        }

        // The last entry is kept only if it has bytes, and the strings use the platform default
        // charset.
        if(baos != null && baos.size()>0)
        {
            altNames.add(new String(baos.toByteArray()));
        }

        return altNames;
    }

    public boolean checkSystemLicense(X509Certificate license) 
        throws SocketException, IOException, LicenseException
    {
        Vector subAltName = getSubjectAltNames(license);

        // Returns true at the first entry that is a local address, so an empty list yields false.
        for(int i=0; i<subAltName.size(); i++)
        {
            String api = (String)subAltName.get(i);
            if(LocalSystem.isLocalHostAddress(api))
            {
                return true;
            }
        }

        return false;
    }

    public boolean checkSystemLicenseB64(String lcBase64) 
    throws SocketException, IOException, LicenseException
    {
		X509CertificateFactory cf = new X509CertificateFactory();

        X509Certificate cert = null;
		try
        {
            // The string's bytes are parsed by the factory. On a CertificateException the trace is
            // printed and cert stays null.
            cert = (X509Certificate)cf.engineGenerateCertificate(new ByteArrayInputStream(lcBase64.getBytes()));
        }
        catch(CertificateException e)
        {
            e.printStackTrace();
        }
		return checkSystemLicense(cert);
    }
}
