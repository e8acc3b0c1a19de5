/*
 * Maps one instruction element of the configuration. Its state attribute goes through
 * InstructionEnumAdapter, and instances order by ascending sortIndex so UIResource can sort each
 * state's list.
 */
package com.velnenor.swup.ma.client.uiresources.configuration;

import com.velnenor.cs.ma.client.api.InstructionState;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * The instruction texts
 */
public class Instruction implements Comparable<Instruction> {

  @XmlAttribute(name = "stateValue")
  @XmlJavaTypeAdapter(InstructionEnumAdapter.class)
  private InstructionState aState;

  @XmlAttribute(name = "sortIndex")
  private int aSortIndex;

  @XmlAttribute(name = "text")
  private String aText;

  public InstructionState getState() {
    return aState;
  }

  public void setStateValue(String pState) {
    // Upper-cases the text before lookup, so "postupdate" and "POSTUPDATE" both give POSTUPDATE.
    aState = InstructionState.valueOf(pState.toUpperCase());
  }

  public int getSortIndex() {
    return aSortIndex;
  }

  public void setSortIndex(int pSortIndex) {
    aSortIndex = pSortIndex;
  }

  public String getText() {
    return aText;
  }

  public void setText(String pText) {
    aText = pText;
  }

  @Override
  public int compareTo(Instruction pO) {
    // Negative when this index is smaller: for indices 1 and 3 it gives -2, so index 1 sorts
    // first.
    return getSortIndex() - pO.getSortIndex();
  }

}
