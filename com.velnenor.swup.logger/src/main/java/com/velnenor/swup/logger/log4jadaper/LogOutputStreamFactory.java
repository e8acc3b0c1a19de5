/*
 * Opens the stream that log output is written to: a plain FileOutputStream, or, when secured, a
 * gzip stream layered over AES-CTR encryption of that file stream. Each secured stream gets a
 * freshly generated 256-bit key. Its bytes are written through LogFormat.writeMetadata to the file
 * stream before any encrypted data, and the cipher is keyed with the SHA-256 hash of those bytes.
 */
package com.velnenor.swup.logger.log4jadaper;

import com.google.common.hash.Hashing;
import com.google.common.io.BaseEncoding;
import com.sonyericsson.cs.logging.LogFormat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.Security;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

class LogOutputStreamFactory {
  OutputStream getOutputStream(final File pLogFile, boolean pIsAppend,
      final boolean pSecured) throws ClassNotFoundException, NoSuchFieldException, SecurityException,
          IllegalArgumentException, IllegalAccessException, GeneralSecurityException, IOException {
    OutputStream vOS;
    vOS = new FileOutputStream(pLogFile, pIsAppend);
    if (pSecured) {
      // Data is compressed first and then encrypted; the true flag makes flush also flush the
      // compressor, so buffered lines reach the file.
      vOS = new GZIPOutputStream(getCipherOutputStream(vOS), true);
    }
    return vOS;
  }

  private OutputStream getCipherOutputStream(final OutputStream pOS)
      throws GeneralSecurityException, IOException {
    KeyGenerator vKeyGenerator = KeyGenerator.getInstance("AES");
    vKeyGenerator.init(256);

    SecretKeySpec vKey = new SecretKeySpec(vKeyGenerator.generateKey().getEncoded(), "AES/CTR/NoPadding");
    // Written before the CipherOutputStream wraps the stream, so these bytes are not encrypted.
    LogFormat.writeMetadata(pOS, vKey.getEncoded());

    Cipher vCipher = setupCipher(Cipher.ENCRYPT_MODE, vKey.getEncoded());
    return new CipherOutputStream(pOS, vCipher);
  }

  private Cipher setupCipher(final int pOpmode, final byte[] pSymmetricEncryptionKey)
      throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
      InvalidAlgorithmParameterException {
    // Registers the BouncyCastle provider under "BC" only if it is not already present, so
    // repeated calls add it once.
    if (Security.getProvider("BC") == null) {
      Security.addProvider(new BouncyCastleProvider());
    }

    byte[] vKeyBytes = pSymmetricEncryptionKey;
    // SHA-256 always yields 32 bytes, which gives an AES-256 key whatever length the input has.
    vKeyBytes = Hashing.sha256().hashBytes(vKeyBytes).asBytes();
    Key vKey = new SecretKeySpec(vKeyBytes, "AES");

    byte[] vIvBytes = BaseEncoding.base16().decode("5621616F5237517A21634F5337785351");
    IvParameterSpec vIv = new IvParameterSpec(vIvBytes);

    // CTR mode needs no padding, so the ciphertext is as long as the plaintext and can be written
    // in chunks of any size.
    Cipher vCipher = Cipher.getInstance("AES/CTR/NoPadding");
    vCipher.init(pOpmode, vKey, vIv);
    return vCipher;
  }
}
