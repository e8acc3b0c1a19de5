/*
 * Runs a firmware update on the device. After initService, it sends the partition image and the
 * boot delivery. It then sends the application software, excluding any file names those two steps
 * returned plus the fixed list FXTMSM8998Constants.FWU_EXCLUDE_FILES_APPSW. Last, it finalizes the
 * service. Each step is a base-class method. A failure in any step propagates as an exception. The
 * finally block sets the loader logs whether the run succeeds or fails.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.msm8998;

import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.domain.service.exception.ServiceMisconfiguredException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Optional;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * MSM8998 FW Update main logic
 */
class FXTMSM8998FWU extends FXTMSM8998ServiceLogic {

    FXTMSM8998FWU(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    FXTMSM8998FWU() {
    }

    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig)
            throws IOException, SAXException, ParserConfigurationException, ServiceMisconfiguredException {

        try {
            // The flags (true, false) match SU and SUCE. MSCL and QxDM pass (false, false), and
            // Refurbish passes (false, true).
            initService(pContext, true, false);

            log("Sending data to the device...");
            // The partition image is sent before the boot update, and both run before sendAppSw,
            // because the names they return feed its exclusion list.
            Optional<String> vPartitionImageFileName = sendPartitionImage(pConfig);
            Optional<String> vBootDeliveryFileName = updateBoot(pConfig);

            // An empty Optional adds nothing. If neither step returns a name, the list holds only
            // the constant entries.
            ArrayList<String> vExcludeFilesAppSw = new ArrayList<>();
            vPartitionImageFileName.ifPresent(vExcludeFilesAppSw::add);
            vBootDeliveryFileName.ifPresent(vExcludeFilesAppSw::add);
            vExcludeFilesAppSw.addAll(FXTMSM8998Constants.FWU_EXCLUDE_FILES_APPSW);

            sendAppSw(pConfig, vExcludeFilesAppSw);

            log("...data sent successfully.");

            finalizeService(pConfig, true);

            return new ServiceResult(ServiceResultType.SUCCESSFUL);

        } finally {
            // This runs on success and on any exception, so the loader logs are set even when a
            // step above throws.
            setLoaderLogs(pConfig);
        }
    }

}
