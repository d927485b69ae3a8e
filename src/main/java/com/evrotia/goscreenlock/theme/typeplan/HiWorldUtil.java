/*
 * Static helpers for a lock-screen theme that shows downloaded pictures. downloadImage fetches a
 * picture into the directory chosen by getCacheDir. getDrawable and getCachedBitmap decode a
 * cached picture by mark, and getDrawable also starts a refresh broadcast when the record in
 * PlanRecordStore is stale. getRandomBgName picks a background file from the same directory,
 * seeding it from the "random" assets when the directory is empty or the provider flag shows no
 * copy was made. Share targets are queried from the package manager when the cache is empty,
 * reordered, and held in two static lists until clearCaches or a refresh; the remaining methods
 * read and write small SharedPreferences values and send unlock broadcasts.
 */
package com.evrotia.goscreenlock.theme.typeplan;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import com.evrotia.goscreenlock.theme.typeplan.data.DatabaseContentProvider;
import com.evrotia.goscreenlock.theme.typeplan.data.PlanRecordStore;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class HiWorldUtil {

	/**
	 * Preferred-APN content URI that getNetworkType queries to read the carrier user name.
	 */
	public static Uri preferApnUri = Uri.parse("content://telephony/carriers/preferapn");
	/**
	 * Cached share targets, with the preferred ones first and then the rest; sortShareApps
	 * rebuilds it, and clearCaches or a refresh drops it.
	 */
	private static List allShareApps = null;
	/**
	 * Cached preferred share targets in a fixed order, filled by the same sortShareApps pass as
	 * allShareApps.
	 */
	private static List defaultShareApps = null;
	/**
	 * One-shot guard for the timeout retry in downloadImage; because it is static, every call in
	 * the process shares it.
	 */
	private static boolean retryAllowed = true;
	
	
	/**
	 * Decodes a picture in two passes: the first reads only its size, the second decodes with a
	 * sample size that shrinks the longer side toward the AppConfig limits. Returns null when the
	 * file can't be read or memory runs out twice.
	 */
	private static Bitmap decodeSampledBitmap(File file){
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Bounds-only decoding allocates no pixels, so bitmap stays null here and only outWidth
		// and outHeight are filled.
		options.inJustDecodeBounds = true;
		try (FileInputStream in = new FileInputStream(file)) {
			bitmap = BitmapFactory
					.decodeStream(in,null,options);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		int oldWidth = options.outWidth;
		int oldHeight = options.outHeight;
		options.inSampleSize = 1;
		// Landscape pictures are judged by width, portrait and square ones by height. Integer
		// division means a width 2.5 times MAX_WIDTH gives a sample size of 2, and anything under
		// twice the limit stays at 1.
		if(oldWidth>oldHeight){
			if(oldWidth>AppConfig.MAX_WIDTH){
				options.inSampleSize = oldWidth / AppConfig.MAX_WIDTH;
			}
		} else {
			if(oldHeight>AppConfig.MAX_HEIGHT){
				options.inSampleSize =  oldHeight / AppConfig.MAX_HEIGHT;
			}
		}
		// Must be reset, or the second pass would again return only the bounds.
		options.inJustDecodeBounds = false;
		try (FileInputStream in = new FileInputStream(file)) {
			bitmap = BitmapFactory
					.decodeStream(in,null,options);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e1) {
			e1.printStackTrace();
			System.gc();
			try (FileInputStream in = new FileInputStream(file)) {
				bitmap = BitmapFactory
						.decodeStream(in,null,options);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	
	/**
	 * Downloads picUrl into the cache directory as mark_modelId.jpg and returns that path, or null
	 * on failure. The path is also returned when the download is skipped because the cached file
	 * already has about the right size.
	 */
	public static String downloadImage(Context context, int netState, int modelId,
			String picUrl, long mark, String pubtime,
			String desc, String fontColor) {
		String resultPath = null;
		try {
			if (AppConfig.DEBUG) {
				Log.d("hiworld", "getImage start");
			}
			String cacheDir = HiWorldUtil.getCacheDir(context);
			File cacheDirFile = new File(cacheDir);
			if (!cacheDirFile.exists()) {
				cacheDirFile.mkdirs();
			}
			File file = new File(cacheDir, mark + "_"
					+ modelId + ".jpg");
			// Only the connect timeout is set; reads use the connection's default.
			URL url = new URL(picUrl);
			HttpURLConnection urlconn = (HttpURLConnection) url
					.openConnection();
			urlconn.setRequestMethod("GET");
			urlconn.setConnectTimeout(30000);
			InputStream is = urlconn.getInputStream();
			// The reported content length sizes the buffer, and the whole body is read in one
			// readFully call before anything is written.
			int fileLength = urlconn.getContentLength();
			// only download again when the cached file differs noticeably in size
			if((Math.abs(fileLength - file.length()) >= 15)){
				byte[] bytes = new byte[fileLength];
				DataInputStream inputstream = new DataInputStream(is);
				inputstream.readFully(bytes);
				FileOutputStream fos;
				if (Environment.MEDIA_MOUNTED.equals(Environment
						.getExternalStorageState())) {
					// Opens with append set to false, so an existing cached file is overwritten.
					fos = new FileOutputStream(file, false);
				} else {
					// readable by the apps a shared picture goes to; only this app writes it
					fos = context.openFileOutput(file.getName(),
							Context.MODE_WORLD_READABLE);
				}
				fos.write(bytes, 0, bytes.length);
				fos.close();
				inputstream.close();
				if (AppConfig.DEBUG)
					Log.d("hiworld", "readStream flag:" + true);
			}
			is.close();

			if (AppConfig.DEBUG)
				Log.d("hiworld", "getImage flag : " + true);
			resultPath = file.getPath();
		} catch (Exception e) {
			// A timeout is retried once. The flag is cleared before the recursive call, so a
			// second timeout takes the else branch and that call returns null.
			if(retryAllowed && "The operation timed out".equals(e.getMessage())){
				retryAllowed = false;
				resultPath = downloadImage(context, netState, modelId,
						picUrl, mark, pubtime,
						desc, fontColor);
			} else {
				e.printStackTrace();
			}
		}

		if (AppConfig.DEBUG)
			Log.d("hiworld", "getImage end");
		// The flag is reset on the way out so the next call may retry again; the recursive call
		// also resets it before returning.
		retryAllowed = true;
		return resultPath;
	}

	/**
	 * Reads the picture URL stored for mark in PlanRecordStore.
	 */
	public static String getStoredPicUrl(Context context, String mark) {
		return new PlanRecordStore(context).getPicUrl(mark);
	}

	/**
	 * Picks a random cached file name without its extension. It avoids currentBg when there are
	 * two or more files, and also previousBg when there are three or more. When the directory is
	 * empty it seeds it from assets and returns null.
	 */
	public static String getRandomBgName(Context context, String currentBg, String previousBg) {
		if (AppConfig.DEBUG)
			Log.d("random", "getRandomBgName start");
		String name = null;
		String dirPath = getCacheDir(context);
		File cacheFile = new File(dirPath);
		if(!cacheFile.exists()){
			cacheFile.mkdirs();
		}
		File[] previewList = cacheFile.listFiles();
		Random random = new Random();
		int previewLength = previewList != null ? previewList.length : 0;
		if (previewList != null && previewLength > 0) {
			try {
				name = previewList[random.nextInt(previewList.length)].getName();
				name = name.substring(0,name.lastIndexOf("."));
				boolean hasCurrent = currentBg != null;
				boolean hasPrevious = previousBg != null;
				if (AppConfig.DEBUG) {
					Log.d("random", "size : " + previewLength + " flag ; " + hasCurrent + " " + hasPrevious);
					Log.d("random", "fileName : " + name + " flag ; " + currentBg + " " + previousBg);
				}
				// 3
				if (previewLength >= 3) {
					if (hasCurrent && !hasPrevious) {
						while(name.trim().equals(currentBg)) {
							name = previewList[random.nextInt(previewList.length)].getName();
							name = name.substring(0,name.lastIndexOf("."));
						}
					} else if (hasCurrent && hasPrevious) {
						while(name.equals(currentBg) || name.equals(previousBg)) {
							name = previewList[random.nextInt(previewList.length)].getName();
							name = name.substring(0,name.lastIndexOf("."));
						}
					}
				} else if (previewLength == 2) {
					// 2
					if (hasCurrent) {
						while(name.trim().equals(currentBg)) {
							name = previewList[random.nextInt(previewList.length)].getName();
							name = name.substring(0,name.lastIndexOf("."));
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// For an empty or unreadable directory it copies the assets and returns null, so a
			// name is only available on a later call.
			copyAssetsToCache(context);
			return name;
		}
		
		// Even after a pick, a provider flag other than 1 triggers the asset copy, and the chosen
		// name is still returned.
		if(isDataWritten(context)){
			return name;
		} else {
			copyAssetsToCache(context);
			return name;
		}
	}

	/**
	 * Returns the cached share targets, querying again when isRefresh is set or the cache is
	 * empty; that query also refills defaultShareApps.
	 */
	public static List getAllShareApps(Context context, boolean isRefresh) {
		if(isRefresh && allShareApps != null){
			allShareApps.clear();
			allShareApps = null;
		}
			
		// An empty list counts as missing, so a device with no matching activities queries again
		// on every call.
		if (allShareApps == null || allShareApps.size() <= 0) {
			allShareApps = new ArrayList();
			queryShareApps(context);
		}
		
		if(AppConfig.DEBUG && allShareApps != null && allShareApps.size() > 0)
			for(int i = 0; i < allShareApps.size(); i++)
				Log.d("zfh", "pkg : " + ((ResolveInfo)allShareApps.get(i)).activityInfo.packageName);
		return allShareApps;
	}

	/**
	 * Turns the server JSON into one map per model, each tagged with the top-level mark, sorted
	 * oldest pubtime first. Returns null for null input and an empty list when result is 0 or
	 * less.
	 */
	public static List parseModels(JSONObject jsonObj) {
		List modelsDataList = null;
		try {
			modelsDataList =  new ArrayList();
			if(jsonObj == null)
				return null;
			int result = jsonObj.optInt("result");
			if (result > 0) {
				int count = jsonObj.optInt("count");
				// A count of 0 gives an empty list.
				if (count > 0) {
					HashMap modelsData = new HashMap();
					Long mark = jsonObj.optLong("mark");
					JSONArray modelsArray = jsonObj.optJSONArray("models");
						int modelsArrayLength = modelsArray.length();
						// The loop runs to the reported count, not the array length. If count
						// exceeds the array, getJSONObject throws and the catch returns the maps
						// parsed so far, unsorted.
						for (int i = 0; i < count; i++) {
							HashMap map = new HashMap();
							JSONObject jsonModel = modelsArray.getJSONObject(i);
							map.put("id", jsonModel.optInt("id"));
							map.put("pic", jsonModel.optString("pic"));
							map.put("dpi", jsonModel.optString("dpi"));
							map.put("pubtime", jsonModel.optString("pubtime"));
							map.put("desc", jsonModel.optString("desc"));
							map.put("fontcolor",
									jsonModel.optString("fontcolor"));
							map.put("mark", mark);
							map.put("tail", jsonModel.optString("tail"));
							modelsDataList.add(map);
						}
				}
				Collections.sort(modelsDataList, new PubTimeComparator());
				return modelsDataList;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return modelsDataList;
	}

	
	/**
	 * Forgets both share lists, so the next getter queries the package manager again.
	 */
	public static void clearCaches() {
		if(defaultShareApps != null){
			defaultShareApps.clear();
			defaultShareApps = null;
		}
		if(allShareApps != null){
			allShareApps.clear();
			allShareApps = null;
		}
	}
	
	/**
	 * Broadcasts the unlock action with this theme's package name under "theme".
	 */
	public static void sendUnlockBroadcast(Context context){
		Intent i = new Intent("com.evrotia.goscreenlock.unlock");
		i.putExtra("theme", context.getPackageName());
		context.sendBroadcast(i);
	}
	
	/**
	 * Stores the value under "first_shared_app" in the SHARED_COUNT preferences; commit writes
	 * synchronously.
	 */
	public static void saveFirstSharedApp(Context context, int count) {
		SharedPreferences share = context.getSharedPreferences("SHARED_COUNT", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		editor.putInt("first_shared_app", count);
		editor.commit();
	}
	
	/**
	 * Stored in the "version" preferences and read back by getLastUpdateTime.
	 */
	public static void saveLastUpdateTime(Context context, long time){
		SharedPreferences share = context.getSharedPreferences("version", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		editor.putLong("version_last_update_time", time);
		editor.commit();
	}
	
	/**
	 * Sends the unlock broadcast with a type code: 3 when a share intent is given, wrapped in a
	 * Bundle under "shareIntent"; 1 when only classname is given; 0 when neither is given. A share
	 * intent takes precedence over classname.
	 */
	public static void sendUnlockIntent(Context context, String classname, Intent shareIntent){
		Intent intent = new Intent("com.evrotia.goscreenlock.unlock");
		intent.putExtra("theme", context.getPackageName());
		if(shareIntent != null) {
			intent.putExtra("type", 3);
			Bundle bundle = new Bundle();
			bundle.putParcelable("shareIntent", shareIntent);
			intent.putExtra("shareIntent", bundle);
		} else if(classname != null) {
			intent.putExtra("type", 1);
		} else {
			intent.putExtra("type", 0);
		}
		// classname travels under "action", while the pkgname and classname extras are always sent
		// as null.
		intent.putExtra("action", classname);
		intent.putExtra("pkgname", (String)null);
		intent.putExtra("classname", (String)null);
		context.sendBroadcast(intent);
	}
	
	/**
	 * Moves five known packages to the front in a fixed order, keeps every other target in its
	 * original order, and writes the results into both static caches. Example: [A, P4, P1, B],
	 * where P1 is first and P4 fourth in the fixed order, gives defaults [P1, P4] and all [P1, P4,
	 * A, B].
	 */
	private static void sortShareApps(List allApps) {
		if(allApps == null || allApps.size() <= 0) return;
		List defaultList = new ArrayList();
		List originalApps = new ArrayList();
		originalApps.addAll(allApps);
		int sina = -1;
		int msg = -1;
		int email = -1;
		int tencent =-1;
		int tencent2 = -1;
		// If several activities share one of these packages, only the last index is kept; the
		// earlier ones stay among the rest.
		for (int i = 0; i < allApps.size(); i++) {
			String pkg = ((ResolveInfo)allApps.get(i)).activityInfo.packageName;
			if(pkg.equals("com.sina.weibo")){
				sina = i;
			} else if(pkg.equals("com.tencent.WBlog")){
				tencent = i;
			} else if(pkg.equals("com.tencent.mm")){
				tencent2 = i;
			} else if(pkg.equals("com.android.mms")){
				msg = i;
			} else if(pkg.equals("com.android.email")){
				email = i;
			}
		}
		
		if(AppConfig.DEBUG)
			Log.d("zfh", "sina : "+sina+" "+tencent+" "+tencent2+" "+msg+" "+email);
		
		try {
			if(sina >= 0){
				defaultList.add(allApps.get(sina));
				// Putting a null at the same index instead of only removing keeps every other
				// recorded index valid for the later remove calls; the int argument selects remove
				// by index.
				originalApps.remove(sina);
				originalApps.add(sina, null);
			}
			
			if(tencent >= 0){
				defaultList.add(allApps.get(tencent));
				originalApps.remove(tencent);
				originalApps.add(tencent, null);
			}
			
			if(tencent2 >= 0){
				defaultList.add(allApps.get(tencent2));
				originalApps.remove(tencent2);
				originalApps.add(tencent2, null);
			}
			
			if(msg >= 0){
				defaultList.add(allApps.get(msg));
				originalApps.remove(msg);
				originalApps.add(msg, null);
			}
			
			if(email >= 0){
				defaultList.add(allApps.get(email));
				originalApps.remove(email);
				originalApps.add(email, null);
			}
			
			if(defaultShareApps == null)
				defaultShareApps = new ArrayList();
			defaultShareApps.clear();
			defaultShareApps.addAll(defaultList);
			
			if(AppConfig.DEBUG && defaultShareApps != null && defaultShareApps.size() > 0)
				for(int i = 0; i < defaultShareApps.size(); i++)
					Log.d("zfh", "softShareApps sDefaultShareApps pkg : " + ((ResolveInfo)defaultShareApps.get(i)).activityInfo.packageName);
			
			// Non-null entries are appended after the defaults. Each null placeholder is removed
			// and i is stepped back, so the entry that shifts into its place is not skipped.
			for(int i = 0; i < originalApps.size(); i++){
				if(originalApps.get(i) != null)
					defaultList.add(originalApps.get(i));
				else {
					originalApps.remove(originalApps.get(i));
					i--;
				}
			}
			
			if(allShareApps == null)
				allShareApps = new ArrayList();
			allShareApps.clear();
			allShareApps.addAll(defaultList);
			
			if(AppConfig.DEBUG && allShareApps != null && allShareApps.size() > 0)
				for(int i = 0; i < allShareApps.size(); i++)
					Log.d("zfh", "softShareApps sAllShareApps pkg : " + ((ResolveInfo)allShareApps.get(i)).activityInfo.packageName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Parses "yyyy-MM-dd HH:mm:ss" in the default time zone and returns whole minutes since the
	 * epoch, so two times one hour apart differ by 60. An unparsable string yields 0.
	 */
	static long parseTimeMinutes(String pubtime){
		long time = 0;
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date date = df.parse(pubtime);
			time = date.getTime() / 1000 / 60;
			if(AppConfig.DEBUG)
				Log.d("hiworld", "AppUtil time : " + time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
	}
	
	/**
	 * Decodes the cached picture for mark and, if its stored query record is stale, requests a new
	 * download through a background broadcast. The possibly stale bitmap is still returned; with
	 * no file it returns null and sends no broadcast.
	 */
	public static Bitmap getDrawable(Context context, String mark) {
		Bitmap bitmap = null;
		if (AppConfig.DEBUG)
			Log.d("hiworld", "AppUtil getDrawable start");
		String imagePath = getFileCachePath(context, mark);
		if(AppConfig.DEBUG)
			Log.d("hiworld", "AppUtil getDrawable path :　" + imagePath);
		File imageFile = new File(imagePath);
		if (imageFile.exists()) {
			if(AppConfig.DEBUG)
				Log.d("hiworld", "AppUtil getDrawable file is Exist");
			bitmap = decodeSampledBitmap(imageFile);
			boolean isOutOfDate = true;
			Calendar c = Calendar.getInstance();
			Date currentTime = new Date();
			int currentDay = c.get(Calendar.DAY_OF_YEAR);
			int savedDay = new PlanRecordStore(context).getQueryDay(mark);
			long time = 0;
			// A saved day-of-year later than today means the year has rolled over, and a 24-hour
			// window applies. The same day allows 4 hours, and an earlier saved day is always
			// stale. Example: stored at 08:00 today, a check at 11:30 is fresh and one at 12:30 is
			// stale.
			if (currentDay < savedDay) {
				long now = currentTime.getTime();
				time = getStoredTime(context, mark);
				if (now < time + 24 * 3600 * 1000) {
					isOutOfDate = false;
				}
			} else if (currentDay == savedDay) {
				long now = currentTime.getTime();
				time = getStoredTime(context, mark);
				if (now < time + 4 * 3600 * 1000) {
					isOutOfDate = false;
				}
			}
			if (isOutOfDate) {
				if(AppConfig.DEBUG)
					Log.d("zfh", "AppUtil getDrawable need to getData test");
				// The broadcast runs on its own thread, so this call returns without waiting.
				Thread thread = new Thread(new DownloadBroadcastRunnable(context));
				thread.start();
			}
		}
		if(AppConfig.DEBUG)
			Log.d("hiworld", "AppUtil getDrawable end"+bitmap);
		return bitmap;
	}

	/**
	 * The pattern waits 0 ms and then vibrates for 50 ms; repeat index -1 plays it once.
	 */
	public static void vibrate(Context context) {
		Vibrator vibrator = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);
		long pattern[] = { 0, 50 };
		vibrator.vibrate(pattern,  -1);
	}

	/**
	 * Posts a notification that opens GOScreenLockInstallDialog with the url. The fixed id 1 makes
	 * each call replace the previous one, and auto-cancel removes it when tapped.
	 */
	public static void sendNotification(Context context, String url, String msg) {
		try {
			Intent ii = new Intent(context, GOScreenLockInstallDialog.class);
			ii.putExtra("type_download_hi", 1);
			ii.putExtra("type_download_hi_url", url);
			ii.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			if (AppConfig.DEBUG)
				Log.d("zfh", "sendNotification start");
			PendingIntent contextIntent = PendingIntent.getActivity(context, 0, ii, 0);
			String appName = context.getResources().getString(R.string.app_name);
			Notification notif = new Notification.Builder(context).setSmallIcon(R.drawable.icon).setTicker(appName)
					.setWhen(System.currentTimeMillis()).setContentTitle(appName).setContentText(msg)
					.setContentIntent(contextIntent).build();
			notif.flags |= Notification.FLAG_AUTO_CANCEL;
			NotificationManager mNotificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.notify(1, notif);
			if (AppConfig.DEBUG)
				Log.d("zfh", "sendNotification end");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Decodes the same path as getDrawable, but with no freshness check or broadcast.
	 */
	public static Bitmap getCachedBitmap(Context context, String mark) {
		Bitmap bitmap = null;
		String imagePath = getImagePath(context, mark);
		File file = new File(imagePath);
		if (file.exists()) {
			bitmap = decodeSampledBitmap(file);
		}
		return bitmap;

	}

	/**
	 * Returns the last mark saved in PlanRecordStore.
	 */
	public static String getProtocolHeader(Context context) {
		PlanRecordStore recordStore = new PlanRecordStore(context);
		String lastMark = recordStore.getLastMark();
		if (AppConfig.DEBUG) {
			Log.e("hiworld", "GProtocol getProtocalHeader update mark value : "
					+ lastMark);
		}
		return lastMark;
	}

	/**
	 * Uses GoLocker/HiWorld on external storage when it is mounted, otherwise the app's files
	 * directory. Returns null when storage is unmounted and context is null.
	 */
	public static String getCacheDir(Context context) {
		String cacheDir = null;
		String savePath = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			savePath = Environment.getExternalStorageDirectory().getPath()
					+ "/GoLocker/HiWorld";
			cacheDir = savePath;
		} else if (context != null) {
			cacheDir = context.getFilesDir() + "";
		}
		return cacheDir;
	}

	public static String getStoredDesc(Context context, String mark) {
		return new PlanRecordStore(context).getDesc(mark);
	}

	/**
	 * Returns 2 for Wi-Fi; 3 for a mobile proxy connection whose preferred APN user starts with
	 * "ctwap"; 1 for APN cmwap, 3gwap or uniwap behind a proxy; 0 for any other mobile connection.
	 * Returns -1 when no network is connecting or connected, or when it is another type.
	 */
	public static int getNetworkType(Context context){
		int result = -1;
		ConnectivityManager localConnectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo info = localConnectivityManager.getActiveNetworkInfo();
	    if ((info != null) && ((info.getState() == NetworkInfo.State.CONNECTING) || (info.getState() == NetworkInfo.State.CONNECTED)))
	    {
	    	if(info.getType() == ConnectivityManager.TYPE_WIFI){
	    		result = 2;
	    	} else if(info.getType() == ConnectivityManager.TYPE_MOBILE){
	    		// Without a default or per-context proxy host, the APN checks are skipped and a
	    		// mobile connection returns 0.
	    		boolean flagWAP = Proxy.getDefaultHost() != null || Proxy.getHost(context) != null;
	    		if(flagWAP){
	    			Cursor cursor =  context.getContentResolver().query(preferApnUri, null, null, null, null);
	                if (cursor != null) {
	                	cursor.moveToFirst();
	                	String user = cursor.getString(cursor.getColumnIndex("user"));
	                	if(!TextUtils.isEmpty(user)) {
	                		if(user.startsWith("ctwap")) {
	                			cursor.close();
	                			return 3;
	                		}
	                	} 
	                	cursor.close();
	                }
	                
	                // The network's extra info holds the APN name, compared in lower case.
	                String APN = info.getExtraInfo();
	    			if((APN != null)){
	    				APN = APN.toLowerCase();
	    				if(APN.equals("cmwap") || APN.equals("3gwap") || APN.equals("uniwap")){
	    					return 1;
	    				}
	    			}
	    		} 
	    		result = 0;
	    	}
	    }
	    return result;
	}

	public static String getStoredFontColor(Context context, String mark) {
		return new PlanRecordStore(context).getFontColor(mark);
	}

	/**
	 * Returns 0 when no time has been saved.
	 */
	public static long getLastUpdateTime(Context context){
		long result = 0;
		SharedPreferences share = context.getSharedPreferences("version", Context.MODE_PRIVATE);
		if(share != null){
			result = share.getLong("version_last_update_time", 0);
		}
		return result;
	}
	 
	/**
	 * Builds the cache directory path plus mark.jpg, the same path as getImagePath; downloadImage
	 * writes mark_modelId.jpg in that directory.
	 */
	public static String getFileCachePath(Context context, String mark) {
		String cacheDir = null;
		String savePath = null;
		if(AppConfig.DEBUG)
			Log.e("hiworld", "getFileCachePath  mark value : " + mark);
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			savePath = Environment.getExternalStorageDirectory().getPath()
					+ "/GoLocker/HiWorld/"+mark+".jpg";
			cacheDir = savePath;
		} else if (context != null) {
			cacheDir = context.getFilesDir() + "/"+mark+".jpg";
		}
		return cacheDir;
	}

	/**
	 * Returns an empty string when no version code has been saved.
	 */
	public static String getVersionCode(Context context) {
		String versionStr = null;
		SharedPreferences share = context.getSharedPreferences("version", Context.MODE_PRIVATE);
		if(share != null){
			versionStr = share.getString("version_code", "");
		}
		return versionStr;
	}
	
	
	public static String getImagePath(Context context, String mark) {
		String cacheDir = null;
		String savePath = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			savePath = Environment
				.getExternalStorageDirectory().getPath()
				+ "/GoLocker/HiWorld/"+mark+".jpg";
			cacheDir = savePath;
		} else if (context != null) {
			cacheDir = context.getFilesDir() + "/"+mark+".jpg";
		}
		return cacheDir;
	}

	/**
	 * Fills lazily like getAllShareApps but has no refresh option; the query refills both lists.
	 */
	public static List getDefaultShareApps(Context context) {
		if (defaultShareApps == null || defaultShareApps.size() <= 0) {
			defaultShareApps = new ArrayList();
			queryShareApps(context);
		}
		
		if(AppConfig.DEBUG && defaultShareApps != null && defaultShareApps.size() > 0)
			for(int i = 0; i < defaultShareApps.size(); i++)
				Log.d("zfh", "sDefaultShareApps pkg : " + ((ResolveInfo)defaultShareApps.get(i)).activityInfo.packageName);
		return defaultShareApps;
	}

	public static void saveVersionCode(Context context, String string) {
		SharedPreferences share = context.getSharedPreferences("version", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		editor.putString("version_code", string);
		editor.commit();
	}

	/**
	 * Returns 0 when no value has been saved.
	 */
	public static int getFirstSharedApp(Context context) {
		SharedPreferences share = context.getSharedPreferences("SHARED_COUNT", Context.MODE_PRIVATE);
		return share.getInt("first_shared_app", 0);
	}

	public static void saveCurrentSharedApp(Context context, String string) {
		SharedPreferences share = context.getSharedPreferences("SHARED_COUNT", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		editor.putString("cur_shared_app_pkgname", string);
		editor.commit();
	}

	/**
	 * Returns the stored query time for mark in milliseconds, which getDrawable compares with the
	 * current Date time.
	 */
	private static long getStoredTime(Context context, String mark) {
		return new PlanRecordStore(context).getQueryTime(mark);
	}

	public static String getCurrentSharedApp(Context context) {
		SharedPreferences share = context.getSharedPreferences("SHARED_COUNT", Context.MODE_PRIVATE);
		return share.getString("cur_shared_app_pkgname", "");
	}
	
	/**
	 * True only when the first row of the random-background query has is_writed equal to 1. An
	 * empty or null cursor, or any exception, gives false, and the cursor is closed in every case.
	 */
	private static boolean isDataWritten(Context context) {
		boolean result = false;
		Cursor query = context.getContentResolver().query(
				DatabaseContentProvider.randomBgQueryUri,
				null, null, null, null);
		try {
			if (query != null && query.moveToFirst()) {
				int iSIndex = query.getColumnIndexOrThrow("is_writed");
				int uname = query.getInt(iSIndex);
				if (AppConfig.DEBUG) {
					Log.d("random", "index : " + iSIndex + " " + uname);
				}
				if (uname == 1) {
					result = true;
				} else {
					result = false;
				}
			} else {
				result = false;
			}
			if(AppConfig.DEBUG)
				Log.d("random", "isWrite :" +result);
		
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (query != null) {
				query.close();
			}
		}
		return result;
	}
	/**
	 * Copies each file in the "random" assets folder into the cache directory unless a file of
	 * that name already exists. It then sets is_writed to 1 on row _id=1, so isDataWritten stops
	 * triggering copies.
	 */
	private static void copyAssetsToCache(Context context) {
		String cacheDir = getCacheDir(context);
		File cacheFile = new File(cacheDir);
		if(!cacheFile.exists()){
			cacheFile.mkdirs();
		}
		try {
			String[] previewList = context.getAssets().list("random");
			if (AppConfig.DEBUG) {
				Log.d("random", "previewList : " + previewList.length);
			}
			if (previewList != null && previewList.length > 0) {
				for(int i = 0; i < previewList.length; i++){
					if (AppConfig.DEBUG) {
						Log.d("random", "previewList i : " + previewList[i]);
					}
					File tempFile = new File(cacheDir + "/" + previewList[i]);
					// Existing files are left untouched, so repeated calls only fill gaps.
					if(!tempFile.exists()){
						boolean crateFlag = tempFile.createNewFile();
						if(crateFlag){
							try (FileOutputStream fos = new FileOutputStream(tempFile);
									InputStream is = context.getAssets().open("random/" + previewList[i])) {
								byte[] bytes = new byte[1024];
								int b = 0;
								while((b = is.read(bytes)) != -1){
									fos.write(bytes, 0, b);
								}
								fos.close();
								is.close();
							}
						} else {
							// If a file can't be created, the remaining assets are skipped, but
							// the flag below is still set.
							break;
						}
					}	
				}
			}

			// mark the random backgrounds as copied in the provider
			try {
				ContentValues values = new ContentValues();
				values.put("is_writed", 1);
				// An IOException while listing or copying jumps past this update, leaving the flag
				// unset so a later getRandomBgName tries the copy again.
				context.getContentResolver().update(DatabaseContentProvider.randomBgUpdateUri, values, "_id=1", null);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Finds every activity that accepts ACTION_SEND for image/png and passes them to
	 * sortShareApps, which refills both static caches.
	 */
	private static void queryShareApps(Context context) {
		List allApps = new ArrayList();
		Intent intent = new Intent(Intent.ACTION_SEND, null);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setType("image/png");
		allApps = context.getPackageManager().queryIntentActivities(intent, 0);
		sortShareApps(allApps);
	}
	

}
