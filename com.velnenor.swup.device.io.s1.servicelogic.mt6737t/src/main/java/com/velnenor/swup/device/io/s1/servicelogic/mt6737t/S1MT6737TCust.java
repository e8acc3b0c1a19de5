/*
 * Runs the customize service and then, if needed, activation on the same connection. It sends the
 * partition image and the boot delivery, then the application software without those two files,
 * then every FSP file, the MSCDF and the e-label, and finalizes the transfer. Activation runs only
 * when sendFSP returns true, the context does not ask to skip it and the context reports online.
 * The two resulting flags are handed to getCustomizeResult, which builds the returned result.
 */
package com.velnenor.swup.device.io.s1.servicelogic.mt6737t;

import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.SignRemoteLockException;
import com.velnenor.cs.device.io.generic.servicelogic.SignSimlockException;
import com.velnenor.cs.device.io.generic.servicelogic.TamperSimlockException;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1MTKServiceLogicUtils;
import com.velnenor.cs.ma.domain.device.Color;
import com.velnenor.cs.ma.domain.identifier.IdentificationResult;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.exception.ServiceMisconfiguredException;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Used for interaction with the customize perspective. Sends the software to
 * the device and, when the FSP requires it and the device is online, performs
 * the activation as well.
 *
 */
class S1MT6737TCust extends S1MT6737TServiceLogic {

    S1MT6737TCust(final S1Protocol pProtocol, final S1MTKServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    S1MT6737TCust() {
        super();
    }

    @Override
    public ServiceResult runService(final ExecutingContext pContext,
                                    final ExecutingServiceConfig pConfig)
            throws IOException, SAXException, ParserConfigurationException,
            TamperSimlockException, ServiceMisconfiguredException,
            SignSimlockException, SignRemoteLockException {
        // Both flags are true; no other service of this package initializes this way.
        initService(pContext, pConfig, true, true);

        log("Sending data to the device...");
        // The names returned for the partition image and the boot delivery are kept so that
        // sendAppSw below skips these two files, which these calls already sent.
        final String vPartitionImageFileName = sendPartitionImage(pConfig);
        final String vBootDeliveryFileName =  updateBoot(pConfig);

        separateHeaderAndPayload(true);

        final ArrayList<String> vExcludeFilesAppSw = new ArrayList<String>();
        vExcludeFilesAppSw.add(vPartitionImageFileName);
        vExcludeFilesAppSw.add(vBootDeliveryFileName);

        sendAppSw(pConfig, vExcludeFilesAppSw);

        final ArrayList<String> vExcludeFilesFSP = new ArrayList<String>();
        // The exclude list stays empty, so no FSP file is left out by tag, SIMLOCK included. Only
        // this flow passes true as the third argument, and the returned flag decides the
        // activation step below.
        boolean vActivationRequired = sendFSP(pConfig, vExcludeFilesFSP, true);
        sendMSCDF(pConfig);
        sendELabel(pConfig);

        log("...data sent successfully.");

        // Called with false, unlike the update and refurbish flows. The channel is used again
        // below for activation before closeS1 ends the session.
        finalizeService(false);

        boolean vActivationPerformed = false;

        // When the device is offline or activation is skipped, vActivationRequired stays as
        // sendFSP returned it and vActivationPerformed stays false for getCustomizeResult.
        if (vActivationRequired && pContext.shouldSkipActivation() != true) {
            if (pContext.checkOnline()) {
                pContext.log("Activation ongoing...");
                log("Sending data to the device...");

                GenericChannel vChannel = getChannel();
                S1Protocol vS1Protocol = getProtocol();
                IdentificationResult vIdentificationResult = getIdentifiers();
                // The signing order matches the activation service: SIM lock first, then the
                // remote lock with the red-colour flag, the IMEI and the cached version bytes.
                getUtils().signSimlock(vChannel, pContext, pConfig, vS1Protocol, vIdentificationResult.getIMEI());

                getUtils().signRemoteLock(
                        vChannel, pContext, pConfig, vS1Protocol,
                        vIdentificationResult.getColor() == Color.RED, vIdentificationResult.getIMEI(),
                        vS1Protocol.getCachedVersionResponseBytes(vChannel)
                );
                log("...data sent successfully.");
                // The flags change only after both signatures succeed; a signing exception leaves
                // runService before closeS1 is called.
                vActivationRequired = false;
                vActivationPerformed = true;
            }
        }

        // Reached whether or not activation ran.
        closeS1();

        return getUtils().getCustomizeResult(vActivationRequired, vActivationPerformed);
    }
}
