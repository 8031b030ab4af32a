/*
 * Shows the help FAQ page in a full-screen WebView and offers a menu action to email support. The
 * view is created in onCreateView but only loaded in onActivityCreated, which picks a Japanese or
 * English help page from the device language. Choosing the support item builds an ACTION_SEND
 * intent to the support address, prefilled with a device and app description plus a separator
 * line, and shows a chooser.
 */
package com.brarefen.tubeelib.help;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.brarefen.sslib.SSApplication;
import com.brarefen.tubeelib.Constants;
import com.brarefen.tubeelib.R;
import com.brarefen.tubeelib.settings.Preferences;

import java.util.Locale;

public class FAQFragment extends Fragment {

    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().setTitle(R.string.action_faq);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The WebView is the fragment's whole view, and the field keeps it so onActivityCreated
        // can load a page into it.
        webView = new WebView(getActivity());
        return webView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without this call onCreateOptionsMenu is never invoked, so the support action would not
        // appear.
        setHasOptionsMenu(true);

        webView.loadUrl(helpUrl());
    }

    private String helpUrl() {
        // Only the language code is compared, so ja_JP gives HELP_JP_URL while any other language,
        // such as fr_FR, gives HELP_EN_URL.
        if (Locale.getDefault().getLanguage().equals("ja")) {
            return Constants.HELP_JP_URL;
        } else {
            return Constants.HELP_EN_URL;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.faq_fragment, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Returning true marks the support item as handled, and any other item goes to the
        // superclass.
        if (itemId == R.id.action_support) {
            onSupport();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void onSupport() {
        Intent email = new Intent(Intent.ACTION_SEND);
        email.putExtra(Intent.EXTRA_EMAIL, new String[] { Constants.SUPPORT_EMAIL });

        // add the device app details etc
        String msg = getDeviceInfo() + "\n----------\n\n";
        email.putExtra(Intent.EXTRA_TEXT, msg);

        // need this to prompts email client only

        email.setType("message/rfc822");

        startActivity(Intent.createChooser(email, getActivity().getString(R.string.send_email)));
    }

    /**
     * Builds one line of the form "Android <release> <codename>, <model>(<brand>),
     * Device:<manufacturer>,<product>,<device> Country:<pref>, <versionName>" for the email body.
     */
    private String getDeviceInfo() {
        Context context = SSApplication.shared().getContext();
        String packageName = context.getPackageName();
        String versionName = "";
        // If the package lookup fails, the exception is swallowed and the version part is left
        // blank, so the email still opens.
        try {
            PackageManager pm = getActivity().getPackageManager();

            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
        }

        String deviceInfo = String.format("Android %s %s, %s(%s), Device:%s,%s,%s",
                Build.VERSION.RELEASE,
                Build.VERSION.CODENAME,
                Build.MODEL,
                Build.BRAND,
                Build.MANUFACTURER,
                Build.PRODUCT,
                Build.DEVICE);

        deviceInfo += String.format(" Country:%s, %s",
                Preferences.shared().getString(Preferences.PREF_COUNTRY),
                versionName);

        return deviceInfo;
    }
}
