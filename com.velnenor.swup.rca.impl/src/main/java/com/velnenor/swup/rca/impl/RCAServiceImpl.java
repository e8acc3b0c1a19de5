/*
 * Takes RCA data objects from callers and turns them into uploads to a configured HTTP endpoint
 * through two background threads. sendRCAData puts each item on aDataToStore, the storage thread
 * writes it to a file through RCAStorage, and the upload thread takes the files from
 * aFilesToUpload and POSTs each one with Basic auth credentials from EssRcaCredentialsFetcher.
 * Nothing is configured until a UserLoggedInEvent arrives whose client info supports
 * DIAGNOSTICS_COLLECTION, and setConfig acts only once. Offline and server-check events stop the
 * uploader, and online events restart it. Failed uploads go back on the queue with a backoff
 * timestamp. sendRCADataSynchronous sends bytes directly and throws on any non-2xx status.
 */
package com.velnenor.swup.rca.impl;

import static com.velnenor.cs.ma.client.api.client.OptionalFunction.DIAGNOSTICS_COLLECTION;
import static com.velnenor.swup.rca.api.RCAPreferences.*;
import static com.velnenor.swup.rca.impl.RCAErrorCodes.*;

import com.google.common.hash.HashCode;
import com.google.common.hash.Hashing;
import com.google.common.io.Files;
import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.servicelookup.LookupServices;
import com.velnenor.cs.ma.client.eventservice.api.AbstractEvent;
import com.velnenor.cs.ma.client.eventservice.api.Event;
import com.velnenor.cs.ma.client.eventservice.api.EventListener;
import com.velnenor.cs.ma.client.eventservice.api.EventService;
import com.velnenor.cs.ma.client.eventservice.api.communication.CheckServerConnectionEvent;
import com.velnenor.cs.ma.client.eventservice.api.communication.OfflineEvent;
import com.velnenor.cs.ma.client.eventservice.api.communication.OnlineEvent;
import com.velnenor.cs.ma.client.eventservice.api.events.UserLoggedInEvent;
import com.velnenor.cs.osgi.preferences.PreferenceStorageProvider;
import com.velnenor.swup.filesystem.FileSystemHelper;
import com.velnenor.swup.network.httpclient.CommunicationClientFactory;
import com.velnenor.swup.network.httpclient.api.CommunicationClient;
import com.velnenor.swup.rca.api.RCAConfiguration;
import com.velnenor.swup.rca.api.RCARepresentation;
import com.velnenor.swup.rca.api.RCAService;
import com.velnenor.swup.rca.api.exceptions.RCAHttpRequestException;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Marshaller;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.classic.methods.HttpUriRequestBase;
import org.apache.hc.core5.http.ClassicHttpResponse;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.ParseException;
import org.apache.hc.core5.http.io.entity.ByteArrayEntity;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.apache.hc.core5.http.io.entity.FileEntity;
import org.apache.hc.core5.http.message.StatusLine;
import org.glassfish.jaxb.runtime.v2.ContextFactory;

/**
 * Implementation of the RCA service. The service is used by plugins to
 * send RCA data. First the data is stored on disk, in zip files, and then
 * uploaded. Uploading may fail for different reasons, such as no network
 * connection, server down, etc. In those cases, the service keeps the data on
 * disk and will resume upload when the connection is up again. Successfully
 * uploaded files are removed from disk.
 */
public class RCAServiceImpl implements RCAService {

    /**
     * The Logger.
     */
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * Message of every RCAHttpRequestException thrown by sendRCADataSynchronous; the status code
     * travels separately in the exception.
     */
    private static final String RCA_DATA_UPLOAD_FAILED = "RCA data upload failed";

    // HTTP header names
    private static final String HTTP_HEADER_BASIC_AUTH = "Authorization";
    /**
     * Carries the Base64 of the raw 16-byte MD5 digest of the request body, not a hex string.
     */
    private static final String HTTP_HEADER_CONTENT_MD5 = "Content-MD5";
    private static final String HTTP_HEADER_CLIENT_NAME = "X-Client-Name";
    private static final String HTTP_HEADER_CLIENT_VERSION = "X-Client-Version";
    private static final String HTTP_HEADER_CLIENT_USER = "X-Client-User";
    /**
     * These four metadata headers are filled from aConfig by setMetaDataHeaders on every request,
     * file or byte array.
     */
    private static final String HTTP_HEADER_CLIENT_IP = "X-Client-Internal-IP-Address";

