package com.velnenor.swup.product;

import com.velnenor.swup.stub.server.StubServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * Starts the install folder's bundles in Equinox, as config.ini lists them; each test class runs
 * in a JVM of its own.
 */
abstract class Equinox {

    static final File PRODUCT = new File("target/product").getAbsoluteFile();

    static BundleContext aContext;

    @BeforeAll
    static void startEquinox() throws Exception {
        File[] vOldLogs = new File(PRODUCT, "log").listFiles();
        for (File vLog : vOldLogs == null ? new File[0] : vOldLogs) {
            vLog.delete();
        }
        Map<String, String> vProperties = new HashMap<>();
        vProperties.put("osgi.install.area", PRODUCT.toURI().toString());
        vProperties.put("osgi.configuration.area", new File(PRODUCT, "configuration").toURI().toString());
        vProperties.put("osgi.instance.area", new File(PRODUCT, "workspace").toURI().toString());
        vProperties.put("osgi.syspath", new File(PRODUCT, "plugins").getPath());
        vProperties.put("osgi.clean", "true");
        vProperties.put("eclipse.ignoreApp", "true");
        vProperties.put("osgi.noShutdown", "true");
        EclipseStarter.setInitialProperties(vProperties);
        aContext = EclipseStarter.startup(new String[0], null);
    }

    @AfterAll
    static void stopEquinox() throws Exception {
        EclipseStarter.shutdown();
    }

    static Bundle findBundle(String pName) {
        for (Bundle vBundle : aContext.getBundles()) {
            if (pName.equals(vBundle.getSymbolicName())) {
                return vBundle;
            }
        }
        throw new AssertionError(pName + " not installed");
    }

    /** The registered service of the interface that the named class is, called by reflection. */
    static Object service(String pInterface) {
        ServiceReference<?> vReference = aContext.getServiceReference(pInterface);
        if (vReference == null) {
            throw new AssertionError(pInterface + " not registered");
        }
        return aContext.getService(vReference);
    }

    static Object call(Object pTarget, String pMethod, Object... pArguments) throws Exception {
        for (java.lang.reflect.Method vMethod : pTarget.getClass().getMethods()) {
            if (vMethod.getName().equals(pMethod) && vMethod.getParameterCount() == pArguments.length) {
                vMethod.setAccessible(true); // also public methods of classes that are not public
                return vMethod.invoke(pTarget, pArguments);
            }
        }
        throw new NoSuchMethodException(pMethod);
    }

    /**
     * Starts the backend stand-in on a free port of 127.0.0.1 and points the CommunicationManager
     * at it, over the defaults as plugin_customization.ini does at a real start.
     */
    static StubServer startStandIn() throws Exception {
        StubServer vServer = StubServer.start(Path.of("../stubs/server/data"), 0);
        Object vNode = call(findBundle("org.eclipse.equinox.preferences")
                .loadClass("org.eclipse.core.runtime.preferences.InstanceScope").getField("INSTANCE").get(null),
                "getNode", "content.dist.server");
        call(vNode, "put", "scheme", "http");
        call(vNode, "put", "host", "127.0.0.1");
        call(vNode, "put", "port", String.valueOf(vServer.getPort()));
        return vServer;
    }

    /**
     * @return the names of the events posted from now on, as {@link EventRecorder} gives them
     */
    static List<String> recordEvents() throws Exception {
        // By name: the class cannot be loaded outside Equinox, where EventListener is missing.
        Class<?> vRecorder = defineIn("com.velnenor.cs.client.api", "com.velnenor.swup.product.EventRecorder");
        List<String> vEvents = Collections.synchronizedList(new ArrayList<>());
        call(service("com.velnenor.cs.ma.client.eventservice.api.EventService"), "addEventListener",
                vRecorder.getConstructor(List.class).newInstance(vEvents),
                findBundle("com.velnenor.cs.client.api").loadClass("com.velnenor.cs.ma.client.eventservice.api.Event"));
        return vEvents;
    }

    /**
     * @return the named class of the tests, defined in a class loader that takes every other class
     *         from the named bundle, so that the bundle's code accepts its instances
     */
    static Class<?> defineIn(String pBundle, String pName) throws ClassNotFoundException {
        Bundle vBundle = findBundle(pBundle);
        return new ClassLoader(null) {
            @Override
            protected Class<?> loadClass(String pClass, boolean pResolve) throws ClassNotFoundException {
                if (!pName.equals(pClass)) {
                    return vBundle.loadClass(pClass);
                }
                try (InputStream vIn = ClassLoader.getSystemResourceAsStream(pName.replace('.', '/') + ".class")) {
                    byte[] vBytes = vIn.readAllBytes();
                    return defineClass(pName, vBytes, 0, vBytes.length);
                } catch (IOException vException) {
                    throw new ClassNotFoundException(pName, vException);
                }
            }
        }.loadClass(pName);
    }

    /** Waits up to 20 s for the condition. */
    static void waitFor(java.util.concurrent.Callable<Boolean> pCondition) throws Exception {
        for (int i = 0; i < 200 && !pCondition.call(); i++) {
            Thread.sleep(100);
        }
        org.junit.jupiter.api.Assertions.assertTrue(pCondition.call());
    }

    /** A new one-time password of anna's security key (modhex, its key id first). */
    static String otp() {
        StringBuilder vOtp = new StringBuilder("ccccccbtrkln");
        java.util.Random vRandom = new java.util.Random();
        while (vOtp.length() < 44) {
            vOtp.append("cbdefghijklnrtuv".charAt(vRandom.nextInt(16)));
        }
        return vOtp.toString();
    }

    static Object monitor() throws Exception {
        return findBundle("com.velnenor.cs.generic").loadClass("com.velnenor.cs.generic.progress.BasicProgressMonitor")
                .getConstructor().newInstance();
    }
}
