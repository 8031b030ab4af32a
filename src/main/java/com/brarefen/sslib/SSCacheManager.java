/*
 * Stores objects as Gson JSON in the Cache table, one SSCacheModel row per caller key, with the
 * MD5 of the key as the row id. Each row also records the object's class name, which get uses with
 * Class.forName to rebuild an object of that class. init must supply the database manager before
 * any other call. Lookup and decoding errors are logged and reported as null instead of being
 * thrown.
 */
package com.brarefen.sslib;

import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;

import com.google.gson.Gson;
import com.brarefen.sslib.database.SSDatabaseManager;

import java.util.Date;

public class SSCacheManager {
	private static SSCacheManager s_instance;
	private SSDatabaseManager db;

	/*****************************************************************
	 * Singleton
	 *****************************************************************/
	public static SSCacheManager shared() {
		if (s_instance == null)
			s_instance = new SSCacheManager();
		return s_instance;
	}

	/*****************************************************************
	 * Init
	 *****************************************************************/
	public void init(SSDatabaseManager databaseManager) {
		this.db = databaseManager;
	}
	
	/*****************************************************************
	 * Actions
	 *****************************************************************/
	private SSCacheModel getCacheModel(String key) {
		SSCacheModel cacheModel = null;
		// Hashing maps any key string to a fixed-length id; if getMD5 gives null, no query runs
		// and the result is null.
		String keyMD5 = SSString.getMD5(key);
		if (keyMD5 != null) {
			SQLiteQueryBuilder sqb = new SQLiteQueryBuilder();
			sqb.setTables(SSCacheModel.NAME);
			String query = sqb.buildQuery(null, "_id = '" + keyMD5 + "'", null, null, null, null);
			try {
				Cursor c = this.db.query(query);
				// Only the first row is read; _id is the primary key, so at most one row matches.
				if (c.moveToFirst()) {
					cacheModel = new SSCacheModel(this.db, c);
				}
				c.close();
			} catch (Exception e) {
				SSLog.e(this.getClass(), e.toString());
			}
		}
		return cacheModel;
	}

	public Object get(String key) {
		try {
			SSCacheModel cacheModel = this.getCacheModel(key);
			if (cacheModel != null) {
				// The class recorded at set time is used, so a value stored as a subclass comes
				// back as that subclass.
				Class<?> cls = Class.forName(cacheModel.getClassName());
				Gson gson = new Gson();
				return gson.fromJson(cacheModel.getData(), cls);
			}
		} catch (Exception e) {
			SSLog.e(this.getClass(), e.toString());
		}
		return null;
	}
	
	public boolean exists(String key) {
		// This performs a full load and decode, so an entry whose class cannot be loaded or whose
		// JSON fails to parse counts as absent.
		return this.get(key) != null;
	}

	public void set(String key, Object object) {
		String keyMD5 = SSString.getMD5(key);
		// A null object is never stored, so set(key, null) leaves any existing entry unchanged.
		if (keyMD5 != null && object != null) {
			Gson gson = new Gson();
			String json = gson.toJson(object);
			if (json != null) {
				// An existing row is loaded so the same model is saved again under its key; only
				// when none exists is a fresh model made.
				SSCacheModel cache = this.getCacheModel(key);
				if (cache == null) {
					cache = new SSCacheModel(this.db);
				}
				cache.setKey(keyMD5);
				cache.setClassName(object.getClass().getName());
				cache.setData(json);
				// The created time is reset on every set, including overwrites.
				cache.setCreated(new Date());
				cache.save();
			}
		}
	}
	
	public void remove(String key) {
		SSCacheModel cacheModel = this.getCacheModel(key);
		if (cacheModel != null) {
			cacheModel.delete();
		}
	}
}
