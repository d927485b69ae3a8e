/*
 * Short-lived activity that records a share and hands off to the share target. onCreate checks
 * whether the installed lock screen package is new enough and reads the target package, class and
 * background from the intent. It then starts a background HandlerThread and posts a ShareRunnable
 * to it, while ShareHandler on the main thread acts on message 0 later. It also raises the share
 * count, advances the first-shared counter up to 2, saves the chosen package and starts an
 * UpdateStore check. onDestroy quits the background looper.
 */
package com.evrotia.goscreenlock.theme.typeplan.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import com.evrotia.goscreenlock.theme.typeplan.HiWorldUtil;
import com.evrotia.goscreenlock.theme.typeplan.update.UpdateStore;

public class ShareActivity extends Activity {
	/**
	 * field object member 类对象的成员变量
	 */

	private HandlerThread handlerThread = null;

	/**
	 * Package-visible so ShareHandler can read appContext, versionOk and shareIntent.
	 */
	Context appContext;
	Handler handler = null;
	Intent shareIntent = null;

	boolean versionOk = false;

	String sharePackageName = null;
	String shareClassName = null;
	String randomBg = null;
	private UpdateStore shareStats = null;

	/**
	 * 是否支持应用程序
	 * 
	 */
	private boolean isVersionSupported() {
		// Codes from 274 up pass and codes below 271 fail. For 271 to 273 the version name is
		// parsed as a number: below 1.62 fails, above 1.62 passes, and exactly 1.62 passes except
		// at code 273, e.g. code 272 with "1.62" passes. A name that is not a number fails, and if
		// the package lookup throws, the code stays 1 and the result is false.
		String versionName = "1.0";
		int versionCode = 1;

		PackageManager packageManager = null;
		PackageInfo packageInfo = null;

		packageManager = getPackageManager();
		try {
			packageInfo = packageManager.getPackageInfo("com.evrotia.goscreenlock", 0);
			versionName = packageInfo.versionName;
			versionCode = packageInfo.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}

		boolean result = true;
		if (versionCode < 274) {
			if (versionCode < 271) {
				result = false;
			} else {
				double versionValue = 0;
				if (versionName != null) {
					try {
						versionValue = Double.parseDouble(versionName);
					} catch (NumberFormatException ex) {
						ex.printStackTrace();
						return false;
					}
				}
				if (versionValue < 1.62) {
					result = false;
				} else if (versionValue > 1.62) {
				} else if (versionCode == 273) {
					result = false;
				}
			}
		}
		return result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = getApplicationContext();

		versionOk = isVersionSupported();
		Intent intent = getIntent();
		if (intent != null) {
			sharePackageName = intent.getStringExtra("share_package_name");
			shareClassName = intent.getStringExtra("share_class_name");
			randomBg = intent.getStringExtra("random_bg");
		}
		// handler is created on the main thread, so its messages run there; the posted runnable
		// runs on the "share" thread.
		handler = new ShareHandler(this);
		handlerThread = new HandlerThread("share");
		handlerThread.start();

		Handler postHandler = new Handler(handlerThread.getLooper());
		postHandler.post(new ShareRunnable(this));
		ServerHelper.updateShareCount(appContext, false);
		int firstSharedApp = HiWorldUtil.getFirstSharedApp(appContext);
		// The first-shared counter goes 0 to 1 to 2 and then stays, and buildShareContent reads
		// values above 1 as a flag of 1.
		if (firstSharedApp <= 1) {
			HiWorldUtil.saveFirstSharedApp(appContext, firstSharedApp + 1);
		}
		HiWorldUtil.saveCurrentSharedApp(appContext, sharePackageName);
		if (shareStats == null) {
			shareStats = new UpdateStore(appContext);
		}
		shareStats.startUpdateCheck(-1);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (handlerThread != null) {
			// Quitting the looper ends the share thread and drops any messages still queued to it.
			handlerThread.getLooper().quit();
			handlerThread = null;
		}
	}

}
