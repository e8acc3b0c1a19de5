/*
 * Declares the repair client's preference keys under one qualifier, each with its default and
 * scope. The class only holds constants and cannot be instantiated.
 */
package com.velnenor.swup.ma.client.repair.preferences;

import com.velnenor.cs.osgi.preferences.PreferenceKey;
import com.velnenor.cs.osgi.preferences.PreferenceKey.ScopeType;
import com.velnenor.swup.ma.client.repair.util.RepairClientUtils;

import java.io.File;

public final class RepairClientPreferences {
    private static final String QUALIFIER_DEFAULT = "repair_client";

    public static final PreferenceKey<Integer> COLLECT_LOGS_NR_OF_DAYS = new PreferenceKey<Integer>(
        QUALIFIER_DEFAULT, "collect.logs.days", 7, ScopeType.DEFAULT);

    /**
     * The default matches log file names made of letters, an underscore, an optional middle part,
     * then a stamp of the form dddd-dd-dd_dd.dd.dd and a .log ending.
     */
    public static final PreferenceKey<String> COLLECT_LOGS_REGEX = new PreferenceKey<String>(
        QUALIFIER_DEFAULT, "collect.logs.regex",
        "^[a-zA-Z]*_(.*?)?_?\\d{4}-\\d{2}-\\d{2}_\\d{2}\\.\\d{2}\\.\\d{2}.*\\.log$",
        ScopeType.DEFAULT);

    public static final PreferenceKey<String> USER_NAME =
        new PreferenceKey<String>(QUALIFIER_DEFAULT, "user.name", "", ScopeType.INSTANCE);

    public static final PreferenceKey<String> USER_PASSWORD =
        new PreferenceKey<String>(QUALIFIER_DEFAULT, "user.password", "", ScopeType.INSTANCE);

    /**
     * The default is a licenses folder under the working directory after stripMacOSFromPath has
     * adjusted that path. Like the eula default, it is computed once when the class loads.
     */
    public static final PreferenceKey<String> LICENSES_FOLDER = new PreferenceKey<String>(
        QUALIFIER_DEFAULT, "licenses.folder",
        RepairClientUtils.stripMacOSFromPath(System.getProperty("user.dir")) + File.separator
            + "licenses", ScopeType.INSTANCE);

    public static final PreferenceKey<String> EULA_FOLDER =
        new PreferenceKey<String>(QUALIFIER_DEFAULT, "eula.folder",
            RepairClientUtils.stripMacOSFromPath(System.getProperty("user.dir")) + File.separator
                + "eula",
            ScopeType.INSTANCE);

    private RepairClientPreferences() {
    }
}
