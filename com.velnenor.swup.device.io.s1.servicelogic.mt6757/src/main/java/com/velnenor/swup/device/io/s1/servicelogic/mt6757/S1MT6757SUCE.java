/*
 * Software update with content erase for MT6757. It follows the same sequence as the plain update:
 * partition image, boot delivery, application software, FSP, e-label data, then finalization. Only
 * SIMLOCK-tagged FSP files are held back here; NOERASE-tagged files are not excluded from either
 * transfer.
 */
package com.velnenor.swup.device.io.s1.servicelogic.mt6757;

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
 * Service logic for executing Software Update - Content Erase on MT6757 targets.
 */
class S1MT6757SUCE extends S1MT6757ServiceLogic {
    S1MT6757SUCE(S1Protocol pProtocol, S1MTKServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    S1MT6757SUCE() {
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext,
                                    ExecutingServiceConfig pConfig) throws IOException, SAXException,
            ParserConfigurationException, TamperSimlockException, ServiceMisconfiguredException {
        // Phase 1: Service initialization
        initService(pContext, pConfig, true, false);

        // Phase 2: Data sending
        log("Sending data to the device...");
        // 1. PARTITION
        String vPartitionImageFileName = sendPartitionImage(pConfig);
        // separate boot delivery download
        String vBootDeliveryFileName = updateBoot(pConfig);

        // separate header and payload of the following data
        separateHeaderAndPayload(true);

        // 2. APP_SW
        ArrayList<String> vExcludeFilesAppSw = new ArrayList<>();
        // Only the two separately sent file names are kept out of APP_SW; no tag lookup is done
        // for it.
        vExcludeFilesAppSw.add(vPartitionImageFileName);
        vExcludeFilesAppSw.add(vBootDeliveryFileName);
        sendAppSw(pConfig, vExcludeFilesAppSw);

        // 3. FSP
        ArrayList<String> vExcludeFilesFSP = new ArrayList<>();
        // FSP filtering uses only the SIMLOCK tag, the same as in refurbish.
        String [] vExcludeTags = new String[]{"SIMLOCK"};
        vExcludeFilesFSP.addAll(getUtils().getTagValues(pConfig,
                pConfig.getAttribute(ServiceFile.class, FileKey.FSP), vExcludeTags));
        // false is passed as the third argument, as in the other non-customization services, and
        // the returned flag is discarded.
        sendFSP(pConfig, vExcludeFilesFSP, false);

        // 4. EL_DATA
        sendELabel(pConfig);
        // Finalization with true follows, then success is returned; any failed step throws
        // instead.
        log("...data sent successfully.");

        // Phase 3: Service finalization
        finalizeService(true);

        // Phase 4: Client notification with SR object
        return new ServiceResult(ServiceResultType.SUCCESSFUL);
    }


}
