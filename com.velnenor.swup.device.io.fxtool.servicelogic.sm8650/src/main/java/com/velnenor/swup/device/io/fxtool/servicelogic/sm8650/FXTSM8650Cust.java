/*
 * Customization service logic. It validates the required configuration, sets a flash-in-progress
 * flag on the device, writes the partition image, boot, app software, color, customer ID, SIM
 * lock, e-label, SPC and build properties, then selects slot a. Afterwards it disables the service
 * menu and advanced calibration, wipes the eSIM, enables the setup wizard and clears the flag. If
 * the SIM lock step reports that activation is needed and the context allows it while online, the
 * SIM lock is signed immediately. The result from getCustomizeResult then passes through
 * tryShutdownAndGetResult in finally.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sm8650;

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

/**
* This class handles customization.
*/
class FXTSM8650Cust extends FXTSM8650ServiceLogic {


	/**
    * Standard constructor.
    *
    * @param pProtocol Command handling.
    * @param pServiceLogicUtils Utilities.
    */
    FXTSM8650Cust(FxToolProtocol pProtocol,
                    FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    /**
    * Default constructor.
    */
    FXTSM8650Cust() {
        super();
    }

    /**
    * runService.
    *
    * @param pContext For communication with the UI.
    * @param pConfig Service configuration.
    * @return The result of the service.
    * @throws IOException if the connection is lost.
    *
    * {@inheritDoc}
    *
    * @see ServiceLogic#runService(ExecutingContext,
            ExecutingServiceConfig)
    */
    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig)
    throws IOException, SAXException,
           ParserConfigurationException, TamperSimlockException, ServiceMisconfiguredException,
           SignSimlockException {
        // This default is what reaches tryShutdownAndGetResult if any step before the
        // getCustomizeResult call throws.
        ServiceResult vResult = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
    try {
        initService(pContext);

        // Runs before any data is sent, so a misconfigured service fails without writing anything
        // to the device.
        checkMandatoryFiles(pConfig);

        log("Sending data to the device...");
        storeRCADiagnosticsFailSafe();
        // Set to true before the first write and reset to false only at the end of the write
        // sequence. On the shown path, an exception in between leaves the flag set.
        getUtils().setFlashInProgress(getChannel(), getProtocol(), true);
        // first, update partition image data if available
        Optional<String> vPartitionImageFileName = sendPartitionImage(pConfig);
        // Partition info is read after the partition image is written, and the same list is used
        // by every later step.
        List<String> vPartitionInfoData = getProtocol().getPartitionInfoData(getChannel());
        FXTSM8650FileToPartitionMapper vFileToPartitionMapper =
                new FXTSM8650FileToPartitionMapper();
        // then update the boot partition; files already sent are excluded from the app_sw
        // delivery below
        Optional<String> vBootDeliveryFileName =
                updateBoot(pConfig, vPartitionInfoData, vFileToPartitionMapper);
        // now deliver the app_sw files
        List<String> vExcludeFilesAppSw = new ArrayList<>();
        // File names already delivered as the partition image or boot are excluded. For example,
        // if both steps sent a file, the app software step skips those two names.
        vPartitionImageFileName.ifPresent(vExcludeFilesAppSw::add);
        vBootDeliveryFileName.ifPresent(vExcludeFilesAppSw::add);
        sendAppSw(pConfig, vExcludeFilesAppSw, vPartitionInfoData, vFileToPartitionMapper);
        sendColor(pConfig, vPartitionInfoData);
        sendCustomerId(pConfig, vPartitionInfoData);
        // Returns whether the written SIM lock still needs activation. The value decides the
        // activation branch below.
        boolean vActivationRequired = sendSimLock(pConfig, vPartitionInfoData);
        sendELabel(pConfig, vPartitionInfoData);
        getUtils().setSpc(getChannel(), getProtocol(), pConfig.getSpc());
        log("...data sent successfully.");

        log("Finalizing service. Please allow up to 10 minutes for this step...");
        sendBuildProperties(pConfig, vPartitionInfoData);
        getUtils().setActivePartition(getChannel(), getProtocol(),
                              FXTSM8650Constants.SET_ACTIVE_SLOT_A);
        disableServiceMenu();
        sendWipeESIM();
        disableAdvancedCalibration();
        getUtils().setEnableSUW(getChannel(), getProtocol());
        getUtils().setFlashInProgress(getChannel(), getProtocol(), false);
        getUtils().synch(getChannel(), getProtocol());
        log("...successfully finalized.");
        boolean vActivationPerformed = false;

        // All three conditions must hold. For example, if activation is required but checkOnline
        // is false, the flags stay (true, false) and getCustomizeResult receives that pair.
        if (vActivationRequired && !pContext.shouldSkipActivation() && pContext.checkOnline()) {
            log("Activation ongoing...");
            log("Sending data to the device...");
            getUtils().signSimlock(getChannel(), pContext, pConfig, getProtocol(),
                    getIdentifiers().getIMEI(), getProtocol().getSystemInfoBytes(getChannel()));
            log("...data sent successfully.");
            // After signing, getCustomizeResult receives (false, true), meaning activation was
            // done here.
            vActivationRequired = false;
            vActivationPerformed = true;
        }
        vResult = getUtils().getCustomizeResult(vActivationRequired, vActivationPerformed);
    } finally {
        vResult = getUtils().tryShutdownAndGetResult(
                        getChannel(), getProtocol(), vResult);
        setLoaderLogs(pConfig);
    }

        return vResult;
    }
    /**
    * Check that mandatory files exist.
    * @param pServiceConfig ExecutingServiceConfig
    * @throws ServiceMisconfiguredException  if a mandatory file or the SPC is missing.
    */
    private void checkMandatoryFiles(final ExecutingServiceConfig pServiceConfig)
                     throws ServiceMisconfiguredException {

            // Checks run in the order color, SIM lock, customer ID, SPC, and the first missing
            // item throws. For a missing SIM lock, <FILE> is replaced with
            // FileKey.SIM_LOCK.toString().
            ServiceFile vColor = pServiceConfig.getAttribute(ServiceFile.class, FileKey.COLOR);
        ServiceFile vSimLock = pServiceConfig.getAttribute(ServiceFile.class, FileKey.SIM_LOCK);
        ServiceFile vCustomerId =
            pServiceConfig.getAttribute(ServiceFile.class, FileKey.CUSTOMER_ID);
        String vSpc = pServiceConfig.getSpc();
        String vMsg =
            ("The service is missing the mandatory file <FILE>."
            + "Please check the configuration of the service!");
        if (vColor == null) {
            throw new ServiceMisconfiguredException(vMsg
                .replace("<FILE>", FileKey.COLOR.toString()));
        }
            if (vSimLock == null) {
            throw new ServiceMisconfiguredException(vMsg
                .replace("<FILE>", FileKey.SIM_LOCK.toString()));
        }
            if (vCustomerId == null) {
            throw new ServiceMisconfiguredException(vMsg
                .replace("<FILE>", FileKey.CUSTOMER_ID.toString()));
        }
            // A null SPC gets a separate message that refers to sales items rather than a file
            // name.
            if (vSpc == null) {
            vMsg =
                (
                "The service contains no sales item or more than one."
                +"Please check the configuration of the service!"
                );
            throw new ServiceMisconfiguredException(vMsg);

        }
    }
}
