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

/**
 * Refurbish flow: flashes the partition image, boot, application software, FSP without its
 * SIMLOCK, CARRIER and RESETNONSECUREADB files, MS CDF and the optional e-label, then finalizes
 * and closes the S1 session.
 */
class S1MSM8996Refurbish extends S1MSM8996ServiceLogic {

    /**
     * Constructor for testing.
     * 
     * @param pProtocol The S1 protocol.
     * @param pServiceLogicUtils An instance of the utility class.
     */
    S1MSM8996Refurbish(S1Protocol pProtocol, S1ServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);

    }

    /**
     * Default constructor.
     */
    S1MSM8996Refurbish() {
        super();
    }

    /**
     * Used by Refurbish TPU to execute refurbish logic.
     *
     * @param pProtocol The S1 protocol.
     * @param pServiceLogicUtils An instance of the utility class.
     * @param pExecutingContext execution context.
     */
    S1MSM8996Refurbish(S1Protocol pProtocol, S1ServiceLogicUtils pServiceLogicUtils,
            ExecutingContext pExecutingContext) {
        super(pProtocol, pServiceLogicUtils);
        // Takes over the state initService would set, so executeLogic can run on a context that is
        // already prepared without configuring the loader or storing diagnostics again.
        aContext = pExecutingContext;
        aChannel = aContext.getChannel();
        aIdentificationResult = aContext.getIdentficationResult();
    }

    /**
     * Executes S1 Refurbish service.
     *
     * @param pExecutingContext execution context.
     * @param pExecutingServiceConfig execution configuration.
     * @return {@link ServiceResult}.
     *
     * @throws SAXException Parsing of the xml-file fails.
     * @throws ParserConfigurationException Parser configuration fails.
     * @throws IOException When the response of the operation fails.
     * @throws ServiceMisconfiguredException thrown whenever the service is misconfigured
     */
    @Override
    public ServiceResult runService(ExecutingContext pExecutingContext,
            ExecutingServiceConfig pExecutingServiceConfig) throws IOException, SAXException,
            ParserConfigurationException, TamperSimlockException, ServiceMisconfiguredException {
        // Flash-in-progress is left unset here because executeLogic sets it, which also covers the
        // TPU path that enters executeLogic directly.
        this.initService(pExecutingContext, pExecutingServiceConfig, false, true);

        return executeLogic(pExecutingServiceConfig);
    }

    /**
     * Executes S1 Refurbish logic. Can be used by Refurbish TPU to reuse the logic.
     *
     * @param pExecutingServiceConfig Execution configuration.
     * @return ServiceResult.
     *
     * @throws SAXException Parsing of the xml-file fails.
     * @throws ParserConfigurationException Parser configuration fails.
     * @throws IOException When the response of the operation fails.
     * @throws ServiceMisconfiguredException thrown whenever the service is misconfigured
     */
    protected ServiceResult executeLogic(ExecutingServiceConfig pExecutingServiceConfig)
            throws IOException, SAXException, ParserConfigurationException,
            ServiceMisconfiguredException, TamperSimlockException {
        log("Sending data to the device...");
        // Cleared again only at the end of finalizeService, so a failure before then leaves the
        // flag set.
        aUtils.setFlashInProgress(aChannel, aProtocol, true);

        // The returned names are excluded from the application software zip below so these files
        // are not sent a second time.
        String vPartitionImageFileName = sendPartitionImage(pExecutingServiceConfig);
        String vBootDeliveryFileName = updateBoot(pExecutingServiceConfig);

        // Enabled only after partition image and boot are sent; every later zip send uses it, and
        // the setting stays on the shared protocol.
        this.separateHeaderAndPayload(true);

        ArrayList<String> vExcludeFilesAppSw = new ArrayList<String>();
        vExcludeFilesAppSw.add(vPartitionImageFileName);
        vExcludeFilesAppSw.add(vBootDeliveryFileName);
        sendAppSw(pExecutingServiceConfig, vExcludeFilesAppSw);

        ArrayList<String> vExcludeFilesFSP = new ArrayList<String>();
        ArrayList<String> vExcludeTags = new ArrayList<String>();
        vExcludeTags.add("SIMLOCK");
        vExcludeTags.add("CARRIER");
        vExcludeTags.add("RESETNONSECUREADB");

        // Tagged FSP file names become exclusions; if the FSP has none of these tags, nothing
        // extra is excluded.
        vExcludeFilesFSP.addAll(getUtils().getTagValues(pExecutingServiceConfig,
                pExecutingServiceConfig
                .getAttribute(ServiceFile.class, FileKey.FSP), vExcludeTags
                .toArray(new String[0])));
        // False skips the SIM lock activation check, so the SIMLOCK files stay excluded through
        // the list above.
        sendFSP(pExecutingServiceConfig, vExcludeFilesFSP, false);
        sendMSCDF(pExecutingServiceConfig);
        sendELabel(pExecutingServiceConfig);

        log("...data sent successfully.");

        // True also closes the S1 session once the flash-in-progress flag is cleared.
        finalizeService(pExecutingServiceConfig, true);

        return new ServiceResult(ServiceResultType.SUCCESSFUL);
    }
}
