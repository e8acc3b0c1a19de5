package com.velnenor.swup.device.io.fxtool.servicelogic.sm6125;

import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogic;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;

/**
 * Common steps of the SM6125 service logics: the shared FxTool steps with the SM6125 partition names
 * and slot command.
 */
abstract class FXTSM6125ServiceLogic extends FxToolServiceLogic {

    FXTSM6125ServiceLogic(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils, new FXTSM6125FileToPartitionMapper(), FXTSM6125Constants.SET_ACTIVE_SLOT_A);
    }

    /**
     * Looks the protocol up through OSGi; the service logic factories use it.
     */
    FXTSM6125ServiceLogic() {
        super(new FXTSM6125FileToPartitionMapper(), FXTSM6125Constants.SET_ACTIVE_SLOT_A);
    }
}
