/*
 * Wraps the app's default SharedPreferences with a table of per-key fallback values and a list of
 * change listeners. A shared instance is created on first use unless one was supplied through
 * setSharedInstance. Each instance registers itself with the underlying preferences, so changes
 * are relayed to every added listener with the changed key. Reads fall back to the registered
 * default, so defaults should be set before a key is first read.
 */
package com.brarefen.sslib;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.brarefen.tubeelib.App;

import java.util.ArrayList;
import java.util.HashMap;

public class SSPreferences implements SharedPreferences.OnSharedPreferenceChangeListener {
	public interface OnPreferenceChangeListener {
		public void onPreferenceChanged(SSPreferences preferences, String key);
	}

	private SharedPreferences sharedPreferences;
	/**
	 * Fallbacks keyed by preference key, used only when the stored preferences hold no value for
	 * that key.
	 */
	private HashMap<String, Object> defaultValues;
	private ArrayList<OnPreferenceChangeListener> listeners;
	
	private static SSPreferences s_instance;

	/**
	 * Builds the instance on the first call; an instance given to setSharedInstance beforehand is
	 * returned instead.
	 */
	public static SSPreferences shared() {
		if (s_instance == null) {
			s_instance = new SSPreferences();
		}
		return s_instance;
	}

	public static void setSharedInstance(SSPreferences pref) {
		s_instance = pref;
	}

	public SSPreferences() {
		// App.shared().context must already be set when the first instance is built.
		this.sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(App.shared().context);
		this.sharedPreferences.registerOnSharedPreferenceChangeListener(this);
		this.defaultValues = new HashMap<String, Object>();
		this.listeners = new ArrayList<OnPreferenceChangeListener>();
	}

	public void setDefaultValue(String key, Object value) {
		defaultValues.put(key, value);
	}
	
	/**
	 * Logs an error and returns null when no default was registered; a registered null default is
	 * returned without the log.
	 */
	public Object getDefaultValue(String key) {
		Object value = null;
		if (defaultValues.containsKey(key) == false) {
			SSLog.e(getClass(),
					String.format("No default value for '%s'", key));
		} else {
			value = defaultValues.get(key);
		}
		return value;
	}

	public String getString(String key) {
		// The default is looked up and cast before the read, so a non-String default throws
		// ClassCastException even when a stored value exists.
		return sharedPreferences.getString(key, (String)getDefaultValue(key));
	}

	public void setString(String key, String val) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, val);
		// apply() updates the in-memory values at once and writes to disk in the background, so a
		// following getString already sees the new value.
		editor.apply();
	}

	public boolean getBoolean(String key) {
		Boolean def = (Boolean)getDefaultValue(key);
		// A missing default becomes false; e.g. an unset key with no registered default reads as
		// false.
		return sharedPreferences.getBoolean(key, def != null ? def.booleanValue() : false);
	}

	public void setBoolean(String key, boolean value) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(key, value);
		editor.apply();
	}

	public void addOnPreferenceChangeListener(OnPreferenceChangeListener listener) {
		listeners.add(listener);
	}
	
	public void removeOnPreferenceChangeListener(OnPreferenceChangeListener listener) {
		listeners.remove(listener);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Listeners are called in the order they were added and receive this wrapper, not the raw
		// SharedPreferences.
		for(OnPreferenceChangeListener listener: listeners) {
			listener.onPreferenceChanged(this, key);
		}
	}
}
