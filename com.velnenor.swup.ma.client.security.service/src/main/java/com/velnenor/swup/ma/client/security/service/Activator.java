/*
 * Registers a SecurityServiceImpl as the OSGi SecurityService when the bundle starts and installs
 * the Bouncy Castle JCE provider under the name "BC" if no provider of that name exists; stop
 * withdraws the registration.
 */
package com.velnenor.swup.ma.client.security.service;

import com.velnenor.cs.ma.client.api.SecurityService;

import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * The Activator class controls the plug-in life cycle.
 */
public class Activator implements BundleActivator {

	private ServiceRegistration<SecurityService> aSecurityService;

	public Activator() {
	}

	@Override
	public void start(BundleContext pContext) throws Exception {
		// A registration left from an earlier start is withdrawn first, so this activator keeps at
		// most one service registered.
		if (aSecurityService != null) {
			aSecurityService.unregister();
		}
		aSecurityService = pContext.registerService(SecurityService.class, new SecurityServiceImpl(), null);

		// Adding only when "BC" is absent avoids a second provider under the same name.
		if (Security.getProvider("BC") == null) {
			Security.addProvider(new BouncyCastleProvider());
		}
	}

	@Override
	public void stop(BundleContext pContext) throws Exception {
		if (aSecurityService != null) {
			aSecurityService.unregister();
		}
		// Clearing the field keeps a later start or stop from calling unregister on a registration
		// that is already withdrawn.
		aSecurityService = null;
	}

}
