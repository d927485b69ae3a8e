/*
 * Throttles update checks to at most one a day: if more than 86,400,000 ms (24 hours) have passed
 * since the stored time, it stores the current time first and then starts an UpdateTask thread.
 */
package com.evrotia.goscreenlock.theme.typeplan.update2;

import android.content.Context;

import com.evrotia.goscreenlock.theme.typeplan.HiWorldUtil;

import java.util.Date;

public final class UpdateChecker {
	 
	public final void checkUpdate(final Context context, final UpdateListener listener) {
		//check last update time, one day at most
		Date today = new Date(); 
		long lastTime = HiWorldUtil.getLastUpdateTime(context);
		long curTime = today.getTime();
		if (curTime - lastTime > 24 * 60 * 60 * 1000) {
			HiWorldUtil.saveLastUpdateTime(context, curTime);
			new UpdateTask(this, context, listener).start();
		}
	}
}
