package com.sonyericsson.cs.logging;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

import org.eclipse.core.runtime.FileLocator;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Formatter class for the Emma log file format.
 * 
 */
public final class LogFormat {
    private static LoggerInterface aLogger =
            LoggingHandler.createLogger();

    /**
     * The version of the log file.
     * A value of 1 means that a single symmetric key is used throughout the lifetime of the
     * log. This key is encrypted with an asymmetric RSA key, whose public counterpart is contained in the client.
     */
    private static final byte LOG_FORMAT_VERSION = 1;

    private static final byte LOG_FORMAT_CURRENT_KEY_NUMBER = 2;

    /**
     * The first two bytes of the log file contain a special marker byte sequence.
     */
    private static final char LOG_FORMAT_MAGIC = '\u8B1E';

    public static final String ASYMMETRIC_CIPHER = "RSA/ECB/PKCS1Padding";

    public static final String SYMMETRIC_KEY_ALG = "AES";
    public static final String SYMMETRIC_IV = "5621616F5237517A21634F5337785351";
    public static final String SYMMETRIC_CIPHER = "AES/CTR/NoPadding";

    private final byte[] aKey;

    private final byte aKeyIndex;

    private LogFormat(byte[] pKey, byte pKeyIndex) {
        this.aKey = pKey;
        this.aKeyIndex = pKeyIndex;
    }

    /**
     * Parses the input stream as a log format.
     * @param pEmmaLogInputStream The input stream
     * @return The parsed log format
     * @throws IOException if the expected Emma log format cannot be derived.
     */
    public static LogFormat formatStream(InputStream pEmmaLogInputStream) throws IOException {
        if (!isEmmaLogFormat(pEmmaLogInputStream)) {
            throw new IOException("Not an Emma log file");
        }

        byte vReadVersion = (byte) pEmmaLogInputStream.read();

        if (vReadVersion != LOG_FORMAT_VERSION) {
            throw new IOException("The version of the Emma log file is not valid");
        }

        byte vKeyIndex = (byte) pEmmaLogInputStream.read();

        ByteBuffer vByteBuffer = ByteBuffer.allocate(4);
        byte[] vLength = new byte[4];

        if (pEmmaLogInputStream.read(vLength) != 4) {
            throw new IOException("Could not read encrypted key length from stream");
        }

        vByteBuffer.put(vLength);
        int vEncryptedKeyLength = vByteBuffer.getInt(0);

        if (vEncryptedKeyLength < 0) {
            throw new IOException("Could not read encrypted key from stream");
        }

        byte[] vEncryptedKey = pEmmaLogInputStream.readNBytes(vEncryptedKeyLength);

        if (vEncryptedKey.length != vEncryptedKeyLength) {
            throw new IOException("Could not read encrypted key from stream");
        }

        return new LogFormat(vEncryptedKey, vKeyIndex);
    }

    /**
     * @return The symmetric key, encrypted with the asymmetric key.
     */
    public byte[] getEncryptedKey() {
        return this.aKey;
    }

    /**
     * @return The index of the key which was used for encryption.
     */
    public byte getKeyIndex() {
        return this.aKeyIndex;
    }

    /**
     * Gets whether this file is a log file in the Emma log format.
     * @param pFile The file to check
     * @return True if this is an Emma log file
     * @throws IOException if reading the stream failed
     */
    public static boolean isEmmaLogFormat(File pFile) throws IOException {
        try (InputStream vFIS = new FileInputStream(pFile)) {
            return LogFormat.isEmmaLogFormat(vFIS);
        }
    }

    /**
     * Gets whether this stream is part of a log file in the Emma log format.
     * @param pInputStream The log file to check
     * @return True if this is an Emma log file, false otherwise or if reading the stream failed
     */
    public static boolean isEmmaLogFormat(InputStream pInputStream) {
        try {
            byte[] vInitialBytes = new byte[2];

            if (pInputStream.read(vInitialBytes) != 2) {
                return false;
            }

            ByteBuffer vByteBuffer = ByteBuffer.allocate(2);
            vByteBuffer.put(vInitialBytes);
            vByteBuffer.position(0);
            char vBytes = vByteBuffer.getChar();
            if (vBytes == LOG_FORMAT_MAGIC) {
                return true;
            }
        } catch (IOException pIOException) {
            aLogger.debug("Could not read input stream when checking log format (therefore it is not emma log format): "
                    + pIOException.getMessage());
            aLogger.trace(pIOException);
        }
        return false;
    }

