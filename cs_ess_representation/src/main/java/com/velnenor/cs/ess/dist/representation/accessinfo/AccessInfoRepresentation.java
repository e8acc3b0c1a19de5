package com.velnenor.cs.ess.dist.representation.accessinfo;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.List;

/**
 * What the logged-in user may reach, the answer of {@code /api/accessinfo/v1}:
 * {@code <accessInfo><area>PUBLIC</area>...<developerWorldUser>...</developerWorldUser></accessInfo>}.
 */
@XmlRootElement(name = "accessInfo")
public class AccessInfoRepresentation {

    @XmlElement(name = "area")
    private List<AccessArea> aAreas = new ArrayList<>();

    @XmlElement(name = "developerWorldUser")
    private String aDeveloperWorldUser;

    /**
     * For JAXB.
     */
    private AccessInfoRepresentation() {
        // Filled in by JAXB.
    }

    /**
     * Creates the representation to send.
     *
     * @param pAreas the areas the user can access.
     * @param pDeveloperWorldUser the Developer World user that authenticates the user.
     */
    public AccessInfoRepresentation(List<AccessArea> pAreas, String pDeveloperWorldUser) {
        aAreas = pAreas;
        aDeveloperWorldUser = pDeveloperWorldUser;
    }

    /**
     * @return the areas the user can access.
     */
    public List<AccessArea> getAreas() {
        return aAreas;
    }

    /**
     * @return the Developer World user that authenticates the user.
     */
    public String getDeveloperWorldUser() {
        return aDeveloperWorldUser;
    }
}
