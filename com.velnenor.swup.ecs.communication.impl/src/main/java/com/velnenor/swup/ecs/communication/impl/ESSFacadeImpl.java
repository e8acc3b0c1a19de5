/*
 * Acts as a client for a content server. Each public method builds an HTTP request on the shared
 * CommunicationClient and passes the reply through checkResponse. XML bodies are read with JAXB
 * and JSON bodies with Gson or Jackson, then converted into API objects by the representation
 * factories. Error statuses become typed exceptions. A 401 also posts an event and can set an
 * invalid-credentials latch, after which checkCredentials fails later calls before any request is
 * sent. For an authenticated user, successful replies pass password and email expiry headers to
 * optional monitors, which verifyConnection starts and shutdown stops, and every request method
 * releases its connection in a finally block.
 */
package com.velnenor.swup.ecs.communication.impl;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;
import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ess.dist.representation.accessinfo.AccessInfoRepresentation;
import com.velnenor.cs.ess.dist.representation.deviceservice.AbstractDeviceServiceInfoRepresentation;
import com.velnenor.cs.ess.dist.representation.deviceservice.DeviceServiceInfoListRepresentation;
import com.velnenor.cs.ess.dist.representation.deviceservice.MatchResponseRepresentation;
import com.velnenor.cs.ess.dist.representation.deviceservice.ProductDeviceServiceRepresentation;
import com.velnenor.cs.ess.dist.representation.deviceservice.SoftwareDeviceServiceInfoRepresentation;
import com.velnenor.cs.ess.dist.representation.deviceservice.SoftwareDeviceServiceRepresentation;
import com.velnenor.cs.ess.dist.representation.elevatedaccess.ElevatedAccessRequest;
import com.velnenor.cs.ess.dist.representation.file.FileChunkListRepresentation;
import com.velnenor.cs.ess.dist.representation.product.v2.ProductInfoRepresentation;
import com.velnenor.cs.ess.dist.representation.secs.ProdModeType;
import com.velnenor.cs.ess.dist.representation.secs.SakeAuthenticateRequest;
import com.velnenor.cs.ess.dist.representation.secs.SakeAuthenticateResponse;
import com.velnenor.cs.ess.dist.representation.secs.SecsAction;
import com.velnenor.cs.ess.dist.representation.secs.SecsUnit;
import com.velnenor.cs.ess.dist.representation.secs.SignedRemoteUnlockRequest;
import com.velnenor.cs.ess.dist.representation.secs.SignedRemoteUnlockResponse;
import com.velnenor.cs.ess.dist.representation.secs.SimlockSignatureRequest;
import com.velnenor.cs.ess.dist.representation.secs.SimlockSignatureResponse;
import com.velnenor.cs.ess.dist.representation.securitystate.SecurityStateListRepresentation;
import com.velnenor.cs.ess.dist.representation.serverinfo.ServerInfoRepresentation;
import com.velnenor.cs.ess.dist.representation.userauthority.UserAuthorityInfo;
import com.velnenor.cs.ess.shared.login.LoginErrorStatus;
import com.velnenor.cs.generic.servicelookup.LookupServices;
import com.velnenor.cs.ma.client.eventservice.api.Event;
import com.velnenor.cs.ma.client.eventservice.api.EventService;
import com.velnenor.cs.ma.client.eventservice.api.communication.ChangePasswordEvent;
import com.velnenor.cs.ma.client.eventservice.api.communication.InvalidCredentialsEvent;
import com.velnenor.cs.ma.client.eventservice.api.communication.LogoutRequestEvent;
import com.velnenor.cs.ma.client.eventservice.api.communication.LogoutRequestEvent.LogoutCause;
import com.velnenor.cs.ma.domain.service.Link;
import com.velnenor.swup.ecs.communication.api.AccessInfo;
import com.velnenor.swup.ecs.communication.api.ESSFacade;
import com.velnenor.swup.ecs.communication.api.ServerInfo;
import com.velnenor.swup.ecs.communication.api.UserAuthority;
import com.velnenor.swup.ecs.communication.api.email.EmailExpiration;
import com.velnenor.swup.ecs.communication.api.exception.AuthorizationException;
import com.velnenor.swup.ecs.communication.api.exception.BadRequestException;
import com.velnenor.swup.ecs.communication.api.exception.CommunicationException;
import com.velnenor.swup.ecs.communication.api.exception.DeniedAccessException;
import com.velnenor.swup.ecs.communication.api.exception.EntityNotFoundException;
import com.velnenor.swup.ecs.communication.api.exception.EntityNotFoundException.Reason;
import com.velnenor.swup.ecs.communication.api.exception.EntityObsoleteException;
import com.velnenor.swup.ecs.communication.api.exception.EnvironmentConfigurationException;
import com.velnenor.swup.ecs.communication.api.exception.ProxyAuthenticationException;
import com.velnenor.swup.ecs.communication.api.password.PasswordExpiration;
import com.velnenor.swup.ecs.communication.api.product.ECSProductContainer;
import com.velnenor.swup.ecs.communication.api.securitystate.ECSSecurityStateContainer;
import com.velnenor.swup.ecs.communication.api.service.ECSAbstractServiceInfoRepresentation;
import com.velnenor.swup.ecs.communication.api.service.ECSMatchResult;
import com.velnenor.swup.ecs.communication.api.service.file.ECSFileChunkListRepresentation;
import com.velnenor.swup.ecs.communication.api.service.product.ECSProductServiceRepresentation;
import com.velnenor.swup.ecs.communication.api.service.software.ECSSoftwareServiceInfoRepresentation;
import com.velnenor.swup.ecs.communication.api.service.software.ECSSoftwareServiceRepresentation;
import com.velnenor.swup.ecs.communication.impl.email.EmailExpirationMonitor;
import com.velnenor.swup.ecs.communication.impl.password.PasswordExpirationMonitor;
import com.velnenor.swup.ecs.communication.impl.representations.ECSServerInfoImpl;
import com.velnenor.swup.ecs.communication.impl.representations.ECSServiceFactory;
import com.velnenor.swup.ecs.communication.impl.representations.ECSServiceMatchResultImpl;
import com.velnenor.swup.ecs.communication.impl.representations.ECSUserAuthortiesTranslator;
import com.velnenor.swup.ecs.communication.impl.representations.product.factories.ProductContainerRepresentationFactory;
import com.velnenor.swup.ecs.communication.impl.representations.securitystate.ECSSecurityStateFactory;
import com.velnenor.swup.ecs.communication.impl.representations.service.builders.ECSGenericFactoryUtils;
import com.velnenor.swup.ecs.communication.impl.representations.service.builders.ECSProductServiceFactory;
import com.velnenor.swup.ecs.communication.impl.representations.service.builders.ECSSoftwareServiceFactory;
import com.velnenor.swup.network.httpclient.api.CommunicationClient;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Unmarshaller;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.hc.client5.http.classic.methods.HttpGet;
import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.classic.methods.HttpUriRequestBase;
import org.apache.hc.client5.http.entity.UrlEncodedFormEntity;
import org.apache.hc.core5.http.ClassicHttpResponse;
import org.apache.hc.core5.http.Header;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.HttpHeaders;
import org.apache.hc.core5.http.HttpResponse;
import org.apache.hc.core5.http.HttpStatus;
import org.apache.hc.core5.http.NameValuePair;
import org.apache.hc.core5.http.ParseException;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.apache.hc.core5.http.io.entity.StringEntity;
import org.apache.hc.core5.http.message.BasicNameValuePair;
import org.apache.hc.core5.http.message.StatusLine;
import org.apache.hc.core5.net.URIBuilder;
import org.glassfish.jaxb.runtime.v2.ContextFactory;
import org.osgi.framework.ServiceRegistration;

/**
 * Holds one CommunicationClient, the path prefix and per-instance login state. Of its mutable
 * state, the JAXB cache is a ConcurrentHashMap, the invalid-credentials latch is volatile, and the
 * service registration is touched only inside synchronized methods.
 */
public class ESSFacadeImpl implements ESSFacade {

    /**
     * Carries server-supplied error codes. getDetailedErrors reads it for 400 replies and
     * handleNotFoundResponse reads it for 404 replies.
     */
    private static final String HEADER_DETAILED_ERROR = "detailed-error";
    /**
     * Read only for 404 replies whose detailed error names a missing platform or software file;
     * its value is passed into EntityNotFoundException.
     */
    private static final String HEADER_MISSING_FILE_KEY = "missing-file-key";
    /**
     * This header and the next one are read only on successful replies for an authenticated user,
     * and each is parsed as a whole number of seconds.
     */
    private static final String HEADER_PASSWORD_EXPIRES = "Password-Expires-In";
    private static final String HEADER_EMAIL_EXPIRES = "email-verification-expires-in";
    /**
     * This value and the next are compared ignoring case, so their different capitalisation makes
     * no difference when matching.
     */
    private static final String VALUE_MISSING_PLATFORM_FILE = "missing_platform_file";
    private static final String VALUE_MISSING_SOFTWARE_FILE = "Missing_software_file";
    /**
     * These three values are compared exactly, so they must match letter case as written.
     */
    private static final String VALUE_PROCESSING = "PROCESSING";
    private static final String VALUE_FAILED = "FAILED";
    private static final String MISMATCHING_FILESIZE = "MISMATCHING_FILESIZE";
    /**
     * The switch in checkHeaders matches this name exactly.
     */
    private static final String HEADER_OBSOLETE = "Obsolete";

    /**
     * Used only when it appears exactly once; getLastModified ignores it when it is repeated.
     */
    private static final String HEADER_LAST_MODIFIED = "Last-Modified";
    /**
     * Every request in this class goes through this one client, and shutdown closes it.
     */
    private final CommunicationClient aCommunicationClient;
    /**
     * Together with aAccessPath, this forms the prefix of every server-relative path built here.
     * Link-based calls use the server's href instead.
     */
    private final String aWebServicePath;
    /**
     * Cache of one JAXB context per entity class, filled lazily by getJAXBContext.
     */
    private final Map<Class<?>, JAXBContext> aContexts;
    /**
     * Fixed at construction. When false, checkCredentials never fails, the latch is never set and
     * expiry headers are never read.
     */
    private final boolean aUserAuthenticated;
    private final String aAccessPath;
    /**
     * Orders the query parameters of match and predownloadMatch before the URI is built.
     */
    private final Comparator<? super NameValuePair> aParamsComparator;
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * Null until setShutdownHook stores a registration; read and written only in the two
     * synchronized methods.
     */
    private ServiceRegistration<?> aServiceRegistration;

