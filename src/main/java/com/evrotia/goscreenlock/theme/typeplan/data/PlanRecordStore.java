/*
 * Reads and writes plan records by mark through the ContentResolver and the
 * DatabaseContentProvider URIs, and never opens the database itself. Each lookup orders rows by
 * ascending _id and walks the whole cursor. So when a mark appears on several rows, the getters
 * return the value from the highest _id. When nothing matches, or the provider returns a null
 * cursor, each getter falls back to a default: an empty string, 0, or "0_0" for getLastMark.
 * querytime is written as a decimal string and parsed back to a long.
 */
package com.evrotia.goscreenlock.theme.typeplan.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.evrotia.goscreenlock.theme.typeplan.AppConfig;

/**
 * save record in database
 */
public final class PlanRecordStore {
	/**
	 * Supplies the ContentResolver for every call.
	 */
	private Context context = null;
	/**
	 * Ascending _id, so the loops that walk the rows end on the row with the highest _id.
	 */
	private String sortOrder = " _id asc";
	
	public PlanRecordStore(Context context) {
		this.context = context;
	}

	/**
	 * Changes only queryday and querytime on rows with this mark, and returns how many rows changed.
	 */
	public final int updateQueryStats(String mark, int queryday, long querytime) {
		ContentResolver cr = context.getContentResolver();
		
		ContentValues values = new ContentValues();
		values.put("queryday", queryday);
		// Stored as text, so 1500 becomes "1500", which getQueryTime parses back.
		values.put("querytime", String.valueOf(querytime));
		// String.valueOf on a null mark gives the text "null", so the where clause then matches
		// only rows whose mark is that text.
		return cr.update(DatabaseContentProvider.planInfoUpdateUri, values, "mark = ?", new String[] { String.valueOf(mark) });
	}
	
	public final String getLastMark() {
		String mark = "0_0";
		ContentResolver cr = context.getContentResolver();
		String[] projection = new String[] { 
			"mark"
		};
		
		// With only the helper's seed rows present, the last row by _id is the '0_noid' row.
		Cursor cursor = cr.query(DatabaseContentProvider.planInfoUri, projection,
				null, null, sortOrder);
			
		if (cursor != null) {
			// Starts before the first row so every row is read and the last one's mark is kept.
			// With no rows, "0_0" is returned.
			cursor.moveToPosition(-1);
			while (cursor.moveToNext()) {
				int markcolumn = cursor.getColumnIndex("mark");
				mark = cursor.getString(markcolumn);
			}
			cursor.close();
		}
		if (AppConfig.DEBUG) Log.d("random_share", "DatabaseHandler queryMark : " + mark);
		return mark;
	}

	public final void insertRecord(String mark, String desc, String picurl, String fontcolor, int queryday, long querytime) {
		ContentResolver cr = context.getContentResolver();
		
		ContentValues values = new ContentValues();
		values.put("mark", mark);
		values.put("desc", desc);
		values.put("picurl", picurl);
		values.put("fontcolor", fontcolor);
		values.put("queryday", queryday);
		values.put("querytime", String.valueOf(querytime));
		// Nothing here checks for an existing mark. A second insert with the same mark adds
		// another row, and the getters then return values from the newer one.
		cr.insert(DatabaseContentProvider.planInfoInsertUri, values);
	}
	
	public final boolean hasMark(String mark) {
		boolean ret = false;
		ContentResolver cr = context.getContentResolver();
		String[] projection = new String[] { 
			"mark"
		};
		
		Cursor cursor = cr.query(DatabaseContentProvider.planInfoUri, projection,
				"mark = ?", new String[] { String.valueOf(mark) }, sortOrder);
		
		if (cursor != null) {
			// Any matching row makes this true; the loop just drains the cursor.
			while (cursor.moveToNext()) {
				ret = true;
			}
			cursor.close();
		}
		if (AppConfig.DEBUG) Log.d("random_share", "DatabaseHandler queryMark : " + mark);
		return ret;
	}
	
