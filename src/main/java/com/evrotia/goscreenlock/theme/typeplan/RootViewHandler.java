package com.evrotia.goscreenlock.theme.typeplan;

import android.os.Handler;
import android.os.Message;

/**
 * Carries out the unlocker's targets: 100 left (camera), 101 right (unlock), 102 top (share), 103
 * bottom (next random background).
 */
final class RootViewHandler extends Handler {
	private final RootView view;

	RootViewHandler(RootView view) {
		this.view = view;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 100:
			RootView.launchCamera(view);
			break;
		case 101:
			HiWorldUtil.sendUnlockBroadcast(view.context);
			break;
		case 102:
			RootView.startShare(view);
			break;
		case 103:
			RootView.nextRandomBackground(view);
			RootView.applyRandomBackground(view);
			break;
		}
	}
}
