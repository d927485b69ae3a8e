/*
 * Fetches the current wallpaper model from the server and stores it locally, and separately posts
 * an encoded share report. downloadAndSavaImage checks the network and posts the protocol header
 * built by ServerHelper to the model endpoint. It parses the reply into maps through HiWorldUtil,
 * downloads the picture and records it in PlanRecordStore under a mark_id key, then points the
 * random-background row at that key through the content provider. When the reply has no models, it
 * falls back to the last stored header value and downloads again only if that image file is
 * missing. sendShareReport URL-encodes, XOR-encodes and posts the share string.
 */
package com.evrotia.goscreenlock.theme.typeplan.utils;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.evrotia.goscreenlock.theme.typeplan.AppConfig;
import com.evrotia.goscreenlock.theme.typeplan.HiWorldUtil;
import com.evrotia.goscreenlock.theme.typeplan.data.DatabaseContentProvider;
import com.evrotia.goscreenlock.theme.typeplan.data.PlanRecordStore;
import com.evrotia.goscreenlock.theme.typeplan.update.XorEncoder;

import java.io.File;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 更新壁纸
 */
public final class ImageUpdater {

	/**
	 * Context used for every network, database and content-resolver call in this class; it is
	 * whatever the constructor received.
	 */
	private Context appContext = null;

	/**
	 * Instantiates a new image updater.
	 *
	 * @param context
	 *            the context
	 */
	public ImageUpdater(Context context) {
		this.appContext = context;
	}