    /**
     * Latch set by handleUnauthorizedException and never cleared within this class. It is volatile
     * so a value set while handling one reply is seen by checkCredentials on other threads.
     */
    private volatile boolean aInvalidCredentials;

    /**
     * Either Optional is empty when null was passed, which the two-step constructor chain does for
     * both.
     */
    private final Optional<PasswordExpirationMonitor> aPasswordExpirationMonitor;
    private final Optional<EmailExpirationMonitor> aEmailExpirationMonitor;

    /**
     * Variant without expiry monitors: both Optionals end up empty, so expiry headers are ignored
     * and verifyConnection and shutdown skip monitor calls.
     */
    public ESSFacadeImpl(CommunicationClient pCommunicationClient, String pWebServicePath,
            boolean pUserAuthenticated, String pAccessPath) {
        this(pCommunicationClient, pWebServicePath, pUserAuthenticated, pAccessPath, null, null);
    }
    /**
     * Either monitor may be null; the latch starts cleared.
     */
    public ESSFacadeImpl(CommunicationClient pCommunicationClient, String pWebServicePath,
            boolean pUserAuthenticated, String pAccessPath,
            PasswordExpirationMonitor pPasswordExpirationMonitor,
            EmailExpirationMonitor pEmailExpirationMonitor) {
        aCommunicationClient = pCommunicationClient;
        aWebServicePath = pWebServicePath;
        aContexts = new ConcurrentHashMap<>();
        aParamsComparator = new NameValuePairComparator();
        aUserAuthenticated = pUserAuthenticated;
        aAccessPath = pAccessPath;
        aInvalidCredentials = false;
        aPasswordExpirationMonitor = Optional.ofNullable(pPasswordExpirationMonitor);
        aEmailExpirationMonitor = Optional.ofNullable(pEmailExpirationMonitor);
    }

    /**
     * GETs the server-info resource under the facade prefix and wraps the unmarshalled
     * ServerInfoRepresentation in ECSServerInfoImpl. JAXB and URI failures surface as IOException
     * with the original exception as cause.
     */
    @Override
    public ServerInfo getEnvironmentInfo() throws IOException, EntityNotFoundException,
            BadRequestException, AuthorizationException, DeniedAccessException {
        checkCredentials();
        HttpGet vGet = null;
        ClassicHttpResponse vResponse = null;
        ServerInfoRepresentation vRepresentation = null;
        try {
            // The request carries only a path; the debug line prefixes the client's host so the
            // log shows the full target.
            vGet = new HttpGet(aWebServicePath + aAccessPath + ServerConstants.SERVER_INFO_URI);
            aLogger.debug(String.format("Executing: %s%s", aCommunicationClient.getHttpHost().toString(), vGet
                    .getUri().toString()));
            vResponse = aCommunicationClient.execute(vGet);
            aLogger.debug("Response: " + new StatusLine(vResponse));
            checkResponse(vResponse, vGet.getUri());
            HttpEntity vEntity = vResponse.getEntity();
            // Reaching here means checkResponse did not throw, so the status was 200, 206 or 304.
            vRepresentation = unmarshal(vEntity.getContent(), ServerInfoRepresentation.class);
            return new ECSServerInfoImpl(vRepresentation);
        } catch (JAXBException pEx) {
            aLogger.error(ESSErrorCodes.EC_BE_003, "Failed to unmarshall response data: " + pEx.getMessage());
            throw new IOException(pEx.getMessage(), pEx);
        } catch (URISyntaxException pEx) {
            pEx.printStackTrace();
            throw new IOException(pEx.getMessage(), pEx);
        }
        finally {
            // releaseConnection accepts nulls, because vGet or vResponse stays null when
            // construction or execute throws.
            releaseConnection(vGet, vResponse);
        }
    }

    /**
     * Pings the server and, on success, starts whichever expiry monitors were supplied. Checked
     * failures from the status check are logged under their own error code and, except
     * AuthorizationException, folded into IOException.
     */
    @Override
    public void verifyConnection() throws AuthorizationException, IOException {
        checkCredentials();
        aLogger.info("Verifying connection to: " + aCommunicationClient.getHttpHost().toString());
        HttpGet vGet = null;
        ClassicHttpResponse vResponse = null;
        try {
            vGet = new HttpGet(aWebServicePath + aAccessPath + ServerConstants.PING);
            aLogger.debug(String.format("Executing: %s%s", aCommunicationClient.getHttpHost().toString(), vGet
                    .getUri().toString()));
            vResponse = aCommunicationClient.execute(vGet);
            aLogger.debug("Response: " + new StatusLine(vResponse));
            // Passes true as pLogExpiresInfo, which checkResponse forwards to the monitors'
            // setters; every other call forwards false.
            checkResponse(vResponse, vGet.getUri(), false, true);
            // Runs only if checkResponse did not throw, so the monitors start after a 200, 206 or
            // 304 answer, and start is invoked again on each successful verify.
            aPasswordExpirationMonitor.ifPresent(PasswordExpirationMonitor::start);
            aEmailExpirationMonitor.ifPresent(EmailExpirationMonitor::start);
        } catch (EntityNotFoundException pEx) {
            aLogger.error(ESSErrorCodes.EC_BE_020, "Failed to verify connection", pEx);
            throw new IOException(pEx);
        } catch (BadRequestException pEx) {
            aLogger.error(ESSErrorCodes.EC_BE_021, "Failed to verify connection", pEx);
            throw new IOException(pEx);
        } catch (DeniedAccessException pEx) {
            aLogger.error(ESSErrorCodes.EC_BE_022, "Failed to verify connection", pEx);
            throw new IOException(pEx);
        } catch (AuthorizationException pEx) {
            aLogger.error(ESSErrorCodes.EC_BE_023, "Failed to verify connection", pEx);
            throw pEx;
        }catch (URISyntaxException pEx) {
            aLogger.error(ESSErrorCodes.EC_BE_003, "Failed to get URI from response data: " + pEx.getMessage());
            throw new IOException(pEx.getMessage(), pEx);
        } catch (IOException pEx) {
            aLogger.error(ESSErrorCodes.EC_BE_024, "Failed to verify connection", pEx);
            throw pEx;
        } finally {
            releaseConnection(vGet, vResponse);
        }
    }

    /**
     * pLink is used as the complete request URI, not appended to the facade prefix, and no host
     * check is made on it. The chunk list is converted through ECSGenericFactoryUtils.
     */
    @Override
    public ECSFileChunkListRepresentation getFileChunkList(String pLink) throws EntityNotFoundException, IOException,
            BadRequestException, AuthorizationException, DeniedAccessException {
        checkCredentials();
        aLogger.debug(String.format("Getting file chunk list: %s", pLink));
        HttpGet vGet = null;
        ClassicHttpResponse vResponse = null;
        try {
            vGet = new HttpGet(pLink);
            aLogger.debug(String.format("Executing: %s", vGet.getUri().toString()));
            vResponse = aCommunicationClient.execute(vGet);
            aLogger.debug(String.format("Response status: %s - %s", new StatusLine(vResponse), pLink));
            checkResponse(vResponse, vGet.getUri());
            HttpEntity vEntity = vResponse.getEntity();
            FileChunkListRepresentation vFileChunkListRepresentation = unmarshal(vEntity.getContent(),
                    FileChunkListRepresentation.class);
            // The file list of the unmarshalled representation is logged at debug level together
            // with the link.
            aLogger.debug(String.format("Response: %s - %s", vFileChunkListRepresentation.getFiles().toString(), pLink));
            return ECSGenericFactoryUtils.create(vFileChunkListRepresentation);
        } catch (JAXBException pEx) {
            aLogger.error(ESSErrorCodes.EC_BE_004, "Failed to unmarshall response data: " + pEx.getMessage());
            throw new IOException(pEx.getMessage(), pEx);
        } catch (URISyntaxException pEx) {
            pEx.printStackTrace();
            throw new IOException(pEx.getMessage(), pEx);
        }finally {
            releaseConnection(vGet, vResponse);
        }
    }

    /**
     * Two local checks run before any network traffic: checkCredentials, then checkConfiguration,
     * which throws EnvironmentConfigurationException when the href does not contain the client's
     * host name. The body becomes a SoftwareDeviceServiceRepresentation built by
     * ECSSoftwareServiceFactory.
     */
    @Override
    public ECSSoftwareServiceRepresentation listSoftwareService(String pServiceId, Link pLink, boolean pIgnoreObsolete)
            throws EntityNotFoundException, IOException, BadRequestException, AuthorizationException,
            DeniedAccessException, EntityObsoleteException, EnvironmentConfigurationException {
        checkCredentials();
        checkConfiguration(pLink);
        aLogger.debug("Getting sw service: " + pServiceId);
        HttpGet vGet = null;
        ClassicHttpResponse vResponse = null;
        SoftwareDeviceServiceRepresentation vRepresentation = null;
        try {
            vGet = new HttpGet(pLink.getHref());
            // Kept as a string for checkHeaders, which quotes it in its log line when the content
            // is marked obsolete.
            String vGetString = vGet.getUri().toString();
            aLogger.debug(String.format("Executing: %s", vGetString));
            vResponse = aCommunicationClient.execute(vGet);
            aLogger.debug("Response: " + new StatusLine(vResponse));
            checkResponse(vResponse, vGet.getUri());
            // The Obsolete header is checked only after the status check, so it is only considered
            // on responses that did not raise an error. Passing pIgnoreObsolete=true skips the
            // check entirely.
            checkHeaders(vResponse, vGetString, pIgnoreObsolete);
            HttpEntity vEntity = vResponse.getEntity();
            vRepresentation = unmarshal(vEntity.getContent(), SoftwareDeviceServiceRepresentation.class);
            return ECSSoftwareServiceFactory.create(vRepresentation);
        } catch (JAXBException pEx) {
            aLogger.error(ESSErrorCodes.EC_BE_005, "Failed to unmarshall response data: " + pEx.getMessage());
            throw new IOException(pEx.getMessage(), pEx);
        } catch (URISyntaxException pEx) {
            pEx.printStackTrace();
            throw new IOException(pEx.getMessage(), pEx);
        } finally {
            releaseConnection(vGet, vResponse);
        }
    }

