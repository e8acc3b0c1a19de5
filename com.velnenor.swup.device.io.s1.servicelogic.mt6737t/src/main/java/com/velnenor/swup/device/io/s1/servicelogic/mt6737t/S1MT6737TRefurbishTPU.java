/*
 * Runs refurbish preceded by a theft protection unlock. After initialization it signs the remote
 * lock with the device IMEI, the red-colour flag and the cached version bytes, and then runs the
 * full refurbish sequence. The refurbish steps run on a new S1MT6737TRefurbish built from the same
 * protocol, utilities and context, so initService runs only once.
 */
package com.velnenor.swup.device.io.s1.servicelogic.mt6737t;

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
 * Used for interaction with both Refurbish and its Theft Protection Unlock
 * (TPU) perspective.
 *
 */
class S1MT6737TRefurbishTPU extends S1MT6737TServiceLogic {

    S1MT6737TRefurbishTPU(S1Protocol pProtocol, S1MTKServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    S1MT6737TRefurbishTPU() {
        super();
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext,
                                    ExecutingServiceConfig pConfig)
            throws IOException, SAXException, ParserConfigurationException,
            TamperSimlockException, ServiceMisconfiguredException,
            SignRemoteLockException {

        initService(pContext, pConfig, false, true);

        // Send sign remote lock
        log("Theft Protection Unlock ongoing...");
        // Unlike the activation flow, no SIM lock signing comes before the remote lock. A
        // SignRemoteLockException stops the service before any data is sent.
        aUtils.signRemoteLock(
                aChannel, pContext, pConfig, aProtocol,
                aIdentificationResult.getColor() == Color.RED,
                aIdentificationResult.getIMEI(), aProtocol.getCachedVersionResponseBytes(aChannel)
        );
        log("...device successfully unlocked.");

        // The delegate takes its channel and identification from pContext through its
        // three-argument constructor, and its result is returned unchanged.
        return new S1MT6737TRefurbish(aProtocol, aUtils, pContext).executeLogic(pConfig);
    }
}
