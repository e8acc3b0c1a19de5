/*
 * Log4j2 appender plugin that hands each event to the shared TrackingLogHandler instance, which
 * also receives this appender's layout. The factory returns no appender when the name is missing,
 * falls back to a default pattern layout, and always builds with exceptions ignored, so failures
 * from the handler are dropped rather than thrown.
 */
package com.velnenor.swup.logger.log4jadaper;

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
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.config.plugins.PluginAttribute;
import org.apache.logging.log4j.core.config.plugins.PluginElement;
import org.apache.logging.log4j.core.config.plugins.PluginFactory;
import org.apache.logging.log4j.core.layout.PatternLayout;

/** Appender that passes log events on to the tracking log handler. */
@Plugin(name = "TrackingAppender", category = "Core", elementType = "appender", printObject = true)
public final class TrackingAppender extends AbstractAppender {

  /**
   * Read/write lock; appending holds the read lock.
   */
  private final ReadWriteLock rwLock = new ReentrantReadWriteLock();
  /**
   * Only the read lock is used in this class, so concurrent appends do not block one another.
   */
  private final Lock readLock = rwLock.readLock();
  private final TrackingLogHandler aTrackingLogHandler;

  protected TrackingAppender(final String name, final Filter filter, final Layout<? extends Serializable> layout, final boolean ignoreExceptions) {
    super(name, filter, layout, ignoreExceptions);
    aTrackingLogHandler = TrackingLogHandler.getInstance();
    // Whatever layout the appender gets, including the factory's default, is passed on to the
    // handler.
    aTrackingLogHandler.setLayout(layout);
  }

  @Override
  public void append(LogEvent event) {
    readLock.lock();
    try {
      aTrackingLogHandler.addLogEvent(event);
    } catch (final Exception ex) {
      // Appenders made by the factory ignore exceptions, so only one constructed directly with
      // false rethrows the failure wrapped in AppenderLoggingException.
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
      @PluginElement("Filter") Filter filter, @PluginAttribute("otherAttribute") String otherAttribute) {
    if (name == null) {
      // A missing name yields no appender.
      return null;
    }
    if (layout == null) {
      // A missing layout falls back to the default pattern layout, so the handler always receives
      // a layout.
      layout = PatternLayout.createDefaultLayout();
    }
    return new TrackingAppender(name, filter, layout, true);
  }
}
