/*
 * Runs AppThemeSetActivity.handleFinishClick on the held activity when clicked, then finishes that
 * same activity.
 */
package com.evrotia.goscreenlock.theme.typeplan;

import android.view.View;

final class FinishOnClickListener implements View.OnClickListener {
	final AppThemeSetActivity activity;

	FinishOnClickListener(AppThemeSetActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		AppThemeSetActivity.handleFinishClick(activity);
		activity.finish();
	}
}