    // HTTP request body mime type
    private static final String HTTP_HEADER_MIME_TYPE_ZIP = "application/zip";

    /**
     * Stays null until a qualifying login event reaches setConfig. Upload, storage and synchronous
     * paths all read it, so they depend on that event having happened.
     */
    private RCAConfiguration aConfig;
    /**
     * Becomes true only when storage creation and both thread starts in setConfig finished without
     * an exception.
     */
    private boolean aConfigOk;

    private EssRcaCredentialsFetcher aCredentialsFetcher;
    /**
     * Latest credentials, shared by the upload thread and synchronous callers. It is null until
     * the first successful fetch, and a failed refresh leaves the previous value in place.
     */
    private final AtomicReference<EssRcaCredentialsFetcher.RcaCredentials> aRcaCredentials = new AtomicReference<>();

    /**
     * Unbounded hand-off from caller threads to the storage thread, so add never blocks the
     * caller.
     */
    private BlockingQueue<RCARepresentation> aDataToStore = new LinkedBlockingDeque<>();
    private RCAStorage aStorage;
    private Thread aStorageThread;
    /**
     * Fed by the storage thread, by loadUnsentRCAData and by re-queues after failures; only the
     * upload thread takes from it.
     */
    private BlockingQueue<File> aFilesToUpload = new LinkedBlockingDeque<>();
    private Thread aUploadThread;
    /**
     * Epoch millis of the last server error or credential failure. The upload loop waits until the
     * configured wait time has passed since this moment. Its initial value of 0 means no wait at
     * first.
     */
    private long aLatestServerErrorTimeMillis;
    /**
     * Client of the running upload thread, published so sendRCADataSynchronous and
     * isCommunicationClientShutdown can see it. Each new upload thread replaces it.
     */
    private CommunicationClient aCommunicationClient;
    private EventListener aEventListener;
    /**
     * Written by the storage thread and by startStorageThread, and read by sendRCAData on caller
     * threads; volatile makes those writes visible across threads.
     */
    private volatile boolean aRunStorage;

    /**
     * Listens to every AbstractEvent subclass. All further setup waits for a UserLoggedInEvent
     * handled by this listener.
     */
    public RCAServiceImpl() {
        getEventService().addEventListener(getEventListener(), AbstractEvent.class);
    }

    /**
     * Runs on its own thread started by the listener. If the client lacks DIAGNOSTICS_COLLECTION
     * nothing is set, aConfig stays null and no threads start.
     */
    private void initializeConfig(UserLoggedInEvent pEvent) {

        if (pEvent.getClientInfo().isSupported(DIAGNOSTICS_COLLECTION)) {

            String vURLHost = PreferenceStorageProvider.getStorageService().getStringValue(RCA_HOST);
            String vURLPath = PreferenceStorageProvider.getStorageService().getStringValue(RCA_PATH);
            int vURLPort = PreferenceStorageProvider.getStorageService().getIntegerValue(RCA_PORT);
            String vURLScheme = PreferenceStorageProvider.getStorageService().getStringValue(RCA_SCHEME);
            int vConnectionTimeout = PreferenceStorageProvider.getStorageService().getIntegerValue(RCA_CONNECTION_TIMEOUT);
            int vMaxNbrConnections = PreferenceStorageProvider.getStorageService().getIntegerValue(RCA_MAX_NBR_CONNECTIONS);
            int vServerErrorWaitTimeMinutes = PreferenceStorageProvider.getStorageService().getIntegerValue(RCA_SERVER_ERROR_WAIT_TIME_MINUTES);
            boolean vUploadData = PreferenceStorageProvider.getStorageService().getBooleanValue(RCA_UPLOAD_ENABLED);
            // Storage directory is the app-data path joined with the configured relative location,
            // then made absolute.
            File vStorageLocation = new File(FileSystemHelper.getInstance().getAppDataPath() + File.separator + PreferenceStorageProvider.getStorageService().getStringValue(RCA_STORAGE_LOCATION)).getAbsoluteFile();
            int vStorageDays = PreferenceStorageProvider.getStorageService().getIntegerValue(RCA_STORAGE_DAYS);
            int vStorageMaxSizeMb = PreferenceStorageProvider.getStorageService().getIntegerValue(RCA_STORAGE_MAX_SIZE_MB);

            // Connection and storage values come from preferences, while application id, name,
            // version and user name come from the login event.
            RCAConfiguration vRCAConfig = new RCAConfiguration(vURLHost, vURLPath, vURLPort, vURLScheme, vConnectionTimeout, vMaxNbrConnections, vServerErrorWaitTimeMinutes, vUploadData, vStorageLocation, vStorageDays, vStorageMaxSizeMb, pEvent.getClientInfo().getApplicationId(), pEvent.getClientInfo().getFriendlyName(), pEvent.getClientInfo().getVersion().getVersion(), pEvent.getUserName());
            setConfig(vRCAConfig);
        }
    }

