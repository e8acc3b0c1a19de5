package com.velnenor.swup.ub.gaus.impl;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sony.gaus.client.GausClientBlocking;
import com.sony.gaus.client.GausClientBuilder;
import com.sony.gaus.client.GausClientBuilderBlockingKt;
import com.sony.gaus.client.GausRegisterClientBuilder;
import com.sony.gaus.client.GausStorageBlocking;
import com.sony.gaus.client.data.GausClientPublicKey;
import com.sony.gaus.client.data.GausProductCredentials;
import com.sony.gaus.client.data.GausReport;
import com.sony.gaus.client.data.GausReportDataEntity;
import com.sony.gaus.client.data.GausReportHeader;
import com.sony.gaus.client.handlers.GausDeviceId;
import com.sony.gaus.client.handlers.GausDynamicParameters;
import com.sony.gaus.client.jvm.GausStorageFactory;
import com.sony.gaus.client.jvm.StorageContext;
import com.sony.gaus.client.storage.ClientConfigurationStorage;
import com.sony.gaus.client.storage.ItemStorage;
import com.sony.gaus.client.storage.SessionStorage;
import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.os.OsTools;
import com.velnenor.cs.generic.os.UnsupportedOsException;
import com.velnenor.cs.ma.client.api.client.ClientInfoHelper;
import com.velnenor.cs.ma.client.eventservice.api.events.ub.UserBehaviorInfo;
import com.velnenor.cs.ma3.serviceclient.core.usersession.SessionProperties;
import com.velnenor.cs.osgi.preferences.PreferenceStorage;
import com.velnenor.cs.osgi.preferences.PreferenceStorageProvider;
import com.velnenor.swup.ecs.tracking.api.TrackingPreferences;
import com.velnenor.swup.filesystem.FileSystemHelper;
import com.velnenor.swup.network.proxy.ProxyService;
import com.velnenor.swup.network.proxy.ProxyServiceFactory;
import com.velnenor.swup.ub.gaus.api.GausConfiguration;
import com.velnenor.swup.ub.gaus.api.GausPreferences;
import com.velnenor.swup.ub.gaus.api.GausService;
import com.velnenor.swup.ub.gaus.api.exceptions.GausException;
import com.velnenor.swup.ub.gaus.api.exceptions.NotConfiguredException;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileFilter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The Gaus Service implementation that will communicate with Gaus by the GAUS API. It should convert the data coming
 * from the rest of the applications to the right format.
 */
public class GausServiceImpl implements GausService {

  private static LoggerInterface aLogger = LoggingHandler.createLogger();

  // 10 seconds timeout
  private static final int SHUTDOWN_TIMEOUT = 10;

  /** Lock for checking if data is currently being sent */
  private ReentrantLock aSendLock = new ReentrantLock();

  /** GAUS Translator for converting data into GAUS format */
  private GausTranslator aTranslator;

  /** Service Configuration Set. */
  private GausConfiguration aConfig;

  /** GAUS Clients */
  private GausClientBlocking aGausClientRUMTracking;

  /** Is the tracking and RUM initialized */
  private boolean aInitializedRUMTracking = false;

  /** Gaus Storage */
  private StorageContext aContentStorage;

  /** Client configuration  */
  private ClientConfigurationStorage aEncryptedClientConfigurationStorage;

  /** Item storage */
  private ItemStorage aEncryptedItemStorage;

  /** Session storage */
  private SessionStorage aEncryptedSessionStorage;

  /** Updating? */
  private boolean aUpdating = false;

  /**
   * GausService init routine, which sets up internal data structures and loads values from preferences.
   */
  public void configure() {

    // Only the first call builds the configuration. Later calls return at once and keep the values
    // read then.
    if (aConfig != null) {
      // Allow only one configure
      return;
    }

    aConfig = createConfig();

    // Suppress proxy for Gaus requests
    ProxyService vProxyService = ProxyServiceFactory.getInstance().getProxyService();
    vProxyService.addSuppressedClass(getClass().getName());
    aTranslator = new GausTranslator();
  }

