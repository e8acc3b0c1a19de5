/*
 * Turns each UIResource element into an entry of a map keyed by product id. The map is a field, so
 * entries from successive calls on one adapter instance gather in the same map, and a later entry
 * with the same id replaces the earlier one.
 */
package com.velnenor.swup.ma.client.uiresources.configuration;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.client.api.util.ApiErrorCodes;

import jakarta.xml.bind.annotation.adapters.XmlAdapter;

import java.util.HashMap;
import java.util.Map;

public class UIResourceAdapter extends XmlAdapter<UIResource, Map<String, UIResource>> {

  private final static LoggerInterface aLogger = LoggingHandler.createLogger();

  private Map<String, UIResource> aProductUIResourceMap = new HashMap<String, UIResource>();

  @Override
  public Map<String, UIResource> unmarshal(UIResource pUIResource) throws Exception {

    // Elements with a null or empty product id are logged and skipped, and the map is returned
    // unchanged.
    if (pUIResource.getProductId() == null || pUIResource.getProductId().isEmpty()) {
      aLogger.warn(ApiErrorCodes.EC_C5_102, "Empty product id in UIResource");
      return aProductUIResourceMap;
    }

    aProductUIResourceMap.put(pUIResource.getProductId(), pUIResource);

    return aProductUIResourceMap;

  }

  @Override
  public UIResource marshal(Map<String, UIResource> map) throws Exception {
    return null;
  }

}
