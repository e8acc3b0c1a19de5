package com.velnenor.swup.device.io.fxtool.servicelogic.sm8150;

import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;

import java.io.IOException;

/**
 * FXTool Aged Battery Reset service logic class for FXTSM8150.
 */
class FXTSM8150AgedBatteryReset extends FXTSM8150ServiceLogic
{
    /**
     * Constructs a FXTSM8150AgedBatteryReset instance.
     *
     * @param pProtocol The FX Tool protocol
     * @param pServiceLogicUtils A proxy to several utils methods
     */
    FXTSM8150AgedBatteryReset(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils)
    {
        super( pProtocol, pServiceLogicUtils );
    }

    /**
     * Default constructor.
     */
    FXTSM8150AgedBatteryReset()
    {
    }

    /**
     * Performs the Aged Battery Reset Service.
     *
     * @param pContext The executing context
     * @param pConfig The executing service configuration
     * @return ServiceResult
     * @throws IOException if an I/O error occurs
     */
    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig) throws IOException
    {
        // Default result, kept if anything below throws before the reset is sent.
        ServiceResult vResult = new ServiceResult( ServiceResultType.NOT_APPLICABLE );
        try
        {
            // Runs before any call below uses the channel or protocol.
            initService( pContext );

            log("Sending data to the device...");
            sendAgedBatteryReset( pConfig );
            log("...data sent successfully.");

            log("Finalizing service. Please allow up to 10 minutes for this step...");

            // Reached only when the reset was sent without throwing.
            vResult = new ServiceResult( ServiceResultType.SUCCESSFUL );
        }
        finally
        {
            // Runs on every exit, attempting shutdown and letting the utility replace the result.
            // An exception in flight still propagates.
            vResult = getUtils().tryShutdownAndGetResult( this.getChannel(), this.getProtocol(), vResult );
            setLoaderLogs( pConfig );
        }
        // Logged only on normal completion.
        log("...successfully finalized.");

        return vResult;
    }
}
