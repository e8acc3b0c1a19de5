/*
 * Stand-in for the operating system's USB device layer: not a real device layer, made for this
 * project's tests and local runs on machines without phones.
 */
package com.velnenor.swup.stub.usb;

import com.velnenor.cs.osdeviceservice.api.OSDeviceService;

import java.io.File;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Registers a {@link VirtualUsbSource} as the {@link OSDeviceService}, on the folder that the
 * framework property {@value #FOLDER_PROPERTY} names (config.ini or -D), else on "virtualusb" in
 * the working folder.
 */
public class Activator implements BundleActivator {

    /** The framework property naming the folder of the virtual devices. */
    public static final String FOLDER_PROPERTY = "com.velnenor.stub.usb.folder";

    @Override
    public void start(BundleContext pContext) {
        String vFolder = pContext.getProperty(FOLDER_PROPERTY);
        pContext.registerService(OSDeviceService.class,
            new VirtualUsbSource(new File(vFolder == null ? "virtualusb" : vFolder)), null);
    }

    @Override
    public void stop(BundleContext pContext) {
        // The framework unregisters the source.
    }
}
