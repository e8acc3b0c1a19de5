package com.velnenor.cs.ess.dist.representation.securitystate;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.List;

/**
 * All security states, the answer of {@code /api/securitystates}: {@code <securityStates>} with
 * {@code <securityState>} elements.
 */
@XmlRootElement(name = "securityStates")
public class SecurityStateListRepresentation {

    @XmlElement(name = "securityState")
    private List<SecurityStateRepresentation> aRepresentations = new ArrayList<>();

    /**
     * For JAXB.
     */
    private SecurityStateListRepresentation() {
        // Filled in by JAXB.
    }

    /**
     * Creates the representation to send.
     *
     * @param pRepresentations the states.
     */
    public SecurityStateListRepresentation(List<SecurityStateRepresentation> pRepresentations) {
        aRepresentations = pRepresentations;
    }

    /**
     * @return the states.
     */
    public List<SecurityStateRepresentation> getRepresentations() {
        return aRepresentations;
    }
}
