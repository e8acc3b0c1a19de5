/*
 * Runs the EMBEDDED_TEST_SOFTWARE service. It sends the partition image, updates boot, and sends
 * application software and FSP files against the partition layout read from the device. It then
 * makes partition A active, syncs through the utilities and shuts the device down. Unlike
 * customize, it sends no ELabel, performs no activation and does not call finalizeService.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sdm845;

import com.velnenor.cs.device.io.fxtool.FxToolChannel;
import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.TamperSimlockException;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.domain.service.exception.ServiceMisconfiguredException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

class FXTSDM845ETS extends FXTSDM845ServiceLogic {

    FXTSDM845ETS(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    FXTSDM845ETS() {
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig)
            throws IOException, SAXException, ParserConfigurationException, TamperSimlockException,
            ServiceMisconfiguredException {
        ServiceResult vResult;
        try {
            initService(pContext, false, false);

            log("Sending data to the device...");

            Optional<String> vPartitionImageFileName = sendPartitionImage(pConfig);

            // The partition layout is read once over the FX tool sub-channel and shared, with one
            // mapper, by the boot, AppSw and FSP steps.
            List<String> vPartitionInfoData = getProtocol()
                    .getPartitionInfoData(getChannel().getSubChannel(FxToolChannel.class));

            FXTSDM845FileToPartitionMapper vFileToPartitionMapper = new FXTSDM845FileToPartitionMapper();

            Optional<String> vBootDeliveryFileName = updateBoot(pConfig,
                    vPartitionInfoData,
                    vFileToPartitionMapper);

            // Files already sent as partition image or boot delivery file are excluded from AppSw;
            // the list stays empty when neither Optional holds a name.
            ArrayList<String> vExcludeFilesAppSw = new ArrayList<>();
            vPartitionImageFileName.ifPresent(vExcludeFilesAppSw::add);
            vBootDeliveryFileName.ifPresent(vExcludeFilesAppSw::add);

            sendAppSw(pConfig, vExcludeFilesAppSw, vPartitionInfoData, vFileToPartitionMapper);

            ArrayList<String> vExcludeFilesFSP = new ArrayList<>();

            // The activation flag that sendFSP returns is not used, since this service never
            // performs activation.
            sendFSP(pConfig, vExcludeFilesFSP, false,
                    vPartitionInfoData, vFileToPartitionMapper);

            log("...data sent successfully.");

            log("Finalizing service. Please allow up to 10 minutes for this step...");

            setActivePartionA();

            // The sync and shutdown steps are called here directly instead of through
            // finalizeService, with sync strictly before shutdown.
            getUtils().synch(getChannel().getSubChannel(FxToolChannel.class), getProtocol());

            getUtils().shutdown(getChannel().getSubChannel(FxToolChannel.class), getProtocol());

            // Reached only when every step above, shutdown included, returned without throwing;
            // otherwise the exception propagates.
            vResult = new ServiceResult(ServiceResultType.SUCCESSFUL);
            log("...successfully finalized.");
        } finally {
            // Loader logs are attached on every path, including failures.
            setLoaderLogs(pConfig);
        }
        return vResult;
    }
}
