/*
 * Provides static helpers that screens use to act on a VideoData item or on the app: sharing,
 * opening or copying its YouTube URL, adding it to a playlist, and picking a thumbnail size. Most
 * actions become an Android Intent, or an SSAlertDialog whose button starts one, leading to
 * sign-in, upgrading or creating a YouTube channel. The video helpers do nothing when given a null
 * context or video. One static counter, kept for the life of the process, changes which
 * channel-required message is shown.
 */
package com.brarefen.tubeelib;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import com.brarefen.sslib.SSAccount;
import com.brarefen.sslib.SSAccountManager;
import com.brarefen.sslib.SSAlertDialog;
import com.brarefen.sslib.SSUtil;
import com.brarefen.tubeelib.playlists.AddToPlaylistActivity;
import com.brarefen.tubeelib.upgrade.UpgradeActivity;
import com.brarefen.tubeelib.videos.VideoData;

import java.util.ArrayList;
import java.util.HashMap;

public class AppUtils {
    /**
     * Counts how many times the channel dialog has been shown in this process. Zero selects the
     * first-time message; any higher value selects the follow-up one.
     */
    static int youtubeChannelRequiredCount = 0;
    
    public static void openPlayStorePro(final FragmentActivity activity) {
        String appName = Constants.APP_PACKAGE_PRO;
        try {
            // Tries the Play Store market: scheme first. When no activity handles it, the catch
            // opens the same listing over http in a browser.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName)));
        } catch (ActivityNotFoundException anfe) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appName)));
        }
    }
    
    public static void addToPlaylist(final FragmentActivity activity, VideoData videoData) {
        if (activity != null && videoData != null) {
            SSAccountManager accountManager = SSAccountManager.shared();
            SSAccount currentAccount = accountManager.currentAccount();
            // With no signed-in account the video is not passed on and the dialog only starts
            // sign-in, so the user must repeat the action after signing in.
            if (currentAccount != null) {
                Intent intent = AddToPlaylistActivity.intent(activity, videoData);
                activity.startActivity(intent);
            } else {
                SSAlertDialog alert = new SSAlertDialog();
                alert.show(activity.getSupportFragmentManager(), R.string.action_signin, R.string.sign_into_youtube_with_your_google_account, R.string.action_signin, new SSAlertDialog.OnClick() {
                    public void onClick(int buttonIndex) {
                        SSAccountManager accountManager = SSAccountManager.shared();
                        accountManager.signIn(activity, Constants.YOUTUBE_OAUTH_SCOPE);
                    }
                });
            }
        }
    }
    
    public static void share(Context context, VideoData videoData) {
        if (context != null && videoData != null) {
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("text/plain");
            // Four values fill the format string in order: title, YouTube URL, app URL and hash. A
            // placeholder beyond the fourth would make format throw.
            String contentText = String.format(context.getString(R.string.sharing_video_message), videoData.title, videoData.youTubeUrl(), Constants.MUSICTUBEE_URL, Constants.MUSICTUBEE_HASH);
            intent.putExtra(android.content.Intent.EXTRA_TEXT, contentText);
            // Wrapped in a chooser so the user picks the target app each time.
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.action_share)));
        }
    }
    
    public static void openIn(Context context, VideoData videoData) {
        if (context != null && videoData != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoData.youTubeUrl()));
            context.startActivity(intent);
        }
    }
    
    public static void copyURL(Context context, VideoData videoData) {
        if (context != null && videoData != null) {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // The label is null, so only the URL text goes to the clipboard.
            ClipData clip = ClipData.newPlainText(null, videoData.youTubeUrl());
            clipboard.setPrimaryClip(clip);
        }
    }
    
    public static void shareApp(Context context) {
        if (context != null) {
            String contentText = Constants.MUSICTUBEE_URL;        
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(android.content.Intent.EXTRA_TEXT, contentText);
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.action_share)));
        }
    }
    
    public static void showUpgradingMessageOfContinuousPlay(final FragmentActivity activity) {
        SSAlertDialog alertDialog = new SSAlertDialog();
        // The message embeds the current limit from Constants.getMaxContinuousPlayCount, for
        // example 3, or 6 once the increase preference is set.
        alertDialog.show(activity.getSupportFragmentManager(), activity.getString(R.string.action_upgrade), activity.getString(R.string.continuous_playback_is_limited, Constants.getMaxContinuousPlayCount()), activity.getString(R.string.about_upgrade), new SSAlertDialog.OnClick() {
            public void onClick(int buttonIndex) {
                Intent intent = new Intent(activity, UpgradeActivity.class);
                activity.startActivity(intent);
            }
        });
    }
    
    // Picks the thumbnail whose width is closest to the requested width; on a tie the wider one wins.
    public static HashMap<String, Object> thumbnailOfSize(ArrayList<HashMap<String, Object>> thumbnails, int width, int height) {
        // An empty list returns null, so callers must handle a missing thumbnail.
        if (thumbnails.size() == 0) {
            return null;
        }
        
        // Width arrives in dp and is compared in pixels, so the chosen thumbnail depends on screen
        // density.
        int requiredWidth = SSUtil.dpToPixel(width);
        
        // Defaults to the first entry, so a non-empty list never returns null.
        HashMap<String, Object> selectedThumbnail = thumbnails.get(0);
        int selectedWidth = 0;
        int diffWidth = Integer.MAX_VALUE;
        for (HashMap<String, Object> thumbnail : thumbnails) {
            // The width entry must be an Integer or the cast throws; a missing width counts as 0.
            Integer value = (Integer) thumbnail.get("width");
            int thumbnailWidth = value != null ? value : 0;
            int diff = Math.abs(requiredWidth - thumbnailWidth);
            if (diff < diffWidth) {
                selectedThumbnail = thumbnail;
                selectedWidth = thumbnailWidth;
                diffWidth = diff;
            } else if ((diff == diffWidth) && (selectedWidth < thumbnailWidth)) {
                selectedThumbnail = thumbnail;
                selectedWidth = thumbnailWidth;
                diffWidth = diff;
            }
        }
        
        return selectedThumbnail;
    }
    
    public static void showDialogToRequestYouTubeChannel(final FragmentActivity activity) {
        String message;
        if (youtubeChannelRequiredCount == 0) {
            message = activity.getString(R.string.youtube_channel_required);
        } else {
            message = activity.getString(R.string.youtube_channel_required_second);
        }
        
        SSAlertDialog alertDialog = new SSAlertDialog();
        alertDialog.show(activity.getSupportFragmentManager(), activity.getString(R.string.youtube_channel), message, activity.getString(R.string.open_youtube), new SSAlertDialog.OnClick() {
            public void onClick(int buttonIndex) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.youtube.com/create_channel"));
                activity.startActivity(intent);
            }
        });
        
        // Counted after show, whichever button is tapped, so every later call in this process uses
        // the second message.
        youtubeChannelRequiredCount++;
    }
}
