package com.velnenor.swup.device.io.fxtool.servicelogic.mt6762;

import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogic;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;

/**
 * Common steps of the MT6762 service logics: the shared FxTool steps with the MT6762 partition names
 * and slot command.
 */
abstract class FXTMT6762ServiceLogic extends FxToolServiceLogic {

    FXTMT6762ServiceLogic(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils, new FXTMT6762FileToPartitionMapper(), FXTMT6762Constants.SET_ACTIVE_PARTITION_A);
    }

    /**
     * Looks the protocol up through OSGi; the service logic factories use it.
     */
    FXTMT6762ServiceLogic() {
        super(new FXTMT6762FileToPartitionMapper(), FXTMT6762Constants.SET_ACTIVE_PARTITION_A);
    }
}
