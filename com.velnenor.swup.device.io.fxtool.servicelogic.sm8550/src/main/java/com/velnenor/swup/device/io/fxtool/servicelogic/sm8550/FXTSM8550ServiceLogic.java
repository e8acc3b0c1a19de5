package com.velnenor.swup.device.io.fxtool.servicelogic.sm8550;

import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogic;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;

/**
 * Common steps of the SM8550 service logics: the shared FxTool steps with the SM8550 partition names
 * and slot command.
 */
abstract class FXTSM8550ServiceLogic extends FxToolServiceLogic {

    FXTSM8550ServiceLogic(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils, new FXTSM8550FileToPartitionMapper(), FXTSM8550Constants.SET_ACTIVE_SLOT_A);
    }

    /**
     * Looks the protocol up through OSGi; the service logic factories use it.
     */
    FXTSM8550ServiceLogic() {
        super(new FXTSM8550FileToPartitionMapper(), FXTSM8550Constants.SET_ACTIVE_SLOT_A);
    }
}
