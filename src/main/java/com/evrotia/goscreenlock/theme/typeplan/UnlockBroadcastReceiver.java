package com.evrotia.goscreenlock.theme.typeplan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The standalone host's answer to an unlock: the lock screen closes.
 */
final class UnlockBroadcastReceiver extends BroadcastReceiver {
	final TestRootView activity;

	UnlockBroadcastReceiver(TestRootView activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.finish();
	}
}
