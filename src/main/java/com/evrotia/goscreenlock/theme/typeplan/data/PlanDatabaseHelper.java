/*
 * Creates and versions the SQLite file type_plan.db, at version 2, for the provider. On first
 * creation it builds tb_type_plan_info with five seeded rows, whose desc comes from string
 * resources, plus a '0_noid' row that has only a mark. It also builds tb_type_plan_random_bg_info
 * with a single row. Any upgrade drops both tables and rebuilds them through onCreate.
 */
package com.evrotia.goscreenlock.theme.typeplan.data;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evrotia.goscreenlock.theme.typeplan.R;

public final class PlanDatabaseHelper extends SQLiteOpenHelper {
	
	/**
	 * Kept only to read the seed descriptions from resources in onCreate.
	 */
	private Context context = null;

	public PlanDatabaseHelper(Context context) {
		super(context, "type_plan.db", null, 2);

		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// An SQLException skips every statement after the one that failed and is only printed, so
		// the tables may be left partly built.
		try {
			String create_table_sql = "CREATE TABLE IF NOT EXISTS tb_type_plan_info(_id INTEGER PRIMARY KEY AUTOINCREMENT,mark TEXT, desc TEXT, picurl TEXT, fontcolor TEXT, queryday INTEGER, querytime TEXT);";
			db.execSQL(create_table_sql);
			
			String default_data = "INSERT INTO tb_type_plan_info(mark, desc) VALUES('1000_1', ?);";
			db.execSQL(default_data, new Object[] { context.getResources().getString(R.string.random_bg_1) });
			default_data = "INSERT INTO tb_type_plan_info(mark, desc) VALUES('1000_2', ?);";
			db.execSQL(default_data, new Object[] { context.getResources().getString(R.string.random_bg_2) });
			default_data = "INSERT INTO tb_type_plan_info(mark, desc) VALUES('1000_3', ?);";
			db.execSQL(default_data, new Object[] { context.getResources().getString(R.string.random_bg_3) });
			default_data = "INSERT INTO tb_type_plan_info(mark, desc) VALUES('1000_4', ?);";
			db.execSQL(default_data, new Object[] { context.getResources().getString(R.string.random_bg_4) });
			default_data = "INSERT INTO tb_type_plan_info(mark, desc) VALUES('1000_5', ?);";
			db.execSQL(default_data, new Object[] { context.getResources().getString(R.string.random_bg_5) });
			
			default_data = "INSERT INTO tb_type_plan_info(mark) VALUES('0_noid');";
			db.execSQL(default_data);
			
			create_table_sql = "CREATE TABLE IF NOT EXISTS tb_type_plan_random_bg_info(_id INTEGER PRIMARY KEY AUTOINCREMENT,is_used_random_bg INTEGER, mark TEXT, is_writed INTEGER, default_pkgname TEXT, default_clsname TEXT);";
			db.execSQL(create_table_sql);
			
			// The column's INTEGER affinity stores the text '0' as the integer 0.
			String initial_info = "INSERT INTO tb_type_plan_random_bg_info(is_used_random_bg) VALUES('0');";
			db.execSQL(initial_info);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every stored row is lost here, including rows added after creation; onCreate then
		// reseeds the defaults.
		String dropSql1 = "DROP TABLE IF EXISTS tb_type_plan_info";
		db.execSQL(dropSql1);
		String dropSql2 = "DROP TABLE IF EXISTS tb_type_plan_random_bg_info";
		db.execSQL(dropSql2);
		
		onCreate(db);
	}
}
