/*
 * Collects tracking reports and their log texts, writes them to local storage, and uploads them
 * from one background thread. A user login event, handled on a new thread, reads preferences into
 * a TrackingConfiguration, looks up the GausService and, if GAUS tracking is enabled, starts the
 * upload thread. sendTrackingData first requests log upload URLs and saves log files, then stores
 * the report as JSON and queues a run instruction. The upload thread takes instructions, sends
 * each stored tracking file through the GausService and PUTs each stored log file over HTTP.
 * Network events queue a stop instruction that ends the thread, an online event restarts it, and
 * three locks coordinate producers, the upload loop and shutdown.
 */
package com.velnenor.swup.ecs.tracking.impl;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.servicelookup.LookupServices;
import com.velnenor.cs.ma.client.api.client.ClientInfoHelper;
import com.velnenor.cs.ma.client.eventservice.api.AbstractEvent;
import com.velnenor.cs.ma.client.eventservice.api.Event;
import com.velnenor.cs.ma.client.eventservice.api.EventListener;
import com.velnenor.cs.ma.client.eventservice.api.EventService;
import com.velnenor.cs.ma.client.eventservice.api.communication.CheckServerConnectionEvent;
import com.velnenor.cs.ma.client.eventservice.api.communication.OfflineEvent;
import com.velnenor.cs.ma.client.eventservice.api.communication.OnlineEvent;
import com.velnenor.cs.ma.client.eventservice.api.events.UserLoggedInEvent;
import com.velnenor.cs.osgi.preferences.PreferenceStorageProvider;
import com.velnenor.swup.ecs.communication.api.LogUploadUrls;
import com.velnenor.swup.ecs.communication.api.exception.AuthorizationException;
import com.velnenor.swup.ecs.communication.api.exception.BadRequestException;
import com.velnenor.swup.ecs.communication.api.exception.DeniedAccessException;
import com.velnenor.swup.ecs.communication.api.exception.EntityNotFoundException;
import com.velnenor.swup.ecs.communication.impl.logviewer.GetLogUploadUrlsRepresentation;
import com.velnenor.swup.ecs.tracking.api.TrackingConfiguration;
import com.velnenor.swup.ecs.tracking.api.TrackingPreferences;
import com.velnenor.swup.ecs.tracking.api.TrackingService;
import com.velnenor.swup.ecs.tracking.api.xml.DeviceInfoRepresentation;
import com.velnenor.swup.ecs.tracking.api.xml.ExecutionInfoRepresentation;
import com.velnenor.swup.ecs.tracking.api.xml.ExecutionInfoRepresentation.LogRepresentation;
import com.velnenor.swup.ecs.tracking.api.xml.ExecutionInfoRepresentation.LogsRepresentation;
import com.velnenor.swup.ecs.tracking.api.xml.TrackingRepresentation;
import com.velnenor.swup.ecs.tracking.api.xml.UpdateInfoRepresentation;
import com.velnenor.swup.ecs.tracking.impl.adapters.CalculatedIdentifiersAdapter;
import com.velnenor.swup.ecs.tracking.impl.adapters.DeviceIdentifiersAdapter;
import com.velnenor.swup.ecs.tracking.impl.adapters.ExecutionInfoFilesAdapter;
import com.velnenor.swup.ecs.tracking.impl.adapters.LogsAdapter;
import com.velnenor.swup.ecs.tracking.impl.adapters.UpdateInfoFilesAdapter;
import com.velnenor.swup.ecs.tracking.impl.adapters.UsedIdentifiersAdapter;
import com.velnenor.swup.logger.log4jadapter.LogOutputStreamFactory;
import com.velnenor.swup.network.httpclient.CommunicationClientFactory;
import com.velnenor.swup.network.httpclient.api.CommunicationClient;
import com.velnenor.swup.ub.gaus.api.GausService;
import com.velnenor.swup.ub.gaus.api.exceptions.GausException;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.classic.methods.HttpPut;
import org.apache.hc.core5.http.ClassicHttpResponse;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.io.entity.ByteArrayEntity;
import org.apache.hc.core5.http.io.entity.StringEntity;
import org.apache.hc.core5.http.message.StatusLine;

/**
 * All state is per instance; the configuration is set at most once, and only after the GAUS
 * service lookup has returned a service.
 */
public class TrackingServiceImpl implements TrackingService {

