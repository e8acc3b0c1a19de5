package com.velnenor.swup.ub.impl;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.servicelookup.LookupServices;
import com.velnenor.cs.ma.client.eventservice.api.EventService;
import com.velnenor.cs.osgi.preferences.PreferenceStorageProvider;
import com.velnenor.swup.ub.api.UBClientConfiguration;
import com.velnenor.swup.ub.api.UBPreferences;
import com.velnenor.swup.ub.api.UBService;
import com.velnenor.swup.ub.gaus.api.GausService;
import com.velnenor.swup.ub.impl.handlers.UserBehaviorHandler;
import com.velnenor.swup.ub.impl.handlers.rum.GausHandler;
import com.velnenor.swup.ub.impl.storage.UBStorage;
import com.velnenor.swup.ub.impl.storage.UBStorageImpl;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;

/**
 * The UB data service implementation. This class can be used to request for user behavior handling to be activated. 
 * Internally it starts possible handlers, and is also responsible for picking
 * up services needed for the background jobs
 */
public class UBServiceImpl implements UBService
{
    private static LoggerInterface aLogger = LoggingHandler.createLogger();
    
    private static final String GAUS_SERVICE = "GausServiceImpl";
    
    private UBStorage aStorageHandler;

    private List<UserBehaviorHandler> aHandlers = new LinkedList<UserBehaviorHandler>();

    @Override
    public void initializeService(boolean pOnline)
    {
        // Both the preference flag and the user setting must be on. Handlers from an earlier call
        // are stopped before either is checked, so repeated calls never leave two listeners on the
        // event service.
        stopUBHandlers();
        if (!PreferenceStorageProvider.getStorageService().getBooleanValue(UBPreferences.RUM_ENABLED))
        {
            aLogger.info("UB disabled in preferences, will not start");
            return;
        }
        if (!getUserSetting())
        {
            aLogger.info("UB disabled by user, will not start");
            return;
        }
        aLogger.debug("Initializing UBService. Online = " + pOnline);
        UBClientConfiguration vClientConfig = new UBClientConfigImpl();
        try
        {
            aStorageHandler = new UBStorageImpl(vClientConfig);
            startUBHandlers();
        }
        catch (IOException pEx)
        {
            aLogger.error("Failed to initialize UB Service, will not handle User Behavior Events", pEx);
        }
    }

    private void stopUBHandlers()
    {
        aHandlers.forEach(UserBehaviorHandler::stop);
        aHandlers.clear();
    }

    private void startUBHandlers()
    {
        aHandlers = new LinkedList<UserBehaviorHandler>();
        GausService vGausService = getGausService(GAUS_SERVICE);
        if (vGausService != null)
        {
            // Configured before the handler is built, since the handler reads the configuration
            // for every event.
            vGausService.configure();
            GausHandler vGausHandler = new GausHandler(getEventService(), aStorageHandler, vGausService);
            vGausHandler.start();
            aHandlers.add(vGausHandler);
            aLogger.debug("UB Collection sampling is on");
        }
        else
        {
            aLogger.debug("UB Collection sampling is off");
        }
    }


    public void shutdownService()
    {
        stopUBHandlers();
    }

    /**
     * Returns the first service whose class simple name equals pName, or null when none matches or
     * the list is empty.
     */
    private GausService getGausService(String pName)
    {
        List<GausService> list = LookupServices.getServiceListFromBundles(getClass(), GausService.class);
        Iterator iterator = list.iterator();
        GausService gaService;
        do
        {
            if (!iterator.hasNext())
            {
                return null;
            }
            gaService = (GausService) iterator.next();
        }
        while (!pName.equals(gaService.getClass().getSimpleName()));
        return gaService;
    }

    private EventService getEventService()
    {
        return LookupServices.getServiceFromBundle(getClass(), EventService.class);
    }

    /**
     * Check the value of the anonymous usage checkbox
     * @return true if UB updates should be sent, otherwise false
     */
    private boolean getUserSetting()
    {
        IEclipsePreferences vNode = ConfigurationScope.INSTANCE.getNode("client");
        // A missing key counts as true, so sending stays on unless the user turned it off.
        return vNode.getBoolean("anonymous.usage", true);
    }
}
