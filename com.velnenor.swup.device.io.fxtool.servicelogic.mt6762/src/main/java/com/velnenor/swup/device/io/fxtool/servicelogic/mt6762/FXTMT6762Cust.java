/*
 * Runs the customise service on an FXT MT6762 device. It marks a flash as in progress, then writes
 * a partition image, boot, application software, FSP and e-label content, followed by build
 * properties. It then selects slot a, clears the in-progress mark and stamps the flash time. If
 * the FSP step reports that activation is required, the context does not skip it and the context
 * is online, the SIM lock is signed in the same session. The result records whether activation is
 * still outstanding.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.mt6762;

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

class FXTMT6762Cust extends FXTMT6762ServiceLogic {

    FXTMT6762Cust(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    FXTMT6762Cust() {
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig) throws IOException, SAXException, ParserConfigurationException,
            TamperSimlockException, ServiceMisconfiguredException, SignSimlockException {

        ServiceResult vResult = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
        try {
            initService(pContext);

            log("Sending data to the device...");
            storeRCADiagnosticsFailSafe();
            // The flag is set to true before any write and cleared only after all writes succeed.
            // An exception in between leaves it set on the device.
            getUtils().setFlashInProgress(getChannel(), getProtocol(), true);

            Optional<String> vPartitionImageFileName = sendPartitionImage(pConfig);
            // Partition info is read once and shared, together with a single mapper, by the boot,
            // application software, FSP and e-label steps.
            List<String> vPartitionInfoData = getProtocol().getPartitionInfoData(getChannel());
            FXTMT6762FileToPartitionMapper vFileToPartitionMapper = new FXTMT6762FileToPartitionMapper();
            Optional<String> vBootDeliveryFileName = updateBoot(pConfig,vPartitionInfoData, vFileToPartitionMapper);

            List<String> vExcludeFilesAppSw = new ArrayList<>();
            // File names already written by the partition image or boot step are excluded from the
            // application software step.
            vPartitionImageFileName.ifPresent(vExcludeFilesAppSw::add);
            vBootDeliveryFileName.ifPresent(vExcludeFilesAppSw::add);
            sendAppSw(pConfig, vExcludeFilesAppSw,vPartitionInfoData, vFileToPartitionMapper);

            List<String> vExcludeFilesFSP = new ArrayList<>();
            // The exclude list is empty here. The third argument is true, and the return value
            // decides whether activation is attempted below.
            boolean vActivationRequired = sendFSP(pConfig, vExcludeFilesFSP, true, vPartitionInfoData, vFileToPartitionMapper);
            sendELabel(pConfig, vPartitionInfoData);

            log("...data sent successfully.");

            log("Finalizing service. Please allow up to 10 minutes for this step...");

            sendBuildProperties(pConfig, vPartitionInfoData);

            getUtils().setActivePartition(getChannel(), getProtocol(), FXTMT6762Constants.SET_ACTIVE_PARTITION_A);
            getUtils().setFlashInProgress(getChannel(), getProtocol(), false);
            getUtils().setFlashTimestamp(getChannel(), getProtocol());

            getUtils().synch(getChannel(), getProtocol());
            log("...successfully finalized.");

            boolean vActivationPerformed = false;
            // All three conditions must hold. For example, when the context is offline,
            // vActivationRequired stays true and vActivationPerformed stays false.
            if(vActivationRequired && !pContext.shouldSkipActivation() && pContext.checkOnline()) {
                log("Activation ongoing...");
                log("Sending data to the device...");
                getUtils().signSimlock(getChannel(), pContext, pConfig, getProtocol(), getIdentifiers().getIMEI(), getProtocol().getSystemInfoBytes(getChannel()));
                log("...data sent successfully.");
                // After signing, the flags become (false, true), which is the pair
                // getCustomizeResult receives.
                vActivationRequired = false;
                vActivationPerformed = true;
            }

            vResult = getUtils().getCustomizeResult(vActivationRequired, vActivationPerformed);
        } finally {
            // The result from getCustomizeResult is passed through the shutdown step, which may
            // replace it.
            vResult = getUtils().tryShutdownAndGetResult(getChannel(), getProtocol(), vResult);
            setLoaderLogs(pConfig);
        }
        return vResult;
    }

}