    /**
     * A second call returns at once, so repeated login events never create a second storage or
     * upload thread.
     */
    private void setConfig(RCAConfiguration pConfig) {
        // Only initialize once
        if (aConfig != null) {
            aLogger.debug("Config already set");
            return;
        }

        aConfig = pConfig;
        // Created before the threads start, because the upload thread calls refreshRcaCredentials
        // as its first step.
        aCredentialsFetcher = new EssRcaCredentialsFetcher(getClass());

        try {
            aStorage = new RCAStorageImpl(pConfig);
            startStorageThread();
            startUploadThread();
            // When any earlier step throws, aConfigOk stays false but aConfig remains set, so
            // later calls still take the early return above.
            aConfigOk = true;
        } catch (Exception pEx) {
            aLogger.warn(EC_BD_000, "Failed to configure RCA data collection", pEx);
        }
    }

    @Override
    public boolean checkConfig() {
        return aConfigOk;
    }

    @Override
    public boolean isStorageMaxSize() {
        // Needs aStorage, which exists only after setConfig has run.
        return aStorage.isMaxSize();
    }

    @Override
    public void sendRCAData(RCARepresentation pRCARep) {
        // The item is queued before the restart check, so a thread started just below still finds
        // it.
        aDataToStore.add(pRCARep);
        // startStorageThread sets aRunStorage to true before returning, so a second caller inside
        // this block sees true and does not start another thread.
        synchronized (this) {
            if (!aRunStorage) {
                aLogger.debug("RCA storage stopped for some reason. Starting again...");
                startStorageThread();
            }
        }
    }

    @Override
    public void sendRCADataSynchronous(RCARepresentation pRCARep) throws IOException, RCAHttpRequestException, JAXBException, GeneralSecurityException {
        // The data goes out as a byte array from aStorage and never enters aFilesToUpload, so a
        // failure here is not retried by the upload thread.
        byte[] vRCAData = aStorage.getRCAData(pRCARep);
        ClassicHttpResponse vHttpResponse = null;
        // Without the upload thread's client (upload disabled, not yet started, or shut down when
        // going offline) this call makes a client of its own and shuts it down when done.
        CommunicationClient vComClient = aCommunicationClient;
        boolean vOwnClient = vComClient == null || vComClient.isShutdown();
        if (vOwnClient) {
            vComClient = CommunicationClientFactory.getInstance().createCommunicationClient(aConfig);
        }

        try {
            vHttpResponse = uploadRCAData(vComClient, vRCAData);
            int vStatusCode = vHttpResponse.getCode();

            // 2xx counts as success. A 5xx is logged with EC_BD_016, and any other status (for
            // example 404) is logged with EC_BD_017. Both non-2xx cases throw
            // RCAHttpRequestException with the status code.
            if (vStatusCode < 200 || vStatusCode >= 300) {
                if (vStatusCode >= 500 && vStatusCode < 600) {
                    try {
                        // Failures reading the error body are ignored, so the status-code
                        // exception below is still thrown.
                        aLogger.error(EC_BD_016, "Failed to send RCA data (server error)\n" + EntityUtils.toString(vHttpResponse.getEntity()));
                    } catch (ParseException e) {
                        // Do nothing
                    } catch (IOException e) {
                        // Do nothing
                    }

                    throw new RCAHttpRequestException(RCA_DATA_UPLOAD_FAILED, vStatusCode);
                }

                try {
                    // An IOException from reading this body leaves the method as that IOException
                    // instead of the RCAHttpRequestException.
                    aLogger.error(EC_BD_017, "Failed to send RCA data\n" + EntityUtils.toString(vHttpResponse.getEntity()));
                } catch (ParseException e) {
                    // Do nothing
                }

                throw new RCAHttpRequestException(RCA_DATA_UPLOAD_FAILED, vStatusCode);
            } else {
                aLogger.debug("RCA data  successfully sent");
            }
        } catch (InterruptedException e) {
            aLogger.error(EC_BD_017, "Failed to send RCA data\n" + e.getLocalizedMessage());
            // Interruption reaches the caller wrapped as the cause of an IOException.
            throw new IOException(e);
        } finally {
            // The response entity is consumed so the connection can be reused. A client created
            // for this call is shut down, while the upload thread's shared client keeps running.
            releaseConnection(null, vHttpResponse);
            if (vOwnClient) {
                vComClient.shutdown();
            }
        }
    }
    /**
     * Interrupting ends the upload loop at its next blocking take or sleep, and that thread shuts
     * down its client in its finally block. Clearing the queue does not delete any files, and the
     * next upload thread queues files again through loadUnsentRCAData.
     */
    private void stopUploader() {
        if (aUploadThread != null) {
            aUploadThread.interrupt();
            aLogger.debug("Clearing RCA sending queue");
            aFilesToUpload.clear();
        }
    }

