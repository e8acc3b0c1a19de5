package com.velnenor.cs.ess.dist.representation.deviceservice;

import com.velnenor.cs.ess.dist.representation.file.FileResourceRepresentation;
import com.velnenor.cs.ess.shared.service.security.SecurityStateType;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A software service with its components and files, the answer of the service's link:
 * {@code <softwareService>}.
 */
@XmlRootElement(name = "softwareService")
public class SoftwareDeviceServiceRepresentation extends SoftwareDeviceServiceInfoRepresentation {

    @XmlElement(name = "softwareComponent")
    private List<SoftwareComponentRepresentation> aSoftwareComponents = new ArrayList<>();

    @XmlElement(name = "fileResource")
    private List<FileResourceRepresentation> aFileResources = new ArrayList<>();

    @XmlElement(name = "hwCustomizationKey")
    private Set<String> aHWCustomizationKeys = new HashSet<>();

    @XmlElement(name = "hwSetupKey")
    private String aHwSetupKey;

    @XmlElement(name = "securityStateType")
    private SecurityStateType aSecurityStateType;

    /**
     * Creates an empty representation; the setters fill it.
     */
    public SoftwareDeviceServiceRepresentation() {
        // Filled in by the setters or by JAXB.
    }

    /**
     * @return the software components.
     */
    public List<SoftwareComponentRepresentation> getSoftwareComponents() {
        return aSoftwareComponents;
    }

    /**
     * @param pSoftwareComponents the software components.
     */
    public void setSoftwareComponents(List<SoftwareComponentRepresentation> pSoftwareComponents) {
        aSoftwareComponents = pSoftwareComponents;
    }

    /**
     * @return the files of the service.
     */
    public List<FileResourceRepresentation> getFileResources() {
        return aFileResources;
    }

    /**
     * @param pFileResources the files of the service.
     */
    public void setFileResources(List<FileResourceRepresentation> pFileResources) {
        aFileResources = pFileResources;
    }

    /**
     * @return the keys of the hardware customizations the software fits.
     */
    public Set<String> getHWCustomizationKeys() {
        return aHWCustomizationKeys;
    }

    /**
     * @param pHWCustomizationKeys the keys of the hardware customizations the software fits.
     */
    public void setHWCustomizationKeys(Set<String> pHWCustomizationKeys) {
        aHWCustomizationKeys = pHWCustomizationKeys;
    }

    /**
     * @return the key of the hardware setup.
     */
    public String getHwSetupKey() {
        return aHwSetupKey;
    }

    /**
     * @param pHwSetupKey the key of the hardware setup.
     */
    public void setHwSetupKey(String pHwSetupKey) {
        aHwSetupKey = pHwSetupKey;
    }

    /**
     * @return the security state type the software is for.
     */
    public SecurityStateType getSecurityStateType() {
        return aSecurityStateType;
    }

    /**
     * @param pSecurityStateType the security state type the software is for.
     */
    public void setSecurityStateType(SecurityStateType pSecurityStateType) {
        aSecurityStateType = pSecurityStateType;
    }
}
