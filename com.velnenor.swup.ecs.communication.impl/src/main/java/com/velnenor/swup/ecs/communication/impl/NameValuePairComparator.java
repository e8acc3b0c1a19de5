package com.velnenor.swup.ecs.communication.impl;

import java.io.Serializable;
import java.util.Comparator;

import org.apache.hc.core5.http.NameValuePair;

/**
 * The Class NameValuePairComparator, used for sorting NameValuePair objects by name.
 */
public class NameValuePairComparator implements Comparator<NameValuePair>, Serializable
{

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 1L;

    @Override
    public int compare(final NameValuePair pFirstPair, final NameValuePair pSecondPair)
    {
        // Orders by name only, case-sensitively. Pairs with equal names compare as equal whatever
        // their values, and a null name throws NullPointerException.
        return pFirstPair.getName().compareTo(pSecondPair.getName());
    }
}
