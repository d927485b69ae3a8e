/*
 * Sends the picture-download broadcast from the context it was built with. getDrawable runs it on
 * a new thread when a cached picture is stale.
 */
package com.evrotia.goscreenlock.theme.typeplan;

import android.content.Context;
import android.content.Intent;

final class DownloadBroadcastRunnable implements Runnable {
	
	private final Context appContext;

	DownloadBroadcastRunnable(Context context) {
		appContext = context;
	}

	public final void run() {
		Intent intent = new Intent("com.evrotia.goscreenlock.theme.typeplan.PicDownloadb_boardcast");
		appContext.sendBroadcast(intent);
	}
	
}
