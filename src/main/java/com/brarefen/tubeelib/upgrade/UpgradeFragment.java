/*
 * Builds the upgrade settings screen with three options. One opens the store page of the paid app.
 * The other two unlock limits for free after the user posts a recommendation: the playlist video
 * limit by posting to Twitter, and the continuous play count by posting to Facebook. Each post
 * button creates a request object kept in a field, and its callback closes the spinner, stores a
 * boolean flag and refreshes the summaries. The lifecycle callbacks forward to the Facebook
 * UiLifecycleHelper and to the stored requests, so sign-in flows that return through
 * onActivityResult or onResume can finish the post.
 */
package com.brarefen.tubeelib.upgrade;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.brarefen.sslib.SSActivityIndicator;
import com.brarefen.sslib.SSAlertDialog;
import com.brarefen.sslib.SSFacebookRequest;
import com.brarefen.sslib.SSLog;
import com.brarefen.sslib.SSPreferences;
import com.brarefen.sslib.SSSettingsFragment;
import com.brarefen.sslib.SSTwitterRequest;
import com.brarefen.tubeelib.Constants;
import com.brarefen.tubeelib.R;
import com.brarefen.tubeelib.settings.Preferences;

import java.util.List;

public class UpgradeFragment extends SSSettingsFragment {

	/**
	 * Bundle key under which pendingPublishReauthorization survives recreation;
	 * onSaveInstanceState writes it and onCreate reads it back.
	 */
	private static final String PENDING_PUBLISH_KEY = "pendingPublishReauthorization";
	/**
	 * Created in onCreate; every later lifecycle callback forwards to it, so it must exist before
	 * they run.
	 */
	private UiLifecycleHelper lifecycleHelper ;
	private boolean pendingPublishReauthorization = false;
	/**
	 * Holds the latest Facebook post so onResume and onActivityResult can pass it results; null
	 * until the user taps Post, and replaced by each new post.
	 */
	private SSFacebookRequest facebookRequest;
	/**
	 * Same role as facebookRequest, for the Twitter post.
	 */
	private SSTwitterRequest twitterRequest;
	
	/**
	 * Shared by both post methods; each post replaces it, and its callback closes whichever
	 * indicator is current at that moment.
	 */
	private SSActivityIndicator activityIndicator;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The XML must be inflated before the findPreference lookups below, which would otherwise
        // return null and throw on setOnPreferenceClickListener.
        addPreferencesFromResource(R.xml.upgrade_preferences);
    	getActivity().setTitle(R.string.action_upgrade);
    	
