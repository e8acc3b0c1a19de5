package com.velnenor.cs.ma.fc.device.channel;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The channel to one connected device. The protocol layers that talk to the device attach their
 * own channels to it as sub-channels.
 */
public class GenericChannel {

    private final USBLocation aUSBLocation;
    private final List<Object> aSubChannels = new CopyOnWriteArrayList<>();

    /**
     * @param pUSBLocation where the device is connected
     */
    public GenericChannel(USBLocation pUSBLocation) {
        aUSBLocation = pUSBLocation;
    }

    /**
     * @return where the device is connected
     */
    public USBLocation getUSBLocation() {
        return aUSBLocation;
    }

    /**
     * Attaches a protocol layer's channel to this one.
     *
     * @param pSubChannel the channel
     */
    public void addSubChannel(Object pSubChannel) {
        aSubChannels.add(pSubChannel);
    }

    /**
     * @param <T> the type of the sub-channel
     * @param pType the type of the sub-channel
     * @return the first attached sub-channel of that type, or null if none is attached
     */
    public <T> T getSubChannel(Class<T> pType) {
        for (Object vSubChannel : aSubChannels) {
            if (pType.isInstance(vSubChannel)) {
                return pType.cast(vSubChannel);
            }
        }
        return null;
    }
}
