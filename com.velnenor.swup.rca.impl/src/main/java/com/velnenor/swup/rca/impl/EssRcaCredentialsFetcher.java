/*
 * Obtains the RCA upload username and password from the ESS server over HTTP. fetchCredentials
 * looks up the CommunicationManager service through the bundle class and takes its current ESS
 * configuration. It builds the endpoint path from that configuration and issues a GET through a
 * client created for it. A 200 response body is parsed as JSON and copied into the immutable
 * RcaCredentials value, and every failure is raised as an IOException. Each call creates and shuts
 * down its own client, so no connection state is kept between calls.
 */
package com.velnenor.swup.rca.impl;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ess.dist.representation.rca.RcaCredentialsRepresentation;
import com.velnenor.cs.generic.servicelookup.LookupServices;
import com.velnenor.swup.communication.manager.CommunicationManager;
import com.velnenor.swup.ecs.communication.api.ESSConfiguration;
import com.velnenor.swup.network.httpclient.CommunicationClientFactory;
import com.velnenor.swup.network.httpclient.api.CommunicationClient;

import java.io.IOException;
import java.util.Objects;

import org.apache.hc.client5.http.classic.methods.HttpGet;
import org.apache.hc.core5.http.ClassicHttpResponse;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.ParseException;
import org.apache.hc.core5.http.io.entity.EntityUtils;

/**
 * Fetches RCA upload credentials from the ESS {@code /api/rca/credentials}
 * endpoint using the current ESS configuration.
 */
class EssRcaCredentialsFetcher {

    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    private static final String RCA_CREDENTIALS_URI = "/api/rca/credentials";

    /**
     * Class whose bundle is used to find OSGi services; it is set once and reused on every fetch.
     */
    private final Class<?> aBundleClass;

    /**
     * @param pBundleClass the bundle class used for service lookup via
     *                     {@link LookupServices#getServiceFromBundle}
     */
    EssRcaCredentialsFetcher(Class<?> pBundleClass) {
        this.aBundleClass = pBundleClass;
    }

    /**
     * Fetches the current RCA upload credentials from the ESS.
     *
     * @return the credentials; never null
     * @throws IOException if the CommunicationManager service is unavailable,
     *                     the user is not logged in, the ESS request fails, the
     *                     response body is missing or unparseable, or credentials
     *                     are empty
     */
    RcaCredentials fetchCredentials() throws IOException {
        CommunicationManager vCommManager =
                LookupServices.getServiceFromBundle(this.aBundleClass, CommunicationManager.class);
        if (vCommManager == null) {
            throw new IOException("CommunicationManager OSGi service not available");
        }

        // Resolve the current ESS configuration for the logged-in user
        ESSConfiguration vEssConfig = vCommManager.getCurrentConfiguration();
        if (vEssConfig == null) {
            throw new IOException("ESS configuration not available - user may not be logged in");
        }

        // Build full endpoint URL from ESS configuration
        String vPath = vEssConfig.getWebservicePath() + vEssConfig.getAccessPath()
                + RCA_CREDENTIALS_URI;
        aLogger.debug("Fetching RCA credentials from ESS: " + vPath);

        // The path is a plain concatenation of the web service path, the access path and the fixed
        // URI, with no separator added between them.
        HttpGet vHttpGet = new HttpGet(vPath);
        ClassicHttpResponse vHttpResponse = null;
        // A fresh client for each call, built from the same configuration the path came from; it
        // is shut down in the finally block.
        CommunicationClient vClient =
                CommunicationClientFactory.getInstance().createCommunicationClient(vEssConfig);
        try {
            vHttpResponse = vClient.execute(vHttpGet);
            int vStatusCode = vHttpResponse.getCode();
            // Only exactly 200 is accepted. Any other code, including other 2xx codes, ends the
            // fetch with an IOException naming the code and the path.
            if (vStatusCode != 200) {
                throw new IOException("HTTP " + vStatusCode + " fetching RCA credentials from ESS: " + vPath);
            }

            HttpEntity vEntity = vHttpResponse.getEntity();
            if (vEntity == null) {
                throw new IOException("Empty response body from ESS RCA credentials endpoint");
            }

            String vBody;
            try {
                vBody = EntityUtils.toString(vEntity);
            } catch (ParseException pEx) {
                throw new IOException("Failed to parse RCA credentials response", pEx);
            }

            // A malformed body makes Jackson throw a JsonProcessingException, which is itself an
            // IOException and so passes out unchanged.
            RcaCredentialsRepresentation vRep =
                    OBJECT_MAPPER.readValue(vBody, RcaCredentialsRepresentation.class);

            // A null or empty value in either field is rejected, which is what lets the method
            // promise non-empty credentials.
            if (vRep.username() == null || vRep.username().isEmpty()
                    || vRep.password() == null || vRep.password().isEmpty()) {
                throw new IOException("Missing or empty username/password field in RCA credentials response");
            }

            return new RcaCredentials(vRep.username(), vRep.password());
        } finally {
            // The response is null only when execute threw, and only then are draining and closing
            // skipped. A close failure is only logged, so it cannot replace the exception or
            // return value of the try block.
            if (vHttpResponse != null) {
                EntityUtils.consumeQuietly(vHttpResponse.getEntity());
                try {
                    vHttpResponse.close();
                } catch (IOException pEx) {
                    aLogger.debug("Failed to close ESS credentials HTTP response", pEx);
                }
            }
            // Request reset and client shutdown run on every path, success or failure, once the
            // client exists.
            vHttpGet.reset();
            vClient.shutdown();
        }
    }

    /**
     * RCA upload credentials.
     */
    static final class RcaCredentials {
        private final String aUsername;
        private final String aPassword;

        RcaCredentials(String pUsername, String pPassword) {
            this.aUsername = pUsername;
            this.aPassword = pPassword;
        }

        String getUsername() {
            return this.aUsername;
        }

        String getPassword() {
            return this.aPassword;
        }

        @Override
        public boolean equals(Object pOther) {
            if (this == pOther) {
                return true;
            }
            if (!(pOther instanceof RcaCredentials)) {
                return false;
            }
            RcaCredentials vOther = (RcaCredentials) pOther;
            return Objects.equals(this.aUsername, vOther.aUsername)
                    && Objects.equals(this.aPassword, vOther.aPassword);
        }

        @Override
        public int hashCode() {
            return Objects.hash(this.aUsername, this.aPassword);
        }
    }
}
