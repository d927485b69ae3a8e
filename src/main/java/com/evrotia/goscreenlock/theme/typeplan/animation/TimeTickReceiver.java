/*
 * On each tick it posts a TimeRefreshTask to the clock view's handler. The time text is then
 * redrawn on that handler's looper, not inside onReceive.
 */
package com.evrotia.goscreenlock.theme.typeplan.animation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Refreshes the clock on every time tick.
 */
final class TimeTickReceiver extends BroadcastReceiver {
	final ClockView clockView;

	TimeTickReceiver(ClockView clockView) {
		this.clockView = clockView;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		clockView.handler.post(new TimeRefreshTask(this));
	}
}
