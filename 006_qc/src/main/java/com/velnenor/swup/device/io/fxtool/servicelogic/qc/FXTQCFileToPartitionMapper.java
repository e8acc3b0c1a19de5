package com.velnenor.swup.device.io.fxtool.servicelogic.qc;

import com.velnenor.cs.device.io.fxtool.FileToPartitionMapper;

import java.util.Optional;

/**
 * The QC software files are named after their partitions ("boot_X-FLASH.sin" goes to boot), so
 * no name needs mapping.
 */
public class FXTQCFileToPartitionMapper implements FileToPartitionMapper {

    @Override
    public Optional<String> getPartitionByFileName(String pFileName) {
        return Optional.empty();
    }
}