	/**
	 * Download and sava image.
	 */
	public final void downloadAndSavaImage() {
		if (AppConfig.DEBUG) {
			Log.d("hiworld", "getImage getAndSavaDrawable（）");
		}
		// A network type of -1 makes the method return before any request is built.
		int netState = HiWorldUtil.getNetworkType(appContext);
		if(netState==-1){return;}
		if (AppConfig.DEBUG) {
			Log.d("hiworld", "GetImage : " + netState);
		}
		try {
			JSONObject json = ServerHelper.buildProtocolHeader(appContext);
			if (AppConfig.DEBUG) {
				Log.d("hiworld", "json 1 =" + json);
			}
			JSONObject responseJson = ServerHelper.requestJson(netState, ServerHelper.buildRequestUrl("/golocktheme/getmodel.do"), json.toString());
			if (AppConfig.DEBUG) {
				Log.d("hiworld", "json 2 =" + responseJson);
			}
			// parseModels turns the JSON reply into a list of HashMaps; a null or empty list sends
			// control to the fallback branch below.
			List modelList = HiWorldUtil.parseModels(responseJson);
			//解析网络json有数据
			if (modelList != null && modelList.size() > 0) {
				int modelId = -1;
				String picUrl = null;
				String pubtime = null;
				long mark = 0;
				String footnote = null;
				String fontcolor = null;
				String extraString = null;
				HashMap map;
			
				// 从map中取出数据
				int count;
				// Each map overwrites only the fields it contains, so after the loop a field holds
				// the value from the last map that had that key, and a key missing from later maps
				// keeps an earlier map's value.
				for (count = 0; count < modelList.size(); count++) {
					map = (HashMap) modelList.get(count);
					if (map.containsKey("")) {
						modelId = (Integer) map.get("");
					}
					if (map.containsKey("")) {
						picUrl = (String) map.get("");
					}
					if (map.containsKey("pubtime")) {
						pubtime = (String) map.get("pubtime");
					}
					if (map.containsKey("desc")) {
						footnote = (String) map.get("desc");
					}
					if (map.containsKey("fontcolor")) {
						fontcolor = (String) map.get("fontcolor");
					}
					if (map.containsKey("mark")) {
						mark = (Long) map.get("mark");
					}
					if (map.containsKey("tail")) {
						extraString = (String) map.get("tail");
					}
					
					if((modelId == -1 || picUrl == null || pubtime == null)
							|| "".equals(picUrl)
							|| "".equals(pubtime)){
					}

					// The tail text is joined to the description with a space, e.g. desc "Sunny"
					// and tail "day" give "Sunny day".
					if (footnote != null && extraString != null) {
						footnote += " " + extraString;
					}

					if (AppConfig.DEBUG) {
						Log.d("hiworld", "json list values id : " + modelId + " picurl: " + picUrl + " pubtime: " + pubtime + " mark : " + mark + " desc : " + footnote);
					}
				}
				// A mark of 0 or a missing id, URL or pubtime stops the update before downloading,
				// because the record key and the download both depend on these values.
				if (modelId == -1 || picUrl == null || pubtime == null || "".equals(picUrl) || "".equals(pubtime) || mark == 0) {
					return;
				}

				// downloadImage returns the saved path; an empty path means nothing was stored, so
				// no database record or background change follows.
				String filePath = HiWorldUtil.downloadImage(appContext, netState, modelId, picUrl, mark, pubtime, footnote, fontcolor);
				if (AppConfig.DEBUG) {
					Log.d("hiworld", "filePath =" + filePath);}
				if (TextUtils.isEmpty(filePath)) {return;}
				PlanRecordStore database = new PlanRecordStore(appContext);
				// Records are keyed as mark_modelId, e.g. mark 1500 and id 7 give "1500_7", and
				// are stored with the current day of year and time in milliseconds.
				if (database.hasMark(mark + "_" + modelId)) {
					database.updateRecord(mark + "_" + modelId, footnote, picUrl, fontcolor, Calendar.getInstance().get(Calendar.DAY_OF_YEAR), new Date().getTime());
				}
				database.insertRecord(mark + "_" + modelId, footnote, picUrl, fontcolor, Calendar.getInstance().get(Calendar.DAY_OF_YEAR), new Date().getTime());

				// 更新随机壁纸uri
				ContentValues values = new ContentValues();
				// Clears the used flag and sets the mark, so the random background row refers to
				// the newly stored picture; the empty selection string is passed straight to the
				// provider.
				values.put("is_used_random_bg", 0);
				values.put("mark", mark + "_" + modelId);
				appContext.getContentResolver().update(DatabaseContentProvider.randomBgUpdateUri, values, "", null);
			} else {
				// The stored header value has the form mark_id and is split at the last
				// underscore, e.g. "1500_7" gives mark 1500 and id 7; a mark of 0 or less ends the
				// method.
				String headerValue = HiWorldUtil.getProtocolHeader(appContext);
				long headerMarkValue = 0;
				Integer numberId = 0;

				if (headerValue != null) {
					headerMarkValue = Long.parseLong(headerValue.substring(0, headerValue.lastIndexOf("_")));
					if (headerMarkValue <= 0) {
						return;
					}
					numberId = Integer.parseInt(headerValue.substring(headerValue.lastIndexOf("_") + 1));
					String sdcardPath = HiWorldUtil.getImagePath(appContext, headerValue);
					File file = new File(sdcardPath);
					// If the image for that key is already on disk, only the query stats are
					// refreshed; otherwise the stored URL, description and font color are used to
					// download it again with no pubtime.
					if (file.exists()) {
						new PlanRecordStore(appContext).updateQueryStats(headerValue, Calendar.getInstance().get(Calendar.DAY_OF_YEAR), new Date().getTime());
						return;
					}
				}

				String picUrl = HiWorldUtil.getStoredPicUrl(appContext, headerValue);
				String desc = HiWorldUtil.getStoredDesc(appContext, headerValue);
				String fontColor = HiWorldUtil.getStoredFontColor(appContext, headerValue);
				HiWorldUtil.downloadImage(appContext, netState, numberId, picUrl, headerMarkValue, null, desc, fontColor);
				return;
			}
			return;
		} catch (Exception ex) {
			ex.printStackTrace();
			return;
		}
	}

	/**
	 * Send share report.
	 *
	 * @param clientType the client type
	 * @return true, if successful
	 */
	public final boolean sendShareReport(int clientType) {
		String shareContent = ServerHelper.buildShareContent(appContext, clientType);
		if (AppConfig.DEBUG) {
			Log.d("share", "postUpdateRequest shareContent = " + shareContent);		
			}
		try {
			// If encoding throws, the unencoded text continues to the XOR step and is sent as is.
			shareContent = URLEncoder.encode(shareContent, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		String urlString = ServerHelper.getLogUrl();
		String xorString = shareContent;
		if (shareContent != null) {
			// Null content skips the XOR step, and postData then returns false for it.
			xorString = XorEncoder.xorEncode(shareContent, "");
		}

		return ServerHelper.postData(urlString, xorString);
	}

}
