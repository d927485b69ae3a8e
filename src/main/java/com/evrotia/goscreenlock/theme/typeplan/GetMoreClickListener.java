package com.evrotia.goscreenlock.theme.typeplan;

import android.view.View;

/**
 * Shows every app that takes a shared picture, then hides the more button.
 */
final class GetMoreClickListener implements View.OnClickListener {
	final RootView view;

	GetMoreClickListener(RootView view) {
		this.view = view;
	}

	@Override
	public final void onClick(View v) {
		view.choiceAdapter.setItems(HiWorldUtil.getAllShareApps(view.context, false));
		view.choiceAdapter.notifyDataSetChanged();
		view.moreButton.setVisibility(View.GONE);
	}
}
