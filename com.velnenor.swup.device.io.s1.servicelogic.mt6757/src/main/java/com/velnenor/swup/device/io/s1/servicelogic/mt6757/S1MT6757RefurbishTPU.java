/*
 * Combined theft-protection unlock and refurbish for MT6757. After initialising the service it
 * signs the remote lock, then hands the same context to a new refurbish instance, whose
 * executeLogic does the flashing and produces the result.
 */
package com.velnenor.swup.device.io.s1.servicelogic.mt6757;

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
 * Executes REFURBISH and TPU service on MT6757 target.
 */
class S1MT6757RefurbishTPU extends S1MT6757ServiceLogic {
    S1MT6757RefurbishTPU(S1Protocol pProtocol, S1MTKServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    S1MT6757RefurbishTPU() {
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext,
            ExecutingServiceConfig pConfig) throws IOException, SAXException, ParserConfigurationException,
            TamperSimlockException, ServiceMisconfiguredException, SignRemoteLockException {
        initService(pContext, pConfig, false, true);

        // This is the TPU part
        log("Theft Protection Unlock ongoing...");
        // Remote-lock signing uses the IMEI, whether the identified colour is RED, and the cached
        // version response bytes read over the channel. A failure throws SignRemoteLockException
        // before anything is flashed.
        aUtils.signRemoteLock(aChannel, pContext, pConfig, aProtocol,
                aIdentificationResult.getColor() == Color.RED,
                aIdentificationResult.getIMEI(),
                aProtocol.getCachedVersionResponseBytes(aChannel));
        log("...device successfully unlocked.");

        // The refurbish instance reuses this protocol, utilities and context, so no second
        // initService happens, and its result is returned unchanged.
        return new S1MT6757Refurbish(aProtocol, aUtils, pContext).executeLogic(pConfig);
    }
}