    /* **************** */
    /*     Fields       */
    /* **************** */

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * Fixed checksum written into every report before it is stored; it is not computed from the
     * report content.
     */
    private static final String TRACKING_CHECKSUM_DEFAULT = "Ti9B";
    /**
     * Queue token that wakes the upload thread for one pass over all stored tracking and log
     * files.
     */
    private static final String RUN_INSTRUCTION = "GO";
    /**
     * Queue token that makes the upload thread clear the queue and leave its loop;
     * startUploadThread removes stale copies before a new thread starts.
     */
    private static final String NETWORK_CHANGED_INSTRUCTION = "NETWORK_CHANGED";
    private static final String FAILED_TO_OFFER_RUN_INSTRUCTIONS_MESSAGE = "Failed to offer run instructions to tracking sending (probably ok, but if it doesn't run at all we have an issue";
    /**
     * Seconds shutdown waits for the take lock, which the upload thread holds while idle in
     * take().
     */
    private static final int SHUTDOWN_TAKE_LOCK_TIMEOUT = 1;
    /**
     * Seconds shutdown waits for the upload lock, which the upload thread holds for a whole
     * sending pass.
     */
    private static final int SHUTDOWN_UPLOAD_LOCK_TIMEOUT = 5;

    /**
     * Created by each upload thread when it starts and shut down when it ends; getLogUploadUrls
     * and sendLogData send their requests through it, so it stays null until a first upload thread
     * has run.
     */
    private CommunicationClient aCommunicationClient;

    private TrackingConfiguration aConfig;
    /**
     * Becomes true only when setConfig completes; the listener checks it before letting an
     * OnlineEvent restart the upload thread.
     */
    private boolean aConfigOk;
    private TrackingStorage aStorage;
    /**
     * Created without a capacity, so producers and the event listener can add tokens while the
     * upload thread blocks in take().
     */
    private final BlockingQueue<String> aInstructionQueue;
    private Thread aUploadThread;
    private EventListener aEventListener;
    /**
     * Held by sendTrackingData while it saves and enqueues, and taken by shutdown so it waits for
     * a report that is being stored.
     */
    private final Lock aAddToQueueLock = new ReentrantLock();
    /**
     * Held by the upload thread while it sends files; shutdown tries to acquire it to wait for a
     * running pass to end.
     */
    private final ReentrantLock aUploadLock = new ReentrantLock();
    /**
     * Held by the upload thread while it blocks on the queue and released only after the upload
     * lock is held, so one of the two is always held during a pass.
     */
    private final ReentrantLock aTakeLock = new ReentrantLock();
    /**
     * Set by startWorking and cleared after every upload pass, on throttling, on disabled tracking
     * and on a stop instruction; isWorking only reports it.
     */
    private boolean aWorking = false;

    // GAUS related fields
    private GausService aGausService;
    /**
     * Reports whose exit state equals this value are subject to throttling in sendTrackingData.
     */
    private static final String THROTTLE_EXIT_STATE = "IDENTIFICATION_FAILED";
    /**
     * Throttle window in milliseconds, read from preferences on each login and compared with
     * differences of System.currentTimeMillis.
     */
    private long aThrottleDuration;
    /**
     * Time of the last accepted throttled-state report; -1 means none yet, so the first such
     * report always passes.
     */
    private long aLastThrottleTime = -1;
    // Used to keep track of registered url upload paths for logs tied to a certain update id
    private Map<String, String> aUpdateIdToUrlMap = Collections.synchronizedMap(new HashMap<>());

    /* **************** */
    /*   Constructor    */
    /* **************** */

    /**
     * Constructor for TrackingServiceImpl
     */
    public TrackingServiceImpl() {
        // The queue is created before the listener is registered, since the listener writes to it.
        aInstructionQueue = new LinkedBlockingDeque<>();
        // Add self as listener for login, start etc
        getEventService().ifPresent(pService -> pService.addEventListener(getEventListener(), AbstractEvent.class));
    }

    /* ************** */
    /*    Methods     */
    /* ************** */

