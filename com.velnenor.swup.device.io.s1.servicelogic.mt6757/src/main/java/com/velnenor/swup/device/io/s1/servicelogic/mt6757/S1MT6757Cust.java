/*
 * Customization service logic for MT6757. It sends the partition image, boot delivery, application
 * software, FSP, MSCDF and e-label data, finalizes the service, optionally signs the simlock, and
 * then closes the S1 session. The FSP step reports whether activation is needed. Signing runs only
 * when that report is true, the context does not ask to skip activation and the online check
 * passes. The resulting required and performed flags go to getCustomizeResult, which builds the
 * returned result.
 */
package com.velnenor.swup.device.io.s1.servicelogic.mt6757;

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
 * Service logic for executing Customization on MT6757 target.
 */
class S1MT6757Cust extends S1MT6757ServiceLogic {

    S1MT6757Cust(S1Protocol pProtocol, S1MTKServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    S1MT6757Cust() {
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig)
            throws IOException, SAXException, ParserConfigurationException, TamperSimlockException,
            ServiceMisconfiguredException, SignSimlockException {
        // Phase 1: Service initialization
        initService(pContext, pConfig, true, true);

        // Phase 2: Data sending
        log("Sending data to the device...");
        // 1. Partition
        String vPartitionImageFileName = sendPartitionImage(pConfig);
        // separate boot delivery download
        String vBootDeliveryFileName = updateBoot(pConfig);

        // separate header and payload of the following data
        separateHeaderAndPayload(true);

        // 2. APP_SW
        ArrayList<String> vExcludeFilesAppSw = new ArrayList<>();
        // The partition image and boot delivery were already sent on their own, so their file
        // names are excluded from the APP_SW transfer.
        vExcludeFilesAppSw.add(vPartitionImageFileName);
        vExcludeFilesAppSw.add(vBootDeliveryFileName);
        sendAppSw(pConfig, vExcludeFilesAppSw);

        // 3. FSP
        ArrayList<String> vExcludeFilesFSP = new ArrayList<>();
        // The FSP exclusion list stays empty here, unlike in the refurbish and update services,
        // which exclude tagged files. The boolean sendFSP returns is kept as the activation need.
        boolean vActivationRequired = sendFSP(pConfig, vExcludeFilesFSP, true);

        // 4. MSCL
        sendMSCDF(pConfig);

        // 5. EL_DATA
        sendELabel(pConfig);
        log("...data sent successfully.");

        // Phase 3: Service finalization
        finalizeService(false);

        // Records whether signing actually happened in this run, separately from whether it was
        // needed.
        boolean vActivationPerformed = false;
        // 6. Activation
        if (vActivationRequired && !pContext.shouldSkipActivation() && pContext.checkOnline()) {
            // This block runs after finalizeService(false) and before closeS1, so signing still
            // happens before the session is closed.
            pContext.log("Activation ongoing...");
            log("Sending data to the device...");
            GenericChannel vChannel = getChannel();
            S1Protocol vS1Protocol = getProtocol();
            IdentificationResult vIdentificationResult = getIdentifiers();
            getUtils().signSimlock(vChannel, pContext, pConfig, vS1Protocol, vIdentificationResult.getIMEI());
            log("...data sent successfully.");
            // Clearing the required flag and setting the performed flag tells getCustomizeResult
            // that the need was met. If the condition fails, for example when offline, required
            // stays true and performed stays false.
            vActivationRequired = false;
            vActivationPerformed = true;
        }

        // Phase 4: Close S1
        closeS1();

        // Phase 5: Client notification with SR object
        return getUtils().getCustomizeResult(vActivationRequired, vActivationPerformed);
    }
}
