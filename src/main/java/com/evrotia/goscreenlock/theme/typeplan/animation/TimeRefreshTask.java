/*
 * Runnable that refreshes the clock texts by calling refreshTime on the receiver's ClockView.
 */
package com.evrotia.goscreenlock.theme.typeplan.animation;

//刷新时间
final class TimeRefreshTask implements Runnable {
	final TimeTickReceiver clock;
	
	TimeRefreshTask(TimeTickReceiver clock) {
		this.clock = clock;
	}

	public void run() {
		clock.clockView.refreshTime();
	}
}
