/*
 * Hides the share picker by removing settingDialog from the RootView, which is where the picker
 * was added.
 */
package com.evrotia.goscreenlock.theme.typeplan;

import android.view.View;

/**
 * Closes the share picker.
 */
final class ShareCancelListener implements View.OnClickListener {
	final RootView view;

	ShareCancelListener(RootView view) {
		this.view = view;
	}

	@Override
	public final void onClick(View v) {
		view.removeView(view.settingDialog);
	}
}
