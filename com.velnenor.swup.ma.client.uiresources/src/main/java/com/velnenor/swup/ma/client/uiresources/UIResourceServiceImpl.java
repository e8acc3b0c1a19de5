/*
 * Serves product UI data from a classpath XML configuration and publishes it as a
 * UIResourceService in the OSGi registry: market names, per-state instruction texts and device
 * images. start and stop register and unregister this object through the bundle context. Each
 * query first gets the parsed configuration, which is loaded on first use through the shared
 * ResourceImporter singleton and then cached. Image queries resolve a path through the
 * configuration, then read that classpath resource into a byte array.
 */
package com.velnenor.swup.ma.client.uiresources;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.client.api.InstructionState;
import com.velnenor.cs.ma.client.api.UIResourceService;
import com.velnenor.cs.ma.client.api.product.MarketName;
import com.velnenor.cs.ma.client.api.util.ApiErrorCodes;
import com.velnenor.swup.ma.client.uiresources.configuration.ResourceImporter;
import com.velnenor.swup.ma.client.uiresources.configuration.UIResourceException;
import com.velnenor.swup.ma.client.uiresources.configuration.UIResources;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * UI Resource service implementation
 */
public class UIResourceServiceImpl implements UIResourceService {
  private static final String CONFIGURATION_FILE = "UIResources.xml";

  private BundleContext aContext;
  private ServiceRegistration<UIResourceService> aServiceRegistration;

  private final static LoggerInterface aLogger = LoggingHandler.createLogger();

  private UIResources aUIResources;

  /**
   * Constructor
   * @param pContext
   */
  public UIResourceServiceImpl(final BundleContext pContext) {
    aContext = pContext;
  }

  public void start() {
    // The guard makes repeated start calls register only once.
    if (aServiceRegistration == null) {
      aServiceRegistration = aContext.registerService(UIResourceService.class, this, null);
    }
  }

  public void stop() {
    if (aServiceRegistration != null) {
      aServiceRegistration.unregister();
      aServiceRegistration = null;
    }
  }

  /**
   * Returns null for a null path, for a resource the class loader cannot find, or for a read
   * failure; otherwise returns the whole content, read in 4096-byte chunks.
   */
  private byte[] getImageBytes(String pUIResourcePath) {
    try {

      if (pUIResourcePath == null) {
        return null;
      }
      InputStream vInp = this.getClass().getClassLoader().getResourceAsStream(pUIResourcePath);
      if (vInp == null) {
        return null;
      }

      ByteArrayOutputStream ous = null;
      try {
        byte[] buffer = new byte[4096];
        ous = new ByteArrayOutputStream();

        int read = 0;
        while ((read = vInp.read(buffer)) != -1) {
          ous.write(buffer, 0, read);
        }
      } finally {
        // Close failures are logged, not thrown, so a fully read image is still returned. Closing
        // a ByteArrayOutputStream has no effect, so toByteArray after it still yields the data.
        try {
          if (ous != null) {
            ous.close();
          }
        } catch (IOException e) {
          aLogger.error("Failed to close image out file", e);
        }

        try {
          if (vInp != null) {
            vInp.close();
          }
        } catch (IOException e) {
          aLogger.error("Failed to close image in file", e);
        }
      }
      return ous.toByteArray();
    } catch (IOException pEx) {
      aLogger.error("Failed to read image file", pEx);
    }
    return null;
  }

  @Override
  public List<MarketName> getMarketNames(String pProductId) {
    return getUIResources().getMarketNames(pProductId);
  }

  @Override
  public Map<InstructionState, List<String>> getInstructionsFromProdId(String pProdId) {
    return getUIResources().getInstructionsFromProdId(pProdId);
  }

  @Override
  public byte[] getImageResourceFromProductIdAndModel(String pProductId, String pModel,
                                                      boolean pDefaultIfMissing) {
    // The flag is passed through: when true and no model image is found, the default image for the
    // product's type is used.
    return getImageBytes(getUIResources().getImagePathFromModel(pProductId, pModel, pDefaultIfMissing));
  }

  @Override
  public byte[] getDeviceImageFromModelName(String pModelName) {
    return getImageBytes(getUIResources().getImagePathFromModelName(pModelName));
  }

  private UIResources getUIResources() {
    // A failed load is logged and leaves the field null, so the next query tries the load again.
    // The singleton's file name is set just before each load, so the read uses this file whatever
    // name it held before.
    if (aUIResources == null) {
      try {
        ResourceImporter.getInstance().setXmlFileName(CONFIGURATION_FILE);
        aUIResources = ResourceImporter.getInstance().getUIResources();
      } catch (UIResourceException pEx) {
        aLogger.error(ApiErrorCodes.EC_C5_101, "Failed to initiate UIResources", pEx);
      }
    }
    return aUIResources;
  }

}
