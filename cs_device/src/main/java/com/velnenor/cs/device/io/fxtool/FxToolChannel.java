package com.velnenor.cs.device.io.fxtool;

import com.velnenor.cs.ma.client.api.fxtool.FxToolSession;

/**
 * The channel to a device over an FxTool session. It is attached to the device's generic
 * channel as a sub-channel.
 */
public class FxToolChannel {

    private final FxToolSession aSession;

    /**
     * @param pSession the open session to the device
     */
    public FxToolChannel(FxToolSession pSession) {
        aSession = pSession;
    }

    /**
     * @return the session to the device
     */
    public FxToolSession getSession() {
        return aSession;
    }

    /**
     * @param <T> the type of the channel
     * @param pType the type of the channel
     * @return this channel if it is of the type, else null; an FxTool channel has no channels of
     *         its own attached
     */
    public <T> T getSubChannel(Class<T> pType) {
        return pType.isInstance(this) ? pType.cast(this) : null;
    }

    @Override
    public String toString() {
        return "FxTool channel " + aSession.getHandle();
    }
}
