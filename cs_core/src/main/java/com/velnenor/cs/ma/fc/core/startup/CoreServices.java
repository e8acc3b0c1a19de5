package com.velnenor.cs.ma.fc.core.startup;

import com.velnenor.cs.generic.servicelookup.LookupServices;
import com.velnenor.cs.ma.fc.core.equipment.session.DeviceUnitModel;
import com.velnenor.cs.ma.fc.core.login.LoginContext;
import com.velnenor.cs.ma.fc.domain.filedownload.HttpFileDownloader;

/**
 * What a logged in, synchronized session offers.
 */
public class CoreServices {

    private final LoginContext aLoginContext;
    private final HttpFileDownloader aFileDownloader;

    /**
     * @param pLoginContext the session's login
     * @param pFileDownloader the session's downloader
     */
    CoreServices(LoginContext pLoginContext, HttpFileDownloader pFileDownloader) {
        aLoginContext = pLoginContext;
        aFileDownloader = pFileDownloader;
    }

    /**
     * @return the device unit model that the device management registered as an OSGi service,
     *         or null if none is registered
     */
    public DeviceUnitModel getDeviceUnitModel() {
        return LookupServices.getServiceFromBundle(CoreServices.class, DeviceUnitModel.class);
    }

    /**
     * @return the downloader of the session, through which services are downloaded into the
     *         local service repository
     */
    public HttpFileDownloader getFileDownloader() {
        return aFileDownloader;
    }

    /**
     * Logs the session's user in again on the same access path, e.g. when the backend can be
     * reached again.
     *
     * @return true if the login succeeded
     */
    public boolean reloginUser() {
        return aLoginContext.relogin(aLoginContext.getAccessPath());
    }

    /**
     * Logs the session's user in again on another access path.
     *
     * @param pAccessPath the access path, e.g. "/noncom"
     * @return true if the login succeeded
     */
    public boolean reloginUser(String pAccessPath) {
        return aLoginContext.relogin(pAccessPath);
    }
}
