/*
 * Customizes a connected device. After session setup it writes a partition image, boot files,
 * application software, FSP data, the e-label and build properties, then selects slot a and
 * finalizes the flash. It then activates the simlock when that is required and possible. The
 * partition info list and one file-to-partition mapper are read once and shared by all write
 * steps, and file names already written are excluded from the application software step. Shutdown
 * and loader log storage run in a finally block, so they happen even when a step throws.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sm6125;

import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.SignSimlockException;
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

class FXTSM6125Cust extends FXTSM6125ServiceLogic {

    FXTSM6125Cust(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    FXTSM6125Cust() {
        // default constructor must be declared as the runtime constructor is defined
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig)
            throws IOException, SAXException, ParserConfigurationException, TamperSimlockException,
            ServiceMisconfiguredException, SignSimlockException {
        ServiceResult vResult = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
        try {
            initService(pContext);
            log("Sending data to the device...");
            // Diagnostics are stored before any partition is written.
            storeRCADiagnosticsFailSafe();
            // Flash-in-progress is set before the first write and cleared only after every write
            // step has returned normally.
            getUtils().setFlashInProgress(getChannel(), getProtocol(), true);
            Optional<String> vPartitionImageFileName = sendPartitionImage(pConfig);
            List<String> vPartitionInfoData = getProtocol().getPartitionInfoData(getChannel());
            FXTSM6125FileToPartitionMapper vFileToPartitionMapper = new FXTSM6125FileToPartitionMapper();
            Optional<String> vBootDeliveryFileName =
                    updateBoot(pConfig, vPartitionInfoData, vFileToPartitionMapper);

            // The partition image and boot files already sent are listed here so sendAppSw skips
            // them; an empty Optional adds nothing.
            List<String> vExcludeFilesAppSw = new ArrayList<>();
            vPartitionImageFileName.ifPresent(vExcludeFilesAppSw::add);
            vBootDeliveryFileName.ifPresent(vExcludeFilesAppSw::add);
            sendAppSw(pConfig, vExcludeFilesAppSw, vPartitionInfoData, vFileToPartitionMapper);
            // FSP gets an empty exclude list, and its return value says whether activation is
            // needed after flashing.
            List<String> vExcludeFilesFSP = new ArrayList<>();
            boolean vActivationRequired =
                    sendFSP(pConfig, vExcludeFilesFSP, true, vPartitionInfoData, vFileToPartitionMapper);
            sendELabel(pConfig, vPartitionInfoData);
            log("...data sent successfully.");
            log("Finalizing service. Please allow up to 10 minutes for this step...");
            sendBuildProperties(pConfig, vPartitionInfoData);
            getUtils().setActivePartition(getChannel(), getProtocol(), FXTSM6125Constants.SET_ACTIVE_SLOT_A);
            disableServiceMenu();
            getUtils().setFlashInProgress(getChannel(), getProtocol(), false);
            getUtils().setFlashTimestamp(getChannel(), getProtocol());
            getUtils().synch(getChannel(), getProtocol());
            log("...successfully finalized.");
            boolean vActivationPerformed = false;
            // Activation runs only when FSP required it, the context does not ask to skip it and
            // the online check passes. Otherwise vActivationRequired stays true and is passed as
            // true to getCustomizeResult.
            if (vActivationRequired && !pContext.shouldSkipActivation() && pContext.checkOnline()) {
                log("Activation ongoing...");
                log("Sending data to the device...");
                getUtils().signSimlock(getChannel(), pContext, pConfig, getProtocol(), getIdentifiers().getIMEI(),
                        getProtocol().getSystemInfoBytes(getChannel()));
                log("...data sent successfully.");
                // The flags are flipped so getCustomizeResult sees activation as performed rather
                // than still required.
                vActivationRequired = false;
                vActivationPerformed = true;
            }
            vResult = getUtils().getCustomizeResult(vActivationRequired, vActivationPerformed);
        } finally {
            // The shutdown call receives NOT_APPLICABLE if anything threw before
            // getCustomizeResult.
            vResult = getUtils().tryShutdownAndGetResult(getChannel(), getProtocol(), vResult);
            setLoaderLogs(pConfig);
        }
        return vResult;
    }
}
