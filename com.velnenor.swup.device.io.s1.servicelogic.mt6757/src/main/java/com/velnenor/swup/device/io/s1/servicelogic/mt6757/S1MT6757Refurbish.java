/*
 * Refurbish service logic for MT6757. runService initialises the service and delegates to
 * executeLogic, which marks flashing as in progress and sends the partition image, boot delivery,
 * application software, FSP without its SIMLOCK-tagged files, MSCDF and e-label data before
 * finalizing. A third constructor presets the context, channel and identification result, so the
 * refurbish-plus-TPU service can call executeLogic on a fresh instance after its own
 * initialisation, without calling initService again.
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
 * Executes REFURBISH service on MT6757 target.
 */
class S1MT6757Refurbish extends S1MT6757ServiceLogic {
    S1MT6757Refurbish(S1Protocol pProtocol, S1MTKServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    S1MT6757Refurbish() {
    }

    /**
     * Used by TPU service.
     * @param pProtocol The S1 protocol.
     * @param pServiceLogicUtils The S1 utilities.
     * @param pContext The service context.
     */
    S1MT6757Refurbish(S1Protocol pProtocol, S1MTKServiceLogicUtils pServiceLogicUtils, ExecutingContext pContext) {
        // Fills the fields that executeLogic relies on from the caller's already initialised
        // context, because executeLogic is then called without initService.
        this(pProtocol, pServiceLogicUtils);
        this.aContext = pContext;
        this.aChannel = aContext.getChannel();
        this.aIdentificationResult = aContext.getIdentficationResult();
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext,
            ExecutingServiceConfig pConfig) throws IOException, SAXException, ParserConfigurationException,
            TamperSimlockException, ServiceMisconfiguredException {
        // Phase 1: Service initialization and then execute logic
        initService(pContext, pConfig, false, true);
        return executeLogic(pConfig);
    }

    protected ServiceResult executeLogic(ExecutingServiceConfig pConfig) throws IOException,
            SAXException, ParserConfigurationException, TamperSimlockException, ServiceMisconfiguredException {
        // Phase 2: Data sending
        log("Sending data to the device...");
        // The flash-in-progress marker is set on the device before the first transfer starts.
        aUtils.setFlashInProgress(aChannel, aProtocol, true);
        // 1. PARTITION
        String vPartitionImageFileName = sendPartitionImage(pConfig);
        // separate boot delivery download
        String vBootDeliveryFileName = updateBoot(pConfig);

        // separate header and payload of the following data
        separateHeaderAndPayload(true);

        // 2. APP_SW
        ArrayList<String> vExcludeFilesAppSw = new ArrayList<>();
        // Names already sent as partition image and boot delivery are kept out of the APP_SW
        // batch.
        vExcludeFilesAppSw.add(vPartitionImageFileName);
        vExcludeFilesAppSw.add(vBootDeliveryFileName);
        sendAppSw(pConfig, vExcludeFilesAppSw);

        // 3. FSP
        ArrayList<String> vExcludeFilesFSP = new ArrayList<>();
        // Whatever file names getTagValues returns for the SIMLOCK tag in the FSP attribute are
        // excluded. For example, if it returns two names, both are skipped by sendFSP.
        String[] vExcludeTags = new String[]{"SIMLOCK"};
        vExcludeFilesFSP.addAll(aUtils.getTagValues(pConfig,
                pConfig.getAttribute(ServiceFile.class, FileKey.FSP), vExcludeTags));
        // The activation-required flag that sendFSP returns, which Customization uses, is ignored
        // here.
        sendFSP(pConfig, vExcludeFilesFSP, false);

        // 4. MSCL
        sendMSCDF(pConfig);
        // 5. EL_DATA
        sendELabel(pConfig);
        // Finalization then runs with true, whereas Customization passes false and closes S1
        // separately.
        log("...data sent successfully.");

        // Phase 3: Service finalization
        finalizeService(true);

        // Phase 4: Client notification with SR object
        return new ServiceResult(ServiceResultType.SUCCESSFUL);
    }
}
