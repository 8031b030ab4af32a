/*
 * Activity that shows FAQFragment over its whole content area and supplies the intent that starts
 * it.
 */
package com.brarefen.tubeelib.help;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.brarefen.tubeelib.BaseActivity;

public class FAQActivity extends BaseActivity {
    public static Intent Intent(Context context) {
        return new Intent(context, FAQActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start; after recreation the fragment manager restores the fragment
        // itself, and adding another would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FAQFragment()).commit();
        }
    }
}
