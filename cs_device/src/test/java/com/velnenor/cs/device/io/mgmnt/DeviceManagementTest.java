/*
 * Checks that DeviceManagement turns the USB nodes it polls into device unit sessions and reports
 * them as change events. Each test edits a plugged list that the management reads through a lambda
 * acting as the OS device service, calls poll, then inspects the events a listener has collected.
 * Before each test a listener is added and start is called with a filter, and stop runs after it,
 * so each test begins active with no events. The filter records every node it is asked about and
 * accepts only the phone's VID/PID.
 */
package com.velnenor.cs.device.io.mgmnt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velnenor.cs.ma.fc.core.equipment.connector.ConnectorType;
import com.velnenor.cs.ma.fc.core.equipment.session.DeviceUnitChangeEvent;
import com.velnenor.cs.ma.fc.core.equipment.session.DeviceUnitChangeEvent.ChangeType;
import com.velnenor.cs.ma.fc.core.equipment.session.DeviceUnitSession;
import com.velnenor.cs.ma.fc.core.equipment.session.SessionState;
import com.velnenor.cs.osdeviceservice.api.DeviceNode;
import com.velnenor.cs.osdeviceservice.api.VidPid;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DeviceManagementTest {

    private static final VidPid PHONE_VIDPID = new VidPid(0x0fce, 0xadde);
    private static final DeviceNode PHONE = new DeviceNode(PHONE_VIDPID, "1:3", "High");
    private static final DeviceNode MOUSE = new DeviceNode(new VidPid(0x046d, 0xc077), "1:4", "Low");

    private final List<DeviceNode> aPlugged = new CopyOnWriteArrayList<>();
    private final List<DeviceUnitChangeEvent> aEvents = new CopyOnWriteArrayList<>();
    /**
     * Keeps the order in which the filter saw nodes, so the first test can compare it to the plug
     * order.
     */
    private final List<DeviceNode> aAsked = new ArrayList<>();
    /**
     * List.copyOf hands each poll a snapshot, so later test edits leave a returned list unchanged.
     */
    private final DeviceManagement aManagement = new DeviceManagement(() -> List.copyOf(aPlugged));

    @BeforeEach
    void listen() {
        aManagement.addDeviceUnitChangeListener(aEvents::add);
        aManagement.start((pNode, pConfig) -> {
            aAsked.add(pNode);
            // The mouse is refused here, which is why it never gets an event.
            return pNode.getVidPid().equals(PHONE_VIDPID);
        });
    }

    @AfterEach
    void stop() {
        aManagement.stop();
    }

    @Test
    void plugInAndOutBeginsAndEndsSession() throws Exception {
        assertTrue(aManagement.isActive());
        aPlugged.add(PHONE);
        aPlugged.add(MOUSE);
        aManagement.poll();
        // The second poll sees the same nodes; the asserts expect no new filter calls and no new
        // events from it.
        aManagement.poll();

        assertEquals(List.of(PHONE, MOUSE), aAsked, "the filter is asked once per node");
        assertEquals(1, aEvents.size(), "only the phone is taken up");
        DeviceUnitChangeEvent vAdded = aEvents.get(0);
        assertEquals(ChangeType.DEVICE_UNIT_ADDED, vAdded.getChangeType());
        assertEquals(ConnectorType.USB, vAdded.getConnector().getType());
        assertEquals("1:3", vAdded.getSocket().getLocationId());
        DeviceUnitSession vSession = vAdded.getDeviceUnitSession();
        assertEquals(SessionState.CONNECTED, vSession.getState());
        assertEquals("High", vSession.getDeviceUnit().getServiceableUnit().getChannel()
            .getUSBLocation().getUSBDeviceSpeed());

        aPlugged.remove(PHONE);
        aManagement.poll();
        assertEquals(2, aEvents.size());
        assertEquals(ChangeType.DEVICE_UNIT_REMOVED, aEvents.get(1).getChangeType());
        // The removal must carry the very session object the addition created, not an equal copy.
        assertSame(vSession, aEvents.get(1).getDeviceUnitSession());
        assertEquals(SessionState.DISCONNECTED, vSession.getState());
    }

    @Test
    void offEndsSessionsAndDetectsNothing() {
        aPlugged.add(PHONE);
        aManagement.poll();
        aManagement.stop();

        assertFalse(aManagement.isActive());
        // Stopping alone ends the phone's session, though the phone is still in the plugged list.
        assertEquals(ChangeType.DEVICE_UNIT_REMOVED, aEvents.get(1).getChangeType());
        // A different location makes this a new node, so only the stop can explain why it yields
        // no event.
        aPlugged.add(new DeviceNode(PHONE_VIDPID, "2:1", "Super"));
        aManagement.poll();
        assertEquals(2, aEvents.size());
    }
}
