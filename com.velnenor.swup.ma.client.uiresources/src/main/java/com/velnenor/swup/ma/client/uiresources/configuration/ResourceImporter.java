package com.velnenor.swup.ma.client.uiresources.configuration;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.Unmarshaller;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;

import org.glassfish.jaxb.runtime.v2.ContextFactory;

/**
 * Process-wide singleton. The file name is shared state, so setting a different name changes what
 * every later getUIResources() call reads.
 */
public final class ResourceImporter {

  private static LoggerInterface aLogger = LoggingHandler.createLogger();

  private String aXmlFileName;

  private static ResourceImporter aInstance;

  /**
   * This constructor is private because of singleton pattern
   */
  private ResourceImporter() {

  }

  /**
   * @return the ResourceImporter
   */
  public synchronized static ResourceImporter getInstance() {
    // The method is synchronized, so concurrent first calls still create only one instance.
    if (aInstance == null) {
      aInstance = new ResourceImporter();
    }

    return aInstance;
  }

  /**
   * Set the xml file name.
   *
   * @param pXmlFileName the xml file name
   */
  public void setXmlFileName(String pXmlFileName) {
    aXmlFileName = pXmlFileName;
  }

  /**
   * Get the xml file name.
   *
   * @return the xml file name
   */
  public String getXmlFileName() {
    return aXmlFileName;
  }

  /**
   * @return UIResources UIResources object
   * @throws UIResourceException
   */
  public UIResources getUIResources() throws UIResourceException {
    InputStream vIn = null;
    try {
      // A missing resource gives a null stream. The unmarshaller rejects it, so it surfaces as
      // UIResourceException.
      vIn = getClass().getClassLoader().getResourceAsStream(getXmlFileName());
      return getUIResources(vIn);
    } finally {
      // The stream is closed whatever the parse result. A close failure throws
      // UIResourceException, which replaces the returned value or any earlier exception.
      try {
        if (vIn != null) {
          vIn.close();
        }
      } catch (IOException pEx) {
        throw new UIResourceException("Unable to close the configuration file", pEx);
      }
    }
  }

  /**
   * Reads the UI resources from the given stream.
   * @param pIn the configuration stream
   * @return the UI resources, or null if the content is not a UIResources element
   * @throws UIResourceException if the configuration cannot be read
   */
  UIResources getUIResources(InputStream pIn) throws UIResourceException {

    // The stream is not closed here; the caller owns it. A new JAXBContext is built on every call
    // through the GlassFish runtime factory, not the provider lookup. Every failure is logged and
    // rethrown wrapped.
    try {
      // Read conf file
      JAXBContext vContext = ContextFactory.createContext(new Class[]{UIResources.class},
                                                          Collections.<String, Object>emptyMap());
      Unmarshaller vUnmarshaller = vContext.createUnmarshaller();

      Object vObject = vUnmarshaller.unmarshal(pIn);

      // Callers get null rather than an exception when unmarshalling yields any other object.
      if (!(vObject instanceof UIResources)) {
        return null;
      }

      return (UIResources) vObject;
    } catch (Exception pEx) {
      aLogger.info("Failed to read UIResources configuration file. " + pEx.getMessage());
      throw new UIResourceException("Unable to read the configuration file", pEx);
    }
  }

}
