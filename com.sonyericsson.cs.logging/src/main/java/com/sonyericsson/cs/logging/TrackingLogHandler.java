package com.sonyericsson.cs.logging;

import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.Deque;

import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.LogEvent;

/**
 * Keeps the latest log lines, formatted with the tracking appender's layout, so that they can be
 * attached to tracking reports.
 */
public final class TrackingLogHandler {

    private static final int MAX_LINES = 1000;

    private static final TrackingLogHandler INSTANCE = new TrackingLogHandler();

    private final Deque<String> aLines = new ArrayDeque<>();

    private Layout<? extends Serializable> aLayout;

    private TrackingLogHandler() {
    }

    /**
     * @return the handler.
     */
    public static TrackingLogHandler getInstance() {
        return INSTANCE;
    }

    /**
     * @param pLayout the layout that formats the events.
     */
    public synchronized void setLayout(Layout<? extends Serializable> pLayout) {
        aLayout = pLayout;
    }

    /**
     * Formats and keeps an event; the oldest line goes once more than {@value #MAX_LINES} are kept.
     * @param pEvent the event.
     */
    public synchronized void addLogEvent(LogEvent pEvent) {
        aLines.addLast(aLayout.toSerializable(pEvent).toString());
        if (aLines.size() > MAX_LINES) {
            aLines.removeFirst();
        }
    }

    /**
     * Hands over the lines kept so far and forgets them, so that each tracking report carries the
     * lines logged since the one before.
     * @return the lines, each with its line break.
     */
    public synchronized String takeLines() {
        String vLines = String.join("", aLines);
        aLines.clear();
        return vLines;
    }

}
