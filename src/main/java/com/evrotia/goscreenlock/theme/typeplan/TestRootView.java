/*
 * A test activity that shows a RootView full-window with no title bar and registers an
 * UnlockBroadcastReceiver for the unlock action. It feeds the view's onStart a fixed settings
 * bundle and passes onResume and onDestroy on to the view. On destroy, the view is torn down
 * before the receiver is unregistered and super runs. Keys left out of the bundle, such as
 * "lockbg" and "isfullscreen", read as 0 and false.
 */
package com.evrotia.goscreenlock.theme.typeplan;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Window;

public class TestRootView extends Activity {
	private BroadcastReceiver unlockReceiver = null;
	private RootView rootView = null;

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		rootView = new RootView(this);
		setContentView(rootView);

		unlockReceiver = new UnlockBroadcastReceiver(this);
		IntentFilter unlockFilter = new IntentFilter();
		unlockFilter.addAction("com.evrotia.goscreenlock.unlock");
		registerReceiver(unlockReceiver, unlockFilter);

		Bundle bundle = new Bundle();
		bundle.putBoolean("isdisplaydate", true);
		bundle.putString("dateformat", "default");
		bundle.putBoolean("islocksound", false);
		bundle.putBoolean("isunlocksound", true);
		bundle.putBoolean("isquake", true);
		bundle.putInt("istime24", 1);
		bundle.putInt("call", 12);
		bundle.putInt("sms", 1);
		bundle.putInt("batterystate", 1);
		bundle.putInt("batterylevel", 1);
		rootView.onStart(bundle);
	}

	@Override
	protected void onDestroy() {
		if (rootView != null) {
			rootView.onDestroy();
			rootView = null;
		}
		unregisterReceiver(unlockReceiver);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// rootView is set in onCreate and cleared only in onDestroy, so it is non-null here.
		rootView.onResume();
	}
}
