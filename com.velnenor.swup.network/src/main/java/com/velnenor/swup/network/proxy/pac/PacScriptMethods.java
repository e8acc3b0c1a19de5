package com.velnenor.swup.network.proxy.pac;

/**
 * The predefined functions a PAC script may call. Each method is made available to the script
 * under its own name.
 */
public interface PacScriptMethods {

    /**
     * @param pHost the host name
     * @return true if the host name has no domain part
     */
    boolean isPlainHostName(String pHost);

    /**
     * @param pHost the host name
     * @param pDomain the domain
     * @return true if the host belongs to the domain
     */
    boolean dnsDomainIs(String pHost, String pDomain);

    /**
     * @param pHost the host name, with or without domain
     * @param pHostAndDomain the fully qualified host name
     * @return true if the host matches the fully qualified name
     */
    boolean localHostOrDomainIs(String pHost, String pHostAndDomain);

    /**
     * @param pHost the host name
     * @return true if the host name can be resolved
     */
    boolean isResolvable(String pHost);

    /**
     * @param pHost the host name or address
     * @param pPattern the network address
     * @param pMask the network mask
     * @return true if the host address masked with pMask equals pPattern
     */
    boolean isInNet(String pHost, String pPattern, String pMask);

    /**
     * @param ipOrHost the host name or address
     * @param cidr the network in CIDR notation, for example "10.0.0.0/8"
     * @return true if the address lies in the network
     */
    boolean isInNetEx(String ipOrHost, String cidr);

    /**
     * @param pHost the host name
     * @return the host's address, or an empty string if it cannot be resolved
     */
    String dnsResolve(String pHost);

    /**
     * @return the address of this machine, or an empty string
     */
    String myIpAddress();

    /**
     * @param pHost the host name
     * @return the number of domain levels (dots) in the host name
     */
    int dnsDomainLevels(String pHost);

    /**
     * @param pStr the string to test
     * @param pShellExpression the shell expression, with * and ? wildcards
     * @return true if the string matches the expression
     */
    boolean shExpMatch(String pStr, String pShellExpression);

    /**
     * @param pWeekDay1 first week day
     * @param pWeekDay2 last week day
     * @param pGmt "GMT" for GMT time
     * @return true if today is within the range
     */
    boolean weekdayRange(String pWeekDay1, String pWeekDay2, String pGmt);

    /**
     * Date range test with the PAC arguments day, month and year twice, then "GMT".
     *
     * @return true if today is within the range
     */
    boolean dateRange(Object pDay1, Object pMonth1, Object pYear1, Object pDay2, Object pMonth2,
            Object pYear2, Object pGmt);

    /**
     * Time range test with the PAC arguments hour, minute and second twice, then "GMT".
     *
     * @return true if now is within the range
     */
    boolean timeRange(Object pHour1, Object pMin1, Object pSec1, Object pHour2, Object pMin2,
            Object pSec2, Object pGmt);
}
