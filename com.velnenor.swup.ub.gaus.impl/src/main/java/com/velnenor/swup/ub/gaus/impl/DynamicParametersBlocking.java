package com.velnenor.swup.ub.gaus.impl;

import com.sony.gaus.client.GausStorageBlocking;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class that implements GausDynamicParameterStorageBlocking the interface needed by the GAUS client.
 * It represents the dynamic parameters to be sent with every package to Gaus
 */
public class DynamicParametersBlocking implements GausStorageBlocking.GausDynamicParameterStorageBlocking {

  /**
   * All values are fixed at construction and are sent unchanged with every report.
   */
  private String aClientName;
  private String aClientVersion;
  private String aHardwareId;
  private String aUserLanguage;
  private String aClientLanguage;
  private String aCpuArch;
  private String aOsName;
  private String aOsVersion;
  private String aScreenSize;
  private String aScreenResolution;

  /** Client Name */
  public static final String PROPERTY_CLIENT_NAME = "client-name";

  /** Client Version */
  public static final String PROPERTY_CLIENT_VERSION = "client-version";

  /** HW ID Gaus property */
  private static final String PROPERTY_HW_ID = "hardware-id";

  /** User Selected Language */
  private static final String PROPERTY_USER_LANGUAGE = "user-language";

  /** Client Language */
  private static final String PROPERTY_CLIENT_LANGUAGE = "client-language";

  /** CPU architecture */
  private static final String PROPERTY_CPU_ARCHITECTURE = "cpu-arch";

  /**  OS Name */
  private static final String PROPERTY_OS_NAME = "os-name";

  /**  OS Version */
  private static final String PROPERTY_OS_VERSION = "os-version";

  /**  Screen size */
  private static final String PROPERTY_SCREEN_SIZE = "screen-size";

  /**  Screen Resolution */
  private static final String PROPERTY_SCREEN_RESOLUTION = "screen-resolution";

  /**
  * Constructs the dynamic parameter storage blocking
  * @param pClientName
  * @param pClientVersion
  * @param pHardwareId
  * @param pUserLanguage
  * @param pClientLanguage
  * @param pCpuArch
  * @param pOsName
  * @param pOsVersion
  * @param pScreenSize
  * @param pScreenResolution
  */
  public DynamicParametersBlocking(String pClientName, String pClientVersion, String pHardwareId, String pUserLanguage,
        String pClientLanguage, String pCpuArch, String pOsName, String pOsVersion, String pScreenSize,
        String pScreenResolution) {
    // Nothing is checked here. A null argument is only detected later, when dynamicParameters
    // builds its lists.
    aClientName = pClientName;
    aClientVersion = pClientVersion;
    aHardwareId = pHardwareId;
    aUserLanguage = pUserLanguage;
    aClientLanguage = pClientLanguage;
    aCpuArch = pCpuArch;
    aOsName = pOsName;
    aOsVersion = pOsVersion;
    aScreenSize = pScreenSize;
    aScreenResolution = pScreenResolution;
  }

  /**
   * Builds a new mutable map on each call, with each of the ten keys mapped to a one-element list.
   * Callers may change the result without affecting this object.
   */
  @Override
  public Map<String, List<String>> dynamicParameters() {
    Map<String, List<String>> vMap = new HashMap<>();
    // List.of rejects null, so any null field makes this method throw NullPointerException instead
    // of sending an empty value.
    vMap.put(PROPERTY_CLIENT_NAME, List.of(aClientName));
    vMap.put(PROPERTY_CLIENT_VERSION, List.of(aClientVersion));
    vMap.put(PROPERTY_HW_ID, List.of(aHardwareId));
    vMap.put(PROPERTY_USER_LANGUAGE, List.of(aUserLanguage));
    vMap.put(PROPERTY_CLIENT_LANGUAGE, List.of(aClientLanguage));
    vMap.put(PROPERTY_CPU_ARCHITECTURE, List.of(aCpuArch));
    vMap.put(PROPERTY_OS_NAME, List.of(aOsName));
    vMap.put(PROPERTY_OS_VERSION, List.of(aOsVersion));
    vMap.put(PROPERTY_SCREEN_SIZE, List.of(aScreenSize));
    vMap.put(PROPERTY_SCREEN_RESOLUTION, List.of(aScreenResolution));
    return vMap;
  }
}
