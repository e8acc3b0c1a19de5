package com.velnenor.swup.device.io.fxtool.servicelogic.sdm845;

import com.velnenor.cs.device.io.fxtool.FileToPartitionMapper;

import java.util.Optional;

/**
 * The SDM845 software files are named after their partitions ("boot_X-FLASH.sin" goes to boot), so
 * no name needs mapping.
 */
public class FXTSDM845FileToPartitionMapper implements FileToPartitionMapper {

    @Override
    public Optional<String> getPartitionByFileName(String pFileName) {
        return Optional.empty();
    }
}
