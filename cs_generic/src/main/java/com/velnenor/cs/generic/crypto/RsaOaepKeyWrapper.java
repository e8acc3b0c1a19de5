package com.velnenor.cs.generic.crypto;

import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.spec.MGF1ParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

/**
 * Wraps keys with RSA-OAEP, SHA-256 as both the digest and the MGF1 digest, empty label. (The
 * JDK's plain "OAEPWithSHA-256AndMGF1Padding" would use SHA-1 for MGF1, so the parameters are
 * given explicitly.) The result is as long as the RSA modulus.
 */
public class RsaOaepKeyWrapper implements AsymmetricKeyWrapper {

    private static final String TRANSFORMATION = "RSA/ECB/OAEPPadding";
    private static final OAEPParameterSpec OAEP_SHA256 = new OAEPParameterSpec("SHA-256", "MGF1",
            MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT);

    @Override
    public byte[] wrapKey(PublicKey pPublicKey, SecretKey pKey) throws GeneralSecurityException {
        Cipher vCipher = Cipher.getInstance(TRANSFORMATION);
        vCipher.init(Cipher.WRAP_MODE, pPublicKey, OAEP_SHA256);
        return vCipher.wrap(pKey);
    }
}
