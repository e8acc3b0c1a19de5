/*
 * Adds debug logging to the Windows Negotiate authentication scheme. Header creation is left to
 * the parent class; only the name of each resulting header is logged before the header is returned
 * unchanged.
 */
package com.velnenor.swup.network.httpclient.win;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.auth.AuthenticationException;
import org.apache.http.auth.Credentials;
import org.apache.http.impl.auth.win.WindowsNegotiateScheme;
import org.apache.http.protocol.HttpContext;

public class WindowsNegotiateSchemeExt extends WindowsNegotiateScheme {
    /**
     * Static, so every instance shares one logger.
     */
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    public WindowsNegotiateSchemeExt(String scheme, String servicePrincipalName) {
        super(scheme, servicePrincipalName);
    }

    @Override
    public Header authenticate(Credentials pCredentials, HttpRequest pRequest, HttpContext pContext)
            throws AuthenticationException {
        // The parent builds the authorization header; if it throws AuthenticationException,
        // nothing is logged.
        Header vHeader = super.authenticate(pCredentials, pRequest, pContext);
        // Only the header name is logged; the value carries the authentication token
        aLogger.debug(String.format("Windows authenticate: %s", vHeader.getName()));
        return vHeader;
    }
}