    /**
     * Follows pTrackLink and keeps only the software service entries from the returned list;
     * pServiceId is used only in the log line. No host check is done on this link.
     */
    @Override
    public List<ECSSoftwareServiceInfoRepresentation> getTrackInfoList(String pServiceId, Link pTrackLink)
            throws EntityNotFoundException, IOException, BadRequestException, AuthorizationException,
            DeniedAccessException {
        checkCredentials();
        aLogger.debug("Getting sw service info list from track for: " + pServiceId);
        HttpGet vGet = null;
        ClassicHttpResponse vResponse = null;
        DeviceServiceInfoListRepresentation vRepresentation = null;
        // Filled inside the try and returned after the finally, so an empty list comes back when
        // the server lists no software entries.
        List<ECSSoftwareServiceInfoRepresentation> vReturn = new ArrayList<>();
        try {
            vGet = new HttpGet(pTrackLink.getHref());
            aLogger.debug(String.format("Executing: %s", vGet.getUri().toString()));
            vResponse = aCommunicationClient.execute(vGet);
            aLogger.debug("Response: " + new StatusLine(vResponse));
            checkResponse(vResponse, vGet.getUri());
            HttpEntity vEntity = vResponse.getEntity();
            vRepresentation = unmarshal(vEntity.getContent(), DeviceServiceInfoListRepresentation.class);
            for (AbstractDeviceServiceInfoRepresentation vRep : vRepresentation.getRepresentations()) {
                // Any other subtype is logged with EC_BE_006 and dropped rather than failing the
                // call. For example, a reply with two software entries and one product entry
                // yields a list of two.
                if (vRep instanceof SoftwareDeviceServiceInfoRepresentation) {
                    vReturn.add(ECSSoftwareServiceFactory.create((SoftwareDeviceServiceInfoRepresentation)vRep));
                } else {
                    aLogger.warn(ESSErrorCodes.EC_BE_006, "Unhandled service returned from server (track link) " + vRep.getName());
                }
            }
        } catch (JAXBException pEx) {
            aLogger.error(ESSErrorCodes.EC_BE_007, "Failed to unmarshall response data: " + pEx.getMessage());
            throw new IOException(pEx.getMessage(), pEx);
        } catch (URISyntaxException pEx) {
            pEx.printStackTrace();
            throw new IOException(pEx.getMessage(), pEx);
        } finally {
            releaseConnection(vGet, vResponse);
        }

        return vReturn;
    }

    /**
     * pProductServiceId does not appear in the request; only the link's href is used, after it
     * passes checkConfiguration.
     */
    @Override
    public ECSProductServiceRepresentation listProductService(String pProductServiceId, Link pServiceLink)
            throws EntityNotFoundException, IOException, BadRequestException, AuthorizationException,
            DeniedAccessException, EnvironmentConfigurationException {

        checkCredentials();
        checkConfiguration(pServiceLink);
        aLogger.debug("Listing sw service for: Product = " + pServiceLink.getHref());
        HttpGet vGet = null;
        ClassicHttpResponse vResponse = null;
        ProductDeviceServiceRepresentation vRepresentation = null;
        try {
            vGet = new HttpGet(pServiceLink.getHref());
            aLogger.debug(String.format("Executing: %s", vGet.getUri().toString()));
            vResponse = aCommunicationClient.execute(vGet);
            aLogger.debug("Response: " + new StatusLine(vResponse));
            checkResponse(vResponse, vGet.getUri());
            HttpEntity vEntity = vResponse.getEntity();
            vRepresentation = unmarshal(vEntity.getContent(), ProductDeviceServiceRepresentation.class);
            // The unmarshalled product representation is handed whole to ECSProductServiceFactory;
            // nothing else is read from the reply.
            return ECSProductServiceFactory.create(vRepresentation);
        } catch (JAXBException pEx) {
            aLogger.error(ESSErrorCodes.EC_BE_008, "Failed to unmarshall response data: " + pEx.getMessage());
            throw new IOException(pEx.getMessage(), pEx);
        } catch (URISyntaxException pEx) {
            pEx.printStackTrace();
            throw new IOException(pEx.getMessage(), pEx);
        } finally {
            releaseConnection(vGet, vResponse);
        }
    }

    /**
     * Builds a GET to the match resource with one query parameter per map entry and wraps the
     * reply in ECSServiceMatchResultImpl.
     */
    @Override
    public ECSMatchResult match(Map<String, String> pMatchParams) throws IOException, BadRequestException,
            AuthorizationException, DeniedAccessException {
        checkCredentials();
        // Both IMEI keys are removed from the caller's own map before it is logged or sent, so
        // they reach neither the log nor the query string, and the caller sees them gone
        // afterwards. A map that does not support removal makes this call throw.
        pMatchParams.remove("IMEI");
        pMatchParams.remove("SecondIMEI");
        aLogger.debug("Performing match with: " + pMatchParams.toString());
        HttpGet vGet = null;
        ClassicHttpResponse vResponse = null;
        try {
            // Each remaining entry becomes one name/value pair with its value as given; a null
            // value is kept as a pair.
            List<NameValuePair> vParams = new ArrayList<>();
            for (Entry<String, String> vMatchingParam : pMatchParams.entrySet()) {
                vParams.add(new BasicNameValuePair(vMatchingParam.getKey(), vMatchingParam.getValue()));
            }
            // Sorting makes the query order follow aParamsComparator rather than the map's
            // iteration order, which for a HashMap is unspecified.
            Collections.sort(vParams, aParamsComparator);
            // Scheme, host and port come from the client's HttpHost, so the absolute URI targets
            // the same server the client is bound to. UTF-8 is the charset used to encode
            // parameter values.
            URIBuilder vURIBuilder = new URIBuilder();
            vURIBuilder.setScheme(aCommunicationClient.getHttpHost().getSchemeName());
            vURIBuilder.setHost(aCommunicationClient.getHttpHost().getHostName());
            vURIBuilder.setPort(aCommunicationClient.getHttpHost().getPort());
            vURIBuilder.setPath(aWebServicePath + aAccessPath + ServerConstants.MATCH_URI);
            vURIBuilder.setCharset(UTF_8);
            vURIBuilder.setParameters(vParams);

            vGet = new HttpGet(vURIBuilder.build());
            aLogger.debug("Executing: " + vGet.getUri().toString());
            vResponse = aCommunicationClient.execute(vGet);
            aLogger.debug("Response: " + new StatusLine(vResponse));
            checkResponse(vResponse, vGet.getUri());
            HttpEntity vEntity = vResponse.getEntity();
            MatchResponseRepresentation vMatchResponseRepresentation = unmarshal(vEntity.getContent(),
                    MatchResponseRepresentation.class);

            return new ECSServiceMatchResultImpl(vMatchResponseRepresentation);
        } catch (EntityNotFoundException pEx) {
            // A 404 is folded into IOException because the method does not declare
            // EntityNotFoundException.
            throw new IOException(pEx.getMessage(), pEx);
        } catch (URISyntaxException pEx) {
            throw new IOException("Failed to contact server", pEx);
        } catch (JAXBException pEx) {
            aLogger.error(ESSErrorCodes.EC_BE_009, "Failed to unmarshall response data: " + pEx.getMessage());
            throw new IOException(pEx.getMessage(), pEx);
        } finally {
            releaseConnection(vGet, vResponse);
        }
    }

    /**
     * Has the same request shape as match but targets the pre-download resource. The map is
     * neither stripped of IMEI keys nor changed, and the reply list is converted as a whole by
     * ECSServiceFactory.
     */
    @Override
    public List<ECSAbstractServiceInfoRepresentation> predownloadMatch(Map<String, String> pMatchParams)
            throws IOException, BadRequestException, AuthorizationException, DeniedAccessException {
        checkCredentials();
        aLogger.debug("Performing match with: " + pMatchParams.toString());
        HttpGet vGet = null;
        ClassicHttpResponse vResponse = null;
        try {
            List<NameValuePair> vParams = new ArrayList<>();
            // Only read here, unlike match, which removes keys from the caller's map.
            Set<Entry<String, String>> vMatchingParams = pMatchParams.entrySet();
            for (Entry<String, String> vMatchingParam : vMatchingParams) {
                vParams.add(new BasicNameValuePair(vMatchingParam.getKey(), vMatchingParam.getValue()));
            }
            Collections.sort(vParams, aParamsComparator);
            URIBuilder vURIBuilder = new URIBuilder();
            vURIBuilder.setScheme(aCommunicationClient.getHttpHost().getSchemeName());
            vURIBuilder.setHost(aCommunicationClient.getHttpHost().getHostName());
            vURIBuilder.setPort(aCommunicationClient.getHttpHost().getPort());
            vURIBuilder.setPath(aWebServicePath + aAccessPath + ServerConstants.PRE_DOWNLOAD_URI);
            vURIBuilder.setCharset(UTF_8);
            vURIBuilder.setParameters(vParams);

            vGet = new HttpGet(vURIBuilder.build());
            aLogger.debug("Executing: " + vGet.getUri().toString());
            vResponse = aCommunicationClient.execute(vGet);
            aLogger.debug("Response: " + new StatusLine(vResponse));
            checkResponse(vResponse, vGet.getUri());
            HttpEntity vEntity = vResponse.getEntity();
            DeviceServiceInfoListRepresentation vDeviceServiceInfoListRepresentation = unmarshal(vEntity.getContent(),
                    DeviceServiceInfoListRepresentation.class);

            // ECSServiceFactory receives every representation in the list, whatever its subtype,
            // unlike the filtering loop in getTrackInfoList.
            return ECSServiceFactory.create(vDeviceServiceInfoListRepresentation.getRepresentations());
        } catch (EntityNotFoundException pEx) {
            throw new IOException(pEx.getMessage(), pEx);
        } catch (URISyntaxException pEx) {
            throw new IOException("Failed to contact server", pEx);
        } catch (JAXBException pEx) {
            aLogger.error(ESSErrorCodes.EC_BE_010, "Failed to unmarshall response data: " + pEx.getMessage());
            throw new IOException(pEx.getMessage(), pEx);
        } finally {
            releaseConnection(vGet, vResponse);
        }
    }