    private void initializeConfig(final UserLoggedInEvent pEvent) {
        // Every setting is read from preference storage on each login; the storage folder is later
        // resolved relative to the event's data path.
        String vURLHost = PreferenceStorageProvider.getStorageService().getStringValue(TrackingPreferences.TRACKING_HOST);
        int vURLPort = PreferenceStorageProvider.getStorageService().getIntegerValue(TrackingPreferences.TRACKING_PORT);
        String vURLScheme = PreferenceStorageProvider.getStorageService().getStringValue(TrackingPreferences.TRACKING_SCHEME);
        int vConnectionTimeout = PreferenceStorageProvider.getStorageService().getIntegerValue(TrackingPreferences.TRACKING_CONNECTION_TIMEOUT);

        int vMaxNbrConnections = PreferenceStorageProvider.getStorageService().getIntegerValue(TrackingPreferences.TRACKING_MAX_NBR_CONNECTIONS);
        String vStorageLocation = PreferenceStorageProvider.getStorageService().getStringValue(TrackingPreferences.TRACKING_STORAGE_LOCATION_GAUS);
        int vStorageDays = PreferenceStorageProvider.getStorageService().getIntegerValue(TrackingPreferences.TRACKING_STORAGE_DAYS);
        String vAchivationFlag = PreferenceStorageProvider.getStorageService().getStringValue(TrackingPreferences.TRACKING_ARCHIVATION);
        // The throttle duration is updated on every login, even when setConfig then returns early.
        aThrottleDuration = PreferenceStorageProvider.getStorageService().getLongValue(TrackingPreferences.TRACKING_THROTTLE_DURATION);

        TrackingConfiguration vTrackingConfiguration = new TrackingConfiguration(
                vURLHost, vURLPort, vURLScheme, vConnectionTimeout,
                vMaxNbrConnections, new File(pEvent.getDataPath(), vStorageLocation), vStorageDays, vAchivationFlag,
                pEvent.getClientInfo().getFriendlyName(), pEvent.getClientInfo().getVersion().getVersion()
                );

        // setConfig treats a null result as the service not running and leaves aConfig unset, so a
        // later login can try again.
        aGausService = LookupServices.getServiceFromBundle(this.getClass(), GausService.class);

        setConfig(vTrackingConfiguration);
    }

    /**
     * Synchronized and first-wins: once a configuration is stored, later calls change nothing
     * here.
     */
    private synchronized void setConfig(final TrackingConfiguration pConfig) {
        if (aConfig != null) {
            aLogger.debug("Config for GAUS already set");
            return; // Already set
        }

        if (aGausService == null) {
            aLogger.debug("The GAUS service is not running!");
            return;
        }

        aConfig = pConfig;

        // Storage is built from the configuration before the thread starts, because the upload
        // loop and sendTrackingData read files through it.
        aStorage = new TrackingStorageImpl(pConfig);

        // The upload thread starts only if GAUS tracking is enabled at this moment; otherwise
        // aUploadThread stays null and startIfNotAlive will not create it on an OnlineEvent.
        if (aGausService.getConfiguration().shouldSendGausTracking()) {
            startUploadThread();
        }

        aConfigOk = true;
    }

    @Override
    public void startWorking() {
        aWorking = true;
    }

    @Override
    public void stopWorking() {
        aWorking = false;
    }

    @Override
    public boolean isWorking() {
        return aWorking;
    }

    @Override
    public boolean hasUnsentTracking() {
        // Returns false before configuration; each call lists both storage folders, so it reads
        // the disk.
        if (aStorage != null && (!aStorage.loadUnsentTrackingFiles().isEmpty() || !aStorage.loadUnsentLogFiles().isEmpty())) {
            return true;
        }
        return false;
    }

