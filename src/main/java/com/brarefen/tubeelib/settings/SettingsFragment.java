/*
 * Builds the settings screen from R.xml.preferences and connects each clickable row to a private
 * handler: sign in or out, FAQ, Facebook page, store rating and sharing, plus upgrade and debug
 * rows depending on build flags. onCreate sets up the rows once. After that the sign row stays
 * current in two ways: the sign handlers refresh it directly, and a local broadcast receiver,
 * present only between onResume and onPause, refreshes it when SSAccount sign-in or sign-out
 * intents arrive. Account state is never stored here; it is always read from the shared
 * SSAccountManager.
 */
package com.brarefen.tubeelib.settings;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceScreen;
import android.support.v4.content.LocalBroadcastManager;

import com.kopfgeldjaeger.ratememaybe.RateMeMaybe;
import com.brarefen.sslib.SSAccount;
import com.brarefen.sslib.SSAccountManager;
import com.brarefen.sslib.SSApplication;
import com.brarefen.sslib.SSSettingsFragment;
import com.brarefen.tubeelib.App;
import com.brarefen.tubeelib.AppUtils;
import com.brarefen.tubeelib.Constants;
import com.brarefen.tubeelib.R;
import com.brarefen.tubeelib.help.FAQActivity;
import com.brarefen.tubeelib.upgrade.UpgradeActivity;

public class SettingsFragment extends SSSettingsFragment {

    /**
     * Created anew on each registerAccountChangeDetector call and set back to null on unregister,
     * so it is non-null only while the fragment is resumed.
     */
    private BroadcastReceiver accountChangeReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The XML must be loaded before any findPreference call, and the lookups below use their
        // results without null checks, so each key they use must exist in that resource.
        addPreferencesFromResource(R.xml.preferences);

        getActivity().setTitle(R.string.action_settings);

