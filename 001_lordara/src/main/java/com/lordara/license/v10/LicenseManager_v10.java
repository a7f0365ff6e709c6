package com.lordara.license.v10;

import com.lordara.license.LicenseException;
import com.lordara.license.LicenseManager;
import com.lordara.license.LicenseVerifier;

/**
 * <h2>License Manager class</h2>
 * B64 라이센스 데이터를 받을 수 있도록 한 LicenseManager
 */
public class LicenseManager_v10 extends LicenseManager
{
	/**
	 * Stored as given and handed to every verifier this manager creates.
	 */
	private String licenseData = null;

    /**
     * Constructor
     */
	public LicenseManager_v10(String licenseData)
	{
		this.licenseData = licenseData;
	}

    /**
     * 라이센스 검증을 위한 {@link LicenseVerifier} 를 생성하여 반환한다.
     * @param verifierName 사용되지 않음
     * @return {@link LicenseVerifier} 라이센스 검증기
     * @throws LicenseException
     */
    @Override
    protected LicenseVerifier createVerifier(String verifierName) throws LicenseException
	{
        // verifierName is ignored. Each call builds a new verifier from the same stored data.
        return new LicenseVerifierImpl(this.licenseData);
    }
}
