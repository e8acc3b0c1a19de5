/*
 * Runs the refurbish service on a theft-protected device. It first unlocks the device by signing a
 * remote lock through the utilities, using the device's default-security state, IMEI and system
 * info bytes. It then runs the normal refurbish steps by calling FXTSDM630Refurbish.executeLogic
 * on a new instance built from the same protocol, utilities and context. Loader logs are stored
 * once, in this class's finally block.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sdm630;

import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.SignRemoteLockException;
import com.velnenor.cs.device.io.generic.servicelogic.TamperSimlockException;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.exception.ServiceMisconfiguredException;

import java.io.IOException;
import java.util.Optional;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * The RefurbishTPU concrete logic.
 *
 */
class FXTSDM630RefurbishTPU extends FXTSDM630ServiceLogic {

    FXTSDM630RefurbishTPU(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    FXTSDM630RefurbishTPU() {
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig)
            throws IOException, SAXException, ParserConfigurationException, TamperSimlockException,
            ServiceMisconfiguredException, SignRemoteLockException {
        ServiceResult vResult;
        try {
            initService(pContext, false, true);

            log("Theft Protection Unlock ongoing...");
            Optional<String> vDefaultSecurity = aProtocol.getDefaultSecurity(aChannel);
            // Security counts as on only if the device returns a value equal to "ON" ignoring
            // case, so an empty Optional or "off" gives false.
            boolean vDefaultSecurityOn = vDefaultSecurity.isPresent() && "ON".equalsIgnoreCase(vDefaultSecurity.get());
            aUtils.signRemoteLock(aChannel, pContext, pConfig, aProtocol, vDefaultSecurityOn,
                aIdentificationResult.getIMEI(), aProtocol.getSystemInfoBytes(aChannel));
            log("...device successfully unlocked.");
            // Calling executeLogic rather than runService avoids a second initService and a second
            // loader-log write. The new instance's fields come from pContext through its context
            // constructor.
            vResult = new FXTSDM630Refurbish(aProtocol, aUtils, pContext).executeLogic(pConfig);
        } finally {
            setLoaderLogs(pConfig);
        }
        return vResult;
    }

}
