/*
 * Publishes one EventServiceImpl as the OSGi EventService while the bundle runs and withdraws it
 * when the bundle stops.
 */
package com.velnenor.cs.ma.client.eventservice.internal;

import com.velnenor.cs.ma.client.eventservice.api.EventService;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * Registers the client's {@link EventService} while the bundle runs.
 */
public class Activator implements BundleActivator {

    private ServiceRegistration<EventService> aEventServiceRegistration;

    @Override
    public void start(BundleContext pContext) {
        // Null registers the service without properties; the kept registration is the handle stop
        // needs to withdraw it.
        aEventServiceRegistration = pContext.registerService(EventService.class, new EventServiceImpl(), null);
    }

    @Override
    public void stop(BundleContext pContext) {
        aEventServiceRegistration.unregister();
        aEventServiceRegistration = null;
    }
}
