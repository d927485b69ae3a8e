package com.evrotia.goscreenlock.theme.typeplan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The theme's own screen: its button applies the theme in the host lock-screen app.
 */
public class AppThemeSetActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.theme_set);
		findViewById(R.id.apply).setOnClickListener(new FinishOnClickListener(this));
	}

	/**
	 * Opens the host with this theme; nothing is started when the host isn't installed.
	 */
	static void handleFinishClick(AppThemeSetActivity activity) {
		Intent intent = activity.getPackageManager().getLaunchIntentForPackage("com.evrotia.goscreenlock");
		if (intent != null) {
			intent.putExtra("theme", activity.getPackageName());
			activity.startActivity(intent);
		}
	}
}
