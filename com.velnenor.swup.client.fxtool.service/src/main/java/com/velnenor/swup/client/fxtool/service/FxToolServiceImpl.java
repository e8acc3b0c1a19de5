/*
 * Opens a FxTool session on a named port. It loads the native library if needed and gets a handle
 * for the SOMC fastboot loader at the log level stored in preferences. It then attaches a log
 * callback, opens the port, and wraps the handle and callback in FxToolSessionImpl.
 */
package com.velnenor.swup.client.fxtool.service;

import com.sonyericsson.cs.logging.LogPreferences;
import com.velnenor.cs.ma.client.api.FxToolService;
import com.velnenor.cs.ma.client.api.fxtool.FxToolSession;
import com.velnenor.cs.osgi.preferences.PreferenceStorage;
import com.velnenor.cs.osgi.preferences.PreferenceStorageProvider;
import com.sun.jna.Callback;
import com.sun.jna.Pointer;

import java.io.IOException;
import java.util.Optional;

/**
 * Implementation of the FxToolService.
 */
public class FxToolServiceImpl implements FxToolService {

    @Override
    public FxToolSession startSession(String pPortName) throws IOException {
        if (!FxToolNativeController.getInstance().isInitialized()) {
            FxToolNativeController.getInstance().initialize();
        }

        FxToolSession.LoaderType loaderType = FxToolSession.LoaderType.SOMC_FASTBOOT;
        int loaderInt = FxToolTypeMapper.getInstance().getLoaderIntegral(loaderType);
        int logLevelInt = FxToolTypeMapper.getInstance().getLogLevelIntegral(getLogLevelFromPrefStorage());

        int fxtoolHandle = FxToolExported.FXT_Main_GetHandleEx(null, loaderInt, logLevelInt);
        // Each of the three native calls here reports failure by returning 0, which becomes an
        // IOException.
        if (fxtoolHandle == 0) {
            throw new IOException("Could not get a FxTool handle");
        }
        // The callback is handed to the session with the handle, because JNA needs a live Java
        // reference for as long as native code may call it.
        Callback fxToolCallback = FxToolLogHandler.createLineLoggerCallback();
        if (FxToolExported.FXT_Main_SetLogCallback(fxToolCallback, Pointer.NULL, fxtoolHandle) == 0) {
            throw new IOException("Could not set callback for FXT LineLogger");
        }

        // The read timeout is 1000 ms and the write timeout is 4000 ms.
        if (FxToolExported.FXT_Comm_OpenWithTimeout(
                pPortName, 1000, 4000, fxtoolHandle) == 0) {
            throw new IOException("Could not open a FxTool connection");
        }

        return new FxToolSessionImpl(fxtoolHandle, fxToolCallback);
    }

    private FxToolSession.LogLevel getLogLevelFromPrefStorage() {
        Optional<PreferenceStorage> preferenceStorage =
                Optional.ofNullable(PreferenceStorageProvider.getStorageService());
        if (preferenceStorage.isPresent()) {
            // The stored name is upper-cased before valueOf, so "wrn" maps to WRN. A name that
            // matches no constant throws IllegalArgumentException.
            return FxToolSession.LogLevel.valueOf(preferenceStorage.get()
                    .getStringValue(LogPreferences.FXTOOL_LOG_LEVEL).toUpperCase());
        }
        // With no preference storage service available, the log level falls back to WRN.
        return FxToolSession.LogLevel.WRN;
    }
}
