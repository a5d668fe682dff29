/*
 * Wraps one SQLite database file in a process-wide helper bound to the application context. init
 * creates or replaces the helper, getInstance returns it (null before init), and the query methods
 * open the database lazily through SQLiteOpenHelper. The build table keys rows by buildid, so
 * addInfo overwrites a row and getBuildInfo reads at most one; the user table has no key, and
 * getUser takes only its first row.
 */
package com.jalbemex.location.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalbemex.common.model.BuildingInfo;
import com.jalbemex.location.entity.RMUser;

/**
 * The positioning code's local store: the user row (lbsid, delaylocate_time) and one row per
 * building with its map angle. init must run before the other calls.
 */
public class RMSqlite extends SQLiteOpenHelper {

	private static final String DB_NAME = "rtmap_location.db";

	private static RMSqlite instance;

	private final Context context;

	private RMSqlite(Context context) {
		super(context, DB_NAME, null, 1);
		this.context = context;
	}

	public static synchronized void init(Context context) {
		Context app = context.getApplicationContext();
		// A different application context closes the old helper before replacing it, so only one
		// helper stays open.
		if (instance == null || instance.context != app) {
			if (instance != null) {
				instance.close();
			}
			instance = new RMSqlite(app);
		}
	}

	public static synchronized RMSqlite getInstance() {
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file does not yet exist, creating version 1 as passed to the
		// constructor.
		db.execSQL("CREATE TABLE user (lbsid TEXT, delaylocate_time INTEGER)");
		db.execSQL("CREATE TABLE build (buildid TEXT PRIMARY KEY, build_name TEXT, map_angle REAL)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * @return the stored user, or null when none is stored
	 */
	public RMUser getUser() {
		// The limit "1" returns at most one row, and try-with-resources closes the cursor on every
		// path, including the early return.
		try (Cursor c = getReadableDatabase().query("user", new String[]{"lbsid", "delaylocate_time"},
				null, null, null, null, null, "1")) {
			if (!c.moveToFirst()) {
				return null;
			}
			RMUser user = new RMUser();
			user.setLbsid(c.getString(0));
			user.setDelaylocate_time(c.getInt(1));
			return user;
		}
	}

	/**
	 * @return the stored building, or null when it is not stored
	 */
	public BuildingInfo getBuildInfo(String buildId) {
		try (Cursor c = getReadableDatabase().query("build", new String[]{"buildid", "build_name", "map_angle"},
				"buildid = ?", new String[]{buildId}, null, null, null)) {
			if (!c.moveToFirst()) {
				return null;
			}
			BuildingInfo info = new BuildingInfo();
			info.setBuildId(c.getString(0));
			info.setBuildName(c.getString(1));
			info.setMapAngle(c.getFloat(2));
			return info;
		}
	}

	/**
	 * Stores the building, replacing the row it had.
	 */
	public void addInfo(BuildingInfo info) {
		ContentValues values = new ContentValues();
		values.put("buildid", info.getBuildId());
		values.put("build_name", info.getBuildName());
		values.put("map_angle", info.getMapAngle());
		// CONFLICT_REPLACE deletes the existing row with the same buildid and then inserts the new
		// one.
		getWritableDatabase().insertWithOnConflict("build", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}
}
