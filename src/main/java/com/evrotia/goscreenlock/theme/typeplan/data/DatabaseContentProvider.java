/*
 * Exposes the plan info table and the random background table through content URIs under one
 * authority, and maps each URI to an int code with a static UriMatcher. onCreate opens the
 * database once through PlanDatabaseHelper. If that fails, the field stays null, every query
 * returns null and no write happens. Plan rows are read through the bare table path, inserted
 * through /0, and updated or deleted through /1. The random background table is read through /2
 * and updated through /3.
 */
package com.evrotia.goscreenlock.theme.typeplan.data;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.evrotia.goscreenlock.theme.typeplan.AppConfig;

public class DatabaseContentProvider extends ContentProvider {

	/**
	 * Filled by the static block below. An unmatched URI gives NO_MATCH (-1), which each switch
	 * sends to its default or past its cases.
	 */
	private static final UriMatcher uriMatcher;
	private PlanDatabaseHelper dbHelper = null;
	/**
	 * Opened in onCreate and kept for the provider's lifetime; it is null when opening failed.
	 */
	private SQLiteDatabase database = null;

	// 用于将一个特定的Uri与整型值相匹配
	private static final int PLAN_DATABASEHANDLER_QUERY = 100;
	private static final int PLAN_DATABASEHANDLER_INSERT = 101;
	private static final int PLAN_DATABASEHANDLER_UPDATE = 102;
	private static final int RANDOM_BG_FLAG_QUERY = 1000;
	private static final int RANDOM_BG_FLAG_UPDATE = 1001;

	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("com.evrotia.goscreenlock.theme.typeplan.provider", "tb_type_plan_info", PLAN_DATABASEHANDLER_QUERY);
		uriMatcher.addURI("com.evrotia.goscreenlock.theme.typeplan.provider", "tb_type_plan_info/0", PLAN_DATABASEHANDLER_INSERT);
		uriMatcher.addURI("com.evrotia.goscreenlock.theme.typeplan.provider", "tb_type_plan_info/1", PLAN_DATABASEHANDLER_UPDATE);
		uriMatcher.addURI("com.evrotia.goscreenlock.theme.typeplan.provider", "tb_type_plan_random_bg_info/2", RANDOM_BG_FLAG_QUERY);
		uriMatcher.addURI("com.evrotia.goscreenlock.theme.typeplan.provider", "tb_type_plan_random_bg_info/3", RANDOM_BG_FLAG_UPDATE);
	};

	/**
	 * Built from the same authority and paths as the matcher entries, so a caller that uses these
	 * constants reaches the matching case.
	 */
	public static final Uri planInfoUri = Uri.parse("content://com.evrotia.goscreenlock.theme.typeplan.provider/tb_type_plan_info");
	public static final Uri planInfoInsertUri = Uri.parse("content://com.evrotia.goscreenlock.theme.typeplan.provider/tb_type_plan_info/0");
	public static final Uri planInfoUpdateUri = Uri.parse("content://com.evrotia.goscreenlock.theme.typeplan.provider/tb_type_plan_info/1");
	public static final Uri randomBgQueryUri = Uri.parse("content://com.evrotia.goscreenlock.theme.typeplan.provider/tb_type_plan_random_bg_info/2");
	public static final Uri randomBgUpdateUri = Uri.parse("content://com.evrotia.goscreenlock.theme.typeplan.provider/tb_type_plan_random_bg_info/3");

	/**
	 * 
	 * @param uri
	 *            ： 主机名(Authority)：用于唯一标识一个ContentProvider，
	 *            外部调用者可以根据这个标识来找到它
	 *            路径(Path):可以用来表示我们要操作的数据,通配符: *:表示匹配任意长度的任意字符 /#
	 *            :表示匹配任意长度的数字
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Only the /1 path deletes rows; any other URI, or a missing database, returns 0.
		int match = uriMatcher.match(uri);
		switch (match) {
		case PLAN_DATABASEHANDLER_UPDATE:
			if (database != null) {
				return database.delete("tb_type_plan_info", selection, selectionArgs);
			} else {
				return 0;
			}
		default:
			return 0;
		}
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// A null uri or null values returns null before any matching. A URI other than /0 skips
		// the switch and the given uri is returned unchanged. The row id from insert is not used,
		// so the result does not name the new row.
		if (uri != null && values != null) {
			switch (uriMatcher.match(uri)) {
			case PLAN_DATABASEHANDLER_INSERT:
				if (database != null) {
					database.insert("tb_type_plan_info", null, values);
				} else {
					return null;
				}
			}
		} else {
			return null;
		}
		return uri;
	}

	@Override
	public boolean onCreate() {
		dbHelper = new PlanDatabaseHelper(getContext());
		try {
			// getReadableDatabase normally opens the database writable, which the insert, update
			// and delete paths rely on. On an exception, database stays null but onCreate still
			// returns true.
			database = dbHelper.getReadableDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = null;
		// An unmatched URI, or a missing database, returns a null cursor, so callers must check
		// for null.
		switch (uriMatcher.match(uri)) {
		case PLAN_DATABASEHANDLER_QUERY:
			if (database != null) {
				cursor = database.query("tb_type_plan_info", projection, selection, selectionArgs, null, null, sortOrder);
			}
			break;
		case RANDOM_BG_FLAG_QUERY:
			if (AppConfig.DEBUG) Log.d("random", "provider query");
			if (database != null) {
				cursor = database.query("tb_type_plan_random_bg_info", projection, selection, selectionArgs, null, null, sortOrder);
			}
			break;
		default:
			break;
		}
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int match = uriMatcher.match(uri);
		switch (match) {
		case PLAN_DATABASEHANDLER_UPDATE:
			if (database != null) {
				return database.update("tb_type_plan_info", values, selection, selectionArgs);
			}
			// Without a database nothing changes.
			return 0;
		// Without a database this case falls through to the final return 0.
		case RANDOM_BG_FLAG_UPDATE:
			if (database != null) {
				if (AppConfig.DEBUG) Log.d("random", "provider update");
				return database.update("tb_type_plan_random_bg_info", values, selection, selectionArgs);
			}
		}
		return 0;
	}
}
