/*
 * Stand-in for the USB bulk channel to a phone in S1 mode: not a real transport, made for this
 * project's tests and local runs on machines without phones.
 */
package com.velnenor.swup.stub.s1;

import com.velnenor.cs.device.io.s1.S1TransportFactory;

import java.nio.file.Path;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Registers the {@link S1TransportFactory} that opens the {@link VirtualS1Phone} of the folder
 * that the framework property {@value #FOLDER_PROPERTY} names (config.ini or -D), else of
 * "virtuals1" in the working folder, at every USB location.
 */
public class Activator implements BundleActivator {

    /** The framework property naming the folder of the virtual phone. */
    public static final String FOLDER_PROPERTY = "com.velnenor.stub.s1.folder";

    @Override
    public void start(BundleContext pContext) {
        String vFolder = pContext.getProperty(FOLDER_PROPERTY);
        Path vPath = Path.of(vFolder == null ? "virtuals1" : vFolder);
        pContext.registerService(S1TransportFactory.class, pLocation -> new VirtualS1Phone(vPath), null);
    }

    @Override
    public void stop(BundleContext pContext) {
        // The framework unregisters the factory.
    }
}
