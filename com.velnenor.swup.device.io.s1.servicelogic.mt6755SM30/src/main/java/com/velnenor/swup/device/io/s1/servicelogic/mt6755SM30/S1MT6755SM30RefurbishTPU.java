/*
 * Runs a theft protection unlock followed by a full refurbish. It calls initService with false and
 * true, and signs the remote lock with the colour flag, the IMEI and the protocol's cached version
 * response. It then passes the same protocol, utilities and context to a new S1MT6755SM30Refurbish
 * and returns that object's executeLogic result. A SignRemoteLockException stops the service
 * before any content is sent.
 */
package com.velnenor.swup.device.io.s1.servicelogic.mt6755SM30;

import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.SignRemoteLockException;
import com.velnenor.cs.device.io.generic.servicelogic.TamperSimlockException;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1MTKServiceLogicUtils;
import com.velnenor.cs.ma.domain.device.Color;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.exception.ServiceMisconfiguredException;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * S1 Refurbish TPU
 */
class S1MT6755SM30RefurbishTPU extends S1MT6755SM30ServiceLogic {

    S1MT6755SM30RefurbishTPU(S1Protocol pProtocol, S1MTKServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    /**
     * Default constructor used by the factory
     */
    S1MT6755SM30RefurbishTPU() {
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig)
            throws IOException, SAXException, ParserConfigurationException, TamperSimlockException,
            ServiceMisconfiguredException, SignRemoteLockException {

        initService(pContext, pConfig, false, true);

        // Unlock the device
        log("Theft Protection Unlock ongoing...");

        // True only when the identified colour is RED.
        boolean vRed =
                (aIdentificationResult.getColor() == Color.RED);
        // The colour is compared with ==, so any colour other than RED, including null, gives
        // false.
        aUtils.signRemoteLock(aChannel, pContext, pConfig, aProtocol, vRed,
            aIdentificationResult.getIMEI(), aProtocol.getCachedVersionResponseBytes(aChannel));

        log("...device successfully unlocked.");

        // Refurbish the device
        return new S1MT6755SM30Refurbish(aProtocol, aUtils, pContext).executeLogic(pConfig);
    }
}