    @Override
    public void sendTrackingData(final TrackingRepresentation pTrackingRep) {
        // Null reports are ignored; the chain below expects connected device tracking, execution
        // info and an exit state to be present.
        if (pTrackingRep == null) return;
        String vMethodName = "Send Tracking Data: ";
        // First check if this is a failed identification exit state and is to be thrown away
        if (pTrackingRep.getConnectedDeviceTracking().getExecutionInfo().getExitState().equals(THROTTLE_EXIT_STATE)) {
            // Example with a 60000 ms window: after an accepted throttled report at t=0, one at
            // t=30000 is dropped, one at t=70000 passes and moves the timer to 70000; dropped
            // reports never move the timer.
            if (aLastThrottleTime >= 0 && System.currentTimeMillis() - aLastThrottleTime <= aThrottleDuration) {
                aLogger.debug(vMethodName + "Throttling on " + THROTTLE_EXIT_STATE + "!");
                stopWorking();
                return;
            }

            aLastThrottleTime = System.currentTimeMillis();
        }

        // When GAUS tracking is disabled the report is discarded and only the working flag is
        // cleared.
        if (aGausService.getConfiguration().shouldSendGausTracking()) {
            try {
                aAddToQueueLock.lock();
                aLogger.debug(vMethodName + "Locked add to queue lock");

                // Runs before serialization because getUploadInfo writes each log's viewer URL
                // into the report and saves the log text to its own file.
                getUploadInfo(pTrackingRep.getConnectedDeviceTracking().getExecutionInfo().getLogs(),
                        pTrackingRep.getConnectedDeviceTracking().getUpdateId());

                // A new Gson is built per call; the adapters control how the nested representation
                // types are written.
                Gson vGson = new GsonBuilder()
                        .registerTypeAdapter(DeviceInfoRepresentation.DeviceIdentifiersRepresentation.class, new DeviceIdentifiersAdapter())
                        .registerTypeAdapter(DeviceInfoRepresentation.CalculatedIdentifiersRepresentation.class, new CalculatedIdentifiersAdapter())
                        .registerTypeAdapter(DeviceInfoRepresentation.UsedIdentifiersRepresentation.class, new UsedIdentifiersAdapter())
                        .registerTypeAdapter(ExecutionInfoRepresentation.LogsRepresentation.class, new LogsAdapter())
                        .registerTypeAdapter(ExecutionInfoRepresentation.FilesRepresentation.class, new ExecutionInfoFilesAdapter())
                        .registerTypeAdapter(UpdateInfoRepresentation.FilesRepresentation.class, new UpdateInfoFilesAdapter())
                        .addSerializationExclusionStrategy(new ExclusionStrategy() {
                            @Override
                            public boolean shouldSkipField(final FieldAttributes field) {
                                // Only the field named aData of LogRepresentation is skipped, so
                                // log bodies go to separate log files and not into the tracking
                                // JSON.
                                if (field.getDeclaringClass() == LogRepresentation.class && field.getName().equals("aData")) {
                                    return true;
                                }
                                return false;
                            }

                            @Override
                            public boolean shouldSkipClass(final Class<?> clazz) {
                                return false;
                            }
                        })
                        .setPrettyPrinting()
                        .create();

                // Set a default checksum
                pTrackingRep.setChecksum(TRACKING_CHECKSUM_DEFAULT);

                // Only a non-null stored file leads to a run instruction being queued.
                File vTrackingFile = aStorage.storeTrackingData(vGson, pTrackingRep);
                // A run token is added only when the queue is empty, so a burst of reports leads
                // to one pass that sends them all; with a stop token pending, no run token is
                // added.
                if (vTrackingFile != null && aInstructionQueue.isEmpty()) {
                    aLogger.debug(vMethodName + "Stored tracking to disk: " + vTrackingFile.getName());
                    // The warning is logged only when offer returns false.
                    if (!aInstructionQueue.offer(RUN_INSTRUCTION)) {
                        aLogger.warn(FAILED_TO_OFFER_RUN_INSTRUCTIONS_MESSAGE);
                    }
                }

            } finally {
                aAddToQueueLock.unlock();
                aLogger.debug(vMethodName + "Unlocked add to queue lock");
            }
        } else {
            stopWorking();
        }
    }

    @Override
    public synchronized void shutdown() {
        // Waits up to about six seconds in all for a running pass; the interrupt then makes take()
        // or lockInterruptibly throw InterruptedException, which ends the loop.
        waitForUploadThread();
        if (aUploadThread != null) {
            aUploadThread.interrupt();
        }
        getEventService().ifPresent(pService -> pService.removeEventListener(getEventListener()));
    }

    private synchronized void startUploadThread() {
        aLogger.debug("Starting tracking upload thread (GAUS)");
        // A stop token left from before would make the new thread exit on its first take, so those
        // are removed; pending run tokens are kept.
        aInstructionQueue.removeIf(NETWORK_CHANGED_INSTRUCTION::equals);
        aUploadThread = new Thread(new UploadThread(), "TrackingUploadThreadGaus");
        aUploadThread.start();
    }

    /**
     * Restarts only a thread that exists and has ended, for example after a stop instruction; it
     * never creates the first thread.
     */
    private synchronized void startIfNotAlive() {
        if (aUploadThread != null && !aUploadThread.isAlive()) {
            startUploadThread();
        }
    }

    private class UploadThread implements Runnable {

        /**
         * Cleared by an interrupt or a stop instruction; only this thread reads it.
         */
        boolean aRun = true;

