/*
 * Checks that FileSystemHelper derives its paths from the OSGi configuration area. App data is
 * that area's parent, with a settings directory inside it, and temp is a directory beside the
 * configuration.
 */
package com.velnenor.swup.filesystem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileSystemHelperTest {

    @TempDir
    Path aInstall;

    @Test
    void appDataIsTheParentOfTheConfigurationAreaWithSettingsAndTemp() {
        // Set before getInstance so the paths resolve from it. Example: <tmp>/configuration gives
        // app data <tmp> and temp <tmp>/temp.
        System.setProperty("osgi.configuration.area", "file:" + aInstall.resolve("configuration"));
        FileSystemHelper vHelper = FileSystemHelper.getInstance();
        assertEquals(aInstall.toString(), vHelper.getAppDataPath());
        assertTrue(new File(vHelper.getAppDataPath(), "settings").isDirectory());
        assertEquals(aInstall.resolve("temp").toString(), vHelper.getTempPath());
        assertTrue(new File(vHelper.getTempPath()).isDirectory());
    }
}
