package com.velnenor.swup.ma.client.repair.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.velnenor.cs.ma.client.eventservice.api.EventListener;
import com.velnenor.swup.ma.client.repair.api.gui.GetPhoneInfoResult;
import com.velnenor.swup.ma.client.repair.api.types.FirmwareVersion;
import com.velnenor.swup.ma.client.repair.api.types.PhoneInformation;
import com.velnenor.swup.ma.client.repair.events.DeviceConnectionChangeEvent;
import com.velnenor.swup.ma.client.repair.phone.PhoneManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;

/**
 * The phone category's wizard on Connect, as its device listener drives it when phones come and go.
 */
class DevicePhoneTabletTest {

    /** Runs at once what is queued for the UI thread; made without its constructor, so without a display. */
    static class ImmediateDisplay extends Display {
        @Override
        public void asyncExec(Runnable pRunnable) {
            pRunnable.run();
        }
    }

    /**
     * A phone whose TAC is blocked is shown on Device status with no software; unplugged, the
     * wizard steps back to Connect, so the next phone is shown on Device status, not repaired.
     */
    @Test
    void anUnpluggedBlockedPhoneStepsBackToConnect() throws Exception {
        List<String> vSteps = new ArrayList<>();
        ClientGUI vGUI = new ClientGUI() {
            @Override
            public void nextStep() {
                vSteps.add("next");
            }

            @Override
            public void previousStep() {
                vSteps.add("back");
            }

            @Override
            public void updateDeviceInfo(String pModel, String pCurrent, String pUpdate, boolean pCommercial) {
            }

            @Override
            public void setIdentifying(boolean pValue) {
            }
        };
        Field vUnsafe = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        vUnsafe.setAccessible(true);
        vGUI.aDisplay = (Display) ((sun.misc.Unsafe) vUnsafe.get(null)).allocateInstance(ImmediateDisplay.class);
        DevicePhoneTablet vCategory = new DevicePhoneTablet(vGUI);
        vCategory.startDeviceChangedListener();
        Field vField = DeviceBase.class.getDeclaredField("aDeviceChangedListener");
        vField.setAccessible(true);
        EventListener vListener = (EventListener) vField.get(vCategory);

        vListener.handleEvent(new DeviceConnectionChangeEvent(PhoneManager.createDeviceConnection("1:7", true), false));
        identified(vCategory);
        vListener.handleEvent(new DeviceConnectionChangeEvent(PhoneManager.createDeviceConnection("1:7", false), true));
        vListener.handleEvent(new DeviceConnectionChangeEvent(PhoneManager.createDeviceConnection("1:7", true), false));
        identified(vCategory);
        assertEquals(List.of("next", "back", "next"), vSteps);
    }

    /** The identification result reaches the category, as DeviceInfoCallback hands it over. */
    private static void identified(DeviceBase pCategory) {
        PhoneInformation vPhone = new PhoneInformation();
        vPhone.setFirmwareVersion(new FirmwareVersion("?", "47.1.A.0.9", "?", "47.1.A.0.9", "?"));
        pCategory.aDeviceInfoResult = new GetPhoneInfoResult();
        pCategory.aDeviceInfoResult.setPhoneInformation(vPhone);
        pCategory.handleDeviceInformation();
    }
}
