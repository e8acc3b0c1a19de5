/*
 * Runs the Embedded Test Software service. It writes the partition image, boot, application
 * software and FSP, makes slot a active, writes build properties, syncs and reports SUCCESSFUL.
 * Unlike Customize, it sets no flash-in-progress flag, writes no e-label and timestamp, and
 * performs no activation. Files named under the SIMLOCK, CARRIER and RESETNONSECUREADB tags of the
 * ETS_APP_SW and ETS_FSP service files are kept out of the matching send step. Files already
 * handled by the partition image and boot steps are kept out as well.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sm8150;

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
import java.util.List;
import java.util.Optional;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * FXTool Embedded Test Software service logic class for FXTSM8150.
 */
class FXTSM8150ETS extends FXTSM8150ServiceLogic
{
    /**
     * Constructs a FXTSM8150ETS instance using protocol utils values.
     *
     * @param pFxToolProtocol The FX Tool protocol
     * @param pServiceLogicUtils A proxy to several utils methods
     */
    FXTSM8150ETS(FxToolProtocol pFxToolProtocol, FxToolServiceLogicUtils pServiceLogicUtils)
    {
        super( pFxToolProtocol, pServiceLogicUtils );
    }

    /**
     * Default constructor.
     */
    FXTSM8150ETS()
    {
    }

    /**
     * Performs the Embedded Test Software service.
     *
     * @param pContext The executing context
     * @param pConfig The executing service configuration
     * @return ServiceResult
     * @throws IOException if an I/O error occurs
     * @throws SAXException if a parsing error occurs
     * @throws ParserConfigurationException if parsing fails
     * @throws TamperSimlockException if the tamper simlock is broken
     * @throws ServiceMisconfiguredException if wrong parameters supplied
     */
    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig)
            throws IOException, SAXException, ParserConfigurationException, TamperSimlockException,
                   ServiceMisconfiguredException
    {
        // Stays NOT_APPLICABLE when a step throws; tryShutdownAndGetResult in the finally block
        // then derives the final result from it.
        ServiceResult vResult = new ServiceResult( ServiceResultType.NOT_APPLICABLE );
        try
        {
            initService( pContext );

            log( "Sending data to the device..." );
            Optional<String> vPartitionImageFileName = sendPartitionImage( pConfig );

            // Read after the partition image step and shared, together with the single mapper, by
            // the boot, application software, FSP and build property steps.
            List<String> vPartitionInfoData = getProtocol().getPartitionInfoData( this.getChannel() );
            FXTSM8150FileToPartitionMapper vFileToPartitionMapper = new FXTSM8150FileToPartitionMapper();
            Optional<String> vBootDeliveryFileName = updateBoot( pConfig, vPartitionInfoData, vFileToPartitionMapper);

            // The same three tags are applied to both the application software file and the FSP
            // file. getTagValues returns the values listed under those tags in the given service
            // file.
            List<String> vExcludeTags = new ArrayList<>();
            vExcludeTags.add(FXTSM8150Constants.UPDATE_XML_SIMLOCK);
            vExcludeTags.add(FXTSM8150Constants.UPDATE_XML_CARRIER);
            vExcludeTags.add(FXTSM8150Constants.UPDATE_XML_RESETNONSECUREADB);
            List<String> vExcludeFilesAppSw = new ArrayList<>();
            // An empty Optional adds nothing, so these two steps contribute zero to two names
            // before the tag values are appended.
            vPartitionImageFileName.ifPresent( vExcludeFilesAppSw::add );
            vBootDeliveryFileName.ifPresent( vExcludeFilesAppSw::add );
            vExcludeFilesAppSw.addAll(getUtils().getTagValues(pConfig,
                                                              pConfig.getAttribute(ServiceFile.class, FileKey.ETS_APP_SW),
                                                              vExcludeTags.toArray(new String[0])));
            sendAppSw( pConfig, vExcludeFilesAppSw, vPartitionInfoData, vFileToPartitionMapper );

            List<String> vExcludeFilesFSP = new ArrayList<>();
            // The FSP exclusion list holds only the tag values from the ETS_FSP file; names from
            // the partition image and boot steps are not added here.
            vExcludeFilesFSP.addAll(getUtils().getTagValues(pConfig,
                                                            pConfig.getAttribute(ServiceFile.class, FileKey.ETS_FSP),
                                                            vExcludeTags.toArray(new String[0])));
            // False is passed where Customize passes true, and the returned activation flag is
            // discarded.
            sendFSP( pConfig, vExcludeFilesFSP, false, vPartitionInfoData, vFileToPartitionMapper );

            log( "...data sent successfully." );
            log( "Finalizing service. Please allow up to 10 minutes for this step..." );
            // Here the active slot is set before the build properties are written, the reverse of
            // the order used by Customize.
            getUtils().setActivePartition(getChannel(), getProtocol(), FXTSM8150Constants.SET_ACTIVE_PARTITION_A );

            sendBuildProperties( pConfig, vPartitionInfoData );
            getUtils().synch( this.getChannel(), this.getProtocol() );

            vResult = new ServiceResult( ServiceResultType.SUCCESSFUL );
        }
        finally
        {
            vResult = getUtils().tryShutdownAndGetResult( this.getChannel(), this.getProtocol(), vResult );
            setLoaderLogs( pConfig );
        }
        // Logged only when no exception escaped the try block, since an exception propagates once
        // the finally block completes.
        log( "...successfully finalized." );

        return vResult;
    }
}
