/*
 * Start and stop share one registration field, so the OSGi framework's order of start before stop
 * is what lets stop find the service to withdraw.
 */
package com.velnenor.cs.ma.fc.core.internal;

import com.velnenor.cs.ma.fc.core.service.LocalServiceRepo;
import com.velnenor.swup.filesystem.FileSystemHelper;

import java.io.File;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * Registers the {@link LocalServiceRepo} on the folder localstorage under the application data
 * path while the bundle runs.
 */
public class Activator implements BundleActivator {

    /**
     * Set only by start and cleared by stop; stop requires a preceding start.
     */
    private ServiceRegistration<LocalServiceRepo> aLocalServiceRepoRegistration;

    @Override
    public void start(BundleContext pContext) {
        File vRoot = new File(FileSystemHelper.getInstance().getAppDataPath(), "localstorage");
        // The repository is registered with no service properties.
        aLocalServiceRepoRegistration = pContext.registerService(LocalServiceRepo.class, new LocalServiceRepo(vRoot), null);
    }

    @Override
    public void stop(BundleContext pContext) {
        aLocalServiceRepoRegistration.unregister();
        // Clearing the field drops the registration so it is not kept after the bundle stops.
        aLocalServiceRepoRegistration = null;
    }
}
