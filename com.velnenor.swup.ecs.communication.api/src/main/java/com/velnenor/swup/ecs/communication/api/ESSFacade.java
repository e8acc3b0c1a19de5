package com.velnenor.swup.ecs.communication.api;

import com.velnenor.cs.ess.dist.representation.secs.ProdModeType;
import com.velnenor.cs.ess.dist.representation.secs.SakeAuthenticateResponse;
import com.velnenor.cs.ess.dist.representation.secs.SecsUnit;
import com.velnenor.cs.ess.dist.representation.secs.SignedRemoteUnlockResponse;
import com.velnenor.cs.ess.dist.representation.secs.SimlockSignatureResponse;
import com.velnenor.cs.ma.domain.service.Link;
import com.velnenor.swup.ecs.communication.api.email.EmailExpiration;
import com.velnenor.swup.ecs.communication.api.exception.AuthorizationException;
import com.velnenor.swup.ecs.communication.api.exception.BadRequestException;
import com.velnenor.swup.ecs.communication.api.exception.DeniedAccessException;
import com.velnenor.swup.ecs.communication.api.exception.EntityNotFoundException;
import com.velnenor.swup.ecs.communication.api.exception.EntityObsoleteException;
import com.velnenor.swup.ecs.communication.api.exception.EnvironmentConfigurationException;
import com.velnenor.swup.ecs.communication.api.password.PasswordExpiration;
import com.velnenor.swup.ecs.communication.api.product.ECSProductContainer;
import com.velnenor.swup.ecs.communication.api.securitystate.ECSSecurityStateContainer;
import com.velnenor.swup.ecs.communication.api.service.ECSAbstractServiceInfoRepresentation;
import com.velnenor.swup.ecs.communication.api.service.ECSMatchResult;
import com.velnenor.swup.ecs.communication.api.service.file.ECSFileChunkListRepresentation;
import com.velnenor.swup.ecs.communication.api.service.product.ECSProductServiceRepresentation;
import com.velnenor.swup.ecs.communication.api.service.software.ECSSoftwareServiceInfoRepresentation;
import com.velnenor.swup.ecs.communication.api.service.software.ECSSoftwareServiceRepresentation;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.osgi.framework.ServiceRegistration;

/**
 * The Interface ESSFacade.
 */
public interface ESSFacade {

    /**
     * Get a file chunk list from ESS. Does not authenticate session automatically.
     *
     * @param pLink the link (href) to the chunk list of the requested file.
     * @return list of file chunks needed to be able to download the file.
     * @throws IOException In case of failure in communication or not GZipped file
     * @throws AuthorizationException when error at authorization.
     * @throws EntityNotFoundException when status code 404 received.
     * @throws BadRequestException Bad request (400)
     * @throws DeniedAccessException Access denied (403)
     */
    ECSFileChunkListRepresentation getFileChunkList(String pLink) throws EntityNotFoundException,
            IOException, BadRequestException, AuthorizationException,
            DeniedAccessException;

    /**
     * Lists torrents in software service including files within torrents.
     *
     * @param pServiceId String representing new service
     * @param pServiceLink Link to the service
     * @param pIgnoreObsolete If true, an Obsolete response header is not checked
     * @return Service which should have all Tracks filled with all Torrents and all Files in each
     *         Track
     * @throws AuthorizationException when error at authorization.
     * @throws IOException if there is communication error.
     * @throws DeniedAccessException Access denied (403)
     * @throws BadRequestException Bad request (400)
     * @throws EntityNotFoundException when status code 404 received.
     * @throws EntityObsoleteException when the response is marked obsolete and pIgnoreObsolete is
     *         false
     * @throws EnvironmentConfigurationException
     */
    ECSSoftwareServiceRepresentation listSoftwareService(final String pServiceId,
            final Link pServiceLink, final boolean pIgnoreObsolete) throws EntityNotFoundException,
            IOException, BadRequestException, AuthorizationException,
            DeniedAccessException, EntityObsoleteException, EnvironmentConfigurationException;

