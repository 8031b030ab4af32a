/*
 * Runs the app's main screen, a five-page swipeable pager whose pages are kept in step with five
 * action-bar tabs in both directions. When the page changes, the list fragment being left and the
 * one being shown are told, using one cached fragment per page from the adapter. The options menu
 * shows now-playing controls, and it is rebuilt whenever the player's state changes while the
 * activity is resumed. Pro builds run an asynchronous license check whose callback can raise a
 * blocking dialog on the main thread. Crash reporting, beta updates and a rating prompt are also
 * registered.
 */
package com.brarefen.tubeelib;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.kopfgeldjaeger.ratememaybe.RateMeMaybe;
import com.brarefen.sslib.SSAccountManager;
import com.brarefen.sslib.SSAlertDialog;
import com.brarefen.sslib.SSApplication;
import com.brarefen.sslib.SSListViewFragment;
import com.brarefen.sslib.SSLog;
import com.brarefen.sslib.SSSingleDataSourceListViewFragment;
import com.brarefen.tubeelib.artists.ArtistsFragment;
import com.brarefen.tubeelib.chartcategory.ChartCategoryFragment;
import com.brarefen.tubeelib.history.HistoryFragment;
import com.brarefen.tubeelib.playlists.PlaylistsFragment;
import com.brarefen.tubeelib.search.SearchFragment;
import com.brarefen.tubeelib.settings.SettingsActivity;
import com.brarefen.tubeelib.upgrade.UpgradeActivity;
import com.brarefen.tubeelib.videoplayback.NowPlayingManager;
import com.brarefen.youtube.SSYouTubeVideoService;

import java.util.Locale;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.UpdateManager;

public class MainActivity extends BaseActivity implements NowPlayingManager.NowPlayingManagerStateListener
{
	/**
	 * Public key handed to LicenseChecker, which uses it to verify the signed responses from the
	 * licensing server.
	 */
	private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
	// Placeholder salt; replace with the app's own random bytes
	private static final byte[] SALT = new byte[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19 };

	private ViewPager pager;
	/**
	 * Index of the page last announced as current; onPageSelected reads it to notify the outgoing
	 * page before overwriting it.
	 */
	private int currentPage;
	
	private LicenseChecker checker;
	private LicenseCheckerCallback licenseCheckerCallback;
	/**
	 * Created in onCreate, so it is bound to the main thread's looper; it exists only in pro
	 * builds, where it carries the not-licensed dialog onto the main thread whatever thread the
	 * license callback runs on.
	 */
	private android.os.Handler mainThreadHandler;

	
	/**
	 * Keeps one fragment per page and returns that same instance on every getItem call, so the
	 * activity can call getItem itself to reach the live page fragments.
	 */
	public static class PagerAdapter extends FragmentPagerAdapter 
	{
		private ChartCategoryFragment chartCategoryFragment;
		private ArtistsFragment artistsFragment;
		private PlaylistsFragment playlistsFragment;
		private SearchFragment searchFragment;
		private HistoryFragment historyFragment;
		
		/**
		 * Fragments restored by the fragment manager are adopted into the cache, so getItem
		 * returns those instances instead of building duplicates that would never be shown.
		 */
		public PagerAdapter(FragmentManager fm)
		{
			super(fm);

			// after a restart the fragment manager has brought the pages back: hand out those
			if(fm.getFragments() != null)
			{
				for(Fragment f : fm.getFragments())
				{
					if(f instanceof ChartCategoryFragment) chartCategoryFragment = (ChartCategoryFragment)f;
					else if(f instanceof ArtistsFragment) artistsFragment = (ArtistsFragment)f;
					else if(f instanceof PlaylistsFragment) playlistsFragment = (PlaylistsFragment)f;
					else if(f instanceof SearchFragment) searchFragment = (SearchFragment)f;
					else if(f instanceof HistoryFragment) historyFragment = (HistoryFragment)f;
				}
			}
		}
		
