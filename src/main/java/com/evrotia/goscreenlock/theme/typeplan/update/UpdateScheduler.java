package com.evrotia.goscreenlock.theme.typeplan.update;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Sends the analytic or the share report a day after it is scheduled, through a one-shot alarm.
 */
public final class UpdateScheduler extends BroadcastReceiver {
	private static final String ACTION = "com.evrotia.goscreenlock.theme.typeplan.UPDATE_REPORT";
	private final Context context;

	public UpdateScheduler(Context context) {
		this.context = context;
		context.registerReceiver(this, new IntentFilter(ACTION));
	}

	/**
	 * Replaces the earlier alarm of the same kind.
	 */
	public void scheduleNextCheck(boolean share) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, alarm(share));
	}

	public void unregister() {
		context.unregisterReceiver(this);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(alarm(false));
		alarmManager.cancel(alarm(true));
	}

	private PendingIntent alarm(boolean share) {
		Intent intent = new Intent(ACTION).putExtra("share", share);
		return PendingIntent.getBroadcast(context, share ? 1 : 0, intent, 0);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		new UpdateStore(context).startUpdateCheck(intent.getBooleanExtra("share", false) ? 1 : 0);
	}
}
