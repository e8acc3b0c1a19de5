package com.velnenor.cs.ess.dist.representation.serverinfo;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

/**
 * The server's environment, the answer of {@code /api/serverinfo}: {@code <serverInfo>}.
 */
@XmlRootElement(name = "serverInfo")
public class ServerInfoRepresentation {

    @XmlElement(name = "environmentName")
    private String aEnvironmentName;

    @XmlElement(name = "environmentClass")
    private String aEnvironmentClass;

    /**
     * For JAXB.
     */
    private ServerInfoRepresentation() {
        // Filled in by JAXB.
    }

    /**
     * Creates the representation to send.
     *
     * @param pEnvironmentName the name of the environment.
     * @param pEnvironmentClass the class of the environment; PROD for production.
     */
    public ServerInfoRepresentation(String pEnvironmentName, String pEnvironmentClass) {
        aEnvironmentName = pEnvironmentName;
        aEnvironmentClass = pEnvironmentClass;
    }

    /**
     * @return the name of the environment.
     */
    public String getEnvironmentName() {
        return aEnvironmentName;
    }

    /**
     * @return the class of the environment; PROD for production.
     */
    public String getEnvironmentClass() {
        return aEnvironmentClass;
    }
}
