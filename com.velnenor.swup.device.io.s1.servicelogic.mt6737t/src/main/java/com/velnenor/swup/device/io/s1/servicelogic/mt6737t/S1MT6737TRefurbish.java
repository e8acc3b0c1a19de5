/*
 * Runs the refurbish service. It marks flashing as in progress and then sends the partition image,
 * the boot delivery, the application software without those two files, the FSP files not tagged
 * SIMLOCK, the MSCDF and the e-label, and finalizes. runService only initializes and delegates to
 * executeLogic, so the TPU variant can run the same steps on a new instance built with the
 * three-argument constructor.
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

class S1MT6737TRefurbish extends S1MT6737TServiceLogic {

    S1MT6737TRefurbish(S1Protocol pProtocol, S1MTKServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    S1MT6737TRefurbish() {
        super();
    }

    /**
     * Fills the context, channel and identification fields straight from the context, so
     * executeLogic can run on this instance without runService or initService being called on it.
     */
    S1MT6737TRefurbish(S1Protocol pProtocol, S1MTKServiceLogicUtils pServiceLogicUtils,
                       ExecutingContext pContext) {
        super(pProtocol, pServiceLogicUtils);
        this.aContext = pContext;
        this.aChannel = aContext.getChannel();
        this.aIdentificationResult = aContext.getIdentficationResult();
    }

    @Override
    public ServiceResult runService(
            ExecutingContext pContext, ExecutingServiceConfig pConfig
    ) throws IOException, SAXException, ParserConfigurationException,
            TamperSimlockException, ServiceMisconfiguredException {

        // The flags false and true are the same as in the TPU variant, which reuses executeLogic.
        initService(pContext, pConfig, false, true);
        return executeLogic(pConfig);
    }

    protected ServiceResult executeLogic(ExecutingServiceConfig pConfig)
            throws IOException, SAXException, ParserConfigurationException, TamperSimlockException,
            ServiceMisconfiguredException {
        log("Sending data to the device...");
        // Set before the first file is written.
        aUtils.setFlashInProgress(aChannel, aProtocol, true);

        final String vPartitionImageFileName = sendPartitionImage(pConfig);
        final String vBootDeliveryFileName = updateBoot(pConfig);

        separateHeaderAndPayload(true);

        // The partition image and the boot delivery were sent on their own above, so they are
        // excluded from the application software pass.
        final ArrayList<String> vExcludeFilesAppSw = new ArrayList<String>();
        vExcludeFilesAppSw.add(vPartitionImageFileName);
        vExcludeFilesAppSw.add(vBootDeliveryFileName);

        sendAppSw(pConfig, vExcludeFilesAppSw);

        final ArrayList<String> vExcludeFilesFSP = new ArrayList<String>();
        // Unlike the update flow, NOERASE-tagged files are sent. Only names carrying the SIMLOCK
        // tag are collected from the configured FSP file and left out.
        final String[] vExcludeTags = new String[] {"SIMLOCK"};
        vExcludeFilesFSP.addAll(
                aUtils.getTagValues(pConfig, pConfig.getAttribute(ServiceFile.class,
                        FileKey.FSP), vExcludeTags)
        );

        sendFSP(pConfig, vExcludeFilesFSP, false);
        sendMSCDF(pConfig);
        sendELabel(pConfig);
        log("...data sent successfully.");

        // Called with true, as in the update variants. An exception in any send step leaves this
        // method before it finalizes.
        finalizeService(true);

        return new ServiceResult(ServiceResultType.SUCCESSFUL);
    }
}
