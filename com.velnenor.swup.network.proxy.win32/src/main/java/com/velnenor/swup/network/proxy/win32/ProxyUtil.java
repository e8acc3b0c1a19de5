/*
 * Splits a proxy string into host and port strings, with port "80" when none is given.
 */
package com.velnenor.swup.network.proxy.win32;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility class for java.net.Proxy.
 *
 */
final class ProxyUtil {

    private ProxyUtil() {
        // This class contains only static members.
    }

    static String[] splitHostAndPort(String pProxy) {
        String vHost = pProxy;
        String vPort = "80";

        Pattern vPattern = Pattern.compile("(?:[^:/]+:/+)?([^:]+):?(\\d+)?");
        Matcher vMatcher = vPattern.matcher(pProxy);
        if (vMatcher.find()) {
            vHost = vMatcher.group(1);
            String vPortGroup = vMatcher.group(2);
            if (vPortGroup != null) {
                vPort = vPortGroup;
            }
        }

        return new String[] {vHost, vPort};
    }
}
