/*
 * Both buttons close this screen through finish in onClick. Download first opens the URL from the
 * type_download_hi_url extra with an ACTION_VIEW intent, so the link opens in whatever app handles
 * it. Cancel only closes the screen.
 */
package com.evrotia.goscreenlock.theme.typeplan;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

/**
 * Opened from the update notification: offers the download of the new version.
 */
public class GOScreenLockInstallDialog extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.install_dialog);
		findViewById(R.id.download).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.download) {
			String url = getIntent().getStringExtra("type_download_hi_url");
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
		finish();
	}
}
