/*
 * Runs a software update that keeps the files the configuration marks as NOERASE. After
 * initialising shared state it sends the partition image, reads the partition info, updates boot,
 * sends application software and FSP files with exclusions, sends the ELabel, makes partition A
 * active and finalises. The partition info list and the file-to-partition mapper are created once
 * and shared by the boot, AppSw, FSP, ELabel and finalise steps, so they must be obtained before
 * those calls.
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
 * The SU concrete logic.
 *
 */
class FXTSDM630SU extends FXTSDM630ServiceLogic {

    FXTSDM630SU(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    FXTSDM630SU() {
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig)
            throws IOException, SAXException, ParserConfigurationException, TamperSimlockException,
            ServiceMisconfiguredException {
        ServiceResult vResult;
        try {
            // The first initService flag is true only here and in SUCE.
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

            // AppSw skips the partition image and boot delivery files already sent, plus every
            // APP_SW file tagged NOERASE. For example, with image "a", boot "b" and a NOERASE file
            // "c", the list becomes [a, b, c].
            List<String> vExcludeFilesAppSw = new ArrayList<>();
            vPartitionImageFileName.ifPresent(vExcludeFilesAppSw::add);
            vBootDeliveryFileName.ifPresent(vExcludeFilesAppSw::add);
            vExcludeFilesAppSw.addAll(getUtils().getTagValues(pConfig,
                    pConfig.getAttribute(ServiceFile.class, FileKey.APP_SW), "NOERASE"));
            sendAppSw(pConfig, vExcludeFilesAppSw, vPartitionInfoData, vFileToPartitionMapper);

            /* FSP */
            List<String> vExcludeFilesFSP = new ArrayList<>();
            // FSP skips NOERASE files as well as those tagged SIMLOCK, CARRIER or
            // RESETNONSECUREADB; SUCE and Refurbish skip only the last three.
            vExcludeFilesFSP.addAll(getUtils().getTagValues(pConfig,
                    pConfig.getAttribute(ServiceFile.class, FileKey.FSP), "NOERASE", "SIMLOCK", "CARRIER",
                    "RESETNONSECUREADB"));
            sendFSP(pConfig, vExcludeFilesFSP, false, vPartitionInfoData, vFileToPartitionMapper);

            /* ELabel */
            sendELabel(pConfig, vPartitionInfoData);
            log("...data sent successfully.");

            // There is no MSCDF send and no flash-in-progress marker in this flow, unlike
            // Refurbish.
            setActivePartionA();

            finalizeService(pConfig, vPartitionInfoData, true);
            // The result is fixed at SUCCESSFUL, with no activation check as in Refurbish.
            vResult = new ServiceResult(ServiceResultType.SUCCESSFUL);
        } finally {
            setLoaderLogs(pConfig);
        }
        return vResult;
    }

}
