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
	 * Keeps a pending alarm of the same kind; once it has fired or been cancelled, sets the next one.
	 */
	public void scheduleNextCheck(boolean share) {
		if (alarm(share, PendingIntent.FLAG_NO_CREATE) != null) {
			return;
		}
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, alarm(share, 0));
	}

	public void unregister() {
		context.unregisterReceiver(this);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		for (boolean share : new boolean[] { false, true }) {
			PendingIntent alarm = alarm(share, 0);
			alarmManager.cancel(alarm);
			alarm.cancel();
		}
	}

	private PendingIntent alarm(boolean share, int flags) {
		Intent intent = new Intent(ACTION).putExtra("share", share);
		return PendingIntent.getBroadcast(context, share ? 1 : 0, intent, flags);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean share = intent.getBooleanExtra("share", false);
		alarm(share, 0).cancel();
		new UpdateStore(context).startUpdateCheck(share ? 1 : 0);
	}
}
