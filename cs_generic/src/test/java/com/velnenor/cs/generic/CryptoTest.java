/*
 * Checks the crypto helpers against the JDK's own Cipher and Signature objects. Each symmetric
 * suite encrypts, and a plain JCE cipher with the same key and nonce must decrypt the result. The
 * RSA-OAEP wrapper's output must unwrap with explicit SHA-256 OAEP parameters, and the Verifier
 * must accept a JDK signature and refuse an altered message. One RSA key pair, made once before
 * all tests, is shared by the wrapping and signing tests.
 */
package com.velnenor.cs.generic;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velnenor.cs.generic.crypto.AesCtrCipherSuite;
import com.velnenor.cs.generic.crypto.AesGcmCipherSuite;
import com.velnenor.cs.generic.crypto.RsaOaepKeyWrapper;
import com.velnenor.cs.generic.crypto.SymmetricCipherSuite;
import com.velnenor.cs.generic.security.Signature;
import com.velnenor.cs.generic.security.Verifier;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.MGF1ParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CryptoTest {

    /**
     * Longer than one 16-byte AES block, so the ciphers are exercised across a block boundary.
     */
    private static final byte[] PLAIN = "a log line that spans more than one AES block".getBytes(StandardCharsets.UTF_8);
    private static KeyPair sKeys;

    @BeforeAll
    static void keys() throws Exception {
        KeyPairGenerator vGenerator = KeyPairGenerator.getInstance("RSA");
        // A 2048-bit modulus makes every RSA output, and so the wrapped key, 256 bytes long, which
        // the wrapping test checks.
        vGenerator.initialize(2048);
        sKeys = vGenerator.generateKeyPair();
    }

    /**
     * Encrypts PLAIN through the suite and decrypts with a separately built JCE cipher, so the
     * suite must agree with the standard transformation; pSpec turns the nonce into that mode's
     * parameter spec, and the ciphertext is returned for length checks.
     */
    private static byte[] roundTrip(SymmetricCipherSuite pSuite, String pTransformation, int pNonceLength,
            java.util.function.Function<byte[], AlgorithmParameterSpec> pSpec) throws Exception {
        SecretKey vKey = pSuite.generateKey();
        byte[] vNonce = pSuite.generateNonce();
        // 32 bytes means AES-256 keys.
        assertEquals(32, vKey.getEncoded().length);
        assertEquals(pNonceLength, vNonce.length);
        assertEquals("AES", pSuite.getKeyAlgorithm());
        byte[] vSecret = pSuite.createEncryptCipher(vKey, vNonce).doFinal(PLAIN);
        Cipher vDecrypt = Cipher.getInstance(pTransformation);
        vDecrypt.init(Cipher.DECRYPT_MODE, vKey, pSpec.apply(vNonce));
        assertArrayEquals(PLAIN, vDecrypt.doFinal(vSecret));
        return vSecret;
    }

    @Test
    void cipherSuitesRoundTripWithKeyAndNonce() throws Exception {
        byte[] vCtr = roundTrip(new AesCtrCipherSuite(), "AES/CTR/NoPadding", 16, IvParameterSpec::new);
        // CTR with NoPadding works as a stream, so the ciphertext is exactly as long as the
        // plaintext.
        assertEquals(PLAIN.length, vCtr.length);
        byte[] vGcm = roundTrip(new AesGcmCipherSuite(), "AES/GCM/NoPadding", 12, n -> new GCMParameterSpec(128, n));
        // GCM appends its 128-bit tag, which gives 16 extra bytes and matches the 128 passed to
        // GCMParameterSpec.
        assertEquals(PLAIN.length + 16, vGcm.length);
    }

    @Test
    void rsaOaepWrapsWithSha256ForDigestAndMgf1() throws Exception {
        SecretKey vKey = new AesGcmCipherSuite().generateKey();
        byte[] vWrapped = new RsaOaepKeyWrapper().wrapKey(sKeys.getPublic(), vKey);
        assertEquals(256, vWrapped.length);
        Cipher vUnwrap = Cipher.getInstance("RSA/ECB/OAEPPadding");
        // Unwrapping succeeds only if the wrapper used SHA-256 for both the OAEP digest and MGF1;
        // the plain RSA/ECB/OAEPPadding defaults use SHA-1 instead.
        vUnwrap.init(Cipher.UNWRAP_MODE, sKeys.getPrivate(),
                new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT));
        Key vUnwrapped = vUnwrap.unwrap(vWrapped, "AES", Cipher.SECRET_KEY);
        assertArrayEquals(vKey.getEncoded(), vUnwrapped.getEncoded());
    }

    @Test
    void verifierAcceptsGoodSignatureAndRefusesChangedMessage(@TempDir Path pDir) throws Exception {
        Path vKeyFile = pDir.resolve("public.key");
        Files.write(vKeyFile, sKeys.getPublic().getEncoded());
        Verifier vVerifier = new Verifier(Signature.getPublicKey(vKeyFile), "SHA256withRSA");

        java.security.Signature vSigner = java.security.Signature.getInstance("SHA256withRSA");
        vSigner.initSign(sKeys.getPrivate());
        vSigner.update(PLAIN);
        byte[] vSignature = vSigner.sign();

        assertTrue(vVerifier.verify(vSignature, PLAIN));
        byte[] vChanged = PLAIN.clone();
        // Flipping the lowest bit of the first byte changes the message by a single bit, which
        // must already break the signature.
        vChanged[0] ^= 1;
        assertFalse(vVerifier.verify(vSignature, vChanged));
    }

    @Test
    void publicKeyFileThatIsNoKeyFailsWithIOException(@TempDir Path pDir) throws Exception {
        Path vFile = Files.writeString(pDir.resolve("bad.key"), "not a key");
        // A file whose bytes are not an encoded key must surface as an IOException or a subclass
        // of it.
        assertThrows(IOException.class, () -> Signature.getPublicKey(vFile));
    }
}
