/*
 * Handles the SET_BOOT_LOADER_STATUS_LOCK service type by sending devinfo.sin, a file packaged in
 * this bundle's resources folder, to the device, then optionally syncing and shutting the device
 * down. How the file is sent and whether the sync runs both depend on needsSecureErase. That
 * method is given the XFL version and security state from the identification result. The loader
 * logs are saved in every case.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.msm8998;

import com.velnenor.cs.device.io.fxtool.FxToolChannel;
import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.ess.shared.service.security.SecurityStateType;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Optional;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

public class FXTMSM8998BLSL extends FXTMSM8998ServiceLogic {

    FXTMSM8998BLSL(final FxToolProtocol pProtocol,
                         final FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }
    FXTMSM8998BLSL() {
        super();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public ServiceResult runService(final ExecutingContext pContext,
                                    final ExecutingServiceConfig pConfig)
                                    throws IOException, URISyntaxException {

            ServiceResult vResult;
            try {
                initService(pContext, false, false);
                log("Sending data to the device...");

                final String vFilePath = "resources";
                final String vFileName = "devinfo.sin";
                // Activator.class serves only to find this bundle. FileLocator.find resolves the
                // resources folder inside it, and toFileURL turns that into a URL on the local
                // file system, extracting the content first if needed.
                Bundle vBundle = FrameworkUtil.getBundle(Activator.class);
                URL vBundlePathURL = FileLocator.find(vBundle, new Path(vFilePath), null);
                URL vLocalPathURL = FileLocator.toFileURL(vBundlePathURL);
                // The URI is rebuilt with the multi-argument constructor, which quotes characters
                // such as spaces that a raw file URL may contain, so new File gets a valid file
                // URI.
                URI vLocalPathURI = new URI(vLocalPathURL.getProtocol(), vLocalPathURL.getUserInfo(),
                                            vLocalPathURL.getHost(), vLocalPathURL.getPort(),
                                            vLocalPathURL.getPath(), vLocalPathURL.getQuery(),
                                            vLocalPathURL.getRef());
                // Normalizing drops redundant segments such as "." before the file name is
                // appended.
                String vLocalPath = new File(vLocalPathURI).toPath().normalize().toString();

                File vFile = new File(vLocalPath + File.separator + vFileName);

                Optional<String> vXflVersion = pContext.getIdentficationResult().getXflVer();
                Optional<SecurityStateType> vSecurityStateType =
                    pContext.getIdentficationResult().getSecurityStateType();
                // The same needsSecureErase inputs decide both how the file is sent here and,
                // below, whether the sync step runs.
                sendSinFileNoProgressHandling(vFile,
                    needsSecureErase(vSecurityStateType, vXflVersion));

                log("...data sent successfully.");
                log("Finalizing service. Please allow up to 10 minutes for this step...");
                // The sync is skipped when secure erase is needed; shutdown follows either way.
                if (!needsSecureErase(vSecurityStateType, vXflVersion)) {
                    getUtils().synch(
                        getChannel().getSubChannel(FxToolChannel.class), getProtocol());
                }
                // A shutdown failure throws out of the method, so no result is returned.
                getUtils().shutdown(getChannel().getSubChannel(FxToolChannel.class), getProtocol());
                vResult = new ServiceResult(ServiceResultType.SUCCESSFUL);
                log("...successfully finalized.");
                log("\nPlease also reflash your software after using this service.\n");
            } finally {
                setLoaderLogs(pConfig);
            }
            return vResult;
       }
}
