/*
 * Runs a lock timer and shows today's app usage and lock history. The user picks hours and minutes
 * on a 24-hour picker. Confirming stores the lock in LockHelper, starts KeepTimeService and
 * switches to the countdown layout. A java.util.Timer then ticks every second and posts each
 * decrement to the UI handler until the time is used up. onResume queries the app list and lock
 * history through CallSqlUtils, and the results come back on two handlers that fill the pie chart
 * and the list. Stopping early needs the stored password.
 */
package com.lantera.timesup.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.akexorcist.roundcornerprogressbar.IconRoundCornerProgressBar;
import com.lantera.timesup.MainActivity;
import com.lantera.timesup.MyApp;
import com.lantera.timesup.R;
import com.lantera.timesup.Utility.CommonUtils;
import com.lantera.timesup.lockscreen.LockHelper;
import com.lantera.timesup.object.AppData;
import com.lantera.timesup.object.AppDataList;
import com.lantera.timesup.object.LockHistory;
import com.lantera.timesup.service.KeepTimeService;
import com.github.johnpersano.supertoasts.SuperActivityToast;
import com.github.johnpersano.supertoasts.SuperToast;
import com.github.johnpersano.supertoasts.util.Style;
import com.github.omadahealth.typefaceview.TypefaceTextView;
import com.truizlop.fabreveallayout.FABRevealLayout;
import com.truizlop.fabreveallayout.OnRevealChangeListener;
import com.victor.loading.newton.NewtonCradleLoading;

import info.hoang8f.widget.FButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.view.PieChartView;

import org.json.JSONObject;

public class TimerFragment extends Fragment implements View.OnClickListener {

	FButton stopTimer;
	FButton cancelTimer;
	FButton confirmTimer;
	TimePicker timePicker;
	FABRevealLayout fabRevealLayout;
	private FloatingActionButton floatingActionButton;
	PieChartView pieChart;
	/**
	 * The no-argument Handler binds to the looper of the thread that creates the fragment; the
	 * Timer task posts through it so view updates leave the Timer's own thread.
	 */
	final Handler handler = new Handler();
	RelativeLayout layout_after_lock;
	RelativeLayout layout_before_lock ;
	LinearLayout chart_layout;
	TextView timerText;
	Timer timer;
	private IconRoundCornerProgressBar timeBar;
	/**
	 * hour and min change only through the picker's time-changed listener, and confirm reads them
	 * from there rather than from the picker.
	 */
	int min = 0;
	int hour = 0;
	/**
	 * Holds the remaining time read in onResume or the duration chosen on confirm;
	 * changeLockLayout uses it as the starting text and bar progress.
	 */
	long timeInMilli = 0;
	/**
	 * The countdown value that each tick lowers by 1000 ms; it is seeded from timeInMilli before
	 * the layout switches.
	 */
	long progressTime = 0;
	TextView indicator;
	Handler getAppDataHandler;
	private NewtonCradleLoading newtonCradleLoading;
	private AppDataList appDataList;
	/**
	 * Makes the times-up dialog show at most once per lock; changeLockLayout(true) sets it back
	 * to true.
	 */
	boolean notShow = true;
	ImageView menu;
	ListView usage_list;
	Handler getHistoryHandler;
	/**
	 * The adapter keeps this first list as its backing store; the history handler later points the
	 * field at the received list and copies its items in with clear/addAll.
	 */
	List<LockHistory> list = new ArrayList();
	private ListAdapter adapter;

	/**
	 * The resource id passed in is never used, because getView always inflates view_list_item
	 * itself.
	 */
	private static class ListAdapter extends ArrayAdapter<LockHistory>
	{
		public ListAdapter(Context context, int resource, List<LockHistory> objects)
		{
			super(context, resource, objects);
		}

