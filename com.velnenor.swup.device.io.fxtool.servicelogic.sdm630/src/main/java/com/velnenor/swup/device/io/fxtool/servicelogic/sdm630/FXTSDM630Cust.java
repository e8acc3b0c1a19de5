/*
 * Runs operator customization. It writes the partition image, boot, application software, FSP,
 * MSCDF and e-label data, makes partition A active and finalizes the service. When the FSP step
 * reports that activation is required, it also signs the SIM lock on the device if the context
 * allows it. The partition info read from the device and one file-to-partition mapper are shared
 * by the boot, application and FSP steps. The two activation flags decide the result returned by
 * getCustomizeResult, and loader logs are stored whatever happens.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sdm630;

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

/**
 * The service logic for Operator Customization service.
 *
 */
class FXTSDM630Cust extends FXTSDM630ServiceLogic {

    FXTSDM630Cust(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    /**
     * This constructor should NOT be used! The Empty constructor is used here only for
     * ServiceLogicFactory.
     */
    FXTSDM630Cust() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ServiceResult runService(ExecutingContext pContext,
            ExecutingServiceConfig pConfig)
            throws IOException, SAXException, ParserConfigurationException, TamperSimlockException,
            ServiceMisconfiguredException, SignSimlockException {
        ServiceResult vResult;
        try {
            initService(pContext, true, true);
            log("Sending data to the device...");
            // The returned name, if any, is kept so the application software step can exclude that
            // file.
            Optional<String> vPartitionImageFileName = sendPartitionImage(pConfig);
            List<String> vPartitionInfoData = getProtocol().getPartitionInfoData(getChannel());
            FXTSDM630FileToPartitionMapper vFileToPartitionMapper =
                    new FXTSDM630FileToPartitionMapper();
            Optional<String> vBootDeliveryFileName =
                    updateBoot(pConfig, vPartitionInfoData, vFileToPartitionMapper);

            // Files already written by the partition image and boot steps are passed to sendAppSw
            // as exclusions.
            ArrayList<String> vExcludeFilesAppSw = new ArrayList<>();
            vPartitionImageFileName.ifPresent(vExcludeFilesAppSw::add);
            vBootDeliveryFileName.ifPresent(vExcludeFilesAppSw::add);
            sendAppSw(pConfig, vExcludeFilesAppSw, vPartitionInfoData, vFileToPartitionMapper);

            ArrayList<String> vExcludeFilesFSP = new ArrayList<>();
            // The return value of sendFSP tells whether activation is needed afterwards; its
            // exclusion list starts empty.
            boolean vActivationRequired =
                    sendFSP(pConfig, vExcludeFilesFSP, true, vPartitionInfoData,
                            vFileToPartitionMapper);

            sendMSCDF(pConfig);
            sendELabel(pConfig, vPartitionInfoData);
            log("...data sent successfully.");
            setActivePartionA();
            // finalizeService is given false here, while the firmware update logic passes true.
            finalizeService(pConfig, vPartitionInfoData, false);

            boolean vActivationPerformed = false;
            // Because of short-circuit evaluation, checkOnline is only consulted when activation
            // is required and not skipped. Example: required true and skip false while offline
            // leads to getCustomizeResult(true, false); online, the SIM lock is signed and the
            // call becomes (false, true).
            if (vActivationRequired && !pContext.shouldSkipActivation() && pContext.checkOnline()) {
                log("Activation ongoing...");
                log("Sending data to the device...");
                FxToolChannel vChannel = getChannel().getSubChannel(FxToolChannel.class);
                FxToolProtocol vProtocol = getProtocol();
                IdentificationResult vIdentificationResult = getIdentifiers();
                getUtils().signSimlock(vChannel, pContext, pConfig, vProtocol,
                        vIdentificationResult.getIMEI(), vProtocol.getSystemInfoBytes(vChannel));
                log("...data sent successfully.");
                vActivationRequired = false;
                vActivationPerformed = true;
            }

            // Shutdown runs before the result is built, so a shutdown failure propagates as an
            // exception instead of producing a result.
            shutDown();
            vResult = getUtils()
                    .getCustomizeResult(vActivationRequired, vActivationPerformed);

        } finally {
            setLoaderLogs(pConfig);
        }

        return vResult;
    }
}
