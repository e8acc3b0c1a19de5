package com.velnenor.swup.device.io.fxtool.servicelogic.sm6350;

import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogic;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;

/**
 * Common steps of the SM6350 service logics: the shared FxTool steps with the SM6350 partition names
 * and slot command.
 */
abstract class FXTSM6350ServiceLogic extends FxToolServiceLogic {

    FXTSM6350ServiceLogic(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils, new FXTSM6350FileToPartitionMapper(), FXTSM6350Constants.SET_ACTIVE_SLOT_A);
    }

    /**
     * Looks the protocol up through OSGi; the service logic factories use it.
     */
    FXTSM6350ServiceLogic() {
        super(new FXTSM6350FileToPartitionMapper(), FXTSM6350Constants.SET_ACTIVE_SLOT_A);
    }
}
