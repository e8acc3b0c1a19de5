package com.velnenor.cs.ma.client.eventservice.api;

/**
 * Delivers posted events to the listeners registered for them. Delivery is synchronous: every
 * listener has been called when {@link #postEvent(Event)} returns.
 */
public interface EventService {

    /**
     * Delivers the event to each listener registered for its class, one of its superclasses or
     * one of its interfaces, on the calling thread.
     *
     * @param pEvent the event
     */
    void postEvent(Event pEvent);

    /**
     * Registers a listener for an event class and all its subclasses.
     *
     * @param pListener the listener
     * @param pEventClass the event class
     */
    void addEventListener(EventListener pListener, Class<? extends Event> pEventClass);

    /**
     * Removes every registration of the listener.
     *
     * @param pListener the listener
     */
    void removeEventListener(EventListener pListener);
}