  /**
   * Getter for configuration
   * @return Gaus configuration
   */
  public GausConfiguration getConfiguration() {
    return aConfig;
  }

  /**
   * Method to restart the service. Should be called if preferences change to trigger reload.
   */
  public void restart() {
    aLogger.debug("Restarting GausService");
    // A configured service reads the preferences again; one without a configuration is configured.
    if (aConfig == null) {
      configure();
    } else {
      aConfig = createConfig();
    }
  }

  @Override
  public boolean sendRUM(UserBehaviorInfo pInfo) throws GausException {
    List<UserBehaviorInfo> vList = new LinkedList<>();
    vList.add(pInfo);
    return sendRUM(vList);
  }

  @Override
  public boolean sendRUM(List<UserBehaviorInfo> pList) throws GausException {

    // An empty list succeeds before the configuration check, so it returns true even on an
    // unconfigured service.
    if (pList.isEmpty()) {
      return true;
    }

    // Checked outside the try so NotConfiguredException reaches the caller instead of becoming a
    // false return.
    checkPrerequisites();

    try {
      aSendLock.lock();

      JsonObject[] vObjects;
      // Every event is translated before anything is reported, so one invalid event drops the
      // whole batch.
      vObjects = aTranslator.translateInfo(pList);

      doReportRUMData(vObjects, pList);
    } catch (Exception pEx) {
      aLogger.error("Failed to send RUM data", pEx);
      return false;
    } finally {
      // Unlock only when this thread holds the lock, so the finally block never throws
      // IllegalMonitorStateException.
      if (aSendLock.isHeldByCurrentThread()) {
        aSendLock.unlock();
      }
    }

    return true;
  }

  /**
   * Checks if Gaus is configured.
   * @throws NotConfiguredException if Gaus client is not configured
   */
  private void checkPrerequisites() throws NotConfiguredException {
    // The client is set only by a successful initRUMTracking, so init must have succeeded before
    // any send.
    if (aGausClientRUMTracking == null) {
      throw new NotConfiguredException("Gaus Service needs to be configured before any analysis requests can be sent");
    }
  }

  /**
   * Waits up to SHUTDOWN_TIMEOUT seconds for a running send by taking the send lock. The GAUS
   * client itself is not stopped.
   */
  public void shutdown() {
    aLogger.debug("Trying to get sending a chance to finish");
    waitForSending();

    aLogger.debug("GausServiceImpl shutting down");
  }

  private void waitForSending() {
    try {
      // A timeout is only logged and shutdown continues.
      if (!aSendLock.tryLock(SHUTDOWN_TIMEOUT, TimeUnit.SECONDS)) {
        aLogger.debug("Couldn't lock send lock before timeout. Some analytics files may not have been uploaded.");
      } else {
        aSendLock.unlock();
      }
    } catch (InterruptedException pEx) {
      aLogger.warn(
          "Waiting for locks for shutting down Gaus Service was interrupted. Some analytics files may not have been"
            + " uploaded.", pEx);
      // Restore the interrupt flag so callers further up still see the interruption.
      Thread.currentThread().interrupt();
    }
  }

  /**
   * Creates the configuration reading it from preferences
   * @return the GausConfiguration
   */
  private static GausConfiguration createConfig() {

    PreferenceStorage vPrefsProvider = PreferenceStorageProvider.getStorageService();

    String vGausRUMTrackingHost =
        vPrefsProvider.getStringValue(TrackingPreferences.TRACKING_SCHEME) + "://"
          + vPrefsProvider.getStringValue(TrackingPreferences.TRACKING_HOST) + "/gaus";
    
    boolean vGausSendRUM = vPrefsProvider.getBooleanValue(GausPreferences.GAUS_SEND_RUM);

    // Manual override for RUM
    boolean vGausSendRUMForceEnabled = vPrefsProvider.getBooleanValue(GausPreferences.GAUS_SEND_RUM_FORCEENABLED);
    
    boolean vGausSendTracking = vPrefsProvider.getBooleanValue(GausPreferences.GAUS_SEND_TRACKING);
    // disable RUM if not in Emma, or if in Flashtool
    if (!ClientInfoHelper.getClientInfo().isEmma() || ClientInfoHelper.getClientInfo().isFlashTool()) {
      vGausSendRUM = false;
    }
    // Checked after the client checks, so the force flag wins over both. The tracking flag is used
    // as stored.
    if (vGausSendRUMForceEnabled) {
      vGausSendRUM = true;
    }

    
    return new GausConfiguration(vGausRUMTrackingHost, vGausSendRUM, vGausSendTracking);
  }

