package com.velnenor.cs.ma.client.eventservice.api;

/**
 * Receives the events it is registered for with {@link EventService#addEventListener}. Listeners
 * with a higher priority are called first.
 */
public abstract class EventListener {

    private final int aPriority;

    /**
     * Creates a listener with priority 0.
     */
    protected EventListener() {
        this(0);
    }

    /**
     * @param pPriority the priority; listeners with a higher one get an event before the others
     */
    protected EventListener(int pPriority) {
        aPriority = pPriority;
    }

    /**
     * @return the priority of this listener
     */
    public int getPriority() {
        return aPriority;
    }

    /**
     * Called on the thread that posted the event, so it should return quickly.
     *
     * @param pEvent the posted event
     */
    public abstract void handleEvent(Event pEvent);
}
