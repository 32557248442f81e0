package com.lantera.timesup;

import android.app.Application;

import com.lantera.timesup.Utility.CallSqlUtils;
import com.lantera.timesup.Utility.PreferencesUtils;
import com.lantera.timesup.Utility.SqlAdapter;

/**
 * The application: holds the preferences, the one SqlAdapter and its query helper for every
 * screen and service of the app.
 */
public class MyApp extends Application {
    private static MyApp myApp;
    private PreferencesUtils preferencesUtils;
    private SqlAdapter sqlAdapter;
    private CallSqlUtils callSqlUtils;
    /**
     * Screens, services and the blocker's thread each open and close the adapter; it stays open
     * until the last of them closes it.
     */
    private int openCount = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        myApp = this;
        preferencesUtils = new PreferencesUtils(this);
        sqlAdapter = new SqlAdapter(this);
        callSqlUtils = new CallSqlUtils();
    }

    public static MyApp getMyApp() {
        return myApp;
    }

    public PreferencesUtils getPreferencesUtils() {
        return preferencesUtils;
    }

    public SqlAdapter getSqlAdapter() {
        return sqlAdapter;
    }

    public synchronized void openSqlAdapter() {
        if (openCount++ == 0) {
            sqlAdapter.open();
        }
    }

    public synchronized void closeSqlAdapter() {
        if (openCount > 0 && --openCount == 0) {
            sqlAdapter.close();
        }
    }

    public CallSqlUtils getCallSqlUtils() {
        return callSqlUtils;
    }
}
