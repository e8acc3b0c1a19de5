/*
 * Holds the sampling fraction read from the remote JSON config as two integers.
 */
package com.velnenor.swup.ub.impl.remoteconfig;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Config parameters for UB collection sampling.
 */
public class UBCollectionSampling {

    @SerializedName("numerator")
    @Expose
    private final int aNumerator;

    @SerializedName("denominator")
    @Expose
    private final int aDenominator;

    public UBCollectionSampling(int pNumerator, int pDenominator) {
        aNumerator = pNumerator;
        aDenominator = pDenominator;
    }

    /**
     * Adding 0.0 forces floating-point division, so 1/4 gives 0.25, and a zero denominator gives
     * Infinity or NaN instead of throwing.
     */
    public double getSampleValue() {
        return (aNumerator + 0.0) / aDenominator;
    }
}