    /**
     * @param pServiceId String representing the service to get track info from.
     * @param pServiceLink Link to the service to get track info from.
     * @return List of software service info representations.
     * @throws EntityNotFoundException Entity not found (404)
     * @throws IOException Problem communicating with server
     * @throws BadRequestException Bad request (400)
     * @throws AuthorizationException Unauthorized access (401)
     * @throws DeniedAccessException Access denied (403)
     */
    List<ECSSoftwareServiceInfoRepresentation> getTrackInfoList(final String pServiceId,
            final Link pServiceLink) throws EntityNotFoundException,
            IOException, BadRequestException, AuthorizationException,
            DeniedAccessException;

    /**
     * @param pProductId String representing service id for Product Service.
     * @param pServiceLink Link to the product service
     * @return product service
     * @throws EntityNotFoundException Entity not found (404)
     * @throws IOException Problem communicating with server
     * @throws BadRequestException Bad request (400)
     * @throws AuthorizationException Unauthorized access (401)
     * @throws DeniedAccessException Access denied (403)
     * @throws EnvironmentConfigurationException
     */
    ECSProductServiceRepresentation listProductService(final String pProductId,
            final Link pServiceLink) throws EntityNotFoundException,
            IOException, BadRequestException, AuthorizationException,
            DeniedAccessException, EnvironmentConfigurationException;

    /**
     * Makes a match at ESS.
     *
     * @param pParameters the parameters for the match
     * @return the match result from ESS
     * @throws IOException Problem communicating with server
     * @throws BadRequestException Bad request (400)
     * @throws AuthorizationException Unauthorized access (401)
     * @throws DeniedAccessException Access denied (403)
     */
    ECSMatchResult match(Map<String, String> pParameters)
            throws IOException, BadRequestException, AuthorizationException,
            DeniedAccessException;

    /**
     * Makes a predownload match at ESS.
     *
     * @param pParameters the parameters for the match
     * @return the services that match the input parameters
     * @throws IOException Problem communicating with server
     * @throws BadRequestException Bad request (400)
     * @throws AuthorizationException Unauthorized access (401)
     * @throws DeniedAccessException Access denied (403)
     */
    List<ECSAbstractServiceInfoRepresentation> predownloadMatch(
            Map<String, String> pParameters) throws IOException, BadRequestException,
            AuthorizationException, DeniedAccessException;

    /**
     * Search for services in ESS.
     *
     * @param pModelId the model object id to search for, may be null or empty
     * @param pQuery the search string, may be null or empty
     *
     * @return a List with the {@code ECSAbstractServiceInfoRepresentation}
     * @throws IOException Problem communicating with server
     * @throws BadRequestException Bad request (400)
     * @throws AuthorizationException Unauthorized access (401)
     * @throws DeniedAccessException Access denied (403)
     * @throws IllegalArgumentException if both pModelId and pQuery are null or empty
     */
    List<ECSAbstractServiceInfoRepresentation> searchServices(String pModelId, String pQuery)
            throws IOException, BadRequestException, IllegalArgumentException, AuthorizationException,
            DeniedAccessException;

    /**
     * Makes a "list products" request at ESS.
     *
     * @param pUrl the URL
     * @return the response from ESS
     * @throws IOException Problem communicating with server
     * @throws BadRequestException Bad request (400)
     * @throws AuthorizationException Unauthorized access (401)
     * @throws DeniedAccessException Access denied (403)
     */
    ECSProductContainer listProducts(String pUrl)
            throws IOException, BadRequestException, AuthorizationException,
            DeniedAccessException;

    /**
     * Gets the security states for a given product.
     *
     * @param pUrl the URL to send the request to
     * @return the security states for the product
     * @throws IOException Problem communicating with server
     * @throws BadRequestException Bad request (400)
     * @throws AuthorizationException Unauthorized access (401)
     * @throws DeniedAccessException Access denied (403)
     */
    ECSSecurityStateContainer getSecurityStates(String pUrl)
            throws IOException, BadRequestException, AuthorizationException,
            DeniedAccessException;

