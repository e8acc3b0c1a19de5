package com.velnenor.swup.ma.client.repair.api.gui;

import com.velnenor.swup.ma.client.repair.api.types.PhoneInformation;
import com.velnenor.swup.ma.client.repair.api.types.UpdateInformation;

/**
 *
 * Get phone information result.
 *
 */
public class GetPhoneInfoResult {

    /**
     * Fields start null, and the flag starts false. updateInformationIncluded is independent of
     * updateInformation: setting one never changes the other.
     */
    protected String actionID;
    protected PhoneInformation phoneInformation;
    protected UpdateInformation updateInformation;
    protected boolean updateInformationIncluded;

    /**
     * Gets the value of the actionID property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getActionID() {
        return actionID;
    }

    /**
     * Sets the value of the actionID property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setActionID(String value) {
        this.actionID = value;
    }

    /**
     * Gets the value of the phoneInformation property.
     *
     * @return
     *     possible object is
     *     {@link PhoneInformation }
     *
     */
    public PhoneInformation getPhoneInformation() {
        return phoneInformation;
    }

    /**
     * Sets the value of the phoneInformation property.
     *
     * @param value
     *     allowed object is
     *     {@link PhoneInformation }
     *
     */
    public void setPhoneInformation(PhoneInformation value) {
        // Stores the reference passed in without copying or checking it.
        this.phoneInformation = value;
    }

    /**
     * Gets the value of the updateInformation property.
     *
     * @return
     *     possible object is
     *     {@link UpdateInformation }
     *
     */
    public UpdateInformation getUpdateInformation() {
        return updateInformation;
    }

    /**
     * Sets the value of the updateInformation property.
     *
     * @param value
     *     allowed object is
     *     {@link UpdateInformation }
     *
     */
    public void setUpdateInformation(UpdateInformation value) {
        // Does not touch updateInformationIncluded; callers must set that flag separately.
        this.updateInformation = value;
    }

    /**
     * Gets the value of the updateInformationIncluded property.
     *
     */
    public boolean isUpdateInformationIncluded() {
        return updateInformationIncluded;
    }

    /**
     * Sets the value of the updateInformationIncluded property.
     *
     */
    public void setUpdateInformationIncluded(boolean value) {
        // Only the flag changes. updateInformation keeps whatever was last set, possibly null.
        this.updateInformationIncluded = value;
    }

}
