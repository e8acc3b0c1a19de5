package com.velnenor.cs.ma.domain.sw;

/**
 * One software component of a service: its type, its part id and its version.
 */
public class SoftwareComponent {

    private final String aType;
    private final String aId;
    private final String aVersion;

    /**
     * @param pType the type, such as a file key.
     * @param pId the part id.
     * @param pVersion the version.
     */
    public SoftwareComponent(String pType, String pId, String pVersion) {
        aType = pType;
        aId = pId;
        aVersion = pVersion;
    }

    /**
     * @return the type.
     */
    public String getType() {
        return aType;
    }

    /**
     * @return the part id.
     */
    public String getId() {
        return aId;
    }

    /**
     * @return the version.
     */
    public String getVersion() {
        return aVersion;
    }
}
