/*
 * Stand-in for the maker's com.lordara.provider.crypto.spec.RSAOAEPParameterSpec (its provider, not shipped):
 * RSA-OAEP parameters with the given hash for both OAEP and MGF1 and an optional label (null: empty label).
 * It is a javax.crypto.spec.OAEPParameterSpec, so any RSA/ECB/OAEPPadding cipher takes it.
 */
package com.lordara.provider.crypto.spec;

import java.security.spec.MGF1ParameterSpec;

import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

public class RSAOAEPParameterSpec extends OAEPParameterSpec
{
    public RSAOAEPParameterSpec(String hashAlg, byte[] label)
    {
        super(hashAlg, "MGF1", new MGF1ParameterSpec(hashAlg),
              label == null ? PSource.PSpecified.DEFAULT : new PSource.PSpecified(label));
    }
}