    /**
     * At least one of pModelId and pQuery must be non-empty, and each non-empty one becomes a
     * query parameter. For example, model "M1" with an empty query sends only modelObjectId=M1.
     */
    @Override
    public List<ECSAbstractServiceInfoRepresentation> searchServices(String pModelId, String pQuery)
            throws IOException, BadRequestException, IllegalArgumentException, AuthorizationException,
            DeniedAccessException {
        checkCredentials();
        aLogger.debug("Performing search with model id: " + pModelId + " query:" + pQuery);
        // When both are null or empty, IllegalArgumentException is thrown after checkCredentials
        // and the debug log but before any request is made.
        if ((pModelId == null || pModelId.isEmpty()) && (pQuery == null || pQuery.isEmpty())) {
            throw new IllegalArgumentException("Both model id and query cannot be empty");
        }

        // These parameters go in a fixed order, model first and then query, and are not sorted,
        // unlike the match calls.
        List<NameValuePair> vParams = new ArrayList<>();
        if (pModelId != null && !pModelId.isEmpty()) {
            vParams.add(new BasicNameValuePair("modelObjectId", pModelId));
        }
        if (pQuery != null && !pQuery.isEmpty()) {
            vParams.add(new BasicNameValuePair("query", pQuery));
        }
        HttpGet vGet = null;
        ClassicHttpResponse vResponse = null;
        try {
            URIBuilder vURIBuilder = new URIBuilder();
            vURIBuilder.setScheme(aCommunicationClient.getHttpHost().getSchemeName());
            vURIBuilder.setHost(aCommunicationClient.getHttpHost().getHostName());
            vURIBuilder.setPort(aCommunicationClient.getHttpHost().getPort());
            // The path uses the facade prefix; host, port and scheme again come from the client's
            // HttpHost.
            vURIBuilder.setPath(aWebServicePath + aAccessPath + ServerConstants.SEARCH_SERVICE_URI);
            vURIBuilder.setCharset(UTF_8);
            vURIBuilder.setParameters(vParams);

            vGet = new HttpGet(vURIBuilder.build());
            aLogger.debug("Executing: " + vGet.getUri().toString());
            vResponse = aCommunicationClient.execute(vGet);
            aLogger.debug("Response: " + new StatusLine(vResponse));
            checkResponse(vResponse, vGet.getUri());
            HttpEntity vEntity = vResponse.getEntity();
            DeviceServiceInfoListRepresentation vDeviceServiceInfoListRepresentation = unmarshal(vEntity.getContent(),
                    DeviceServiceInfoListRepresentation.class);

            return ECSServiceFactory.create(vDeviceServiceInfoListRepresentation.getRepresentations());
        } catch (URISyntaxException pEx) {
            // URI build failures are wrapped without logging in this method.
            throw new IOException(pEx);
        } catch (EntityNotFoundException pEx) {
            throw new IOException(pEx.getMessage(), pEx);
        } catch (JAXBException pEx) {
            aLogger.error(ESSErrorCodes.EC_BE_011, "Failed to unmarshall response data: " + pEx.getMessage());
            throw new IOException(pEx.getMessage(), pEx);
        } finally {
            releaseConnection(vGet, vResponse);
        }
    }

    /**
     * Sends a conditional GET with the caller's stored timestamp as If-Modified-Since. A 304
     * yields null, meaning nothing newer is offered. A full reply is passed to
     * ECSSecurityStateFactory together with the reply's Last-Modified value.
     */
    @Override
    public ECSSecurityStateContainer getSecurityStates(String pLocalProductStorageLastModified) throws IOException, BadRequestException,
    AuthorizationException, DeniedAccessException {

        checkCredentials();
        aLogger.debug("Fetching the Security States");
        HttpGet vGet = null;
        ClassicHttpResponse vHttpResponse = null;
        try {
            vGet = new HttpGet(aWebServicePath + aAccessPath + ServerConstants.SECURITY_STATES);
            aLogger.debug(String.format("Executing: %s%s", aCommunicationClient.getHttpHost().toString(),
                    vGet.getUri().toString()));
            // The caller's string is sent verbatim as the header value; no date parsing happens
            // here.
            vGet.setHeader(HttpHeaders.IF_MODIFIED_SINCE, pLocalProductStorageLastModified);
            vHttpResponse = aCommunicationClient.execute(vGet);

            aLogger.debug("Response: " + new StatusLine(vHttpResponse));
            boolean vModified = checkResponse(vHttpResponse, vGet.getUri());
            // checkResponse returns false only for 304; 200 or 206 continue to unmarshalling.
            if (!vModified) {
                return null;
            }
            HttpEntity vEntity = vHttpResponse.getEntity();

            SecurityStateListRepresentation vSecurityStateListRepresentation = unmarshal(vEntity.getContent(),
                    SecurityStateListRepresentation.class);


            // getLastModified gives an empty string when the reply has no Last-Modified header or
            // more than one.
            return ECSSecurityStateFactory.create(vSecurityStateListRepresentation, getLastModified(vHttpResponse));
        } catch (EntityNotFoundException pEx) {
            throw new IOException(pEx.getMessage(), pEx);
        } catch (JAXBException pEx) {
            aLogger.error(ESSErrorCodes.EC_BE_012, "Failed to unmarshall response data", pEx);
            throw new IOException(pEx.getMessage(), pEx);
        } catch (URISyntaxException pEx) {
            aLogger.error(ESSErrorCodes.EC_BE_012, "URISyntaxException:", pEx);
            throw new IOException(pEx.getMessage(), pEx);
        } finally {
            releaseConnection(vGet, vHttpResponse);
        }
    }



    /**
     * Follows the same conditional pattern as getSecurityStates for the product list: null on 304,
     * otherwise ProductContainerRepresentationFactory builds the container from the body and the
     * Last-Modified value.
     */
    @Override
    public ECSProductContainer listProducts(String pLocalProductStorageLastModified) throws IOException, BadRequestException,
            AuthorizationException, DeniedAccessException {


        checkCredentials();
        aLogger.debug("Listing products...");
        HttpGet vGet = null;
        ClassicHttpResponse vResponse = null;
        try {
            vGet = new HttpGet(aWebServicePath + aAccessPath + ServerConstants.PRODUCTS_URI);
            // Here the header is set before the debug log, the reverse of getSecurityStates;
            // either order sends the same request.
            vGet.setHeader(HttpHeaders.IF_MODIFIED_SINCE, pLocalProductStorageLastModified);
            aLogger.debug(String.format("Executing: %s%s", aCommunicationClient.getHttpHost().toString(),
                    vGet.getUri().toString()));
            vResponse = aCommunicationClient.execute(vGet);

            aLogger.debug("Response: " + new StatusLine(vResponse));
            boolean vModified = checkResponse(vResponse, vGet.getUri());
            if (!vModified) {
                return null;
            }
            HttpEntity vEntity = vResponse.getEntity();

            ProductInfoRepresentation vProductInfoRepresentation = unmarshal(vEntity.getContent(),
                    ProductInfoRepresentation.class);
            // getLastModified runs before the finally, while the response headers are still
            // available.
            return ProductContainerRepresentationFactory.create(vProductInfoRepresentation,
                    getLastModified(vResponse));
        } catch (EntityNotFoundException pEx) {
            throw new IOException(pEx.getMessage(), pEx);
        } catch (JAXBException pEx) {
            aLogger.error(ESSErrorCodes.EC_BE_012, "Failed to unmarshall response data: " + pEx.getMessage());
            throw new IOException(pEx.getMessage(), pEx);
        } catch (URISyntaxException pEx) {
            aLogger.error(ESSErrorCodes.EC_BE_012, "URISyntaxException: " + pEx.getMessage());
            throw new IOException(pEx.getMessage(), pEx);
        } finally {
            releaseConnection(vGet, vResponse);
        }
    }

    /**
     * Posts the new password as a form field through executeChangePassword instead of execute. No
     * checkCredentials runs, so the request still goes out while the invalid-credentials latch is
     * set, and a 401 here goes through the full login handling. No body is read.
     */
    @Override
    public void changePassword(String vNewPassword) throws IOException, EntityNotFoundException, BadRequestException,
            AuthorizationException, DeniedAccessException {
        aLogger.debug("Changing password");
        HttpPost vHttpPost = new HttpPost(aWebServicePath + aAccessPath + ServerConstants.CHANGE_PASSWORD);
        ClassicHttpResponse vHttpResponse = null;
        try {
            // UrlEncodedFormEntity encodes the single password field as
            // application/x-www-form-urlencoded, percent-encoding special characters in the body.
            vHttpPost.setEntity(new UrlEncodedFormEntity(
                    List.of(new BasicNameValuePair("password", vNewPassword))));
            aLogger.debug(String.format("Executing: %s%s", aCommunicationClient.getHttpHost().toString(),
                    vHttpPost.getUri().toString()));
            vHttpResponse = aCommunicationClient.executeChangePassword(vHttpPost);
            checkResponse(vHttpResponse, vHttpPost.getUri());
        } catch (URISyntaxException e) {
            aLogger.error("Could not read the URI data");
        } finally {
            releaseConnection(vHttpPost, vHttpResponse);
        }
    }

