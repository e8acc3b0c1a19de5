/*
 * Creates progress monitors and tracks the live one per activity code, so a monitor can be fetched
 * by code while its activity runs. It is dropped from the map when done is called with it.
 * Creating a second monitor for the same code replaces the first in the map.
 */
package com.velnenor.swup.ma.client.repair.progress;

import com.velnenor.swup.ma.client.repair.events.UpdateDeviceCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class RepairClientProgressManager {
    private HashMap<Integer, RepairClientProgressMonitor> aActivityCodeToProgressMap = new HashMap<>();

    public RepairClientProgressMonitor create(int pActivityCode,
                                              boolean pOnlyReportWhenTotalProgressKnown) {
        // Covers the full 0–100 total range and passes no callback, so this monitor's reports
        // reach no one.
        return create(pActivityCode, 0, 100, pOnlyReportWhenTotalProgressKnown, null);
    }

    public RepairClientProgressMonitor create(int pActivityCode, int pTotalActionStart,
                                              int pTotalActionEnd,
                                              boolean pOnlyReportWhenTotalProgressKnown,
                                              UpdateDeviceCallback pCallback) {
        RepairClientProgressMonitor vProgressMonitor =
            new RepairClientProgressMonitorImpl(pActivityCode, pTotalActionStart, pTotalActionEnd,
                pOnlyReportWhenTotalProgressKnown, pCallback);
        add(pActivityCode, vProgressMonitor);
        return vProgressMonitor;
    }

    public synchronized void done(RepairClientProgressMonitor pProgressMonitor,
                                  boolean pCompletedOk) {
        Set<Map.Entry<Integer, RepairClientProgressMonitor>> vEntrySet =
            aActivityCodeToProgressMap.entrySet();
        for (Map.Entry<Integer, RepairClientProgressMonitor> vEntry : vEntrySet) {
            // Entries are matched by identity. The loop breaks right after removing, because
            // continuing to iterate a HashMap after a structural change throws
            // ConcurrentModificationException.
            if (vEntry.getValue() == pProgressMonitor) {
                aActivityCodeToProgressMap.remove(vEntry.getKey());
                break;
            }
        }
        // Failure is flagged before done, and the reporting runner checks failure first, so no
        // final 100% is sent.
        if (!pCompletedOk) {
            pProgressMonitor.setFailed();
        }
        pProgressMonitor.done();
    }

    public synchronized RepairClientProgressMonitor get(int pRepairClientCode) {
        return aActivityCodeToProgressMap.get(pRepairClientCode);
    }

    synchronized void add(int pActivityCode, RepairClientProgressMonitor pProgress) {
        aActivityCodeToProgressMap.put(pActivityCode, pProgress);
    }
}
