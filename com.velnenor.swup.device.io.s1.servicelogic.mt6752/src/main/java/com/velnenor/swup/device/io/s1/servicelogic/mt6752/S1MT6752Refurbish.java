/*
 * Runs the refurbish service. After init and diagnostics, it flags flashing as in progress and
 * writes the partition image, boot delivery, application software, FSP without SIMLOCK-tagged
 * files, MSCDF and ELabel, then finalizes. The write sequence sits in executeLogic, apart from
 * runService. This lets the theft-protection-unlock service build an instance with the
 * three-argument constructor and reuse the sequence after its own unlock step.
 */
package com.velnenor.swup.device.io.s1.servicelogic.mt6752;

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
 * Refurbish implementation for S1 MT6752.
 */
class S1MT6752Refurbish extends S1MT6752ServiceLogic {

    S1MT6752Refurbish(S1Protocol pProtocol, S1MTKServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    S1MT6752Refurbish() {
    }

    /**
     * Fills the context, channel and identification fields from pContext, for callers that invoke
     * executeLogic directly instead of runService.
     */
    S1MT6752Refurbish(S1Protocol pProtocol, S1MTKServiceLogicUtils pServiceLogicUtils,
            ExecutingContext pContext) {
        super(pProtocol, pServiceLogicUtils);
        aContext = pContext;
        aChannel = aContext.getChannel();
        aIdentificationResult = aContext.getIdentficationResult();
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig)
            throws IOException, SAXException, ParserConfigurationException,
            TamperSimlockException, ServiceMisconfiguredException {
        initService(pContext, pConfig, false);
        sendDiagnostics(pContext);
        return executeLogic(pConfig);
    }

    protected ServiceResult executeLogic(ExecutingServiceConfig pConfig) throws IOException,
            SAXException, ParserConfigurationException, TamperSimlockException,
            ServiceMisconfiguredException {
        // refurbish
        log("Sending data to the device...");
        // Set before the first write of the sequence, so the whole flash runs with the flag on.
        aUtils.setFlashInProgress(aChannel, aProtocol, true);
        String vPartitionImageFileName = sendPartitionImage(pConfig);
        String vBootDeliveryFileName = updateBoot(pConfig);
        separateHeaderAndPayload(true);

        // Add all already sent files to the exclusion list
        ArrayList<String> vExcludeFilesAppSw = new ArrayList<String>();
        // The two names returned above are excluded, so sendAppSw does not send those files again.
        vExcludeFilesAppSw.add(vPartitionImageFileName);
        vExcludeFilesAppSw.add(vBootDeliveryFileName);
        sendAppSw(pConfig, vExcludeFilesAppSw);

        // Exclude SIMLOCK tagged FSP files
        ArrayList<String> vExcludeFilesFSP = new ArrayList<String>();
        String[] vExcludeTags = { "SIMLOCK" };
        // The values found for the SIMLOCK tag in the configured FSP service file become the FSP
        // exclusion list.
        vExcludeFilesFSP.addAll(aUtils.getTagValues(pConfig,
                pConfig.getAttribute(ServiceFile.class, FileKey.FSP), vExcludeTags));
        // false here, whereas the customization service passes true; the returned flag is ignored.
        sendFSP(pConfig, vExcludeFilesFSP, false);

        // MSCDF
        sendMSCDF(pConfig);

        // ELabel
        sendELabel(pConfig);

        log("...data sent successfully.");
        // Both flags true; the update services pass false, true and customization passes true,
        // false.
        finalizeService(pConfig, true, true);
        return new ServiceResult(ServiceResultType.SUCCESSFUL);
    }

}
