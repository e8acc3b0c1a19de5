package com.velnenor.cs.device.io.fxtool;

import java.util.Optional;

/**
 * Tells which partition of a platform's devices a software file is written to.
 */
public interface FileToPartitionMapper {

    /**
     * @param pFileName the name of the file in its service file, e.g. "kernel_X-FLASH.sin"
     * @return the partition, e.g. "boot", or empty if the name tells none
     */
    Optional<String> getPartitionByFileName(String pFileName);
}
