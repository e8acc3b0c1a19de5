/*
 * Runs the embedded test software service. It writes the partition image, boot, application
 * software and FSP data, makes partition A active, then synchronises and shuts down the device
 * through the utilities and reports SUCCESSFUL. Partition info is read once from the FxTool
 * sub-channel and shared, together with a single file-to-partition mapper, across the boot,
 * application and FSP steps. Unlike customization, it sends no MSCDF or e-label data, does not
 * call finalizeService and performs no activation.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sdm630;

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

/**
 * The service logic for the Embedded Test Software service.
 *
 */
class FXTSDM630ETS extends FXTSDM630ServiceLogic {

    FXTSDM630ETS(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    /**
     * This constructor should NOT be used! The Empty constructor is used here only for
     * ServiceLogicFactory.
     */
    FXTSDM630ETS() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ServiceResult runService(ExecutingContext pContext,
            ExecutingServiceConfig pConfig)
            throws IOException, SAXException, ParserConfigurationException, TamperSimlockException,
            ServiceMisconfiguredException {
        ServiceResult vResult;
        try {
            initService(pContext, false, false);
            log("Sending data to the device...");

            // The image and boot file names are collected below so that sendAppSw excludes those
            // files.
            Optional<String> vPartitionImageFileName = sendPartitionImage(pConfig);
            List<String> vPartitionInfoData = getProtocol()
                    .getPartitionInfoData(getChannel().getSubChannel(FxToolChannel.class));
            FXTSDM630FileToPartitionMapper vFileToPartitionMapper =
                    new FXTSDM630FileToPartitionMapper();
            Optional<String> vBootDeliveryFileName =
                    updateBoot(pConfig, vPartitionInfoData, vFileToPartitionMapper);

            ArrayList<String> vExcludeFilesAppSw = new ArrayList<>();
            vPartitionImageFileName.ifPresent(vExcludeFilesAppSw::add);
            vBootDeliveryFileName.ifPresent(vExcludeFilesAppSw::add);
            sendAppSw(pConfig, vExcludeFilesAppSw, vPartitionInfoData, vFileToPartitionMapper);

            ArrayList<String> vExcludeFilesFSP = new ArrayList<>();
            // Called with false and an empty exclusion list. Its return value, which customization
            // uses to decide on activation, is ignored here.
            sendFSP(pConfig, vExcludeFilesFSP, false, vPartitionInfoData, vFileToPartitionMapper);
            log("...data sent successfully.");

            log("Finalizing service. Please allow up to 10 minutes for this step...");
            setActivePartionA();

            // Synch runs before shutdown. An exception from either one skips the SUCCESSFUL result
            // and propagates after the loader logs are stored.
            getUtils().synch(getChannel().getSubChannel(FxToolChannel.class),
                    getProtocol()
            );
            getUtils().shutdown(getChannel().getSubChannel(FxToolChannel.class),
                    getProtocol()
            );
            vResult = new ServiceResult(ServiceResultType.SUCCESSFUL);
            log("...successfully finalized.");
        } finally {
            setLoaderLogs(pConfig);
        }
        return vResult;
    }
}
