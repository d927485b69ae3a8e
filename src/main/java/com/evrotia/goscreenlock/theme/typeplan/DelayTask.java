package com.evrotia.goscreenlock.theme.typeplan;

/**
 * Refreshes the alarm row a moment after onResume.
 */
final class DelayTask implements Runnable {
	final RootView view;

	DelayTask(RootView view) {
		this.view = view;
	}

	public final void run() {
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		RootView.refreshAlarm(view);
	}
}
