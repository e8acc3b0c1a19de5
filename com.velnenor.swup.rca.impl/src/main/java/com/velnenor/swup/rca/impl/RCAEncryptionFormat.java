/*
 * Writes the header of an encrypted RCA package and returns a stream that encrypts everything
 * written after it. Each call generates a fresh symmetric key and nonce and wraps the key with the
 * given public key. The header records the format and suite IDs, the nonce and the wrapped key, so
 * a reader can reverse the encryption.
 */
package com.velnenor.swup.rca.impl;

import com.velnenor.cs.generic.crypto.SymmetricCipherSuite;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.PublicKey;

import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;

final class RCAEncryptionFormat {

    private static final char MAGIC = 0x5243;
    private static final byte VERSION = 0x01;
    static final byte KEY_INDEX_CURRENT = 0x01;

    private RCAEncryptionFormat() {}

    static OutputStream beginEncryption(OutputStream pOutputStream, PublicKey pPublicKey)
            throws IOException, GeneralSecurityException {
        RCACipherSuite vCipherSuite = RCACipherSuiteRegistry.CURRENT;
        SymmetricCipherSuite vSymmetricCipherSuite = vCipherSuite.getSymmetricCipherSuite();
        SecretKey vKey = vSymmetricCipherSuite.generateKey();
        byte[] vNonce = vSymmetricCipherSuite.generateNonce();
        byte[] vEncryptedKey = vCipherSuite.getAsymmetricKeyWrapper().wrapKey(pPublicKey, vKey);

        // Header: magic (2), version (1), algo id (1), key index (1), nonce, key length (4), wrapped key
        ByteBuffer vHeader = ByteBuffer.allocate(5
                + vNonce.length
                + 4
                + vEncryptedKey.length);
        vHeader.putChar(MAGIC);
        vHeader.put(VERSION);
        vHeader.put(vCipherSuite.getAlgoId());
        vHeader.put(KEY_INDEX_CURRENT);
        vHeader.put(vNonce);
        vHeader.putInt(vEncryptedKey.length);
        vHeader.put(vEncryptedKey);
        pOutputStream.write(vHeader.array());

        // Closing the returned stream finishes the cipher, writes its last bytes and also closes
        // pOutputStream.
        return new CipherOutputStream(pOutputStream, vSymmetricCipherSuite.createEncryptCipher(vKey, vNonce));
    }
}
