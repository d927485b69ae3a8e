/*
 * Static helpers that build request data and talk to the server. buildProtocolHeader gathers
 * device, locale, channel, screen and version fields plus the last stored mark into a JSON body,
 * and buildRequestUrl forms the endpoint address. requestJson posts that body through Apache
 * HttpClient and parses the reply as JSON, while postData sends form-encoded text with
 * HttpURLConnection and retries. buildShareContent joins device and share statistics with "||",
 * and updateShareCount keeps the count in SharedPreferences. Several values are cached in static
 * fields on first use and reused for the life of the process.
 */
package com.evrotia.goscreenlock.theme.typeplan.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.evrotia.goscreenlock.theme.typeplan.AppConfig;
import com.evrotia.goscreenlock.theme.typeplan.HiWorldUtil;
import com.evrotia.goscreenlock.theme.typeplan.R;
import com.evrotia.goscreenlock.theme.typeplan.data.PlanRecordStore;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Locale;
import java.util.Random;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器助手
 */
public final class ServerHelper {

  public static  String serverHost = "api.example";
	private static String cachedValue = null;
	/**
	 * Set by buildProtocolHeader with spaces removed, and set to "0" if that leaves it empty.
	 */
	public static String osVersion = null;
	public static String protocolVersion = "2.20";
	/**
	 * Filled by the first getAndroidId call and reused afterwards.
	 */
	public static String androidId = null;
	/**
	 * Read from the raw uid resource by getChannel; a null or blank value causes a fresh read on
	 * the next call.
	 */
	public static String channelId = null;

	public static String loggerUrl = "http://logs.example:37778/logger/world";

	/**
	 * Connect and read timeout used only by postData, 30 seconds; requestJson sets its own
	 * timeouts.
	 */
	private static int timeoutMs = 30 * 1000;
	/**
	 * Intent extra key and values that PicDowmloadService compares against to choose its work;
	 * BootReceiver sends the download value.
	 */
	public static String filterExtraKey = "pic_download_filter";
	public static String downloadExtraValue = "download_image";
	public static String uploadAnalyticValue = "upload_anaytic";
	public static String uploadShareValue = "upload_share_data";

	/**
	 * Gets the log url.
	 *
	 * @return the log url
	 */
	public static String getLogUrl() {
		return loggerUrl;
	}

	/**
	 * Builds the share content.
	 *
	 * @param context the context
	 * @param clientType the client type
	 * @return the string
	 */
	public static String buildShareContent(Context context, int clientType) {
		// Fields are joined with "||" in a fixed order: Android ID, channel, share count, function
		// code, version name, current share app, then a final flag.
		StringBuffer sb = new StringBuffer();
		sb.append(getAndroidId(context));
		sb.append("||");
		sb.append(getChannel(context));
		sb.append("||");

		sb.append(getShareCount(context));
		sb.append("||");
		sb.append(AppConfig.FUN_CODE);
		sb.append("||");
		sb.append(getVersionName(context));
		sb.append("||");
		sb.append(HiWorldUtil.getCurrentSharedApp(context));
		sb.append("||");
		// The final flag is 1 when the first-shared counter is above 1 or clientType is 1, and 0
		// otherwise, e.g. counter 1 with clientType 2 gives 0.
		if (HiWorldUtil.getFirstSharedApp(context) > 1) {
			sb.append(1);
		} else {
			if (clientType == 1) {
				sb.append(1);
			} else {
				sb.append(0);
			}

		}

		return sb.toString();
	}
	
	
	public static String buildRequestUrl(String apiName) {
		String serverUrl = "http://"+serverHost + apiName;
		serverUrl = serverUrl +"".trim();
		int random = new Random().nextInt(Integer.MAX_VALUE);
		serverUrl = serverUrl + String.valueOf(random);
		serverUrl = serverUrl + "&funcode=";
		serverUrl = serverUrl + String.valueOf(AppConfig.FUN_CODE);
		return serverUrl;
	}
	

	/**
	 * Returns null if the body cannot be encoded; IO failures are printed and rethrown to
	 * requestJson.
	 */
	private static HttpResponse sendPost(String url, String content, DefaultHttpClient httpClient) throws IOException {
		HttpResponse response = null;

		try {
			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(new StringEntity(content, "utf-8"));

			response = httpClient.execute(httpPost);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}

		return response;
	}

