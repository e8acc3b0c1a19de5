/*
 * Holds one product's UI configuration as bound from XML: product id, type, fallback image name,
 * model entries, market names and instructions. Image lookups match a model by name or by id and
 * build a path under images/, falling back to the product's own image. Instructions are grouped by
 * state and kept sorted by sort index, and a second map holds just their texts for callers. That
 * text map is built lazily from the bound instruction list on first access. Lists are created on
 * demand, so the list getters never return null.
 */
package com.velnenor.swup.ma.client.uiresources.configuration;

import com.velnenor.cs.ma.client.api.InstructionState;
import com.velnenor.cs.ma.client.api.product.MarketName;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * UIResource xml mapping
 */
public class UIResource {

  public static final String TYPE_PHONE = "phone";
  public static final String TYPE_TABLET = "tablet";
  public static final String TYPE_ACCESSORY = "accessory";
  /**
   * The phone type doubles as the fallback that UIResources uses when a product has no type or is
   * unknown.
   */
  public static final String TYPE_DEFAULT = TYPE_PHONE;
  public static final String TYPE_PROJECTOR = "projector";
  public static final String TYPE_AGENT = "agent";
  public static final String TYPE_DEVICE = "device";
  private static final String IMAGE_FOLDER = "images/";

  @XmlAttribute(name = "productId")
  private String aProductId;

  @XmlAttribute(name = "imageName")
  private String aImageName;

  @XmlElement(name = "ModelUI")
  private List<ModelUI> aModelUIList;

  @XmlElement(name = "MarketName")
  private List<MarketName> aMarketNames;

  @XmlAttribute(name = "type")
  private String aType;

  @XmlElement(name = "Instruction")
  private List<Instruction> aInstructions;

  private Map<InstructionState, List<String>> aInstructionMap;
  private Map<InstructionState, List<Instruction>> aInternalInstructionMap;

  /**
   * Getting default UI image path.
   * @return
   */
  String getDefaultImagePath() {
    // For image name "x.png" this gives "images/x.png"; without an image name there is no default
    // path.
    return getImageName() != null ? IMAGE_FOLDER + getImageName() : null;
  }

  public void setType(String pType) {
    aType = pType;
  }

  String getType() {
    return aType;
  }

  public void setProductId(String pProductId) {
    aProductId = pProductId;
  }

  String getProductId() {
    return aProductId;
  }

  public void setImageName(String pImageName) {
    aImageName = pImageName;
  }

  private String getImageName() {
    return aImageName;
  }

  String getImagePathFromModelName(String pModelName) {
    // Takes the first model whose name equals the argument. If that model has no image and neither
    // does this resource, the loop keeps going, so a later model with the same name can still
    // supply a path.
    for (ModelUI vModelUI : getModelUIList()) {
      if (vModelUI.getName() != null && vModelUI.getName().equals(pModelName)) {
        String vModelUIImageName = vModelUI.getImageName();
        if (vModelUIImageName != null) {
          return IMAGE_FOLDER + vModelUIImageName;
        }
        String vImageName = getImageName();
        if (vImageName != null) {
          return IMAGE_FOLDER + vImageName;
        }
      }
    }
    return null;
  }

  String getImagePathFromModelId(String pModelId) {
    for (ModelUI vModelUI : getModelUIList()) {
      // Same rules as the name lookup, but the match is on the model id.
      if (vModelUI.getModelId() != null && vModelUI.getModelId().equals(pModelId)) {
        String vModelUIImageName = vModelUI.getImageName();
        if (vModelUIImageName != null) {
          return IMAGE_FOLDER + vModelUIImageName;
        }
        String vImageName = getImageName();
        if (vImageName != null) {
          return IMAGE_FOLDER + vImageName;
        }
      }
    }
    return null;
  }

  public void addModelUI(ModelUI pModelUI) {
    getModelUIList().add(pModelUI);
  }

  List<ModelUI> getModelUIList() {
    if (aModelUIList == null) {
      aModelUIList = new ArrayList<ModelUI>();
    }
    return aModelUIList;
  }

  public void addMarketName(MarketName pMarketName) {
    getMarketNames().add(pMarketName);
  }

  List<MarketName> getMarketNames() {
    if (aMarketNames == null) {
      aMarketNames = new ArrayList<MarketName>();
    }
    return aMarketNames;
  }

  public void addInstruction(Instruction pInstruction) {
    // The internal map keeps Instruction objects per state. After each add, that list is re-sorted
    // and the state's text list is rebuilt, so the texts always follow sort index. For CONNECT,
    // adding index 2 "B" before index 1 "A" gives the texts ["A", "B"].
    List<Instruction> vList = getInternalInstructionMap().get(pInstruction.getState());
    if (vList == null) {
      vList = new ArrayList<Instruction>();
      getInternalInstructionMap().put(pInstruction.getState(), vList);
    }

    vList.add(pInstruction);
    Collections.sort(vList);
    getInstructions().put(pInstruction.getState(), getInstructionTexts(vList));
  }

  private Map<InstructionState, List<Instruction>> getInternalInstructionMap() {
    if (aInternalInstructionMap == null) {
      aInternalInstructionMap = new HashMap<InstructionState, List<Instruction>>();
    }
    return aInternalInstructionMap;
  }

  Map<InstructionState, List<String>> getInstructions() {
    if (aInstructionMap == null) {
      // The map is assigned before the loop because addInstruction calls back into this method.
      // The non-null field stops the build from starting again and from adding the bound
      // instructions twice.
      aInstructionMap = new HashMap<InstructionState, List<String>>();
      if (aInstructions != null) {
        for (Instruction vInstruction : aInstructions) {
          addInstruction(vInstruction);
        }
      }
    }
    return aInstructionMap;
  }

  private List<String> getInstructionTexts(List<Instruction> pList) {
    List<String> vReturnList = new ArrayList<String>();
    for (Instruction vInstruction : pList) {
      vReturnList.add(vInstruction.getText());
    }
    return vReturnList;
  }

  @Override
  public String toString() {
    return "UIResource [aProductId=" + aProductId + ", aImageName=" + aImageName
            + ", aModelUIList=" + aModelUIList + ", aMarketNames=" + aMarketNames
            + ", aType=" + aType + "]";
  }

}
