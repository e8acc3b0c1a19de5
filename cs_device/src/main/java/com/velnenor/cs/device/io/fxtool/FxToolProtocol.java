package com.velnenor.cs.device.io.fxtool;

import com.velnenor.cs.ma.client.api.FxToolService;
import com.velnenor.cs.ma.client.api.fxtool.FxToolSession.SystemIdentifier;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

/**
 * The FxTool protocol: opens FxTool channels to devices and reads what the service logics need
 * from them. Registered as an OSGi service under the name
 * {@link FxToolConstants#PROTOCOL_FXTOOL}.
 */
public class FxToolProtocol {

    /** The version of the partition list that is asked for. */
    private static final byte PARTITION_INFO_VERSION = 5;
    /** The loader information that lists the rollback counters, one a line. */
    private static final String ROLLBACK_COUNTERS = "TYPE=\"ROLLBACK_COUNTERS\";";

    private final Supplier<FxToolService> aFxToolService;

    /**
     * @param pFxToolService gives the FxTool service, or null while there is none
     */
    public FxToolProtocol(Supplier<FxToolService> pFxToolService) {
        aFxToolService = pFxToolService;
    }

    /**
     * @param pPortName the port the device is connected to
     * @return a channel over a new session to the device
     * @throws IOException if the session could not be opened
     */
    public FxToolChannel openChannel(String pPortName) throws IOException {
        FxToolService vService = aFxToolService.get();
        if (vService == null) {
            throw new IOException("No FxTool service to open " + pPortName);
        }
        return new FxToolChannel(vService.startSession(pPortName));
    }

    /**
     * @param pChannel the channel to the device
     * @return the device's boot information
     * @throws IOException if it could not be read
     */
    public String getBootInfo(FxToolChannel pChannel) throws IOException {
        return pChannel.getSession().getBootInfo();
    }

    /**
     * @param pChannel the channel to the device
     * @param pRefresh true to read it again from the device
     * @return the device's system information
     * @throws IOException if it could not be read
     */
    public String getSystemInfo(FxToolChannel pChannel, boolean pRefresh) throws IOException {
        return pChannel.getSession().getSystemInfo(pRefresh);
    }

    /**
     * @param pChannel the channel to the device
     * @return the device's system information as the backend signs it (UTF-8)
     * @throws IOException if it could not be read
     */
    public byte[] getSystemInfoBytes(FxToolChannel pChannel) throws IOException {
        return getSystemInfo(pChannel, false).getBytes(StandardCharsets.UTF_8);
    }

    /**
     * @param pChannel the channel to the device
     * @return the names of the device's partitions
     * @throws IOException if they could not be read
     */
    public List<String> getPartitionInfoData(FxToolChannel pChannel) throws IOException {
        return pChannel.getSession().getPartitionInfoData(PARTITION_INFO_VERSION);
    }

    /**
     * @param pChannel the channel to the device
     * @return the device's default security ("ON" or "OFF"), if it gives it
     * @throws IOException if it could not be read
     */
    public Optional<String> getDefaultSecurity(FxToolChannel pChannel) throws IOException {
        return pChannel.getSession().getSystemIdentifierValue(SystemIdentifier.DEFAULT_SECURITY, false);
    }

    /**
     * @param pChannel the channel to the device
     * @return the device's rollback counters, the vbmeta counter first
     * @throws IOException if they could not be read
     */
    public List<String> getRollbackCounters(FxToolChannel pChannel) throws IOException {
        String vCounters = new String(pChannel.getSession().getLoaderInfo(ROLLBACK_COUNTERS),
            StandardCharsets.UTF_8).trim();
        return vCounters.isEmpty() ? List.of() : List.of(vCounters.split("\\s*\\n\\s*"));
    }
}
