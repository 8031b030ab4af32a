/*
 * Shows SettingsFragment full-screen through the framework fragment manager rather than the
 * support one, so that fragment must be a framework fragment.
 */
package com.brarefen.tubeelib.settings;

import android.os.Bundle;

import com.brarefen.tubeelib.BaseActivity;

public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(android.R.id.content, new SettingsFragment()).commit();
        }
    }
}