    @Override
    public void shutdown() {
        // The interrupt reaches storeRCAData's take, and the thread's InterruptedException handler
        // then clears aRunStorage.
        if (aStorageThread != null) {
            aStorageThread.interrupt();
        }
        if (getEventService() != null) {
            getEventService().removeEventListener(getEventListener());
        }
        stopUploader();
    }

    /**
     * Each thread loops on storeRCAData until it is interrupted or a RuntimeException escapes.
     */
    private void startStorageThread() {
        aLogger.debug("Starting RCA storage thread");
        aStorageThread = new Thread(() -> {
            aRunStorage = true;
            try {
                while (aRunStorage) {
                    storeRCAData();
                }
            } catch (InterruptedException e) {
                // Clearing the flag lets the next sendRCAData call start a fresh storage thread.
                aRunStorage = false;
                Thread.currentThread().interrupt();
            } catch (RuntimeException e) {
                // The failed item was put back by storeRCAData, so a restarted thread tries it
                // again.
                aRunStorage = false;
                aLogger.warn(EC_BD_000, "RCA storage thread failed", e);
            } finally {
                aLogger.debug("RCA storage thread stopped.");
            }
        }, "RCAStorageThread");
        // Set before start as well as inside the thread, so a sendRCAData call made right after
        // start does not start a second thread.
        aRunStorage = true;
        aStorageThread.start();
    }

    private void startUploadThread() {
        // With upload disabled no thread is created, aCommunicationClient stays null and stored
        // files are only queued, never sent.
        if (aConfig.isUploadEnabled()) {
            aLogger.debug("Starting RCA upload thread");
            aUploadThread = new Thread(() -> {
                // Minutes to milliseconds, for example 5 × 60 × 1000 = 300000 ms.
                long vWaitTimeMillisServerError = (aConfig.getServerErrorWaitTimeMinutes() * 60) * 1000L;

                // One client per upload-thread run; it is shut down when this thread ends.
                CommunicationClient vComClient = CommunicationClientFactory.getInstance().createCommunicationClient(aConfig);
                aCommunicationClient = vComClient;

                // Fetch credentials before first upload
                refreshRcaCredentials();

                // Initially load the list of files to send with previously stored data
                loadUnsentRCAData();

                try {
                    while (true) {
                        // Check if the server recently returned an error and if we should therefore wait before continuing.
                        long vTimeElapsedSinceLatestServerError = System.currentTimeMillis() - aLatestServerErrorTimeMillis;
                        // Example: wait 300000 ms, last error 120000 ms ago, so the thread sleeps
                        // 180000 ms. With the timestamp still 0 the elapsed time is the whole
                        // epoch time, so no sleep happens.
                        if (vTimeElapsedSinceLatestServerError <= vWaitTimeMillisServerError) {
                            long vSleepTime = vWaitTimeMillisServerError - vTimeElapsedSinceLatestServerError;
                            aLogger.debug("RCA data upload halted " + vSleepTime + "ms after server error");
                            Thread.sleep(vSleepTime);
                            aLogger.debug("Resuming RCA data upload after server error");
                        }

                        // Next, upload data
                        uploadRCAData(vComClient);
                    }
                } catch (InterruptedException e) {
                    // Restores the flag after the sleep or take was interrupted, and the loop
                    // ends.
                    Thread.currentThread().interrupt();
                } finally {
                    // After this the shared client reports shutdown, and sendRCADataSynchronous
                    // makes its own client.
                    vComClient.shutdown();
                    aLogger.debug("RCAUploadThread stopped");
                }
            }, "RCAUploadThread");
            aUploadThread.start();
        } else {
            aLogger.warn(EC_BD_010, "RCA upload thread not started");
        }
    }

