package com.velnenor.swup.device.io.fxtool.servicelogic.sm8150;

import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.SignSimlockException;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.domain.service.ServiceType;

import java.io.IOException;

/**
 * FXTool Activation service logic class for FXTSM8150.
 */
class FXTSM8150Activation extends FXTSM8150ServiceLogic
{
    /**
     * Constructs a FXTSM8150Activation instance.
     *
     * @param pProtocol The FX Tool protocol
     * @param pServiceLogicUtils A proxy to several utils methods
     */
    FXTSM8150Activation(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils)
    {
        super( pProtocol, pServiceLogicUtils );
    }

    /**
     * Default constructor.
     */
    FXTSM8150Activation()
    {
    }

    /**
     * Performs the Activation Service.
     *
     * @param pContext The executing context
     * @param pConfig The executing service configuration
     * @return ServiceResult
     * @throws IOException if an I/O error occurs
     * @throws SignSimlockException if simlock signing fails
     */
    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig)
            throws IOException, SignSimlockException
    {
        // Default result, kept if anything below throws before the service completes.
        ServiceResult vResult = new ServiceResult( ServiceResultType.NOT_APPLICABLE );
        try
        {
            // Runs before any call below uses the channel, protocol or identifiers.
            initService( pContext );

            log( "Sending data to the device..." );
            // Signs the simlock using the device IMEI and the system info bytes read from the
            // channel at this point.
            getUtils().signSimlock( this.getChannel(), pContext, pConfig, this.getProtocol(),
                                    this.getIdentifiers().getIMEI(),
                                    this.getProtocol().getSystemInfoBytes(this.getChannel()) );
            log( "...data sent successfully." );

            log( "Finalizing service. Please allow up to 10 minutes for this step..." );
            // Reached only when signing returned without throwing.
            vResult = new ServiceResult( ServiceType.ACTIVATION, ServiceResultType.SUCCESSFUL, "Activation executed!" );
        }
        finally
        {
            // Runs on every exit. It attempts shutdown and lets the utility replace the result; an
            // exception already in flight still propagates afterwards.
            vResult = getUtils().tryShutdownAndGetResult( this.getChannel(), this.getProtocol(), vResult );
            setLoaderLogs( pConfig );
        }
        // Logged only on normal completion.
        log( "...successfully finalized." );

        return vResult;
    }
}
