/*
 * Log4j appender plugin that forwards every event to the process-wide TrackingLogHandler
 * singleton, holding a read lock around each hand-over. Each constructor call sets its layout on
 * that shared handler, so the handler ends up with the layout of the most recently constructed
 * instance.
 */
package com.velnenor.swup.logger.log4jadapter;

import com.sonyericsson.cs.logging.TrackingLogHandler;

import java.io.Serializable;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.appender.AppenderLoggingException;
import org.apache.logging.log4j.core.config.Property;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.config.plugins.PluginAttribute;
import org.apache.logging.log4j.core.config.plugins.PluginElement;
import org.apache.logging.log4j.core.config.plugins.PluginFactory;
import org.apache.logging.log4j.core.layout.PatternLayout;

/**
 * Appender that hands log events over to the TrackingLogHandler.
 *
 */
@Plugin(name = "TrackingAppender", category = "Core", elementType = "appender", printObject = true)
public final class TrackingAppender extends AbstractAppender {

    private final ReadWriteLock rwLock = new ReentrantReadWriteLock();
    /**
     * Read locks do not exclude one another, so appends from several threads may run concurrently.
     */
    private final Lock readLock = rwLock.readLock();

    private final TrackingLogHandler aTrackingLogHandler;

    protected TrackingAppender(String name, Filter filter,
            Layout<? extends Serializable> layout, final boolean ignoreExceptions) {
        super(name, filter, layout, ignoreExceptions, Property.EMPTY_ARRAY);
        aTrackingLogHandler = TrackingLogHandler.getInstance();
        aTrackingLogHandler.setLayout(layout);
    }

    @Override
    public void append(LogEvent event) {
        readLock.lock();
        try {
            aTrackingLogHandler.addLogEvent(event);
        } catch (Exception ex) {
            // A handler exception is rethrown wrapped in AppenderLoggingException only when
            // ignoreExceptions is false; the factory always passes true, so such exceptions are
            // dropped.
            if (!ignoreExceptions()) {
                throw new AppenderLoggingException(ex);
            }
        } finally {
            readLock.unlock();
        }
    }

    @PluginFactory
    public static TrackingAppender createAppender(@PluginAttribute("name") String name,
            @PluginElement("Layout") Layout<? extends Serializable> layout,
            @PluginElement("Filter") final Filter filter,
            @PluginAttribute("otherAttribute") String otherAttribute) {
        if (name == null) {
            // A missing name yields null instead of an appender.
            return null;
        }

        if (layout == null) {
            // Falls back to Log4j's default pattern layout when none is configured.
            layout = PatternLayout.createDefaultLayout();
        }

        return new TrackingAppender(name, filter, layout, true);
    }
}
