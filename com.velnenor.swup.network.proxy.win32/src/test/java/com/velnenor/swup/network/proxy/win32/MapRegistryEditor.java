/*
 * Keeps registry values in a map keyed by root, path and name joined with backslashes. The put
 * method always files values under the current-user root.
 */
package com.velnenor.swup.network.proxy.win32;

import com.velnenor.cs.registry.WinRegistryEditor;
import com.velnenor.cs.registry.WinRegistryKey;

import java.util.HashMap;
import java.util.Map;

/** Registry stand-in: values kept in memory under "root\path\name". */
class MapRegistryEditor implements WinRegistryEditor {

    private final Map<String, Object> aValues = new HashMap<>();

    MapRegistryEditor put(String pPath, String pKey, Object pValue) {
        aValues.put(WinRegistryKey.KEY_CURRENT_USER + "\\" + pPath + "\\" + pKey, pValue);
        return this;
    }

    @Override
    public String getKeyVal(WinRegistryKey pRoot, String pPath, String pKey) {
        return (String) aValues.get(pRoot + "\\" + pPath + "\\" + pKey);
    }

    @Override
    public long getIntegerKeyVal(WinRegistryKey pRoot, String pPath, String pKey) {
        // A missing integer value reads as -1, and a missing string reads as null.
        return (Long) aValues.getOrDefault(pRoot + "\\" + pPath + "\\" + pKey, -1L);
    }
}
