package com.velnenor.cs.ma.domain.identifier;

import com.velnenor.cs.ess.shared.service.security.SecurityStateType;
import com.velnenor.cs.ma.domain.device.Color;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Everything identification read from a device: its identifiers (by name) and flags.
 */
public class IdentificationResult {

    /** The device's IMEI. */
    public static final String IMEI = "IMEI";
    /** The version of the device's boot configuration. */
    public static final String BOOT = "Boot";
    /** The version of the device's loader (XFL). */
    public static final String XFL_VERSION = "XflVer";
    /** The device's security state, a {@link SecurityStateType} name. */
    public static final String SECURITY_STATE = "SecurityState";
    /** The security color of an S1 device, a {@link Color} name. */
    public static final String COLOR = "Color";

    private final List<Identifier> aIdentifiers;
    private final List<Flag> aFlags;

    /**
     * @param pIdentifiers the identifiers read
     * @param pFlags the flags found
     */
    public IdentificationResult(List<Identifier> pIdentifiers, List<Flag> pFlags) {
        aIdentifiers = new ArrayList<>(pIdentifiers);
        aFlags = new ArrayList<>(pFlags);
    }

    /**
     * @param pName an identifier's name
     * @return its value, or null if it was not read
     */
    public String getIdentifier(String pName) {
        return aIdentifiers.stream().filter(vId -> vId.getName().equals(pName)).map(Identifier::getValue)
            .findFirst().orElse(null);
    }

    /**
     * @return every identifier read
     */
    public List<Identifier> getIdentifiers() {
        return aIdentifiers;
    }

    /**
     * @return every flag found
     */
    public List<Flag> getFlags() {
        return aFlags;
    }

    /**
     * @return the IMEI, or null if it was not read
     */
    public String getIMEI() {
        return getIdentifier(IMEI);
    }

    /**
     * @return the version of the boot configuration, or null if it was not read
     */
    public String getBoot() {
        return getIdentifier(BOOT);
    }

    /**
     * @return the loader version, if it was read
     */
    public Optional<String> getXflVer() {
        return Optional.ofNullable(getIdentifier(XFL_VERSION));
    }

    /**
     * @return the security state, if it was read and is known
     */
    public Optional<SecurityStateType> getSecurityStateType() {
        String vState = getIdentifier(SECURITY_STATE);
        for (SecurityStateType vType : SecurityStateType.values()) {
            if (vType.name().equalsIgnoreCase(vState)) {
                return Optional.of(vType);
            }
        }
        return Optional.empty();
    }

    /**
     * @return the security color of an S1 device, or null if it was not read or is not known
     */
    public Color getColor() {
        for (Color vColor : Color.values()) {
            if (vColor.name().equalsIgnoreCase(getIdentifier(COLOR))) {
                return vColor;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "Identifiers " + aIdentifiers + ", flags " + aFlags;
    }
}
