/*
 * Sends a device-info report about every eight hours (28800000 ms), using AlarmManager and a
 * timestamp stored under key_eight_hours. The constructor registers an inner receiver for the
 * alarm_manager_eight_hours action and then schedules the first alarm from the stored time. Each
 * time the alarm fires, the receiver reports, saves the current time and sets the next alarm eight
 * hours later.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class EightHourAlarm {

	private Context context;
	private AlarmManager alarmManager;

	public EightHourAlarm(Context mContext) {
		context = mContext;
		alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// 注册广播
		IntentFilter filter = new IntentFilter();
		filter.addAction("alarm_manager_eight_hours");
		context.registerReceiver(new AlarmReceiver(), filter);
		
		scheduleAlarm();
	}

	private void scheduleAlarm() {
		try {
			long nowTime = System.currentTimeMillis();
			// A value of 0 means no report has been recorded, since readLongPref returns 0 when
			// the key or the cache is missing.
			long lastTime = readLongPref("key_eight_hours");
			Intent alarmIntent = new Intent("alarm_manager_eight_hours");
			PendingIntent pendingIntent = PendingIntent.getBroadcast(
					context, 0, alarmIntent, 0);
			// There are three cases. When overdue (e.g. last report 9 h ago) it reports now and
			// arms at now+8 h. On the first run (lastTime 0) it only arms at now+8 h without
			// reporting. Otherwise it arms at lastTime+8 h, so a report 2 h ago gives an alarm in
			// 6 h.
			if (nowTime - lastTime >= 28800000 && lastTime != 0) {
				// 上报一次统计
				reportInstallStatus();
				writeLongPref("key_eight_hours", nowTime);
				// Type 0 is AlarmManager.RTC_WAKEUP, so the trigger is a wall-clock time in
				// milliseconds.
				alarmManager.set(0, nowTime + 28800000, pendingIntent);
			} else if (lastTime == 0) {
				alarmManager.set(0, nowTime + 28800000, pendingIntent);
			} else {
				alarmManager.set(0, lastTime + 28800000, pendingIntent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private long readLongPref(String key){
		PreferenceCache cache = PreferenceCache.getInstance(context);
		return cache != null ? cache.getLong(key, 0) : 0;
	}
	
	private void writeLongPref(String key, long value) {
		PreferenceCache cache = PreferenceCache.getInstance(context);
		if (cache != null) {
			cache.putLong(key, value);
		}
	}

	/**
	 * 上报设备信息
	 */
	private void reportInstallStatus() {
	    StatisticsReporter.reportDeviceInfo();
	}

	class AlarmReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context receiverContext,
				Intent intent) {

			// Broadcasts without a context or action are ignored, and only this action leads to a
			// report.
			if (receiverContext == null
					|| intent.getAction() == null) {
				return;
			}
			String str = intent.getAction();
			if (!str.equals("alarm_manager_eight_hours"))
				return;
			long nowTime = System.currentTimeMillis();
			// 上报一次统计
			reportInstallStatus();
			
			writeLongPref("key_eight_hours", nowTime);

			Intent alarmIntent = new Intent("alarm_manager_eight_hours");
			PendingIntent pendingIntent = PendingIntent.getBroadcast(
					EightHourAlarm.this.context, 0, alarmIntent, 0);
			// set() gives a one-shot alarm, so rearming here keeps the eight-hour chain going.
			alarmManager.set(0, nowTime + 28800000, pendingIntent);
		}
	}
}