    /**
     * Gets the current state of the given ESS Environment.
     *
     * @return the current state of the ESS Environment
     * @throws IOException Problem communicating with server
     * @throws EntityNotFoundException Entity not found (404)
     * @throws BadRequestException Bad request (400)
     * @throws AuthorizationException Unauthorized access (401)
     * @throws DeniedAccessException Access denied (403)
     */
    ServerInfo getEnvironmentInfo()
            throws IOException, EntityNotFoundException, BadRequestException, AuthorizationException,
            DeniedAccessException;

    /**
     * Gets the access info for the authenticated ECS user.
     *
     * @return the access information
     * @throws IOException Problem communicating with server
     * @throws EntityNotFoundException Entity not found (404)
     * @throws BadRequestException Bad request (400)
     * @throws AuthorizationException Unauthorized access (401)
     * @throws DeniedAccessException Access denied (403)
     */
    AccessInfo getAccessInfo()
            throws IOException, EntityNotFoundException, BadRequestException, AuthorizationException,
            DeniedAccessException;

    /**
     * Gets the list of credential authorizations the authenticated ECS user has.
     *
     * @return the list of credential authorizations
     * @throws IOException Problem communicating with server
     * @throws EntityNotFoundException Entity not found (404)
     * @throws BadRequestException Bad request (400)
     * @throws AuthorizationException Unauthorized access (401)
     * @throws DeniedAccessException Access denied (403)
     */
    List<UserAuthority> getUserAuthority() throws IOException, EntityNotFoundException,
            BadRequestException, AuthorizationException, DeniedAccessException;

    /**
     * Has the user authenticated towards ESS.
     *
     * @return true, if logged in
     */
    boolean getUserAuthenticated();

    /**
     * Executes a "verify connection" request at ESS.
     *
     * @throws IOException Problem communicating with server
     * @throws AuthorizationException Unauthorized access (401)
     */
    void verifyConnection() throws AuthorizationException, IOException;

    /** Shutdown the ESSFacade, so that it can be garbage collected. */
    void shutdown();

    /**
     * Gets information about password expiration status from ESS server.
     *
     * @return the {@code PasswordExpiration}
     * @throws AuthorizationException Unauthorized access (401)
     */
    PasswordExpiration getPasswordExpiration() throws AuthorizationException;

    /**
     * Changes the password for ESS user.
     *
     * @param pNewPassword The new password
     *
     * @throws IOException Problem communicating with server
     * @throws EntityNotFoundException if the user is not found
     * @throws BadRequestException
     * @throws AuthorizationException Unauthorized access (401)
     * @throws DeniedAccessException Access denied (403)
     */
    void changePassword(String pNewPassword) throws IOException, EntityNotFoundException,
            BadRequestException, AuthorizationException, DeniedAccessException;

    /**
     * Gets information about email expiration status from ESS server.
     *
     * @return the {@link EmailExpiration}
     * @throws AuthorizationException
     */
    EmailExpiration getEmailExpiration() throws AuthorizationException;

    /**
     * Set the shutdown hook to shut down the facade at the right time.
     *
     * @param pServiceRegistration the service registration
     */
    void setShutdownHook(ServiceRegistration<?> pServiceRegistration);

    /**
     * Gets access token (the OAuth_Token header) for the indicated user account. That token can be
     * used with the X-Auth_Token header to manually send communication towards the ESS API.
     *
     * @param pOneTimePassword the one-time password
     * @param pClientInstallId the client install id
     * @return Token (can be assigned to the X-Auth_Token header)
     * @throws AuthorizationException if the user cannot be authorized
     * @throws EntityNotFoundException if the user is not found
     * @throws BadRequestException
     * @throws DeniedAccessException Access denied (403)
     * @throws IOException Problem communicating with server
     */
    String getAccessToken(String pOneTimePassword, String pClientInstallId) throws IOException,
            EntityNotFoundException, BadRequestException, AuthorizationException,
            DeniedAccessException;

