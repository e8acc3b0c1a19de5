/*
 * Runs the embedded test software service on an FXT MT6762 device. It writes the partition image,
 * boot, application software and FSP content using one partition info list and one
 * file-to-partition mapper. It then selects slot a and syncs. Unlike the customise service, it
 * sets no flash-in-progress flag, sends no e-label or build properties, and never signs the SIM
 * lock. Shutdown and loader log collection always run in the finally block.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.mt6762;

import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.TamperSimlockException;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.domain.service.exception.ServiceMisconfiguredException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

class FXTMT6762ETS extends FXTMT6762ServiceLogic {

    FXTMT6762ETS(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    FXTMT6762ETS() {
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig) throws IOException,
            SAXException, ParserConfigurationException, TamperSimlockException, ServiceMisconfiguredException {

        ServiceResult vResult = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
        try {
            initService(pContext);

            log("Sending data to the device...");
            Optional<String> vPartitionImageFileName = sendPartitionImage(pConfig);
            // Partition info is read after the partition image step and reused by every later
            // step.
            List<String> vPartitionInfoData = getProtocol().getPartitionInfoData(getChannel());

            FXTMT6762FileToPartitionMapper vFileToPartitionMapper = new FXTMT6762FileToPartitionMapper();
            Optional<String> vBootDeliveryFileName = updateBoot(pConfig, vPartitionInfoData, vFileToPartitionMapper);

            // Names returned by the partition image and boot steps are kept out of the application
            // software step.
            List<String> vExcludeFilesAppSw = new ArrayList<>();
            vPartitionImageFileName.ifPresent(vExcludeFilesAppSw::add);
            vBootDeliveryFileName.ifPresent(vExcludeFilesAppSw::add);
            sendAppSw(pConfig, vExcludeFilesAppSw, vPartitionInfoData, vFileToPartitionMapper);

            ArrayList<String> vExcludeFilesFSP = new ArrayList<>();
            // FSP is sent with the third argument false, and its return value is ignored, so no
            // activation follows.
            sendFSP(pConfig, vExcludeFilesFSP, false, vPartitionInfoData, vFileToPartitionMapper);
            log("...data sent successfully.");

            log("Finalizing service. Please allow up to 10 minutes for this step...");
            // The active slot is set before the sync, and success is recorded only if both calls
            // complete.
            getUtils().setActivePartition(getChannel(), getProtocol(), FXTMT6762Constants.SET_ACTIVE_PARTITION_A);
            getUtils().synch(getChannel(), getProtocol());
            vResult = new ServiceResult(ServiceResultType.SUCCESSFUL);
        } finally {
            vResult = getUtils().tryShutdownAndGetResult(getChannel(), getProtocol(), vResult);
            setLoaderLogs(pConfig);
        }
        log("...successfully finalized.");

        return vResult;
    }
}
