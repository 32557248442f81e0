package com.lantera.timesup.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;

import com.lantera.timesup.MyApp;
import com.lantera.timesup.TestScreens;
import com.lantera.timesup.lockscreen.LockHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Usage recording (job 8): the blocker closes the record of the app that leaves the front and
 * opens one for the app that comes, also after a screen has opened and closed the adapter.
 */
@RunWith(RobolectricTestRunner.class)
public class UsageRecordingTest {

    @Test
    public void foregroundChangesAreRecorded() throws InterruptedException {
        MyApp app = MyApp.getMyApp();
        app.getPreferencesUtils().setLongForKey(LockHelper.CURRENT_LOCK_ID, 7);
        // the chat comes to the front 1.5 s on, so the usage stats are not changed while the loop
        // reads them
        long now = System.currentTimeMillis();
        TestScreens.bringToFront("com.example.game", now);
        TestScreens.bringToFront("com.example.chat", now + 1500);
        app.getCallSqlUtils().openSqlAdapter();
        Robolectric.buildService(BlockActivityService.class).create();
        Thread.sleep(300);
        // the screen's adapter stays open through the blocker's writes
        app.getSqlAdapter().retrieveLock(0).close();
        app.getCallSqlUtils().closeSqlAdapter();

        Thread.sleep(now + 1800 - System.currentTimeMillis());
        app.sendBroadcast(new Intent(LockHelper.PAUSE_BLOCK_INTENT));
        TestScreens.idle();

        app.openSqlAdapter();
        assertEquals(2, app.getSqlAdapter().getAllAppWithSpecificLockId(7).getCount());
        Cursor game = app.getSqlAdapter().getAppByAppId("com.example.game");
        long duration = game.getLong(game.getColumnIndexOrThrow("_duration"));
        assertTrue("closed with its time in front: " + duration, duration > 0 && duration < 5000);
        Cursor chat = app.getSqlAdapter().getAppByAppId("com.example.chat");
        assertEquals("0", chat.getString(chat.getColumnIndexOrThrow("_end_time")));
        app.closeSqlAdapter();
    }
}