    /**
     * Loads a list of unsent RCA files and adds them to the list of
     * files that are to be uploaded.
     *
     * @return True if at least one file was added, otherwise false
     */
    private boolean loadUnsentRCAData() {
        // addAll returns true only if the queue changed, meaning at least one file was returned by
        // storage.
        boolean vCollectionChanged = aFilesToUpload.addAll(aStorage.loadUnsentRCAFiles());
        if (vCollectionChanged) {
            aLogger.debug("Added unsent RCA files in storage to send queue");
        }
        return vCollectionChanged;
    }

    /**
     * Refresh RCA credentials from ESS.
     *
     * @return The fetched credentials, or null if the lookup failed
     */
    private EssRcaCredentialsFetcher.RcaCredentials refreshRcaCredentials() {
        // Any exception is logged and turned into null, and aRcaCredentials keeps its old value.
        try {
            EssRcaCredentialsFetcher.RcaCredentials vCreds = aCredentialsFetcher.fetchCredentials();
            aRcaCredentials.set(vCreds);
            aLogger.debug("RCA credentials fetched from ESS");
            return vCreds;
        } catch (Exception pEx) {
            aLogger.warn(EC_BD_018, "Failed to fetch RCA credentials from ESS", pEx);
            return null;
        }
    }

    private void storeRCAData() throws InterruptedException {
        // Blocks until data arrives. An interrupt surfaces here as the InterruptedException that
        // ends the storage thread.
        RCARepresentation vRCARep = aDataToStore.take();
        File vRCAFile;
        try {
            vRCAFile = aStorage.storeRCAData(vRCARep);
        } catch (RuntimeException pEx) {
            // The item goes back at the tail before the exception ends the thread, so it is not
            // lost.
            aDataToStore.add(vRCARep);
            throw pEx;
        }

        // A null result from storage queues nothing for upload.
        if (vRCAFile != null) {
            aLogger.debug("Done storing RCA data, adding file to upload queue:");
            aLogger.debug("    File name: " + vRCAFile.getName() + ", size: " + vRCAFile.length() + " bytes");
            aFilesToUpload.add(vRCAFile);
        }
    }

    /**
     * The POST uses only the configured path; the host comes from the client passed in, as the
     * debug line shows.
     */
    private ClassicHttpResponse uploadRCADataFile(CommunicationClient pComClient, File pRCAFile) throws IOException, InterruptedException {
        HttpPost vHttpPost = new HttpPost(aConfig.getPath());
        ClassicHttpResponse vHttpResponse = null;

        EssRcaCredentialsFetcher.RcaCredentials vCreds = aRcaCredentials.get();
        if (vCreds == null) {
            aLogger.warn(EC_BD_018, "RCA credentials null at upload time, attempting refresh");
            vCreds = refreshRcaCredentials();
        }
        // With no credentials the backoff is stamped and the file re-queued before throwing. The
        // caller's IOException handler only logs, so this re-queue is what keeps the file in the
        // queue.
        if (vCreds == null) {
            aLatestServerErrorTimeMillis = System.currentTimeMillis();
            aFilesToUpload.offer(pRCAFile);
            throw new IOException("RCA credentials unavailable - credentials fetch from ESS failed");
        }

        // Auth, then body and MD5, then metadata; each setter replaces any earlier header of the
        // same name.
        setBasicAuthHeader(vHttpPost, vCreds.getUsername(), vCreds.getPassword());
        setFileHeaders(vHttpPost, pRCAFile);
        setMetaDataHeaders(vHttpPost);

        try {
            aLogger.debug("Executing: " + pComClient.getHttpHost().toString() + vHttpPost.getUri().toString());
        } catch (URISyntaxException e) {
            // Do nothing
        }

        try {
            // releaseConnection with only the request resets the request object. The response
            // entity stays readable for the caller, whose finally consumes it after checking the
            // status.
            vHttpResponse = pComClient.execute(vHttpPost);

            aLogger.debug("Response: " + new StatusLine(vHttpResponse));
        } finally {
            releaseConnection(vHttpPost, null);
        }

        return vHttpResponse;
    }

