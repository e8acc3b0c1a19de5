package com.velnenor.cs.ma.domain.identifier;

import java.util.List;

/**
 * What a platform specific identification read from a device.
 */
public class IdentifiersAndFlags {

    private final List<Identifier> aIdentifiers;
    private final List<Flag> aFlags;

    /**
     * @param pIdentifiers the identifiers read
     * @param pFlags the flags found
     */
    public IdentifiersAndFlags(List<Identifier> pIdentifiers, List<Flag> pFlags) {
        aIdentifiers = List.copyOf(pIdentifiers);
        aFlags = List.copyOf(pFlags);
    }

    /**
     * @return the identifiers read
     */
    public List<Identifier> getIdentifiers() {
        return aIdentifiers;
    }

    /**
     * @return the flags found
     */
    public List<Flag> getFlags() {
        return aFlags;
    }
}
