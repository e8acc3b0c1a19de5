/*
 * Stand-in for the maker's analytics client library (GAUS): not the real library, written for this
 * project from what com.velnenor.swup.ub.gaus.impl calls.
 */
package com.sony.gaus.client.jvm;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Where the client's storages live: one file each, named by a path prefix and the storage's name,
 * encrypted with AES-GCM under a key made from a secret of this computer (a random 12-byte nonce,
 * then the cipher text of the storage's properties).
 */
public final class StorageContext {

    private static final int NONCE_LENGTH = 12;
    private static final int TAG_BITS = 128;

    private final String aPathPrefix;
    private final SecretKeySpec aKey;

    StorageContext(String pPathPrefix, String pSecret) {
        aPathPrefix = pPathPrefix;
        try {
            aKey = new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(pSecret.getBytes(StandardCharsets.UTF_8)), "AES");
        } catch (GeneralSecurityException pEx) {
            throw new IllegalStateException("No SHA-256", pEx);
        }
    }

    /** The storage's properties; empty if its file does not exist yet. */
    synchronized Properties load(String pName) {
        Properties vProperties = new Properties();
        Path vFile = Path.of(aPathPrefix + pName);
        try {
            if (Files.exists(vFile)) {
                ByteBuffer vData = ByteBuffer.wrap(Files.readAllBytes(vFile));
                byte[] vNonce = new byte[NONCE_LENGTH];
                vData.get(vNonce);
                Cipher vCipher = Cipher.getInstance("AES/GCM/NoPadding");
                vCipher.init(Cipher.DECRYPT_MODE, aKey, new GCMParameterSpec(TAG_BITS, vNonce));
                vProperties.load(new ByteArrayInputStream(vCipher.doFinal(vData.array(), NONCE_LENGTH, vData.remaining())));
            }
        } catch (IOException | GeneralSecurityException pEx) {
            throw new IllegalStateException("GAUS storage " + vFile + " cannot be read", pEx);
        }
        return vProperties;
    }

    /** Writes the storage's properties, creating its folder if needed. */
    synchronized void save(String pName, Properties pProperties) {
        Path vFile = Path.of(aPathPrefix + pName);
        try {
            ByteArrayOutputStream vPlain = new ByteArrayOutputStream();
            pProperties.store(vPlain, null);
            byte[] vNonce = new byte[NONCE_LENGTH];
            new SecureRandom().nextBytes(vNonce);
            Cipher vCipher = Cipher.getInstance("AES/GCM/NoPadding");
            vCipher.init(Cipher.ENCRYPT_MODE, aKey, new GCMParameterSpec(TAG_BITS, vNonce));
            ByteArrayOutputStream vOut = new ByteArrayOutputStream();
            vOut.write(vNonce);
            vOut.write(vCipher.doFinal(vPlain.toByteArray()));
            Files.createDirectories(vFile.toAbsolutePath().getParent());
            Files.write(vFile, vOut.toByteArray());
        } catch (IOException pEx) {
            throw new UncheckedIOException("GAUS storage " + vFile + " cannot be written", pEx);
        } catch (GeneralSecurityException pEx) {
            throw new IllegalStateException("GAUS storage " + vFile + " cannot be encrypted", pEx);
        }
    }
}
