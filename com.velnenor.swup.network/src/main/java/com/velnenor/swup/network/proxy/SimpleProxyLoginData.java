/*
 * Mutable username and password pair with a cancel flag, handed out as ProxyLoginData. Values are
 * never null: the two-argument constructor and both setters reject null, and the no-argument form
 * starts with empty strings to be filled in later.
 */
package com.velnenor.swup.network.proxy;

/**
 * Holds the authentication data for the proxy.
 */
public class SimpleProxyLoginData implements ProxyLoginData {

    private String aUsername;
    private boolean aLoginCancelled = false;
    private String aPassword;

    public SimpleProxyLoginData(String pUserName, String pPassword){
        if (pUserName == null) {
            throw new IllegalArgumentException("proxy login username cannot be null");
        }
        if (pPassword == null) {
            throw new IllegalArgumentException("proxy login password cannot be null");
        }
        aUsername = pUserName;
        aPassword = pPassword;
    }

    /**
     * Empty strings rather than null keep the getters non-null before the setters run.
     */
    public SimpleProxyLoginData(){
        aUsername = "";
        aPassword = "";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getLoginName() {
        return aUsername;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getLoginPassword() {
        return aPassword;
    }

    /**
     * Sets username for proxy.
     *
     * @param pUsername proxy username
     */
    public void setUsername(String pUsername) {
        if (pUsername == null) {
            throw new IllegalArgumentException("username cannot be null");
        }
        aUsername = pUsername;
    }

    /**
     * Sets password for proxy
     * @param pPassword proxy password
     */
    public void setPassword(String pPassword) {
        if (pPassword == null) {
            throw new IllegalArgumentException("password cannot be null");
        }
        aPassword = pPassword;
    }

    /**
     * One-way: nothing here clears the flag, so a cancelled instance stays cancelled and a new
     * object is needed to retry.
     */
    public void setLoginCancelled() {
        aLoginCancelled = true;
    }

    @Override
    public boolean isCancelled() {
        return aLoginCancelled;
    }
}
