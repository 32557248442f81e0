/*
 * Wraps a Vector of AppData and is Serializable. addItemToList appends and builds a new list first
 * if the field is null. getAppDataList returns the stored list itself, so callers read and change
 * the same items.
 */
package com.lantera.timesup.object;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

public class AppDataList implements Serializable {
    Thread currentAPIThread;
    List<AppData> appDataList = new Vector<AppData>(0);
    private String LOG_TAG = "app data list";

    public AppDataList() {
        appDataList = new Vector<AppData>(0);
    }

    public void addItemToList(AppData appData) {
        if (appDataList == null) {
            appDataList = new Vector<AppData>(0);
        }
        appDataList.add(appData);
    }

    public List<AppData> getAppDataList() {
        return appDataList;
    }
}
