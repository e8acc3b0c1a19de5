/*
 * Runs the customize service on an MSM8996 device. It sends the partition image and the boot, then
 * the application software without those two files, then FSP, MSCDF and e-label data, and
 * finalizes the service. If sendFSP reports that activation is needed and the context allows it,
 * the simlock is signed before S1 is closed. The returned result shows whether activation is still
 * required or was performed.
 */
package com.velnenor.swup.device.io.s1.servicelogic.msm8996;

import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.SignSimlockException;
import com.velnenor.cs.device.io.generic.servicelogic.TamperSimlockException;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;
import com.velnenor.cs.ma.domain.identifier.IdentificationResult;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.exception.ServiceMisconfiguredException;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * S1 Service Logic for Qualcomm's MSM8996 Platform Customize Service.
 */
class S1MSM8996Cust extends S1MSM8996ServiceLogic {

    /**
     * Constructor
     * @param pProtocol The S1Protocol instance used to communicate with the device
     * @param pUtils Service logic utilities to be used
     */
    S1MSM8996Cust(S1Protocol pProtocol, S1ServiceLogicUtils pUtils) {
        super(pProtocol, pUtils);
    }

    S1MSM8996Cust() {
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig)
            throws IOException, SAXException, ParserConfigurationException,
            TamperSimlockException, ServiceMisconfiguredException,
            SignSimlockException {
        // This is the only logic here that passes true for both initService flags; FWU passes true
        // and false, and the others pass false and false.
        initService(pContext, pConfig, true, true);
        log("Sending data to the device...");
        /* Customize */
        String vPartitionImageFileName = sendPartitionImage(pConfig);
        String vBootDeliveryFileName = updateBoot(pConfig);
        separateHeaderAndPayload(true);
        // The file names returned by sendPartitionImage and updateBoot are excluded from the
        // application software send, because those two calls above have already handled those
        // files.
        ArrayList<String> vExcludeFilesAppSw = new ArrayList<String>();
        vExcludeFilesAppSw.add(vPartitionImageFileName);
        vExcludeFilesAppSw.add(vBootDeliveryFileName);

        sendAppSw(pConfig, vExcludeFilesAppSw);

        ArrayList<String> vExcludeFilesFSP = new ArrayList<String>();
        // The exclude list is empty here. The boolean result, with the third argument set to true,
        // is the only source of vActivationRequired.
        boolean vActivationRequired = sendFSP(pConfig, vExcludeFilesFSP, true);
        sendMSCDF(pConfig);
        sendELabel(pConfig);

        log("...data sent successfully.");
        /* Post Custom */
        finalizeService(pConfig, false);
        boolean vActivationPerformed = false;
        // Activation runs only when it is required, not skipped by the context, and online;
        // checkOnline is evaluated only if the first two conditions hold. For example, if
        // activation is required but the device is offline, the flags stay true and false, so
        // getCustomizeResult sees activation as still pending. A performed activation turns the
        // flags into false and true.
        if (vActivationRequired && !pContext.shouldSkipActivation() && pContext.checkOnline()) {
            log("Activation ongoing...");
            log("Sending data to the device...");
            /* Signed simlock */
            GenericChannel vChannel = getChannel();
            S1Protocol vS1Protocol = getProtocol();
            IdentificationResult vIdentificationResult = getIdentifiers();
            getUtils().signSimlock(vChannel, pContext, pConfig, vS1Protocol,
                    vIdentificationResult.getIMEI());
            log("...data sent successfully.");
            vActivationRequired = false;
            vActivationPerformed = true;
        }

        // Simlock signing happens after finalizeService and before this close, so it still uses
        // the open channel; without activation the close follows finalizeService directly.
        closeS1();
        return getUtils().getCustomizeResult(vActivationRequired, vActivationPerformed);
    }

}
