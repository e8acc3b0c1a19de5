package com.velnenor.cs.device.io.generic.protocol;

import java.util.Collection;
import java.util.Dictionary;
import java.util.Hashtable;

import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;

/**
 * Registers and finds the device protocols in the OSGi registry, each under its interface with
 * the property {@link #PROTOCOL} naming it, e.g. "PROTOCOL_FXTOOL".
 */
public class ProtocolServiceUtility {

    /** The registration property that names the protocol. */
    public static final String PROTOCOL = "protocol";

    private final BundleContext aContext;

    /**
     * @param pContext the context of the bundle that registers or looks up
     */
    public ProtocolServiceUtility(BundleContext pContext) {
        aContext = pContext;
    }

    /**
     * @param <T> the protocol's interface
     * @param pName the protocol's name
     * @param pType the protocol's interface
     * @param pProtocol the protocol
     * @return the registration
     */
    public <T> ServiceRegistration<T> addProtocolService(String pName, Class<T> pType, T pProtocol) {
        Dictionary<String, Object> vProperties = new Hashtable<>();
        vProperties.put(PROTOCOL, pName);
        return aContext.registerService(pType, pProtocol, vProperties);
    }

    /**
     * @param <T> the protocol's interface
     * @param pName the protocol's name
     * @param pType the protocol's interface
     * @return the protocol registered under the name, or null if none is
     */
    public <T> T getProtocolService(String pName, Class<T> pType) {
        try {
            Collection<ServiceReference<T>> vReferences =
                aContext.getServiceReferences(pType, "(" + PROTOCOL + "=" + pName + ")");
            return vReferences.isEmpty() ? null : aContext.getService(vReferences.iterator().next());
        } catch (InvalidSyntaxException pEx) {
            throw new IllegalArgumentException(pName, pEx);
        }
    }
}
