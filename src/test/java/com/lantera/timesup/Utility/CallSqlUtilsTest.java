/*
 * Puts rows straight into the app database, runs CallSqlUtils queries and checks the summed,
 * grouped, ordered and paged lists they return. Each answer comes back as a message to a
 * main-looper handler. Every query follows the same order: open the adapter, ask, close the
 * adapter, idle. The handler copies the message into answer, and the helpers unpack it from there.
 */
package com.lantera.timesup.Utility;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lantera.timesup.MyApp;
import com.lantera.timesup.TestScreens;
import com.lantera.timesup.lockscreen.LockHelper;
import com.lantera.timesup.object.AppData;
import com.lantera.timesup.object.AppDataList;
import com.lantera.timesup.object.LockHistory;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The queries the usage screens rest on: date windows, grouping, ordering and paging; and the
 * app_info table.
 */
@RunWith(RobolectricTestRunner.class)
public class CallSqlUtilsTest {
    private Message answer;
    /**
     * The handler keeps a copy made with Message.obtain because the looper recycles the delivered
     * message once handleMessage returns, which would empty its data.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            answer = Message.obtain(msg);
        }
    };

    @Test
    public void appsInTheWindowAreSummedLongestFirst() throws Exception {
        // Both bounds of the window are inclusive. Chat's rows at the first and last second of
        // March count, 1000 + 2000 = 3000. Game's rows one second before the window and at the
        // first second after it are left out, which leaves only its 5000.
        TestScreens.insertUse("com.example.chat", "2026-03-01 00:00:00", 1000);
        TestScreens.insertUse("com.example.chat", "2026-03-31 23:59:59", 2000);
        TestScreens.insertUse("com.example.game", "2026-03-15 12:00:00", 5000);
        TestScreens.insertUse("com.example.game", "2026-02-28 23:59:59", 70000);
        TestScreens.insertUse("com.example.game", "2026-04-01 00:00:00", 80000);

        List<AppData> apps = appList(new JSONObject().put("searchType", "get_all_app")
                .put("dateFrom", "2026-03-01 00:00:00").put("dateTo", "2026-03-31 23:59:59"));
        assertEquals(2, apps.size());
        // Game comes first because its 5000 beats chat's 3000, so the longest total leads.
        assertEquals("com.example.game", apps.get(0).getAppId());
        assertEquals(5000, apps.get(0).getDuration());
        assertEquals(3000, apps.get(1).getDuration());
    }

    @Test
    public void anAppsMonthIsSummedPerDay() throws Exception {
        TestScreens.insertUse("com.example.game", "2026-02-06 10:00:00", 30000);
        TestScreens.insertUse("com.example.game", "2026-03-05 08:00:00", 60000);
        TestScreens.insertUse("com.example.game", "2026-03-05 20:00:00", 120000);
        TestScreens.insertUse("com.example.game", "2026-03-06 09:00:00", 240000);
        // Chat's row falls on a day inside the window, but the appId filter excludes it.
        TestScreens.insertUse("com.example.chat", "2026-03-05 09:00:00", 480000);

        List<AppData> days = appList(new JSONObject().put("searchType", "get_time_by_app_monthly")
                .put("appId", "com.example.game")
                .put("dateFrom", "2026-02-06 00:00:00").put("dateTo", "2026-03-06 23:59:59"));
        // Rows are summed per calendar day and listed by date: 6 February is 30000, 5 March is
        // 60000 + 120000 = 180000, and 6 March is 240000.
        assertEquals(3, days.size());
        assertEquals(30000, days.get(0).getDuration());
        assertEquals(5, days.get(1).getStartUsingDate().get(Calendar.DAY_OF_MONTH));
        assertEquals(180000, days.get(1).getDuration());
        assertEquals(240000, days.get(2).getDuration());
        // the answer can be written out, as a Bundle does when it leaves the process
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(answer.getData().getSerializable("appList"));
    }

    @Test
    public void appInfoKeepsEachListFlagInItsColumn() {
        MyApp.getMyApp().openSqlAdapter();
        // The distinct strings white and black show whether the last two arguments each land in
        // their own column rather than swapped.
        MyApp.getMyApp().getSqlAdapter().insertAppInfo("com.example.game", "game", "games", "white", "black");
        MyApp.getMyApp().closeSqlAdapter();
        SQLiteDatabase db = MyApp.getMyApp().openOrCreateDatabase("adsworking_database", 0, null);
        Cursor row = db.rawQuery("SELECT _is_white_list, _is_black_list FROM app_info", null);
        row.moveToFirst();
        assertEquals("white", row.getString(0));
        assertEquals("black", row.getString(1));
        row.close();
        db.close();
    }

    @Test
    public void historyComesNewestFirstTenAPage() {
        // Each setLock(true, ...) adds one history row, so this inserts twelve locks of 1 to 12
        // minutes in rising order.
        for (int minutes = 1; minutes <= 12; minutes++) {
            LockHelper.setLock(true, minutes * 60000L);
        }
        List<LockHistory> first = historyList(0);
        assertEquals(10, first.size());
        // History is newest first, so page 0 holds the locks from twelve minutes down to three and
        // opens with 12 × 60000.
        assertEquals(12 * 60000, first.get(0).getDuration());
        List<LockHistory> second = historyList(1);
        assertEquals(2, second.size());
        // Page 1 holds the two left over, 2 minutes then 1 minute, so its second entry is the
        // oldest, 60000.
        assertEquals(60000, second.get(1).getDuration());
    }

    private List<AppData> appList(JSONObject query) {
        MyApp.getMyApp().getCallSqlUtils().openSqlAdapter();
        MyApp.getMyApp().getCallSqlUtils().getAppList(query, handler);
        MyApp.getMyApp().getCallSqlUtils().closeSqlAdapter();
        // The answer is queued to the main looper, so answer holds it only after idle has run the
        // queue.
        TestScreens.idle();
        return ((AppDataList) answer.getData().getSerializable("appList")).getAppDataList();
    }

    @SuppressWarnings("unchecked")
    private List<LockHistory> historyList(int page) {
        MyApp.getMyApp().getCallSqlUtils().openSqlAdapter();
        MyApp.getMyApp().getCallSqlUtils().getHistoryList(page, handler);
        MyApp.getMyApp().getCallSqlUtils().closeSqlAdapter();
        TestScreens.idle();
        return (ArrayList<LockHistory>) answer.getData().getSerializable("historyList");
    }
}
