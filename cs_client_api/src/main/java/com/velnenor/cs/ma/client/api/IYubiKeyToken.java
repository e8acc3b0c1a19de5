package com.velnenor.cs.ma.client.api;

import com.velnenor.cs.ma.domain.service.ServiceResultType;

/**
 * A token got with a YubiKey.
 */
public interface IYubiKeyToken {

    /**
     * @return true when this carries a token
     */
    boolean hasToken();

    /**
     * Marks the token as no longer usable.
     *
     * @param pReason why it is invalid
     */
    void setInvalid(ServiceResultType pReason);
}
