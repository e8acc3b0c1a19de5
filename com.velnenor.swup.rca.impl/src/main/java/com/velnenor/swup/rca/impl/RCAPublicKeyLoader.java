/*
 * Loads an RSA public key for RCA package encryption from a PEM file inside the bundle. The host
 * chooses between the production and stage file sets, and the key number picks the file within
 * that set. The file is located in the bundle, turned into a local file path, read, and decoded
 * into a key.
 */
package com.velnenor.swup.rca.impl;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import org.eclipse.core.runtime.FileLocator;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

final class RCAPublicKeyLoader {
    private static final String PUBLIC_PROD_KEY_RESOURCE_PATH_PREFIX = "src/main/resources/idd-rca-prod-public-key-";
    private static final String PUBLIC_STAGE_KEY_RESOURCE_PATH_PREFIX = "src/main/resources/idd-rca-stage-public-key-";
    private static final String PUBLIC_KEY_RESOURCE_PATH_SUFFIX = ".pem";
    private static final String PEM_HEADER = "-----BEGIN PUBLIC KEY-----";
    private static final String PEM_FOOTER = "-----END PUBLIC KEY-----";

    private RCAPublicKeyLoader() {}

    /**
     * Strips the PEM header, the footer and all whitespace, Base64-decodes the rest and reads it
     * as an X.509 RSA key. Bad Base64 raises IllegalArgumentException, and a malformed or non-RSA
     * key raises InvalidKeySpecException.
     */
    static PublicKey loadPublicKey(byte pKeyNumber, String pHost) throws IOException, GeneralSecurityException {
        String vPem = new String(Files.readAllBytes(getPublicKeyPath(pKeyNumber, pHost)), StandardCharsets.US_ASCII);
        String vBase64 = vPem.replace(PEM_HEADER, "")
                .replace(PEM_FOOTER, "")
                .replaceAll("\\s", "");
        byte[] vDerBytes = Base64.getDecoder().decode(vBase64);
        X509EncodedKeySpec vKeySpec = new X509EncodedKeySpec(vDerBytes);
        return KeyFactory.getInstance("RSA").generatePublic(vKeySpec);
    }

    private static Path getPublicKeyPath(byte pKeyNumber, String pHost) throws IOException {
        // The byte is appended as signed decimal. Key number 1 with a host containing stage gives
        // the stage prefix followed by 1.pem, and a negative byte adds a minus sign.
        String vRelativePublicKeyPath = (isProductionHost(pHost)
                ? PUBLIC_PROD_KEY_RESOURCE_PATH_PREFIX
                : PUBLIC_STAGE_KEY_RESOURCE_PATH_PREFIX)
                + pKeyNumber + PUBLIC_KEY_RESOURCE_PATH_SUFFIX;

        try {
            Bundle vBundle = FrameworkUtil.getBundle(RCAPublicKeyLoader.class);
            URL vBundlePathURL = FileLocator.find(vBundle, new org.eclipse.core.runtime.Path(vRelativePublicKeyPath), null);
            if (vBundlePathURL == null) {
                throw new FileNotFoundException("Could not find RCA public key file: " + vRelativePublicKeyPath);
            }

            // toFileURL yields a plain file URL and extracts the entry to a local file when the
            // bundle is packed.
            URL vLocalPathURL = FileLocator.toFileURL(vBundlePathURL);
            if (vLocalPathURL == null) {
                throw new FileNotFoundException("Could not find RCA public key file: " + vRelativePublicKeyPath);
            }

            // The multi-argument URI constructor percent-encodes characters such as spaces that
            // the file URL may hold unescaped, which File(URI) would otherwise reject.
            URI vLocalPathURI = new URI(
                    vLocalPathURL.getProtocol(),
                    vLocalPathURL.getUserInfo(),
                    vLocalPathURL.getHost(),
                    vLocalPathURL.getPort(),
                    vLocalPathURL.getPath(),
                    vLocalPathURL.getQuery(),
                    vLocalPathURL.getRef()
            );

            return new File(vLocalPathURI).toPath().normalize();
        } catch (URISyntaxException pEx) {
            throw new IOException("Could not resolve the RCA public key file: " + vRelativePublicKeyPath, pEx);
        }
    }

    /**
     * A null host selects the stage keys, as does any host containing stage, test or lab anywhere
     * as a case-sensitive substring. Any other host selects production.
     */
    private static boolean isProductionHost(String pHost) {
        return pHost != null
                && !pHost.contains("stage")
                && !pHost.contains("test")
                && !pHost.contains("lab");
    }
}
