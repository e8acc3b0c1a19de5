package com.velnenor.swup.device.io.fxtool.servicelogic.sm6125;

import com.velnenor.cs.device.io.fxtool.FileToPartitionMapper;

import java.util.Optional;

/**
 * The SM6125 software files are named after their partitions ("boot_X-FLASH.sin" goes to boot), so
 * no name needs mapping.
 */
public class FXTSM6125FileToPartitionMapper implements FileToPartitionMapper {

    @Override
    public Optional<String> getPartitionByFileName(String pFileName) {
        return Optional.empty();
    }
}
