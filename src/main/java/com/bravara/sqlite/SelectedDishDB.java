/*
 * Stores the dishes picked for an order in a local SQLite table keyed on dish id plus restaurant
 * id. insertDish adds or overwrites a whole row, while updateDishNum and deleteDish find a row by
 * that same pair. Each method takes the helper's writable database, which SQLiteOpenHelper opens
 * on first use and then reuses.
 */
package com.bravara.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 已选菜品表 selecteddish，列顺序：
 * 0 KEY_ID 菜品ID（下单时作 CpID），1 DISHLB 菜品类别ID，2 DISHNAME 名称，3 DISHNUM 份数，
 * 4 DISHPRICE 单价，5 DISHCT 餐厅ID，6 DISHTYPE 类别名称。
 * 同一餐厅的同一菜品只有一行。
 */
public class SelectedDishDB extends SQLiteOpenHelper {
	public static final String DB_NAME = "selecteddish.db";
	public static final String TABLE = "selecteddish";
	public static final String KEY_ID = "KEY_ID";
	public static final String DISHLB = "DISHLB";
	public static final String DISHNAME = "DISHNAME";
	public static final String DISHNUM = "DISHNUM";
	public static final String DISHPRICE = "DISHPRICE";
	public static final String DISHCT = "DISHCT";
	public static final String DISHTYPE = "DISHTYPE";

	public SelectedDishDB(Context context) {
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The composite primary key keeps one row per dish per restaurant; the same dish id may
		// still appear once under each restaurant.
		db.execSQL("CREATE TABLE " + TABLE + " (" + KEY_ID + " TEXT, " + DISHLB + " TEXT, "
				+ DISHNAME + " TEXT, " + DISHNUM + " INTEGER, " + DISHPRICE + " TEXT, "
				+ DISHCT + " TEXT, " + DISHTYPE + " TEXT, PRIMARY KEY (" + KEY_ID + ", " + DISHCT + "))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** 可读写的数据库（用完由调用方 close） */
	public SQLiteDatabase getSelectedDishDatabase() {
		return getWritableDatabase();
	}

	/** 加入一道菜（已有同一行时替换） */
	public void insertDish(String dishId, String typeId, String name, int num, String price,
			String ctId, String typeName) {
		ContentValues values = new ContentValues();
		values.put(KEY_ID, dishId);
		values.put(DISHLB, typeId);
		values.put(DISHNAME, name);
		values.put(DISHNUM, num);
		values.put(DISHPRICE, price);
		values.put(DISHCT, ctId);
		values.put(DISHTYPE, typeName);
		// CONFLICT_REPLACE deletes the old row and inserts this one, so every column takes the new
		// values, not only the count.
		getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** 修改份数 */
	public void updateDishNum(String ctId, String dishId, int num) {
		ContentValues values = new ContentValues();
		values.put(DISHNUM, num);
		// Matches on restaurant first, then dish; when no row matches, nothing changes and no
		// error is raised.
		getWritableDatabase().update(TABLE, values, DISHCT + "=? and " + KEY_ID + "=?",
				new String[] { ctId, dishId });
	}

	/** 删除一道菜 */
	public void deleteDish(String ctId, String dishId) {
		getWritableDatabase().delete(TABLE, DISHCT + "=? and " + KEY_ID + "=?", new String[] { ctId, dishId });
	}
}
