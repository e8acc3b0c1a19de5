package com.velnenor.cs.ess.dist.representation.deviceservice;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

/**
 * The answer of {@code /api/device-service/match/v2}: the services that match the device and any
 * problem found with it: {@code <matchResponse><services>...</services><deviceProblem>...</deviceProblem></matchResponse>}.
 */
@XmlRootElement(name = "matchResponse")
public class MatchResponseRepresentation {

    @XmlElement(name = "services")
    private DeviceServiceInfoListRepresentation aDeviceServiceInfoListRepresentation;

    @XmlElement(name = "deviceProblem")
    private String aDeviceProblemRepresentation;

    /**
     * For JAXB.
     */
    private MatchResponseRepresentation() {
        // Filled in by JAXB.
    }

    /**
     * Creates the representation to send.
     *
     * @param pDeviceServiceInfoListRepresentation the matching services.
     * @param pDeviceProblemRepresentation the name of the problem found with the device, or null.
     */
    public MatchResponseRepresentation(
            DeviceServiceInfoListRepresentation pDeviceServiceInfoListRepresentation,
            String pDeviceProblemRepresentation) {
        aDeviceServiceInfoListRepresentation = pDeviceServiceInfoListRepresentation;
        aDeviceProblemRepresentation = pDeviceProblemRepresentation;
    }

    /**
     * @return the matching services.
     */
    public DeviceServiceInfoListRepresentation getDeviceServiceInfoListRepresentation() {
        return aDeviceServiceInfoListRepresentation;
    }

    /**
     * @return the name of the problem found with the device, or null.
     */
    public String getDeviceProblemRepresentation() {
        return aDeviceProblemRepresentation;
    }
}
