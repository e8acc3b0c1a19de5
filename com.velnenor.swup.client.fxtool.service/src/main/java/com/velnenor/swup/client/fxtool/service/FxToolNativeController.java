/*
 * Prepares the JVM so that JNA can find the fxtool library shipped inside this bundle, as a single
 * shared instance. FxToolServiceImpl checks isInitialized and calls initialize before it touches
 * FxToolExported. The static block of FxToolExported registers the library, so the JNA properties
 * set here must already be in place when that class first loads. initialize resolves the platform
 * folder in the bundle to a file path, points jna.library.path at it, links the framework into the
 * user's Frameworks folder on macOS, and installs a callback exception handler.
 */
package com.velnenor.swup.client.fxtool.service;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.sun.jna.Callback;
import com.sun.jna.Native;

import java.io.File;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.osgi.framework.FrameworkUtil;

/**
 * Controller for the native FxTool library. Will handle loading of the native lib
 * actual function calls will be done with the definitions in FxToolExported.
 */
public final class FxToolNativeController {

    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * Set only at the end of a successful initialize, so a failed attempt is tried again on the
     * next call.
     */
    private boolean aIsInitialized = false;

    private static final FxToolNativeController INSTANCE = new FxToolNativeController();

    /** Singleton. */
    public static synchronized FxToolNativeController getInstance() {
        return INSTANCE;
    }

    private FxToolNativeController() {
    }

    synchronized boolean isInitialized() {
        return aIsInitialized;
    }

    /**
     * Loads the native library.
     * @throws IllegalStateException if the library could not be loaded.
     */
    synchronized void initialize() throws IllegalStateException {
        // Repeated calls return at once, so the JNA properties and the macOS link are set up only
        // once.
        if (aIsInitialized) {
            return;
        }
        try {
            // If osgi.os is unset, osName is null and the comparison below throws, which the outer
            // catch turns into an IllegalStateException.
            String osName = System.getProperty("osgi.os");

            StringBuilder path = new StringBuilder("lib");
            // For example, "macosx" gives "lib/macos/fxtool.framework", and every other value
            // gives "lib\windows".
            path.append(osName.compareTo("macosx") == 0 ? "/macos/fxtool.framework" : "\\windows");

            // Extract the native to a file and direct jna to use that lib
            URL url = FileLocator.toFileURL(
                    FileLocator.find(FrameworkUtil.getBundle(
                    FxToolNativeController.class), new Path(path.toString()), null));
            // Rebuilding the URL through the multi-argument URI constructor escapes characters
            // such as spaces, so new File(uri) accepts the path.
            URI uri = new URI(
                    url.getProtocol(), url.getUserInfo(), url.getHost(),
                    url.getPort(), url.getPath(), url.getQuery(), url.getRef());

            java.nio.file.Path libPath = new File(uri).toPath().normalize();

            String libPathString = libPath.toString();

            // Must be set before FxToolExported loads, because Native.register searches this
            // folder.
            System.setProperty("jna.library.path", libPathString);
            System.setProperty("jna.debug_load", "true");
            System.setProperty("jna.dump_memory", "true");
            aLogger.info("jna.library.path: " + libPathString);
            aLogger.info("Attempt to load library: fxtool");

            if (osName.compareTo("macosx") == 0) {
                String frameworkPath = System.getProperty("user.home") + "/Library/Frameworks/";
                File frameworkDir = new File(frameworkPath);
                // A Frameworks folder that is missing and cannot be created aborts initialization.
                if (!frameworkDir.exists() && !frameworkDir.mkdirs()) {
                    throw new IllegalStateException("Could not create framework dir");
                }
                final String libraryName = "fxtool.framework";

                java.nio.file.Path link = Paths.get(frameworkPath + "/" + libraryName);
                java.nio.file.Path target = Paths.get(libPathString);

                try {
                    // The old link is removed first because createSymbolicLink fails when the link
                    // file already exists.
                    Files.deleteIfExists(Paths.get(frameworkPath + libraryName));
                    Files.createSymbolicLink(link, target);
                } catch (Exception e) {
                    // A failed link is only logged, and initialization still counts as done.
                    aLogger.warn("Failed to create symbolic link [link: "
                            + link.toString() + ", target: "
                            + target.toString() + ", exception: "
                            + e.getClass().getName() + "]", e);
                }
            }

            // An exception thrown in a Java callback called from native code, such as the line
            // logger, is logged here instead of escaping into native code.
            Native.setCallbackExceptionHandler(new Callback.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Callback c, Throwable e) {
                    aLogger.warn("JNA: Callback "
                            + c + " threw the following exception: " + e.getMessage(), e);
                }
            });
        } catch (Exception e) {
            // Every failure is rethrown as IllegalStateException, and aIsInitialized stays false.
            throw new IllegalStateException("Could not initialize FxTool native library"
                    + e.getMessage(), e);
        }

        aIsInitialized = true;
    }
}
