package com.velnenor.cs.ess.dist.representation;

/**
 * Base of the JSON representations that the server sends.
 */
public abstract class Representation {
}
