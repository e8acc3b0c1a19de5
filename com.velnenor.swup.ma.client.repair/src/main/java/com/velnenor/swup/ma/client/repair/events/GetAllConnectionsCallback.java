/*
 * Base for a callback that receives a connections result and then runs itself on a fresh thread,
 * where the subclass's run reads the result through getResult.
 */
package com.velnenor.swup.ma.client.repair.events;

import com.velnenor.swup.ma.client.repair.api.gui.GetAllConnectionsResult;

public abstract class GetAllConnectionsCallback implements Runnable {
    private GetAllConnectionsResult aGetAllConnectionsResult;

    public void setConnectionsResult(
        GetAllConnectionsResult pGetAllConnectionsResult) {
        aGetAllConnectionsResult = pGetAllConnectionsResult;
        // The result is assigned before start, so the new thread sees it; each call starts another
        // thread.
        new Thread(this).start();
    }

    public GetAllConnectionsResult getResult() {
        return aGetAllConnectionsResult;
    }

}