    /**
     * Byte-array twin of uploadRCADataFile for the synchronous path. A missing credential throws
     * without backoff or re-queue.
     */
    private ClassicHttpResponse uploadRCAData(CommunicationClient pComClient, byte[] pRCAData) throws IOException, NoSuchAlgorithmException, InterruptedException {
        HttpPost vHttpPost = new HttpPost(aConfig.getPath());
        ClassicHttpResponse vHttpResponse = null;

        EssRcaCredentialsFetcher.RcaCredentials vCreds = aRcaCredentials.get();
        if (vCreds == null) {
            aLogger.warn(EC_BD_018, "RCA credentials null at upload time, attempting refresh");
            vCreds = refreshRcaCredentials();
        }
        if (vCreds == null) {
            throw new IOException("RCA credentials unavailable - credentials fetch from ESS failed");
        }

        setBasicAuthHeader(vHttpPost, vCreds.getUsername(), vCreds.getPassword());
        setByteArrayHeaders(vHttpPost, pRCAData);
        setMetaDataHeaders(vHttpPost);

        try {
            aLogger.debug("Executing: " + pComClient.getHttpHost().toString() + vHttpPost.getUri().toString());
        } catch (URISyntaxException e) {
            // Do nothing
        }

        try {
            vHttpResponse = pComClient.execute(vHttpPost);

            aLogger.debug("Response: " + new StatusLine(vHttpResponse));
        } finally {
            releaseConnection(vHttpPost, null);
        }

        return vHttpResponse;
    }

    /**
     * One loop step: blocks for the next file, uploads it, then acts on the status.
     */
    private void uploadRCAData(CommunicationClient pComClient) throws InterruptedException {
        File pRCAFile = aFilesToUpload.take();
        ClassicHttpResponse vHttpResponse = null;

        try {
            // First, try to upload the data
            vHttpResponse = uploadRCADataFile(pComClient, pRCAFile);

            // 2xx deletes the file, and a 400 deletes it only if it is empty. A 401 or 5xx
            // re-queues it, and any other status drops it from the queue. A non-empty file dropped
            // after a 400 or another status stays on disk and returns only when loadUnsentRCAData
            // runs again.
            int vStatusCode = vHttpResponse.getCode();
            if (vStatusCode >= 200 && vStatusCode < 300) {
                aLogger.debug("RCA data successfully sent: " + pRCAFile.getName());

                // Once successfully sent, remove the data from the storage
                aStorage.deleteRCAFile(pRCAFile);

                // If there are no new files to send, load the list of old files that are on disk (these
                // old data are saved if a request failed last time the system was running).
                if (aFilesToUpload.isEmpty()) {
                    // Refills from disk only when the queue has drained, so files still on disk
                    // get another try.
                    loadUnsentRCAData();
                }
            } else if (vStatusCode == 400) {
                // If the zip file that was sent is empty, remove it from storage to not resend in the future.
                if (pRCAFile.length() == 0) {
                    // A zero-length zip can never succeed, so it is removed instead of being
                    // resent.
                    try {
                        aLogger.warn(EC_BD_006, "Failed to send RCA data (file is empty, will be removed): " + pRCAFile.getName() + "\n" + EntityUtils.toString(vHttpResponse.getEntity()));
                    } catch (ParseException e) {
                        // Do nothing
                    }
                    aStorage.deleteRCAFile(pRCAFile);
                }
            } else if (vStatusCode == 401) {
                // Credentials rejected. Refresh from ESS and re-queue the file.
                aLogger.warn(EC_BD_019, "RCA credentials rejected (401), refreshing from ESS: " + pRCAFile.getName());
                // The current credentials are taken before the refresh so the two can be compared
                // with equals.
                EssRcaCredentialsFetcher.RcaCredentials vOldCreds = aRcaCredentials.get();
                EssRcaCredentialsFetcher.RcaCredentials vNewCreds = refreshRcaCredentials();
                // Three outcomes: new credentials retry at once, a failed fetch backs off, and
                // unchanged credentials back off too.
                if (vNewCreds != null && !vNewCreds.equals(vOldCreds)) {
                    // Credentials changed - retry immediately
                    aLogger.debug("RCA credentials rotated, re-queuing: " + pRCAFile.getName());
                    // No timestamp is stamped, so the next loop step retries without waiting
                    // unless an earlier backoff is still running.
                    aFilesToUpload.offer(pRCAFile);
                } else if (vNewCreds == null) {
                    // ESS fetch failed - back off to avoid a tight retry loop
                    aLogger.warn(EC_BD_019, "ESS credential fetch failed after 401, re-queuing with backoff: " + pRCAFile.getName());
                    // Stamping the time makes the loop sleep the configured wait before it takes
                    // the next file.
                    aLatestServerErrorTimeMillis = System.currentTimeMillis();
                    aFilesToUpload.offer(pRCAFile);
                } else {
                    // Credentials unchanged - 401 persists, back off before retrying
                    aLogger.warn(EC_BD_019, "RCA credentials unchanged after refresh - 401 persists, re-queuing with backoff: " + pRCAFile.getName());
                    aLatestServerErrorTimeMillis = System.currentTimeMillis();
                    aFilesToUpload.offer(pRCAFile);
                }
            } else if (vStatusCode >= 500 && vStatusCode < 600) {
                // Store time when we got a server error so that we can delay the next send until a bit later
                aLatestServerErrorTimeMillis = System.currentTimeMillis();
                // offer adds at the tail, so after the wait any files already queued go out before
                // this one.
                aFilesToUpload.offer(pRCAFile);
                try {
                    aLogger.warn(EC_BD_013, "Failed to send RCA data (server error), will try again after " + aConfig.getServerErrorWaitTimeMinutes() + " minutes: " + pRCAFile.getName() + "\n" + EntityUtils.toString(vHttpResponse.getEntity()));
                } catch (ParseException e) {
                    // Do nothing
                }
            } else {
                try {
                    // Other statuses such as 403 or 404 are only logged; the file leaves the queue
                    // but is not deleted.
                    aLogger.warn(EC_BD_001, "Failed to send RCA data: " + pRCAFile.getName() + "\n" + EntityUtils.toString(vHttpResponse.getEntity()));
                } catch (ParseException e) {
                    // Do nothing
                }
            }
        } catch (IOException pEx) {
            // Network failures end here as well: the file leaves the queue but stays on disk. Only
            // the missing-credential case re-queued it beforehand.
            aLogger.warn(EC_BD_002, "Failed to send RCA data: " + pRCAFile.getName(), pEx);
        } finally {
            // Consumes the response entity so the pooled connection can be reused; a null response
            // is skipped.
            releaseConnection(null, vHttpResponse);
        }
    }

