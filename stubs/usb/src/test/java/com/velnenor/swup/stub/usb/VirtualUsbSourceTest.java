package com.velnenor.swup.stub.usb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.velnenor.cs.device.io.mgmnt.DeviceManagement;
import com.velnenor.cs.ma.fc.core.equipment.session.DeviceUnitChangeEvent;
import com.velnenor.cs.ma.fc.core.equipment.session.DeviceUnitChangeEvent.ChangeType;
import com.velnenor.cs.ma.fc.core.equipment.session.SessionState;
import com.velnenor.cs.osdeviceservice.api.DeviceNode;
import com.velnenor.cs.osdeviceservice.api.VidPid;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VirtualUsbSourceTest {

    @Test
    void plugsVirtualPhoneInAndOut(@TempDir Path pFolder) throws Exception {
        BlockingQueue<DeviceUnitChangeEvent> vEvents = new LinkedBlockingQueue<>();
        BlockingQueue<DeviceNode> vNodes = new LinkedBlockingQueue<>();
        DeviceManagement vManagement = new DeviceManagement(new VirtualUsbSource(pFolder.toFile()));
        vManagement.addDeviceUnitChangeListener(vEvents::add);
        vManagement.start((pNode, pConfig) -> vNodes.add(pNode));
        try {
            Path vPhone = Files.writeString(pFolder.resolve("phone.properties"),
                "# a virtual phone\nvidpid=0FCE:adde\nlocation=1:3\n");
            DeviceUnitChangeEvent vAdded = vEvents.poll(5, TimeUnit.SECONDS);
            assertNotNull(vAdded);
            assertEquals(ChangeType.DEVICE_UNIT_ADDED, vAdded.getChangeType());
            assertEquals("1:3", vAdded.getSocket().getLocationId());
            assertEquals(new DeviceNode(new VidPid(0x0fce, 0xadde), "1:3", "High"), vNodes.poll());

            Files.delete(vPhone);
            DeviceUnitChangeEvent vRemoved = vEvents.poll(5, TimeUnit.SECONDS);
            assertNotNull(vRemoved);
            assertEquals(ChangeType.DEVICE_UNIT_REMOVED, vRemoved.getChangeType());
            assertEquals(SessionState.DISCONNECTED, vRemoved.getDeviceUnitSession().getState());
        } finally {
            vManagement.stop();
        }
    }
}
