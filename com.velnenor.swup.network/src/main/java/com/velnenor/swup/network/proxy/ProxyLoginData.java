package com.velnenor.swup.network.proxy;

/**
 * Login data for a proxy, as given by the user.
 */
public interface ProxyLoginData {

    /**
     * @return the proxy user name.
     */
    String getLoginName();

    /**
     * @return the proxy password.
     */
    String getLoginPassword();

    /**
     * @return true if the user cancelled the login, in which case name and password are not to be
     *         used.
     */
    boolean isCancelled();
}
