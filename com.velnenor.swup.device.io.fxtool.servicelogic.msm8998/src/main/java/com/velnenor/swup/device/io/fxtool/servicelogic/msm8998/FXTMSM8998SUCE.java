/*
 * Runs the SUCE update. After initService it sends the partition image and boot delivery, then the
 * application software excluding only the names those two steps returned. Next comes the FSP,
 * excluding its SIMLOCK, CARRIER and RESETNONSECUREADB tag values with the activation flag false.
 * The e-label follows, then finalization. It differs from SU only in that NOERASE is not filtered
 * from either file. Any failing step throws past the success result. The finally block sets the
 * loader logs either way.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.msm8998;

import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.TamperSimlockException;
import com.velnenor.cs.ess.shared.service.FileKey;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.domain.service.exception.ServiceMisconfiguredException;
import com.velnenor.cs.ma.domain.sw.ServiceFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Optional;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * MSM8998 SUCE main logic
 */
class FXTMSM8998SUCE extends FXTMSM8998ServiceLogic {

    FXTMSM8998SUCE(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    FXTMSM8998SUCE() {
    }

    /**
     * {@inheritDoc}
     */
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig)
            throws IOException, SAXException, ParserConfigurationException,
            TamperSimlockException, ServiceMisconfiguredException {

        try {
            // The flags (true, false) are the same as SU and FWU.
            initService(pContext, true, false);
            log("Sending data to the device...");
            Optional<String> vPartitionImageFileName = sendPartitionImage(pConfig);
            Optional<String> vBootDeliveryFileName = updateBoot(pConfig);
            ArrayList<String> vExcludeFilesAppSw = new ArrayList<>();

            // An empty Optional adds nothing, so with no returned names sendAppSw receives an
            // empty exclusion list.
            vPartitionImageFileName.ifPresent(vExcludeFilesAppSw::add);
            vBootDeliveryFileName.ifPresent(vExcludeFilesAppSw::add);

            // No tag-based or constant exclusions are added for the application software here.
            sendAppSw(pConfig, vExcludeFilesAppSw);
            // Filter out simlock and carrier tags
            ArrayList<String> vExcludeFilesFSP = new ArrayList<>();

            // The same three tags as Refurbish, without NOERASE.
            vExcludeFilesFSP.addAll(getUtils().getTagValues(pConfig,
                    pConfig.getAttribute(ServiceFile.class, FileKey.FSP),
                    new String[]{"SIMLOCK", "CARRIER", "RESETNONSECUREADB"}));

            // Activation shall only be performed if phone is already activated.
            // At this point when you execute SUCE the phone should be activated and
            // therefore no activation should be performed
            sendFSP(pConfig, vExcludeFilesFSP, false);

            // No MSCDF is sent in this flow.
            sendELabel(pConfig);

            log("...data sent successfully.");

            // This is reached only if every send above returned normally.
            finalizeService(pConfig, true);

            return new ServiceResult(ServiceResultType.SUCCESSFUL);
        } finally {
            // This runs on both paths, so the loader logs are set even when a step threw.
            setLoaderLogs(pConfig);
        }
    }
}