    /**
     * Unmarshals UserAuthorityInfo and returns the list that ECSUserAuthortiesTranslator builds
     * from it.
     */
    @Override
    public List<UserAuthority> getUserAuthority()
            throws IOException, EntityNotFoundException, BadRequestException, AuthorizationException,
            DeniedAccessException {
        checkCredentials();
        UserAuthorityInfo vUserAuthorityListRepresentation = null;
        aLogger.debug("Getting user authority");
        HttpGet vGet = null;
        ClassicHttpResponse vResponse = null;
        try {
            vGet = new HttpGet(aWebServicePath + aAccessPath + ServerConstants.USER_AUTHORITY_URI);
            aLogger.debug(String.format("Executing: %s%s", aCommunicationClient.getHttpHost().toString(),
                    vGet.getUri().toString()));
            vResponse = aCommunicationClient.execute(vGet);
            aLogger.debug("Response: " + new StatusLine(vResponse));
            checkResponse(vResponse, vGet.getUri());
            HttpEntity vEntity = vResponse.getEntity();
            vUserAuthorityListRepresentation = unmarshal(vEntity.getContent(), UserAuthorityInfo.class);
            return ECSUserAuthortiesTranslator.translateAuthorities(vUserAuthorityListRepresentation);
        } catch (JAXBException pEx) {
            aLogger.error(ESSErrorCodes.EC_BE_015, "Failed to unmarshall response data: " + pEx.getMessage());
            throw new IOException(pEx.getMessage(), pEx);
        } catch (URISyntaxException pEx) {
            aLogger.error(ESSErrorCodes.EC_BE_015, "URISyntaxException: " + pEx.getMessage());
            throw new IOException(pEx.getMessage(), pEx);
        } finally {
            releaseConnection(vGet, vResponse);
        }
    }

    /**
     * Returns the constructor flag, which never changes for the life of the instance.
     */
    @Override
    public boolean getUserAuthenticated() {
        return aUserAuthenticated;
    }

    /**
     * Stores the registration that shutdown unregisters. Both methods synchronize on this
     * instance, so a registration set on one thread is seen by a shutdown on another.
     */
    @Override
    public synchronized void setShutdownHook(ServiceRegistration<?> pBundleServiceRegistration) {
        aServiceRegistration = pBundleServiceRegistration;
    }

    /**
     * Stops the monitors first, then the client unless it already reports shutdown, then
     * unregisters the stored service if one was set. When the client is already shut down it logs
     * EC_BE_017 instead of shutting it down again.
     */
    @Override
    public synchronized void shutdown() {
        aPasswordExpirationMonitor.ifPresent(PasswordExpirationMonitor::shutdown);
        aEmailExpirationMonitor.ifPresent(EmailExpirationMonitor::shutdown);

        if (!aCommunicationClient.isShutdown()) {
            aCommunicationClient.shutdown();
        } else {
            aLogger.warn(ESSErrorCodes.EC_BE_017,
                    "The communication client has already been shutdown will not attempt to shutdown");
        }
        if (aServiceRegistration != null) {
            aServiceRegistration.unregister();
        }
    }

    /**
     * Builds AccessInfo from two values of the unmarshalled representation, the areas and the
     * developer world user value.
     */
    @Override
    public AccessInfo getAccessInfo() throws IOException, EntityNotFoundException,
    BadRequestException, AuthorizationException, DeniedAccessException {
        checkCredentials();
        AccessInfoRepresentation vAccessInfoRepresentation = null;
        aLogger.debug("Getting access info");
        HttpGet vGet = null;
        ClassicHttpResponse vResponse = null;
        try {
            vGet = new HttpGet(aWebServicePath + aAccessPath + ServerConstants.ACCESS_INFO);
            aLogger.debug(String.format("Executing: %s%s", aCommunicationClient.getHttpHost().toString(),
                    vGet.getUri().toString()));
            vResponse = aCommunicationClient.execute(vGet);
            aLogger.debug("Response: " + new StatusLine(vResponse));
            checkResponse(vResponse, vGet.getUri());
            HttpEntity vEntity = vResponse.getEntity();
            vAccessInfoRepresentation = unmarshal(vEntity.getContent(), AccessInfoRepresentation.class);
            return new AccessInfo(vAccessInfoRepresentation.getAreas(),
                    vAccessInfoRepresentation.getDeveloperWorldUser());
        } catch (JAXBException pEx) {
            aLogger.error(ESSErrorCodes.EC_BE_001, "Failed to unmarshall response data: " + pEx.getMessage());
            throw new IOException(pEx.getMessage(), pEx);
        } catch (URISyntaxException pEx) {
            aLogger.error(ESSErrorCodes.EC_BE_001, "Uri exception: " + pEx.getMessage());
            throw new IOException(pEx.getMessage(), pEx);
        } finally {
            releaseConnection(vGet, vResponse);
        }
    }

    /**
     * The default check for ordinary calls: 401 goes through login handling and expiry values are
     * passed on with pLogExpiresInfo false.
     */
    private boolean checkResponse(ClassicHttpResponse pResponse, URI pUri) throws IOException,
            EntityNotFoundException, BadRequestException, AuthorizationException, DeniedAccessException {
        return checkResponse(pResponse, pUri, false, false);
    }

    /**
     * Used by the token-based calls. The dongle flag makes a 401 throw AuthorizationException
     * without posting events or touching the invalid-credentials latch.
     */
    private boolean checkDongleResponse(ClassicHttpResponse pResponse, URI pUri) throws IOException,
    EntityNotFoundException, BadRequestException, AuthorizationException, DeniedAccessException {
        return checkResponse(pResponse, pUri, true, false);
    }

    /**
     * Sorts the status into success (200, 206), not modified (304) or error. Success for an
     * authenticated user also feeds expiry headers to the monitors. Any other status goes to
     * checkErrorResponse, which throws for every status, so the method only ever returns true or
     * false and the final get never sees an empty Optional.
     */
    private boolean checkResponse(ClassicHttpResponse pResponse, URI pUri, boolean pDongle, boolean pLogExpiresInfo) throws IOException,
            EntityNotFoundException, BadRequestException, AuthorizationException,
            DeniedAccessException {

        StatusLine vStatusLine = new StatusLine(pResponse);
        int vStatusCode = vStatusLine.getStatusCode();
        Optional<Boolean> vSuccessResponse = Optional.empty();
        switch (vStatusCode) {
            case HttpStatus.SC_PARTIAL_CONTENT:
            case HttpStatus.SC_OK:
                // OK
                vSuccessResponse = Optional.of(true);
                break;
            case HttpStatus.SC_NOT_MODIFIED:
                // The response is not modified
                vSuccessResponse = Optional.of(false);
                break;
            default:
                break;
        }
        // Acts only when success is true and the instance is user-authenticated, so a 304 never
        // updates the monitors. For example, Password-Expires-In: 86400 on a 200 calls
        // setPasswordExpiresIn(86400, SECONDS, pLogExpiresInfo); a missing or non-numeric header
        // leaves that monitor untouched.
        vSuccessResponse.ifPresent(success -> {
            if (success && aUserAuthenticated) {
                aPasswordExpirationMonitor.ifPresent(expirationMonitor -> {
                    getPasswordExpirationSeconds(pResponse).ifPresent(expiresInSeconds -> {
                        expirationMonitor.setPasswordExpiresIn(expiresInSeconds, TimeUnit.SECONDS, pLogExpiresInfo);
                    });
                });
                aEmailExpirationMonitor.ifPresent(expirationMonitor -> {
                    getEmailExpirationSeconds(pResponse).ifPresent(expiresInSeconds -> {
                        expirationMonitor.setEmailExpiresIn(expiresInSeconds, TimeUnit.SECONDS, pLogExpiresInfo);
                    });
                });
            }
        });
        if (!vSuccessResponse.isPresent()) {
            checkErrorResponse(pResponse, pUri, pDongle);
        }
        return vSuccessResponse.get();
    }

    /**
     * Maps an error status to an exception. Every branch throws, directly or through a handler
     * that always throws, so the method never returns normally. For example, a 400 with
     * detailed-error "A, B" throws BadRequestException carrying [A, B].
     */
    private void checkErrorResponse(ClassicHttpResponse pResponse, URI pUri, boolean pDongle)
            throws IOException, EntityNotFoundException, BadRequestException, AuthorizationException,
            DeniedAccessException {

        StatusLine vStatusLine = new StatusLine(pResponse);
        int vStatusCode = vStatusLine.getStatusCode();
        switch (vStatusCode) {
        case HttpStatus.SC_BAD_REQUEST:
            throw new BadRequestException(vStatusLine.toString(), getDetailedErrors(pResponse));
        case HttpStatus.SC_UNAUTHORIZED:
            // handleUnauthorizedException always throws, so the break after it is never reached.
            handleUnauthorizedException(pResponse, pUri, pDongle);
            break;
        case HttpStatus.SC_FORBIDDEN:
            // The source IP or user account does not
            // have permission to be doing this
            aLogger.info("Server denied access: " + vStatusLine);
            // The message lists every header value of the reply, split at commas, not only the
            // detailed-error header.
            throw new DeniedAccessException(
                    "Could not communicate with server due to access being denied \nThe Http Status Code was: "
                            + vStatusLine.toString() + "\nHeaders:\n" + getAllHeaders(pResponse));
        case HttpStatus.SC_NOT_FOUND:
            // handleNotFoundResponse always throws.
            handleNotFoundResponse(pResponse);
            break;
        case HttpStatus.SC_PROXY_AUTHENTICATION_REQUIRED:
            throw new ProxyAuthenticationException(
                    "Status: " + vStatusLine.toString() + "\nHeaders:\n" + getAllHeaders(pResponse));
        // Any status not listed lands here, including 2xx codes other than 200 and 206 (such as
        // 204) and redirects (such as 302); the exception keeps the numeric code.
        default:
            // The status is either a server error status code(5xx) or this is
            // another un-implemented scenario, we
            // use the generic communication exception here and the status can
            // be read by the user.
            throw new CommunicationException(
                    "Status: " + vStatusLine.toString() + "\nHeaders:\n" + getAllHeaders(pResponse),
                    vStatusLine.getStatusCode());
        }
    }

