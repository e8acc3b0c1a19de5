/*
 * Wraps a lazily created list of DeviceConnection records that callers fill in place.
 */
package com.velnenor.swup.ma.client.repair.api.types;

import java.util.ArrayList;
import java.util.List;

public class ArrayOfDeviceConnections
{
  protected List<DeviceConnection> deviceconnectionElement;

  /**
   * Gets the value of the deviceconnection property.
   */
  public List<DeviceConnection> getDeviceconnectionElement()
  {
    // The first call creates the list, so the getter never returns null.
    if (deviceconnectionElement == null)
    {
      deviceconnectionElement = new ArrayList<DeviceConnection>();
    }
    return deviceconnectionElement;
  }
}