	public final int updateRecord(String mark, String desc, String picurl, String fontcolor, int queryday, long querytime) {
		ContentResolver cr = context.getContentResolver();
		
		ContentValues values = new ContentValues();
		values.put("mark", mark);
		values.put("desc", desc);
		values.put("picurl", picurl);
		values.put("fontcolor", fontcolor);
		values.put("queryday", queryday);
		values.put("querytime", String.valueOf(querytime));
		// Rewrites all six columns on each row with this mark. It returns the count of changed
		// rows, which is 0 when none match or the provider has no database.
		return cr.update(DatabaseContentProvider.planInfoUpdateUri, values, "mark = ?", new String[] { String.valueOf(mark) });
	}

	public final String getDesc(String mark) {
		String desc = "";
		ContentResolver cr = context.getContentResolver();
		String[] projection = new String[] { 
			"desc"
		};
		
		Cursor cursor = cr.query(DatabaseContentProvider.planInfoUri, projection,
				"mark = ?", new String[] { String.valueOf(mark) }, sortOrder);
		
		if (cursor != null) {
			// Keeps the desc of the last matching row. A NULL desc, as on the '0_noid' seed row,
			// gives null from getString rather than the empty default.
			while (cursor.moveToNext()) {
				int desccolumn = cursor.getColumnIndex("desc");
				desc = cursor.getString(desccolumn);
			}
			cursor.close();
		}
		return desc;
	}
	
	public final String getFontColor(String mark) {
		String fontcolor = "";
		ContentResolver cr = context.getContentResolver();
		String[] projection = new String[] { 
			"fontcolor"
		};
		
		Cursor cursor = cr.query(DatabaseContentProvider.planInfoUri, projection,
				"mark = ?", new String[] { String.valueOf(mark) }, sortOrder);
		
		if (cursor != null) {
			while (cursor.moveToNext()) {
				int colorcolumn = cursor.getColumnIndex("fontcolor");
				fontcolor = cursor.getString(colorcolumn);
			}
			cursor.close();
		}
		return fontcolor;
	}
	
	public final String getPicUrl(String mark) {
		String picurl = "";
		ContentResolver cr = context.getContentResolver();
		String[] projection = new String[] { 
			"picurl"
		};
		
		Cursor cursor = cr.query(DatabaseContentProvider.planInfoUri, projection,
				"mark = ?", new String[] { String.valueOf(mark) }, sortOrder);
		
		if (cursor != null) {
			while (cursor.moveToNext()) {
				int urlcolumn = cursor.getColumnIndex("picurl");
				picurl = cursor.getString(urlcolumn);
			}
			cursor.close();
		}
		return picurl;
	}
	
	public final int getQueryDay(String mark) {
		int queryday = 0;
		ContentResolver cr = context.getContentResolver();
		String[] projection = new String[] { 
			"queryday"
		};
		
		Cursor cursor = cr.query(DatabaseContentProvider.planInfoUri, projection,
				"mark = ?", new String[] { String.valueOf(mark) }, sortOrder);
		
		if (cursor != null) {
			while (cursor.moveToNext()) {
				int daycolumn = cursor.getColumnIndex("queryday");
				// getInt on a NULL queryday gives 0, the same result as when no row matches.
				queryday = cursor.getInt(daycolumn);
			}
			cursor.close();
		}
		return queryday;
	}
	
	public final long getQueryTime(String mark) {
		String querytime = null;
		ContentResolver cr = context.getContentResolver();
		String[] projection = new String[] { 
			"querytime"
		};
		
		Cursor cursor = cr.query(DatabaseContentProvider.planInfoUri, projection,
				"mark = ?", new String[] { String.valueOf(mark) }, sortOrder);
		
		if (cursor != null) {
			while (cursor.moveToNext()) {
				int timecolumn = cursor.getColumnIndex("querytime");
				querytime = cursor.getString(timecolumn);
			}
			cursor.close();
		}
		// With no matching row, or one whose querytime is NULL, 0 is returned.
		if (querytime != null) {
			// Throws NumberFormatException if the stored text is not a decimal long.
			return Long.parseLong(querytime);
		} else {
			return 0;
		}
	}
}
