package com.velnenor.swup.communication.manager;

import com.velnenor.cs.ess.dist.representation.secs.ProdModeType;
import com.velnenor.cs.ess.dist.representation.secs.SakeAuthenticateResponse;
import com.velnenor.cs.ess.dist.representation.secs.SecsUnit;
import com.velnenor.cs.ess.dist.representation.secs.SignedRemoteUnlockResponse;
import com.velnenor.cs.ess.dist.representation.secs.SimlockSignatureResponse;
import com.velnenor.cs.ma.client.api.IYubiKeyToken;
import com.velnenor.cs.ma.client.eventservice.api.communication.OfflineEvent;
import com.velnenor.cs.ma.domain.service.Link;
import com.velnenor.swup.ecs.communication.api.AccessInfo;
import com.velnenor.swup.ecs.communication.api.ESSConfiguration;
import com.velnenor.swup.ecs.communication.api.ServerInfo;
import com.velnenor.swup.ecs.communication.api.UserAuthority;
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
import java.util.Optional;

/**
 * Activator registers CommunicationManagerImpl under this interface, built over the
 * ESSFacadeProvider. Consumers find no such service if that provider was missing when the bundle
 * started. IllegalStateException is unchecked, so listing it in the throws clauses below documents
 * it but never forces callers to catch it.
 */
public interface CommunicationManager {

    /**
     * Credentials arrive as plain strings. The only declared checked failures are
     * AuthorizationException and IOException.
     */
    void createServerFacade(String pUserName, String pPassword, String pAccessPath, boolean pUseAuthentication) throws AuthorizationException, IOException;

    /**
     * @return a {@link ESSConfiguration}, with a communication configuration set.
     */
    ESSConfiguration getCurrentConfiguration();

    /**
     * Gets a file chunk list or poll for the chunkList if still processing.
     * 
     * @param pFileResource
     *            The resource (href) of the chunk list.
     * @return The chunk list.
     * @throws EntityNotFoundException
     *             Thrown if no URL
     * @throws IOException
     *             If server communication fails
     * @throws BadRequestException
     *             If the input ids are invalid
     * @throws AuthorizationException
     *             If authorization fails
     * @throws IllegalStateException
     *             If server is unavailable
     * @throws DeniedAccessException
     *             If the user doesnt have parent entity id cps
     **/
    ECSFileChunkListRepresentation getFileChunkList(String pFileResource)
            throws EntityNotFoundException,
            IOException,
            BadRequestException,
            AuthorizationException,
            IllegalStateException,
            DeniedAccessException;

    /**
     * Delegates the listSoftwareService method exposed by the facade calling client.
     * 
     * @param pServiceId
     *            The service id.
     * @param pLink
     *            The link to the software service.
     * @return A representation of the software service.
     * @throws EntityNotFoundException
     *             Thrown if no URL
     * @throws IOException
     *             If server communication fails
     * @throws BadRequestException
     *             If the input ids are invalid
     * @throws AuthorizationException
     *             If authorization fails
     * @throws IllegalStateException
     *             If server is unavailable
     * @throws DeniedAccessException
     *             If the user doesnt have parent entity id cps
     * @throws EntityObsoleteException
     *             If the entity is obsolete
     * @throws EnvironmentConfigurationException
     *             If the environment configuration does not match the service information
     **/
    ECSSoftwareServiceRepresentation listSoftwareService(String pServiceId, Link pLink, boolean pIgnoreObsolete)
            throws EntityNotFoundException,
            IOException,
            BadRequestException,
            AuthorizationException,
            IllegalStateException,
            DeniedAccessException,
            EntityObsoleteException,
            EnvironmentConfigurationException;

    /**
     * Delegates the listTracks method exposed by the facade calling client.
     *
     * @param pServiceId
     *            The service id.
     * @param pTrackListLink
     *            The link to the track list.
     * @return A representation of the track list.
     * @throws EntityNotFoundException
     *             Thrown if no URL
     * @throws IOException
     *             If server communication fails
     * @throws BadRequestException
     *             If the input ids are invalid
     * @throws AuthorizationException
     *             If authorization fails
     * @throws IllegalStateException
     *             If server is unavailable
     * @throws DeniedAccessException
     *             If the user doesnt have parent entity id cps
     **/
    List<ECSSoftwareServiceInfoRepresentation> getTrackInfoList(String pServiceId, Link pTrackListLink)
            throws EntityNotFoundException,
            IOException,
            BadRequestException,
            AuthorizationException,
            IllegalStateException,
            DeniedAccessException;

