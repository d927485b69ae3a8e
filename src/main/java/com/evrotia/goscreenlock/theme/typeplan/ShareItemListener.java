package com.evrotia.goscreenlock.theme.typeplan;

import android.content.pm.ResolveInfo;
import android.view.View;

import com.evrotia.goscreenlock.theme.typeplan.animation.ViewHolder;

/**
 * A row of the share picker: shares with that app, and keeps it as the default when asked.
 */
final class ShareItemListener implements View.OnClickListener {
	final RootView view;

	ShareItemListener(RootView view) {
		this.view = view;
	}

	@Override
	public final void onClick(View row) {
		int position = ((ViewHolder) row.getTag()).position;
		ResolveInfo info = (ResolveInfo) view.choiceAdapter.getItem(position);
		String pkgName = info.activityInfo.packageName;
		String clsName = info.activityInfo.name;
		if (view.multiChoice) {
			RootView.saveDefaultShareApp(view, pkgName, clsName);
			view.defaultPkgName = pkgName;
			view.defaultClsName = clsName;
		}
		view.removeView(view.settingDialog);
		RootView.shareWith(view, pkgName, clsName);
	}
}
