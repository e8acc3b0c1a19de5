/*
 * Registers four Windows proxy resolvers as OSGi services when the bundle starts: one using DHCP,
 * two using registry settings, and one using a PAC file on disk.
 */
package com.velnenor.swup.network.proxy.win32;

import com.velnenor.swup.network.proxy.ProxyResolver;
import com.velnenor.swup.network.proxy.pac.BasicPacScriptEvaluator;
import com.velnenor.swup.network.proxy.pac.CachingPacScriptEvaluator;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends Plugin {

    @Override
    public void start(BundleContext pContext) {
        String vServiceClassName = ProxyResolver.class.getName();
        for (ProxyResolver vResolver : createProxyResolvers()) {
            // Each resolver is registered under the ProxyResolver interface name with no service
            // properties.
            pContext.registerService(vServiceClassName, vResolver, null);
        }
    }

    ProxyResolver[] createProxyResolvers() {
        // Every PAC-based resolver gets its own caching evaluator, so a cache cleared during one
        // resolver's reload leaves the other resolvers' caches untouched.
        return new ProxyResolver[] {
                new DHCPScriptResolver(new CachingPacScriptEvaluator(new BasicPacScriptEvaluator())),
                new IEProxyResolver(),
                new IEProxyScriptResolver(new CachingPacScriptEvaluator(new BasicPacScriptEvaluator())),
                new JuniperProxyResolver(new CachingPacScriptEvaluator(new BasicPacScriptEvaluator()))
        };
    }

    @Override
    public void stop(BundleContext pContext) {
    }
}
