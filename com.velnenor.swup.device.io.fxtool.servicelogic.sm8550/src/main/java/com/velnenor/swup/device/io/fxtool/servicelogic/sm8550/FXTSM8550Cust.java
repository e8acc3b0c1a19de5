/*
 * Runs the customize service on an SM8550 device. It first checks that the colour, SIM lock and
 * customer ID files and an SPC are configured. It then writes partition image, boot, application
 * software, colour, customer ID, SIM lock, e-label, SPC and build properties using one partition
 * info list read from the device. After that it selects slot a, disables the service menu and
 * advanced calibration, wipes eSIM profiles, clears the flash-in-progress flag, sets the flash
 * timestamp and syncs. If the SIM lock needs activation and the context allows it, the service
 * signs the SIM lock online; the finally block always shuts the device down and yields the final
 * result.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sm8550;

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

class FXTSM8550Cust extends FXTSM8550ServiceLogic
{
    FXTSM8550Cust(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils)
    {
        super(pProtocol, pServiceLogicUtils);
    }

    FXTSM8550Cust()
    {
        super();
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig)
            throws IOException, SAXException, ParserConfigurationException, TamperSimlockException,
            ServiceMisconfiguredException, SignSimlockException
    {
        // This stays NOT_APPLICABLE if any step throws before getCustomizeResult, and it is the
        // value the shutdown helper receives in that case.
        ServiceResult vResult = new ServiceResult(ServiceResultType.NOT_APPLICABLE);

        try
        {
            initService(pContext);

            // Runs after initService but before any write or flag change, so a misconfigured
            // service fails without touching the device's flash flag.
            checkMandatoryFiles(pConfig);

            log("Sending data to the device...");
            storeRCADiagnosticsFailSafe();

            // The flag is set before the first write and cleared only after all writes are done;
            // an exception in between leaves it set on the device.
            getUtils().setFlashInProgress(getChannel(), getProtocol(), true);

            // The returned file name, if one is present, is collected below so the application
            // software step does not send the same file again.
            Optional<String> vPartitionImageFileName = sendPartitionImage(pConfig);
            // The partition info is read once here and passed to every later writer, so those
            // writers all work from the same snapshot of the device's partitions.
            List<String> vPartitionInfoData = getProtocol().getPartitionInfoData(getChannel());
            FXTSM8550FileToPartitionMapper vFileToPartitionMapper = new FXTSM8550FileToPartitionMapper();

            Optional<String> vBootDeliveryFileName =
                    updateBoot(pConfig, vPartitionInfoData, vFileToPartitionMapper);

            // If both optionals hold a name, the exclusion list has two entries; if neither does,
            // it is empty and sendAppSw sends the application software without exclusions.
            List<String> vExcludeFilesAppSw = new ArrayList<>();
            vPartitionImageFileName.ifPresent(vExcludeFilesAppSw::add);
            vBootDeliveryFileName.ifPresent(vExcludeFilesAppSw::add);

            sendAppSw(pConfig, vExcludeFilesAppSw, vPartitionInfoData, vFileToPartitionMapper);

            sendColor(pConfig, vPartitionInfoData);
            sendCustomerId(pConfig, vPartitionInfoData);
            // The return value says whether the written SIM lock still needs activation, which
            // decides the online step below.
            boolean vActivationRequired = sendSimLock(pConfig, vPartitionInfoData);
            sendELabel(pConfig, vPartitionInfoData);

            // The SPC was checked for null in checkMandatoryFiles, so a non-null value reaches the
            // device here.
            getUtils().setSpc(getChannel(), getProtocol(), pConfig.getSpc());
            log("...data sent successfully.");

            log("Finalizing service. Please allow up to 10 minutes for this step...");

            sendBuildProperties(pConfig, vPartitionInfoData);
            // Slot a is made active only after all images and data have been written.
            getUtils().setActivePartition(
                    getChannel(), getProtocol(), FXTSM8550Constants.SET_ACTIVE_SLOT_A);
            disableServiceMenu();
            sendWipeESIM();
            disableAdvancedCalibration();
            // Clearing the flag, setting the timestamp and syncing happen in this order after the
            // final writes, so the flag is cleared only when everything before it has succeeded.
            getUtils().setFlashInProgress(getChannel(), getProtocol(), false);
            getUtils().setFlashTimestamp(getChannel(), getProtocol());
            getUtils().synch(getChannel(), getProtocol());

            log("...successfully finalized.");

            boolean vActivationPerformed = false;
            // Activation runs only when all three conditions hold: the SIM lock requires it, the
            // context does not skip it, and checkOnline passes. Otherwise vActivationRequired
            // stays as sendSimLock returned it.
            if (vActivationRequired && !pContext.shouldSkipActivation() && pContext.checkOnline())
            {
                log("Activation ongoing...");
                log("Sending data to the device...");
                getUtils().signSimlock(
                        getChannel(), pContext, pConfig, getProtocol(), getIdentifiers().getIMEI(),
                        getProtocol().getSystemInfoBytes(getChannel()));
                log("...data sent successfully.");

                // After a successful signing, the flags tell getCustomizeResult that activation
                // was done and is no longer pending.
                vActivationRequired = false;
                vActivationPerformed = true;
            }

            // For example, a SIM lock that needs activation on an offline device gives
            // required=true and performed=false, and the result is built from that pair.
            vResult = getUtils().getCustomizeResult(vActivationRequired, vActivationPerformed);
        }
        finally
        {
            // This runs on every path, and the result it returns replaces vResult, including the
            // NOT_APPLICABLE value left after a failure.
            vResult = getUtils().tryShutdownAndGetResult(getChannel(), getProtocol(), vResult);
            setLoaderLogs(pConfig);
        }
        return vResult;
    }

    /**
     * Checks colour, SIM lock, customer ID and SPC in that order and throws on the first one
     * missing, so a single exception names at most one problem.
     */
    private void checkMandatoryFiles(ExecutingServiceConfig pServiceConfig)
            throws ServiceMisconfiguredException
    {
        ServiceFile vColor = pServiceConfig.getAttribute(ServiceFile.class, FileKey.COLOR);
        ServiceFile vSimLock = pServiceConfig.getAttribute(ServiceFile.class, FileKey.SIM_LOCK);
        ServiceFile vCustomerId =
                pServiceConfig.getAttribute(ServiceFile.class, FileKey.CUSTOMER_ID);
        String vSpc = pServiceConfig.getSpc();
        // The <FILE> placeholder is replaced with the name of the missing FileKey in each throw
        // below.
        String vMsg = "The service is missing the mandatory file <FILE>."
                + "Please check the configuration of the service!";

        if (vColor == null)
        {
            throw new ServiceMisconfiguredException(vMsg.replace("<FILE>", FileKey.COLOR.toString()));
        }
        if (vSimLock == null)
        {
            throw new ServiceMisconfiguredException(vMsg.replace("<FILE>", FileKey.SIM_LOCK.toString()));
        }
        if (vCustomerId == null)
        {
            throw new ServiceMisconfiguredException(
                    vMsg.replace("<FILE>", FileKey.CUSTOMER_ID.toString()));
        }
        // A null SPC is reported with its own message, which treats it as zero or several sales
        // items in the configuration.
        if (vSpc == null)
        {
            vMsg = "The service contains no sales item or more than one."
                    + "Please check the configuration of the service!";

            throw new ServiceMisconfiguredException(vMsg);
        }
    }
}
