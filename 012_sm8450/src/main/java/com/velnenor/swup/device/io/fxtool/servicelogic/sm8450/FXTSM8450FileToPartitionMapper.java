package com.velnenor.swup.device.io.fxtool.servicelogic.sm8450;

import com.velnenor.cs.device.io.fxtool.FileToPartitionMapper;

import java.util.Optional;

/**
 * The SM8450 software files are named after their partitions ("boot_X-FLASH.sin" goes to boot), so
 * no name needs mapping.
 */
public class FXTSM8450FileToPartitionMapper implements FileToPartitionMapper {

    @Override
    public Optional<String> getPartitionByFileName(String pFileName) {
        return Optional.empty();
    }
}
