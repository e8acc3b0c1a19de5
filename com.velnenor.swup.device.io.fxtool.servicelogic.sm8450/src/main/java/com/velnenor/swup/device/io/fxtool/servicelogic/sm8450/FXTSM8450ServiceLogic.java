package com.velnenor.swup.device.io.fxtool.servicelogic.sm8450;

import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogic;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;

/**
 * Common steps of the SM8450 service logics: the shared FxTool steps with the SM8450 partition names
 * and slot command.
 */
abstract class FXTSM8450ServiceLogic extends FxToolServiceLogic {

    FXTSM8450ServiceLogic(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils, new FXTSM8450FileToPartitionMapper(), FXTSM8450Constants.SET_ACTIVE_SLOT_A);
    }

    /**
     * Looks the protocol up through OSGi; the service logic factories use it.
     */
    FXTSM8450ServiceLogic() {
        super(new FXTSM8450FileToPartitionMapper(), FXTSM8450Constants.SET_ACTIVE_SLOT_A);
    }
}
