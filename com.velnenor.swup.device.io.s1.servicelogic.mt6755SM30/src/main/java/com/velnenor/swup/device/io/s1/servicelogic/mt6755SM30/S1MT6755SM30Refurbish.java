/*
 * Refurbishes a device by reflashing it. runService calls initService with false and true, then
 * delegates to executeLogic. executeLogic marks flashing as in progress, sends the partition
 * image, boot, application software, FSP without SIMLOCK-tagged files, MSCDF and e-label data,
 * then finalizes. The three-argument constructor is a second way in: it fills the base-class
 * context, channel and identification fields from a given context, so executeLogic can run without
 * runService. The refurbish TPU flow uses this after unlocking the device.
 */
package com.velnenor.swup.device.io.s1.servicelogic.mt6755SM30;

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
 * S1 Refurbish
 */
class S1MT6755SM30Refurbish extends S1MT6755SM30ServiceLogic {

    S1MT6755SM30Refurbish(S1Protocol pProtocol, S1MTKServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    /**
     * Default constructor used by the factory
     */
    S1MT6755SM30Refurbish() {
    }

    /**
     * Constructor used to init the service with a given context
     *
     * @param pProtocol the S1Protocol
     * @param pServiceLogicUtils the S1MTKServiceLogicUtils
     * @param pContext the ExecutingContext context
     */
    S1MT6755SM30Refurbish(S1Protocol pProtocol, S1MTKServiceLogicUtils pServiceLogicUtils, ExecutingContext pContext) {
        // Fills aContext, aChannel and aIdentificationResult from the caller's context, so
        // executeLogic has the channel it passes to setFlashInProgress.
        super(pProtocol, pServiceLogicUtils);
        aContext = pContext;
        aChannel = aContext.getChannel();
        aIdentificationResult = aContext.getIdentficationResult();
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig)
            throws IOException, SAXException, ParserConfigurationException,
            TamperSimlockException, ServiceMisconfiguredException {

        initService(pContext, pConfig, false, true);

        return executeLogic(pConfig);
    }

    /**
     * @see runService
     * @param pConfig the service configuration
     * @return the ServiceResult
     */
    protected ServiceResult executeLogic(ExecutingServiceConfig pConfig)
            throws IOException, SAXException, ParserConfigurationException,
            TamperSimlockException, ServiceMisconfiguredException {

        log("Sending data to the device...");
        // Set before any content is sent, so the flag covers every write that follows.
        aUtils.setFlashInProgress(aChannel, aProtocol, true);
        String vPartitionImageFileName = sendPartitionImage(pConfig);
        separateHeaderAndPayload(true);
        String vBootDeliveryFileName = updateBoot(pConfig);

        ArrayList<String> vExcludeFilesAppSw = new ArrayList<String>();
        vExcludeFilesAppSw.add(vPartitionImageFileName);
        vExcludeFilesAppSw.add(vBootDeliveryFileName);

        sendAppSw(pConfig, vExcludeFilesAppSw);

        ArrayList<String> vExcludeFilesFSP = new ArrayList<String>();
        // Only FSP files tagged SIMLOCK become exclusions. Unlike the plain software update,
        // NOERASE files are not excluded here.
        String[] vExcludeTags = {"SIMLOCK"};

        ServiceFile vServiceFile = pConfig.getAttribute(ServiceFile.class, FileKey.FSP);
        vExcludeFilesFSP.addAll(aUtils.getTagValues(pConfig, vServiceFile,vExcludeTags));

        sendFSP(pConfig, vExcludeFilesFSP, false);
        sendMSCDF(pConfig);
        sendELabel(pConfig);

        log("...data sent successfully.");

        // true is passed as in SU and SUCE. Any exception earlier in the sequence propagates and
        // skips finalization and the success result.
        finalizeService(pConfig, true);
        return new ServiceResult(ServiceResultType.SUCCESSFUL);
    }
}
