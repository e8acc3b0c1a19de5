package com.velnenor.cs.device.io.fxtool;

import java.util.List;

/**
 * The partitions of a platform that are written although the device's partition list does not
 * name them (the loader places them itself).
 */
public interface VirtualPartitions {

    /**
     * @return the names of the virtual partitions
     */
    List<String> getVirtualPartitions();
}
