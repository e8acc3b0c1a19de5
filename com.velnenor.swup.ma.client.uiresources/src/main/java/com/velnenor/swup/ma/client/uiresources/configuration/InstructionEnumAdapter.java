/*
 * Turns the stateValue attribute text into an InstructionState for Instruction, matching exact
 * uppercase names only.
 */
package com.velnenor.swup.ma.client.uiresources.configuration;

import com.velnenor.cs.ma.client.api.InstructionState;

import jakarta.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Instruction xml adapter
 */
public class InstructionEnumAdapter extends XmlAdapter<String, InstructionState> {

  @Override
  public InstructionState unmarshal(String value) {
    if (value.equals("CONNECTED")) {
      return InstructionState.CONNECTED;
    } else if (value.equals("POSTUPDATE")) {
      return InstructionState.POSTUPDATE;
    } else if (value.equals("SUMMARY")) {
      return InstructionState.SUMMARY;
    }
    // Any other text, including "CONNECT" or lowercase "connected", falls through to CONNECT.
    return InstructionState.CONNECT;
  }

  @Override
  public String marshal(InstructionState value) {
    return "0";
  }

}
