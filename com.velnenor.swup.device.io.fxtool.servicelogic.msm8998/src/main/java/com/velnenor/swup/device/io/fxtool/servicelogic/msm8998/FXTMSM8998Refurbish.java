/*
 * Refurbishes the device. runService initializes the service and delegates to executeLogic. The
 * three-argument constructor instead fills the context, channel and identification result
 * directly, so RefurbishTPU can call executeLogic after its own unlock without a second
 * initService. executeLogic marks a flash in progress and then sends data in a fixed order:
 * partition image, boot, application software (excluding the names those steps returned), FSP
 * filtered by tag, MSCDF and the e-label. It finalizes and derives the result from the device's
 * activation state.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.msm8998;

import com.velnenor.cs.device.io.fxtool.FxToolChannel;
import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.TamperSimlockException;
import com.velnenor.cs.ess.shared.service.FileKey;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.exception.ServiceMisconfiguredException;
import com.velnenor.cs.ma.domain.sw.ServiceFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Optional;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * MSM8998 Refurbish main logic
 */
class FXTMSM8998Refurbish extends FXTMSM8998ServiceLogic {

    FXTMSM8998Refurbish(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    FXTMSM8998Refurbish() {
    }

    /** This constructor is used by TPU refurb logic to run executeLogic without initService */
    FXTMSM8998Refurbish(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils,
            ExecutingContext pContext) {
        super(pProtocol, pServiceLogicUtils);
        // These are the fields executeLogic reads (aChannel, aIdentificationResult) or base
        // methods may read (aContext). Setting them here stands in for what initService would
        // provide, so pContext must already carry the channel and the identification result.
        aContext = pContext;
        aChannel = aContext.getChannel().getSubChannel(FxToolChannel.class);
        aIdentificationResult = aContext.getIdentficationResult();
    }

    /**
     * {@inheritDoc}
     */
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig)
            throws IOException, SAXException, ParserConfigurationException,
            TamperSimlockException, ServiceMisconfiguredException {

        try {
            // This is the only variant passing true as the third flag.
            initService(pContext, false, true);
            return executeLogic(pConfig);
        } finally {
            setLoaderLogs(pConfig);
        }
    }

    protected ServiceResult executeLogic(ExecutingServiceConfig pConfig)
            throws IOException, SAXException, ParserConfigurationException,
            TamperSimlockException, ServiceMisconfiguredException {
        log("Sending data to the device...");
        // Flash in progress
        aUtils.setFlashInProgress(aChannel, aProtocol, true);

        Optional<String> vPartitionImageFileName = sendPartitionImage(pConfig);
        Optional<String> vBootDeliveryFileName = updateBoot(pConfig);

        ArrayList<String> vExcludeFilesAppSw = new ArrayList<>();
        vPartitionImageFileName.ifPresent(vExcludeFilesAppSw::add);
        vBootDeliveryFileName.ifPresent(vExcludeFilesAppSw::add);
        // Unlike FWU, no constant exclusion list is added, so only the names returned by the
        // partition and boot steps are skipped.
        sendAppSw(pConfig, vExcludeFilesAppSw);

        // Filter out simlock and carrier tags and support to run adbd in non secure mode
        ArrayList<String> vExcludeFilesFSP = new ArrayList<>();
        // Values found for these three tags in the FSP service file become FSP exclusions. An
        // empty result leaves the list empty, and the whole FSP is sent.
        ArrayList<String> vExcludeTags = new ArrayList<>();
        vExcludeTags.add("SIMLOCK");
        vExcludeTags.add("CARRIER");
        vExcludeTags.add("RESETNONSECUREADB");
        vExcludeFilesFSP.addAll(aUtils.getTagValues(pConfig,
                pConfig.getAttribute(ServiceFile.class, FileKey.FSP),
                vExcludeTags.toArray(new String[0])));
        // The false flag is the same one SU and SUCE pass. MSCDF and the e-label follow after the
        // FSP.
        sendFSP(pConfig, vExcludeFilesFSP, false);
        sendMSCDF(pConfig);
        sendELabel(pConfig);
        log("...data sent successfully.");

        // Finalization runs only after every send has returned without throwing.
        finalizeService(pConfig, true);

        // Activation is required only when the "Activated" identifier equals "false" in any case.
        // For example, "FALSE" gives true, while "true" or a null identifier gives false, because
        // equalsIgnoreCase(null) returns false.
        boolean vActivationRequired = "false".equalsIgnoreCase(
                aIdentificationResult.getIdentifier("Activated"));

        // The result type comes from the utils, given the activation flag, a fixed false and the
        // configured service type, instead of a plain SUCCESSFUL.
        return aUtils.getServiceTypeResult(vActivationRequired, false,
                pConfig.getServiceType());
    }
}
