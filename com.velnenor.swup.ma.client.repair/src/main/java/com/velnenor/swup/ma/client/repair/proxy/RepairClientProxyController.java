/*
 * Supplies proxy credentials to the network layer by asking the user through a modal login dialog
 * on the SWT UI thread. On construction it also seeds the configuration-scope proxy preferences
 * with a direct connection when no proxy configuration has been stored yet. The dialog path and
 * the preference path share no state.
 */
package com.velnenor.swup.ma.client.repair.proxy;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.swup.ma.client.repair.dialogs.ProxyLoginDialog;
import com.velnenor.swup.ma.client.repair.dialogs.SettingsDialog;
import com.velnenor.swup.ma.client.repair.util.RepairClientUtils;
import com.velnenor.swup.network.proxy.ProxyLoginData;
import com.velnenor.swup.network.proxy.ProxyLoginDataProvider;
import com.velnenor.swup.network.proxy.ProxyService;
import com.velnenor.swup.network.proxy.SimpleProxyLoginData;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.osgi.service.prefs.BackingStoreException;

/**
 * This class implements cs-network ProxyLoginDataProvider.
 *
 *
 */
public class RepairClientProxyController implements ProxyLoginDataProvider {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * Constructor. Initiates the default proxy settings.
     *
     */
    public RepairClientProxyController() {
        initDefaultProxy();
    }

    public ProxyLoginData getProxyLoginData() {
        // During shutdown no dialog is shown and null is returned instead of a login data object,
        // so callers must handle a null result.
        if (RepairClientUtils.SHUTTING_DOWN) {
            aLogger.debug("Getting proxy data while shutting down. Ignoring dialog.");
            return null;
        }

        final ProxyLoginDialog vProxyLoginDialog = new ProxyLoginDialog(null);

        final SimpleProxyLoginData vLoginData = new SimpleProxyLoginData();

        final Display vDisplay = Display.getDefault();
        // If the default display is already disposed, the dialog is skipped and the new login data
        // is returned with neither credentials nor the cancelled flag set.
        if (!vDisplay.isDisposed()) {
            // The lambda fills the outer vLoginData, which is why it is created beforehand.
            // syncExec runs it on the UI thread and blocks the calling thread until the dialog
            // closes.
            Runnable vGetLogindata = () -> {
                int vReturn = vProxyLoginDialog.open();
                // The display is checked again because it can be disposed while the dialog is
                // open; that case, like any non-OK close, marks the login as cancelled.
                if (!vDisplay.isDisposed() && vReturn == Window.OK) {
                    String vUsername = vProxyLoginDialog.getUserName();
                    String vPassword = vProxyLoginDialog.getPassword();
                    // Null fields from the dialog become empty strings, so an OK always yields
                    // non-null credentials.
                    vLoginData.setUsername(vUsername == null ? "" : vUsername);
                    vLoginData.setPassword(vPassword == null ? "" : vPassword);
                } else {
                    vLoginData.setLoginCancelled();
                }
            };
            // Open and block the thread.
            vDisplay.syncExec(vGetLogindata);
        }

        return vLoginData;
    }

    /** Sets the direct connection as default
     */
    private void initDefaultProxy() {

        IEclipsePreferences vNode = ConfigurationScope.INSTANCE.getNode(SettingsDialog.PREFERENCES_PROXY_ID);
        String vProxyConfig = vNode.get("http.proxy.config", "");

        // An empty value, whether the key is absent (the default) or stored empty, means no
        // configuration yet; an existing choice is left untouched.
        if (vProxyConfig.isEmpty()) {
            vNode.put("http.proxy.config", ProxyService.ProxyConfigType.CONFIG_DIRECT.name());
            vNode.putBoolean("http.proxy.enabled", false);
            try {
                // flush persists the node; if it fails only a warning is logged and the values
                // stay in the in-memory node.
                vNode.flush();
            } catch (BackingStoreException e) {
                aLogger.warn("Unable to init default proxy setting.");
            }
        }
    }
}
