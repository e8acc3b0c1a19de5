package com.velnenor.swup.device.io.fxtool.servicelogic.qc;

import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogic;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;

/**
 * Common steps of the QC service logics: the shared FxTool steps with the QC partition names
 * and slot command.
 */
abstract class FXTQCServiceLogic extends FxToolServiceLogic {

    FXTQCServiceLogic(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils, new FXTQCFileToPartitionMapper(), FXTQCConstants.SET_ACTIVE_SLOT_A);
    }

    /**
     * Looks the protocol up through OSGi; the service logic factories use it.
     */
    FXTQCServiceLogic() {
        super(new FXTQCFileToPartitionMapper(), FXTQCConstants.SET_ACTIVE_SLOT_A);
    }
}
