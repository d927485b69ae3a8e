/*
 * Rebuilds a ClockView's alarm row on whichever thread runs it: removes the old row and text,
 * clears both fields, calls buildAlarmRow, then makes any newly built views visible.
 */
package com.evrotia.goscreenlock.theme.typeplan.animation;

import android.view.View;

final class AlarmRefreshTask implements Runnable {
	final ClockView clockView;
	
	AlarmRefreshTask(ClockView clockView) {
		this.clockView = clockView;
	}
	
	public void run() {
		clockView.removeView(clockView.alarmLayout);
		clockView.removeView(clockView.alarmText);
		clockView.alarmLayout = null;
		clockView.alarmText = null;
		clockView.buildAlarmRow();
		if(clockView.alarmLayout != null) {
			clockView.alarmLayout.setVisibility(View.VISIBLE);
		}
		if(clockView.alarmText != null) {
			clockView.alarmText.setVisibility(View.VISIBLE);
		}
	}
}
