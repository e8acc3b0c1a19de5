/*
 * Performs a theft-protection unlock and then a full refurbish. After initService, it reads the
 * default security setting and calls signRemoteLock with the channel, context, config, protocol,
 * that flag, the IMEI and the system info bytes. It then builds an FXTMSM8998Refurbish from the
 * same protocol, utils and context and runs its executeLogic directly, so initialization happens
 * once. If signRemoteLock throws, no refurbish data is sent. Loader logs are set in this class's
 * finally block, since executeLogic itself does not set them.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.msm8998;

import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.SignRemoteLockException;
import com.velnenor.cs.device.io.generic.servicelogic.TamperSimlockException;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.exception.ServiceMisconfiguredException;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * MSM8998 Refurbish TPU main logic
 */
class FXTMSM8998RefurbishTPU extends FXTMSM8998ServiceLogic {

    FXTMSM8998RefurbishTPU(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    FXTMSM8998RefurbishTPU() {
    }

    /**
     * {@inheritDoc}
     */
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig)
            throws IOException, SAXException, ParserConfigurationException,
            TamperSimlockException, ServiceMisconfiguredException, SignRemoteLockException {

        try {
            initService(pContext, false, true);
            log("Theft Protection Unlock ongoing...");

            // The flag is true only when a value is present and equals "ON" ignoring case. For
            // example, "on" gives true, while "OFF" or an empty Optional gives false.
            boolean vDefaultSecurityOn = aProtocol.getDefaultSecurity(aChannel).isPresent() ? aProtocol
                    .getDefaultSecurity(aChannel).get().equalsIgnoreCase("ON")
                    : false;

            aUtils.signRemoteLock(aChannel, pContext, pConfig,
                    aProtocol, vDefaultSecurityOn,
                    aIdentificationResult.getIMEI(),
                    aProtocol.getSystemInfoBytes(aChannel));

            log("...device successfully unlocked.");

            // The three-argument constructor takes the channel and identification result from
            // pContext, which initService has just prepared.
            FXTMSM8998Refurbish vRefurbLogic = new FXTMSM8998Refurbish(aProtocol, aUtils, pContext);

            // The refurbish result, including its activation-based result type, is returned
            // unchanged.
            return vRefurbLogic.executeLogic(pConfig);

        } finally {
            setLoaderLogs(pConfig);
        }
    }
}