    /**
     * Delegates the listProductService method exposed by the facade calling client.
     *
     * @param pProductServiceId
     *            The product service id.
     * @param pProductServiceLink
     *            The link to the product service.
     * @return The list
     * @throws EntityNotFoundException
     *             Thrown if no URL
     * @throws IOException
     *             If server communication fails
     * @throws BadRequestException
     *             If the input ids are invalid
     * @throws AuthorizationException
     *             If authorization fails
     * @throws IllegalStateException
     *             If server is unavailable
     * @throws DeniedAccessException
     *             If the user doesnt have parent entity id cps
     * @throws EnvironmentConfigurationException
     *             If the environment configuration does not match the service information
     **/
    ECSProductServiceRepresentation listProductService(String pProductServiceId, Link pProductServiceLink)
            throws EntityNotFoundException,
            IOException,
            BadRequestException,
            AuthorizationException,
            IllegalStateException,
            DeniedAccessException,
            EnvironmentConfigurationException;

    /**
     * Delegate to the facade search method.
     *
     * @param pCriteria
     *            The criteria to filter on.
     * @return A matching service object.
     * @throws IOException
     *             If server communication fails
     * @throws BadRequestException
     *             If the input ids are invalid
     * @throws AuthorizationException
     *             If authorization fails
     * @throws IllegalStateException
     *             If server is unavailable
     * @throws DeniedAccessException
     *             If the user doesnt have parent entity id cps
     **/
    ECSMatchResult match(Map<String, String> pCriteria)
            throws IOException,
            BadRequestException,
            AuthorizationException,
            IllegalStateException,
            DeniedAccessException;

    /**
     * Delegate to the facade predownload search method.
     *
     * @param pCriteria
     *            The criteria to filter on, has to contain url parameters imei and cps
     * @return the matched predownload
     * @throws IOException
     *             If server communication fails
     * @throws BadRequestException
     *             If the body and url input is invalid
     * @throws AuthorizationException
     *             If authorization fails
     * @throws IllegalStateException
     *             If server is unavailable
     * @throws DeniedAccessException
     *             If the user doesnt have parent entity id cps
     **/
    List<ECSAbstractServiceInfoRepresentation> predownloadMatch(Map<String, String> pCriteria)
            throws IOException,
            BadRequestException,
            AuthorizationException,
            IllegalStateException,
            DeniedAccessException;

    /**
     * Delegate to the facade search services method.
     *
     * @param pModelId
     *            The model id.
     * @param pQuery
     *            The query to filter on, has to contain url parameters filter
     * @return A matched services.
     * @throws IOException
     *             If server communication fails
     * @throws BadRequestException
     *             If the body and url input is invalid
     * @throws IllegalArgumentException
     *             If model id or criteria is null or empty
     * @throws AuthorizationException
     *             If authorization fails
     * @throws IllegalStateException
     *             If server is unavailable
     * @throws DeniedAccessException
     *             If the user doesnt have parent entity id cps
     **/
    List<ECSAbstractServiceInfoRepresentation> searchServices(String pModelId,
            String pQuery) throws IOException,
            BadRequestException,
            IllegalArgumentException,
            AuthorizationException,
            IllegalStateException,
            DeniedAccessException;

    /**
     * Delegates the listProducts method exposed by the facade calling client. Currently no special productId is expected.
     * 
     * @param pLocalProductStorageLastModified
     *            The last-modified time of the stored copy, sent as If-Modified-Since.
     * @return A representation of the specified Product list.
     * @throws IOException
     *             If server communication fails
     * @throws BadRequestException
     *             If the input ids are invalid
     * @throws AuthorizationException
     *             If authorization fails
     * @throws IllegalStateException
     *             If server is unavailable
     * @throws DeniedAccessException
     *             If the user doesnt have parent entity id cps
     */
    ECSProductContainer listProducts(String pLocalProductStorageLastModified)
            throws IOException,
            BadRequestException,
            AuthorizationException,
            IllegalStateException,
            DeniedAccessException;

    /**
     * Delegates the listSecurityStates method exposed by the facade calling client.
     * 
     * @param pLocalProductStorageLastModified
     *            The last-modified time of the stored copy, sent as If-Modified-Since.
     * @return A representation of the security state list.
     * @throws IOException
     *             If server communication fails
     * @throws BadRequestException
     *             If the input ids are invalid
     * @throws AuthorizationException
     *             If authorization fails
     * @throws IllegalStateException
     *             If server is unavailable
     * @throws DeniedAccessException
     *             If the user doesnt have parent entity id cps
     */
    ECSSecurityStateContainer listSecurityStates(String pLocalProductStorageLastModified)
            throws IOException,
            BadRequestException,
            AuthorizationException,
            IllegalStateException,
            DeniedAccessException;

