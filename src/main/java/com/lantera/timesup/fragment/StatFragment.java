/*
 * Shows per-app usage totals in a list and a minutes-per-day line chart for the tapped app.
 * onResume opens the SQL adapter and asks getAppList for all apps over the past year; the reply
 * arrives on getAllAppDataHandler, which refills the list. Tapping a row sends a one-month query
 * for that row's appId to getSingleAppDataHandler, which passes the records to generateChartData.
 * That builds one line, a point per day of the past month, and calls setViewport, which sizes the
 * chart from highestPoint. onPause closes the adapter opened in onResume.
 */
package com.lantera.timesup.fragment;

import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantera.timesup.MainActivity;
import com.lantera.timesup.MyApp;
import com.lantera.timesup.R;
import com.lantera.timesup.Utility.CommonUtils;
import com.lantera.timesup.object.AppData;
import com.lantera.timesup.object.AppDataList;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

import org.json.JSONObject;

public class StatFragment extends Fragment implements View.OnClickListener {

    public static final String LOG_TAG = "statistic";

    LineChartView lineChart;
    ListView app_list;
    ImageView menu;
    /**
     * Rows currently shown; taps look up the AppData for a position here.
     */
    List<AppData> list = new ArrayList<>();
    private ListAdapter adapter;

    private AppDataList appDataList;
    Handler getAllAppDataHandler, getSingleAppDataHandler;

    /**
     * Largest minute value of the chart drawn last; generateChartData resets it, and setViewport
     * uses it for the top of the y range.
     */
    int highestPoint = 0;

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        CommonUtils.LogI(LOG_TAG, LOG_TAG);
        View v = inflater.inflate(R.layout.fragment_stat, container, false);
        lineChart = (LineChartView) v.findViewById(R.id.app_line_chart);
        app_list = (ListView) v.findViewById(R.id.app_list);
        // Resource id 0 is passed because getView inflates its own row layout and never uses it.
        adapter = new ListAdapter(getActivity(), 0, list);
        menu = (ImageView) v.findViewById(R.id.menu);
        menu.setOnClickListener(this);

        app_list.setAdapter(adapter);


        app_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CommonUtils.LogI(LOG_TAG, "position: " + position);
                CommonUtils.LogI(LOG_TAG, "list: " + list);
                CommonUtils.LogI(LOG_TAG, "list: " + list.size());

