/*
 * Stand-in for the maker's analytics client library (GAUS): not the real library, written for this
 * project from what com.velnenor.swup.ub.gaus.impl calls.
 */
package com.sony.gaus.client.jvm;

import com.sony.gaus.client.storage.ClientConfigurationStorage;
import com.sony.gaus.client.storage.ItemStorage;
import com.sony.gaus.client.storage.SessionStorage;

import java.util.Properties;

/**
 * Makes the client's storages as encrypted files.
 */
public final class GausStorageFactory {

    private GausStorageFactory() {
    }

    /**
     * @param pPathPrefix the path that each storage file's name is appended to.
     * @param pSecret a secret of this computer that the storages are encrypted with.
     * @return the context to make the storages in.
     */
    public static StorageContext initiateStorage(String pPathPrefix, String pSecret) {
        return new StorageContext(pPathPrefix, pSecret);
    }

    /**
     * @param pContext the context.
     * @return the storage of the configuration from the server, file "configuration".
     */
    public static ClientConfigurationStorage getClientConfigurationStorage(StorageContext pContext) {
        return new FileStorage(pContext, "configuration");
    }

    /**
     * @param pContext the context.
     * @return the storage of the registration, file "items".
     */
    public static ItemStorage getGausItemStorage(StorageContext pContext) {
        return new FileStorage(pContext, "items");
    }

    /**
     * @param pContext the context.
     * @return the storage of the session, file "session".
     */
    public static SessionStorage getSessionStorage(StorageContext pContext) {
        return new FileStorage(pContext, "session");
    }

    /** One storage file; every put writes it. */
    private static final class FileStorage implements ClientConfigurationStorage, ItemStorage, SessionStorage {

        private final StorageContext aContext;
        private final String aName;

        FileStorage(StorageContext pContext, String pName) {
            aContext = pContext;
            aName = pName;
        }

        @Override
        public String get(String pKey) {
            return aContext.load(aName).getProperty(pKey);
        }

        @Override
        public void put(String pKey, String pValue) {
            synchronized (aContext) {
                Properties vProperties = aContext.load(aName);
                vProperties.setProperty(pKey, pValue);
                aContext.save(aName, vProperties);
            }
        }
    }
}
