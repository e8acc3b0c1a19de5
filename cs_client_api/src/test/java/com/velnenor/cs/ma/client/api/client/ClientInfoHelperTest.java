/*
 * Checks that ClientInfoHelper builds its ClientInfo from the shipped settings resource by loading
 * that resource itself and comparing each value, and that repeated calls return one shared
 * instance.
 */
package com.velnenor.cs.ma.client.api.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class ClientInfoHelperTest {

    @Test
    void readsTheShippedSettingsFile() throws Exception {
        Properties vSettings = new Properties();
        // Expected values come from the file itself, so the test follows whatever it holds instead
        // of fixing them in code.
        try (InputStream vIn = ClientInfoHelper.class.getResourceAsStream(ClientInfoHelper.SETTINGS_FILE)) {
            vSettings.load(vIn);
        }

        ClientInfo vInfo = ClientInfoHelper.getClientInfo();

        assertEquals(vSettings.getProperty("friendly.name"), vInfo.getFriendlyName());
        assertEquals(vSettings.getProperty("version"), vInfo.getVersion().getVersion());
        assertEquals(vSettings.getProperty("application.id"), vInfo.getApplicationId());
        assertEquals(vSettings.getProperty("latest.installer"), vInfo.getLatestInstaller());
        assertTrue(vInfo.isSupported(OptionalFunction.DIAGNOSTICS_COLLECTION));
        assertFalse(vInfo.isEmma() || vInfo.isFlashTool());
        // A second call must give the identical object, not just an equal one.
        assertSame(vInfo, ClientInfoHelper.getClientInfo());
    }
}
