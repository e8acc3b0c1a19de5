/*
 * Reads string and DWORD values under a registry root by wrapping the root's predefined handle in
 * a JNA HKEY and calling Advapi32Util. Each read first checks that the value exists and gives null
 * or -1 when it does not.
 */
package com.velnenor.cs.registry;

import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.WinReg.HKEY;

/**
 * Reads the registry of this Windows machine through Advapi32.
 */
class Advapi32RegistryEditor implements WinRegistryEditor {

    @Override
    public String getKeyVal(WinRegistryKey pRoot, String pPath, String pKey) {
        HKEY vRoot = new HKEY(pRoot.getHandle());
        if (!Advapi32Util.registryValueExists(vRoot, pPath, pKey)) {
            return null;
        }
        return Advapi32Util.registryGetStringValue(vRoot, pPath, pKey);
    }

    @Override
    public long getIntegerKeyVal(WinRegistryKey pRoot, String pPath, String pKey) {
        HKEY vRoot = new HKEY(pRoot.getHandle());
        if (!Advapi32Util.registryValueExists(vRoot, pPath, pKey)) {
            return -1L;
        }
        return Advapi32Util.registryGetIntValue(vRoot, pPath, pKey);
    }
}
