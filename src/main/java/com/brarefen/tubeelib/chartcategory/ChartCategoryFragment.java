/*
 * Shows the chart category list backed by ChartCategoryDataSource, with a header tool view whose
 * country button opens CountryDialog. While a data source exists, the fragment listens to the
 * shared preferences. When the country key changes it replaces the data source and reloads,
 * because the feed URL is fixed when the data source is built.
 */
package com.brarefen.tubeelib.chartcategory;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.brarefen.sslib.SSListViewDataSource;
import com.brarefen.sslib.SSPreferences;
import com.brarefen.sslib.SSSingleDataSourceListViewFragment;
import com.brarefen.tubeelib.Constants;
import com.brarefen.tubeelib.settings.Preferences;

public class ChartCategoryFragment extends SSSingleDataSourceListViewFragment
        implements SSPreferences.OnPreferenceChangeListener
{

    /**
     * Override methods
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Ads are enabled only when the build is not pro.
        enabledAdView = !com.brarefen.tubeelib.Constants.isPro();
    }
    @Override
    protected SSListViewDataSource createDataSource() {
        SSListViewDataSource dataSource = new ChartCategoryDataSource(getActivity(), this);
        return dataSource;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ChartCategoryToolView toolView = new ChartCategoryToolView(getActivity());
        ListView listView = getListView();
        listView.addHeaderView(toolView);

        toolView.countryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onChangeCountry();
            }
        });
    }

    @Override
    public void onCreatedDataSource() {
        super.onCreatedDataSource();
        // Registration here is paired with removal in onDestroyDataSource, so the preference
        // listener lives exactly as long as the data source.
        Preferences.shared().addOnPreferenceChangeListener(this);
    }

    @Override
    public void onDestroyDataSource() {
        super.onDestroyDataSource();
        Preferences.shared().removeOnPreferenceChangeListener(this);
    }

    @Override
    public void onPreferenceChanged(SSPreferences preference, String key) {
        if (key.equals(Preferences.PREF_COUNTRY)) {
            // Reset comes before reload so that the reload runs on a fresh data source that reads
            // the new country; changes to other keys are ignored.
            resetDataSource();
            requestReloading();
        }
    }

    /**
     * Show a dialog to select country
     */
    private void onChangeCountry() {
        CountryDialog dlg = new CountryDialog();
        dlg.show(getFragmentManager(), dlg.getClass().getSimpleName());
    }
}
