/*
 * Orders model maps from parseModels by their "pubtime" string, converted to minutes by
 * parseTimeMinutes, oldest first. An unparsable time counts as 0, so it sorts earliest.
 */
package com.evrotia.goscreenlock.theme.typeplan;

import android.util.Log;

import java.util.Comparator;
import java.util.HashMap;

final class PubTimeComparator implements Comparator{

	
	public final int compare(Object object1, Object object2) {
		HashMap map1 = (HashMap) object1;
		HashMap map2 = (HashMap) object2;
		if (AppConfig.DEBUG) {
			Log.d("hiworld", "AppUtil time start compare");
		}
		String pubTime1 = (String) map1.get("pubtime");
		String pubTime2 = (String) map2.get("pubtime");
		
		return (int) (HiWorldUtil.parseTimeMinutes(pubTime1) - HiWorldUtil.parseTimeMinutes(pubTime2));
	}
}
