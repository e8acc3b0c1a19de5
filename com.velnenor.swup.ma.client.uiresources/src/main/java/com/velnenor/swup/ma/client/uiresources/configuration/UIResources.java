/*
 * Root of the parsed configuration: default resources per type, plus a map of product resources
 * keyed by product id. Each query first looks at the product's own resource and, when that yields
 * nothing, falls back to the default resource for the product's type. The type comes from the
 * product's type attribute, or from the product whose model matches a name, and otherwise is
 * phone. When no default exists for that type, the fallbacks return null for images and empty
 * collections for market names and instructions.
 */
package com.velnenor.swup.ma.client.uiresources.configuration;

import com.velnenor.cs.ma.client.api.InstructionState;
import com.velnenor.cs.ma.client.api.product.MarketName;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * UIResources xml mapping
 */
@XmlRootElement(name = "UIResources")
public class UIResources {

  @XmlElement(name = "DefaultPhoneUIResource")
  private UIResource aDefaultPhoneUIResource;

  @XmlElement(name = "DefaultTabletUIResource")
  private UIResource aDefaultTabletUIResource;

  @XmlElement(name = "DefaultAccessoryUIResource")
  private UIResource aDefaultAccessoryUIResource;

  @XmlElement(name = "DefaultProjectorUIResource")
  private UIResource aDefaultProjectorUIResource;

  @XmlElement(name = "DefaultAgentUIResource")
  private UIResource aDefaultAgentUIResource;

  @XmlElement(name = "DefaultDeviceUIResource")
  private UIResource aDefaultDeviceUIResource;

  /**
   * Filled through UIResourceAdapter, which collects the repeated UIResource elements into this
   * map.
   */
  @XmlElement(name = "UIResource")
  @XmlJavaTypeAdapter(UIResourceAdapter.class)
  private Map<String, UIResource> aProductUIResourceMap;

  private Map<String, UIResource> getProductUIResourceMap() {
    // Created on demand so lookups still work when the file has no UIResource elements.
    if (aProductUIResourceMap == null) {
      aProductUIResourceMap = new HashMap<String, UIResource>();
    }
    return aProductUIResourceMap;
  }

  public void setDefaultPhoneUIResource(UIResource pDefaultPhoneUIResource) {
    aDefaultPhoneUIResource = pDefaultPhoneUIResource;
  }

  public void setDefaultTabletUIResource(UIResource pDefaultTabletUIResource) {
    aDefaultTabletUIResource = pDefaultTabletUIResource;
  }

  public void setDefaultAccessoryUIResource(UIResource pDefaultAccessoryUIResource) {
    aDefaultAccessoryUIResource = pDefaultAccessoryUIResource;
  }

  public void setDefaultProjectorUIResource(UIResource pDefaultProjectorUIResource) {
    aDefaultProjectorUIResource = pDefaultProjectorUIResource;
  }

  public void setDefaultAgentUIResource(UIResource pDefaultAgentUIResource) {
    aDefaultAgentUIResource = pDefaultAgentUIResource;
  }

  public void setDefaultDeviceUIResource(UIResource pDefaultDeviceUIResource) {
    aDefaultDeviceUIResource = pDefaultDeviceUIResource;
  }

  public UIResource getDefaultUIResource(String pType) {
    // Both type helpers below fall back to TYPE_DEFAULT, so calls from this class never pass null.
    // A type string with no case here, such as "watch", yields no default.
    switch (pType) {
      case UIResource.TYPE_TABLET:
        return aDefaultTabletUIResource;
      case UIResource.TYPE_ACCESSORY:
        return aDefaultAccessoryUIResource;
      case UIResource.TYPE_PROJECTOR:
        return aDefaultProjectorUIResource;
      case UIResource.TYPE_PHONE:
        return aDefaultPhoneUIResource;
      case UIResource.TYPE_AGENT:
        return aDefaultAgentUIResource;
      case UIResource.TYPE_DEVICE:
        return aDefaultDeviceUIResource;
      default:
        return null;
    }
  }

