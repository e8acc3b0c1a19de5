/*
 * Runs a software update: it prepares the loader with the flash-in-progress flag set and without
 * storing diagnostics, then sends the partition image and boot delivery, then the application
 * software and FSP archives with selected entries left out, then the optional e-label, and finally
 * finalizes and closes the S1 session. All channel, context and build-property state lives in the
 * inherited base class, so initService has to run before any send step.
 */
package com.velnenor.swup.device.io.s1.servicelogic.msm8996;

import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.TamperSimlockException;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;
import com.velnenor.cs.ess.shared.service.FileKey;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.domain.service.exception.ServiceMisconfiguredException;
import com.velnenor.cs.ma.domain.sw.ServiceFile;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

class S1MSM8996SU extends S1MSM8996ServiceLogic {

    /**
     * Constructor for testing.
     * 
     * @param pProtocol The S1 protocol.
     * @param pServiceLogicUtils An instance of the utility class.
     */
    S1MSM8996SU(S1Protocol pProtocol, S1ServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    /**
     * Default constructor.
     */
    S1MSM8996SU() {
        super();
    }

    /**
     * Executes S1 Software Update service.
     *
     * @param pExecutingContext execution context.
     * @param pExecutingService execution configuration.
     * @return {@link ServiceResult}.
     * @throws SAXException Parsing of the xml-file fails.
     * @throws ParserConfigurationException Parser configuration fails.
     * @throws IOException When the response of the operation fails.
     * @throws ServiceMisconfiguredException thrown when the service is misconfigured.
     */
    @Override
    public ServiceResult runService(ExecutingContext pExecutingContext,
            ExecutingServiceConfig pExecutingService) throws IOException, SAXException,
            ParserConfigurationException, TamperSimlockException, ServiceMisconfiguredException {
        // Arguments true, false set the flash-in-progress flag during preparation and skip
        // diagnostics. This call must come first because it assigns the context, channel and
        // identification result that log and every send step use.
        this.initService(pExecutingContext, pExecutingService, true, false);

        log("Sending data to the device...");

        // Both returned names are entries that have already been sent, so they are added to the
        // application software exclusions below to avoid sending them twice.
        String vPartitionImageFileName = sendPartitionImage(pExecutingService);
        String vBootDeliveryFileName = updateBoot(pExecutingService);
        // Switches the shared protocol to separated header and payload before the zip transfers;
        // the partition image and boot delivery go out before this switch.
        separateHeaderAndPayload(true);

        ArrayList<String> vExcludeFilesAppSw = new ArrayList<String>();
        vExcludeFilesAppSw.add(vPartitionImageFileName);
        vExcludeFilesAppSw.add(vBootDeliveryFileName);

        // APP_SW entries tagged NOERASE are also left out. sendAppSw then appends the BUILDPROPS
        // entries to this same list, so it has to stay modifiable.
        vExcludeFilesAppSw.addAll(getUtils().getTagValues(pExecutingService,
                pExecutingService.getAttribute(ServiceFile.class,
                        FileKey.APP_SW), new String[] {
                        "NOERASE"
        }));
        sendAppSw(pExecutingService, vExcludeFilesAppSw);

        ArrayList<String> vExcludeFilesFSP = new ArrayList<String>();
        vExcludeFilesFSP.addAll(getUtils().getTagValues(pExecutingService,
                pExecutingService.getAttribute(ServiceFile.class,
                        FileKey.FSP), new String[] {
                        "NOERASE",
                        "SIMLOCK",
                        "CARRIER",
                        "RESETNONSECUREADB"
        }));
        // Passing false skips the SIMLOCK activation check, so the boolean result is always false
        // here and is ignored.
        sendFSP(pExecutingService, vExcludeFilesFSP, false);
        sendELabel(pExecutingService);

        log("...data sent successfully.");
        finalizeService(pExecutingService, true);

        return new ServiceResult(ServiceResultType.SUCCESSFUL);
    }
}
