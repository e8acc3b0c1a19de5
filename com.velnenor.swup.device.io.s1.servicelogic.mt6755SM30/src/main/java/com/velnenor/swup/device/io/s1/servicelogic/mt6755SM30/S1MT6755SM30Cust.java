/*
 * Runs the customize service. After initService with both flags true, it sends the partition
 * image, the boot delivery, the application software with those two files excluded, then the FSP,
 * MSCDF and e-label data, and finalizes. If sendFSP reports that activation is required, the
 * context does not ask to skip it, and the context is online, it signs the simlock with the device
 * IMEI in the same session. It then closes the S1 session and builds the result from two flags:
 * whether activation is still required and whether it was performed.
 */
package com.velnenor.swup.device.io.s1.servicelogic.mt6755SM30;

import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.SignSimlockException;
import com.velnenor.cs.device.io.generic.servicelogic.TamperSimlockException;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1MTKServiceLogicUtils;
import com.velnenor.cs.ma.domain.identifier.IdentificationResult;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.exception.ServiceMisconfiguredException;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Service implementation of the S1 Customize service.<br>
 *
 */
class S1MT6755SM30Cust extends S1MT6755SM30ServiceLogic {

    S1MT6755SM30Cust(S1Protocol pProtocol, S1MTKServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    /**
     * Default constructor used by the factory
     */
    S1MT6755SM30Cust() {
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig)
            throws IOException, SAXException, ParserConfigurationException,
            TamperSimlockException, ServiceMisconfiguredException, SignSimlockException {

        boolean vActivationRequired;
        // vActivationPerformed becomes true only after signSimlock returns without throwing.
        boolean vActivationPerformed = false;

        initService(pContext, pConfig, true, true);

        log("Sending data to the device...");
        String vPartitionImageFileName = sendPartitionImage(pConfig);
        separateHeaderAndPayload(true);
        String vBootDeliveryFileName = updateBoot(pConfig);

        // The partition image and boot delivery were already sent above, so their file names are
        // listed as exclusions for sendAppSw.
        ArrayList<String> vExcludeFilesAppSw = new ArrayList<String>();
        vExcludeFilesAppSw.add(vPartitionImageFileName);
        vExcludeFilesAppSw.add(vBootDeliveryFileName);

        sendAppSw(pConfig, vExcludeFilesAppSw);

        // This list stays empty. Unlike the update and refurbish flows, customize filters out no
        // FSP files by tag, including SIMLOCK.
        ArrayList<String> vExcludeFilesFSP = new ArrayList<String>();

        // Among the flows in this package, only this one passes true as the third argument. The
        // returned flag controls the activation block below.
        vActivationRequired = sendFSP(pConfig, vExcludeFilesFSP, true);
        sendMSCDF(pConfig);
        sendELabel(pConfig);

        log("...data sent successfully.");

        // false is passed here, while the update and refurbish flows pass true. The S1 session is
        // closed separately by closeS1 at the end, after the optional activation.
        finalizeService(pConfig, false);

        // Do activation if needed.
        if (vActivationRequired && !pContext.shouldSkipActivation()) {
            // When the context is offline, activation is skipped without an error and
            // vActivationRequired stays true, so the result reports that activation is still
            // needed.
            if (pContext.checkOnline()) {
                pContext.log("Activation ongoing...");

                log("Sending data to the device...");

                GenericChannel vChannel = getChannel();
                S1Protocol vS1Protocol = getProtocol();
                IdentificationResult vIdentificationResult = getIdentifiers();

                getUtils().signSimlock(vChannel, pContext, pConfig, vS1Protocol,
                        vIdentificationResult.getIMEI());

                log("...data sent successfully.");

                vActivationRequired = false;
                vActivationPerformed = true;
            }
        }
        closeS1();
        // Example: activation required but offline or skipped gives (true, false); required,
        // online and signed gives (false, true); not required gives (false, false).
        return getUtils().getCustomizeResult(vActivationRequired, vActivationPerformed);
    }
}
