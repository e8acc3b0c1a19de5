/*
 * Runs the software update service. It sends the partition image and the boot delivery, then the
 * application software without those two files and without any entries tagged NOERASE, then the
 * FSP files tagged neither NOERASE nor SIMLOCK, and the e-label. No MSCDF is sent, and the service
 * ends with finalizeService(true) and a success result.
 */
package com.velnenor.swup.device.io.s1.servicelogic.mt6737t;

import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.TamperSimlockException;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1MTKServiceLogicUtils;
import com.velnenor.cs.ess.shared.service.FileKey;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.domain.service.exception.ServiceMisconfiguredException;
import com.velnenor.cs.ma.domain.sw.ServiceFile;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Used for interaction with the software update perspective. Files tagged
 * NOERASE are not sent, nor are FSP files tagged SIMLOCK.
 *
 */
class S1MT6737TSU extends S1MT6737TServiceLogic {

    S1MT6737TSU(S1Protocol pProtocol, S1MTKServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    S1MT6737TSU() {
        super();
    }

    @Override
    public ServiceResult runService(
            ExecutingContext pContext, ExecutingServiceConfig pConfig
    ) throws IOException, SAXException, ParserConfigurationException,
            TamperSimlockException, ServiceMisconfiguredException {
        // The flags are the same as in the content erase variant, which differs only in which tags
        // are excluded.
        initService(pContext, pConfig, true, false);

        log("Sending data to the device...");
        final String vPartitionImageFileName = sendPartitionImage(pConfig);
        final String vBootDeliveryFileName = updateBoot(pConfig);

        separateHeaderAndPayload(true);

        final ArrayList<String> vExcludeFilesAppSw = new ArrayList<String>();
        vExcludeFilesAppSw.add(vPartitionImageFileName);
        vExcludeFilesAppSw.add(vBootDeliveryFileName);

        // Tag values are read from the configured APP_SW file and added after the two names
        // already excluded, so the application software pass skips both groups.
        String[] vExcludeTags = new String[] {"NOERASE"};
        vExcludeFilesAppSw.addAll(getUtils().
                getTagValues(pConfig, pConfig.getAttribute(ServiceFile.class,
                        FileKey.APP_SW), vExcludeTags));

        sendAppSw(pConfig, vExcludeFilesAppSw);

        final ArrayList<String> vExcludeFilesFSP = new ArrayList<String>();
        // The same variable is reused with SIMLOCK added, so the FSP exclusions cover both tags.
        vExcludeTags = new String[] {"NOERASE", "SIMLOCK"};

        vExcludeFilesFSP.addAll(getUtils()
                .getTagValues(pConfig,
                        pConfig.getAttribute(ServiceFile.class, FileKey.FSP),
                        vExcludeTags)
        );

        // The third argument is false and the returned flag is ignored, unlike in the customize
        // flow.
        sendFSP(pConfig, vExcludeFilesFSP, false);
        sendELabel(pConfig);
        log("...data sent successfully.");

        finalizeService(true);
        return new ServiceResult(ServiceResultType.SUCCESSFUL);

    }
}