    /**
     * Declares EntityNotFoundException in addition to the failure set shared by the other server
     * calls.
     */
    ServerInfo getEnvironmentInfo() throws IOException, EntityNotFoundException, BadRequestException, AuthorizationException,
            IllegalStateException, DeniedAccessException;

    /**
     * Declares the same failure set as getEnvironmentInfo.
     */
    List<UserAuthority> getUserAuthorities() throws IOException, EntityNotFoundException, BadRequestException, AuthorizationException,
            IllegalStateException, DeniedAccessException;

    /**
     * Shuts down the listener if the listener is running, taking no new communication and terminating the session.
     *
     */
    void shutdown();

    /** Validates the security token. */
    boolean isValid();

    /** Returns true if there are any connection in the pool. */
    boolean isConnected();

    /** Resets cache for the calls made to the online check. */
    void resetOnlineCache();

    /**
     * Returns if there is a connection to the server.
     * 
     * @param pUseCache
     *            use the value for the last mapping keep-alive and getEnvironmentInfo to determine online status
     * @return true if there is a connection to the server
     */
    boolean isOnline(boolean pUseCache);

    /**
     * Returns if there is a connection to the server.
     *
     * @param pUseCache
     *            use the value for the last mapping keep-alive and getEnvironmentInfo to determine online status
     * @param pPublicArea
     *            true to check the public area, which needs no credentials.
     * @return true if there is a connection to the server
     */
    boolean isOnline(boolean pUseCache, boolean pPublicArea);

    /**
     * IllegalStateException is not listed here, unlike most calls. Being unchecked, it is still
     * not ruled out by this signature.
     */
    AccessInfo getAccessInfo() throws EntityNotFoundException, BadRequestException, AuthorizationException, DeniedAccessException,
            IOException;

    /**
     * Takes only the new password. The account it applies to is not a parameter of this call.
     */
    void changePassword(String pNewPassword) throws EntityNotFoundException, BadRequestException, AuthorizationException,
            DeniedAccessException, IllegalStateException, IOException;

    /**
     * AuthorizationException is the only declared checked exception. A communication problem
     * cannot reach the caller as a checked IOException from this method.
     */
    PasswordExpiration getPasswordExpiration() throws AuthorizationException;

    /**
     * Declares the same single checked exception as getPasswordExpiration.
     */
    EmailExpiration getEmailExpiration() throws AuthorizationException;

    /**
     * Returns an Optional, so callers handle the empty case rather than a null result.
     */
    Optional<OfflineEvent.Cause> getOfflineReason();

    /**
     * Pairs with setJwtToken. The value is exchanged as an IYubiKeyToken.
     */
    IYubiKeyToken getJwtToken();

    /**
     * Replaces the token that getJwtToken returns.
     */
    void setJwtToken(IYubiKeyToken pToken);

    /**
     * Declares plain Exception, so callers must catch Exception, which also catches every
     * unchecked exception.
     */
    String getAccessToken(String pOTP, String pClientInstallId) throws Exception;

    /**
     * Returns nothing. With plain Exception declared, any failure is reported only by throwing.
     */
    void validateAccessToken(String pAccessToken, String pClientInstallId) throws Exception;

    /**
     * Takes the access token, client install id and purpose as strings together with the raw
     * challenge data. Any failure surfaces as plain Exception.
     */
    SakeAuthenticateResponse sakeAuthenticate(String pAccessToken, String pClientInstallId, String pPurpose, byte[] pChallengeData) throws Exception;

    /**
     * Takes the access token and client install id as sakeAuthenticate does, plus the IMEI, a
     * ProdModeType and the raw system info.
     */
    SignedRemoteUnlockResponse signedRemoteUnlock(String pAccessToken, String pClientInstallId, String pImei, ProdModeType pProdMode, byte[] pSystemInfo) throws Exception;

    /**
     * Takes an array of SecsUnit instead of raw bytes. Any failure surfaces as plain Exception.
     */
    SimlockSignatureResponse simlockSignature(String pAccessToken, String pClientInstallId, String pImei, SecsUnit[] pSourceUnits) throws Exception;
    
    /**
     * Declares no checked exceptions, so failures can only arrive as unchecked exceptions or
     * through the returned string.
     */
    String requestEmailVerificationToken();

}
