/*
 * Puts usage rows dated from the current clock into the database, opens the statistics screen, and
 * checks the app list and the per-day line chart drawn after tapping an app. The second test dates
 * one row on the last day of the previous month. That checks the chart points keep date order
 * across a month boundary.
 */
package com.lantera.timesup.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lantera.timesup.R;
import com.lantera.timesup.TestScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;

/**
 * Statistics (job 7): apps over the past year, and a tapped app's minutes per day over the past
 * month.
 */
@RunWith(RobolectricTestRunner.class)
public class StatFragmentTest {

    @Test
    public void appsAreListedAndATapChartsTheirDays() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar day = Calendar.getInstance();
        String today = format.format(day.getTime());
        day.add(Calendar.DAY_OF_MONTH, -1);
        String yesterday = format.format(day.getTime());
        // Game has 5400000 ms today and 600000 ms yesterday, 90 + 10 = 100 minutes; chat has 2
        // minutes, so game heads the list.
        TestScreens.insertUse("com.example.game", today, 5400000);
        TestScreens.insertUse("com.example.game", yesterday, 600000);
        TestScreens.insertUse("com.example.chat", today, 120000);
        Activity activity = TestScreens.startRegistered();
        TestScreens.openScreen(activity, 1);

        ListView list = activity.findViewById(R.id.app_list);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("game", ((TextView) row.findViewById(R.id.appname)).getText().toString());
        assertEquals("100 mins", ((TextView) row.findViewById(R.id.time)).getText().toString());

        // Tapping row 0 charts game's days, one point per day, labelled with 10 and 90 minutes.
        list.performItemClick(row, 0, 0);
        TestScreens.idle();
        List<PointValue> points = ((LineChartView) activity.findViewById(R.id.app_line_chart))
                .getLineChartData().getLines().get(0).getValues();
        // A TreeSet sorts the labels, so the test checks only which labels appear, not the order
        // of the points.
        Set<String> labels = new TreeSet<>();
        for (PointValue point : points) {
            labels.add(new String(point.getLabelAsChars()));
        }
        assertEquals("[10min, 90min]", labels.toString());
    }

    @Test
    public void monthChartRunsInDateOrderAcrossTheTurnOfTheMonth() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar day = Calendar.getInstance();
        String today = format.format(day.getTime());
        // The first of this month minus one day is the last day of the previous month; setting
        // noon keeps the row well inside that day.
        day.set(Calendar.DAY_OF_MONTH, 1);
        day.add(Calendar.DAY_OF_MONTH, -1);
        day.set(Calendar.HOUR_OF_DAY, 12);
        TestScreens.insertUse("com.example.game", format.format(day.getTime()), 600000);
        TestScreens.insertUse("com.example.game", today, 5400000);
        Activity activity = TestScreens.startRegistered();
        TestScreens.openScreen(activity, 1);

        ListView list = activity.findViewById(R.id.app_list);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        TestScreens.idle();
        List<PointValue> points = ((LineChartView) activity.findViewById(R.id.app_line_chart))
                .getLineChartData().getLines().get(0).getValues();
        assertEquals(2, points.size());
        // finish() moves each point to the end of its animation, so getX gives its final position.
        points.get(0).finish();
        points.get(1).finish();
        assertEquals("10min", new String(points.get(0).getLabelAsChars()));
        // The earlier date must get the smaller x even when its day of the month, such as 31, is
        // higher than today's, such as 5.
        assertTrue(points.get(0).getX() < points.get(1).getX());
    }
}
