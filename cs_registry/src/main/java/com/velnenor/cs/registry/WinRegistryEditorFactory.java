package com.velnenor.cs.registry;

import com.sun.jna.Platform;

import java.util.Optional;

/**
 * Gives the registry editor of this machine; there is none when not on Windows.
 */
public final class WinRegistryEditorFactory {

    private static WinRegistryEditor aRegistryEditor = Platform.isWindows() ? new Advapi32RegistryEditor() : null;

    private WinRegistryEditorFactory() {
    }

    /**
     * Gives the registry editor.
     *
     * @return the editor, or empty when this is not Windows
     */
    public static Optional<WinRegistryEditor> getRegistryEditor() {
        return Optional.ofNullable(aRegistryEditor);
    }

    /**
     * Replaces the editor that {@link #getRegistryEditor()} gives; for tests, which have no Windows registry.
     *
     * @param pRegistryEditor the editor to give, or null for none
     */
    public static void setRegistryEditor(WinRegistryEditor pRegistryEditor) {
        aRegistryEditor = pRegistryEditor;
    }
}