    /*
     * This method is used to consume the remaining bytes from the entity and release it back to the manager. The manager will not properly reuse the connection otherwise.
     */
    private static void releaseConnection(HttpUriRequestBase pRequest, ClassicHttpResponse pResponse) {
        // Either argument may be null, and each part runs only for a non-null value.
        if (pResponse != null) {
            EntityUtils.consumeQuietly(pResponse.getEntity());
        }
        if (pRequest != null) {
            pRequest.reset();
        }
    }

    private static void setBasicAuthHeader(HttpPost pHttpPost, String pUser, String pPasswd) {
        // Set Basic Auth header
        String vBasicAuthBase64 = Base64.getEncoder().encodeToString((pUser + ":" + pPasswd).getBytes(StandardCharsets.UTF_8));
        String vBasicAuth = "Basic " + vBasicAuthBase64;
        pHttpPost.setHeader(HTTP_HEADER_BASIC_AUTH, vBasicAuth);
    }

    private static void setFileHeaders(HttpPost pHttpPost, File pFile) {
        if (pFile != null) {
            aLogger.debug("Creating FileEntity for file: " + pFile.getName() + ", size: " + pFile.length() + " bytes");
        }

        // Set body from file
        pHttpPost.setEntity(new FileEntity(pFile, ContentType.create(HTTP_HEADER_MIME_TYPE_ZIP)));

        // A hashing failure is only logged, and the request is then sent without a Content-MD5
        // header.
        try {
            // Set MD5 of file
            @SuppressWarnings("deprecation")
            HashCode vHashCode = Files.asByteSource(pFile).hash(Hashing.md5());
            // The raw digest bytes are Base64-encoded, matching the Content-MD5 format.
            byte[] vMD5Bytes = vHashCode.asBytes();
            String vMD5 = Base64.getEncoder().encodeToString(vMD5Bytes);
            pHttpPost.setHeader(HTTP_HEADER_CONTENT_MD5, vMD5);
        } catch (Exception pEx) {
            aLogger.warn(EC_BD_012, "Failed to calculate MD5: " + (pFile != null ? pFile.getName() : "File is null"), pEx);
        }
    }

