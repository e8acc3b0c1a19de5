/*
 * Runs the customize service on a device. After the session is initialized and the mandatory
 * config entries are checked, it writes a fixed sequence between setting and clearing a
 * flash-in-progress flag: partition image, boot, application software, color, customer ID, SIM
 * lock, e-label, SPC and build properties, then slot a as active and the service menu, eSIM and
 * calibration steps. If the SIM lock step asks for activation, the SIM lock is signed when allowed
 * and online. getCustomizeResult builds the result from the activation flags, and the finally
 * block attempts shutdown and saves loader logs.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.qc;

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

class FXTQCCust extends FXTQCServiceLogic {

    /**
     * Placeholder that checkMandatoryFiles replaces with the name of the first missing file key.
     */
    private static final String FILE_TAG = "<FILE>";

    FXTQCCust(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    FXTQCCust() {
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig)
            throws IOException, SAXException, ParserConfigurationException, TamperSimlockException,
            ServiceMisconfiguredException, SignSimlockException {

        ServiceResult vResult = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
        try {
            initService(pContext);
            // Config is validated after initService but before the first write step, so a
            // misconfigured service throws before anything is sent to the device.
            checkMandatoryFiles(pConfig);
            log("Sending data to the device...");
            storeRCADiagnosticsFailSafe();
            // The flag is set before the first partition write and cleared only after every write
            // step has run.
            getUtils().setFlashInProgress(getChannel(), getProtocol(), true);
            Optional<String> vPartitionImageFileName = sendPartitionImage(pConfig);
            // Partition info is read once and shared by the later write steps, as is the single
            // mapper created next.
            List<String> vPartitionInfoData = getProtocol().getPartitionInfoData(getChannel());
            FXTQCFileToPartitionMapper vFileToPartitionMapper = new FXTQCFileToPartitionMapper();
            Optional<String> vBootDeliveryFileName =
                    updateBoot(pConfig, vPartitionInfoData, vFileToPartitionMapper);
            // Files already sent are excluded from the application software step; for example, if
            // the partition image step sent file A and updateBoot returned B, sendAppSw skips
            // both, while empty Optionals add nothing.
            List<String> vExcludeFilesAppSw = new ArrayList<>();
            vPartitionImageFileName.ifPresent(vExcludeFilesAppSw::add);
            vBootDeliveryFileName.ifPresent(vExcludeFilesAppSw::add);
            sendAppSw(pConfig, vExcludeFilesAppSw, vPartitionInfoData, vFileToPartitionMapper);
            sendColor(pConfig, vPartitionInfoData);
            sendCustomerId(pConfig, vPartitionInfoData);
            // sendSimLock reports whether an activation step is needed afterwards.
            boolean vActivationRequired = sendSimLock(pConfig, vPartitionInfoData);
            sendELabel(pConfig, vPartitionInfoData);
            getUtils().setSpc(getChannel(), getProtocol(), pConfig.getSpc());
            log("...data sent successfully.");
            log("Finalizing service. Please allow up to 10 minutes for this step...");
            sendBuildProperties(pConfig, vPartitionInfoData);
            getUtils().setActivePartition(getChannel(), getProtocol(), FXTQCConstants.SET_ACTIVE_SLOT_A);
            disableServiceMenu();
            sendWipeESIM();
            disableAdvancedCalibration();
            getUtils().setEnableSUW(getChannel(), getProtocol());
            getUtils().setFlashInProgress(getChannel(), getProtocol(), false);
            getUtils().synch(getChannel(), getProtocol());
            log("...successfully finalized.");
            boolean vActivationPerformed = false;
            // Activation runs only when it is required, the context does not ask to skip it and
            // the online check passes; checkOnline is evaluated last and only when the first two
            // hold.
            if (vActivationRequired && !pContext.shouldSkipActivation() && pContext.checkOnline()) {
                log("Activation ongoing...");
                log("Sending data to the device...");
                getUtils().signSimlock(getChannel(), pContext, pConfig, getProtocol(), getIdentifiers().getIMEI(),
                        getProtocol().getSystemInfoBytes(getChannel()));
                log("...data sent successfully.");
                // The flags passed to getCustomizeResult end as (true, false) when activation was
                // needed but not done, (false, true) after it ran here, and (false, false) when
                // none was needed.
                vActivationRequired = false;
                vActivationPerformed = true;
            }
            vResult = getUtils().getCustomizeResult(vActivationRequired, vActivationPerformed);
        } finally {
            vResult = getUtils().tryShutdownAndGetResult(getChannel(), getProtocol(), vResult);
            setLoaderLogs(pConfig);
        }
        return vResult;
    }

    /**
     * Checks color, SIM lock, customer ID and SPC in that order and throws on the first gap, so
     * one message names only one missing item; a null SPC gets its own message about sales items.
     */
    private void checkMandatoryFiles(ExecutingServiceConfig pServiceConfig) throws ServiceMisconfiguredException {
        ServiceFile vColor = pServiceConfig.getAttribute(ServiceFile.class, FileKey.COLOR);
        ServiceFile vSimLock = pServiceConfig.getAttribute(ServiceFile.class, FileKey.SIM_LOCK);
        ServiceFile vCustomerId = pServiceConfig.getAttribute(ServiceFile.class, FileKey.CUSTOMER_ID);
        String vSpc = pServiceConfig.getSpc();
        String vMsg = "The service is missing the mandatory file " + FILE_TAG
                + ".Please check the configuration of the service!";
        if (vColor == null) {
            // With no color file the message carries FileKey.COLOR's toString where the tag stood.
            throw new ServiceMisconfiguredException(vMsg.replace(FILE_TAG, FileKey.COLOR.toString()));
        } else if (vSimLock == null) {
            throw new ServiceMisconfiguredException(vMsg.replace(FILE_TAG, FileKey.SIM_LOCK.toString()));
        } else if (vCustomerId == null) {
            throw new ServiceMisconfiguredException(vMsg.replace(FILE_TAG, FileKey.CUSTOMER_ID.toString()));
        } else if (vSpc == null) {
            vMsg = "The service contains no sales item or more than one."
                    + "Please check the configuration of the service!";
            throw new ServiceMisconfiguredException(vMsg);
        }
    }
}
