package com.velnenor.cs.ma.client.api;

import com.velnenor.cs.ma.client.api.fxtool.FxToolSession;

import java.io.IOException;

/**
 * Opens FxTool sessions to devices.
 */
public interface FxToolService {

    /**
     * @param pPortName the port the device is connected to
     * @return a session to the device
     * @throws IOException when the session cannot be opened
     */
    FxToolSession startSession(String pPortName) throws IOException;
}