		private class ViewHolder
		{
			TextView date;
			TextView time;
			RelativeLayout layout;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			// Inflates a row and caches its child views in a ViewHolder tag only when no recycled
			// view is offered; recycled rows reuse the cached views.
			if (convertView == null) {
				convertView = View.inflate(getContext(), R.layout.view_list_item, null);
				holder = new ViewHolder();
				holder.date = (TextView) convertView.findViewById(R.id.date);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.layout = (RelativeLayout) convertView.findViewById(R.id.layout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			@SuppressWarnings("unchecked")
			LockHistory item = getItem(position);
			holder.date.setText(item.getDate());
			// The duration is formatted by CommonUtils.timeStampToString, the same formatter the
			// countdown text uses.
			holder.time.setText(CommonUtils.timeStampToString(item.getDuration(), getContext()));
			return convertView;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
													 Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_timer, container, false);
		cancelTimer = (FButton) v.findViewById(R.id.cancel_timer);
		confirmTimer = (FButton) v.findViewById(R.id.confirm_timer);
		stopTimer = (FButton) v.findViewById(R.id.stop_timer);

		cancelTimer.setOnClickListener(this);
		confirmTimer.setOnClickListener(this);
		stopTimer.setOnClickListener(this);
		fabRevealLayout = (FABRevealLayout) v.findViewById(R.id.fab_reveal_layout);
		floatingActionButton = (FloatingActionButton) v.findViewById(R.id.action_btn);
		pieChart = (PieChartView) v.findViewById(R.id.pie_chart);
		timePicker = (TimePicker) v.findViewById(R.id.timePicker);
		// Leaves the picker out of its parent's automatic state saving while keeping saving
		// enabled on the picker itself.
		timePicker.setSaveFromParentEnabled(false);
		timePicker.setSaveEnabled(true);
		layout_before_lock = (RelativeLayout) v.findViewById(R.id.layout_before_lock);
		layout_after_lock  = (RelativeLayout) v.findViewById(R.id.layout_after_lock);
		chart_layout = (LinearLayout) v.findViewById(R.id.chart_layout);
		indicator = (TextView) v.findViewById(R.id.indicator);
		newtonCradleLoading = (NewtonCradleLoading) v.findViewById(R.id.ticking);
		timerText = (TypefaceTextView) v.findViewById(R.id.timer_text);
		timeBar = (IconRoundCornerProgressBar) v.findViewById(R.id.time_bar);
		usage_list = (ListView) v.findViewById(R.id.usage_list);
		menu = (ImageView)v.findViewById(R.id.menu);
		adapter = new ListAdapter(getActivity(), 0, list);
		usage_list.setAdapter(adapter);

		menu.setOnClickListener(this);
		// 24-hour view
		timePicker.setIs24HourView(true);

		// setHour/setMinute exist from API 23, so older devices use
		// setCurrentHour/setCurrentMinute; both reset the picker to 00:00.
		if(Build.VERSION.SDK_INT<23) {
			timePicker.setCurrentHour(0);
			timePicker.setCurrentMinute(0);
		} else {
			timePicker.setHour(0);
			timePicker.setMinute(0);
		}

		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				min = minute;
				hour = hourOfDay;
			}
		});

		// Expects a Serializable list under "historyList"; any exception, such as a failed cast,
		// is logged and the list view is not refreshed.
		getHistoryHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				try {

					list = (List<LockHistory>)msg.getData().getSerializable("historyList");
					adapter.clear();
					adapter.addAll(list);
					adapter.notifyDataSetChanged();

				} catch (Exception e) {
					Log.e(
							LOG_TAG,
							"json Error, history " + e.getMessage());
				}
			}
		};

		// Expects an AppDataList under "appList". An empty list hides the chart, shows the
		// indicator and closes the SQL adapter, and a non-empty one is drawn as slices.
		getAppDataHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				try {

					appDataList = (AppDataList)msg.getData().getSerializable("appList");
					if(appDataList.getAppDataList().size()==0)
					{
						chart_layout.setVisibility(View.INVISIBLE);
						indicator.setVisibility(View.VISIBLE);
						MyApp.getMyApp().getCallSqlUtils().closeSqlAdapter();
					}
					else
					{
						chart_layout.setVisibility(View.VISIBLE);
						indicator.setVisibility(View.INVISIBLE);
						generateChartData(appDataList.getAppDataList());
					}

				} catch (Exception e) {
					Log.e(
							LOG_TAG,
							"generateChartData json Error, appList " + e.getMessage());
				}
			}
		};
		configureFABReveal(fabRevealLayout);
		return v;
	}

