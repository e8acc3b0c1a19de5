package com.velnenor.cs.ma.download.product;

import com.velnenor.cs.ma.client.core.EmmaException;

/**
 * The products could not be synchronized with the backend.
 */
public class ProductSynchException extends EmmaException {

    private static final long serialVersionUID = 1L;

    /**
     * @param pMessage what failed
     * @param pCause why it failed
     */
    public ProductSynchException(String pMessage, Throwable pCause) {
        super(pMessage, pCause);
    }
}
