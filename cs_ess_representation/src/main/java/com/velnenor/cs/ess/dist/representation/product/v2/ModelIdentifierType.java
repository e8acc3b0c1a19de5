package com.velnenor.cs.ess.dist.representation.product.v2;

/**
 * The type of a value that identifies a model.
 */
public enum ModelIdentifierType {
    /** A type allocation code (the first eight digits of an IMEI). */
    TAC,
    /** A manufacturer code. */
    MC,
    /** A model name. */
    MODEL_NAME
}
