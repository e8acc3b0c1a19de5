/*
 * Registers one ESSFacadeProviderImpl as an OSGi ESSFacadeProvider service when the bundle starts,
 * and unregisters it when the bundle stops. The null check on the registration field makes a
 * second start or stop do nothing.
 */
package com.velnenor.swup.ecs.communication.impl;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.swup.ecs.communication.api.ESSFacadeProvider;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * Activator class for register the Ess facade service as an OSGI service.
 */

public class Activator implements BundleActivator
{
    private ESSFacadeProvider aServerProviderImpl = null;

    private ServiceRegistration<ESSFacadeProvider> aServerService = null;

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    @Override
    public void start(final BundleContext pContext)
    {
        if (aServerService == null)
        {
            aServerProviderImpl = new ESSFacadeProviderImpl();
            // Registered with null properties, so consumers find it only by the ESSFacadeProvider
            // interface.
            aServerService = pContext.registerService(ESSFacadeProvider.class, aServerProviderImpl, null);
            aLogger.info("ESS facade provider created...");
        }
    }

    @Override
    public void stop(final BundleContext pContext)
    {
        if (aServerService != null)
        {
            aLogger.info("Stopping ESS facade...");
            aServerService.unregister();
            // Clearing both fields lets a later start register a fresh provider.
            aServerProviderImpl = null;
            aServerService = null;
        }
    }
}
