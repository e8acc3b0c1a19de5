package com.velnenor.cs.ma.client.api;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import javax.net.ssl.X509TrustManager;

/**
 * TLS trust and public key pinning of the client.
 */
public interface SecurityService {

    /**
     * A public key file shipped in the bundle of the implementation.
     */
    interface PublicKeys {

        /**
         * @return the path of the key file, relative to the root of the implementing bundle
         */
        String getValue();
    }

    /**
     * The keys that the ESS and CDN servers are pinned against.
     */
    enum EssCdnPublicKeys implements PublicKeys {
        /** Current key. */
        KEY_1("keys/ess-cdn-public-1.key");

        private final String aValue;

        EssCdnPublicKeys(String pValue) {
            aValue = pValue;
        }

        @Override
        public String getValue() {
            return aValue;
        }
    }

    /**
     * The keys that signed application updates are verified with.
     */
    enum UpdateApplicationPublicKeys implements PublicKeys {
        /** Current key. */
        KEY_1("keys/update-application-public-1.key");

        private final String aValue;

        UpdateApplicationPublicKeys(String pValue) {
            aValue = pValue;
        }

        @Override
        public String getValue() {
            return aValue;
        }
    }

    /**
     * @param pOverridePublicKeys the paths of public key files that replace the pinned ones (test servers only), or null
     * @return a trust manager that checks the server chain and, once pinning is enabled, its key
     */
    X509TrustManager getX509TrustManager(List<String> pOverridePublicKeys);

    /**
     * @return the files of the keys that application updates are verified with
     * @throws IOException when no key file can be found
     */
    Set<Path> getUaPublicKeyPaths() throws IOException;

    /**
     * Turns on public key pinning for every trust manager of this service.
     */
    void enablePinning();
}
