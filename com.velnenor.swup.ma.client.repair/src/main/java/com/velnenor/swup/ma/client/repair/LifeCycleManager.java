package com.velnenor.swup.ma.client.repair;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.servicelookup.LookupServices;
import com.velnenor.cs.ma.client.api.UpdateApplicationHandlerService;
import com.velnenor.cs.ma.client.api.client.ClientInfo;
import com.velnenor.cs.ma.client.api.client.ClientInfoHelper;
import com.velnenor.cs.ma.client.eventservice.api.EventService;
import com.velnenor.cs.ma.fc.core.startup.CoreStarter;
import com.velnenor.cs.osgi.preferences.PreferenceStorage;
import com.velnenor.cs.osgi.preferences.PreferenceStorageProvider;
import com.velnenor.swup.communication.manager.CommunicationManager;
import com.velnenor.swup.ma.client.repair.dialogs.SettingsDialog;
import com.velnenor.swup.ma.client.repair.dialogs.StartupProgressDialog;
import com.velnenor.swup.ma.client.repair.events.LoginEvent;
import com.velnenor.swup.ma.client.repair.internal.Messages;
import com.velnenor.swup.ma.client.repair.lifecycle.RepairClientLifecycleControllerImpl;
import com.velnenor.swup.ub.api.UBService;
import com.velnenor.swup.ub.gaus.api.GausPreferences;
import com.velnenor.swup.ub.gaus.api.GausService;

import org.eclipse.core.runtime.Platform;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.workbench.UIEvents;
import org.eclipse.e4.ui.workbench.lifecycle.PostContextCreate;
import org.eclipse.e4.ui.workbench.lifecycle.PreSave;
import org.eclipse.e4.ui.workbench.lifecycle.ProcessAdditions;
import org.eclipse.e4.ui.workbench.modeling.IWindowCloseHandler;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.osgi.service.event.EventHandler;

/**
 * The e4 life cycle of the repair client: before the window, the pre-login steps (network,
 * application update, drivers) and the start of the main life cycle; once the window is up, the
 * close veto while repairing and the first login; at shutdown, the end of the life cycle.
 */
public class LifeCycleManager {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /** How long the shutdown waits for connected devices to finish, in seconds. */
    private static final long STOP_TIMEOUT_SECONDS = 10;

    private RepairClientLifecycleControllerImpl aLifecycleController;

    /**
     * Runs the pre-login steps while the UI thread keeps serving their dialogs, then starts the
     * main life cycle. Ends the program when the steps ask for it (an update was installed, the
     * drivers are missing).
     */
    @PostContextCreate
    public void postContextCreate() {
        Display vDisplay = Display.getDefault();
        CoreStarter vCoreStarter =
            new CoreStarter(LookupServices.getServiceFromBundle(getClass(), CommunicationManager.class));
        StartupProgressDialog vProgress = new StartupProgressDialog(new Shell(vDisplay),
            Messages.Startup_Progress_Dialog_Updating, "", 500, 200);
        RepairClientPreLoginThread vPreLogin = new RepairClientPreLoginThread(vCoreStarter, vProgress, vDisplay);
        vPreLogin.start();
        try {
            while (vPreLogin.isAlive()) {
                if (!vDisplay.readAndDispatch()) {
                    vPreLogin.join(20);
                }
            }
        } catch (InterruptedException pEx) {
            Thread.currentThread().interrupt();
        }
        if (vPreLogin.getResult().isShutdownNeeded()) {
            aLogger.info("Pre-login asks for a shutdown.");
            System.exit(0);
        }
        startUsageStatistics();
        aLifecycleController = new RepairClientLifecycleControllerImpl(vCoreStarter,
            Platform.getApplicationArgs(),
            LookupServices.getServiceFromBundle(getClass(), UpdateApplicationHandlerService.class));
        aLifecycleController.startLifecycle();
    }

    /**
     * Configures the analytics service, which tracking reads at every login, builds its client with
     * the product's credentials from the preferences, and starts collecting usage statistics unless
     * the preferences or the user turned them off.
     */
    private void startUsageStatistics() {
        GausService vGausService = LookupServices.getServiceFromBundle(getClass(), GausService.class);
        if (vGausService != null) {
            vGausService.configure();
            PreferenceStorage vPreferences = PreferenceStorageProvider.getStorageService();
            ClientInfo vClientInfo = ClientInfoHelper.getClientInfo();
            vGausService.init(vPreferences.getStringValue(GausPreferences.GAUS_ACCESS_KEY),
                vPreferences.getStringValue(GausPreferences.GAUS_SECRET_KEY),
                vPreferences.getStringValue(GausPreferences.GAUS_KEY_ID),
                vPreferences.getStringValue(GausPreferences.GAUS_PUBLIC_KEY), vClientInfo.getApplicationId(),
                vClientInfo.getVersion().getVersion(), vPreferences.getStringValue(GausPreferences.GAUS_ENVIRONMENT),
                SettingsDialog.LANGUAGE_NAMES);
        }
        UBService vUBService = LookupServices.getServiceFromBundle(getClass(), UBService.class);
        if (vUBService != null) {
            vUBService.initializeService(false);
        }
    }

    /**
     * Once the window exists, its context gets the handler that vetoes closing while repairing,
     * and the first (anonymous) login is asked for; the window's part listens for its result.
     *
     * @param pApplication the application model
     * @param pEventBroker the broker of the workbench's events
     */
    @ProcessAdditions
    public void processAdditions(MApplication pApplication, IEventBroker pEventBroker) {
        EventHandler vStartupHandler = new EventHandler() {
            @Override
            public void handleEvent(org.osgi.service.event.Event pEvent) {
                pEventBroker.unsubscribe(this);
                for (MWindow vWindow : pApplication.getChildren()) {
                    vWindow.getContext().set(IWindowCloseHandler.class, new WindowCloseHandler());
                }
                LookupServices.getServiceFromBundle(LifeCycleManager.class, EventService.class)
                    .postEvent(new LoginEvent());
            }
        };
        pEventBroker.subscribe(UIEvents.UILifeCycle.APP_STARTUP_COMPLETE, vStartupHandler);
    }

    /**
     * Ends the main life cycle when the workbench shuts down.
     */
    @PreSave
    public void preSave() {
        if (aLifecycleController != null) {
            aLifecycleController.stopLifecycle(STOP_TIMEOUT_SECONDS);
        }
    }
}
