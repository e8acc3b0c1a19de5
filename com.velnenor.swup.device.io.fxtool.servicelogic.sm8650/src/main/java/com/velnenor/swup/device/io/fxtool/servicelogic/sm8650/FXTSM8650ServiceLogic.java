package com.velnenor.swup.device.io.fxtool.servicelogic.sm8650;

import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogic;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;

/**
 * Common steps of the SM8650 service logics: the shared FxTool steps with the SM8650 partition names
 * and slot command.
 */
abstract class FXTSM8650ServiceLogic extends FxToolServiceLogic {

    FXTSM8650ServiceLogic(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils, new FXTSM8650FileToPartitionMapper(), FXTSM8650Constants.SET_ACTIVE_SLOT_A);
    }

    /**
     * Looks the protocol up through OSGi; the service logic factories use it.
     */
    FXTSM8650ServiceLogic() {
        super(new FXTSM8650FileToPartitionMapper(), FXTSM8650Constants.SET_ACTIVE_SLOT_A);
    }
}
