/*
 * Updates the device software while keeping data marked as protected. After initService it sends
 * the partition image and boot delivery. It then sends the application software, excluding those
 * returned names plus the NOERASE tag values from the APP_SW file. The FSP goes next, excluding
 * its NOERASE, SIMLOCK, CARRIER and RESETNONSECUREADB tag values, followed by the e-label and
 * finalization. Compared with SUCE, it also filters NOERASE in both files. The finally block sets
 * loader logs on success and failure.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.msm8998;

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
import java.util.Optional;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * MSM8998 Software Update main logic
 */
class FXTMSM8998SU extends FXTMSM8998ServiceLogic {

    FXTMSM8998SU(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    FXTMSM8998SU() {

    }

    /**
     * {@inheritDoc}
     */
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig)
            throws IOException, SAXException, ParserConfigurationException,
            TamperSimlockException, ServiceMisconfiguredException {

        try {
            initService(pContext, true, false);

            log("Sending data to the device...");
            // Both calls come before building the exclusion list, because their returned names go
            // into it.
            Optional<String> vPartitionImageFileName = sendPartitionImage(pConfig);
            Optional<String> vBootDeliveryFileName = updateBoot(pConfig);
            ArrayList<String> vExcludeFilesAppSw = new ArrayList<>();

            // Empty Optionals add nothing, so when neither step returns a name, only the NOERASE
            // values remain.
            vPartitionImageFileName.ifPresent(vExcludeFilesAppSw::add);
            vBootDeliveryFileName.ifPresent(vExcludeFilesAppSw::add);

            // Filter out NOERASE tags in APPSW
            vExcludeFilesAppSw.addAll(getUtils().getTagValues(pConfig,
                    pConfig.getAttribute(ServiceFile.class, FileKey.APP_SW),
                    new String[]{"NOERASE"}));
            // The list passed here holds the names from the partition and boot steps plus NOERASE
            // values. Duplicates are not removed.
            sendAppSw(pConfig, vExcludeFilesAppSw);

            // Filter out NOERASE, simlock and carrier tags in FSP
            ArrayList<String> vExcludeFilesFSP = new ArrayList<>();

            // These are four tags, against three in SUCE and Refurbish. NOERASE is the extra one.
            vExcludeFilesFSP.addAll(getUtils().getTagValues(pConfig,
                    pConfig.getAttribute(ServiceFile.class, FileKey.FSP),
                    new String[]{"NOERASE", "SIMLOCK", "CARRIER", "RESETNONSECUREADB"}));

            // Activation shall only be performed if phone is already activated.
            // At this point when you execute SU the phone should be activated and
            // therefore no activation should be performed
            sendFSP(pConfig, vExcludeFilesFSP, false);

            // Unlike Refurbish, SU sends no MSCDF, so the e-label follows the FSP directly.
            sendELabel(pConfig);

            log("...data sent successfully.");

            // Finalization runs only after all sends succeed.
            finalizeService(pConfig, true);

            return new ServiceResult(ServiceResultType.SUCCESSFUL);

        } finally {
            setLoaderLogs(pConfig);
        }
    }
}
