/*
 * Customizes an SM6350 device. It checks the mandatory configuration first, then marks a flash in
 * progress. It then writes the partition image, boot, application software and the per-device
 * data: color, customer id, simlock, e-label and SPC. Next it writes the build properties, sets
 * slot a active, disables the service menu, wipes the eSIM, clears the in-progress flag, stamps
 * the flash time and syncs. When the simlock requires activation and the context allows it, it
 * then signs the simlock. The result from getCustomizeResult always passes through the shutdown
 * step.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sm6350;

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
 * Customize service.
 */
class FXTSM6350Cust extends FXTSM6350ServiceLogic {

    FXTSM6350Cust(FxToolProtocol pProtocol,
                  FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    FXTSM6350Cust() {
        super();
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext,
                                    ExecutingServiceConfig pServiceConfig)
            throws IOException, SAXException, ParserConfigurationException,
            TamperSimlockException, ServiceMisconfiguredException, SignSimlockException {

        // NOT_APPLICABLE is the value handed to shutdown if any step before getCustomizeResult
        // throws, including the mandatory file check.
        ServiceResult vResult = new ServiceResult(ServiceResultType.NOT_APPLICABLE);

        try {
            initService(pContext);
            // Runs before anything is sent, so a misconfigured service fails before the device is
            // touched.
            checkMandatoryFiles(pServiceConfig);

            log("Sending data to the device...");

            storeRCADiagnosticsFailSafe();
            // Marks a flash in progress; it is set back to false later in the same sequence, after
            // the eSIM wipe.
            getUtils().setFlashInProgress(getChannel(), getProtocol(), true);
            Optional<String> vPartitionImageFileName = sendPartitionImage(pServiceConfig);
            // Partition info is read once, after the partition image is sent. The same list then
            // feeds boot, application software and all per-device writes.
            List<String> vPartitionInfoData = getProtocol().getPartitionInfoData(getChannel());
            FXTSM6350FileToPartitionMapper vFileToPartitionMapper =
                    new FXTSM6350FileToPartitionMapper();
            Optional<String> vBootDeliveryFileName =
                    updateBoot(pServiceConfig, vPartitionInfoData, vFileToPartitionMapper);

            // Files already written as the partition image or the boot delivery are excluded from
            // the application software pass, so no file is written twice. For example, if both
            // names are present, sendAppSw skips exactly those two.
            List<String> vExcludeFilesAppSw = new ArrayList<>();
            vPartitionImageFileName.ifPresent(vExcludeFilesAppSw::add);
            vBootDeliveryFileName.ifPresent(vExcludeFilesAppSw::add);

            sendAppSw(pServiceConfig, vExcludeFilesAppSw, vPartitionInfoData, vFileToPartitionMapper);

            sendColor(pServiceConfig, vPartitionInfoData);
            sendCustomerId(pServiceConfig, vPartitionInfoData);
            // Its return value decides whether the activation block below runs.
            boolean vActivationRequired = sendSimLock(pServiceConfig, vPartitionInfoData);
            sendELabel(pServiceConfig, vPartitionInfoData);
            // The SPC is not null at this point, because checkMandatoryFiles rejects a null SPC.
            getUtils().setSpc(getChannel(), getProtocol(), pServiceConfig.getSpc());

            log("...data sent successfully.");

            log("Finalizing service. Please allow up to 10 minutes for this step...");

            // These finalizing steps run in a fixed order: build properties, active slot, service
            // menu, eSIM wipe, clearing the flag, timestamp, then synch last.
            sendBuildProperties(pServiceConfig, vPartitionInfoData);
            getUtils().setActivePartition(getChannel(), getProtocol(),
                    FXTSM6350Constants.SET_ACTIVE_SLOT_A);
            disableServiceMenu();
            sendWipeESIM();
            getUtils().setFlashInProgress(getChannel(), getProtocol(), false);
            getUtils().setFlashTimestamp(getChannel(), getProtocol());

            getUtils().synch(getChannel(), getProtocol());

            log("...successfully finalized.");

            // Activation runs only when the simlock needs it, the context does not ask to skip it,
            // and the context reports being online. Otherwise vActivationRequired stays true for
            // getCustomizeResult.
            boolean vActivationPerformed = false;

            // Do activation if required and possible.
            if (vActivationRequired && !pContext.shouldSkipActivation() && pContext.checkOnline()) {
                log("Activation ongoing...");
                log("Sending data to the device...");
                getUtils().signSimlock(getChannel(), pContext, pServiceConfig,
                        getProtocol(), getIdentifiers().getIMEI(),
                        getProtocol().getSystemInfoBytes(getChannel()));
                log("...data sent successfully.");

                vActivationRequired = false;
                vActivationPerformed = true;
            }

            // Possible inputs: required and not performed when activation was skipped or the
            // context was offline; not required and performed after signing; or not required and
            // not performed when the simlock needed nothing.
            vResult = getUtils().getCustomizeResult(vActivationRequired, vActivationPerformed);
        } finally {
            // The customize result, or the default if something threw, is replaced by whatever
            // tryShutdownAndGetResult returns; the loader logs are stored in every case.
            vResult = getUtils().tryShutdownAndGetResult(getChannel(), getProtocol(), vResult);
            setLoaderLogs(pServiceConfig);
        }

        return vResult;
    }

    /**
     * Checks the files in a fixed order (color, simlock, customer id, then SPC) and throws for the
     * first one missing. For example, with both color and simlock absent, the message names only
     * COLOR.
     */
    private void checkMandatoryFiles(ExecutingServiceConfig pServiceConfig)
            throws ServiceMisconfiguredException {
        ServiceFile vColor = pServiceConfig.getAttribute(ServiceFile.class, FileKey.COLOR);
        ServiceFile vSimLock = pServiceConfig.getAttribute(ServiceFile.class, FileKey.SIM_LOCK);
        ServiceFile vCustomerId = pServiceConfig.getAttribute(ServiceFile.class, FileKey.CUSTOMER_ID);
        String vSpc = pServiceConfig.getSpc();

        // The string has no space between the two sentences. The placeholder is filled with the
        // FileKey's toString value.
        String vMsg = "The service is missing the mandatory file <FILE>."
                + "Please check the configuration of the service!";
        if (vColor == null) {
            vMsg = vMsg.replace("<FILE>", FileKey.COLOR.toString());
            throw new ServiceMisconfiguredException(vMsg);
        } else if (vSimLock == null) {
            vMsg = vMsg.replace("<FILE>", FileKey.SIM_LOCK.toString());
            throw new ServiceMisconfiguredException(vMsg);
        } else if (vCustomerId == null) {
            vMsg = vMsg.replace("<FILE>", FileKey.CUSTOMER_ID.toString());
            throw new ServiceMisconfiguredException(vMsg);
        } else if (vSpc == null) {
            // A null SPC gets its own message in place of the file template.
            vMsg = "The service contains no sales item or more than one."
                    + "Please check the configuration of the service!";
            throw new ServiceMisconfiguredException(vMsg);
        }
    }

}
