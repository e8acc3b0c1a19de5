package com.velnenor.cs.generic.security;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

/**
 * Helpers for the keys that signatures are checked with.
 */
public final class Signature {

    private static final String KEY_ALGORITHM = "RSA";

    private Signature() {
    }

    /**
     * Reads an RSA public key from a file holding its DER-encoded X.509 SubjectPublicKeyInfo.
     *
     * @param pPath
     *            the key file.
     * @return the key.
     * @throws IOException
     *             if the file cannot be read or does not hold an RSA public key.
     */
    public static PublicKey getPublicKey(Path pPath) throws IOException {
        byte[] vEncoded = Files.readAllBytes(pPath);
        try {
            return KeyFactory.getInstance(KEY_ALGORITHM).generatePublic(new X509EncodedKeySpec(vEncoded));
        } catch (GeneralSecurityException vEx) {
            throw new IOException("Not an RSA public key: " + pPath, vEx);
        }
    }
}
