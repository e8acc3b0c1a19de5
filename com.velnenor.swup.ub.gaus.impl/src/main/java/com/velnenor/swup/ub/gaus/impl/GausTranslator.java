package com.velnenor.swup.ub.gaus.impl;

import com.google.gson.JsonObject;
import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.client.eventservice.api.events.ub.UBAttributeKey;
import com.velnenor.cs.ma.client.eventservice.api.events.ub.UserBehaviorInfo;
import com.velnenor.swup.ub.gaus.api.exceptions.InvalidDataException;

import java.util.List;
import java.util.Map;

/**
 * GausTranslator
 * 
 * This class is responsible for translating tracking information
 * into a format Gaus can handle
 * 
 */
public class GausTranslator {

  private static LoggerInterface aLogger = LoggingHandler.createLogger();

  /** Event */
  private static final String PROPERTY_EVENT = "event";

  /** Event timestamp */
  private static final String PROPERTY_TIMESTAMP = "timestamp";
  
  /** Event category - Can contain the activity */
  private static final String PROPERTY_EVENT_CATEGORY = "category";

  /** Event Type - TYPE (String) of a user behavior event */
  private static final String PROPERTY_TYPE = "type";

  /** Event Label - LABEL (String) presenting additional information for an event */
  private static final String PROPERTY_LABEL = "label";

  /** Event Value - VALUE (String) presenting additional information for an event */
  private static final String PROPERTY_VALUE = "value";

  /** Event Numeric Value */
  private static final String PROPERTY_VALUE_NUMERIC = "value-numeric";

  /** USB Speed */
  private static final String PROPERTY_USB_SPEED = "usb-speed";

  /** Download Speed */
  private static final String PROPERTY_DL_SPEED_NUMERIC = "dl-speed-numeric";

  /**
   * Convert UserBehavior info according the GAus template
   * @param pList containing UserBehavior info coming from swup
   * @return JsonObject with the data in the JSON format specified by Gaus
   * @throws InvalidDataException if an event lacks the required attributes
   */
  public JsonObject[] translateInfo(List<UserBehaviorInfo> pList) throws InvalidDataException {
    // The output keeps the list's order and length. The first invalid event throws, and nothing is
    // returned.
    JsonObject[] vJsonObjects = new JsonObject[pList.size()];
    for (int i = 0; i < pList.size(); i++) {
      UserBehaviorInfo vInfo = pList.get(i);
      checkValidData(vInfo);
      JsonObject vJsonBody = new JsonObject();
      vJsonBody.add(PROPERTY_EVENT, buildJSONEvent(vInfo));
      vJsonObjects[i] = vJsonBody;
    }
    aLogger.trace("GAUS Translator created " + pList.size() + " event(s).");
    return vJsonObjects;
  }

  /**
   * Generates a single Json representation of the specified user behavior info
   *
   * @param vInfo
   *          User behavior info
   * @return Json representation of the event
   */
  private JsonObject buildJSONEvent(UserBehaviorInfo vInfo) {
    JsonObject vJsonEvent = new JsonObject();
    Map<UBAttributeKey, String> vMap = vInfo.getAttributeMap();

    // Gson stores a null value as JSON null. Timestamp, category and label can therefore appear as
    // null.
    vJsonEvent.addProperty(PROPERTY_TIMESTAMP, vInfo.getTimestamp());
    vJsonEvent.addProperty(PROPERTY_EVENT_CATEGORY, vMap.get(UBAttributeKey.CATEGORY));
    vJsonEvent.addProperty(PROPERTY_TYPE, vInfo.getType().getEventTypeKey());
    vJsonEvent.addProperty(PROPERTY_LABEL, vMap.get(UBAttributeKey.LABEL));

    // Optional attributes are left out entirely when absent, not written as null.
    if (vMap.get(UBAttributeKey.EVENT_VALUE) != null) {
      vJsonEvent.addProperty(PROPERTY_VALUE, vMap.get(UBAttributeKey.EVENT_VALUE));
    }

    if (vMap.get(UBAttributeKey.EVENT_NUMERIC_VALUE) != null) {
      // A non-numeric value throws NumberFormatException, which is not caught here. In sendRUM it
      // turns the whole batch into a false return.
      vJsonEvent.addProperty(PROPERTY_VALUE_NUMERIC, Long.parseLong(vMap.get(UBAttributeKey.EVENT_NUMERIC_VALUE)));
    }

    if (vMap.get(UBAttributeKey.USB_SPEED) != null) {
      vJsonEvent.addProperty(PROPERTY_USB_SPEED, vMap.get(UBAttributeKey.USB_SPEED));
    }

    if (vMap.get(UBAttributeKey.DL_SPEED_NUMERIC) != null) {
      vJsonEvent.addProperty(PROPERTY_DL_SPEED_NUMERIC, Long.parseLong(vMap.get(UBAttributeKey.DL_SPEED_NUMERIC)));
    }

    return vJsonEvent;
  }

  /**
   * The map must be non-null and non-empty, and must contain the CATEGORY and LABEL keys. Only key
   * presence is checked, so their values may still be null.
   */
  private static void checkValidData(UserBehaviorInfo pInfo) throws InvalidDataException {

    Map<UBAttributeKey, String> vMap = pInfo.getAttributeMap();

    if (vMap == null || vMap.isEmpty()) {
      throw new InvalidDataException("Gaus attribute data must be set for all Gaus events. Failed for: "
        + pInfo.getType().toString() + " (" + pInfo.getEventID() + ")");
    }
    else if (!(vMap.containsKey(UBAttributeKey.CATEGORY) && vMap.containsKey(UBAttributeKey.LABEL))) {
      throw new InvalidDataException("Gaus events must contain Category and Label. Failed for: "
        + pInfo.getType().toString() + " (" + pInfo.getEventID() + ")");
    }
  }

}