        Preference signButton = findPreference("pref_key_signin");
        // Each listener returns true to mark the click as handled, so the default preference click
        // handling does not also run.
        signButton.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                SettingsFragment.this.onSign();
                return true;
            }
        });

        Preference faqButton = findPreference("pref_key_faq");
        faqButton.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                SettingsFragment.this.onFAQ();
                return true;
            }
        });

        Preference facebookButton = findPreference("pref_key_facebook_page");
        facebookButton.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                SettingsFragment.this.onFacebookPage();
                return true;
            }
        });

        Preference rateButton = findPreference("pref_key_rate_this_app");
        rateButton.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                SettingsFragment.this.onRateThisVersion();
                return true;
            }
        });

        Preference tellButton = findPreference("pref_key_tell_your_friends");
        tellButton.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                SettingsFragment.this.onTellYourFriends();
                return true;
            }
        });

        // Sets the sign row from the account state at creation; later changes arrive through the
        // receiver registered in onResume.
        updateSignButton();
        updateVersion();

        // when starting
        updatePreferences();

        // Pro builds drop the whole upgrade section, while other builds keep it and attach the
        // upgrade handler; likewise debug builds get working debug rows and other builds lose the
        // debug section.
        if (Constants.isPro()) {
            removeUpgradePreference();
        } else {
            onCreatePro();
        }

        if (Constants.DEBUG) {
            onCreateDebug();
        } else {
            removeDebugPreference();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Paired with the unregister in onPause, so account broadcasts are only received while the
        // fragment is resumed and the receiver does not outlive that period.
        registerAccountChangeDetector();
    }

    @Override
    public void onPause() {
        super.onPause();

        unregisterAccountChangeDetector();
    }


    private void registerAccountChangeDetector() {
        // Any sign-in or sign-out broadcast just re-reads the current account, so the intent's
        // contents are not used.
        accountChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateSignButton();
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SSAccount.INTENT_ACCOUNT_SIGNED_IN);
        intentFilter.addAction(SSAccount.INTENT_ACCOUNT_SIGNED_OUT);

        // LocalBroadcastManager delivers only intents sent within this app's process.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(accountChangeReceiver, intentFilter);
    }

    private void unregisterAccountChangeDetector() {
        // The null check makes this a no-op without a matching register, and clearing the field
        // keeps a second call from unregistering again.
        if (accountChangeReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(accountChangeReceiver);
            accountChangeReceiver = null;
        }
    }

    private void updateVersion() {
        // Looks up the versionName for the package name of the shared SSApplication context and
        // passes it as the format argument of R.string.pref_version; if the package is not found,
        // the row keeps its title from the XML.
        try {
            String packageName = SSApplication.shared().getContext().getPackageName();
            PackageInfo pkgInfo = getActivity().getPackageManager().getPackageInfo(packageName, 0);
            Preference versionPreference = findPreference("pref_key_version");
            versionPreference.setTitle(getActivity().getString(R.string.pref_version, pkgInfo.versionName));
        } catch (PackageManager.NameNotFoundException e) {
            // just don't set the version
        }
    }


    private void onUpgrade() {
        Intent intent = new Intent(getActivity(), UpgradeActivity.class);
        startActivity(intent);
    }

    /**
     * Works as a toggle: the same row signs out when an account is current and otherwise starts
     * sign-in.
     */
    private void onSign() {
        if (SSAccountManager.shared().currentAccount() != null) {
            this.onSignOut();
        }
        else {
            this.onSignIn();
        }
    }

    private void onSignIn() {
        // Requests sign-in with the YouTube OAuth scope from Constants; the refresh below shows
        // whatever account state exists when signIn returns, and if an SSAccount sign-in intent is
        // broadcast later, the receiver refreshes the row again.
        SSAccountManager.shared().signIn(
                this.getActivity(),
                Constants.YOUTUBE_OAUTH_SCOPE);

        updateSignButton();
    }

    private void onSignOut() {
        // Signs the current account out and then clears it from the manager; the refresh below
        // shows the sign-in title whenever currentAccount() returns null.
        if (SSAccountManager.shared().currentAccount() != null) {
            SSAccountManager.shared().currentAccount().signOut();
            SSAccountManager.shared().setCurrentAccount(null);
        }

        updateSignButton();
    }

    private void updateSignButton() {
        Preference signButton = findPreference("pref_key_signin");
        // When signed in, the title offers sign-out and the summary shows the account name;
        // otherwise the title offers sign-in with an explanatory summary.
        if (SSAccountManager.shared().currentAccount() != null) {
            signButton.setTitle(R.string.action_signout);
            signButton.setSummary(SSAccountManager.shared().currentAccount().getName());
        }
        else {
            signButton.setTitle(R.string.action_signin);
            signButton.setSummary(R.string.sign_into_youtube_with_your_google_account);
        }
    }

    private void onFAQ() {
        Intent intent = FAQActivity.Intent(getActivity());
        startActivity(intent);
    }

    private void onFacebookPage() {
        try {
            // getPackageInfo throws NameNotFoundException when the Facebook app is absent, which
            // sends control to the browser URL; any other exception, including a failure to start
            // the app URL, falls back to the browser as well.
            getActivity().getPackageManager().getPackageInfo("com.facebook.katana", 0);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.FACEBOOK_URL_FOR_APP));
            startActivity(intent);
        } catch (Exception e) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.FACEBOOK_URL_FOR_BROWSER));
            startActivity(intent);
        }
    }

    private void onRateThisVersion() {
        String packageName = SSApplication.shared().getContext().getPackageName();
        try {
            // The market: scheme targets the Play Store app; if no activity handles it,
            // startActivity throws ActivityNotFoundException and the web store page opens instead,
            // with the same package name as its id.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName));
            startActivity(intent);
        }
    }

    private void onTellYourFriends() {
        AppUtils.shareApp(getActivity());
    }


    private void removeUpgradePreference() {
        PreferenceScreen ps = getPreferenceScreen();
        // The removal is skipped when the section key is absent, so a call after the section is
        // already gone has no effect.
        Preference p = this.findPreference("pref_key_upgrade_section");
        if (p != null) {
            ps.removePreference(p);
        }
    }

    private void onCreatePro() {
        // Reached only for non-pro builds, in which the upgrade section is still on the screen.
        Preference upgradeButton = findPreference("pref_key_upgrade");
        upgradeButton.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                SettingsFragment.this.onUpgrade();
                return true;
            }
        });
    }

    private void removeDebugPreference() {
        PreferenceScreen ps = getPreferenceScreen();
        Preference p = this.findPreference("pref_key_debug");
        if (p != null) {
            ps.removePreference(p);
        }
    }

    private void onCreateDebug() {
        Preference clearDatabaseButton = findPreference("pref_clear_database");
        clearDatabaseButton.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Debug action that rebuilds the app database through the shared App instance.
                App.shared().getDatabase().recreateDatabase();
                return true;
            }
        });

        Preference clearAppRaterButton = findPreference("pref_clear_app_rater");
        clearAppRaterButton.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Clears the data RateMeMaybe keeps for this activity's context.
                RateMeMaybe.resetData(getActivity());
                return true;
            }
        });

    }


    @Override
    protected void updatePreferences() {
        // Shows the stored Wi-Fi and WWAN resolution strings as each row's summary and default
        // value, so both rows reflect the current settings; onCreate calls this once at startup.
        Preference resolutionWiFiPreference = findPreference(Preferences.PREF_RESOLUTION_WIFI);
        String value = Preferences.shared().getString(Preferences.PREF_RESOLUTION_WIFI);
        resolutionWiFiPreference.setSummary(value);
        resolutionWiFiPreference.setDefaultValue(value);

        Preference resolutionWWANPreference = findPreference(Preferences.PREF_RESOLUTION_WWAN);
        value = Preferences.shared().getString(Preferences.PREF_RESOLUTION_WWAN);
        resolutionWWANPreference.setSummary(value);
        resolutionWWANPreference.setDefaultValue(value);
    }


}
