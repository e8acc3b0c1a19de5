package com.velnenor.cs.ess.dist.representation.secs;

/**
 * The production mode a signed remote unlock asks for.
 */
public enum ProdModeType {
    /** Turn production mode on. */
    ENABLE,
    /** Turn production mode off. */
    DISABLE
}