  public String getImagePathFromModel(String pProductId, String pModel, boolean pDefaultIfMissing) {

    // Within this one product, the model id is tried before the model name.
    UIResource vUIResource = getProductUIResourceMap().get(pProductId);

    if (vUIResource != null) {
      //First search for id
      String vImagePath = vUIResource.getImagePathFromModelId(pModel);
      if (vImagePath != null) {
        return vImagePath;
      }
      vImagePath = vUIResource.getImagePathFromModelName(pModel);
      if (vImagePath != null) {
        return vImagePath;
      }
    }

    //either model wasnt present or we want default of product
    //get the type from product if it exists
    String vType = getTypeFromProdId(pProductId);

    // Reached when the product is unknown or no model matched. For an unknown product, a true flag
    // gives the phone default's image path; a false flag gives null.
    return pDefaultIfMissing && getDefaultUIResource(vType) != null ? getDefaultUIResource(vType).getDefaultImagePath() : null;
  }

  public String getImagePathFromModelName(String pModelName) {

    // Searches every product, and HashMap order is unspecified, so when several products list the
    // same model name the one used is not fixed.
    for (UIResource vUIResource : getProductUIResourceMap().values()) {
      String vImagePath = vUIResource.getImagePathFromModelName(pModelName);
      if (vImagePath != null) {
        return vImagePath;
      }
    }

    //could not find image with model, trying get type and then Default of type
    String vType = getTypeFromModelName(pModelName);

    // The type comes from the first product with a matching model name and a non-null type, and
    // otherwise is phone.
    return getDefaultUIResource(vType) != null ? getDefaultUIResource(vType).getDefaultImagePath() : null;
  }

  public List<MarketName> getMarketNames(String pProductId) {
    UIResource vUIResource = getProductUIResourceMap().get(pProductId);
    if (vUIResource != null) {
      List<MarketName> vMarketNames = vUIResource.getMarketNames();
      // An empty market name list counts as missing, so the type default's names are used instead.
      if (!vMarketNames.isEmpty()) {
        return vMarketNames;
      }
    }

    String vType = getTypeFromProdId(pProductId);
    return getDefaultUIResource(vType) != null ? getDefaultUIResource(vType).getMarketNames() : new ArrayList<>();
  }

  public Map<InstructionState, List<String>> getInstructionsFromProdId(String pProductId) {
    UIResource vUIResource = getProductUIResourceMap().get(pProductId);
    if (vUIResource != null) {
      Map<InstructionState, List<String>> vInstructions = vUIResource.getInstructions();
      // Likewise, an empty instruction map falls back to the type default's instructions.
      if (!vInstructions.isEmpty()) {
        return vInstructions;
      }
    }

    String vType = getTypeFromProdId(pProductId);
    return getDefaultUIResource(vType) != null ? getDefaultUIResource(vType).getInstructions() : new HashMap<>();
  }

  private String getTypeFromProdId(String pProductId) {
    UIResource vUIResource = getProductUIResourceMap().get(pProductId);
    if (vUIResource != null) {
      String vType = vUIResource.getType();
      if (vType != null) {
        return vType;
      }
    }

    // Also used when the product exists but has no type attribute.
    return UIResource.TYPE_DEFAULT;
  }

  private String getTypeFromModelName(String pModelName) {
    for (UIResource vUIResource : getProductUIResourceMap().values()) {
      for (ModelUI vModelUI : vUIResource.getModelUIList()) {
        // A matching model under a product with no type does not end the search; later products
        // are still checked.
        if (vModelUI.getName() != null && vModelUI.getName().equals(pModelName)) {
          String vType = vUIResource.getType();
          if (vType != null) {
            return vType;
          }
        }
      }

    }
    return UIResource.TYPE_DEFAULT;
  }
}
