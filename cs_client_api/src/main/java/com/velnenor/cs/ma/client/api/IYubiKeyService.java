package com.velnenor.cs.ma.client.api;

/**
 * Gets tokens with a YubiKey.
 */
public interface IYubiKeyService {

    /**
     * @return a token that carries no token yet
     */
    IYubiKeyToken createEmptyToken();
}