    /**
     * Generates and writes log-metadata to the output stream.
     * @param pEmmaLogOutputStream the output stream to be used for writing.
     * @param pSymmetricKey the symmetric key used for encryption and decryption.
     * @throws IOException if an I/O error occurs while writing.
     * @throws GeneralSecurityException if an error occurs during any encryption or decryption operations.
     */
    public static void writeMetadata(OutputStream pEmmaLogOutputStream, byte[] pSymmetricKey)
            throws IOException, GeneralSecurityException {
        byte[] vEncryptedKey = encryptWithPublicKey(pSymmetricKey);

        ByteBuffer vByteBuffer = ByteBuffer.allocate(8 + vEncryptedKey.length);
        vByteBuffer.putChar(LOG_FORMAT_MAGIC); // 2 bytes
        vByteBuffer.put(LOG_FORMAT_VERSION); // 1 byte
        vByteBuffer.put(LOG_FORMAT_CURRENT_KEY_NUMBER); // 1 byte
        vByteBuffer.putInt(vEncryptedKey.length); // 4 bytes
        vByteBuffer.put(vEncryptedKey); // variable length.

        pEmmaLogOutputStream.write(vByteBuffer.array());
    }

    /**
     * Generates and writes log-metadata for a cipher that takes a nonce: the nonce is encrypted
     * together with the key, right after it.
     * @param pEmmaLogOutputStream the output stream to be used for writing.
     * @param pSymmetricKey the symmetric key used for encryption and decryption.
     * @param pNonce the nonce used with the key.
     * @throws IOException if an I/O error occurs while writing.
     * @throws GeneralSecurityException if an error occurs during any encryption or decryption operations.
     */
    public static void writeMetadata(OutputStream pEmmaLogOutputStream, byte[] pSymmetricKey, byte[] pNonce)
            throws IOException, GeneralSecurityException {
        writeMetadata(pEmmaLogOutputStream, ByteBuffer.allocate(pSymmetricKey.length + pNonce.length)
                .put(pSymmetricKey).put(pNonce).array());
    }

    private static Path getPublicKeyPath(int pKeyNumber) throws IOException {
        String vRelativePublicKeyPath = "src/main/resources/logger-public-" + pKeyNumber + ".key";

        try {
            Bundle vBundle = FrameworkUtil.getBundle(LogFormat.class);
            URL vBundlePathURL = FileLocator.find(vBundle, new org.eclipse.core.runtime.Path(vRelativePublicKeyPath),
                    null);

            if (vBundlePathURL == null) {
                throw new FileNotFoundException("Could not find public key file: " + vRelativePublicKeyPath);
            }

            URL vLocalPathURL = FileLocator.toFileURL(vBundlePathURL);

            URI vLocalPathURI = new URI(vLocalPathURL.getProtocol(), vLocalPathURL.getUserInfo(), vLocalPathURL.getHost(),
                    vLocalPathURL.getPort(), vLocalPathURL.getPath(), vLocalPathURL.getQuery(),
                    vLocalPathURL.getRef());
            return new File(vLocalPathURI).toPath().normalize();
        } catch (URISyntaxException vURISyntaxException) {
            throw new IOException("Could not resolve the public key file: " + vRelativePublicKeyPath, vURISyntaxException);
        }
    }

    /**
     * Removes a comma that precedes the first '{' and adds a trailing ']' in case it is missing.
     * @param pOriginalJson
     *        to make well formed
     * @return json which has always a trailing ']' and does not contain unintended commas.
     */
    public static String makeWellformedJson(String pOriginalJson) {
        StringBuilder vEntriesBuilder = new StringBuilder(pOriginalJson);

        int vFirstCommaIndex = vEntriesBuilder.indexOf(",", 1);
        int vFirstCurlyBracketIndex = vEntriesBuilder.indexOf("{", 1);

        if (vFirstCommaIndex != -1 && vFirstCurlyBracketIndex != -1 && vFirstCommaIndex < vFirstCurlyBracketIndex) {
            vEntriesBuilder.deleteCharAt(vFirstCommaIndex);
        }

        if (vEntriesBuilder.charAt(vEntriesBuilder.length() - 1) != ']') {
            vEntriesBuilder.append(']');
        }

        return vEntriesBuilder.toString();
    }

    private static byte[] encryptWithPublicKey(byte[] pData)
            throws GeneralSecurityException, IOException {
        X509EncodedKeySpec vKeySpec = new X509EncodedKeySpec(Files.readAllBytes(getPublicKeyPath(LOG_FORMAT_CURRENT_KEY_NUMBER)));
        Cipher vCipher = Cipher.getInstance(ASYMMETRIC_CIPHER);
        vCipher.init(Cipher.ENCRYPT_MODE,
                KeyFactory.getInstance("RSA").generatePublic(vKeySpec));
        byte[] vEncryptedBytes = vCipher.doFinal(pData);
        return Base64.getEncoder().encode(vEncryptedBytes);
    }
}