		@Override
		public int getCount()
		{
			// Must equal the number of tabs added in initTabs, in the same order as the positions
			// below.
			return 5;
		}

		@Override
		public Fragment getItem(int position)
		{
			// Any position outside 0 to 4 falls through to default and returns null.
			SSSingleDataSourceListViewFragment f = null;
			
			switch(position)
			{
			case 0:
				if(chartCategoryFragment == null)
				{
					chartCategoryFragment = new ChartCategoryFragment();
				}
				f = chartCategoryFragment;
				break;
				
			case 1:
				if(artistsFragment == null)
				{
					artistsFragment = new ArtistsFragment();
				}
				f = artistsFragment;
				break;
				
			case 2:
				if(playlistsFragment == null)
				{
					playlistsFragment = new PlaylistsFragment();
				}
				f = playlistsFragment;
				break;
				
			case 3:
				if(searchFragment == null)
				{
					searchFragment = new SearchFragment();
				}
				f = searchFragment;
				break;
				
			case 4:
				if(historyFragment == null)
				{
					historyFragment = new HistoryFragment();
				}
				f = historyFragment;
				break;
				
			default:
				break;
			}
			
			return f;
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(false);
		setContentView(R.layout.activity_main);
		
		// initPager must run before initTabs, because adding the first tab selects it and its
		// listener calls pager.setCurrentItem, which needs the pager field set.
		initPager();
		initTabs();
		
		// Moving to page 0 when the pager is already on page 0 produces no page-selected event, so
		// the first page is told directly that it is current.
		initCurrentPage();
		
		checkForUpdates();
		askToRateApp();
		
		initLicenseChecker();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Runs on every resume, so crash reports are registered each time the screen comes back.
		checkForCrashes();
		// The player state may have changed while paused, when no listener was attached, so the
		// menu is rebuilt now.
		invalidateOptionsMenu();
		// The listener is added here and removed in onPause, so menu refreshes happen only while
		// the screen is in the foreground.
		App.shared().nowPlayingManager().addStateListener(this);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		App.shared().nowPlayingManager().removeStateListener(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Releases the license checker; checker is null in non-pro builds, which
		// finishLicenseChecker tolerates.
		finishLicenseChecker();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

	private void initLicenseChecker() 
	{
		// Only pro builds check the license, so in other builds checker and mainThreadHandler stay
		// null.
		if (Constants.isPro())
		{
			mainThreadHandler = new android.os.Handler();

			licenseCheckerCallback = new MyLicenseCheckerCallback();

			// The device id, together with the salt and package name, keys the AES wrapper that
			// ServerManagedPolicy uses for its stored license data, tying that data to this
			// device.
			String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
			checker = new LicenseChecker(this, new ServerManagedPolicy(this, new AESObfuscator(SALT, getPackageName(), deviceId)), BASE64_PUBLIC_KEY);

			// The check returns at once; the result arrives later through
			// MyLicenseCheckerCallback.
			checker.checkAccess(licenseCheckerCallback);
		}
	}

	private void finishLicenseChecker() 
	{
		if (checker != null)
		{
			checker.onDestroy();
		}
	}
	
	public void initPager() 
	{
		currentPage = 0;
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new PagerAdapter(getSupportFragmentManager()));
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				// This keeps the tabs in step when the user swipes; if the tab is already
				// selected, onTabReselected does nothing, so the tab and pager updates do not
				// loop.
				getActionBar().setSelectedNavigationItem(position);

				PagerAdapter pagerAdapter = (PagerAdapter)pager.getAdapter();
				
				// currentPage still holds the previous index here. For example, swiping from 1 to
				// 3 calls willLeaveCurrentPage on the artists page, then sets currentPage to 3 and
				// calls didBecomeCurrentPage on the search page.
				Fragment oldf = pagerAdapter.getItem(currentPage);
				if(oldf instanceof SSListViewFragment)
				{
					((SSListViewFragment)oldf).willLeaveCurrentPage();
				}
				
				currentPage = position;
				Fragment f = pagerAdapter.getItem(position);
				if(f instanceof SSListViewFragment)
				{
					((SSListViewFragment)f).didBecomeCurrentPage();
				}
			}
		});
	}

	public void initCurrentPage()
	{
		PagerAdapter pagerAdapter = (PagerAdapter)pager.getAdapter();
		Fragment f = pagerAdapter.getItem(currentPage);
		if(f instanceof SSListViewFragment)
		{
			((SSListViewFragment)f).didBecomeCurrentPage();
		}
	}
	
	public void initTabs()
	{
		ActionBar actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		ActionBar.TabListener tabListener = new ActionBar.TabListener()
		{
			@Override
			public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction)
			{
				/* Do nothing */
			}

			@Override
			public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction)
			{
				// Drives the pager from a tab tap; the resulting page-selected event sets the same
				// tab again, which the reselect handler ignores.
				pager.setCurrentItem(tab.getPosition());
			}

			@Override
			public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction)
			{
				/* Do nothing */
			}
		};
		
		// Tab order must match the positions in PagerAdapter.getItem: charts, artists, playlists,
		// search, history.
		actionBar.addTab(actionBar.newTab().setText(R.string.tab_top100).setTabListener(tabListener));
		actionBar.addTab(actionBar.newTab().setText(R.string.tab_artists).setTabListener(tabListener));
		actionBar.addTab(actionBar.newTab().setText(R.string.tab_playlists).setTabListener(tabListener));
		actionBar.addTab(actionBar.newTab().setText(R.string.tab_search).setTabListener(tabListener));
		actionBar.addTab(actionBar.newTab().setText(R.string.tab_history).setTabListener(tabListener));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main, menu);
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		super.onPrepareOptionsMenu(menu);
		// Lets the now-playing manager adjust the menu's now-playing items for the current player
		// state.
		App.shared().nowPlayingManager().updateNowPlayingMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handled items report true; any other id is passed to the superclass, whose answer is
		// returned.
		boolean result = true;
		
		int id = item.getItemId();
		if(id == R.id.action_nowplaying)
		{
			onNowPlaying();			
		}
		else if(id == R.id.action_nowplaying_play)
		{
			onNowPlayingPlay();
		}
		else if(id == R.id.action_nowplaying_pause)
		{
			onNowPlayingPause();
		}
		else if(id == R.id.action_settings)
		{
			onSettings();
		}
		else 
		{
			result = super.onOptionsItemSelected(item);
		}
		
		return result;
	}
	
	public void onNowPlaying()
	{
		// Opens the player screen from this activity.
		App.shared().nowPlayingManager().startNowPlayingActivity(this);
	}

	public void onNowPlayingPlay()
	{
		App.shared().nowPlayingManager().play();
	}
	
	public void onNowPlayingPause()
	{
		App.shared().nowPlayingManager().pause();
	}
	

	public void onUpgrade()
	{
		Intent intent = new Intent(getApplicationContext(), UpgradeActivity.class);
		startActivity(intent);
	}

	public void onSettings()
	{
		Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
		startActivity(intent);
	}

	public void onSignIn()
	{
		// Starts sign-in with the YouTube scope from Constants.
		SSAccountManager.shared().signIn(this, Constants.YOUTUBE_OAUTH_SCOPE);
	}

	public void onSignOut()
	{
		// Does nothing when no account is signed in; otherwise the account signs out and then the
		// current account is cleared.
		if(SSAccountManager.shared().currentAccount() != null)
		{
			SSAccountManager.shared().currentAccount().signOut();
			SSAccountManager.shared().setCurrentAccount(null);
		}
	}

	@Override
	public void onBackPressed()
	{
		// Stops the app before the superclass handles back, which closes this activity.
		App.shared().stopApp();
		super.onBackPressed();
	}

	@Override
	public void nowPlayingManagerStateChanged(NowPlayingManager manager, SSYouTubeVideoService.SSYouTubeVideoServiceState state)
	{
		// Triggers onPrepareOptionsMenu again so the play and pause items reflect the new state.
		invalidateOptionsMenu();
	}
	
	private void checkForCrashes()
	{
		CrashManager.register(this, Constants.HOCKEYAPP_ID);
	}

	private void checkForUpdates()
	{
		// Update checks are registered only in beta-test builds.
		if (Constants.BETA_TEST)
		{
			UpdateManager.register(this, Constants.HOCKEYAPP_ID);
		}
	}
	
	private void askToRateApp()
	{
    	RateMeMaybe rmm = new RateMeMaybe(this); 
		rmm.setPromptMinimums(1, 1, 1, 1);
        rmm.setDialogTitle(getString(R.string.rate_app_dialog_title, SSApplication.shared().getApplicationName()));
        rmm.setDialogMessage(getString(R.string.rate_app_dialog_message, SSApplication.shared().getApplicationName()));
        rmm.setPositiveBtn(getString(R.string.rate_app_rate_it));
        rmm.setNeutralBtn(getString(R.string.rate_app_not_now));
        rmm.setNegativeBtn(getString(R.string.rate_app_never));
        rmm.run();
	}

	private void showApplicationNotLicensed() 
	{
		// The dialog is posted to the main-thread handler rather than shown directly, because the
		// callback may not run on the main thread.
		mainThreadHandler.post(new Runnable(){
			
			@Override
			public void run() 
			{
				SSAlertDialog  alert = new SSAlertDialog();
				
				// The dialog cannot be dismissed; its only button opens the pro app's store page
				// and then finishes this activity.
				alert.setCancelable(false);
				alert.show(getSupportFragmentManager(), R.string.application_not_licensed, R.string.application_not_licensed_message, R.string.alert_ok_button, 0, new SSAlertDialog.OnClick()
				{
					
					@Override
					public void onClick(int buttonIndex)
					{
						AppUtils.openPlayStorePro(MainActivity.this);
						MainActivity.this.finish();
					}
				});
			}
		});
	}
	
	private class MyLicenseCheckerCallback implements LicenseCheckerCallback 
	{
		public void allow(int reason) 
		{
	        // Results that arrive after the activity has started finishing are ignored.
	        if (isFinishing()) 
	        {
	            return;
	        }

	        // An allowed result only logs the reason, and the app keeps running.
	        switch (reason)
			{
		        case Policy.LICENSED :
					SSLog.i(getClass(), " LICENSED");
					break;
				case Policy.NOT_LICENSED:
					SSLog.i(getClass(), " NOT_LICENSED");
					break;
				case Policy.RETRY:
					SSLog.i(getClass(), " RETRY");
					break;
				default:
					SSLog.i(getClass(), " Unknown");
					break;
			}
			
			SSLog.i(getClass(), "allow");
		}
	
		public void dontAllow(int reason) 
		{
	        if (isFinishing()) 
	        {
	            return;
	        }
			
			SSLog.i(getClass(), "dontAllow");
			// Only NOT_LICENSED blocks the user, through the dialog; a RETRY denial is only
			// logged, so the app stays usable.
			switch (reason)
			{
		        case Policy.LICENSED :
					SSLog.i(getClass(), " LICENSED");
					break;
				case Policy.NOT_LICENSED:
					showApplicationNotLicensed();
					SSLog.i(getClass(), " NOT_LICENSED");
					break;
				case Policy.RETRY:
					SSLog.i(getClass(), " RETRY");
					break;
				default:
					SSLog.i(getClass(), " Unknown");
					break;
			}
		}
	
		public void applicationError(int errorCode) 
		{
	        // Ignored once the activity is finishing, like the other callbacks.
	        if (isFinishing()) 
	        {
	            return;
	        }
	
			// Raised when the license checker library was set up or called incorrectly;
			// it is not a license error, so it is only logged.
			String result = String.format(Locale.US, "Application Error (%d)", errorCode);
			SSLog.e(getClass(), result);
		}
	}
}
