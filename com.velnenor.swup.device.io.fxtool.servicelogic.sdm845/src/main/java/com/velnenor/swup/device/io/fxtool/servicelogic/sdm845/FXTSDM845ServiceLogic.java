package com.velnenor.swup.device.io.fxtool.servicelogic.sdm845;

import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogic;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;

/**
 * Common steps of the SDM845 service logics: the shared FxTool steps with the SDM845 partition names
 * and slot command.
 */
abstract class FXTSDM845ServiceLogic extends FxToolServiceLogic {

    FXTSDM845ServiceLogic(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils, new FXTSDM845FileToPartitionMapper(), FXTSDM845Constants.SET_ACTIVE_SLOT_A);
    }

    /**
     * Looks the protocol up through OSGi; the service logic factories use it.
     */
    FXTSDM845ServiceLogic() {
        super(new FXTSDM845FileToPartitionMapper(), FXTSDM845Constants.SET_ACTIVE_SLOT_A);
    }
}
