/*
 * Lets the user pick a country from a single-choice list and stores it in the shared country
 * preference, which ChartCategoryFragment observes to reload its feed. The display names and the
 * stored codes come from two resource arrays that are matched by index.
 */
package com.brarefen.tubeelib.chartcategory;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.brarefen.sslib.SSApplication;
import com.brarefen.tubeelib.R;
import com.brarefen.tubeelib.settings.Preferences;

public class CountryDialog extends DialogFragment {

    /**
     * Override methods
     * @param savedInstanceState
     * @return
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String country = Preferences.shared().getString(Preferences.PREF_COUNTRY);
        // This is -1 when the stored country is not in the list, and then no row starts checked.
        int selectedIndex = getCountryIndex(country);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.action_change_country)
                .setSingleChoiceItems(R.array.pref_country_entries, selectedIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String[] values = getResources().getStringArray(R.array.pref_country_values);
                        // The dialog writes the value and closes only for a valid index.
                        if (i>=0 && i<values.length) {
                            String selectedValue = values[i];
                            Preferences.shared().setString(Preferences.PREF_COUNTRY, selectedValue);

                            dismiss();
                        }
                    }
                });

        // Create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * Helpers
     * get the index of current country
     * @param country
     * @return
     */
    static public int getCountryIndex(String country) {
        // Uses the application context rather than a fragment, so it can be called statically. A
        // null or unknown country equals no entry and returns -1; for example, values {"US","JP"}
        // with "JP" gives 1.
        String[] values = SSApplication.shared().getContext().getResources().getStringArray(R.array.pref_country_values);
        for (int i = 0;i < values.length;i++) {
            if (values[i].equals(country)) {
                return i;
            }
        }
        return -1;
    }
}
