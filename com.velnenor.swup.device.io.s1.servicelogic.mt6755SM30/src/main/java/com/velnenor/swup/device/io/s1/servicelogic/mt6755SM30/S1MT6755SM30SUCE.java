/*
 * Performs a software update with content erase. Its init flags and its partition image, boot
 * delivery and application software steps match the plain update, but it adds no NOERASE
 * exclusions. The application software excludes only the partition image and boot delivery already
 * sent, and the FSP excludes only files tagged SIMLOCK, so NOERASE-tagged files are sent as well.
 * It ends with the e-label and finalizeService with true, and sends no MSCDF.
 */
package com.velnenor.swup.device.io.s1.servicelogic.mt6755SM30;

import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.TamperSimlockException;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1MTKServiceLogicUtils;
import com.velnenor.cs.ess.shared.service.FileKey;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.domain.service.exception.ServiceMisconfiguredException;
import com.velnenor.cs.ma.domain.sw.ServiceFile;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * S1 Software update Content Erase
 */
class S1MT6755SM30SUCE extends S1MT6755SM30ServiceLogic {

    S1MT6755SM30SUCE(S1Protocol pProtocol, S1MTKServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    /**
        * Default constructor used by the factory
        */
    S1MT6755SM30SUCE() {
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig)
            throws IOException, SAXException, ParserConfigurationException,
            TamperSimlockException, ServiceMisconfiguredException {

        initService(pContext, pConfig, true, false);

        log("Sending data to the device...");
        String vPartitionImageFileName = sendPartitionImage(pConfig);
        separateHeaderAndPayload(true);
        String vBootDeliveryFileName = updateBoot(pConfig);

        ArrayList<String> vExcludeFilesAppSw = new ArrayList<String>();
        vExcludeFilesAppSw.add(vPartitionImageFileName);
        vExcludeFilesAppSw.add(vBootDeliveryFileName);

        // Only the two files already sent are excluded; the plain update also excludes NOERASE
        // files at this step.
        sendAppSw(pConfig, vExcludeFilesAppSw);

        ArrayList<String> vExcludeFilesFSP = new ArrayList<String>();
        ServiceFile vServiceFile = pConfig.getAttribute(ServiceFile.class, FileKey.FSP);

        // Example: if one FSP file is tagged NOERASE and another SIMLOCK, only the SIMLOCK file is
        // excluded here, while the plain update excludes both.
        vExcludeFilesFSP.addAll(getUtils().getTagValues(pConfig, vServiceFile,
                    new String[] {"SIMLOCK"}));
        sendFSP(pConfig, vExcludeFilesFSP, false);
        sendELabel(pConfig);

        log("...data sent successfully.");
        finalizeService(pConfig, true);
        return new ServiceResult(ServiceResultType.SUCCESSFUL);
    }
}
