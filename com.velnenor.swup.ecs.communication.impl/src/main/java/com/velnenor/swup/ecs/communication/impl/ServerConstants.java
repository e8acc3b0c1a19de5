package com.velnenor.swup.ecs.communication.impl;

/**
 * Constants used for common URI and other static information for communication.
 */
public final class ServerConstants
{
    /** Zero value. */
    static final int ZERO = 0;

    /** Path to API call dealing with the products objects. */
    static final String PRODUCTS_URI = "/api/product/v2";

    /** Path to API call to get a batch of products. */
    static final String BATCH_PRODUCTS_URI = "/batch";

    /** Path to the API call to decide which kind of user is logged in. */
    static final String USER_AUTHORITY_URI = "/api/getauthority";

    /**
     * Path to API call dealing with a single accessInfo based on current logged in user/sso_token
     */
    static final String ACCESS_INFO = "/api/accessinfo/v1";

    /**
     * Path to API call dealing with a matching in device-service web-app.
     */
    static final String MATCH_URI = "/api/device-service/match/v2";

    /**
     * Path to API call dealing with pre-downloading packages stored on ESS in device-service web-app.
     */
    static final String PRE_DOWNLOAD_URI = "/api/device-service/predownload";

    /**
     * Path to API call dealing with a searching in device-service web-app.
     */
    static final String SEARCH_SERVICE_URI = "/api/device-service/search";

    /**
     * Path to API call dealing with a server info in ESS.
     */
    static final String SERVER_INFO_URI = "/api/serverinfo";

    /**
     * Default prefix path string for webservice path.
     * The webservice Path should be set trough the ESSConfiguration
     * by the client.
     */
    static final String WEB_SERVICE_PATH = "/ess-distribution";

    /**
     * Path to API call to get response from server indicating that the communication works.
     */
    static final String PING = "/api/ping";

    /**
     * Path to API call to get Security States from ESS.
     */
    static final String SECURITY_STATES = "/api/securitystates";

    /**
     * Path to API call to change password for a user.
     */
    static final String CHANGE_PASSWORD = "/api/users/change_password";

    /**
     * Path to API call to get an elevated access token.
     */
    static final String ACCESS_TOKEN = "/api/elevatedaccess/accesstoken";

    /**
     * Path and query to validate an access token.
     */
    static final String VALIDATE_ACCESS_TOKEN = "/api/elevatedaccess/validate";

    /**
     * Path to fetch the SIMLOCK signature and the modelcode for a provisioned device.
     */
    static final String SIMLOCK_SIGNATURE = "/api/secs/simlocksignature";

    /**
     * Path to send the SAKE authentication blob to ESS.
     */
    static final String SAKE_AUTHENTICATE = "/api/secs/sakeauthenticate";

    /**
     * Path to fetch the Signed Unlock Data from ESS.
     */
    static final String SIGNED_REMOTE_UNLOCK = "/api/secs/signedremoteunlock";

    /**
     * Path to request an email token from ESS.
     */
    static final String REQUEST_EMAIL_VERIFICATION_TOKEN = "/api/users/email_verification_request";

    /**
     * Constants are not supposed to be initiated.
     */
    private ServerConstants()
    {
        // Utility classes should not have a public or default constructor.
    }
}