        @Override
        public void run() {
            // Each thread start builds a client from aConfig and shares it through the outer field
            // with the log upload methods.
            aCommunicationClient = CommunicationClientFactory.getInstance().createCommunicationClient(aConfig);

            try {
                // Queues one run token so a fresh thread sends leftover files at once without
                // waiting for a new report.
                aInstructionQueue.add(RUN_INSTRUCTION);
                aLogger.debug("Tracking UploadThread started");
                while (aRun) {
                    try {
                        readAndSendTrackingFiles();
                    } catch (InterruptedException e) {
                        stopWorking();
                        aRun = false;
                        aLogger.debug("UploadThread interrupted");
                        // Restores the interrupt flag after the caught exception cleared it; the
                        // loop then ends because aRun is false.
                        Thread.currentThread().interrupt();
                    }
                }
            } finally {
                aCommunicationClient.shutdown();
                aLogger.debug("Tracking UploadThread stopped");
            }
        }

        private void readAndSendTrackingFiles() throws InterruptedException {

            String vMethodName = "Read and Send Tracking Files: ";
            String pCurrentFileName = "";
            try {
                // Interruptible so shutdown's interrupt can free the thread; holding this lock
                // across the blocking take lets shutdown tell an idle thread from one that is
                // uploading.
                aTakeLock.lockInterruptibly();

                aLogger.debug(vMethodName + "Acquired take lock");
                aLogger.debug(vMethodName + "Trying to take from instruction queue");

                String vInstruction = aInstructionQueue.take();

                aLogger.debug(vMethodName + "Got instruction from instruction queue: " + vInstruction);
                // A stop token drops all pending tokens, including run tokens, and ends the loop;
                // the finally block still releases the take lock.
                if (NETWORK_CHANGED_INSTRUCTION.equals(vInstruction)) {
                    aInstructionQueue.clear();
                    stopWorking();
                    aRun = false;
                    return;
                }

                // The upload lock is taken before the take lock is released, so shutdown, after
                // getting the take lock, waits for this pass to finish.
                aUploadLock.lockInterruptibly();

                aLogger.debug(vMethodName + "Acquired upload lock");
                aTakeLock.unlock();
                aLogger.debug(vMethodName + "Released take lock");

                // Send tracking
                List<File> pTrackingFiles = aStorage.loadUnsentTrackingFiles();
                for (File vFile : pTrackingFiles) {

                    pCurrentFileName = vFile.getName();

                    Path vPath = Path.of(vFile.toURI());
                    String vTrackingStr = Files.readString(vPath);

                    // The lookbehind matches the quoted key client-end-time followed by a colon
                    // and captures up to the next comma; for "client-end-time": 5000, it captures
                    // " 5000", and trim removes the space pretty printing adds.
                    Pattern vPattern = Pattern.compile("(?<=\\\"client-end-time\\\":)[^,]*");

                    Matcher vMatcher = vPattern.matcher(vTrackingStr);

                    // Falls back to the current time when the report has no such key.
                    long vEpochTime = System.currentTimeMillis();
                    if (vMatcher.find()) {
                        String vTime = vMatcher.group();
                        vEpochTime = Long.parseLong(vTime.trim());
                    }

                    // The epoch milliseconds become an ISO-8601 instant string, e.g. 5000 gives
                    // the instant five seconds after the epoch.
                    String vTimestamp = Instant.ofEpochMilli(vEpochTime).toString();

                    // A GausException or IOException ends the pass; this file is not marked sent
                    // and it and any later files wait for the next run token.
                    aGausService.doReportTracking(vTrackingStr, vTimestamp);

                    aStorage.handleSentTrackingFile(vFile);
                }

                // Send log
                List<File> pLogFiles = aStorage.loadUnsentLogFiles();
                for (File vFile : pLogFiles) {

                    pCurrentFileName = vFile.getName();

                    // Uses the URL saved by getUploadInfo for this file name; when none is cached,
                    // sendStoredLog requests one.
                    String vUploadUrl = aUpdateIdToUrlMap.get(pCurrentFileName);
                    // The extension decides the log type: ".log" means viewable, any other name
                    // not.
                    boolean vViewable = pCurrentFileName.endsWith(".log");
                    String vLogFileStr = aStorage.getLogsDirectory().getAbsolutePath() + File.separator + pCurrentFileName;
                    File vLogFile = new File(vLogFileStr);
                    Path vLogPath = Path.of(vLogFile.toURI());
                    byte[] vLogData = Files.readAllBytes(vLogPath);
                    // The update id is the name before its last dot, e.g. "u1.log" gives "u1".
                    String vUpdateId = pCurrentFileName.substring(0, pCurrentFileName.lastIndexOf("."));

                    boolean vSent = sendStoredLog(vLogData, vViewable, vUpdateId, vUploadUrl);
                    // A log that was not sent stays in storage for a later pass.
                    if (vSent) {
                        aStorage.handleSentLogFile(vLogFile);
                    }
                }

            } catch (IOException pEx) {
                // Errors only end this pass; the thread keeps looping and waits for the next
                // instruction.
                aLogger.error(vMethodName + "Failed to send tracking/log file: " + pCurrentFileName, pEx);
            } catch (GausException pEx) {
                aLogger.error(vMethodName + "Failed to send GAUS tracking.", pEx);
            } finally {
                // The locks held differ by exit path: a stop token returns with the take lock
                // held, and exceptions can occur with either lock held.
                if (aUploadLock.isHeldByCurrentThread()) {
                    aUploadLock.unlock();
                    aLogger.debug(vMethodName + "Released upload lock");
                }
                if (aTakeLock.isHeldByCurrentThread()) {
                    aTakeLock.unlock();
                    aLogger.debug(vMethodName + "Released take lock in finally clause");
                }
                // Stop working use to see that we are not in the middle of a run
                stopWorking();
            }
        }
    }

