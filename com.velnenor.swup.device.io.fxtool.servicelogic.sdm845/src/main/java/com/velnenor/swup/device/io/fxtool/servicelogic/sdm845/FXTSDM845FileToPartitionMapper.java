package com.velnenor.swup.device.io.fxtool.servicelogic.sdm845;

import com.velnenor.swup.device.io.fxtool.servicelogic.sm6350.FXTSM6350FileToPartitionMapper;

/**
 * Maps delivery file names to SDM845 partitions by name prefix, as the Qualcomm map of SM6350
 * does: "kernel" gives boot, "adspso" dsp, "amss_fsg" fsg, "amss_fs_1" and "amss_fs_2" modemst1
 * and modemst2, "emptyta" TA, "keymaster64" keymaster, "memorystick" userdata and "ramdump"
 * rdimage; other names give none.
 */
public class FXTSDM845FileToPartitionMapper extends FXTSM6350FileToPartitionMapper {
}
