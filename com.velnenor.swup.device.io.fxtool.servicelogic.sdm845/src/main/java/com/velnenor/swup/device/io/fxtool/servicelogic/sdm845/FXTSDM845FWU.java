/*
 * Runs the FIRMWARE_UPDATE service. It sends the partition image, updates boot and sends
 * application software, skipping files already sent plus every name in
 * FXTSDM845Constants.FWU_EXCLUDE_FILES_APPSW. No FSP or ELabel data is sent. After making
 * partition A active it calls finalizeService with true as its last argument, where customize
 * passes false, and it reports SUCCESSFUL if nothing threw.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sdm845;

import com.velnenor.cs.device.io.fxtool.FxToolChannel;
import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.domain.service.exception.ServiceMisconfiguredException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class FXTSDM845FWU extends FXTSDM845ServiceLogic {

    FXTSDM845FWU(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    FXTSDM845FWU() {
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig)
            throws IOException, SAXException, ParserConfigurationException, ServiceMisconfiguredException {
        ServiceResult vResult;
        try {
            initService(pContext, true, false);

            log("Sending data to the device...");

            Optional<String> vPartitionImageFileName = sendPartitionImage(pConfig);

            // The partition layout is read once over the FX tool sub-channel and shared by the
            // boot update, AppSw and finalizeService steps.
            List<String> vPartitionInfoData = getProtocol().getPartitionInfoData(getChannel().getSubChannel(FxToolChannel.class));

            FXTSDM845FileToPartitionMapper vFileToPartitionMapper = new FXTSDM845FileToPartitionMapper();

            Optional<String> vBootDeliveryFileName = updateBoot(pConfig,
                    vPartitionInfoData,
                    vFileToPartitionMapper);

            ArrayList<String> vExcludeFilesAppSw = new ArrayList<>();
            vPartitionImageFileName.ifPresent(vExcludeFilesAppSw::add);
            vBootDeliveryFileName.ifPresent(vExcludeFilesAppSw::add);

            // For example, with a partition image and a boot file sent, the list holds those two
            // names followed by every FWU_EXCLUDE_FILES_APPSW entry; with neither sent, it holds
            // only the constant's entries.
            vExcludeFilesAppSw.addAll(FXTSDM845Constants.FWU_EXCLUDE_FILES_APPSW);

            sendAppSw(pConfig, vExcludeFilesAppSw, vPartitionInfoData, vFileToPartitionMapper);

            log("...data sent successfully.");

            setActivePartionA();

            // Finalizing comes only after partition A has been made active; any exception here
            // skips the SUCCESSFUL result.
            finalizeService(pConfig, vPartitionInfoData, true);

            vResult = new ServiceResult(ServiceResultType.SUCCESSFUL);
        } finally {
            // Loader logs are attached even when a step above throws.
            setLoaderLogs(pConfig);
        }
        return vResult;
    }
}
