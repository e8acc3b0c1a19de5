/*
 * Wraps a lazily created list of FirmwareVersion records that callers fill in place.
 */
package com.velnenor.swup.ma.client.repair.api.types;

import java.util.ArrayList;
import java.util.List;

public class ArrayOfFirmwareVersions
{
  protected List<FirmwareVersion> firmwareversionElement;

  /**
   * Gets the value of the firmwareversion property.
   */
  public List<FirmwareVersion> getFirmwareversionElement()
  {
    // Later calls return this same instance, so additions made through it stay on this object.
    if (firmwareversionElement == null)
    {
      firmwareversionElement = new ArrayList<FirmwareVersion>();
    }
    return firmwareversionElement;
  }
}