    /**
     * Validates the supplied access token and client install id.
     *
     * @param pAccessToken the access token (not the header; just the specific token)
     * @param pClientInstallId the client install id associated with the access token
     *
     * @throws AuthorizationException if the user cannot be authorized
     * @throws EntityNotFoundException if the user is not found
     * @throws BadRequestException
     * @throws DeniedAccessException Access denied (403)
     * @throws IOException Problem communicating with server
     */
    void validateAccessToken(String pAccessToken, String pClientInstallId)
            throws IOException, EntityNotFoundException, BadRequestException,
            AuthorizationException, DeniedAccessException;

    /**
     * Authenticate a device against ESS.
     *
     * @param pAccessToken the access token (not the header; just the specific token)
     * @param pClientInstallId the client install id associated with the access token
     * @param pPurpose the purpose, the name of a SecsAction
     * @param pChallengeData The challenge.
     * @return Response to the challenge.
     * @throws IOException Problem communicating with server
     * @throws EntityNotFoundException Entity not found (404)
     * @throws BadRequestException
     * @throws AuthorizationException Unauthorized access (401)
     * @throws DeniedAccessException Access denied (403)
     */
    SakeAuthenticateResponse sakeAuthenticate(String pAccessToken, String pClientInstallId, String pPurpose,
            byte[] pChallengeData) throws IOException, EntityNotFoundException,
            BadRequestException, AuthorizationException, DeniedAccessException;

    /**
     * Get SIMLOCK unlock server signatures.
     *
     * @param pAccessToken the access token (not the header; just the specific token)
     * @param pClientInstallId the client install id associated with the access token
     * @param pImei The device IMEI
     * @param pSourceUnits The units to get signatures for
     * @return Returns the unlock server signatures.
     * @throws IOException Problem communicating with server
     * @throws EntityNotFoundException Entity not found (404)
     * @throws BadRequestException
     * @throws AuthorizationException Unauthorized access (401)
     * @throws DeniedAccessException Access denied (403)
     */
    SimlockSignatureResponse simlockSignature(String pAccessToken, String pClientInstallId, String pImei,
            SecsUnit[] pSourceUnits)
            throws IOException, EntityNotFoundException, BadRequestException,
            AuthorizationException, DeniedAccessException;

    /**
     * Get remote unlock signature by authenticating with the challenge.
     *
     * @param pAccessToken the access token (not the header; just the specific token)
     * @param pClientInstallId the client install id associated with the access token
     * @param pImei The device IMEI
     * @param pProdModeType Prodmode request
     * @param pSystemInfo The device's system information
     * @return Returns the unlock server signature
     * @throws IOException Problem communicating with server
     * @throws EntityNotFoundException Entity not found (404)
     * @throws BadRequestException
     * @throws AuthorizationException Unauthorized access (401)
     * @throws DeniedAccessException Access denied (403)
     */
    SignedRemoteUnlockResponse signedRemoteUnlock(String pAccessToken, String pClientInstallId,
            String pImei, ProdModeType pProdModeType, byte[] pSystemInfo)
            throws IOException, EntityNotFoundException, BadRequestException,
            AuthorizationException, DeniedAccessException;

    /**
     * Requests an email verification token from ESS.
     *
     * @return Response message from the server
     * @throws EntityNotFoundException Entity not found (404)
     * @throws AuthorizationException Unauthorized access (401)
     * @throws DeniedAccessException Access denied (403)
     * @throws BadRequestException
     * @throws IOException
     */
    String requestEmailVerificationToken() throws IOException, EntityNotFoundException,
            BadRequestException, AuthorizationException, DeniedAccessException,
            UnsupportedOperationException;
}