@Override
public void onResume() {
	// The SQL adapter is opened before the two queries; their results arrive later through
	// getAppDataHandler and getHistoryHandler.
	MyApp.getMyApp().getCallSqlUtils().openSqlAdapter();
	JSONObject jsonObject = new JSONObject();
	try {
		// Builds a range covering today in local time. For example, at 14:30 it runs from that
		// date 00:00:00 to 23:59:59, and the format drops milliseconds.
		Calendar current = Calendar.getInstance();
		Calendar start = Calendar.getInstance();
		Calendar end = Calendar.getInstance();
		start.set(Calendar.HOUR_OF_DAY, 0);
		start.set(Calendar.MINUTE, 0);
		start.set(Calendar.SECOND, 0);
		end.set(Calendar.HOUR_OF_DAY, 23);
		end.set(Calendar.MINUTE, 59);
		end.set(Calendar.SECOND, 59);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		jsonObject.put("dateFrom", simpleDateFormat.format(start.getTime()));
		jsonObject.put("dateTo", simpleDateFormat.format(end.getTime()));
		jsonObject.put("searchType", "get_all_app");
	} catch (Exception e) {
		e.printStackTrace();
	}
	MyApp.getMyApp().getCallSqlUtils().getAppList(jsonObject, getAppDataHandler);
	MyApp.getMyApp().getCallSqlUtils().getHistoryList(0,getHistoryHandler);

	// A remaining time of zero or less clears the lock. A positive one disables the FAB so no
	// second timer can be started while one runs.
	timeInMilli = LockHelper.getRemaining();
	if(timeInMilli==0||timeInMilli<0)
		LockHelper.setLock(false, 0);
	else
		floatingActionButton.setClickable(false);
	progressTime = timeInMilli;
	CommonUtils.LogI("is locking", "locking: " + LockHelper.isLocking());
	// isLocking is read after the possible clear above, so an expired lock shows the picker
	// layout.
	changeLockLayout(LockHelper.isLocking());
	super.onResume();
}

private final String LOG_TAG = "Time Fragment";

/**
 * The checks are separate ifs that compare the clicked view by identity; only one can match a
 * given view.
 */
