package com.velnenor.cs.ess.dist.representation.accessinfo;

/**
 * A range of the server's information that a user can access.
 */
public enum AccessArea {
    /** What every user can reach. */
    PUBLIC,
    /** Services for non-commercial devices. */
    NONCOM,
    /** Internal information, for the maker's own staff. */
    INTERNAL
}
