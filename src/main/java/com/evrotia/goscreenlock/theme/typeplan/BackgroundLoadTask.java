package com.evrotia.goscreenlock.theme.typeplan;

import com.evrotia.goscreenlock.theme.typeplan.utils.ImageUpdater;

/**
 * Downloads the plan picture off the UI thread when the last plan has none.
 */
final class BackgroundLoadTask implements Runnable {
	final RootView view;

	BackgroundLoadTask(RootView view) {
		this.view = view;
	}

	public final void run() {
		new ImageUpdater(view.context).downloadAndSavaImage();
		RootView.setPendingRefresh(view);
	}
}
