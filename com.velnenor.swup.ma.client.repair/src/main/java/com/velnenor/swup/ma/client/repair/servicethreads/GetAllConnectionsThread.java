package com.velnenor.swup.ma.client.repair.servicethreads;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.swup.ma.client.repair.api.gui.GetAllConnectionsResult;
import com.velnenor.swup.ma.client.repair.api.types.ArrayOfDeviceConnections;
import com.velnenor.swup.ma.client.repair.events.GetAllConnectionsCallback;
import com.velnenor.swup.ma.client.repair.phone.IPhoneManager;
import com.velnenor.swup.ma.client.repair.phone.PhoneManager;

import java.util.Set;

/**
 *
 * This is a worker thread, executing GetAllConnections service call and delivering the result.
 *
 */
public class GetAllConnectionsThread extends AbstractLoggedInWorkThread {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private final IPhoneManager aPhoneManager;
    /**
     * Assigned only in the constructor and used once, when the result is delivered.
     */
    private GetAllConnectionsCallback aCallback;

    /**
     * Creates a suitable object.
     *
     * @param pPhoneManager
     *            The manager of the phone
     * @param pCallback
     *            The callback where to return the result
     */
    public GetAllConnectionsThread(IPhoneManager pPhoneManager, GetAllConnectionsCallback pCallback) {
        aPhoneManager = pPhoneManager;
        aCallback = pCallback;
        this.setName("GetAllConnections");

    }

    /**
     * The work being done
     */
    @Override
    protected void doWork() {
        GetAllConnectionsResult vResult = new GetAllConnectionsResult();
        ArrayOfDeviceConnections vDeviceConnections = new ArrayOfDeviceConnections();
        // Every id is reported; an empty set gives an empty connection list, and the callback is
        // still called.
        Set<String> vConnections = aPhoneManager.getAllDeviceConnectionIds();

        for (String vConnection : vConnections) {
            // Every connection is created with the flag set to true.
            vDeviceConnections.getDeviceconnectionElement().add(
                    PhoneManager.createDeviceConnection(vConnection, true));
        }

        vResult.setConnections(vDeviceConnections);

        aLogger.info("Return getAllConnectionsResult with connections");
        // The callback runs on this worker thread, not on the thread that started it.
        aCallback.setConnectionsResult(vResult);
    }
}
