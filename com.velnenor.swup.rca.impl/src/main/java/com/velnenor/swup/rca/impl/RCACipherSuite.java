/*
 * Immutable grouping of one algorithm ID with the symmetric cipher suite and asymmetric key
 * wrapper it stands for. The encryption format writes the ID into each package header and uses the
 * two crypto objects to encrypt the data and wrap its key.
 */
package com.velnenor.swup.rca.impl;

import com.velnenor.cs.generic.crypto.AsymmetricKeyWrapper;
import com.velnenor.cs.generic.crypto.SymmetricCipherSuite;

final class RCACipherSuite {

    private final byte aAlgoId;
    private final SymmetricCipherSuite aSymmetricCipherSuite;
    private final AsymmetricKeyWrapper aAsymmetricKeyWrapper;

    RCACipherSuite(
            byte pAlgoId,
            SymmetricCipherSuite pSymmetricCipherSuite,
            AsymmetricKeyWrapper pAsymmetricKeyWrapper) {
        this.aAlgoId = pAlgoId;
        this.aSymmetricCipherSuite = pSymmetricCipherSuite;
        this.aAsymmetricKeyWrapper = pAsymmetricKeyWrapper;
    }

    byte getAlgoId() {
        return this.aAlgoId;
    }

    SymmetricCipherSuite getSymmetricCipherSuite() {
        return this.aSymmetricCipherSuite;
    }

    AsymmetricKeyWrapper getAsymmetricKeyWrapper() {
        return this.aAsymmetricKeyWrapper;
    }
}
