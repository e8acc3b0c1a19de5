/*
 * Runs the refurbish service, which writes a full software set to the device and then reports
 * whether activation is still needed. runService initialises the shared state and hands off to
 * executeLogic, which flashes in a fixed order: partition image, boot delivery, application
 * software, FSP, MSCDF and ELabel. It then sets partition A active and finalises. The extra
 * constructor fills the context, channel and identification fields directly, so RefurbishTPU can
 * call executeLogic on a new instance without running runService.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sdm630;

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
import java.util.List;
import java.util.Optional;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * The Refurbish concrete logic.
 *
 */
class FXTSDM630Refurbish extends FXTSDM630ServiceLogic {

    FXTSDM630Refurbish(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    FXTSDM630Refurbish() {
    }

    FXTSDM630Refurbish(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils,
        ExecutingContext pContext) {
        super(pProtocol, pServiceLogicUtils);
        // executeLogic reads aChannel and aIdentificationResult, so a caller that skips runService
        // must use this constructor to have them set from the context.
        aContext = pContext;
        aChannel = aContext.getChannel().getSubChannel(FxToolChannel.class);
        aIdentificationResult = aContext.getIdentficationResult();
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig)
    throws IOException, SAXException, ParserConfigurationException, TamperSimlockException,
            ServiceMisconfiguredException {
        ServiceResult vResult;
        try {
            // The second flag is true here and in RefurbishTPU, but false for the other services.
            initService(pContext, false, true);

            vResult = executeLogic(pConfig);
        } finally {
            setLoaderLogs(pConfig);
        }
        return vResult;
    }

    protected ServiceResult executeLogic(ExecutingServiceConfig pConfig) throws IOException, SAXException,
            ParserConfigurationException, TamperSimlockException, ServiceMisconfiguredException {

        log("Sending data to the device...");
        // The flash-in-progress marker is set before any data is sent, and nothing in this method
        // clears it again.
        aUtils.setFlashInProgress(aChannel, aProtocol, true);

        /* Image */
        Optional<String> vPartitionImageFileName = sendPartitionImage(pConfig);

        /* Partition */
        List<String> vPartitionInfoData = aProtocol.getPartitionInfoData(aChannel);

        /* FileToPartitionMapper */
        FXTSDM630FileToPartitionMapper vFileToPartitionMapper = new FXTSDM630FileToPartitionMapper();

        /* Boot/delivery */
        Optional<String> vBootDeliveryFileName = updateBoot(pConfig, vPartitionInfoData, vFileToPartitionMapper);

        /* AppSw*/
        List<String> vExcludeFilesAppSw = new ArrayList<>();
        // Files already written as the partition image or the boot delivery are excluded, so AppSw
        // does not send them a second time.
        vPartitionImageFileName.ifPresent(vExcludeFilesAppSw::add);
        vBootDeliveryFileName.ifPresent(vExcludeFilesAppSw::add);
        sendAppSw(pConfig, vExcludeFilesAppSw, vPartitionInfoData, vFileToPartitionMapper);

        /* FSP */
        List<String> vExcludeFilesFSP = new ArrayList<>();
        List<String> vExcludeTags = new ArrayList<>();
        // FSP files tagged SIMLOCK, CARRIER or RESETNONSECUREADB are skipped. Unlike SU, files
        // tagged NOERASE are still sent, and AppSw excludes no files by tag.
        vExcludeTags.add("SIMLOCK");
        vExcludeTags.add("CARRIER");
        vExcludeTags.add("RESETNONSECUREADB");
        vExcludeFilesFSP.addAll(aUtils.getTagValues(pConfig,
            pConfig.getAttribute(ServiceFile.class, FileKey.FSP), vExcludeTags.toArray(new String[0])));
        sendFSP(pConfig, vExcludeFilesFSP, false, vPartitionInfoData, vFileToPartitionMapper);


        // MSCDF is sent after FSP and before ELabel; SU and SUCE do not send it at all.
        sendMSCDF(pConfig);

        /* ELabel */
        sendELabel(pConfig, vPartitionInfoData);
        log("...data sent successfully.");

        // Partition A is made active only after all data is on the device, and finalizeService
        // runs last with the partition info read earlier.
        setActivePartionA();

        finalizeService(pConfig, vPartitionInfoData, true);

        // Activation is required only when the identifier reads "false" in any letter case; a
        // missing identifier, or any other value such as "true", means it is not required.
        boolean vActivationRequired = "false".equalsIgnoreCase(aIdentificationResult.getIdentifier("Activated"));
        return aUtils.getServiceTypeResult(vActivationRequired, false, pConfig.getServiceType());
    }

}