  public boolean init(String pAccessKey, String pSecretKey, String pKid, String pPublicKeyString, String pClientName, String pClientVersion, String pEnvironment, List<String> pSupportedLanguages) {

    GausProductCredentials vCredentials = new GausProductCredentials(pAccessKey, pSecretKey);
    GausClientPublicKey vPublicKey = new GausClientPublicKey(pKid, pPublicKeyString);

    String vUsedClientLanguage;

    // The default locale's language is used only if it is in the supported list. A missing list or
    // an unsupported language gives "en". For example, a German locale with ["en", "de"] gives
    // "de", and with ["en"] gives "en".
    if (pSupportedLanguages != null) {
      if (pSupportedLanguages.contains(Locale.getDefault().getLanguage())) {
        vUsedClientLanguage = Locale.getDefault().getLanguage();
      }
      else {
        vUsedClientLanguage = "en";
      }
    }
    else {
      vUsedClientLanguage = "en";
    }

    String vOSName = "";
    String vOSVersion = "";

    // OS info stays empty on unsupported operating systems
    try {
      // Both values stay empty when UnsupportedOsException is thrown.
      OsTools vOsTools = OsTools.getInstance();
      String[] vOSInfo = vOsTools.getOSInfo();
      vOSName = vOSInfo[0];
      vOSVersion = vOSInfo[1];
    } catch (UnsupportedOsException e) {
      // do nothing for now
    }

    // Create a static OOP dynamic parameter interface
    DynamicParametersBlocking vParamsBlocking =
        new DynamicParametersBlocking(pClientName, pClientVersion, SessionProperties.getInstance().getHardwareId(),
          System.getProperty("user.language"), vUsedClientLanguage, getArchitecture(), vOSName, vOSVersion,
          getScreenSize(), getScreenResolution());
    GausDynamicParameters vParams = GausStorageBlocking.createWrapper(vParamsBlocking);

    // Move the GAUS files from the appDataPath into appDataPath + / + gaus
    File[] vGausFiles = new java.io.File(FileSystemHelper.getInstance().getAppDataPath()).listFiles(new FileFilter() {
      @Override
      public boolean accept(File pPathname) {
        return pPathname.getName().endsWith(".preferences_pb");
      }
    });

    if (vGausFiles != null) {
      for (File vFile : vGausFiles) {

        // The result of the move is ignored, so a failed move does not stop init.
        moveFile(vFile.getAbsolutePath(), FileSystemHelper.getInstance().getAppDataPath() + File.separator + "gaus",
            vFile.getName());
      }
    }
    // Example prefix: app data path "/data", application "App" and environment "prod" give
    // "/data/gaus/App_prodsession-". There is no separator between the environment and "session-".
    aContentStorage =
      GausStorageFactory
          .initiateStorage(
            FileSystemHelper.getInstance().getAppDataPath() + File.separator + "gaus" + File.separator
                + ClientInfoHelper.getClientInfo().getUpdateApplicationName() + "_" + pEnvironment + "session-",
            SessionProperties.getInstance().getHardwareId());

    // Create interface for client configuration storage
    aEncryptedClientConfigurationStorage = GausStorageFactory.getClientConfigurationStorage(aContentStorage);

    // Create interface for item storage
    aEncryptedItemStorage = GausStorageFactory.getGausItemStorage(aContentStorage);

    // Create interface for session storage
    aEncryptedSessionStorage = GausStorageFactory.getSessionStorage(aContentStorage);

    // The result of init depends only on building the client. OS lookup and file moves never make
    // it fail.
    return initRUMTracking(vCredentials, vPublicKey, vParamsBlocking, vParams);
  }

