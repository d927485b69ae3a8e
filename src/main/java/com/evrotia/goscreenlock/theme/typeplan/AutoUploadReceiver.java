package com.evrotia.goscreenlock.theme.typeplan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evrotia.goscreenlock.theme.typeplan.utils.PicDowmloadService;
import com.evrotia.goscreenlock.theme.typeplan.utils.ServerHelper;

/**
 * Answers the auto_upload broadcast RootView sends: the service schedules the analytic upload and
 * checks the version.
 */
final class AutoUploadReceiver extends BroadcastReceiver {
	final RootView view;

	AutoUploadReceiver(RootView view) {
		this.view = view;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(context, PicDowmloadService.class);
		service.putExtra(ServerHelper.filterExtraKey, ServerHelper.uploadAnalyticValue);
		context.startService(service);
	}
}
