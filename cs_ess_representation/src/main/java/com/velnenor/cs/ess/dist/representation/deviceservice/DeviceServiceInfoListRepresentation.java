package com.velnenor.cs.ess.dist.representation.deviceservice;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElements;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of services, the answer of predownload, search and track links: {@code <services>} with
 * {@code <softwareServiceInfo>} and {@code <productServiceInfo>} elements.
 */
@XmlRootElement(name = "services")
public class DeviceServiceInfoListRepresentation {

    @XmlElements({
        @XmlElement(name = "softwareServiceInfo", type = SoftwareDeviceServiceInfoRepresentation.class),
        @XmlElement(name = "productServiceInfo", type = ProductDeviceServiceInfoRepresentation.class)
    })
    private List<AbstractDeviceServiceInfoRepresentation> aRepresentations = new ArrayList<>();

    /**
     * For JAXB.
     */
    private DeviceServiceInfoListRepresentation() {
        // Filled in by JAXB.
    }

    /**
     * Creates the representation to send.
     *
     * @param pRepresentations the services.
     */
    public DeviceServiceInfoListRepresentation(
            List<AbstractDeviceServiceInfoRepresentation> pRepresentations) {
        aRepresentations = pRepresentations;
    }

    /**
     * @return the services.
     */
    public List<AbstractDeviceServiceInfoRepresentation> getRepresentations() {
        return aRepresentations;
    }
}
