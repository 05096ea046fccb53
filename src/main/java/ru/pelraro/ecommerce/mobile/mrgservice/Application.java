/*
 * Holds the host application's identity and session-time counters as a lazily created singleton,
 * and queues the server messages for register, run, day change and exit. Package details (id,
 * label, version, build, related installed packages) are read from `PackageManager` through
 * `Service`'s context and cached in fields. `update` clears the cache and refills it. Session
 * totals are kept in `Mrgs` user defaults, so they persist across runs. `startSession` records the
 * start time, and `dateChange` and `endSession` turn the elapsed time into totals; each of these
 * builds a `CustomMap` with "GET" and "POST" parts and hands it to `TransferManager`.
 */
package ru.pelraro.ecommerce.mobile.mrgservice;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Application {
    /**
     * Storage keys in `Mrgs` user defaults for the lifetime total, the day last seen and that
     * day's total.
     */
    private static final String allSessionKey = "allSessionKey";
    private static final String currentDayKey = "currentDayKey";
    private static final String todaySessionKey = "todaySessionKey";

    private static final String serviceAppKey = "CustomMRGServiceApplication";
    private static final String mailPackageIdentifier = "ru.pelraro";

    /**
     * `Mrgs.timeUnix()` at session start; the session length is the current `timeUnix` minus this
     * value.
     */
    private int _currentSession = 0;
    private int _allSessions = 0;
    private int _todaySession = 0;

    /**
     * The `Mrgs.day()` value last stored under `currentDayKey`; 0 means none has been stored yet.
     */
    private int _currentDay;

    /**
     * Lazily built map from package name to a small map of that package; it is null until first
     * read with a context available.
     */
    @Nullable
    private CustomMap _allOurApplications = null;

    @Nullable
    private String _applicationBundleIdentifier; /// bundle id
    @Nullable
    private String _applicationBundleName; /// name of application (no display name)
    @Nullable
    private String _applicationBundleDisplayName; /// display name
    @Nullable
    private String _applicationVersion; /// version
    @Nullable
    private String _applicationBuild; /// build version

    /**
     * The secret and id are set from outside through their setters; their getters give "" in place
     * of null.
     */
    @Nullable
    private String _appSecret = null;

    @Nullable
    private String _appId = null;

    /**
     * `volatile` plus the mutex gives double-checked creation, so only one instance is built even
     * when threads race on the first call.
     */
    private static volatile Application _instance = null;
    private static final Object mutex = new Object();

    private Application() {
    }
    /// returns shared manager
    public static @NotNull Application instance() {
        if (_instance == null) {
            synchronized (mutex) {
                if (_instance == null) {
                    _instance = new Application();
                    // Fills the caches once on creation; later refreshes need an explicit `update`
                    // call.
                    _instance.update();
                }
            }
        }
        return _instance;
    }

    /**
     * If the stored day differs from `Mrgs.day()`, the new day is saved and that day's stored
     * total reset to 0 before the session starts, so the total counts only the current day.
     */
    void startSession() {
        _currentDay = Mrgs.getUserDefaults(currentDayKey, 0);
        if (_currentDay != Mrgs.day()) {
            _currentDay = Mrgs.day();
            Mrgs.setUserDefaults(currentDayKey, _currentDay);
            Mrgs.setUserDefaults(todaySessionKey, 0);
        }
        // Later subtracted by `dateChange` and `endSession` to measure the session.
        _currentSession = Mrgs.timeUnix();

        CustomMap params2Send = new CustomMap();

        params2Send.put("GET", new CustomMap("action", "applicationRun"));
        params2Send.put("POST", new CustomMap("application", getDictionary()));

        TransferManager.addToSendingBuffer(params2Send);
    }

    @Override
    protected void finalize() { }

    /// clear all data
    private void initialization() {
        // Only the cached values and counters are cleared; `_currentSession` and `_currentDay`
        // keep their values.
        _allOurApplications = null;
        _allSessions = 0;
        _appId = null;
        _applicationBuild = null;
        _applicationBundleDisplayName = null;
        _applicationBundleIdentifier = null;
        _applicationBundleName = null;
        _applicationVersion = null;
        _appSecret = null;
        _todaySession = 0;
    }
    /// gets data from OS Instruments
    void update() {
        // Clearing comes first so that each lazy getter below reads afresh from the OS instead of
        // returning its old cache. The session, secret and id getters only read fields, so they do
        // not reload anything here.
        initialization();

        getAllOurApplications();
        getAllSessions();
        getAppId();
        getApplicationBuild();
        getApplicationBundleDisplayName();
        getApplicationBundleIdentifier();
        getApplicationBundleName();
        getApplicationVersion();

        getAppSecret();
        getTodaySession();
    }
    /// method sends registration in backend
    void registerApplication() {
        // A stored value under `serviceAppKey` decides that registration is skipped. This method
        // never writes that key, so it sends the registration on every call until something else
        // stores it.
        String encriptApplicationData = Mrgs.getUserDefaults(serviceAppKey, null);
        // if device already got key
        if (encriptApplicationData != null) {
            Metrics.addMetric(-1, 1, 0, 2);
        }
        // if no - means send registration
        else {
            TransferManager.addToSendingBuffer(getSendParams());
            Metrics.addMetric(-1, 1, 0, 1);
        }
    }

    /**
     * Same shape as the run message in `startSession`, but with the "applicationRegister" action.
     */
    private @NotNull CustomMap getSendParams() {
        CustomMap params2Send = new CustomMap();
        params2Send.put("GET", new CustomMap("action", "applicationRegister"));
        params2Send.put("POST", new CustomMap("application", getDictionary()));
        return params2Send;
    }

    @SuppressWarnings("ConstantConditions")
    @NotNull
    CustomMap getDictionary() {
        CustomMap dictionary = new CustomMap();
        if (getApplicationBundleIdentifier() != null) {
            dictionary.put("applicationBundleIdentifier", _applicationBundleIdentifier);
        }
        if (getApplicationBundleName() != null) {
            dictionary.put("applicationBundleName", _applicationBundleName);
        }
        if (getApplicationBundleDisplayName() != null) {
            dictionary.put("applicationBundleDisplayName", _applicationBundleDisplayName);
        }
        if (getApplicationVersion() != null) {
            dictionary.put("applicationVersion", _applicationVersion);
        }
        if (getApplicationBuild() != null) {
            dictionary.put("applicationBuild", _applicationBuild);
        }
        if (getAllOurApplications() != null) {
            dictionary.put("allOurApplications", _allOurApplications);
        }
        return dictionary;
    }
    /// sends on date change
    void dateChange() {
        _currentDay = Mrgs.getUserDefaults(currentDayKey, 0);
        // No stored day yet means the first session has not started, which is no day change.
        if (_currentDay != 0 && _currentDay != Mrgs.day()) {
            // The elapsed time is clamped the same way as in `endSession`: more than a day, or
            // negative, counts as 0.
            float sessionTime = Mrgs.timeUnix() - _currentSession;
            if (sessionTime > 24*60*60 || sessionTime < 0) {
                sessionTime = 0;
            }

            // Totals are reloaded from storage before adding, as endSession does.
            _allSessions = Mrgs.getUserDefaults(allSessionKey, 0);
            _todaySession = Mrgs.getUserDefaults(todaySessionKey, 0);
            _allSessions += sessionTime;
            _todaySession += sessionTime;

            CustomMap postDict = new CustomMap();
            postDict.addObject("session", sessionTime);
            postDict.addObject("allSession", _allSessions);
            postDict.addObject("todaySession", _todaySession);
            postDict.addObject("application", getDictionary());

            CustomMap params2Send = new CustomMap();

            params2Send.put("GET", new CustomMap("action", "applicationChangeDay"));
            params2Send.put("POST", postDict);
            TransferManager.addToSendingBuffer(params2Send);

            // The new day is stored and the session counted from now, so the day is reported once.
            _currentDay = Mrgs.day();
            Mrgs.setUserDefaults(currentDayKey, _currentDay);
            _currentSession = Mrgs.timeUnix();

            // The previous day's total has already been sent above; the new day starts from zero
            // in storage as well.
            _todaySession = 0;

            Mrgs.setUserDefaults(todaySessionKey, _todaySession);
            Mrgs.setUserDefaults(allSessionKey, _allSessions);
        }
    }

    void endSession() {
        // Example: a session that started at 1000 and ends at 1600 adds 600 to both stored totals.
        // A gap of 90000 exceeds 24*60*60 = 86400 and counts as 0, as does a negative gap from a
        // clock moving back.
        int session = Mrgs.timeUnix() - _currentSession;
        if (session > 24*60*60 || session < 0) {
            session = 0;
        }

        // Totals are reloaded from storage rather than taken from the fields, so values saved by
        // other paths are not overwritten with stale ones.
        _allSessions = Mrgs.getUserDefaults(allSessionKey, 0);
        _todaySession = Mrgs.getUserDefaults(todaySessionKey, 0);

        _allSessions += session;
        _todaySession += session;

        Mrgs.setUserDefaults(allSessionKey, _allSessions);
        Mrgs.setUserDefaults(todaySessionKey, _todaySession);

        CustomMap params2Send = new CustomMap();
        params2Send.put("GET", new CustomMap("action", "applicationExit"));

        CustomMap postDict = new CustomMap();
        postDict.addObject("session", session);
        postDict.addObject("allSession", _allSessions);
        postDict.addObject("todaySession", _todaySession);
        postDict.addObject("application", getDictionary());

        params2Send.put("POST", postDict);
        // Only this exit message carries `SEND_NOW`; the run and day-change messages are only
        // buffered.
        params2Send.put("SENDING_PARAMS", new CustomMap("SEND_NOW", true));

        TransferManager.addToSendingBuffer(params2Send);
    }

    int getAllSessions() {
        return _allSessions;
    }

    int getTodaySession() {
        return _todaySession;
    }

    @Nullable
    @SuppressWarnings("ConstantConditions")
    String getApplicationBundleIdentifier() {
        // While no context is available, the field stays null and the lookup is retried on each
        // call.
        if (_applicationBundleIdentifier == null) {
            Context context = Service.instance().getContext();
            if (context != null) {
                _applicationBundleIdentifier = context.getPackageName();
            }
        }
        return _applicationBundleIdentifier;
    }

    @Nullable
    String getApplicationBundleName() {
        if (_applicationBundleName == null) {
            if (Service.instance().getContext() == null) {
                _applicationBundleName = null;
            }

            try {
                Context context = Service.instance().getContext();
                if (context != null) {
                    PackageManager packageManager = null;
                    if (context.getApplicationContext() != null) {
                        packageManager = context.getApplicationContext().getPackageManager();
                    }

                    ApplicationInfo applicationInfo = null;
                    if (packageManager != null) {
                        applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
                    }
                    if (packageManager != null) {
                        // If `ApplicationInfo` could not be obtained, "(unknown)" is cached
                        // instead of a label.
                        _applicationBundleName = (String) ((applicationInfo != null) ? packageManager.getApplicationLabel(applicationInfo) : "(unknown)");
                    }
                }
            }
            catch(PackageManager.NameNotFoundException exception) {
                _applicationBundleName = null;
            }

        }
        return _applicationBundleName;
    }

    @Nullable
    String getApplicationBundleDisplayName() {
        if (_applicationBundleDisplayName == null) {
            Context context = Service.instance().getContext();
            if (context != null) {
                PackageManager pm = context.getPackageManager();
                if (pm != null) {
                    try {
                        // Looks the package up by the cached identifier. On
                        // `NameNotFoundException` the error is logged and the field stays null, so
                        // the lookup runs again on the next call.
                        _applicationBundleDisplayName = pm.getApplicationLabel(pm.getApplicationInfo(getApplicationBundleIdentifier(), PackageManager.GET_META_DATA)).toString();
                    }
                    catch (PackageManager.NameNotFoundException e) {
                        CustomLog.error(e);
                    }
                }
            }
        }
        return _applicationBundleDisplayName;
    }

    @Nullable
    String getApplicationVersion() {
        if (_applicationVersion == null) {
            try {
                Context context = Service.instance().getContext();
                if (context != null) {
                    PackageManager packageManager = context.getPackageManager();
                    if (packageManager != null) {
                        PackageInfo pInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                        // `versionName` is the user-facing version string and may itself be null,
                        // which leads to another lookup on the next call.
                        _applicationVersion = pInfo.versionName;
                    }
                }
            }
            catch (PackageManager.NameNotFoundException ignored) {
                _applicationVersion = null;
            }
        }
        return _applicationVersion;
    }

    @Nullable
    String getApplicationBuild() {
        if (_applicationBuild == null) {
            try {
                Context context = Service.instance().getContext();
                if (context != null) {
                    PackageManager packageManager = context.getPackageManager();
                    if (packageManager != null) {
                        PackageInfo pInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                        // The integer `versionCode` is cached as its decimal text, e.g. 42 becomes
                        // "42".
                        _applicationBuild = "" + pInfo.versionCode;
                    }
                }
            }
            catch (PackageManager.NameNotFoundException ignored) {
                _applicationBuild = null;
            }
        }
        return _applicationBuild;
    }

    @Nullable
    CustomMap getAllOurApplications() {
        if (_allOurApplications == null) {
            Context context = Service.instance().getContext();
            if (context != null) {
                PackageManager pm = context.getPackageManager();

                List <ApplicationInfo> packages = null;
                if (pm != null) {
                    packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
                }

                // The map is created even when no package list could be obtained, so an empty
                // result is cached and not rescanned until `update`.
                _allOurApplications = new CustomMap();
                if (packages != null) {
                    for (ApplicationInfo packageInfo : packages) {
                        // Substring match, so any installed package with "ru.pelraro" anywhere in its
                        // name is listed, keyed by package name.
                        boolean fullContainsSub = packageInfo.packageName.contains(mailPackageIdentifier);
                        if (fullContainsSub) {
                            CustomMap packageMap = new CustomMap();
                            packageMap.put("applicationBundleIdentifier", packageInfo.packageName);
                            _allOurApplications.put(packageInfo.packageName, packageMap);
                        }

                    }
                }
            }
        }
        return _allOurApplications;
    }

    void setAppSecret(String secret) {
        _appSecret = secret;
    }

    @Nullable
    String getAppSecret() {
        // Turns null into "", so callers never get null despite the annotation; the same holds for
        // `getAppId`.
        return (_appSecret == null) ? "" : _appSecret;
    }

    void setAppId(String appId) {
        _appId = appId;
    }

    @Nullable
    String getAppId() {
        return (_appId == null) ? "" : _appId;
    }
}