    /**
     * Log upload URLs are requested here, on the caller's thread, before the report is stored, so
     * the viewer URL can go into the report.
     */
    private void getUploadInfo(final LogsRepresentation pLogsRepresentation, final String pUpdateId) {
        String vMethodName = "getUploadInfo: ";
        // An empty log list requests no URLs and saves no files.
        if (pLogsRepresentation.getLogs().size() > 0) {
            for (LogRepresentation vRepresentation : pLogsRepresentation.getLogs()) {
                // Start by getting the upload paths
                try {
                    aLogger.debug(vMethodName + "Get upload info for updateId: " + pUpdateId);
                    LogUploadUrls vUrls = getLogUploadUrls(pUpdateId, vRepresentation.isViewable(),
                            ClientInfoHelper.getClientInfo().getFriendlyName());
                    if (vUrls != null) {
                        String vUploadUrl = vUrls.getUploadUrl();
                        //From the ESS urls only add the path.
                        int vAfterHost = vUploadUrl.indexOf("/emma-logstorage");
                        if (vAfterHost >= 0) {
                            vUploadUrl = vUploadUrl.substring(vAfterHost);
                        }

                        //Set the URL
                        vRepresentation.setURL(vUrls.getEmmaLogViewerUrl());

                        aUpdateIdToUrlMap.put(pUpdateId + (vRepresentation.isViewable() ? ".log" : ".txt"), vUploadUrl);
                    } else {
                        aLogger.debug(vMethodName + "Unable to get valid upload URLs for updateId: " + pUpdateId);
                    }
                } catch (Exception e) {
                    aLogger.debug(vMethodName + "Unable to get valid upload URLs for updateId: " + pUpdateId);
                }

                // saveLogs receives the whole list on each iteration.
                aLogger.debug(vMethodName + "Save logs for for updateId: " + pUpdateId);
                // Write the logs to file
                saveLogs(pUpdateId, pLogsRepresentation.getLogs());
            }
        }
    }

