/*
 * Maps a delivery file name to the device partition it is written to by checking name prefixes in
 * a fixed order. Names with no known prefix yield an empty Optional.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.mt6762;

import com.velnenor.cs.device.io.fxtool.FileToPartitionMapper;

import java.util.Optional;

public class FXTMT6762FileToPartitionMapper implements FileToPartitionMapper {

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
        // Matching is case-sensitive, and a null name throws NullPointerException. No file name
        // can match two of these prefixes, so the order of the checks does not change the result.
        // For example, "kernel.img" maps to "boot" and "amss_fs_1.img" maps to "modemst1".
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
            // An empty Optional tells the caller that this mapper knows no partition for the name.
            return Optional.empty();
        }
    }
}
