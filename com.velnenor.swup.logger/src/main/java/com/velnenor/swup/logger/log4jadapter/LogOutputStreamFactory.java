/*
 * Builds output streams for log files: a plain FileOutputStream, or for secured logs a GZIP stream
 * feeding a cipher stream over the file. In the secured case each call generates a fresh session
 * key and nonce and writes them with LogFormat.writeMetadata directly to the file stream, ahead of
 * the encrypted data. The cipher key itself is the SHA-256 hash of the session key.
 */
package com.velnenor.swup.logger.log4jadapter;

import com.google.common.hash.Hashing;
import com.sonyericsson.cs.logging.LogFormat;
import com.velnenor.cs.generic.crypto.AesCtrCipherSuite;
import com.velnenor.cs.generic.crypto.SymmetricCipherSuite;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;

public class LogOutputStreamFactory {
    private final SymmetricCipherSuite aCipherSuite = new AesCtrCipherSuite();

    public OutputStream getOutputStream(File pLogFile, boolean pIsAppend, boolean pSecured) throws ClassNotFoundException, NoSuchFieldException,
                                                                                                   SecurityException, IllegalArgumentException,
                                                                                                   IllegalAccessException, GeneralSecurityException,
                                                                                                   IOException {
        OutputStream vOS = new FileOutputStream(pLogFile, pIsAppend);
        if (pSecured) {
            // Data is compressed first and then encrypted; syncFlush true makes flush push pending
            // compressed bytes through the cipher. In append mode a new metadata block is written
            // after the existing content.
            vOS = new GZIPOutputStream(getCipherOutputStream(vOS), true);
        }
        return vOS;
    }

    private OutputStream getCipherOutputStream(OutputStream pOS) throws GeneralSecurityException, IOException {
        byte[] vSessionKey = aCipherSuite.generateKey().getEncoded();
        byte[] vNonce = aCipherSuite.generateNonce();
        LogFormat.writeMetadata(pOS, vSessionKey, vNonce);
        Cipher vCipher = setupCipher(vSessionKey, vNonce);
        return new CipherOutputStream(pOS, vCipher);
    }

    private Cipher setupCipher(byte[] pSymmetricEncryptionKey, byte[] pNonce) throws GeneralSecurityException {
        // SHA-256 yields 32 bytes whatever the session key length.
        byte[] vKeyBytes = Hashing.sha256().hashBytes(pSymmetricEncryptionKey).asBytes();
        SecretKeySpec vKey = new SecretKeySpec(vKeyBytes, aCipherSuite.getKeyAlgorithm());
        return aCipherSuite.createEncryptCipher(vKey, pNonce);
    }

}
