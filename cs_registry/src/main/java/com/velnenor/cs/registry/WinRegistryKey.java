package com.velnenor.cs.registry;

/**
 * The root keys of the Windows registry that values are read under.
 */
public enum WinRegistryKey {

    /** HKEY_CURRENT_USER. */
    KEY_CURRENT_USER(0x80000001);

    private final int aHandle;

    WinRegistryKey(int pHandle) {
        aHandle = pHandle;
    }

    /** The predefined Windows handle of this root key. */
    int getHandle() {
        return aHandle;
    }
}
