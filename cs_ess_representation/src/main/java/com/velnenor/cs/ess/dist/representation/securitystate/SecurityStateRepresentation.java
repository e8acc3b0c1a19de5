package com.velnenor.cs.ess.dist.representation.securitystate;

import com.velnenor.cs.ess.shared.service.security.SecurityStateType;

import jakarta.xml.bind.annotation.XmlElement;

/**
 * A security state a device can be in.
 */
public class SecurityStateRepresentation {

    @XmlElement(name = "name")
    private String aName;

    @XmlElement(name = "type")
    private SecurityStateType aType;

    /**
     * For JAXB.
     */
    private SecurityStateRepresentation() {
        // Filled in by JAXB.
    }

    /**
     * Creates the representation to send.
     *
     * @param pName the name of the state.
     * @param pType the kind of the state.
     */
    public SecurityStateRepresentation(String pName, SecurityStateType pType) {
        aName = pName;
        aType = pType;
    }

    /**
     * @return the name of the state.
     */
    public String getName() {
        return aName;
    }

    /**
     * @return the kind of the state.
     */
    public SecurityStateType getType() {
        return aType;
    }
}
