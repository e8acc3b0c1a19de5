package com.velnenor.swup.device.io.fxtool.servicelogic.sdm630;

import com.velnenor.cs.device.io.fxtool.VirtualPartitions;

import java.util.List;

/**
 * The SDM630 loader writes the TA image (emptyta) itself; the partition list does not name it.
 */
class FXTSDM630VirtualPartitions implements VirtualPartitions {

    @Override
    public List<String> getVirtualPartitions() {
        return List.of("TA");
    }
}
