package com.velnenor.cs.ess.dist.representation.product.v2;

import jakarta.xml.bind.annotation.XmlElement;

import java.util.ArrayList;
import java.util.List;

/**
 * A model of a hardware variant.
 */
public class ModelRepresentation {

    @XmlElement(name = "modelId")
    private String aModelId;

    @XmlElement(name = "name")
    private String aName;

    @XmlElement(name = "hwVariantId")
    private String aHwVariantId;

    @XmlElement(name = "alias")
    private List<String> aAliases = new ArrayList<>();

    @XmlElement(name = "lastModified")
    private Long aLastModified;

    @XmlElement(name = "eos")
    private boolean aEos;

    /**
     * For JAXB.
     */
    private ModelRepresentation() {
        // Filled in by JAXB.
    }

    /**
     * Creates the representation to send.
     *
     * @param pModelId the id of the model.
     * @param pName the name of the model.
     * @param pHwVariantId the id of the model's hardware variant.
     * @param pAliases other names of the model.
     * @param pLastModified when the model last changed, in milliseconds since the epoch.
     * @param pEos whether the model's support has ended.
     */
    public ModelRepresentation(String pModelId, String pName, String pHwVariantId, List<String> pAliases,
            Long pLastModified, boolean pEos) {
        aModelId = pModelId;
        aName = pName;
        aHwVariantId = pHwVariantId;
        aAliases = pAliases;
        aLastModified = pLastModified;
        aEos = pEos;
    }

    /**
     * @return the id of the model.
     */
    public String getModelId() {
        return aModelId;
    }

    /**
     * @return the name of the model.
     */
    public String getName() {
        return aName;
    }

    /**
     * @return the id of the model's hardware variant.
     */
    public String getHwVariantId() {
        return aHwVariantId;
    }

    /**
     * @return other names of the model.
     */
    public List<String> getAliases() {
        return aAliases;
    }

    /**
     * @return when the model last changed, in milliseconds since the epoch.
     */
    public Long getLastModified() {
        return aLastModified;
    }

    /**
     * @return whether the model's support has ended.
     */
    public boolean isEos() {
        return aEos;
    }
}
