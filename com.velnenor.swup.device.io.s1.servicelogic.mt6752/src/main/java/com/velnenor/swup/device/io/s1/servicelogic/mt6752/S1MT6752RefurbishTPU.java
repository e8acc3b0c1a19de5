/*
 * Runs theft protection unlock followed by a refurbish. After init and diagnostics it calls
 * signRemoteLock with the channel, protocol, a RED color flag, the IMEI and the cached version
 * response bytes. It then runs the refurbish write sequence through a new refurbish instance built
 * from the same protocol, utilities and context. If the unlock throws, the refurbish never starts.
 */
package com.velnenor.swup.device.io.s1.servicelogic.mt6752;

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
 * Refurbish theft protection unlock implementation for S1 MT6752.
 */
class S1MT6752RefurbishTPU extends S1MT6752ServiceLogic {

    S1MT6752RefurbishTPU(S1Protocol pProtocol, S1MTKServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    S1MT6752RefurbishTPU() {
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig)
            throws IOException, SAXException, ParserConfigurationException,
            TamperSimlockException, ServiceMisconfiguredException, SignRemoteLockException {
        // TPU
        initService(pContext, pConfig, false);
        sendDiagnostics(pContext);
        log("Theft Protection Unlock ongoing...");
        // The color check is a plain comparison: RED gives true, and any other color, or null,
        // gives false.
        aUtils.signRemoteLock(aChannel, pContext, pConfig, aProtocol,
                aIdentificationResult.getColor() == Color.RED, aIdentificationResult.getIMEI(),
                aProtocol.getCachedVersionResponseBytes(aChannel));
        // The refurbish that follows calls executeLogic directly, skipping its own initService and
        // diagnostics, since this method already ran both.
        log("...device successfully unlocked.");
        // refurbish
        return new S1MT6752Refurbish(aProtocol, aUtils, pContext).executeLogic(pConfig);
    }

}
