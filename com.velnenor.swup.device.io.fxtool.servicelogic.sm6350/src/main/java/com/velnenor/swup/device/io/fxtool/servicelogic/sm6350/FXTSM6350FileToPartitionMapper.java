/*
 * Maps delivery file names to device partition names by prefix. A name maps to the partition of
 * the first table key it starts with. No key is a prefix of another, so at most one key can match,
 * and HashMap iteration order does not change the result.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sm6350;

import com.velnenor.cs.device.io.fxtool.FileToPartitionMapper;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * Maps delivery file names to device partition names.
 */
public class FXTSM6350FileToPartitionMapper implements FileToPartitionMapper {

    private static final String USER_DATA_PARTITION = "userdata";
    private static final String ADSPSO_PARTITION_NAME = "dsp";
    private static final String KERNEL_PARTITION_NAME = "boot";
    private static final String RAMDUMP_PARTITION_NAME = "rdimage";
    private static final String FSG_PARTITION_NAME = "fsg";
    private static final String MODEMST2_PARTITION_NAME = "modemst2";
    private static final String MODEMST1_PARTITION_NAME = "modemst1";
    private static final String TA_PARTITION_NAME = "TA";
    private static final String KEYMASTER_PARTITION_NAME = "keymaster";

    /**
     * Each mapper instance builds its own table.
     */
    private Map<String, String> partitionMaps = createMap();

    /**
     * Keys are file name prefixes and values are partition names. For example, "amss_fs_1" maps to
     * "modemst1" and "memorystick" maps to "userdata".
     */
    private static Map<String, String> createMap() {
        Map<String, String> map = new HashMap<>();
        map.put("adspso", ADSPSO_PARTITION_NAME);
        map.put("kernel", KERNEL_PARTITION_NAME);
        map.put("ramdump", RAMDUMP_PARTITION_NAME);
        map.put("amss_fsg", FSG_PARTITION_NAME);
        map.put("amss_fs_2", MODEMST2_PARTITION_NAME);
        map.put("amss_fs_1", MODEMST1_PARTITION_NAME);
        map.put("emptyta", TA_PARTITION_NAME);
        map.put("keymaster64", KEYMASTER_PARTITION_NAME);
        map.put("memorystick", USER_DATA_PARTITION);
        return map;
    }

    @Override
    public Optional<String> getPartitionByFileName(String fileName) {
        // Returns empty for a null name instead of throwing.
        if (fileName != null) {
            Optional<Map.Entry<String, String>> partitionEntry = partitionMaps.entrySet().stream()
                    .filter(entry -> fileName.startsWith(entry.getKey())).findFirst();
            if (partitionEntry.isPresent()) {
                // Every value in the table is a non-null constant, so a match always gives a
                // present Optional.
                return Optional.ofNullable(partitionEntry.get().getValue());
            }
        }
        return Optional.empty();
    }
}
