/*
 * Declares a client contract for sending classic Apache HttpClient 5 requests through separate
 * plain, URI-based and password-change entry points, with shutdown control and access to the
 * target host.
 */
package com.velnenor.swup.network.httpclient.api;

import java.io.IOException;

import org.apache.hc.client5.http.classic.methods.HttpUriRequest;
import org.apache.hc.core5.http.ClassicHttpRequest;
import org.apache.hc.core5.http.ClassicHttpResponse;
import org.apache.hc.core5.http.HttpHost;

public interface CommunicationClient {
    /**
     * The returned ClassicHttpResponse is Closeable, so callers should close it to release its
     * connection.
     */
    ClassicHttpResponse execute(ClassicHttpRequest pRequest) throws IOException;

    ClassicHttpResponse executeUri(HttpUriRequest pRequest) throws IOException;

    ClassicHttpResponse executeChangePassword(ClassicHttpRequest pRequest) throws IOException;

    void shutdown();

    boolean isShutdown();

    HttpHost getHttpHost();
}
