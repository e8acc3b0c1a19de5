/*
 * Java versions of the standard PAC helper functions, which scripts reach through the bridge
 * functions that PacScriptEngineFactory defines. isPlainHostName, dnsDomainIs,
 * localHostOrDomainIs, dnsDomainLevels and shExpMatch are pure string checks. isInNet, isInNetEx,
 * dnsResolve, isResolvable and myIpAddress go through InetAddress and may do DNS lookups. Those
 * five log lookup and parse failures and return false or an empty string instead of throwing. The
 * only state is static constants.
 */
package com.velnenor.swup.network.proxy.pac;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.swup.network.internal.NetworkErrorCodes;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;

class PacScriptMethodsImpl implements PacScriptMethods {

    private static final LoggerInterface aLogger = LoggingHandler.createLogger();
    /**
     * These two constants are the bases for the IPv4 and IPv6 masks in isInNetEx, shifted left by
     * the number of host bits.
     */
    private static final BigInteger HIGH_32_INT = new BigInteger(new byte[] { (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff });
    private static final BigInteger HIGH_128_INT = new BigInteger(new byte[] { (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff });

    @Override
    public boolean isPlainHostName(final String pHost) {
        return !pHost.contains("."); //$NON-NLS-1$
    }

    @Override
    public boolean dnsDomainIs(final String pHost, final String pDomain) {
        return pHost.endsWith(pDomain);
    }

    @Override
    public boolean localHostOrDomainIs(final String pHost, final String pHostAndDomain) {
        return pHostAndDomain.equals(pHost) || pHostAndDomain.startsWith(pHost + "."); //$NON-NLS-1$
    }

    @Override
    public boolean isResolvable(final String pHost) {
        String vResoved = dnsResolve(pHost);
        // dnsResolve returns an empty string when a lookup fails, so that empty string means the
        // host is not resolvable.
        return !vResoved.isEmpty();
    }

    @Override
    public boolean isInNet(final String pHost, final String pPattern, final String pMask) {
        try {
            if (pHost == null || pHost.isEmpty() || pPattern == null || pMask == null) {
                return false;
            }

            // Each of the three arguments may be an address literal or a host name; a name
            // triggers a DNS lookup.
            InetAddress vHostAddress = InetAddress.getByName(pHost);
            InetAddress vPatternAddress = InetAddress.getByName(pPattern);
            InetAddress vMaskAddress = InetAddress.getByName(pMask);
            byte[] vHostBytes = vHostAddress.getAddress();
            byte[] vPatternBytes = vPatternAddress.getAddress();
            byte[] vMaskBytes = vMaskAddress.getAddress();

            // An IPv4 address has 4 bytes and an IPv6 address has 16, so mixing the two families
            // gives false.
            if (vHostBytes.length != vPatternBytes.length
                    || vHostBytes.length != vMaskBytes.length
                    || vPatternBytes.length != vMaskBytes.length) {
                return false;
            }

            // host & mask == pattern
            for (int vI = 0; vI < vHostBytes.length; ++vI) {
                byte vHostByte = vHostBytes[vI];
                byte vPatternByte = vPatternBytes[vI];
                byte vMaskByte = vMaskBytes[vI];
                if ((vHostByte & vMaskByte) != vPatternByte) {
                    return false;
                }
            }
            return true;

        } catch (Exception pEx) {
            aLogger.error(NetworkErrorCodes.EC_C2_003, "Exception in isInNet method: " + pEx.getMessage(), pEx);
            // Any failure, including an unresolvable host, counts as not in the net.
            return false;
        }
    }

    @Override
    public boolean isInNetEx(final String ipOrHost, final String cidr) {
        if (ipOrHost == null || ipOrHost.length() == 0 || cidr == null || cidr.length() == 0) {
            return false;
        }

        try {
            // parse the CIDR range string
            final String[] cidrParts = cidr.split("/"); //$NON-NLS-1$
            if (cidrParts.length != 2) {
                return false;
            }
            final String cidrRange = cidrParts[0];
            // A non-numeric prefix length throws NumberFormatException, which is logged below and
            // gives false.
            final int cidrBits = Integer.parseInt(cidrParts[1]);

            // get the byte array of the IP address
            final byte[] addressBytes = InetAddress.getByName(ipOrHost).getAddress();
            // Host and range are both read as unsigned numbers. Since the same reading applies to
            // both, the comparison below stays consistent.
            final BigInteger ip = new BigInteger(1, addressBytes);

            // get a bit mask corresponding to the number of subnet bits
            BigInteger mask = addressBytes.length == 4 ? HIGH_32_INT.shiftLeft(32 - cidrBits) : HIGH_128_INT.shiftLeft(128 - cidrBits);

            // get the byte array of low IP
            final byte[] rangeBytes = InetAddress.getByName(cidrRange).getAddress();
            final BigInteger range = new BigInteger(1, rangeBytes);

            // calculate the low and high IPs
            final BigInteger lowIP = range.and(mask);
            // Adding the inverted mask to the block start gives its upper bound, and the host must
            // lie between the two bounds inclusive.
            final BigInteger highIP = lowIP.add(mask.not());

            // check the range
            if (lowIP.compareTo(ip) <= 0 && highIP.compareTo(ip) >= 0) {
                return true;
            }
        } catch (Exception pEx) {
            // The exception falls through to the false return below.
            aLogger.error(NetworkErrorCodes.EC_C2_003, "Exception in isInNetEx method: " + pEx.getMessage(), pEx);
        }

        return false;
    }

    @Override
    public String dnsResolve(final String pHost) {
        try {
            InetAddress vAddress = InetAddress.getByName(pHost);
            // The result is the textual form of the single address that getByName returns, so an
            // address literal comes back unchanged.
            return vAddress.getHostAddress();
        } catch (UnknownHostException e) {
            aLogger.warn("DNS name not resolvable. See exception below. Returning empty string." +
                    "This may be OK if trying to resolve external host from the specific network DNS.");
            aLogger.warn(NetworkErrorCodes.EC_C2_004, "dnsResolve throws: " + e.getMessage(), e);
        }
        // Callers, isResolvable among them, read this empty string as a failed lookup.
        return "";  //$NON-NLS-1$
    }

    @Override
    public String myIpAddress() {
        try {
            InetAddress vLocalHost = InetAddress.getLocalHost();
            return vLocalHost.getHostAddress();
        } catch (UnknownHostException pUHEx) {
            aLogger.error(NetworkErrorCodes.EC_C2_005, "Failed to resolve local address.", pUHEx);
        }
        return "";  //$NON-NLS-1$
    }

    @Override
    public int dnsDomainLevels(final String pHost) {
        int vNbrDots = 0;
        int vStartPos = 0;
        vStartPos = pHost.indexOf(".");  //$NON-NLS-1$
        while (vStartPos > -1) {
            ++vNbrDots;
            vStartPos = pHost.indexOf(".", vStartPos + 1); //$NON-NLS-1$
        }
        return vNbrDots;
    }

    @Override
    public boolean shExpMatch(final String pStr, final String pShellExpression) {
        // Dots are escaped first, because escaping them after the star is rewritten would also
        // escape the dot in ".*". For example, "*.example.com" becomes ".*\.example\.com".
        @SuppressWarnings("nls")
        String vRegExp = pShellExpression
                .replace(".", "\\.")
                .replace("*", ".*")
                .replace("?", ".");
        // matches requires the whole string to match, not only a part of it.
        return pStr.matches(vRegExp);
    }

    @Override
    public boolean weekdayRange(final String pWeekDay1, final String pWeekDay2, final String pGmt) {
        aLogger.error(NetworkErrorCodes.EC_C2_006, "The weekdayRange(...) method is not implemented - always returns true.");
        return true;
    }

    @Override
    public boolean dateRange(final Object pDay1, final Object pMonth1, final Object pYear1,
            final Object pDay2, final Object pMonth2, final Object pYear2,
            final Object pGmt) {
        aLogger.error(NetworkErrorCodes.EC_C2_007, "The dateRange(...) method is not implemented - always returns true.");
        return true;
    }

    @Override
    public boolean timeRange(final Object pHour1, final Object pMin1, final Object pSec1, final Object pHour2, final Object pMin2, final Object pSec2, final Object pGmt) {
        aLogger.error(NetworkErrorCodes.EC_C2_008, "The timeRange(...) method is not implemented - always returns true.");
        return true;
    }


}
