package com.velnenor.cs.registry;

/**
 * Reads values from the Windows registry.
 */
public interface WinRegistryEditor {

    /**
     * Reads a string value.
     *
     * @param pRoot the root key
     * @param pPath the path of the key under the root, separated by backslashes
     * @param pKey the name of the value
     * @return the value, or null if it does not exist
     */
    String getKeyVal(WinRegistryKey pRoot, String pPath, String pKey);

    /**
     * Reads a DWORD value.
     *
     * @param pRoot the root key
     * @param pPath the path of the key under the root, separated by backslashes
     * @param pKey the name of the value
     * @return the value, or -1 if it does not exist
     */
    long getIntegerKeyVal(WinRegistryKey pRoot, String pPath, String pKey);
}
