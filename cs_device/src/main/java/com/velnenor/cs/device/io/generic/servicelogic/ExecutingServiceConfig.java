package com.velnenor.cs.device.io.generic.servicelogic;

import com.velnenor.cs.ma.domain.service.ServiceType;
import com.velnenor.cs.ma.domain.sw.ServiceFile;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The files and settings of the service that a service logic runs: each downloaded file under
 * its file key, the service type and the sales item's product code (SPC).
 */
public class ExecutingServiceConfig {

    private final ServiceType aServiceType;
    private final String aSpc;
    private final Map<Object, Object> aAttributes = new HashMap<>();

    /**
     * @param pServiceType the service type being run
     * @param pSpc the product code of the service's one sales item, or null if it has none or
     *            several
     * @param pFiles the service's downloaded files
     */
    public ExecutingServiceConfig(ServiceType pServiceType, String pSpc, List<ServiceFile> pFiles) {
        aServiceType = pServiceType;
        aSpc = pSpc;
        for (ServiceFile vFile : pFiles) {
            aAttributes.put(vFile.getFileKey(), vFile);
        }
    }

    /**
     * @param <T> the type of the attribute
     * @param pType the type of the attribute, e.g. ServiceFile
     * @param pKey its key, e.g. a FileKey
     * @return the attribute, or null if the service has none of that type under the key
     */
    public <T> T getAttribute(Class<T> pType, Object pKey) {
        Object vValue = aAttributes.get(pKey);
        return pType.isInstance(vValue) ? pType.cast(vValue) : null;
    }

    /**
     * @return the product code of the service's one sales item, or null
     */
    public String getSpc() {
        return aSpc;
    }

    /**
     * @return the service type being run
     */
    public ServiceType getServiceType() {
        return aServiceType;
    }
}
