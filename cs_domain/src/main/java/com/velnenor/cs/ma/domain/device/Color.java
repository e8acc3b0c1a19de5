package com.velnenor.cs.ma.domain.device;

/**
 * The security color an S1 device reports: what kind of unit it is.
 */
public enum Color {
    /** A development unit, its security off. */
    RED,
    /** A commercial unit. */
    BLUE
}
