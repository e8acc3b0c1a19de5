/*
 * Runs the CUSTOMIZE service. It sends the partition image, updates boot, and sends application
 * software and FSP files mapped onto the partition layout read from the device. It then sends the
 * ELabel, makes partition A active and finalizes. When sendFSP reports that activation is needed,
 * it signs the simlock in the same session if the context allows it and is online. It then shuts
 * down and builds the result from whether activation is still required and whether it was done.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sdm845;

import com.velnenor.cs.device.io.fxtool.FxToolChannel;
import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.SignSimlockException;
import com.velnenor.cs.device.io.generic.servicelogic.TamperSimlockException;
import com.velnenor.cs.ma.domain.identifier.IdentificationResult;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.exception.ServiceMisconfiguredException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

class FXTSDM845Cust extends FXTSDM845ServiceLogic {

    FXTSDM845Cust(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    FXTSDM845Cust() {
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig)
            throws IOException, SAXException, ParserConfigurationException, TamperSimlockException,
            ServiceMisconfiguredException, SignSimlockException {
        boolean vActivationRequired;
        ServiceResult vResult;
        try {
            initService(pContext, true, true);

            log("Sending data to the device...");

            // A returned file name is later put on the AppSw exclude list, so sendAppSw does not
            // send that file again.
            Optional<String> vPartitionImageFileName = sendPartitionImage(pConfig);

            // The partition layout is read once and shared by the boot update, AppSw, FSP, ELabel
            // and finalize steps, together with a single mapper instance.
            List<String> vPartitionInfoData = getProtocol().getPartitionInfoData(getChannel());

            FXTSDM845FileToPartitionMapper vFileToPartitionMapper = new FXTSDM845FileToPartitionMapper();

            Optional<String> vBootDeliveryFileName = updateBoot(pConfig,
                    vPartitionInfoData,
                    vFileToPartitionMapper);

            // For example, if both a partition image and a boot delivery file were sent, this list
            // holds those two names; if neither Optional holds a value, it stays empty and AppSw
            // excludes nothing.
            ArrayList<String> vExcludeFilesAppSw = new ArrayList<>();
            vPartitionImageFileName.ifPresent(vExcludeFilesAppSw::add);
            vBootDeliveryFileName.ifPresent(vExcludeFilesAppSw::add);

            sendAppSw(pConfig, vExcludeFilesAppSw, vPartitionInfoData, vFileToPartitionMapper);

            ArrayList<String> vExcludeFilesFSP = new ArrayList<>();
            // The returned flag says whether activation is required after the FSP data; it decides
            // the activation block below and the final result.
            vActivationRequired = sendFSP(pConfig, vExcludeFilesFSP, true,
                    vPartitionInfoData, vFileToPartitionMapper);

            sendELabel(pConfig, vPartitionInfoData);

            log("...data sent successfully.");

            // Partition A is made active only after all data has been sent and before finalizing.
            setActivePartionA();

            finalizeService(pConfig, vPartitionInfoData, false);

            boolean vActivationPerformed = false;
            // Activation runs only when sendFSP asked for it, the context does not say to skip it,
            // and checkOnline returns true. checkOnline is evaluated last, so it is not called
            // when either earlier test fails.
            if (vActivationRequired && !pContext.shouldSkipActivation() && pContext.checkOnline()) {
                log("Activation ongoing...");
                log("Sending data to the device...");

                FxToolChannel vChannel = getChannel().getSubChannel(FxToolChannel.class);
                FxToolProtocol vProtocol = getProtocol();
                IdentificationResult vIdentificationResult = getIdentifiers();
                getUtils().signSimlock(
                        vChannel,
                        pContext,
                        pConfig,
                        vProtocol,
                        vIdentificationResult.getIMEI(),
                        vProtocol.getSystemInfoBytes(vChannel));

                log("...data sent successfully.");
                // After signing, getCustomizeResult receives (false, true). If the block was
                // skipped, it receives sendFSP's flag with performed false.
                vActivationRequired = false;
                vActivationPerformed = true;
            }

            shutDown();

            vResult = getUtils().getCustomizeResult(vActivationRequired, vActivationPerformed);

        } finally {
            // Loader logs are attached even when any step above throws.
            setLoaderLogs(pConfig);
        }
        return vResult;
    }
}