    private static void setByteArrayHeaders(HttpPost pHttpPost, byte[] pData) throws NoSuchAlgorithmException {
        if (pData != null) {
            aLogger.debug("Creating ByteArrayEntity for data of size: " + pData.length + " bytes");
        }

        // Set body from byte array
        pHttpPost.setEntity(new ByteArrayEntity(pData, ContentType.create(HTTP_HEADER_MIME_TYPE_ZIP)));

        // Set MD5 for byte array
        MessageDigest vMd = MessageDigest.getInstance("MD5");
        // The digest covers the same bytes set as the entity above, so the header matches the
        // body.
        vMd.update(pData);
        byte[] vMD5Bytes = vMd.digest();
        String vMD5 = Base64.getEncoder().encodeToString(vMD5Bytes);
        pHttpPost.setHeader(HTTP_HEADER_CONTENT_MD5, vMD5);
    }

    /**
     * Called after the auth and body setters on both upload paths.
     */
    private void setMetaDataHeaders(HttpPost pHttpPost) {
        // Set meta data headers
        pHttpPost.setHeader(HTTP_HEADER_CLIENT_NAME, aConfig.getClientName());
        pHttpPost.setHeader(HTTP_HEADER_CLIENT_VERSION, aConfig.getClientVersion());
        pHttpPost.setHeader(HTTP_HEADER_CLIENT_USER, aConfig.getClientUser());
        pHttpPost.setHeader(HTTP_HEADER_CLIENT_IP, aConfig.getClientInternalIPAddress());
    }

    /**
     * Marshal JAXB element to string.
     *
     * @param pJaxbElement
     *            JAXB element to be marshalled
     * @return JAXB object serialized as string
     * @throws JAXBException
     *             Failed to marshal JAXB object
     */
    static String marshal(Object pJaxbElement) throws JAXBException {
        // A new context is built on each call, for the runtime class of the element only.
        JAXBContext vJaxbContext = ContextFactory.createContext(new Class[] { pJaxbElement.getClass() }, Collections.emptyMap());

        Marshaller vMarshaller = vJaxbContext.createMarshaller();
        // Formatted output adds line breaks and indentation to the returned XML string.
        vMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);

        StringWriter vWriter = new StringWriter();
        vMarshaller.marshal(pJaxbElement, vWriter);

        return vWriter.toString();
    }

    /**
     * Built lazily once, so the constructor and shutdown add and remove the same instance.
     */
    private EventListener getEventListener() {
        if (aEventListener == null) {
            aEventListener = new EventListener() {
                @Override
                public void handleEvent(Event pEvent) {
                    // A server-connection check is handled like going offline and stops uploads
                    // until an OnlineEvent arrives.
                    if (pEvent instanceof CheckServerConnectionEvent || pEvent instanceof OfflineEvent) {
                        // Stop sending data to server
                        stopUploader();
                    } else if (pEvent instanceof OnlineEvent && aUploadThread != null && aUploadThread.isInterrupted()) {
                        // Restarts only when an upload thread already existed and its interrupted
                        // flag is still set, which means aConfig is already present.
                        startUploadThread();
                    } else if (pEvent instanceof UserLoggedInEvent vUserLoggedInEvent) {
                        Runnable vR = () -> {
                            // Runs on a separate thread so the listener returns without waiting
                            // for preference reads and thread setup.
                            initializeConfig(vUserLoggedInEvent);
                        };

                        new Thread(vR).start();
                    }
                }
            };
        }

        return aEventListener;
    }

    private EventService getEventService() {
        // Looked up on every call; shutdown checks for null before using the result.
        return LookupServices.getServiceFromBundle(getClass(), EventService.class);
    }

    /**
     * Reports true before any upload thread has run and after the latest one has ended.
     */
    @Override
    public boolean isCommunicationClientShutdown() {
        // aCommunicationClient is assigned only by the upload thread; without it there is no
        // client to use.
        return aCommunicationClient == null || aCommunicationClient.isShutdown();
    }
}
