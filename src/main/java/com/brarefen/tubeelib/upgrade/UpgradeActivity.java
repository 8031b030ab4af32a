/*
 * Shows UpgradeFragment and passes every activity result it receives to that fragment.
 */
package com.brarefen.tubeelib.upgrade;

import android.content.Intent;
import android.os.Bundle;

import com.brarefen.tubeelib.BaseActivity;

public class UpgradeActivity extends BaseActivity {
    private UpgradeFragment upgradeFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every onCreate and uses replace, so any restored fragment is swapped out and
        // upgradeFragment always refers to the one on screen when results are forwarded.
        upgradeFragment = new UpgradeFragment();
        getFragmentManager().beginTransaction().replace(android.R.id.content, upgradeFragment).commit();
    }

    // the Twitter sign-in screen is started from this activity: its result belongs to the fragment
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        upgradeFragment.onActivityResult(requestCode, resultCode, data);
    }
}
