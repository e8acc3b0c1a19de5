package com.velnenor.cs.ess.dist.representation.deviceservice;

import com.velnenor.cs.ess.dist.representation.Link;
import com.velnenor.cs.ess.shared.service.LogicType;
import com.velnenor.cs.ess.shared.service.ReleaseState;

import jakarta.xml.bind.annotation.XmlElement;

import java.util.HashSet;
import java.util.Set;

/**
 * What every service the server offers for a device has in common.
 */
public abstract class AbstractDeviceServiceInfoRepresentation {

    @XmlElement(name = "id")
    private String aId;

    @XmlElement(name = "name")
    private String aName;

    @XmlElement(name = "modelId")
    private String aModelId;

    @XmlElement(name = "modelName")
    private String aModelName;

    @XmlElement(name = "logicType")
    private LogicType aLogicType;

    @XmlElement(name = "link")
    private Link aLink;

    @XmlElement(name = "productId")
    private String aProductId;

    @XmlElement(name = "productName")
    private String aProductName;

    @XmlElement(name = "releaseState")
    private ReleaseState aReleaseState;

    @XmlElement(name = "antiRollbackCounter")
    private Set<AntiRollbackCounterRepresentation> aAntiRollbackCounters = new HashSet<>();

    /**
     * Creates an empty representation; the setters fill it.
     */
    protected AbstractDeviceServiceInfoRepresentation() {
        // Filled in by the setters or by JAXB.
    }

    /**
     * @return the id of the service.
     */
    public String getId() {
        return aId;
    }

    /**
     * @param pId the id of the service.
     */
    public void setId(String pId) {
        aId = pId;
    }

    /**
     * @return the name of the service.
     */
    public String getName() {
        return aName;
    }

    /**
     * @param pName the name of the service.
     */
    public void setName(String pName) {
        aName = pName;
    }

    /**
     * @return the id of the model the service is for.
     */
    public String getModelId() {
        return aModelId;
    }

    /**
     * @param pModelId the id of the model the service is for.
     */
    public void setModelId(String pModelId) {
        aModelId = pModelId;
    }

    /**
     * @return the name of the model the service is for.
     */
    public String getModelName() {
        return aModelName;
    }

    /**
     * @param pModelName the name of the model the service is for.
     */
    public void setModelName(String pModelName) {
        aModelName = pModelName;
    }

    /**
     * @return the kind of logic that runs the service.
     */
    public LogicType getLogicType() {
        return aLogicType;
    }

    /**
     * @param pLogicType the kind of logic that runs the service.
     */
    public void setLogicType(LogicType pLogicType) {
        aLogicType = pLogicType;
    }

    /**
     * @return the link to the service's details.
     */
    public Link getLink() {
        return aLink;
    }

    /**
     * @param pLink the link to the service's details.
     */
    public void setLink(Link pLink) {
        aLink = pLink;
    }

    /**
     * @return the id of the product the service is for.
     */
    public String getProductId() {
        return aProductId;
    }

    /**
     * @param pProductId the id of the product the service is for.
     */
    public void setProductId(String pProductId) {
        aProductId = pProductId;
    }

    /**
     * @return the name of the product the service is for.
     */
    public String getProductName() {
        return aProductName;
    }

    /**
     * @param pProductName the name of the product the service is for.
     */
    public void setProductName(String pProductName) {
        aProductName = pProductName;
    }

    /**
     * @return the release state of the service.
     */
    public ReleaseState getReleaseState() {
        return aReleaseState;
    }

    /**
     * @param pReleaseState the release state of the service.
     */
    public void setReleaseState(ReleaseState pReleaseState) {
        aReleaseState = pReleaseState;
    }

    /**
     * @return the anti-rollback counters the service sets.
     */
    public Set<AntiRollbackCounterRepresentation> getAntiRollbackCounters() {
        return aAntiRollbackCounters;
    }

    /**
     * @param pAntiRollbackCounters the anti-rollback counters the service sets.
     */
    public void setAntiRollbackCounters(Set<AntiRollbackCounterRepresentation> pAntiRollbackCounters) {
        aAntiRollbackCounters = pAntiRollbackCounters;
    }
}
