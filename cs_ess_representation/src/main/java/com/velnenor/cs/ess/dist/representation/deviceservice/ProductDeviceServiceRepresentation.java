package com.velnenor.cs.ess.dist.representation.deviceservice;

import com.velnenor.cs.ess.dist.representation.file.FileResourceRepresentation;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.List;

/**
 * A product service with its files, the answer of the service's link: {@code <productService>}.
 */
@XmlRootElement(name = "productService")
public class ProductDeviceServiceRepresentation extends ProductDeviceServiceInfoRepresentation {

    @XmlElement(name = "fileResource")
    private List<FileResourceRepresentation> aFileResources = new ArrayList<>();

    /**
     * Creates an empty representation; the setters fill it.
     */
    public ProductDeviceServiceRepresentation() {
        // Filled in by the setters or by JAXB.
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
}