                if (list != null && list.size() > position) {
                    JSONObject jsonObject = new JSONObject();

                    try {
                        Calendar now = Calendar.getInstance();
                        Calendar from = Calendar.getInstance();
                        Calendar to = Calendar.getInstance();

                        // add rolls January back to December of the previous year and keeps the
                        // day of month, or the last day of a shorter month, giving a window from
                        // the same day last month at 00:00:00 to today at 23:59:59.
                        from.add(Calendar.MONTH, -1); // 1 month back
                        from.set(Calendar.HOUR_OF_DAY, 0);
                        from.set(Calendar.MINUTE, 0);
                        from.set(Calendar.SECOND, 0);

                        to.set(Calendar.MONTH, now.get(Calendar.MONTH));
                        to.set(Calendar.HOUR_OF_DAY, 23);
                        to.set(Calendar.MINUTE, 59);
                        to.set(Calendar.SECOND, 59);

                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


                        jsonObject.put("dateFrom", sdf.format(from.getTime()));
                        jsonObject.put("dateTo", sdf.format(to.getTime()));
                        jsonObject.put("appId", list.get(position).getAppId());
                        jsonObject.put("searchType", "get_time_by_app_monthly");


                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    MyApp.getMyApp().getCallSqlUtils().getAppList(jsonObject, getSingleAppDataHandler);
                }
            }
        });

        // Created without a Looper, each handler binds to the thread running onCreateView, the
        // main thread, so adapter and chart updates run on the UI thread. Both expect an
        // AppDataList under the "appList" key; a missing or wrong payload is only logged.
        getAllAppDataHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                try {
                    list = ((AppDataList) msg.getData().getSerializable("appList")).getAppDataList();


                    // clear() empties the adapter's own backing list, the ArrayList the fragment
                    // started with, and addAll copies the new rows into it. The adapter and the
                    // reassigned list field then hold the same items in the same order, so tap
                    // positions match.
                    adapter.clear();
                    adapter.addAll(list);
                    adapter.notifyDataSetChanged();
                }catch (Exception e){
                    CommonUtils.LogI(LOG_TAG, "json Error, getAllAppDataHandler list " + e.getMessage());
                }
            }
        };

        getSingleAppDataHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                try {
                    generateChartData(((AppDataList) msg.getData().getSerializable("appList")).getAppDataList());
                }catch (Exception e){
                    CommonUtils.LogI(LOG_TAG, "json Error, getSingleAppDataHandler list " + e.getMessage());

                }

            }
        };

        return v;
    }

    @Override
    public void onResume() {

        super.onResume();
        // Paired with closeSqlAdapter in onPause, so each resume reopens the adapter before the
        // query below uses it.
        MyApp.getMyApp().getCallSqlUtils().openSqlAdapter();

        JSONObject jsonObject = new JSONObject();

        try {
            Calendar now = Calendar.getInstance();
            Calendar from = Calendar.getInstance();
            Calendar to = Calendar.getInstance();

            // Same window shape as the per-app query but one year back: from the same date last
            // year at 00:00:00 to today at 23:59:59.
            from.set(Calendar.YEAR, now.get(Calendar.YEAR) - 1); // 1 year back
            from.set(Calendar.HOUR_OF_DAY, 0);
            from.set(Calendar.MINUTE, 0);
            from.set(Calendar.SECOND, 0);

            to.set(Calendar.YEAR, now.get(Calendar.YEAR));
            to.set(Calendar.HOUR_OF_DAY, 23);
            to.set(Calendar.MINUTE, 59);
            to.set(Calendar.SECOND, 59);

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            jsonObject.put("dateFrom", sdf.format(from.getTime()));
            jsonObject.put("dateTo", sdf.format(to.getTime()));

            jsonObject.put("searchType", "get_all_app");

        } catch (Exception e) {
            e.printStackTrace();
        }

        MyApp.getMyApp().getCallSqlUtils().getAppList(jsonObject, getAllAppDataHandler);
    }

    @Override
    public void onPause() {
        MyApp.getMyApp().getCallSqlUtils().closeSqlAdapter();
        super.onPause();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onClick(View v) {
        if (v == menu) {
            ((MainActivity) getActivity()).openMenu();
        }
    }

    public void generateChartData(List<AppData> list) {
        CommonUtils.LogI(LOG_TAG, "generateChartData");
        // Skips when the chart view is missing or the query gave no list; an empty list still
        // builds an empty line and resets the viewport.
        if (lineChart != null && list != null) {

            highestPoint = 0;
            List<Line> lines = new ArrayList<>();

            List<PointValue> values = new ArrayList<PointValue>();

            // A single record would give a one-point line with nothing to join, so a zero point is
            // added on the previous day. Example: one record 12 days into the month lasting
            // 5,400,000 ms gives (11, 0) labelled "0min" and (12, 90) labelled "90min".
            if (list.size() == 1){

                int day = dayInMonthWindow(list.get(0).getStartUsingDate());
                // Each PointValue starts at (0, 0), and setTarget gives the place
                // startDataAnimation moves it to, so the points grow out from the origin.
                values.add(new PointValue(0, 0).setTarget(day - 1, 0).setLabel("0min"));

                // The cast binds to getDuration() before the division, so minutes are whole and
                // truncated: 150,000 ms gives 2.
                int min = (int) list.get(0).getDuration() / (60 * 1000); // minutes the app was used
                if (highestPoint < min){
                    highestPoint = min;
                }

                CommonUtils.LogI(LOG_TAG, "generateChartData min: " + min);
                values.add(new PointValue(0, 0).setTarget(day, min).setLabel(min + "min")); // x: day ; y : min

            }else {

                for (int j = 0; j < list.size(); j++) {

                    int min = (int) list.get(j).getDuration() / (60 * 1000); // minutes the app was used
                    if (highestPoint < min){
                        highestPoint = min;
                    }

                    CommonUtils.LogI(LOG_TAG, "generateChartData min: " + min);
                    values.add(new PointValue(0, 0).setTarget(dayInMonthWindow(list.get(j).getStartUsingDate()), min).setLabel(min + "min")); // x: day ; y : min
                }
            }

            Line line = new Line(values);
            // A random index from 0 to 999 goes to CommonUtils.getColor, which yields a color
            // resource, so the line color can change on every redraw.
            line.setColor(getResources().getColor(CommonUtils.getColor((int) (Math.random() * 1000))));

            line.setShape(ValueShape.CIRCLE);
            line.setCubic(true);
            line.setFilled(true);
            line.setHasLabels(true);
            line.setHasLabelsOnlyForSelected(false);
            line.setHasLines(true);
            line.setHasPoints(true);
            lines.add(line);


            LineChartData data = new LineChartData(lines);


            Axis axisX = new Axis();  //X axis
            Axis axisY = new Axis().setHasLines(true);  //Y axis

            axisX.setName(getString(R.string.date));
            axisY.setName(getString(R.string.min));


            data.setAxisXBottom(axisX);
            data.setAxisYLeft(axisY);
            data.setBaseValue(Float.NEGATIVE_INFINITY);

            lineChart.setLineChartData(data);
            // With viewport calculation off, the chart keeps the range setViewport sets below
            // instead of fitting the range to the new data.
            lineChart.setViewportCalculationEnabled(false);

            lineChart.startDataAnimation();

            setViewport();
        }
    }

    /**
     * Days from the start of the one-month window, the same day last month, to date: the x of
     * its point, so the days of both months run from 0 to 31 in date order.
     */
    private int dayInMonthWindow(Calendar date) {
        Calendar from = Calendar.getInstance();
        from.add(Calendar.MONTH, -1);
        int day = date.get(Calendar.DAY_OF_MONTH) - from.get(Calendar.DAY_OF_MONTH);
        return date.get(Calendar.MONTH) == from.get(Calendar.MONTH) ? day : day + from.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Sets Chart content viewport.
     */
    private void setViewport() {

        Calendar now = Calendar.getInstance();

        Viewport v = new Viewport(lineChart.getMaximumViewport());
        v.bottom = 0;
        // Top sits 20 minutes above the highest value charted, so highestPoint 90 gives 0 to 110.
        // Right is 31, so every day of the one-month window fits.
        v.top = highestPoint + 20;
        v.left = 0;
        v.right = 31;

        lineChart.setCurrentViewport(v);
        // Setting the maximum to the same rectangle stops zooming or scrolling past it; the
        // animated call then moves the visible range there.
        lineChart.setMaximumViewport(v);
        lineChart.setCurrentViewportWithAnimation(v);
    }


    private static class ListAdapter extends ArrayAdapter<AppData> {

        public ListAdapter(Context context, int resource, List<AppData> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(final int position, View itemView, ViewGroup parent) {
            ViewHolder mViewHolder;
            // Rows are recycled. A new row is inflated and its views are cached in a ViewHolder
            // tag only when no old row is given; otherwise the cached views are reused.
            if (itemView == null) {
                itemView = View.inflate(getContext(), R.layout.view_app_list_item, null);
                mViewHolder = new ViewHolder();
                mViewHolder.time = (TextView) itemView.findViewById(R.id.time);
                mViewHolder.appname = (TextView) itemView.findViewById(R.id.appname);
                mViewHolder.appIcon = (ImageView) itemView.findViewById(R.id.app_img);
                mViewHolder.layout = (RelativeLayout) itemView.findViewById(R.id.layout);
                itemView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) itemView.getTag();
            }

            AppData appData = getItem(position);

            mViewHolder.time.setText(appData.getDuration() / (60 * 1000) + " mins");
            mViewHolder.appname.setText(appData.getAppName());

            try {
                // appId is used as a package name. getApplicationIcon throws when no installed
                // package has that name, and the catch then shows the app's own launcher icon.
                Drawable icon = MyApp.getMyApp().getPackageManager().getApplicationIcon(appData.getAppId());
                mViewHolder.appIcon.setImageDrawable(icon);
            } catch (Exception e) {
                mViewHolder.appIcon.setImageResource(R.drawable.ic_launcher);
                e.printStackTrace();
            }

            return itemView;
        }

        private class ViewHolder {
            TextView time, appname;
            ImageView appIcon;
            RelativeLayout layout;
        }
    }
}
