/*
 * Background thread that asks an update service whether a newer version exists. It reads the app's
 * version name and builds a query with that version, a language code and AppConfig.FUN_CODE. It
 * POSTs the query with a 20 s connection timeout and a 30 s read timeout. The response body is
 * split on the literal "|||" into at least six fields, and the first field, an integer type,
 * selects which UpdateListener callback runs. Every callback runs on this thread, not on the UI
 * thread.
 */
package com.evrotia.goscreenlock.theme.typeplan.update2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.evrotia.goscreenlock.theme.typeplan.AppConfig;

import java.io.IOException;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

final class UpdateTask extends Thread{
	private final Context context;
	private final UpdateListener listener;
	final UpdateChecker checker;

	UpdateTask(UpdateChecker checker, Context context, UpdateListener listener) {
		this.checker = checker;
		this.context = context;
		this.listener = listener;
	}
	
	@Override
	public void run() {
		Context c = this.context;

		String updateUrl = null;
		
		// Thrown on the worker thread, so the thread ends without any listener callback.
		if (c == null) throw new IllegalArgumentException("context is null!");

		// Package lookups use the application context.
		c = c.getApplicationContext();
		PackageManager pm = c.getPackageManager();
		String version = null;
		if (pm != null) {
			try {
				PackageInfo packageInfo = pm.getPackageInfo(c.getPackageName(), 0);
				if (packageInfo != null) {
					version = packageInfo.versionName;
					if(AppConfig.DEBUG) {
						Log.d("version", version);
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				// A package-name lookup failure ends the check without any callback.
				return;
			}
		}

		Locale lc = Locale.getDefault();
		String strLan = lc.getLanguage();
		String strCountry = lc.getCountry();
		// E.g. locale zh_CN gives "zh-CN" and selects lang zh-CN, while zh_TW gives "zh-TW" and
		// falls back to "en".
		strLan = String.format("%s-%s", strLan, strCountry);

		String lang = "en";
		if (strLan != null && strLan.contains("zh-CN")) {
			lang = "zh-CN";
		}
		
		// If the package manager was null, version stays null and the string concatenation appends
		// the text "null".
		updateUrl = "http://service.example:8888/versions/check?bn=270"
		+ "&v=" + version + "&lang=" + lang + "&p=" + AppConfig.FUN_CODE;
		if(AppConfig.DEBUG) {
			Log.d("version", "updateUrl : " + updateUrl);
		}
		
		String result = null;
		try {
			HttpParams httpParameters = new BasicHttpParams();
			// Set the timeout in milliseconds until a connection is established.
			int timeoutConnection = 20000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			// Set the default socket timeout (SO_TIMEOUT) 
			// in milliseconds which is the timeout for waiting for data.
			int timeoutSocket = 30000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

			DefaultHttpClient client = new DefaultHttpClient(httpParameters);
			HttpPost httpPost = new HttpPost(updateUrl);
			HttpResponse response = client.execute(httpPost);
			HttpEntity entity = response.getEntity();
			result = EntityUtils.toString(entity, "utf-8");
			// An empty body is handled like a network failure and reported through onFailed.
			if (result == null || result.length() <= 0) {
				throw new IOException();
			}
		} catch (IOException ex) {
			ex.printStackTrace();
			if (listener != null)
				listener.onFailed();
			return;
		}
		
        UpdateInfo info = null;
		String[] seg = null;
		if (result != null && result.length() > 0) {
			// split takes a regex, so the pipes are escaped to match a literal "|||"; e.g.
			// "2|||T|||C|||U|||B|||X" yields six fields with type 2.
			seg = result.split("\\|\\|\\|");
		}
		// Fewer than six fields leaves info null, which is reported as onFailed; extra fields are
		// ignored. A non-numeric first field makes parseInt throw NumberFormatException, which is
		// not caught here.
		if (seg != null && seg.length >= 6) {
			info = new UpdateInfo();
			info.type = Integer.parseInt(seg[0]);
			info.title = seg[1];
			info.content = seg[2];
			info.url = seg[3];
			info.button = seg[4];
			info.extra = seg[5];
		}

		if (info != null) {
	    	// Only types 1, 2, 3 and 5 reach a callback, and only onUpdateAvailable receives the
	    	// parsed info; any other type ends the thread without a callback.
	    	switch (info.type) {
	    	case 1:
	    		if (listener != null) listener.onUpToDate();
	    		break;
	    	case 5:
	    		if (listener != null) listener.onCancelled();
	    		break;
	    	case 2:
	    		if (listener != null)
	    			listener.onUpdateAvailable(info);
	    		break;
	    	case 3:
	    		if (listener != null) listener.onForceUpdate();
	    		break;
	    	}
	    } else {
	    	// 更新失败
	    	if (listener != null) listener.onFailed();
	    }
	}
}