    /**
     * Method used to get log upload url paths from ESS
     *
     * @param pUpdateId    String representing the update ID to be used in the ESS request
     * @param pViewable    Boolean flag representing if the log is viewable or not
     * @param pUploadedBy  String representing the device name that is doing the request and uploading the log storage
     * @return {@link LogUploadUrls}
     * @throws IOException                 if an I/O error has occurred
     * @throws EntityNotFoundException     if the resource was not found
     * @throws BadRequestException         if the request received invalid parameters
     * @throws AuthorizationException      if the request failed to authorize
     * @throws DeniedAccessException       if the request is denied access
     */
    public LogUploadUrls getLogUploadUrls(final String pUpdateId, final boolean pViewable, final String pUploadedBy)
            throws IOException, EntityNotFoundException, BadRequestException, AuthorizationException, DeniedAccessException {
        GetLogUploadUrlsRepresentation vGetLogUploadUrlsRepresentation = null;
        aLogger.debug("Getting log data info");
        // Relative URI; the host comes from the communication client built from the configuration.
        HttpPost vPost = new HttpPost("/emma-logstorage/upload");
        vPost.addHeader("Content-Type", "application/json");

        // Viewable logs are requested as SESSION with file name "<id>_session.log", others as TEXT
        // with "<id>_loader.txt", e.g. id "u1" viewable gives "u1_session.log".
        String vType = (pViewable ? "SESSION" : "TEXT");
        JsonObject vObject = new JsonObject();
        vObject.addProperty("uploadedBy", pUploadedBy);
        vObject.addProperty("type", vType);
        vObject.addProperty("fileName", pUpdateId + "_" + (pViewable ? "session.log" : "loader.txt"));
        StringEntity vStringEntity = new StringEntity(vObject.toString(), ContentType.APPLICATION_JSON);
        vPost.setEntity(vStringEntity);

        try {
            // A URI syntax failure only skips this debug line; the request is still sent.
            aLogger.debug(String.format("Executing: %s%s", aCommunicationClient.getHttpHost().toString(), vPost.getUri().toString()));
        } catch (URISyntaxException e) {
            // Intentionally left blank, it does not affect anything really
            // Just the debug logging in between shown above
        }
        // The response status is only logged; the result comes from parsing the body, and a body
        // that does not map makes Jackson throw an IOException.
        ClassicHttpResponse vResponse =  aCommunicationClient.execute(vPost);

        aLogger.debug("Response: " + new StatusLine(vResponse));

        HttpEntity vEntity = vResponse.getEntity();

        ObjectMapper mapper = new ObjectMapper();
        vGetLogUploadUrlsRepresentation = mapper.readValue(vEntity.getContent(), GetLogUploadUrlsRepresentation.class);

        return new LogUploadUrls(vGetLogUploadUrlsRepresentation.getUploadUrl(), vGetLogUploadUrlsRepresentation.getEmmaLogViewerUrl(), vGetLogUploadUrlsRepresentation.getLogId());
    }

    /**
     * Returns false when no URL can be found or the PUT does not return 200; any exception inside
     * becomes a new IOException, which ends the upload pass.
     */
    private boolean sendStoredLog(final byte[] pLogData, final boolean pViewable, final String pUpdateId, final String pUploadUrl) throws IOException {
        String vMethodName = "Send stored log: ";

        try {
            String vUploadUrl = pUploadUrl;
            // A cached URL is used as is; otherwise a fresh one is requested from the server.
            if (vUploadUrl == null) {
                LogUploadUrls vUrls = getLogUploadUrls(pUpdateId, pViewable,
                        ClientInfoHelper.getClientInfo().getFriendlyName());
                if (vUrls != null) {
                    vUploadUrl = vUrls.getUploadUrl();
                }
            }

            if (vUploadUrl != null) {
                //From the ESS urls only add the path.
                int vAfterHost = vUploadUrl.indexOf("/emma-logstorage");
                if (vAfterHost >= 0) {
                    vUploadUrl = vUploadUrl.substring(vAfterHost);
                }

                if (sendLogData(pLogData, vUploadUrl)) {
                    aLogger.debug(vMethodName + "Log sent for updateId: " + pUpdateId);
                    return true;
                } else {
                    // The cached URL is dropped after a failed PUT, so the next pass requests a
                    // new one.
                    aUpdateIdToUrlMap.remove(pUpdateId + (pViewable ? ".log" : ".txt"));
                    aLogger.debug(vMethodName + "Log not sent for updateId: " + pUpdateId);
                }
            } else {
                aLogger.debug(vMethodName + "Unable to get valid upload URLs for updateId: " + pUpdateId);
            }

            return false;

        } catch (Exception e) {
            aLogger.error(vMethodName + "Failed to send log for updateId: " + pUpdateId);
            throw new IOException("Could not send logs to ESS.");
        }
    }

    /**
     * Success means exactly status 200; any other code, including other 2xx codes, returns false.
     */
    private boolean sendLogData(final byte[] pLogData, String pUploadUrl) throws IOException {
        aLogger.debug("Send log data");
        HttpPut vHttpPut = new HttpPut(pUploadUrl);
        vHttpPut.addHeader("Content-Type", "application/octet-stream");

        ClassicHttpResponse vHttpResponse = null;
        ByteArrayEntity entity = new ByteArrayEntity(pLogData, ContentType.APPLICATION_OCTET_STREAM);
        vHttpPut.setEntity(entity);

        try {
            aLogger.debug(String.format("Executing: %s%s", aCommunicationClient.getHttpHost().toString(), vHttpPut.getUri().toString()));
        } catch (URISyntaxException e) {
            //Intentionally left blank, it does not affect anything really
            // Just the debug logging in between shown above
        }

        vHttpResponse = aCommunicationClient.execute(vHttpPut);

        aLogger.debug("Response: " + new StatusLine(vHttpResponse));

        if (vHttpResponse.getCode() == 200) {
            return true;
        }

        return false;
    }

