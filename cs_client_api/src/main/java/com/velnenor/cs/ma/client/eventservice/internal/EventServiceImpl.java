package com.velnenor.cs.ma.client.eventservice.internal;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.client.eventservice.api.Event;
import com.velnenor.cs.ma.client.eventservice.api.EventListener;
import com.velnenor.cs.ma.client.eventservice.api.EventService;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * {@link EventService} that calls the listeners on the posting thread, highest priority first and
 * otherwise in the order they were first registered. A listener that throws is logged and the
 * others still get the event.
 */
public class EventServiceImpl implements EventService {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /** The registered listeners, in registration order, with the event classes of each. */
    private final Map<EventListener, Set<Class<? extends Event>>> aRegistrations = new LinkedHashMap<>();

    @Override
    public void postEvent(Event pEvent) {
        List<EventListener> vListeners = new ArrayList<>();
        synchronized (aRegistrations) {
            aRegistrations.forEach((pListener, pClasses) -> {
                if (pClasses.stream().anyMatch(pClass -> pClass.isInstance(pEvent))) {
                    vListeners.add(pListener);
                }
            });
        }
        vListeners.sort(Comparator.comparingInt(EventListener::getPriority).reversed());
        for (EventListener vListener : vListeners) {
            try {
                vListener.handleEvent(pEvent);
            } catch (RuntimeException vException) {
                aLogger.error("Event listener failed on " + pEvent.getClass().getName(), vException);
            }
        }
    }

    @Override
    public void addEventListener(EventListener pListener, Class<? extends Event> pEventClass) {
        synchronized (aRegistrations) {
            aRegistrations.computeIfAbsent(pListener, pKey -> new HashSet<>()).add(pEventClass);
        }
    }

    @Override
    public void removeEventListener(EventListener pListener) {
        synchronized (aRegistrations) {
            aRegistrations.remove(pListener);
        }
    }
}
