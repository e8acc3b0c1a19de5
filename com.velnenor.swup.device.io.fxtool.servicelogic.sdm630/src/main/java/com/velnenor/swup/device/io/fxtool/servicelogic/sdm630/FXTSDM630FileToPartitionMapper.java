/*
 * Maps an FxTool file name to the device partition it should be written to. It tests the name
 * against a fixed list of case-sensitive prefixes in order and returns the first matching
 * partition name, or an empty Optional when none matches. The Refurbish, SU and SUCE service
 * logics each create one and pass it to their boot, AppSw and FSP send steps.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sdm630;

import com.velnenor.cs.device.io.fxtool.FileToPartitionMapper;

import java.util.Optional;

/**
 * A Map between the name of the file and the partition to performed the operation
 *
 */
public class FXTSDM630FileToPartitionMapper implements FileToPartitionMapper {

    /**
     * These are the partition names as the device expects them, and several differ from the file
     * prefix that selects them: a file starting "kernel" goes to "boot", and one starting
     * "memorystick" goes to "userdata".
     */
    private static final String USER_DATA_PARTITION = "userdata";
    private static final String ADSPSO_PARTITION_NAME = "dsp";
    private static final String KERNEL_PARTITION_NAME = "boot";
    private static final String BOOTLOADER_PARTITION_NAME = "bootloader";
    private static final String RAMDUMP_PARTITION_NAME = "rdimage";
    private static final String FSG_PARTITION_NAME = "fsg";
    private static final String MODEMST2_PARTITION_NAME = "modemst2";
    private static final String MODEMST1_PARTITION_NAME = "modemst1";
    private static final String TA_PARTITION_NAME = "TA";
    private static final String KEYMASTER_PARTITION_NAME = "keymaster";

    
    @Override
    public Optional<String> getPartitionByFileName(String pFileName) {
        // A null name throws NullPointerException here, while an empty name matches no prefix and
        // falls through to the empty result.
        if (pFileName.startsWith("adspso")) {
            return Optional.of(ADSPSO_PARTITION_NAME);
        } else if (pFileName.startsWith("bootloader")) {
            return Optional.of(BOOTLOADER_PARTITION_NAME);
        } else if (pFileName.startsWith("kernel")) {
            return Optional.of(KERNEL_PARTITION_NAME);
        } else if (pFileName.startsWith("ramdump")) {
            return Optional.of(RAMDUMP_PARTITION_NAME);
        } else if (pFileName.startsWith("amss_fsg")) {
            return Optional.of(FSG_PARTITION_NAME);
        } else if (pFileName.startsWith("amss_fs_2")) {
            return Optional.of(MODEMST2_PARTITION_NAME);
        } else if (pFileName.startsWith("amss_fs_1")) {
            return Optional.of(MODEMST1_PARTITION_NAME);
        } else if (pFileName.startsWith("emptyta")) {
            return Optional.of(TA_PARTITION_NAME);
        } else if (pFileName.startsWith("keymaster64")) {
            return Optional.of(KEYMASTER_PARTITION_NAME);
        } else if (pFileName.startsWith("memorystick")) {
            return Optional.of(USER_DATA_PARTITION);
        } else {
            // An unrecognised file gets no partition, so "modem.bin" returns empty.
            return Optional.empty();
        }
    }

}
