package com.velnenor.swup.device.io.fxtool.servicelogic.sm8150;

import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogic;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;

/**
 * Common steps of the SM8150 service logics: the shared FxTool steps with the SM8150 partition names
 * and slot command.
 */
abstract class FXTSM8150ServiceLogic extends FxToolServiceLogic {

    FXTSM8150ServiceLogic(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils, new FXTSM8150FileToPartitionMapper(), FXTSM8150Constants.SET_ACTIVE_PARTITION_A);
    }

    /**
     * Looks the protocol up through OSGi; the service logic factories use it.
     */
    FXTSM8150ServiceLogic() {
        super(new FXTSM8150FileToPartitionMapper(), FXTSM8150Constants.SET_ACTIVE_PARTITION_A);
    }
}
