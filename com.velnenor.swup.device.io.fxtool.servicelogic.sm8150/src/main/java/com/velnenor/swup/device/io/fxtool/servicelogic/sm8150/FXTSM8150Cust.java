/*
 * Runs the Customize service on an FXTSM8150 device. After initService it writes the partition
 * image, boot, application software, FSP, e-label and build properties. It then makes slot a
 * active, clears the flash-in-progress flag, sets the flash timestamp and syncs. Finally it signs
 * the simlock as an activation step when required. A single partition info list and
 * file-to-partition mapper are read once and passed to each flashing step. In every case the
 * finally block lets the utils shut down and derive the final result, and it stores the loader
 * logs.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sm8150;

import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.SignSimlockException;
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

/**
 * FXTool Customize service logic class for FXTSM8150.
 */
class FXTSM8150Cust extends FXTSM8150ServiceLogic
{
    /**
     * Constructs a FXTSM8150Cust instance using protocol utils values.
     *
     * @param pFxToolProtocol The FX Tool protocol
     * @param pServiceLogicUtils A proxy to several utils methods
     */
    FXTSM8150Cust(FxToolProtocol pFxToolProtocol, FxToolServiceLogicUtils pServiceLogicUtils)
    {
        super( pFxToolProtocol, pServiceLogicUtils );
    }

    /**
     * Default constructor.
     */
    FXTSM8150Cust()
    {
    }

    /**
     * Performs the Customize service.
     *
     * @param pContext The executing context
     * @param pConfig The executing service configuration
     * @return ServiceResult
     * @throws IOException if an I/O error occurs
     * @throws SAXException if a parsing error occurs
     * @throws ParserConfigurationException if parsing fails
     * @throws TamperSimlockException if the tamper simlock is broken
     * @throws ServiceMisconfiguredException if wrong parameters supplied
     * @throws SignSimlockException if simlock signing fails
     */
    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig)
            throws IOException, SAXException, ParserConfigurationException, TamperSimlockException,
                   ServiceMisconfiguredException, SignSimlockException
    {
        // Assigned from the return value of sendFSP. When true, it opens the activation block
        // further down, provided the other two conditions also hold.
        boolean vActivationRequired;
        // Stays NOT_APPLICABLE if any step throws before the result is computed. That value is
        // what the finally block then passes to tryShutdownAndGetResult.
        ServiceResult vResult = new ServiceResult( ServiceResultType.NOT_APPLICABLE );
        try
        {
            initService( pContext );

            log( "Sending data to the device..." );
            // Called before the flash-in-progress flag is set and before any image is sent.
            storeRCADiagnosticsFailSafe();
            // The flag is cleared only after build properties and the active slot are written. If
            // a step throws in between, the flag stays set, because the finally block does not
            // reset it.
            getUtils().setFlashInProgress(getChannel(), getProtocol(), true);
            Optional<String> vPartitionImageFileName = sendPartitionImage( pConfig );

            // Read once, after the partition image step, and shared with the mapper by the boot,
            // application software, FSP, e-label and build property steps.
            List<String> vPartitionInfoData = getProtocol().getPartitionInfoData( this.getChannel() );
            FXTSM8150FileToPartitionMapper vFileToPartitionMapper = new FXTSM8150FileToPartitionMapper();
            Optional<String> vBootDeliveryFileName = updateBoot( pConfig, vPartitionInfoData, vFileToPartitionMapper );

            // File names returned by the partition image and boot steps go into the list passed to
            // sendAppSw. An empty Optional adds nothing, so the list holds zero, one or two names.
            List<String> vExcludeFilesAppSw = new ArrayList<>();
            vPartitionImageFileName.ifPresent( vExcludeFilesAppSw::add );
            vBootDeliveryFileName.ifPresent( vExcludeFilesAppSw::add );
            sendAppSw( pConfig, vExcludeFilesAppSw, vPartitionInfoData, vFileToPartitionMapper );

            List<String> vExcludeFilesFSP = new ArrayList<>();
            // FSP gets an empty exclusion list and true as its third argument, whereas the ETS
            // service passes false. Only here is the return value used.
            vActivationRequired = sendFSP( pConfig, vExcludeFilesFSP, true, vPartitionInfoData, vFileToPartitionMapper);

            sendELabel( pConfig, vPartitionInfoData );
            log( "...data sent successfully." );

            log( "Finalizing service. Please allow up to 10 minutes for this step..." );
            sendBuildProperties( pConfig, vPartitionInfoData );
            // Slot a is made active only after all images and the build properties have been
            // written.
            getUtils().setActivePartition(getChannel(), getProtocol(), FXTSM8150Constants.SET_ACTIVE_PARTITION_A);
            getUtils().setFlashInProgress(getChannel(), getProtocol(), false);
            getUtils().setFlashTimestamp( getChannel(), getProtocol() );
            getUtils().synch( this.getChannel(), this.getProtocol() );
            log( "...successfully finalized." );
            boolean vActivationPerformed = false;
            // Because && stops at the first false operand, checkOnline is called only when
            // activation is required and not skipped.
            if ( vActivationRequired && !pContext.shouldSkipActivation() && pContext.checkOnline() )
            {
                log( "Activation ongoing..." );
                log( "Sending data to the device..." );
                getUtils().signSimlock( this.getChannel(), pContext, pConfig, this.getProtocol(),
                                        this.getIdentifiers().getIMEI(),
                                        this.getProtocol().getSystemInfoBytes(this.getChannel()) );
                log( "...data sent successfully." );
                // The possible outcomes are as follows. If activation is required and performed,
                // the call is getCustomizeResult(false, true). If it is skipped or the device is
                // offline, the call is (true, false). If sendFSP returned false, the call is
                // (false, false).
                vActivationRequired = false;
                vActivationPerformed = true;
            }

            vResult = getUtils().getCustomizeResult( vActivationRequired, vActivationPerformed );
        }
        finally
        {
            // Runs on success and on exceptions alike. On an exception vResult is still
            // NOT_APPLICABLE, and the exception continues to propagate after the loader logs are
            // stored.
            vResult = getUtils().tryShutdownAndGetResult( this.getChannel(), this.getProtocol(), vResult );
            setLoaderLogs( pConfig );
        }
        return vResult;
    }
}
