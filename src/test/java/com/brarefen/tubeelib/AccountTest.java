/*
 * Robolectric tests of Google sign-in. Each test starts with an account on the device, drives
 * sign-in from the settings screen or the Playlists tab, and answers the system account chooser
 * through Host.chooseAccount. Signing in finishes on other threads, so the tests poll with
 * Host.idleUntil. The last test also reruns application start-up to check that the signed-in
 * account is still there afterwards.
 */
package com.brarefen.tubeelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceFragment;
import android.widget.ListView;

import com.brarefen.sslib.SSAccountManager;
import com.brarefen.tubeelib.playlists.PlaylistsFragment;
import com.brarefen.tubeelib.playlists.PlaylistsSignInView;
import com.brarefen.tubeelib.settings.SettingsActivity;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private static final String NAME = "listener@mail.example";

    @Before
    public void theDeviceHoldsAGoogleAccount() {
        // Runs before each test. The name given here is the one chooseAccount later returns, and
        // the shadow AccountManager stores the token under Constants.YOUTUBE_OAUTH_SCOPE.
        Host.addGoogleAccount(NAME, "listener-token");
    }

    private String signTitle(PreferenceFragment fragment) {
        return fragment.findPreference("pref_key_signin").getTitle().toString();
    }

    @Test
    public void signingInFromSettingsShowsTheAccountAndSigningOutReversesIt() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragment fragment = ScreensTest.preferences(settings);
        ScreensTest.click(fragment, "pref_key_signin");
        Host.chooseAccount(settings, NAME);
        // If currentAccount() is still null when polled, the supplier throws a
        // NullPointerException instead of returning false.
        assertTrue(Host.idleUntil(() -> SSAccountManager.shared().currentAccount().isSignedIn()));
        assertEquals("Sign out", signTitle(fragment));
        assertEquals(NAME, fragment.findPreference("pref_key_signin").getSummary().toString());

        // The same preference toggles: with an account signed in, its click signs out, and the
        // check that follows does no polling.
        ScreensTest.click(fragment, "pref_key_signin");
        assertNull(SSAccountManager.shared().currentAccount());
        assertEquals("Sign in", signTitle(fragment));
    }

    @Test
    public void aCancelledChooserChangesNothing() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragment fragment = ScreensTest.preferences(settings);
        ScreensTest.click(fragment, "pref_key_signin");
        // A null name makes chooseAccount return RESULT_CANCELED.
        Host.chooseAccount(settings, null);
        assertNull(SSAccountManager.shared().currentAccount());
        assertEquals("Sign in", signTitle(fragment));
    }

    @Test
    public void signingInFromThePlaylistsTabListsTheAccountsPlaylistsAndStaysAfterARestart() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.tab(main, 2);
        PlaylistsFragment playlists = (PlaylistsFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PlaylistsFragment).findFirst().get();
        // Host.field looks the name up with getDeclaredField on the runtime class, so signInView
        // must be declared on PlaylistsFragment itself.
        PlaylistsSignInView signInView = Host.field(playlists, "signInView");
        signInView.loginButton.performClick();
        Host.chooseAccount(main, NAME);
        ListView list = playlists.getListView();
        assertTrue(Host.idleUntil(() -> Start.rows(list).contains("Road Trip")));
        assertNull(Host.field(playlists, "signInView"));

        // Reruns the application's onCreate and idles, so the name read next has to come through
        // that re-initialization.
        Host.restart();
        assertEquals(NAME, SSAccountManager.shared().currentAccount().getName());
        assertTrue(Host.idleUntil(() -> SSAccountManager.shared().currentAccount().isSignedIn()));
    }
}
