package com.evrotia.goscreenlock.theme.typeplan;

import android.view.View;

/**
 * Turns "set as default" on or off in the share picker.
 */
final class SetAsDefaultClickListener implements View.OnClickListener {
	final RootView view;

	SetAsDefaultClickListener(RootView view) {
		this.view = view;
	}

	@Override
	public final void onClick(View v) {
		view.multiChoice = !view.multiChoice;
		view.setAsDefaultView.setImageResource(view.multiChoice ? R.drawable.mult_on : R.drawable.mult_off);
	}
}
