/*
 * Runs the firmware update service: it writes the partition image, boot and application software,
 * makes partition A active and finalizes the service with the flag set to true. No FSP, MSCDF or
 * e-label data is sent. The application software step skips both the files already written and the
 * fixed list FWU_EXCLUDE_FILES_APPSW. Any exception propagates after the loader logs are stored;
 * otherwise the result is SUCCESSFUL.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sdm630;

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

/**
 * The service logic for Firmware Update service.
 *
 */
public class FXTSDM630FWU extends FXTSDM630ServiceLogic {

    FXTSDM630FWU(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    /**
     * This constructor should NOT be used! The Empty constructor is used here only for
     * ServiceLogicFactory.
     */
    FXTSDM630FWU() {

    }

    /**
     * {@inheritDoc}
     */
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig)
            throws IOException, SAXException, ParserConfigurationException,
            ServiceMisconfiguredException {

        ServiceResult vResult;
        try {
            // initService gets true, false here, compared with true, true in customization and
            // false, false in the test software logic.
            initService(pContext, true, false);
            log("Sending data to the device...");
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
            // The fixed exclusions are appended after the two optional names, and duplicates are
            // not removed from the list.
            vExcludeFilesAppSw.addAll(FXTSDM630Constants.FWU_EXCLUDE_FILES_APPSW);
            sendAppSw(pConfig, vExcludeFilesAppSw, vPartitionInfoData, vFileToPartitionMapper);
            log("...data sent successfully.");

            setActivePartionA();
            // Finalization comes after partition A is made active; if it throws, no result is
            // built.
            finalizeService(pConfig, vPartitionInfoData, true);
            vResult = new ServiceResult(ServiceResultType.SUCCESSFUL);
        } finally {
            setLoaderLogs(pConfig);
        }
        return vResult;
    }
}
