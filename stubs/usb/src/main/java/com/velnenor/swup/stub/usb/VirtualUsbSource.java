/*
 * Stand-in for the operating system's USB device layer: not a real device layer, made for this
 * project's tests and local runs on machines without phones.
 */
package com.velnenor.swup.stub.usb;

import com.velnenor.cs.osdeviceservice.api.DeviceNode;
import com.velnenor.cs.osdeviceservice.api.OSDeviceService;
import com.velnenor.cs.osdeviceservice.api.VidPid;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * A virtual USB source: each file {@code *.properties} in its folder is one plugged in device,
 * for example
 *
 * <pre>
 * vidpid=0fce:adde
 * location=1:3
 * speed=High
 * </pre>
 *
 * (VID and PID in hex; location the port, "controller:port"; speed optional, "High" if not
 * given). Creating the file plugs the device in, deleting it pulls it out.
 */
public class VirtualUsbSource implements OSDeviceService {

    private final File aFolder;

    /**
     * @param pFolder the folder of the device files; none plugged in while it does not exist
     */
    public VirtualUsbSource(File pFolder) {
        aFolder = pFolder;
    }

    /**
     * @throws IllegalArgumentException if a file lacks vidpid or location
     * @throws UncheckedIOException if a file cannot be read
     */
    @Override
    public List<DeviceNode> getDeviceNodes() {
        File[] vFiles = aFolder.listFiles((pDir, pName) -> pName.endsWith(".properties"));
        List<DeviceNode> vNodes = new ArrayList<>();
        if (vFiles != null) {
            Arrays.sort(vFiles);
            for (File vFile : vFiles) {
                vNodes.add(read(vFile));
            }
        }
        return vNodes;
    }

    private static DeviceNode read(File pFile) {
        Properties vDevice = new Properties();
        try (InputStream vIn = new FileInputStream(pFile)) {
            vDevice.load(vIn);
        } catch (IOException pEx) {
            throw new UncheckedIOException(pEx);
        }
        String vVidPid = vDevice.getProperty("vidpid", "");
        String vLocation = vDevice.getProperty("location");
        int vColon = vVidPid.indexOf(':');
        if (vColon < 0 || vLocation == null) {
            throw new IllegalArgumentException(pFile + " needs vidpid=<vid>:<pid> and location");
        }
        VidPid vId = new VidPid(Integer.parseInt(vVidPid.substring(0, vColon).trim(), 16),
            Integer.parseInt(vVidPid.substring(vColon + 1).trim(), 16));
        return new DeviceNode(vId, vLocation.trim(), vDevice.getProperty("speed", "High").trim());
    }
}
