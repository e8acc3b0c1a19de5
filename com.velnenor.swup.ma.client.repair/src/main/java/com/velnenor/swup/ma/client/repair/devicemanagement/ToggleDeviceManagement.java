/*
 * Starts or stops the Device Management OSGi service on request and reports the state the service
 * ends up in. Each call to toggle looks the service up through this bundle's context.
 * getDeviceManagement stores the service reference in aServiceReference, and
 * releaseDeviceManagement later ungets it and clears the field. When starting, toggle passes a
 * filter so that device management only creates devices whose VID/PID is listed for FxTool or S1.
 */
package com.velnenor.swup.ma.client.repair.devicemanagement;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.fxtool.FxToolConstants;
import com.velnenor.cs.device.io.generic.connection.DeviceConfig;
import com.velnenor.cs.device.io.generic.connection.device.DeviceCreationFilter;
import com.velnenor.cs.device.io.mgmnt.DeviceManagement;
import com.velnenor.cs.device.io.s1.S1Constants;
import com.velnenor.cs.osdeviceservice.api.DeviceNode;
import com.velnenor.cs.osdeviceservice.api.VidPid;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;

/**
 * ToggleDeviceManagement is a class that will enable/disable the Device
 * Management.
 */
public class ToggleDeviceManagement {
  
  private static LoggerInterface aLogger = LoggingHandler.createLogger();

  /**
   * Holds the reference from the latest successful lookup, so that each getService is matched by
   * one ungetService in releaseDeviceManagement.
   */
  private ServiceReference<DeviceManagement> aServiceReference;

  /**
   * A second call does nothing, because the field is nulled right after the unget.
   */
  private void releaseDeviceManagement() {
    if (aServiceReference != null) {
      FrameworkUtil.getBundle(getClass()).getBundleContext().ungetService(aServiceReference);
      aServiceReference = null;
    }
  }

  /**
   * When no service is registered, this returns null and leaves aServiceReference untouched.
   * Otherwise it records the reference, and the caller must call releaseDeviceManagement once it
   * is done with the returned object.
   */
  private DeviceManagement getDeviceManagement() {
    BundleContext vBundleContext = FrameworkUtil.getBundle(getClass()).getBundleContext();
    ServiceReference<DeviceManagement> vServiceReference = vBundleContext.getServiceReference(DeviceManagement.class);
    if (vServiceReference == null) {
      return null;
    }
    aServiceReference = vServiceReference;
    return vBundleContext.getService(vServiceReference);
  }
  
  /**
   * Toggles the Device Management. If the Device Management is unavailable then a
   * false value is returned.
   *  
   * @param pEnable - if Device Management shall be enabled or not
   * @return true if Device Management is enabled
   */
  public boolean toggle(boolean pEnable) {
    
    DeviceManagement vDeviceManagement = getDeviceManagement();
    if (vDeviceManagement == null) {
      aLogger.warn("Ignoring request to toggle device management. Device management not found.");
      return false;
    }
    
    boolean vIsEnabled = vDeviceManagement.isActive();    
    // The service is already in the requested state, so it is neither started nor stopped again.
    // The reference is still released before returning.
    if (vIsEnabled == pEnable) { 
      aLogger.info("Ignoring request to toggle device management, already set (enabled: " + vIsEnabled + ")");
      releaseDeviceManagement();
      return vIsEnabled;
    }
    if (pEnable) {
      // Only FxTool and S1 devices are created.
      aLogger.info("Starting Device management...");
      // Admits a device only if its VidPid equals an entry in FXTOOL_VIDPIDS or S1_VIDPIDS, so
      // every other attached device is skipped.
      DeviceCreationFilter vDevCreationFilter = new DeviceCreationFilter() {
        @Override
        public boolean shallDeviceBeCreated(DeviceNode pDeviceNode, DeviceConfig pDeviceIdentification) {
          VidPid vVidPid = pDeviceNode.getVidPid();
          for (VidPid vSupportedVidPid : FxToolConstants.FXTOOL_VIDPIDS) {
            if (vVidPid.equals(vSupportedVidPid)) {
              return true;
            }
          }
          for (VidPid vSupportedVidPid : S1Constants.S1_VIDPIDS) {
            if (vVidPid.equals(vSupportedVidPid)) {
              return true;
            }
          }
          return false;
        }
      };
      vDeviceManagement.start(vDevCreationFilter);
      aLogger.info("Device management started");
    } else {
      aLogger.info("Stopping Device management...");
      vDeviceManagement.stop();
      aLogger.info("Device management stopped");
    }    
    // The result is read back from the service instead of being taken from pEnable, so a start or
    // stop that did not take effect returns the real state. It is read before the release because
    // the service object is not used after ungetService.
    boolean vResult = vDeviceManagement.isActive();
    releaseDeviceManagement();
    return vResult;
  }
}