    private boolean saveLogs(final String pUpdateId, final List<LogRepresentation> pList) {
        String vMethodName = "Save logs: ";
        for (LogRepresentation vRepresentation : pList) {
            String vData = vRepresentation.getData();
            File vDir = aStorage.getLogsDirectory();
            // The file name is the update id, a dot and the log's extension, e.g. "u1" and "log"
            // give "u1.log", the names the upload loop reads back.
            String vFilename = pUpdateId + "." + vRepresentation.getExtension();
            Path vPath = Paths.get(vDir.getAbsolutePath() + File.separator + vFilename);
            byte[] vBytes = vData.getBytes(StandardCharsets.UTF_8);
            // try-with-resources closes the stream on both success and failure.
            try (OutputStream vOS = new LogOutputStreamFactory().getOutputStream(vPath.toFile(), false, true)) {
                vOS.write(vBytes, 0, vBytes.length);
                vOS.flush();
            } catch (Exception e) {
                aLogger.error(vMethodName + "Failed  to store log to disk: " + vPath.toFile().getName());
                // The first failing log stops the loop; logs written before it stay on disk.
                return false;
            }
            aLogger.debug(vMethodName + "Stored log to disk: " + vPath.toFile().getName());
        }
        return true;
    }

    /**
     * Created once and reused, so shutdown removes the same instance the constructor added.
     */
    private EventListener getEventListener() {
        if (aEventListener == null) {
            aEventListener = new EventListener() {

                @Override
                public void handleEvent(final Event pEvent) {
                    if (pEvent instanceof UserLoggedInEvent) {
                        final UserLoggedInEvent vEvent = (UserLoggedInEvent) pEvent;
                        // Configuration runs on a new thread, so the event dispatcher is not
                        // blocked by preference reads and the service lookup.
                        new Thread(() -> initializeConfig(vEvent)).start();
                    }
                    // Online events restart the thread only after configuration succeeded.
                    if (aConfigOk && pEvent instanceof OnlineEvent) {
                        startIfNotAlive();
                    }
                    if (pEvent instanceof CheckServerConnectionEvent || pEvent instanceof OfflineEvent) {
                        // Both events queue a stop token; any run tokens ahead of it are processed
                        // first.
                        aInstructionQueue.add(NETWORK_CHANGED_INSTRUCTION);
                    }
                }
            };
        }
        return aEventListener;
    }

    private Optional<EventService> getEventService() {
        // A null lookup becomes an empty Optional, so the constructor and shutdown skip listener
        // work when no event service exists.
        return Optional.ofNullable(LookupServices.getServiceFromBundle(this.getClass(), EventService.class));
    }

    /**
     * Wait till thread is waiting and then lock the waiting thread and stop it.
     * Timeout after waiting for the take and upload locks for a few seconds.
     */
    private void waitForUploadThread() {

        String vMethodName = "Wait For Upload Thread: ";

        aLogger.debug(vMethodName + "Trying to give upload thread time to shutdown gracefully");
        // Taken without a timeout, so this waits for any sendTrackingData call that is storing a
        // report.
        aAddToQueueLock.lock();
        aLogger.debug(vMethodName + "locked add to queue lock");
        try {
            // An idle thread holds the take lock in take(), so this times out after one second;
            // during an upload pass the take lock is free.
            if (!aTakeLock.tryLock(SHUTDOWN_TAKE_LOCK_TIMEOUT, TimeUnit.SECONDS)) {
                aLogger.debug(vMethodName + "Couldn't lock take lock before timeout. Some tracking files may not have been uploaded.");
            } else {
                aLogger.debug(vMethodName + "Acquired take lock");
            }
            // Waits up to five seconds for a running pass to release the upload lock.
            if (!aUploadLock.tryLock(SHUTDOWN_UPLOAD_LOCK_TIMEOUT, TimeUnit.SECONDS)) {
                aLogger.debug(vMethodName + "Couldn't lock upload lock before timeout. Some tracking files may not have been uploaded.");
            } else {
                aLogger.debug(vMethodName + "Acquired upload lock");
            }
        } catch (InterruptedException pEx) {
            aLogger.warn("Waiting for locks for shutting down TrackingService was interrupted. Some tracking files may not have been uploaded.", pEx);
            // Restores the interrupt flag for the caller; shutdown still goes on to interrupt the
            // upload thread.
            Thread.currentThread().interrupt();
        }
    }
}