    	Preference fullUpgradeButton = (Preference) findPreference("pref_key_purchase_a_paid_upgrade");
    	// Returning true marks the click as handled.
    	fullUpgradeButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
    	    public boolean onPreferenceClick(Preference preference) {
    	        fullUpgrade();
    	        return true;
    	    }
    	});
    	
    	Preference unlockPlaylistLimitButton = (Preference) findPreference("pref_key_increase_max_video_count_in_playlist");
    	unlockPlaylistLimitButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
    	    public boolean onPreferenceClick(Preference preference) {
    	        unlockIncreasingMaxVideoCountInPlaylist();
    	        return true;
    	    }
    	});
    	
    	Preference maxContinuousPlayCountButton = (Preference) findPreference("pref_key_increase_max_continuous_play_count");
    	maxContinuousPlayCountButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
    	    public boolean onPreferenceClick(Preference preference) {
    	        unlockIncreasingMaxContinuousPlayCount();
    	        return true;
    	    }
    	});
    	
		// Session changes go to onSessionStateChange; the helper's own onCreate must receive the
		// same saved state.
		lifecycleHelper = new UiLifecycleHelper(getActivity(), new Session.StatusCallback() {
			@Override
			public void call(Session session, SessionState state, Exception exception) {
				onSessionStateChange(session, state, exception);
			}
		});
		lifecycleHelper.onCreate(savedInstanceState);
		
		// Null on first creation, so the flag keeps its false default.
		if (savedInstanceState != null) {
			pendingPublishReauthorization = savedInstanceState.getBoolean(PENDING_PUBLISH_KEY, false);
		}
	
		// Marks upgrades that were already unlocked in an earlier run.
		updateUI();
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		lifecycleHelper.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		lifecycleHelper.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		lifecycleHelper.onResume();
		
        // A request that reports a pending post, for example after the user left to sign in, is
        // sent once the fragment is visible again.
        if (twitterRequest != null && twitterRequest.hasPendingRequest()) {
        	twitterRequest.sendPendingRequest();
        }
        
		if (facebookRequest != null && facebookRequest.hasPendingRequest()) {
			facebookRequest.sendPendingRequest();
		}
	}
		
	/**
	 * Only sets the summary to the upgraded text when a flag is true and never clears it, so a
	 * false flag leaves the summary from the XML.
	 */
	private void updateUI() {
    	Preference maxVideoCountInPlaylistButton = (Preference) findPreference("pref_key_increase_max_video_count_in_playlist");
    	if (Preferences.shared().getBoolean("PREF_INCREASED_MAX_VIDEO_COUNT_IN_PLAYLIST")) {
    		maxVideoCountInPlaylistButton.setSummary(R.string.upgraded);
    	}
    	
    	Preference maxContinuousPlayCountButton = (Preference) findPreference("pref_key_increase_max_continuous_play_count");
    	if (Preferences.shared().getBoolean("PREF_INCREASED_MAX_CONTINUOUS_PLAY_COUNT")) {
    		maxContinuousPlayCountButton.setSummary(R.string.upgraded);
    	}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Every result goes to the helper and then to each request that exists; requestCode is not
		// filtered here, so each receiver decides whether the result is its own.
		lifecycleHelper.onActivityResult(requestCode, resultCode, data);
		
		if (facebookRequest != null) {
			facebookRequest.handleActivityResult(getActivity(), requestCode, resultCode, data);
		}
		
        if (twitterRequest != null) {
        	twitterRequest.handleActivityResult(getActivity(), requestCode, resultCode, data);
        }
	}	
    
    private void onSessionStateChange(Session session, SessionState state, Exception exception) {
    }
	
    @Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(PENDING_PUBLISH_KEY, pendingPublishReauthorization);
        lifecycleHelper.onSaveInstanceState(outState);
	}
		
	/**
	 * Tries the market: scheme first; if no installed app handles it, ActivityNotFoundException
	 * falls back to the web store page for the same package. If neither resolves, the second
	 * startActivity throws uncaught.
	 */
	private void fullUpgrade() {
    		
		String appName = Constants.APP_PACKAGE_PRO;
		
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+appName)));
		} 
		catch (ActivityNotFoundException e) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="+appName)));
		}		
	}
	
	private void showMessageThatYouHaveAlreadyUnlocked() {
		
    	SSAlertDialog alert = new SSAlertDialog();
    	
    	// The cast requires the host to be UpgradeActivity; the null argument leaves the dialog
    	// without a title.
    	alert.show(
    			((UpgradeActivity)getActivity()).getSupportFragmentManager(),
    			null,
    			getActivity().getString(R.string.you_have_already_unlocked_this_upgrade));		
	}
	
	/**
	 * The flag is read through SSPreferences. When it is unset, a Twitter-titled dialog offers the
	 * recommendation text plus URL, and its callback starts the post; otherwise only the
	 * already-unlocked notice appears.
	 */
	private void unlockIncreasingMaxVideoCountInPlaylist() {
		
		if (!SSPreferences.shared().getBoolean("PREF_INCREASED_MAX_VIDEO_COUNT_IN_PLAYLIST")) {
		
			String message = getActivity().getString(R.string.recommend_the_app) + " " + Constants.MUSICTUBEE_URL;
			
	    	SSAlertDialog alert = new SSAlertDialog();
	    	alert.show(
	    			((UpgradeActivity)getActivity()).getSupportFragmentManager(),
					getActivity().getString(R.string.twitter),
					message,
					getActivity().getString(R.string.button_post),
					getActivity().getString(R.string.alert_cancel_button), new SSAlertDialog.OnClick() {
						// buttonIndex is not checked here.
						@Override
						public void onClick(int buttonIndex) {
							postToTwitter();
						}
					});		
    	}
    	else {
    		
    		showMessageThatYouHaveAlreadyUnlocked();
    	}
    }
    
    /**
     * True when at least one activity resolves the intent with MATCH_DEFAULT_ONLY; an empty result
     * list gives false.
     */
    public boolean isIntentAvailable(Context context, Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }
    
    /**
     * Shows a spinner, builds the status as the recommendation text, a space and the URL,
     * configures the OAuth consumer key, secret and callback URL from Constants, and posts it. On
     * success the playlist limit is unlocked; on failure the error is logged and a toast is shown.
     */
    private void postToTwitter() {
    	
    	activityIndicator = new SSActivityIndicator();
    	activityIndicator.show(getActivity(), null);
    	
		String message = getActivity().getString(R.string.recommend_the_app) + " " + Constants.MUSICTUBEE_URL;
    	
    	twitterRequest = new SSTwitterRequest(getActivity());
    	twitterRequest.setOAuthConsumerKey(Constants.TWITTER_CONSUMER);
    	twitterRequest.setOAuthConsumerSecretKey(Constants.TWITTER_SECRET);
    	twitterRequest.setCallbackURL(Constants.TWITTER_CALLBACK_URL);
    	twitterRequest.updateStatus(message, new SSTwitterRequest.SSTwitterResponseHandler() {
			@Override
			public void onComplete(SSTwitterRequest twitterObject, Throwable exception) {
				
		    	// Closed first so the spinner disappears in both outcomes.
		    	activityIndicator.close();
		    	
				if (exception == null) {
					enableIncreasedMaxVideoCountInPlaylist();
				}
				else {
				    
				    SSLog.e(UpgradeFragment.class, exception.toString());
				    
				    // getActivity returns null once the fragment is detached, so the toast is
				    // skipped if the callback arrives late.
				    Context context = getActivity();
				    if (context != null) {
				        Toast.makeText(context, context.getString(R.string.error_could_not_post_the_message), Toast.LENGTH_LONG).show();
				    }
				}
			}
    	});
    }
    
	/**
	 * Stores the flag, refreshes the summaries, then shows a dialog with
	 * Constants.getMaxVideoCountInPlaylist formatted into the message.
	 */
	private void enableIncreasedMaxVideoCountInPlaylist() {
		
		Preferences.shared().setBoolean("PREF_INCREASED_MAX_VIDEO_COUNT_IN_PLAYLIST", true);
		updateUI();
		
    	SSAlertDialog alert = new SSAlertDialog();
    	
    	alert.show(
    			((UpgradeActivity)getActivity()).getSupportFragmentManager(),
    			null,
    			getActivity().getString(R.string.unlocked_increasing_max_video_count_in_playlist, Constants.getMaxVideoCountInPlaylist()));
	}
	
   	private void unlockIncreasingMaxContinuousPlayCount() {
	
		// Same flow as the Twitter unlock, with a Facebook-titled dialog whose callback starts
		// postToFacebook.
		if (!SSPreferences.shared().getBoolean("PREF_INCREASED_MAX_CONTINUOUS_PLAY_COUNT")) {
		
			String message = getActivity().getString(R.string.recommend_the_app) + " " + Constants.MUSICTUBEE_URL;
			
			SSAlertDialog alert = new SSAlertDialog();
	    	alert.show(
	    			((UpgradeActivity)getActivity()).getSupportFragmentManager(),
					getActivity().getString(R.string.facebook),
					message,
					getActivity().getString(R.string.button_post),
					getActivity().getString(R.string.alert_cancel_button), new SSAlertDialog.OnClick() {
						@Override
						public void onClick(int buttonIndex) {
							postToFacebook();
						}
					});	    		
    	}
    	else {
    		
    		showMessageThatYouHaveAlreadyUnlocked();
    	}
    }

    private void postToFacebook() {
    	
    	activityIndicator = new SSActivityIndicator();
    	activityIndicator.show(getActivity(), null);
    	
    	// Unlike the Twitter text, the message carries no URL; the link is passed as its own
    	// field, along with the name, caption, description and picture.
    	String message = getActivity().getString(R.string.recommend_the_app);
    	String name = getActivity().getString(R.string.recommend_the_app_name);
    	String caption = Constants.MUSICTUBEE_LONG_URL;
    	String link = Constants.MUSICTUBEE_URL;
    	String picture = Constants.MUSICTUBEE_ICON_URL;
    	
    	String description = getActivity().getString(R.string.music_tubee_description);
		
		facebookRequest = new SSFacebookRequest(getActivity());
		facebookRequest.updateStatus(message, name, caption, description, link, picture, null, new SSFacebookRequest.SSFacebookResponseHandler() {
			@Override
			public void onComplete(SSFacebookRequest facebookObject, Throwable exception) {
				
		    	// Closed before branching so the spinner goes away on both success and failure.
		    	activityIndicator.close();
		    	
				if (exception == null) {
					enableIncreasedMaxContinuousPlayCount();
				}
				else {
				    
				    SSLog.e(UpgradeFragment.class, exception.toString());
				    
				    Context context = getActivity();
				    if (context != null) {
				        Toast.makeText(context, context.getString(R.string.error_could_not_post_the_message), Toast.LENGTH_LONG).show();
				    }
				}
			}
		});
    }
    
	/**
	 * Stores the flag, refreshes the summaries and shows a dialog with
	 * Constants.getMaxContinuousPlayCount formatted into the message.
	 */
	private void enableIncreasedMaxContinuousPlayCount() {
		
		Preferences.shared().setBoolean("PREF_INCREASED_MAX_CONTINUOUS_PLAY_COUNT", true);
        updateUI();
        
    	SSAlertDialog alert = new SSAlertDialog();
    	
    	alert.show(
    			((UpgradeActivity)getActivity()).getSupportFragmentManager(),
    			null,
    			getActivity().getString(R.string.unlocked_increasing_max_continuous_play_count, Constants.getMaxContinuousPlayCount()));
	}
}
