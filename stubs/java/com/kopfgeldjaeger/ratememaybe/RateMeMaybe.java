// Small working replacement for the RateMeMaybe library (no registry serves it): it counts launches
// and days in SharedPreferences and, once the minimums are reached, asks the user to rate the app.
package com.kopfgeldjaeger.ratememaybe;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Counts each run() in SharedPreferences, keeps the first launch time, and shows a rating dialog
 * once enough launches and days have passed. Before any "later" answer, the count starts at zero
 * and the days start at the first launch; after one, both start at that answer. The positive and
 * negative buttons stop all prompts, and the positive button also opens the app's market page.
 * Unset minimums stay 0, so the dialog then shows on every run.
 */
public class RateMeMaybe {
    private static final String PREFERENCE = "rate_me_maybe";
    private static final long DAY = 24L * 60 * 60 * 1000;
    private Activity activity;
    private SharedPreferences preferences;
    private int minLaunchesUntilInitialPrompt;
    private int minDaysUntilInitialPrompt;
    private int minLaunchesUntilNextPrompt;
    private int minDaysUntilNextPrompt;
    private String dialogTitle;
    private String dialogMessage;
    private String positiveBtn;
    private String neutralBtn;
    private String negativeBtn;

    public RateMeMaybe(Activity activity) {
        this.activity = activity;
        this.preferences = activity.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
    }

    public static void resetData(Context context) {
        context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).edit().clear().commit();
    }

    public void setPromptMinimums(int minLaunchesUntilInitialPrompt, int minDaysUntilInitialPrompt, int minLaunchesUntilNextPrompt, int minDaysUntilNextPrompt) {
        this.minLaunchesUntilInitialPrompt = minLaunchesUntilInitialPrompt;
        this.minDaysUntilInitialPrompt = minDaysUntilInitialPrompt;
        this.minLaunchesUntilNextPrompt = minLaunchesUntilNextPrompt;
        this.minDaysUntilNextPrompt = minDaysUntilNextPrompt;
    }

    public void setDialogTitle(String dialogTitle) {
        this.dialogTitle = dialogTitle;
    }

    public void setDialogMessage(String dialogMessage) {
        this.dialogMessage = dialogMessage;
    }

    public void setPositiveBtn(String positiveBtn) {
        this.positiveBtn = positiveBtn;
    }

    public void setNeutralBtn(String neutralBtn) {
        this.neutralBtn = neutralBtn;
    }

    public void setNegativeBtn(String negativeBtn) {
        this.negativeBtn = negativeBtn;
    }

    public void run() {
        if (preferences.getBoolean("dont_show_again", false)) {
            return;
        }
        long now = System.currentTimeMillis();
        int launches = preferences.getInt("launches", 0) + 1;
        long firstLaunch = preferences.getLong("first_launch", now);
        preferences.edit().putInt("launches", launches).putLong("first_launch", firstLaunch).commit();

        long lastPrompt = preferences.getLong("last_prompt", 0);
        boolean due;
        if (lastPrompt == 0) {
            due = launches >= minLaunchesUntilInitialPrompt && now - firstLaunch >= minDaysUntilInitialPrompt * DAY;
        } else {
            due = launches - preferences.getInt("launches_at_last_prompt", 0) >= minLaunchesUntilNextPrompt
                    && now - lastPrompt >= minDaysUntilNextPrompt * DAY;
        }
        if (due) {
            showDialog(now, launches);
        }
    }

    private void showDialog(final long now, final int launches) {
        new AlertDialog.Builder(activity)
                .setTitle(dialogTitle)
                .setMessage(dialogMessage)
                .setPositiveButton(positiveBtn, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        preferences.edit().putBoolean("dont_show_again", true).commit();
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
                    }
                })
                .setNeutralButton(neutralBtn, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        preferences.edit().putLong("last_prompt", now).putInt("launches_at_last_prompt", launches).commit();
                    }
                })
                .setNegativeButton(negativeBtn, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        preferences.edit().putBoolean("dont_show_again", true).commit();
                    }
                })
                .show();
    }
}
