package com.velnenor.cs.ess.dist.representation.deviceservice;

import com.velnenor.cs.ess.dist.representation.Link;
import com.velnenor.cs.ess.dist.representation.customization.CustomizationRepresentation;

import jakarta.xml.bind.annotation.XmlElement;

/**
 * A software service as listed in a match, search or track answer.
 */
public class SoftwareDeviceServiceInfoRepresentation extends AbstractDeviceServiceInfoRepresentation {

    @XmlElement(name = "customization")
    private CustomizationRepresentation aCustomization;

    @XmlElement(name = "softwareVersion")
    private String aSoftwareVersion;

    @XmlElement(name = "owner")
    private String aOwner;

    @XmlElement(name = "simlockCustomized")
    private String aSimlockCustomized;

    @XmlElement(name = "category")
    private String aCategory;

    @XmlElement(name = "metaServiceKey")
    private String aMetaServiceKey;

    @XmlElement(name = "trackLink")
    private Link aTrackLink;

    @XmlElement(name = "androidVersion")
    private String aAndroidVersion;

    @XmlElement(name = "androidVersionUpdateType")
    private AndroidVersionUpdateType aAndroidVersionUpdateType;

    /**
     * Creates an empty representation; the setters fill it.
     */
    public SoftwareDeviceServiceInfoRepresentation() {
        // Filled in by the setters or by JAXB.
    }

    /**
     * @return the customization of the software.
     */
    public CustomizationRepresentation getCustomization() {
        return aCustomization;
    }

    /**
     * @param pCustomization the customization of the software.
     */
    public void setCustomization(CustomizationRepresentation pCustomization) {
        aCustomization = pCustomization;
    }

    /**
     * @return the software version.
     */
    public String getSoftwareVersion() {
        return aSoftwareVersion;
    }

    /**
     * @param pSoftwareVersion the software version.
     */
    public void setSoftwareVersion(String pSoftwareVersion) {
        aSoftwareVersion = pSoftwareVersion;
    }

    /**
     * @return the owner of the software.
     */
    public String getOwner() {
        return aOwner;
    }

    /**
     * @param pOwner the owner of the software.
     */
    public void setOwner(String pOwner) {
        aOwner = pOwner;
    }

    /**
     * @return whether the customization carries a SIM lock.
     */
    public String getSimlockCustomized() {
        return aSimlockCustomized;
    }

    /**
     * @param pSimlockCustomized whether the customization carries a SIM lock.
     */
    public void setSimlockCustomized(String pSimlockCustomized) {
        aSimlockCustomized = pSimlockCustomized;
    }

    /**
     * @return the software category, such as NORMAL.
     */
    public String getCategory() {
        return aCategory;
    }

    /**
     * @param pCategory the software category, such as NORMAL.
     */
    public void setCategory(String pCategory) {
        aCategory = pCategory;
    }

    /**
     * @return the key of the meta service the service belongs to.
     */
    public String getMetaServiceKey() {
        return aMetaServiceKey;
    }

    /**
     * @param pMetaServiceKey the key of the meta service the service belongs to.
     */
    public void setMetaServiceKey(String pMetaServiceKey) {
        aMetaServiceKey = pMetaServiceKey;
    }

    /**
     * @return the link to the track the service is on.
     */
    public Link getTrackLink() {
        return aTrackLink;
    }

    /**
     * @param pTrackLink the link to the track the service is on.
     */
    public void setTrackLink(Link pTrackLink) {
        aTrackLink = pTrackLink;
    }

    /**
     * @return the Android version of the software.
     */
    public String getAndroidVersion() {
        return aAndroidVersion;
    }

    /**
     * @param pAndroidVersion the Android version of the software.
     */
    public void setAndroidVersion(String pAndroidVersion) {
        aAndroidVersion = pAndroidVersion;
    }

    /**
     * @return the kind of Android update the software is.
     */
    public AndroidVersionUpdateType getAndroidVersionUpdateType() {
        return aAndroidVersionUpdateType;
    }

    /**
     * @param pAndroidVersionUpdateType the kind of Android update the software is.
     */
    public void setAndroidVersionUpdateType(AndroidVersionUpdateType pAndroidVersionUpdateType) {
        aAndroidVersionUpdateType = pAndroidVersionUpdateType;
    }
}