  /**
   * mkdir creates only the last directory level, and its result is ignored. A file already at the
   * target is replaced. Any exception gives false.
   */
  public boolean moveFile(String pSourcePath, String pTargetDir, String pTargetFile) {

    boolean vFileMoved = true;

    // EnsureGaus dir exists, just in case
    new File(pTargetDir).mkdir();
    try {
      Files.move(Paths.get(pSourcePath), Paths.get(pTargetDir + File.separator + pTargetFile),
          StandardCopyOption.REPLACE_EXISTING);
    } catch (Exception e) {
      vFileMoved = false;
    }

    return vFileMoved;
  }

  public boolean initRUMTracking(GausProductCredentials pCredentials, GausClientPublicKey pPublicKey,
      DynamicParametersBlocking pParamsBlocking, GausDynamicParameters pParams) {

    // After a successful build, later calls return true and keep the existing client, even with
    // different credentials or storages.
    if (aInitializedRUMTracking) {
      return true;
    }

    // Must run before aConfig is read below, because the server URL comes from it.
    configure();

    try {

      String vServerUrl = aConfig.GausRUMTrackingHost();

      // Create the object
      aGausClientRUMTracking = GausClientBuilderBlockingKt.buildBlocking(new GausClientBuilder()
              // The previously created dynamic parameters
          .setDynamicParameters(pParams)
              // The previously created client configuration storage
          .setClientConfigurationStorage(aEncryptedClientConfigurationStorage)
              // The previously created item storage
          .setItemStorage(aEncryptedItemStorage)
              // The previously created session storage
          .setSessionStorage(aEncryptedSessionStorage)
              // The register client builder defines how the GAUS Client should register with
              // the GAUS
              // Server
          .setRegisterClientBuilder(new GausRegisterClientBuilder()
              // URL(s) to the GAUS Server
              .addServerUrls(List.of(vServerUrl))
                  // Interface defining a device ID that should be a unique identifier
              .setDeviceIdHandler(new GausDeviceId() {
                // The ID is read on every call, not captured when the client is built.
                public String deviceId() {
                  return SessionProperties.getInstance().getGausId();
                }
              })
                  // The client public key
              .setPublicKey(pPublicKey)
                  // The previously created product credentials
              .setProductCredentials(pCredentials)));

      // Set only after the build succeeds, so a failed attempt can be retried.
      aInitializedRUMTracking = true;

      aLogger.debug(
        "GAUS RUM/tracking service initialized! Application version = " + pParamsBlocking.dynamicParameters().get(
          DynamicParametersBlocking.PROPERTY_CLIENT_VERSION));

    } catch (Exception e) {
      aLogger.error(e.getMessage());
      aLogger.error("GAUS RUM/tracking service NOT initialized!");
      return false;
    }

    return true;
  }

  /**
   * There is no configuration check here. With no client, the NullPointerException is caught below
   * and rethrown as GausException. pJson is inserted as raw text, so "{\"a\":1}" becomes
   * {"tracking": {"a":1}}. It must therefore be valid JSON.
   */
  public void doReportTracking(String pJson, String pTimestamp) throws GausException {

    GausReportHeader vReportHeader = new GausReportHeader(1);
    GausReportDataEntity vData = new GausReportDataEntity("event.device.client.EmmaTracking", "{\"tracking\": "
      + pJson + "}", pTimestamp);

    // Define a GAUS Report which will be populated
    GausReport vReport = new GausReport(vReportHeader);

    // Populate the report with data
    vReport.addReportDataEntity(vData);
    try {
      aLogger.debug("GAUS tracking reporting ...");

      // Blocking call that reports the data
      aGausClientRUMTracking.doReport(vReport);

      aLogger.debug("GAUS tracking reported!");

    } catch (Exception vE) {
      aLogger.trace(vE.getLocalizedMessage());
      aLogger.error("GAUS tracking NOT reported!");
      throw new GausException(vE.getLocalizedMessage(), vE);
    }
  }

