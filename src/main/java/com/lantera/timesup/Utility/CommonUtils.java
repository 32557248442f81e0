package com.lantera.timesup.Utility;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.lantera.timesup.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Logging, time formatting, chart colours and the home screen apps.
 */
public class CommonUtils {
    private static final int[] COLORS = {R.color.chart_1, R.color.chart_2, R.color.chart_3,
            R.color.chart_4, R.color.chart_5, R.color.chart_6, R.color.chart_7, R.color.chart_8};

    public static void LogI(String tag, String message) {
        Log.i(tag, message);
    }

    public static void LogE(String tag, String message) {
        Log.e(tag, message);
    }

    /**
     * Packages of the installed home screens (launchers).
     */
    public static List<String> getLauncherList(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        List<String> launchers = new ArrayList<>();
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(intent, 0)) {
            launchers.add(info.activityInfo.packageName);
        }
        return launchers;
    }

    /**
     * Milliseconds as h:mm:ss, for example 5,400,000 as 1:30:00.
     */
    public static String timeStampToString(long ms, Context context) {
        long seconds = ms / 1000;
        return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * A colour resource for any number, taking the palette in turn.
     */
    public static int getColor(int index) {
        return COLORS[Math.abs(index % COLORS.length)];
    }
}
