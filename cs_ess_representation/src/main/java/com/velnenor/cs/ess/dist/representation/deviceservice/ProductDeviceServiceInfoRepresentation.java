package com.velnenor.cs.ess.dist.representation.deviceservice;

import com.velnenor.cs.ess.shared.service.security.SecurityStateType;

import jakarta.xml.bind.annotation.XmlElement;

/**
 * A product service as listed in a match or search answer.
 */
public class ProductDeviceServiceInfoRepresentation extends AbstractDeviceServiceInfoRepresentation {

    @XmlElement(name = "securityStateType")
    private SecurityStateType aSecurityStateType;

    /**
     * Creates an empty representation; the setters fill it.
     */
    public ProductDeviceServiceInfoRepresentation() {
        // Filled in by the setters or by JAXB.
    }

    /**
     * @return the security state type the service needs.
     */
    public SecurityStateType getSecurityStateType() {
        return aSecurityStateType;
    }

    /**
     * @param pSecurityStateType the security state type the service needs.
     */
    public void setSecurityStateType(SecurityStateType pSecurityStateType) {
        aSecurityStateType = pSecurityStateType;
    }
}
