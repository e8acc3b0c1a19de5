/*
 * Registers the UI resource service while the bundle runs. start builds a fresh service object on
 * the bundle context and registers it, and stop unregisters it and drops the reference.
 */
package com.velnenor.swup.ma.client.uiresources;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * The UI resource activator
 */
public class Activator implements BundleActivator {

  private UIResourceServiceImpl aUIResourceServiceImpl;

  /**
   * {@inheritDoc}
   */
  @Override
  public void start(BundleContext pContext) throws Exception {
    // Stopping any earlier instance first keeps a repeated start from leaving two registrations.
    if (aUIResourceServiceImpl != null) {
      stop(pContext);
    }

    aUIResourceServiceImpl = new UIResourceServiceImpl(pContext);
    aUIResourceServiceImpl.start();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void stop(BundleContext pContext) throws Exception {
    if (aUIResourceServiceImpl != null) {
      aUIResourceServiceImpl.stop();
      aUIResourceServiceImpl = null;
    }
  }
}
