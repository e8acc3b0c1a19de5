/*
 * Runs a software update that, unlike SU, does not honour NOERASE tags. Every AppSw file except
 * the partition image and boot delivery file is sent, and FSP files are filtered only by the
 * SIMLOCK, CARRIER and RESETNONSECUREADB tags. Otherwise the order of steps matches SU: init,
 * partition image, partition info read, boot update, AppSw, FSP, ELabel, set partition A active
 * and finalise, with loader logs saved in a finally block.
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
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.domain.service.exception.ServiceMisconfiguredException;
import com.velnenor.cs.ma.domain.sw.ServiceFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * The SUCE concrete logic.
 *
 */
class FXTSDM630SUCE extends FXTSDM630ServiceLogic {

    FXTSDM630SUCE(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    FXTSDM630SUCE() {
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig)
            throws IOException, SAXException, ParserConfigurationException, TamperSimlockException,
            ServiceMisconfiguredException {
        ServiceResult vResult;
        try {
            // Uses the same initService flags as SU.
            initService(pContext, true, false);

            log("Sending data to the device...");
            /* Image */
            Optional<String> vPartitionImageFileName = sendPartitionImage(pConfig);

            /* Partition */
            List<String> vPartitionInfoData = getProtocol()
                    .getPartitionInfoData(getChannel().getSubChannel(FxToolChannel.class));

            /* FileToPartitionMapper */
            FXTSDM630FileToPartitionMapper vFileToPartitionMapper = new FXTSDM630FileToPartitionMapper();

            /* Boot/delivery */
            Optional<String> vBootDeliveryFileName = updateBoot(pConfig, vPartitionInfoData, vFileToPartitionMapper);

            // Exclusions come only from the files sent earlier; when no image or boot file was
            // sent, the list stays empty and AppSw sends everything.
            List<String> vExcludeFilesAppSw = new ArrayList<>();
            vPartitionImageFileName.ifPresent(vExcludeFilesAppSw::add);
            vBootDeliveryFileName.ifPresent(vExcludeFilesAppSw::add);
            sendAppSw(pConfig, vExcludeFilesAppSw, vPartitionInfoData, vFileToPartitionMapper);

            /* FSP */
            List<String> vExcludeFilesFSP = new ArrayList<>();
            // The tag filtering differs from SU only by leaving out NOERASE.
            vExcludeFilesFSP.addAll(getUtils().getTagValues(pConfig,
                    pConfig.getAttribute(ServiceFile.class, FileKey.FSP), "SIMLOCK", "CARRIER",
                    "RESETNONSECUREADB"));
            sendFSP(pConfig, vExcludeFilesFSP, false, vPartitionInfoData, vFileToPartitionMapper);

            /* ELabel */
            sendELabel(pConfig, vPartitionInfoData);
            log("...data sent successfully.");

            // Partition A is activated after all data is sent and before finalising with the same
            // partition info.
            setActivePartionA();
            finalizeService(pConfig, vPartitionInfoData, true);
            // The result is always SUCCESSFUL when no step throws.
            vResult = new ServiceResult(ServiceResultType.SUCCESSFUL);
        } finally {
            setLoaderLogs(pConfig);
        }
        return vResult;
    }

}
