/*
 * Downloads the remote JSON configuration with a conditional GET, stores it on disk, and falls
 * back to the disk copy when the download or parsing fails. fetchRemoteConfig records the server's
 * Last-Modified time so that later calls send If-Modified-Since. A 200 response is parsed and
 * stored by handleOk, and other failures go to getLocalConfig. isCollectionSamplingOn separately
 * decides whether this client is sampled in, drawing again only when the sampling value changes.
 * The instance keeps mutable state between calls, so each result depends on earlier calls.
 */
package com.velnenor.swup.ub.impl.remoteconfig;

import com.google.common.io.CharStreams;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.swup.network.httpclient.api.CommunicationClient;
import com.velnenor.swup.ub.api.UBClientConfiguration;
import com.velnenor.swup.ub.impl.storage.UBStorage;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Date;
import java.util.Optional;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHeaders;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.message.BasicHeader;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.apache.http.client.utils.DateUtils.formatDate;
import static org.apache.http.client.utils.DateUtils.parseDate;

public class UBRemoteConfigUtil {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private final UBClientConfiguration aClientConfig;
    private final UBStorage aStorageHandler;

    /**
     * Last-Modified time in epoch milliseconds; 0 means no such header has been seen yet.
     */
    private long aLastModified;

    /**
     * Last sampling value acted on, starting at 0.0; aSamplingOn holds the decision drawn for it.
     */
    private double aCollectionSamplingValue;
    private boolean aSamplingOn;

    /**
     * Last freshly downloaded holder, which getLocalConfig checks before reading the disk copy.
     */
    private RemoteConfigHolder aRemoteConfigHolder;

    public UBRemoteConfigUtil(UBClientConfiguration pClientConfig, UBStorage pStorageHandler) {
        aClientConfig = pClientConfig;
        aStorageHandler = pStorageHandler;
    }

    /**
     * Fetch remote config from configured remote config url. It will only download the config file
     * if it has been updated (compared to what was download the previous time the method was called.
     *
     * If the method fails local stored configuration will be fetched, or if not found, an empty result.
     *
     * @param pCClient SWUp communication client
     * @return Wrapper with the remote JSON configuration file, and information about data staleness.
     */
    public Optional<RemoteConfigHolder> fetchRemoteConfig(CommunicationClient pCClient) {
        Optional<RemoteConfigHolder> vConfig = Optional.empty();
        try {
            HttpGet vConfigGet = new HttpGet(new URL(aClientConfig.getRemoteConfigUrl()).toURI());
            // On the first call, or if no Last-Modified header has been seen, the GET is
            // unconditional.
            if (aLastModified != 0) {
                vConfigGet.setHeader(new BasicHeader(HttpHeaders.IF_MODIFIED_SINCE, formatDate(new Date(aLastModified))));
            }
            aLogger.debug(String.format("Executing: %s", vConfigGet.getURI().toString()));
            HttpResponse vHttpResponse = pCClient.execute(vConfigGet);
            aLogger.debug("Response: " + vHttpResponse.getStatusLine());
            int vResponseCode = vHttpResponse.getStatusLine().getStatusCode();

            switch (vResponseCode) {
                case HttpStatus.SC_OK:
                    vConfig = handleOk(vHttpResponse);
                    break;
                // A 304 leaves vConfig empty, so the earlier configuration is not returned again.
                case HttpStatus.SC_NOT_MODIFIED:
                    aLogger.debug("Server config file has not been modified since last fetch");
                    break;
                default:
                    aLogger.error("Could not fetch config, result code: " + vResponseCode);
                    vConfig = getLocalConfig();
                    break;
            }
        } catch (URISyntaxException | IOException | JsonParseException pEx) {
            aLogger.error("Failed to fetch server config", pEx);
            vConfig = getLocalConfig();
        }
        return vConfig;
    }

    private Optional<RemoteConfigHolder> handleOk(HttpResponse pHttpResponse)
            throws IOException {
        Optional<RemoteConfigHolder> vConfig = Optional.empty();
        Header vHeader = pHttpResponse.getFirstHeader(HttpHeaders.LAST_MODIFIED);
        if (vHeader != null) {
            // Recorded before the body is parsed, so the timestamp is kept even if parsing throws
            // afterwards.
            aLastModified = parseDate(vHeader.getValue()).getTime();
        }
        HttpEntity vEntity = pHttpResponse.getEntity();
        if (vEntity != null) {
            try (InputStreamReader vInputStreamReader =
                         new InputStreamReader(vEntity.getContent(), UTF_8)) {
                String vString = CharStreams.toString(vInputStreamReader);
                Gson vGson = new GsonBuilder().create();
                RemoteConfig vRemoteConfig = vGson.fromJson(vString, RemoteConfig.class);
                // A failed store is only logged, so the downloaded config is still returned as
                // fresh data.
                storeConfig(vRemoteConfig);
                vConfig = Optional.of(new RemoteConfigHolder(vRemoteConfig, false));
                aRemoteConfigHolder = vConfig.get();
            }
        } else {
            aLogger.error("There's no body in the HTTP response");

            vConfig = getLocalConfig();
        }
        return vConfig;
    }

    /**
     * Loads the disk copy and marks it as cached, unless the remembered holder is itself cached.
     * Returns empty when nothing can be read.
     */
    public Optional<RemoteConfigHolder> getLocalConfig() {
        // If there is no config holder or if the config holder isn't cached data
        if (aRemoteConfigHolder == null || !aRemoteConfigHolder.isCachedData()) {
            Optional<RemoteConfig> vLocalConfig = loadConfig();
            if (vLocalConfig.isPresent()) {
                return Optional.of(new RemoteConfigHolder(vLocalConfig.get(), true));
            }
        }
        return Optional.empty();
    }

    private Optional<RemoteConfig> loadConfig() {
        RemoteConfig vConfig = null;
        try {
            // An IOException or a null result both lead to an empty Optional.
            vConfig = aStorageHandler.readConfig();
        } catch (IOException pEx) {
            aLogger.debug("Failed to read local configuration file, UB collection will be off", pEx);
        }
        return Optional.ofNullable(vConfig);
    }

    private void storeConfig(RemoteConfig pConfig) {
        try {
            aStorageHandler.store(pConfig);
        } catch (IOException pEx) {
            aLogger.error("Failed to store remote config on disk", pEx);
        }
    }

    /**
     * Check right application will be sampled on or not.
     *
     * @param aConfig UB configuration file
     * @return True if sampled in, false if sampled out.
     */
    public boolean isCollectionSamplingOn(UBConfig aConfig) {
        boolean vCalculateSamplingOn = false;
        // The draw is made only when the value changes. For example, 0.25 seen twice reuses the
        // first decision, while a change to 0.5 draws again. A value of 0 equals the initial field
        // value, so aSamplingOn stays false.
        if (Double.compare(aConfig.getCollectionSampling().getSampleValue(), aCollectionSamplingValue) != 0) {
            aCollectionSamplingValue = aConfig.getCollectionSampling().getSampleValue();
            vCalculateSamplingOn = true;
        }
        if (vCalculateSamplingOn) {
            aLogger.debug("Collection sampling value: " + aCollectionSamplingValue);

            // A zero denominator gives Infinity or NaN, which always samples out.
            if (Double.isInfinite(aCollectionSamplingValue) || Double.isNaN(aCollectionSamplingValue)) {
                aSamplingOn = false;
            } else {
                // Math.random is below 0.25 about a quarter of the time, and a value of 1 or more
                // always samples in.
                aSamplingOn = Math.random() < aConfig.getCollectionSampling().getSampleValue();
            }
        }
        return aSamplingOn;
    }
}