	/**
	 * Send post.
	 *
	 * @param netState the net state
	 * @param url the url
	 * @param content the content
	 * @return the json object
	 */
	public static JSONObject requestJson(int netState, String url, String content) throws IOException {
		if (AppConfig.DEBUG) {
			Log.d("hiworld", "request started");
		}

		// 增加超时设置
		HttpParams httpParams = new BasicHttpParams();
		// A 20-second connect timeout and a 30-second read timeout bound each request made on the
		// worker thread.
		HttpConnectionParams.setConnectionTimeout(httpParams, 20 * 1000); // 设置连接超时
		HttpConnectionParams.setSoTimeout(httpParams, 30 * 1000); // 设置请求超时

		DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);

		// 设置wap代理
		String apn = "";
		// Network types 1 and 3 select a proxy host string; a proxy on port 80 is set only when
		// that string is non-empty.
		if (1 == netState) {
			apn = "";
		} else if (3 == netState) {
			apn = "";
		}

		if (!TextUtils.isEmpty(apn)) {
			HttpHost proxy = new HttpHost(apn, 80);
			httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
		}

		String result;
		try {
			HttpResponse response = sendPost(url, content, httpClient);
			// Returns null when no response arrives or the body is not valid JSON; IO errors
			// propagate to the caller.
			if (null != response) {
				result = EntityUtils.toString(response.getEntity(), "utf-8");

				if (null != result) {
					return new JSONObject(result);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			// Shutting down the connection manager releases the client's connections on every
			// path, including the return from inside the try.
			httpClient.getConnectionManager().shutdown();
		}

		return null;
	}

	/**
	 * 设备的协议包方法
	 * @param context
	 * @return
	 * @throws JSONException
	 */
	public static JSONObject buildProtocolHeader(Context context) throws JSONException {
		JSONObject head = new JSONObject();
		if (osVersion == null) {
			osVersion = Build.VERSION.RELEASE.replace(" ", "");
		}
		if (osVersion == null || osVersion.length() <= 0) {
			osVersion = 0 + "";
		}
		head.accumulate("",  osVersion); // 版本号

		Locale locale = Locale.getDefault();
        String locString = String.format("", locale.getLanguage(), locale.getCountry());

		head.accumulate("lang", locString); // 使用语言
		head.accumulate("local", Locale.getDefault().getCountry());
		head.accumulate("channel", getChannel(context)); // 渠道号

		String osversion = Build.VERSION.RELEASE;
		int sdkVersion = Build.VERSION.SDK_INT;
		String imsi = getAndroidId(context);
		if (imsi == null) {
			imsi = "0000000000000000";
		}
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int width = dm.widthPixels; // 屏幕宽度
		int height = dm.heightPixels; // 屏幕高度
		String pversion = getVersionName(context);
		head.accumulate("imsi", imsi);
		head.put("", osversion);
		head.accumulate("sdk", sdkVersion);
		// Screen size is sent as width*height in pixels, e.g. 720*1280.
		head.accumulate("dpi", width + "*" + height);
		head.accumulate("pversion", pversion);
		if(AppConfig.DEBUG) Log.d("", "pversion : " + pversion);

		JSONObject protoHead = new JSONObject();
		protoHead.accumulate("phead", head);

		PlanRecordStore database = new PlanRecordStore(context);
		long latestMarkValue;
		String lastMarkString = database.getLastMark();
		// The last stored mark has the form mark_id, and only the part before the last underscore
		// is sent, e.g. "1500_7" sends 1500; the string must contain an underscore with a numeric
		// prefix, or the parse error reaches the caller.
		latestMarkValue = Long.parseLong(lastMarkString.substring(0, lastMarkString.lastIndexOf("_")));
		if (AppConfig.DEBUG) {
			Log.e("hiworld", "GProtocol getProtocalHeader update mark value : " + latestMarkValue);
		}

		protoHead.accumulate("mark", latestMarkValue);
		return protoHead;
	}
	
	
	

	/**
	 * 更新分享数
	 * @param context
	 * @param reset
	 */
	public static void updateShareCount(Context context, boolean reset) {
		SharedPreferences preferences = context.getSharedPreferences("SHARED_COUNT", Context.MODE_PRIVATE);
		int newShareCount = 0;
		// With reset the count becomes 0; otherwise the stored count, 0 when absent, is raised by
		// one, and commit writes it synchronously.
		if (!reset) {
			newShareCount = getShareCount(context);
			newShareCount++;
		}
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("SHARED_COUNT", newShareCount);
		editor.commit();
	}

	
	/**
	 * Posts the content to the url, retrying up to three times on timeouts.
	 * @param url
	 * @param content
	 * @return
	 */
	public static boolean postData(String url, String content) {
		// Null or empty content returns false without connecting, and a malformed url also returns
		// false.
		if (content == null || "".equals(content)) {
			return false;
		}

		URL urlConnection = null;
		boolean res = false;
		try {
			urlConnection = new URL(url);
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		}
		if (null == urlConnection) {
			return res;
		}
		int tryCount = 3;
		// Up to three attempts: a 200 reply ends the loop with true; a timeout or a non-200 reply
		// moves on to the next attempt; any other exception stops retrying.
		for (int i = 0; i < tryCount; ++i) {
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) urlConnection.openConnection();
				conn.setDoOutput(true);
				conn.setDoInput(true);
				conn.setRequestMethod("POST");
				conn.setUseCaches(false);
				conn.setInstanceFollowRedirects(true);
				conn.setConnectTimeout(timeoutMs);
				conn.setReadTimeout(timeoutMs);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				conn.connect();
				DataOutputStream out = new DataOutputStream(conn.getOutputStream());
				out.writeBytes(content);
				out.flush();
				out.close();
				int rescode = conn.getResponseCode();
				if (200 == rescode) {
					res = true;
					break;
				}
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
				break;
			} finally {
				if (conn != null) {
					// Each attempt's connection is disconnected whether it succeeded or failed.
					conn.disconnect();
				}
			}
		}
		return res;
	}

	/**
	 * Gets the channel.
	 *
	 * @param context the context
	 * @return the channel
	 */
	private static String getChannel(Context context) {
		if(AppConfig.DEBUG)Log.d("version", "getChannel : " + channelId);
		// Reads at most 64 bytes of the raw uid resource, copies only the bytes read and trims
		// them; on a read error, channelId keeps its previous value.
		if (channelId == null || channelId.trim().equals("")) {
			InputStream is = context.getResources().openRawResource(R.raw.uid);
			byte[] buffer = new byte[64];
			try {
				int length = is.read(buffer);
				byte[] realBuffer = new byte[length];
				for (int i = 0; i < length; i++) {
					realBuffer[i] = buffer[i];
				}
				channelId = new String(realBuffer);
				channelId = channelId.trim();
				return channelId;
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return channelId;
		} else {
			return channelId;
		}

	}

	/**
	 * Gets the version name.
	 *
	 * @param pContext the context
	 * @return the version name
	 */
	private static String getVersionName(Context pContext) {
		PackageManager packageManager = null;
		ApplicationInfo applicationInfo = null;
		PackageInfo packageInfo = null;

		packageManager = pContext.getPackageManager();
		// "1.0" is returned only if looking up the package info throws.
		String versionName = "1.0";

		try {
			applicationInfo = pContext.getApplicationInfo();
			packageInfo = packageManager.getPackageInfo(applicationInfo.packageName, 0);

			versionName = packageInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return versionName;
	}

	/**
	 * Gets the android id.
	 *
	 * @param context the context
	 * @return the android id
	 */
	private static String getAndroidId(Context context) {
		// Cached after the first lookup; a null result is looked up again on the next call.
		if (androidId == null) {
			androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return androidId;
	}

	/**
	 * Gets the share count.
	 *
	 * @param context the context
	 * @return the share count
	 */
	private static int getShareCount(Context context) {
		// Uses the same preference file and key as updateShareCount, and returns 0 when the count
		// was never written.
		SharedPreferences preferences = context.getSharedPreferences("SHARED_COUNT", Context.MODE_PRIVATE);
		return preferences.getInt("SHARED_COUNT", 0);
	}
}
