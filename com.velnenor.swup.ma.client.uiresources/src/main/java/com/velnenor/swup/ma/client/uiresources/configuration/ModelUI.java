package com.velnenor.swup.ma.client.uiresources.configuration;

import jakarta.xml.bind.annotation.XmlAttribute;

/**
 * One model entry under a UIResource. Lookups match modelId or name exactly, and an entry with a
 * null value there never matches. imageName, when set, takes precedence over the product's image.
 */
public class ModelUI {

  @XmlAttribute(name = "modelId")
  private String aModelId;

  @XmlAttribute(name = "name")
  private String aName;

  @XmlAttribute(name = "imageName")
  private String aImageName;

  /**
   * @param pModelId the modelId to set
   */
  public void setModelId(String pModelId) {
    aModelId = pModelId;
  }

  /**
   * @return the modelId
   */
  public String getModelId() {
    return aModelId;
  }

  /**
   * @param pName the name to set
   */
  public void setName(String pName) {
    aName = pName;
  }

  /**
   * @return the name
   */
  public String getName() {
    return aName;
  }

  /**
   * @param pImageName the imageName to set
   */
  public void setImageName(String pImageName) {
    aImageName = pImageName;
  }

  /**
   * @return the imageName
   */
  public String getImageName() {
    return aImageName;
  }

  @Override
  public String toString() {
    return "ModelUI [aModelId=" + aModelId + ", aName=" + aName + ", aImageName=" + aImageName
          + "]";
  }
 
}
