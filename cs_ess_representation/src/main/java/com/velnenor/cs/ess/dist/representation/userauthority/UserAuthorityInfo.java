package com.velnenor.cs.ess.dist.representation.userauthority;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.List;

/**
 * The authorities of the logged-in user, the answer of {@code /api/getauthority}:
 * {@code <userAuthorityInfo><authority>...</authority>...</userAuthorityInfo>}.
 */
@XmlRootElement(name = "userAuthorityInfo")
public class UserAuthorityInfo {

    @XmlElement(name = "authority")
    private List<UserAuthority> aAuthorites = new ArrayList<>();

    /**
     * For JAXB.
     */
    private UserAuthorityInfo() {
        // Filled in by JAXB.
    }

    /**
     * Creates the representation to send.
     *
     * @param pAuthorites the authorities.
     */
    public UserAuthorityInfo(List<UserAuthority> pAuthorites) {
        aAuthorites = pAuthorites;
    }

    /**
     * @return the authorities.
     */
    public List<UserAuthority> getAuthorites() {
        return aAuthorites;
    }
}
