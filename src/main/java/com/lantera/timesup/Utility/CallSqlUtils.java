/*
 * Reads usage and lock-history rows through the SqlAdapter held by MyApp, turns each cursor row
 * into an AppData or LockHistory object, and sends the list to the caller's Handler in a Bundle
 * through send. The query runs on the calling thread; only the delivery goes through the Handler's
 * looper. openSqlAdapter and closeSqlAdapter forward to MyApp's counted open and close, so the
 * adapter shuts only when every open has been matched by a close.
 */
package com.lantera.timesup.Utility;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lantera.timesup.MyApp;
import com.lantera.timesup.object.AppData;
import com.lantera.timesup.object.AppDataList;
import com.lantera.timesup.object.LockHistory;

import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Runs the screens' queries on the app's SqlAdapter and hands each result to the screen's
 * Handler as a Message.
 */
public class CallSqlUtils {
    private static final String LOG_TAG = "CallSqlUtils";

    public void openSqlAdapter() {
        MyApp.getMyApp().openSqlAdapter();
    }

    public void closeSqlAdapter() {
        MyApp.getMyApp().closeSqlAdapter();
    }

    /**
     * searchType get_all_app: the apps used between dateFrom and dateTo, longest first;
     * get_time_by_app_monthly: the daily use of appId between them. Sent as an AppDataList
     * under "appList".
     */
    public void getAppList(JSONObject query, Handler handler) {
        AppDataList appDataList = new AppDataList();
        SqlAdapter sqlAdapter = MyApp.getMyApp().getSqlAdapter();
        // optString returns an empty string for a missing key, so a missing or unknown searchType
        // leaves cursor null, and an empty list is still sent.
        String searchType = query.optString("searchType");
        String dateFrom = query.optString("dateFrom");
        String dateTo = query.optString("dateTo");
        Cursor cursor = null;
        if ("get_all_app".equals(searchType)) {
            cursor = sqlAdapter.getAllAppWithSpecificDate(dateFrom, dateTo);
        } else if ("get_time_by_app_monthly".equals(searchType)) {
            cursor = sqlAdapter.getSingleAppByMonth(dateFrom, dateTo, query.optString("appId"));
        }
        if (cursor != null) {
            // moveToFirst returns false on an empty cursor, so the loop body never runs and the
            // list stays empty.
            for (boolean row = cursor.moveToFirst(); row; row = cursor.moveToNext()) {
                // Columns are looked up by name with getColumnIndexOrThrow, so a result without
                // TEMP_KEY_DURATION or any of the other columns throws IllegalArgumentException
                // instead of reading the wrong column. The last AppData argument is left null.
                appDataList.addItemToList(new AppData(
                        cursor.getLong(cursor.getColumnIndexOrThrow(SqlAdapter.TEMP_KEY_DURATION)),
                        toCalendar(cursor.getString(cursor.getColumnIndexOrThrow(SqlAdapter.KEY_APP_START_USING))),
                        toCalendar(cursor.getString(cursor.getColumnIndexOrThrow(SqlAdapter.KEY_APP_END_USING))),
                        cursor.getString(cursor.getColumnIndexOrThrow(SqlAdapter.KEY_APP_NAME)),
                        cursor.getString(cursor.getColumnIndexOrThrow(SqlAdapter.KEY_APP_ID)),
                        null));
            }
            cursor.close();
        }
        Bundle data = new Bundle();
        data.putSerializable("appList", appDataList);
        send(handler, data);
    }

    /**
     * One page of the lock history, newest first, sent as a list of LockHistory under
     * "historyList".
     */
    public void getHistoryList(int page, Handler handler) {
        ArrayList<LockHistory> historyList = new ArrayList<>();
        // The cursor is used without a null check, so retrieveLock has to return a cursor even for
        // an empty page.
        Cursor cursor = MyApp.getMyApp().getSqlAdapter().retrieveLock(page);
        for (boolean row = cursor.moveToFirst(); row; row = cursor.moveToNext()) {
            historyList.add(new LockHistory(
                    cursor.getInt(cursor.getColumnIndexOrThrow(SqlAdapter.KEY_LOCK_TIME)),
                    cursor.getString(cursor.getColumnIndexOrThrow(SqlAdapter.KEY_LOCK_DATE)),
                    cursor.getString(cursor.getColumnIndexOrThrow(SqlAdapter.KEY_LOCK_START)),
                    cursor.getString(cursor.getColumnIndexOrThrow(SqlAdapter.KEY_LOCK_END))));
        }
        cursor.close();
        Bundle data = new Bundle();
        data.putSerializable("historyList", historyList);
        send(handler, data);
    }

    private void send(Handler handler, Bundle data) {
        // obtainMessage takes a pooled Message already aimed at this handler, and sendMessage
        // queues it, so handleMessage runs later on the handler's thread, not inside this call.
        Message message = handler.obtainMessage();
        message.setData(data);
        handler.sendMessage(message);
    }

    /**
     * A stored "yyyy-MM-dd HH:mm:ss" time; null for the end of a record still open.
     */
    private Calendar toCalendar(String time) {
        try {
            Calendar calendar = Calendar.getInstance();
            // The stored text has to match the pattern exactly down to the seconds; text that
            // fails to parse is logged and gives null, so an AppData can get a null start or end.
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time));
            return calendar;
        } catch (ParseException e) {
            CommonUtils.LogE(LOG_TAG, "not a time: " + time);
            return null;
        }
    }
}
