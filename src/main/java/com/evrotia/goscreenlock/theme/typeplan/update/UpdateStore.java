package com.evrotia.goscreenlock.theme.typeplan.update;

import android.content.Context;

import com.evrotia.goscreenlock.theme.typeplan.utils.ImageUpdater;
import com.evrotia.goscreenlock.theme.typeplan.utils.ServerHelper;

/**
 * Sends the share report off the UI thread; the share count starts again once the server took it.
 */
public final class UpdateStore {
	private final Context context;

	public UpdateStore(Context context) {
		this.context = context;
	}

	public void startUpdateCheck(final int clientType) {
		new Thread() {
			@Override
			public void run() {
				if (new ImageUpdater(context).sendShareReport(clientType)) {
					ServerHelper.updateShareCount(context, true);
				}
			}
		}.start();
	}
}