    /**
     * Reads the last detailed-error header and picks a Reason. Only the missing-file values are
     * matched ignoring case; the others must match exactly. For example, "missing_software_file"
     * throws with the missing-file-key value, while "processing" in lower case falls through to
     * Reason.UNKNOWN, as does a 404 without the header.
     */
    private static void handleNotFoundResponse(ClassicHttpResponse pResponse)
            throws EntityNotFoundException {
        Header vDetailedErrorHeader = pResponse.getLastHeader(HEADER_DETAILED_ERROR);
        if(vDetailedErrorHeader != null){
            if (VALUE_MISSING_PLATFORM_FILE.equalsIgnoreCase(vDetailedErrorHeader.getValue()) ||
                    VALUE_MISSING_SOFTWARE_FILE.equalsIgnoreCase(vDetailedErrorHeader.getValue())) {
                Header vMissingFileKeyHeader = pResponse.getLastHeader(HEADER_MISSING_FILE_KEY);
                // This constructor takes the missing-file key in place of a Reason; null is passed
                // when the missing-file-key header is absent.
                throw new EntityNotFoundException(new StatusLine(pResponse).toString(),
                        vMissingFileKeyHeader != null ? vMissingFileKeyHeader.getValue() : null);
            }
            else if (VALUE_PROCESSING.equals(vDetailedErrorHeader.getValue())) {
                throw new EntityNotFoundException(VALUE_PROCESSING,
                        EntityNotFoundException.Reason.STILL_PROCESSING);

            }
            else if (VALUE_FAILED.equals(vDetailedErrorHeader.getValue())) {
                throw new EntityNotFoundException(VALUE_FAILED,
                        EntityNotFoundException.Reason.CHUNKING_FAILED);
            }
            else if (MISMATCHING_FILESIZE.equals(vDetailedErrorHeader.getValue())) {
                throw new EntityNotFoundException(MISMATCHING_FILESIZE,
                        EntityNotFoundException.Reason.MISMATCHING_FILESIZE);
            }
        }
        // Also reached when the header exists but holds an unrecognised value.
        throw new EntityNotFoundException(new StatusLine(pResponse).toString(), Reason.UNKNOWN);
    }


    /**
     * Chooses one event to post for a 401 and always throws AuthorizationException. Reasons are
     * matched against tokens taken from all header values of the reply, not only detailed-error,
     * so a reason name counts if it appears as a comma-separated token in any header.
     */
    private void handleUnauthorizedException(ClassicHttpResponse pResponse, URI pUri, boolean pDongle) throws AuthorizationException {
        //Check for which detailed error is returned and throw the proper exception with the detailed error
        StatusLine vStatusLine = new StatusLine(pResponse);
        // getAllHeaders drops header names, so this list holds only split, trimmed values.
        List<String> vDetailedErrors = getAllHeaders(pResponse);
        String vErrorDetails = createErrorDetails(vStatusLine, pUri, vDetailedErrors);

        //server did not authorize the dongle and/or did not give us an accessToken.
        if (pDongle) {
            // Dongle calls stop here: they log with EC_BE_038 and throw with all header values,
            // skipping the latch and the event service.
            aLogger.error(ESSErrorCodes.EC_BE_038 , "Server did not accept dongle Id: " + vErrorDetails);
            throw new AuthorizationException("Unauthorized request.", vDetailedErrors);
        }

        //server did not authorize the email and password(and/or token) combo
        aLogger.error(ESSErrorCodes.EC_BE_036 , "Server did not accept login: " + vErrorDetails);

        // Once a 401 names INVALID_CREDENTIALS for an authenticated user, the flag stays true and
        // every later call that runs checkCredentials fails before sending a request. The latch is
        // set even when a different event is chosen below.
        aInvalidCredentials = aInvalidCredentials ||
                (aUserAuthenticated &&
                        vDetailedErrors.contains(LoginErrorStatus.INVALID_CREDENTIALS.name()));

        //Users issues
        Set<String> vForbiddenReasons = Set.of(LoginErrorStatus.DISABLED.name(),
                LoginErrorStatus.EMAIL_NOT_VERIFIED.name(),
                LoginErrorStatus.LOCKED_OUT.name(),
                LoginErrorStatus.DELETED.name(),
                LoginErrorStatus.PENDING_APPROVAL.name());


        // Copying into a HashSet and retaining the account-state names gives their intersection.
        // For example, values [LOCKED_OUT, text/html] leave {LOCKED_OUT}.
        Set<String> vFilteredReasons = new HashSet<>(vDetailedErrors);
        vFilteredReasons.retainAll(vForbiddenReasons);
        Optional<Event> vEvent = Optional.empty();
        if (!vFilteredReasons.isEmpty()) {
            //logout user
            vEvent = Optional.of(new LogoutRequestEvent(true, getLogoutCause(vDetailedErrors)));
            getEventService().postEvent(vEvent.get());
            throw new AuthorizationException("Unauthorized request.", new ArrayList<>(vFilteredReasons));
        }
        // Reached only without account-state reasons; EXPIRED_PASSWORD or FORCE_CHANGE select a
        // ChangePasswordEvent listing the matched names.
        Set<String> vPasswordExpirationReasons = Set.of(
                LoginErrorStatus.EXPIRED_PASSWORD.name(),
                LoginErrorStatus.FORCE_CHANGE.name());
        vFilteredReasons = new HashSet<>(vDetailedErrors);
        vFilteredReasons.retainAll(vPasswordExpirationReasons);
        if (!vFilteredReasons.isEmpty()) {
            vEvent =  Optional.of(new ChangePasswordEvent(List.copyOf(vFilteredReasons)));
        }
        // Invalid credentials get their own event only if no password event was chosen. For
        // example, EXPIRED_PASSWORD plus INVALID_CREDENTIALS posts ChangePasswordEvent, yet the
        // latch above is still set.
        if (!vEvent.isPresent() &&
                vDetailedErrors.contains(LoginErrorStatus.INVALID_CREDENTIALS.name())) {
            vEvent = Optional.of(new InvalidCredentialsEvent());
        }
        // With no recognised reason, for example a bare 401, the fallback is a logout with cause
        // NO_CONNECTION.
        if (!vEvent.isPresent()) {
            vEvent =  Optional.of(new LogoutRequestEvent(true,
                    LogoutRequestEvent.LogoutCause.NO_CONNECTION));
        }
        // vEvent is always present at this point, so exactly one event is posted per non-dongle
        // 401 that gets here.
        vEvent.ifPresent(event -> {
            getEventService().postEvent(event);
        });
        // Unlike the account-state branch, this exception carries all header values, not only the
        // matched ones.
        throw new AuthorizationException("Unauthorized request.", vDetailedErrors);
    }



    /**
     * Runs first in most public calls. It fails only for an authenticated instance whose latch is
     * set; each failure posts a fresh InvalidCredentialsEvent and throws without touching the
     * network.
     */
    private void checkCredentials() throws AuthorizationException {
        if(aUserAuthenticated) {
            if (aInvalidCredentials) {
                aLogger.warn(ESSErrorCodes.EC_BE_037, "User credentials are invalid.");
                getEventService().postEvent(new InvalidCredentialsEvent());
                throw new AuthorizationException(
                        LoginErrorStatus.INVALID_CREDENTIALS.getDisplayName(),
                        List.of(LoginErrorStatus.INVALID_CREDENTIALS.name()));
            }
        }
    }

    private void checkConfiguration(Link pLink) throws EnvironmentConfigurationException {
        // A plain, case-sensitive substring test: the href passes if the client's host name
        // appears anywhere in it, including its path or query, and fails for another host or
        // different letter case.
        if(!pLink.getHref().contains(aCommunicationClient.getHttpHost().getHostName())) {
            aLogger.warn("ESSFacade host and requested URI does not match due to different value in local services.json and customization.ini \n" +
                    "host: " + aCommunicationClient.getHttpHost().getHostName() + "\n" +
                    "URI: " + pLink.getHref());
            throw new EnvironmentConfigurationException(
                    "Local service does not correspond to content.dist.server/host configuration");
        }
    }

    /**
     * Builds a multi-line text from the parts that are present: status, comma-joined reasons if
     * any, the client's host, and the URI. For example, status and URI with no reasons give three
     * lines: Status, Host, URI.
     */
    private String createErrorDetails(StatusLine pStatusLine, URI pUri,
            Collection<String> pReasons) {
        List<String> errorDetails = new ArrayList<>(4);
        if (pStatusLine != null) {
            errorDetails.add("Status: " + pStatusLine);
        }
        if (pReasons != null && !pReasons.isEmpty()) {
            errorDetails.add("Reason: " + String.join(", ", pReasons));
        }
        // The host line is always added; a null status or URI is simply skipped.
        errorDetails.add("Host: " + aCommunicationClient.getHttpHost());
        if (pUri != null) {
            errorDetails.add("URI: " + pUri);
        }
        return String.join("\n", errorDetails);
    }

    /**
     * Returns the Last-Modified value only when exactly one such header is present. Zero or
     * several give an empty string and an info log, and that string is what the product and
     * security-state factories then receive.
     */
    private String getLastModified(HttpResponse vResponse) {
        Header[] vHeaders = vResponse.getHeaders(HEADER_LAST_MODIFIED);
        if (vHeaders.length != 1) {
            aLogger.info("No unique Last-Modified header found in response");
            return "";
        }
        return vHeaders[0].getValue();
    }

    /**
     * Consuming the entity drains any unread body so the connection can be reused, and reset
     * clears the request's execution state. Callers compute their return values from the body
     * before this finally-block call runs, because a return expression is evaluated before
     * finally.
     */
    private void releaseConnection(HttpUriRequestBase pRequest, ClassicHttpResponse pResponse) {
        if (pResponse != null) {
            // Nulls are skipped because the request or response may never have been created when
            // an earlier step threw.
            EntityUtils.consumeQuietly(pResponse.getEntity());
        }
        if (pRequest != null) {
            pRequest.reset();
        }
    }

    /**
     * Reads the whole stream with an unmarshaller from the cached context, then checks the
     * result's type. A null result, or an object not assignable to pEntityClass, becomes an
     * IOException quoting that object.
     */
    private <T> T unmarshal(InputStream pContent, Class<T> pEntityClass) throws JAXBException, IOException{
        JAXBContext vJAXBContext = getJAXBContext(pEntityClass);
        // A JAXB context may be shared between threads but an unmarshaller may not, so a new
        // unmarshaller is created per call while the context is reused.
        Unmarshaller vUnmarshaller = vJAXBContext.createUnmarshaller();
        Object vObject = vUnmarshaller.unmarshal(pContent);
        if (vObject != null && pEntityClass.isAssignableFrom(vObject.getClass())) {
            return pEntityClass.cast(vObject);
        }
        throw new IOException("Unrecognized response:" + vObject);
    }