  /**
   * pJsonObjects and pList are parallel: entry i of the array was translated from entry i of the
   * list. The list must be at least as long as the array.
   */
  public void doReportRUMData(JsonObject[] pJsonObjects, List<UserBehaviorInfo> pList) throws GausException {

    GausReportHeader vReportHeader = new GausReportHeader(1);

    // Define a GAUS Report which will be populated
    GausReport vReport = new GausReport(vReportHeader);

    Gson vGson = new Gson();

    // Populate the report with data
    for (int i = 0; i < pJsonObjects.length; i++) {

      String vJson = vGson.toJson(pJsonObjects[i]);
      // A null or empty timestamp falls through to the constructor that takes no timestamp.
      String vTimestamp = pList.get(i).getTimestamp();

      // timestamp can be null
      if (vTimestamp != null && !vTimestamp.isEmpty()) {
        GausReportDataEntity vData = new GausReportDataEntity("event.device.client.RUM", "{\"rum\": " + vJson + "}",
            vTimestamp);
        vReport.addReportDataEntity(vData);
      }
      else {
        GausReportDataEntity vData = new GausReportDataEntity("event.device.client.RUM", "{\"rum\": " + vJson + "}");
        vReport.addReportDataEntity(vData);
      }
    }
    try {

      aLogger.debug("GAUS RUM data reporting ...");

      // Blocking call that reports the data
      aGausClientRUMTracking.doReport(vReport);

      aLogger.debug("GAUS RUM data reported!");

    } catch (Exception vE) {
      aLogger.trace(vE.getLocalizedMessage());
      aLogger.error("GAUS RUM data NOT reported!");
      throw new GausException(vE.getLocalizedMessage(), vE);
    }
  }

  /**
   * Errors are logged, not thrown. The flag is cleared after both success and a caught exception.
   */
  public void doCheckForUpdate() {
    aUpdating = true;
    try {
      // Check server for updates
      aLogger.debug("GAUS check for update ...");

      // Blocking call that checks for updates
      aGausClientRUMTracking.doCheckForUpdate();

      aLogger.debug("GAUS check for update done!");

    } catch (Exception vE) {
      aLogger.trace(vE.getLocalizedMessage());
      aLogger.error("GAUS check for update NOT done!!");
    }
    aUpdating = false;
  }

  public boolean isUpdating() {
    return aUpdating;
  }

  /**
   * On Windows, PROCESSOR_ARCHITEW6432 is set for 32-bit processes on 64-bit systems and is
   * returned bare. The other sources are tagged, for example "AMD64 (PROCESSOR_ARCHITECTURE)" or
   * "amd64 (os.arch)".
   */
  public static String getArchitecture() {
    String vWow64Arch = System.getenv("PROCESSOR_ARCHITEW6432");
    if (vWow64Arch != null) {
      return vWow64Arch;
    }
    String vArch = System.getenv("PROCESSOR_ARCHITECTURE");
    if (vArch != null) {
      return vArch + " (PROCESSOR_ARCHITECTURE)";
    }
    return System.getProperty("os.arch") + " (os.arch)";
  }

  private String getScreenResolution() {
    // Dots per inch. In a headless environment Toolkit throws HeadlessException, which init does
    // not catch.
    int vScreenResolution = Toolkit.getDefaultToolkit().getScreenResolution();
    return "" + vScreenResolution;
  }

  private String getScreenSize() {
    Dimension vScreenSize = Toolkit.getDefaultToolkit().getScreenSize();
    int vWidth = (int) vScreenSize.getWidth();
    int vHeight = (int) vScreenSize.getHeight();
    // For example "1920x1080".
    return vWidth + "x" + vHeight;
  }

}
