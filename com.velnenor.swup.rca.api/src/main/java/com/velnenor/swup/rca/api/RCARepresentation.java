package com.velnenor.swup.rca.api;

import com.velnenor.swup.rca.api.xml.ClientInfoRepresentation;
import com.velnenor.swup.rca.api.xml.SystemInfoRepresentation;

/**
 * RCA representation.
 */
public class RCARepresentation {

    /**
     * Created eagerly and never replaced, so these getters never return null; callers fill them in
     * through their setters.
     */
    private ClientInfoRepresentation aClientInfoRepresentation = new ClientInfoRepresentation();
    private SystemInfoRepresentation aSystemInfoRepresentation = new SystemInfoRepresentation();
    /**
     * Null until set; setters keep the caller's array itself, not a copy.
     */
    private byte[] aMiscTaData = null;
    private byte[] aAppsLogData = null;
    private boolean aAppsLogIncluded = false;

    /**
     * @return Client info representation
     */
    public ClientInfoRepresentation getClientInfoRepresentation() {
        return aClientInfoRepresentation;
    }

    /**
     * @return System info representation
     */
    public SystemInfoRepresentation getSystemInfoRepresentation() {
        return aSystemInfoRepresentation;
    }

    /**
     * @return MISC TA formatted data
     */
    public byte[] getMiscTaData() {
    	   return aMiscTaData;
    }

    /**
     * @param pMiscTaFormattedData
     *        MISC TA formatted data
     */
    public void setMiscTaData(final byte[] pMiscTaFormattedData) {
       aMiscTaData = pMiscTaFormattedData;
    }

    /**
     * @return APPS LOG data
     */
    public byte[] getAppsLogData() {
       return aAppsLogData;
    }

    /**
     * @param pAppsLogData
     *        APPS LOG data
     */
    public void setAppsLogData(final byte[] pAppsLogData) {
       aAppsLogData = pAppsLogData;
       // Any call marks the log as included, even with null. A setAppsLogIncluded call made
       // earlier is overwritten, so call it afterwards to change the flag.
       aAppsLogIncluded = true;
    }
    
    /**
     * @return True if APPS log is included 
     */
    public boolean isAppsLogIncluded() {
        return aAppsLogIncluded;
     }
    
    /**
     * Indicate if RCA apps log is included in this representation.
     * @param pAppsLogIncluded True if apps log is included
     */
    public void setAppsLogIncluded(final boolean pAppsLogIncluded) {
       aAppsLogIncluded = pAppsLogIncluded;
    }
}