    /**
     * Returns the cached context for the class. On a miss it builds one with the GlassFish JAXB
     * runtime's ContextFactory from just that class and an empty property map, then stores it for
     * later calls.
     */
    private JAXBContext getJAXBContext(Class<?> pEntityClass) throws JAXBException {
        JAXBContext vContext;
        if (aContexts.containsKey(pEntityClass)) {
            vContext = aContexts.get(pEntityClass);
        }
        else{
            vContext = ContextFactory.createContext(new Class[] {pEntityClass}, Collections.emptyMap());
            aContexts.put(pEntityClass, vContext);
        }
        return vContext;
    }

    /**
     * Throws EntityObsoleteException with Reason.OBSOLETE_PACKAGE when an Obsolete header with
     * value true is present and the caller did not ask to ignore it. Nothing else in the reply is
     * inspected.
     */
    private void checkHeaders(ClassicHttpResponse pResponse, String pGetString, boolean pIgnoreObsolete) throws EntityObsoleteException {
        if (!pIgnoreObsolete) {
            if (pResponse.containsHeader(HEADER_OBSOLETE)) {
                Iterator<Header> vHeaderIterator = pResponse.headerIterator();
                while (vHeaderIterator.hasNext()) {
                    Header vHeader = vHeaderIterator.next();
                    // Headers with other names fall through the switch unchanged; the name
                    // comparison is case-sensitive.
                    switch (vHeader.getName()) {
                        case HEADER_OBSOLETE: {
                            // parseBoolean accepts only "true" ignoring case, so "TRUE" marks the
                            // content obsolete while "yes" or "1" do not.
                            boolean vIsObsolete = Boolean.parseBoolean(vHeader.getValue());
                            if (vIsObsolete) {
                                aLogger.info("Obsolete header found in the response for: " + pGetString);
                                EntityObsoleteException vEx = new EntityObsoleteException("The Content was obselete aborting");
                                vEx.setReason(EntityObsoleteException.Reason.OBSOLETE_PACKAGE);
                                throw vEx;
                            }
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Flattens all detailed-error headers into trimmed comma-separated tokens. For example,
     * headers "A, B" and "C" give [A, B, C]; with no such header the list is empty.
     */
    private static List<String> getDetailedErrors(ClassicHttpResponse pResponse) {
        return Arrays.asList(Optional.ofNullable(pResponse.getHeaders(HEADER_DETAILED_ERROR)).orElse(new Header[0])).stream()
                .flatMap(x -> Stream.of(x.getValue().split(",")).map(String::trim))
                .collect(Collectors.toList());
    }

    /**
     * Parses the first Password-Expires-In header as whole seconds. A missing header, or a value
     * Long.valueOf rejects such as "3600s" or one padded with spaces, gives an empty Optional, so
     * the monitor is not updated.
     */
    private static Optional<Long> getPasswordExpirationSeconds(ClassicHttpResponse pResponse) {
        Optional<Header> vHeader = Optional.ofNullable(pResponse.getFirstHeader(HEADER_PASSWORD_EXPIRES));
        Optional<Long> vExpiration = Optional.empty();
        if (vHeader.isPresent()) {
            try {
                vExpiration = Optional.ofNullable(Long.valueOf(vHeader.get().getValue()));
            } catch (NumberFormatException vE ) {
                // nothing can be done
            }
        }
        return vExpiration;
    }

    /**
     * Same parsing rule, applied to the email verification expiry header.
     */
    private static Optional<Long> getEmailExpirationSeconds(ClassicHttpResponse pResponse) {
        Optional<Header> vHeader = Optional.ofNullable(pResponse.getFirstHeader(HEADER_EMAIL_EXPIRES));
        Optional<Long> vExpiration = Optional.empty();
        if (vHeader.isPresent()) {
            try {
                vExpiration = Optional.ofNullable(Long.valueOf(vHeader.get().getValue()));
            } catch (NumberFormatException vE ) {
                // nothing can be done
            }
        }
        return vExpiration;
    }

    /**
     * Collects the values of every header, split at commas and trimmed, with the names dropped. A
     * value that contains commas, such as an HTTP date, becomes several entries. The result feeds
     * error messages and serves as the reason list in 401 handling.
     */
    private static List<String> getAllHeaders(ClassicHttpResponse pResponse) {
        List<String> vCollect = Arrays.asList(Optional.ofNullable(pResponse.getHeaders()).orElse(new Header[0])).stream()
                .flatMap(x -> Stream.of(x.getValue().split(",")).map(String::trim))
                .collect(Collectors.toList());
        if (vCollect != null) {
            return vCollect;
        }
        return new ArrayList<>();
    }

    /**
     * Picks one cause by fixed priority: DELETED, DISABLED, LOCKED_OUT, EMAIL_NOT_VERIFIED,
     * PENDING_APPROVAL. For example, [LOCKED_OUT, DISABLED] gives DISABLED. NO_CONNECTION is
     * returned only when none is present, but its one caller invokes it only after one of them
     * matched.
     */
    private static LogoutCause getLogoutCause(List<String> pDetailedErrors) {
        LogoutCause vLogoutCause = LogoutCause.NO_CONNECTION;

        if (pDetailedErrors.contains(LoginErrorStatus.DELETED.name())) {
            vLogoutCause = LogoutCause.DELETED;
        } else  if (pDetailedErrors.contains(LoginErrorStatus.DISABLED.name())) {
            vLogoutCause = LogoutCause.DISABLED;
        } else  if (pDetailedErrors.contains(LoginErrorStatus.LOCKED_OUT.name())) {
            vLogoutCause = LogoutCause.LOCKED_OUT;
        } else  if (pDetailedErrors.contains(LoginErrorStatus.EMAIL_NOT_VERIFIED.name())) {
            vLogoutCause = LogoutCause.EMAIL_NOT_VERIFIED;
        } else  if (pDetailedErrors.contains(LoginErrorStatus.PENDING_APPROVAL.name())) {
            vLogoutCause = LogoutCause.PENDING_APPROVAL;
        }
        return vLogoutCause;
    }

    /**
     * Looks the service up through this class's bundle on every call; nothing is cached, so each
     * posted event triggers a fresh lookup.
     */
    private EventService getEventService() {
        return LookupServices.getServiceFromBundle(getClass(), EventService.class);
    }

    /**
     * Returns the monitor's current value, or null when no password monitor was supplied; an
     * instance with the latch set throws first.
     */
    @Override
    public PasswordExpiration getPasswordExpiration() throws AuthorizationException {
        checkCredentials();
        PasswordExpiration vPasswordExpiration = null;
        if (aPasswordExpirationMonitor.isPresent()) {
            vPasswordExpiration = aPasswordExpirationMonitor.get().getPasswordExpiration();
        }
        return vPasswordExpiration;
    }

    /**
     * Same as getPasswordExpiration, for the email verification expiry.
     */
    @Override
    public EmailExpiration getEmailExpiration() throws AuthorizationException {
        checkCredentials();
        EmailExpiration vEmailExpiration = null;
        if (aEmailExpirationMonitor.isPresent()) {
            vEmailExpiration = aEmailExpirationMonitor.get().getEmailExpiration();
        }
        return vEmailExpiration;
    }

    /**
     * Exchanges a one-time password and client install id for an access token via GET, parsing the
     * JSON reply with Gson into AccessTokenInfo. Status handling is the dongle variant, so a 401
     * throws without events or latching. Of the token-based calls, only this one runs
     * checkCredentials first.
     */
    @Override
    public String getAccessToken(String pOTP, String pClientInstallId) throws IOException, EntityNotFoundException, BadRequestException, AuthorizationException, DeniedAccessException {
        aLogger.debug("Getting access token");
        checkCredentials();

        // Both values travel as query parameters in this order, encoded as UTF-8 by the
        // URIBuilder.
        List<NameValuePair> vParams = new ArrayList<>();
        vParams.add(new BasicNameValuePair("otp", pOTP));
        vParams.add(new BasicNameValuePair("clientInstallId", pClientInstallId));

        URIBuilder vURIBuilder = new URIBuilder();
        vURIBuilder.setScheme(aCommunicationClient.getHttpHost().getSchemeName());
        vURIBuilder.setHost(aCommunicationClient.getHttpHost().getHostName());
        vURIBuilder.setPort(aCommunicationClient.getHttpHost().getPort());
        vURIBuilder.setPath(aWebServicePath + aAccessPath + ServerConstants.ACCESS_TOKEN);
        vURIBuilder.setCharset(UTF_8);
        vURIBuilder.setParameters(vParams);
        HttpGet vHttpGet;
        ClassicHttpResponse vHttpResponse;

        // Both variables are assigned inside this try and its only catch rethrows, so Java's
        // definite-assignment rules let the finally below use them.
        try {
            vHttpGet = new HttpGet(vURIBuilder.build());
            vHttpResponse = null;
        } catch (URISyntaxException pUriSyntaxException) {
            throw new IOException(pUriSyntaxException);
        }
        try {
            // Only the path is logged, the query holds the one-time password
            aLogger.debug(String.format("Executing: %s", vHttpGet.getUri().getPath()));
            vHttpResponse = aCommunicationClient.execute(vHttpGet);

            // The status is checked before the debug log, so an error reply throws before its
            // status is logged here.
            checkDongleResponse(vHttpResponse, vHttpGet.getUri());
            aLogger.debug("Response: " + new StatusLine(vHttpResponse));
            HttpEntity vEntity = vHttpResponse.getEntity();
            // InputStreamReader is created without a charset, so the body is decoded with the
            // platform default charset.
            JsonReader vJsonReader = new JsonReader((new InputStreamReader(vEntity.getContent())));
            Gson vGson = new GsonBuilder().create();
            AccessTokenInfo vAccessTokenResponse = vGson.fromJson(vJsonReader, AccessTokenInfo.class);

            return vAccessTokenResponse.getAccessToken();
        } catch (URISyntaxException pEx) {
            aLogger.error(ESSErrorCodes.EC_BE_012, "URISyntaxException:", pEx);
            throw new IOException(pEx.getMessage(), pEx);
        }
        finally {
            releaseConnection(vHttpGet, vHttpResponse);
        }
    }

    /**
     * Posts the token and install id as JSON that Jackson builds from ElevatedAccessRequest; the
     * reply body is not read. Returning normally is the success signal, and a failing status
     * throws from checkDongleResponse. No checkCredentials runs.
     */
    @Override
    public void validateAccessToken(String pAccessToken, String pClientInstallId) throws IOException, EntityNotFoundException, BadRequestException, AuthorizationException, DeniedAccessException {
        aLogger.debug("Validating access token");
        HttpPost vHttpPost = new HttpPost(aWebServicePath + aAccessPath + ServerConstants.VALIDATE_ACCESS_TOKEN);
        // Declares the JSON body type on the request; each JSON POST in this class adds the same
        // header.
        vHttpPost.addHeader("Content-Type", "application/json");
        ClassicHttpResponse vHttpResponse = null;

        try {
            ElevatedAccessRequest vValidationRequest = new ElevatedAccessRequest(pAccessToken, pClientInstallId);
            ObjectMapper vObjectMapper = new ObjectMapper();
            String vValue = vObjectMapper.writeValueAsString(vValidationRequest);
            StringEntity entity = new StringEntity(vValue);
            vHttpPost.setEntity(entity);

            aLogger.debug(String.format("Executing: %s%s", aCommunicationClient.getHttpHost().toString(),
                    vHttpPost.getUri().toString()));
            vHttpResponse = aCommunicationClient.execute(vHttpPost);
            checkDongleResponse(vHttpResponse, vHttpPost.getUri());
            aLogger.debug("Response: " + new StatusLine(vHttpResponse));
        } catch (URISyntaxException pEx) {
            throw new IOException("Failed to validate access token.", pEx);
        }
        finally {
            releaseConnection(vHttpPost, vHttpResponse);
        }
    }

    /**
     * Posts the IMEI and source units as JSON and reads a SimlockSignatureResponse with the same
     * ObjectMapper. Only the names and data lengths of the returned units are logged, never their
     * bytes.
     */
    @Override
    public SimlockSignatureResponse simlockSignature(final String pAccessToken, final String pClientInstallId, final String pImei, SecsUnit[] pSourceUnits)
            throws IOException, EntityNotFoundException, BadRequestException, AuthorizationException,
            DeniedAccessException {
        aLogger.debug("Simlock signature");
        HttpPost vHttpPost = new HttpPost(aWebServicePath + aAccessPath + ServerConstants.SIMLOCK_SIGNATURE);
        vHttpPost.addHeader("Content-Type", "application/json");
        ClassicHttpResponse vHttpResponse = null;
        try {
            SimlockSignatureRequest vSimlockRequest = new SimlockSignatureRequest(
                    pAccessToken, pClientInstallId, pImei, pSourceUnits);
            ObjectMapper vObjectMapper = new ObjectMapper();
            String vValue = vObjectMapper.writeValueAsString(vSimlockRequest);
            StringEntity entity = new StringEntity(vValue);
            vHttpPost.setEntity(entity);

            aLogger.debug(String.format("Executing: %s%s",
                    aCommunicationClient.getHttpHost().toString(),
                    vHttpPost.getUri().toString()));
            vHttpResponse = aCommunicationClient.execute(vHttpPost);

            // The status code is logged before checkDongleResponse, so it appears even when the
            // check throws.
            final int vStatusCode = new StatusLine(vHttpResponse).getStatusCode();
            aLogger.debug("Http status code: " + vStatusCode);
            checkDongleResponse(vHttpResponse, vHttpPost.getUri());
            final HttpEntity vResponseEntity = vHttpResponse.getEntity();
            SimlockSignatureResponse vSimlockResponse = vObjectMapper.readValue(vResponseEntity.getContent(),
                    SimlockSignatureResponse.class);

            aLogger.debug("SECS data...");
            // Logs one name line and one size line per returned unit; for example, two units give
            // four lines between the start and end markers.
            for (SecsUnit vSecsunit : vSimlockResponse.getSecsUnits()) {
                aLogger.debug("\tUnitName: " + vSecsunit.getUnitName());
                aLogger.debug("\tUnitSize: " + vSecsunit.getUnitData().length);
            }
            aLogger.debug("...end SECS data");

            return vSimlockResponse;
        } catch (URISyntaxException pEx) {
            throw new IOException("Failed to perform sake authentication", pEx);
        }
        finally {
            releaseConnection(vHttpPost, vHttpResponse);
        }
    }

    /**
     * pPurpose must be the exact name of a SecsAction constant. valueOf throws
     * IllegalArgumentException for any other text before the request is sent, and that unchecked
     * exception is not caught here. The challenge bytes go into the JSON request as given.
     */
    @Override
    public SakeAuthenticateResponse sakeAuthenticate(final String pAccessToken, final String pClientInstallId, final String pPurpose, final byte[] pChallengeData)
            throws IOException, EntityNotFoundException, BadRequestException, AuthorizationException,
            DeniedAccessException {
        aLogger.debug("Sake authentication");
        HttpPost vHttpPost = new HttpPost(aWebServicePath + aAccessPath + ServerConstants.SAKE_AUTHENTICATE);
        vHttpPost.addHeader("Content-Type", "application/json");
        ClassicHttpResponse vHttpResponse = null;

        try {

            SecsAction vSecsAction = SecsAction.valueOf(pPurpose);

            // The request object takes the parsed action, not the raw purpose string.
            SakeAuthenticateRequest vAuthRequest = new SakeAuthenticateRequest(
                    pAccessToken, pClientInstallId, vSecsAction, pChallengeData);
            ObjectMapper vObjectMapper = new ObjectMapper();
            String vValue = vObjectMapper.writeValueAsString(vAuthRequest);
            StringEntity entity = new StringEntity(vValue);
            vHttpPost.setEntity(entity);

            aLogger.debug(String.format("Executing: %s%s",
                    aCommunicationClient.getHttpHost().toString(), vHttpPost.getUri().toString()));
            vHttpResponse = aCommunicationClient.execute(vHttpPost);

            checkDongleResponse(vHttpResponse, vHttpPost.getUri());
            final HttpEntity vResponseEntity = vHttpResponse.getEntity();
            return vObjectMapper.readValue(vResponseEntity.getContent(), SakeAuthenticateResponse.class);
        } catch (java.io.IOException pEx) {
            // Any java.io.IOException raised in the try, including Jackson failures while writing
            // or reading JSON, is rethrown wrapped with one fixed message and the original as
            // cause.
            throw new IOException("Failed to perform sake authentication", pEx);
        } catch (URISyntaxException pEx) {
            aLogger.error(ESSErrorCodes.EC_BE_012, "URISyntaxException:", pEx);
            throw new IOException(pEx.getMessage(), pEx);
        }
        finally {
            releaseConnection(vHttpPost, vHttpResponse);
        }
    }

    /**
     * Sends the IMEI, production mode and system info bytes as JSON and returns the parsed
     * SignedRemoteUnlockResponse. Status handling is the dongle variant, and no checkCredentials
     * runs.
     */
    @Override
    public SignedRemoteUnlockResponse signedRemoteUnlock(final String pAccessToken,
            final String pClientInstallId, final String pImei,
            final ProdModeType pProdModetype, byte[] pSysteminfo) throws IOException,
            EntityNotFoundException, BadRequestException, AuthorizationException,
            DeniedAccessException {

        aLogger.debug("Signed remote lock");
        HttpPost vHttpPost = new HttpPost(aWebServicePath + aAccessPath + ServerConstants.SIGNED_REMOTE_UNLOCK);
        vHttpPost.addHeader("Content-Type", "application/json");
        ClassicHttpResponse vHttpResponse = null;
        try {
            SignedRemoteUnlockRequest vUnlockRequest = new SignedRemoteUnlockRequest(pAccessToken, pClientInstallId, pImei, pProdModetype, pSysteminfo);
            ObjectMapper vObjectMapper = new ObjectMapper();
            String vValue = vObjectMapper.writeValueAsString(vUnlockRequest);
            StringEntity entity = new StringEntity(vValue);
            vHttpPost.setEntity(entity);

            aLogger.debug(String.format("Executing: %s%s", aCommunicationClient.getHttpHost().toString(),
                    vHttpPost.getUri().toString()));
            vHttpResponse = aCommunicationClient.execute(vHttpPost);

            checkDongleResponse(vHttpResponse, vHttpPost.getUri());
            final HttpEntity vResponseEntity = vHttpResponse.getEntity();
            // Reading happens inside the try, so the body is parsed before the finally drains it.
            return vObjectMapper.readValue(vResponseEntity.getContent(), SignedRemoteUnlockResponse.class);
        } catch (URISyntaxException pEx) {
            aLogger.error(ESSErrorCodes.EC_BE_012, "URISyntaxException:", pEx);
            throw new IOException(pEx.getMessage(), pEx);
        }
        finally {
            releaseConnection(vHttpPost, vHttpResponse);
        }
    }

    /**
     * Sends a POST without a body and, on success, returns the whole reply as a UTF-8 string. It
     * uses the normal check, not the dongle one, so a 401 goes through login handling and posts
     * events; checkCredentials is not run first.
     */
    @Override
    public String requestEmailVerificationToken()
            throws IOException, EntityNotFoundException, BadRequestException,
            AuthorizationException, DeniedAccessException, UnsupportedOperationException {
        aLogger.debug("Request email verification token");

        HttpPost vHttpPost = new HttpPost(aWebServicePath + aAccessPath + ServerConstants.REQUEST_EMAIL_VERIFICATION_TOKEN);
        ClassicHttpResponse vHttpResponse = null;

        try {
            aLogger.debug(String.format("Executing: %s%s",
                    aCommunicationClient.getHttpHost().toString(),
                    vHttpPost.getUri().toString()));
            vHttpResponse = aCommunicationClient.execute(vHttpPost);
            checkResponse(vHttpResponse, vHttpPost.getUri());

            // EntityUtils.toString reads the body fully before the finally drains it. A
            // ParseException from it is logged and rethrown as IOException.
            return EntityUtils.toString(vHttpResponse.getEntity(), UTF_8);
        } catch (URISyntaxException pEx) {
            aLogger.error(ESSErrorCodes.EC_BE_012, "URISyntaxException:", pEx);
            throw new IOException(pEx.getMessage(), pEx);
        } catch (ParseException pEx) {
            aLogger.error(ESSErrorCodes.EC_BE_012, "ParseException:", pEx);
            throw new IOException(pEx.getMessage(), pEx);
        }
        finally {
            releaseConnection(vHttpPost, vHttpResponse);
        }
    }
}
