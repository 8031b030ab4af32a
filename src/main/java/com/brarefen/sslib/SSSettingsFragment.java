/*
 * Base preference screen that calls updatePreferences on every shared-preference change made while
 * it is resumed. Subclasses override updatePreferences to refresh their summaries.
 */
package com.brarefen.sslib;

import android.content.SharedPreferences;
import android.preference.PreferenceFragment;

public class SSSettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

	@Override
	public void onResume() {
		super.onResume();
		// The listener is registered only between onResume and onPause, so changes made while
		// paused trigger no update here.
		this.getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		this.getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		this.updatePreferences();
	}

	// lets the summaries follow the chosen values
	protected void updatePreferences() {
	}
}