@Override
public void onClick(View v) {
	if(v==stopTimer)
	{
		try
		{
			final SweetAlertDialog dialog = new SweetAlertDialog(getActivity(), 6);
			dialog.setTitleText("");
			dialog.setContentText("Input password to stop the timer");
			dialog.setCancelText("cancel");
			dialog.showCancelButton(true);
			dialog.setCancelable(true);
			dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
				@Override
				public void onClick(SweetAlertDialog sweetAlertDialog) {
					// The typed text is compared with the stored "password" preference, ignoring
					// case. On a match the lock is cleared, the service stopped and the picker
					// layout restored. On a mismatch a red toast shows for 2000 ms and the dialog
					// stays open.
					if (dialog.getFeedbackText().equals(MyApp.getMyApp().getPreferencesUtils().getStringForKey("password", ""))) {
						LockHelper.setLock(false,0);
						MyApp.getMyApp().stopService(new Intent(getActivity(), KeepTimeService.class));
						changeLockLayout(LockHelper.isLocking());
						floatingActionButton.setClickable(true);
						dialog.dismiss();
					} else {
						Style customStyle = new Style();
						customStyle.animations = (SuperToast.Animations.POPUP);
						customStyle.background = (SuperToast.Background.RED);
						customStyle.textColor = (Color.WHITE);
						customStyle.buttonTextColor = (Color.LTGRAY);
						customStyle.dividerColor = (Color.WHITE);
						SuperActivityToast superActivityToast = new SuperActivityToast(getActivity(), customStyle);
						superActivityToast.setDuration(SuperToast.Duration.SHORT);
						superActivityToast.setText("Password incorrect");
						superActivityToast.show();
					}
				}
			});
			dialog.show();

		}catch (Exception e)
		{
			e.printStackTrace();
		}

	}
	if(v==cancelTimer)
	{
		fabRevealLayout.revealMainView();
	}
	if(v==menu)
	{
		((MainActivity)getActivity()).openMenu();
	}
	if(v==confirmTimer)
	{
		// Converts the picked time to milliseconds in int arithmetic. For example, 1 h 30 min
		// gives 3,600,000 + 1,800,000 = 5,400,000; the largest value, 23:59, is 86,340,000 and
		// fits in an int.
		timeInMilli = hour*1000*60*60+min*1000*60;
		progressTime = timeInMilli;
		// A zero duration, such as confirming at the initial 00:00, shows the no_time toast
		// instead of the dialog.
		if(timeInMilli>0)
		{
			new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
					.setTitleText(getString(R.string.lock_alert_title))
					.setContentText(getString(R.string.lock_alert_content))
					.setCancelText(getString(R.string.cancel))
					.setConfirmText(getString(R.string.confirm))
					.showCancelButton(true)
					.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sDialog) {
							sDialog.dismissWithAnimation();
						}
					})
					.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sDialog) {
							// Reuses the same dialog as a success notice that has no cancel button
							// and no further listeners.
							sDialog.setTitleText("Timer's on")
									.setContentText(getString(R.string.lock_confirm) + hour + " hours " + min + " mins")
									.setConfirmText("OK")
									.showCancelButton(false)
									.setCancelClickListener(null)
									.setConfirmClickListener(null)
									.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
							fabRevealLayout.revealMainView();
							// setLock must come before changeLockLayout, which reads
							// LockHelper.getDuration as the progress bar maximum.
							LockHelper.setLock(true, timeInMilli);
							floatingActionButton.setClickable(false);
							MyApp.getMyApp().startService(new Intent(getActivity(), KeepTimeService.class));
							changeLockLayout(true);
						}
					})
					.show();
		}
		else
		{
			Style customStyle = new Style();
			customStyle.animations = (SuperToast.Animations.POPUP);
			customStyle.background= (SuperToast.Background.RED);
			customStyle.textColor = (Color.WHITE);
			customStyle.buttonTextColor = (Color.LTGRAY);
			customStyle.dividerColor = (Color.WHITE);
			SuperActivityToast superActivityToast = new SuperActivityToast(getActivity(),customStyle);
			superActivityToast.setDuration(SuperToast.Duration.SHORT);
			superActivityToast.setText(getString(R.string.no_time));
			superActivityToast.show();
		}
	}

}

	/**
	 * When the secondary view is revealed, prepareBackTransition is called; its body is empty.
	 */
	private void configureFABReveal(FABRevealLayout fabRevealLayout) {
		fabRevealLayout.setOnRevealChangeListener(new OnRevealChangeListener() {
			@Override
			public void onMainViewAppeared(FABRevealLayout fabRevealLayout, View mainView) {
			}

			@Override
			public void onSecondaryViewAppeared(FABRevealLayout fabRevealLayout, View secondaryView) {
				prepareBackTransition(fabRevealLayout);
			}
		});
	}
	private void prepareBackTransition(FABRevealLayout fabRevealLayout) {
	}

	/**
	 * Makes one slice per app, sized by its duration and coloured by CommonUtils.getColor(i).
	 */
	public void generateChartData(List<AppData> appData) {
		if (pieChart!=null&&appData!=null)
		{
			List<SliceValue> values = new ArrayList<>();
			CommonUtils.LogI("Time Fragment",""+appData.size());
			for (int i = 0; i < appData.size(); ++i) {
				SliceValue app_slice = new SliceValue(appData.get(i).getDuration(), getResources().getColor(CommonUtils.getColor(i)));

				// Minutes come from integer division, so 150,000 ms is labelled "2 min" and
				// anything under 60,000 ms reads "few seconds".
				if(appData.get(i).getDuration() / 1000 / 60 ==0) {
					app_slice.setLabel(appData.get(i).getAppName() +
							": few seconds");
				}
				else {
					app_slice.setLabel(appData.get(i).getAppName() +
							": " +
							appData.get(i).getDuration() / 1000 / 60 +
							" min");
				}
				values.add(app_slice);
			}

			PieChartData pieChartData = new PieChartData(values);
			pieChartData.setHasLabels(true);
			pieChartData.setHasLabelsOnlyForSelected(false);
			pieChartData.setHasLabelsOutside(false);
			pieChartData.setHasCenterCircle(false);
			pieChart.setPieChartData(pieChartData);
			pieChart.startDataAnimation();
		}
		// Closes the SQL adapter opened in onResume; this runs even when the chart or the data is
		// null.
		MyApp.getMyApp().getCallSqlUtils().closeSqlAdapter();
	}

	public void initFragment()
	{
	}

	/**
	 * First cancels any running timer. When true, shows the countdown layout, sets the bar maximum
	 * to the full locked duration and the progress to the time left, and starts a Timer. When
	 * false, restores the picker layout.
	 */
	public void changeLockLayout(boolean locking)
	{
		if (timer != null) timer.cancel();
		if(locking) {
			layout_after_lock.setVisibility(View.VISIBLE);
			layout_before_lock.setVisibility(View.INVISIBLE);
			newtonCradleLoading.start();
			final String text = getString(R.string.time_left);
			timerText.setText(text + CommonUtils.timeStampToString(timeInMilli, getActivity()));

			double timeOrigin = LockHelper.getDuration();
			timeBar.setMax((float)timeOrigin);
			timeBar.setProgress(timeInMilli);
			CommonUtils.LogI("","timer set timeOrigin: "+timeOrigin);
			CommonUtils.LogI("","timer set progressTime: "+timeInMilli);
			// A non-daemon Timer that first fires after 1000 ms and then every 1000 ms.
			notShow = true;
			timer = new Timer(false);
			TimerTask timerTask = new TimerTask() {
				@Override
				public void run() {
					handler.post(new Runnable() {
						public void run() {
							// Example: with progressTime at 3000, ticks set it to 2000, 1000 and
							// 0. The fourth tick takes the else branch, restores the picker layout
							// and cancels the timer.
							if (timeBar != null && progressTime > 0) {
								progressTime -= 1000;
								timeBar.setProgress(progressTime);
								// The runnable can run after the fragment is detached, so the text
								// is only updated while an activity is attached; the label prefix
								// was captured when the timer started.
								if (getActivity() != null)
									timerText.setText(text + CommonUtils.timeStampToString(progressTime, getActivity()));
							} else if (progressTime <= 0) {
								changeLockLayout(false);
								if (timer != null) {
									timer.cancel();
									timer.purge();
									timer = null;
								}
								// Re-enables the FAB and shows the times-up dialog only when an
								// activity is attached and it has not been shown before.
								if(getActivity() != null && notShow) {
									notShow = false;
									floatingActionButton.setClickable(true);
									new SweetAlertDialog(getActivity(), SweetAlertDialog.SUCCESS_TYPE)
											.setTitleText(getString(R.string.times_up) + "!")
											.setContentText(getString(R.string.times_up))
											.setConfirmText(getString(R.string.confirm))
											.show();
								}
							}
						}
					});
				}
			};
			timer.schedule(timerTask, 1000, 1000);
		}
		else
		{
			layout_after_lock.setVisibility(View.INVISIBLE);
			layout_before_lock.setVisibility(View.VISIBLE);
			newtonCradleLoading.start();
		}
	}
}
