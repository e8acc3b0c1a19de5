/*
 * Runs the customization service. It writes the partition image, boot delivery, application
 * software, FSP, MSCDF and ELabel data, and finalizes. It may then sign the simlock in the same
 * session. sendFSP reports whether activation is needed, and activation runs only if the context
 * does not ask to skip it and checkOnline succeeds. The required and performed flags go to
 * getCustomizeResult, which builds the returned result after the S1 session is closed.
 */
package com.velnenor.swup.device.io.s1.servicelogic.mt6752;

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
 * Customization implementation for S1 MT6752.
 */
class S1MT6752Cust extends S1MT6752ServiceLogic {

    S1MT6752Cust(S1Protocol pProtocol, S1MTKServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    S1MT6752Cust() {
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig)
            throws IOException, SAXException, ParserConfigurationException,
            TamperSimlockException, ServiceMisconfiguredException, SignSimlockException {

        // Passes true to initService and sends diagnostics before any data, unlike the
        // activation-only service.
        initService(pContext, pConfig, true);
        sendDiagnostics(pContext);
        log("Sending data to the device...");

        String vPartitionImageFileName = sendPartitionImage(pConfig);
        String vBootDeliveryFileName = updateBoot(pConfig);
        separateHeaderAndPayload(true);

        // Add all already sent files to the exclusion list
        ArrayList<String> vExcludeFilesAppSw = new ArrayList<String>();
        // The partition image and boot delivery names returned above are excluded, so sendAppSw
        // does not send them a second time.
        vExcludeFilesAppSw.add(vPartitionImageFileName);
        vExcludeFilesAppSw.add(vBootDeliveryFileName);
        sendAppSw(pConfig, vExcludeFilesAppSw);

        // This FSP exclusion list stays empty, so no FSP file is filtered by tag here, unlike the
        // refurbish and update services.
        ArrayList<String> vExcludeFilesFSP = new ArrayList<String>();
        // Only this service passes true and uses the returned flag, which decides whether
        // activation is attempted below.
        boolean vActivationRequired = sendFSP(pConfig, vExcludeFilesFSP, true);
        sendMSCDF(pConfig);
        sendELabel(pConfig);
        log("...data sent successfully.");

        // Finalization comes before activation, so signSimlock runs after all data is written but
        // before closeS1.
        finalizeService(pConfig, true, false);
        boolean vActivationPerformed = false;

        // ACTIVATION
        if (vActivationRequired && !pContext.shouldSkipActivation() && pContext.checkOnline()) {
            pContext.log("Activation ongoing...");
            log("Sending data to the device...");
            GenericChannel vChannel = getChannel();
            S1Protocol vS1Protocol = getProtocol();
            IdentificationResult vIdentificationResult = getIdentifiers();
            getUtils().signSimlock(vChannel, pContext, pConfig, vS1Protocol,
                    vIdentificationResult.getIMEI());
            log("...data sent successfully.");
            // Clearing the required flag after signing lets getCustomizeResult tell the cases
            // apart. For example, an offline device yields required=true and performed=false,
            // while a signed one yields false and true.
            vActivationRequired = false;
            vActivationPerformed = true;
        }

        closeS1();
        return getUtils().getCustomizeResult(vActivationRequired, vActivationPerformed);
    }
}
