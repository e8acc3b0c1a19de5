/*
 * Runs the customize service on an FXT SM8450 device and optionally activates it. It validates the
 * mandatory files, marks flashing in progress, and reads the partition info once to pass to every
 * send step. It then writes the partition image, boot, application software, color, customer id,
 * simlock, e-label, SPC and build properties, and sets slot A active. Afterwards it disables the
 * service menu and advanced calibration, wipes eSIM, clears the in-progress flag, stamps the time
 * and syncs. Activation follows only when the simlock step requires it and the context allows it.
 * Shutdown and log collection always run in finally.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sm8450;

import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.SignSimlockException;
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

class FXTSM8450Cust extends FXTSM8450ServiceLogic {

    FXTSM8450Cust(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    FXTSM8450Cust() {
        super();
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig) throws IOException,
            SAXException, ParserConfigurationException, TamperSimlockException, ServiceMisconfiguredException,
            SignSimlockException {
        ServiceResult vResult = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
        try {
            // Connects first, because every later step uses the channel and protocol set up here.
            initService(pContext);
            // Checked before anything is written, so a misconfigured service fails without
            // touching the device; the exception still passes through the shutdown in finally.
            checkMandatoryFiles(pConfig);

            log("Sending data to the device...");
            storeRCADiagnosticsFailSafe();

            // Mark flashing as in progress
            getUtils().setFlashInProgress(getChannel(), getProtocol(), true);

            // Gather Partitions names
            Optional<String> vPartitionImageFileName = sendPartitionImage(pConfig);
            // Read once after the partition image is sent, then shared by the boot, software,
            // color, customer id, simlock, e-label and build property steps.
            List<String> vPartitionInfoData = getProtocol().getPartitionInfoData(getChannel());
            // One mapper instance is shared by the boot and application software steps.
            FXTSM8450FileToPartitionMapper vFileToPartitionMapper = new FXTSM8450FileToPartitionMapper();

            // BOOT
            Optional<String> vBootDeliveryFileName =
                    updateBoot(pConfig, vPartitionInfoData, vFileToPartitionMapper);

            // APPSW
            List<String> vExcludeFilesAppSw = new ArrayList<>();
            // Files already sent as the partition image or as the boot delivery are excluded from
            // the application software step, so they are not sent twice.
            vPartitionImageFileName.ifPresent(vExcludeFilesAppSw::add);
            vBootDeliveryFileName.ifPresent(vExcludeFilesAppSw::add);
            sendAppSw(pConfig, vExcludeFilesAppSw, vPartitionInfoData, vFileToPartitionMapper);

            // COLOR
            sendColor(pConfig, vPartitionInfoData);

            // CSCID
            sendCustomerId(pConfig, vPartitionInfoData);

            // SIMLOCK
            boolean vActivationRequired = sendSimLock(pConfig, vPartitionInfoData);

            // ELABEL
            sendELabel(pConfig, vPartitionInfoData);

            // Send SPC to the device
            getUtils().setSpc(getChannel(), getProtocol(), pConfig.getSpc());
            log("...data sent successfully.");

            // The steps after this log still write to the device, which is why they are reported
            // as finalizing.
            log("Finalizing service. Please allow up to 10 minutes for this step...");

            // BUILD PROPS
            sendBuildProperties(pConfig, vPartitionInfoData);

            // SET_ACTIVE_SLOT
            getUtils().setActivePartition(getChannel(), getProtocol(), FXTSM8450Constants.SET_ACTIVE_SLOT_A);

            disableServiceMenu();

            sendWipeESIM();

            disableAdvancedCalibration();

            // Mark flashing as done
            getUtils().setFlashInProgress(getChannel(), getProtocol(), false);
            // The timestamp is written only after the in-progress flag is cleared, so it is set
            // only when flashing ran to completion.
            getUtils().setFlashTimestamp(getChannel(), getProtocol());

            // SYNCH to force server writes
            getUtils().synch(getChannel(), getProtocol());

            log("...successfully finalized.");

            // Activation
            boolean vActivationPerformed = false;
            // All three conditions must hold. checkOnline is evaluated last and, because of
            // short-circuiting, only when activation is required and not skipped.
            if (vActivationRequired && !pContext.shouldSkipActivation() && pContext.checkOnline()) {
                log("Activation ongoing...");
                log("Sending data to the device...");
                getUtils().signSimlock(getChannel(), pContext, pConfig, getProtocol(), getIdentifiers()
                        .getIMEI(), getProtocol().getSystemInfoBytes(getChannel()));
                log("...data sent successfully.");

                // With these flags, getCustomizeResult sees activation as done rather than still
                // pending; if the block is skipped, a required activation stays true.
                vActivationRequired = false;
                vActivationPerformed = true;
            }
            // Final result
            vResult = getUtils().getCustomizeResult(vActivationRequired, vActivationPerformed);

        } finally {
            // Shutdown (Disconnect)
            vResult = getUtils().tryShutdownAndGetResult(getChannel(), getProtocol(), vResult);
            // Loader logs are collected on every path, after shutdown has produced the final
            // result.
            setLoaderLogs(pConfig);
        }
        return vResult;
    }

    /**
     * Verifies existence of mandatory files in service
     *
     * @param pServiceConfig config with files
     *
     * @throws ServiceMisconfiguredException when mandatory file is missing
     */
    private void checkMandatoryFiles(ExecutingServiceConfig pServiceConfig) throws ServiceMisconfiguredException {
        // Color, simlock and customer id files are read as ServiceFile attributes; a null
        // attribute counts as missing.
        ServiceFile vColor = pServiceConfig.getAttribute(ServiceFile.class, FileKey.COLOR);
        ServiceFile vSimLock = pServiceConfig.getAttribute(ServiceFile.class, FileKey.SIM_LOCK);
        ServiceFile vCustomerId = pServiceConfig.getAttribute(ServiceFile.class, FileKey.CUSTOMER_ID);
        String vSpc = pServiceConfig.getSpc();

        // The <FILE> placeholder is replaced with the missing FileKey's string form; the checks
        // run in the order color, simlock, customer id, and the first missing one throws.
        String vMsg = "The service is missing the mandatory file <FILE>."
                + "Please check the configuration of the service!";

        if (vColor == null) {
            throw new ServiceMisconfiguredException(vMsg.replace("<FILE>", FileKey.COLOR.toString()));
        }
        if (vSimLock == null) {
            throw new ServiceMisconfiguredException(vMsg.replace("<FILE>", FileKey.SIM_LOCK.toString()));
        }
        if (vCustomerId == null) {
            throw new ServiceMisconfiguredException(vMsg.replace("<FILE>", FileKey.CUSTOMER_ID.toString()));
        }
        // A null SPC gets its own message, which reports it as a service with zero or several
        // sales items.
        if (vSpc == null) {
            vMsg = "The service contains no sales item or more than one."
                    + "Please check the configuration of the service!";
            throw new ServiceMisconfiguredException(vMsg);
        }
    }
}
