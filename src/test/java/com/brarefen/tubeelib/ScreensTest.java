/*
 * Robolectric tests that walk the app's screens: the main menu to settings and on to the FAQ and
 * upgrade screens, the artists tab to an artist's songs, the artist search, the resolution summary
 * and the sectioned artist list. Each test builds its activities through Robolectric, moves
 * between them with Host.next and reads lists as text through Start.rows. The two static helpers,
 * preferences and click, are shared with UpgradeTest.
 */
package com.brarefen.tubeelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ListView;
import android.widget.SearchView;

import com.brarefen.sslib.SSListViewDataSource;
import com.brarefen.sslib.SSListViewFragment;
import com.brarefen.sslib.SSListViewSectionGenerator;
import com.brarefen.sslib.SSListViewTextItem;
import com.brarefen.tubeelib.artists.ArtistsToolView;
import com.brarefen.tubeelib.artists.SearchArtistsActivity;
import com.brarefen.tubeelib.help.FAQActivity;
import com.brarefen.tubeelib.help.FAQFragment;
import com.brarefen.tubeelib.settings.SettingsActivity;
import com.brarefen.tubeelib.songs.SongsActivity;
import com.brarefen.tubeelib.upgrade.UpgradeActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Calls the preference's click listener directly instead of performing a view click; a key
     * with no preference, or a preference without a listener, ends in a NullPointerException.
     */
    static void click(PreferenceFragment fragment, String key) {
        Preference preference = fragment.findPreference(key);
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
    }

    /**
     * Assumes the activity has put a framework PreferenceFragment in its content view; any other
     * fragment there gives a ClassCastException, and none gives null.
     */
    static PreferenceFragment preferences(android.app.Activity activity) {
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void settingsOpenFromTheMainMenuAndLeadToTheFAQAndTheUpgrade() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // clickMenuItem returns false when the item is not in the options menu, so the assertion
        // also checks that the settings entry exists.
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_settings));
        SettingsActivity settings = Host.next(main, SettingsActivity.class);
        PreferenceFragment fragment = preferences(settings);
        assertEquals("Sign in", fragment.findPreference("pref_key_signin").getTitle().toString());
        assertEquals("Version 1.0", fragment.findPreference("pref_key_version").getTitle().toString());
        // These are the values the screen shows before anything has been chosen.
        assertEquals("360p", fragment.findPreference("pref_resolution_wwan").getSummary().toString());

        click(fragment, "pref_key_faq");
        FAQActivity faq = Host.next(settings, FAQActivity.class);
        assertTrue(faq.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof FAQFragment);

        // The settings fragment is still the one clicked, because Robolectric records started
        // activities instead of bringing them to the front.
        click(fragment, "pref_key_upgrade");
        UpgradeActivity upgrade = Host.next(settings, UpgradeActivity.class);
        assertNotNull(preferences(upgrade).findPreference("pref_key_increase_max_continuous_play_count"));
    }

    @Test
    public void anArtistOpensItsSongs() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tab 1 is the artists tab; containsAll lets other artists be listed besides the three
        // checked.
        ListView artists = Host.tab(main, 1);
        assertTrue(Start.rows(artists).containsAll(Arrays.asList("Amber Lane", "Blue Harbor", "Harper Quinn")));
        Host.clickRow(artists, "Blue Harbor");
        SongsActivity songs = Host.next(main, SongsActivity.class);
        ListView list = ((SSListViewFragment) songs.getSupportFragmentManager().findFragmentById(android.R.id.content)).getListView();
        // its songs, then the videos that a search for the artist finds
        assertTrue(Host.idleUntil(() -> Start.rows(list).size() == 8));
        // Only the first four rows, the artist's songs, are checked in order; the search results
        // after them are only counted.
        assertEquals(Arrays.asList("Paper Dreams", "Neon Fire", "Stone Rain", "Velvet Hearts"), Start.rows(list).subList(0, 4));
    }

    @Test
    public void theResolutionSummaryFollowsTheChosenValue() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragment fragment = preferences(settings);
        assertEquals("720p", fragment.findPreference("pref_resolution_wifi").getSummary().toString());
        // commit writes synchronously, and the summary is read straight afterwards with no UI
        // action, so the assertion relies on the fragment reacting to the stored change.
        fragment.getPreferenceScreen().getSharedPreferences().edit().putString("pref_resolution_wifi", "1080p").commit();
        assertEquals("1080p", fragment.findPreference("pref_resolution_wifi").getSummary().toString());
    }

    @Test
    public void artistsAreFoundByWhatIsTypedInTheirSearch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.tab(main, 1);
        // searchButton is reached as a field of the tool view found in the window, and clicking it
        // starts the search screen.
        Host.find(main.getWindow().getDecorView(), ArtistsToolView.class).searchButton.performClick();
        SearchArtistsActivity search = Host.next(main, SearchArtistsActivity.class);
        SSListViewFragment fragment = (SSListViewFragment) search.getSupportFragmentManager().findFragmentById(R.id.SearchArtistsFragment);
        // Host.field reads the fragment's field named searchView.
        SearchView searchView = Host.field(fragment, "searchView");
        // false leaves the query unsubmitted, so the list is expected to filter as the text
        // changes; the lower-case fragment must match exactly one name.
        searchView.setQuery("harp", false);
        assertTrue(Host.idleUntil(() -> Start.rows(fragment.getListView()).equals(Arrays.asList("Harper Quinn"))));
    }

    @Test
    public void artistsAreFiledUnderTheirInitialsInAListThatShowsThem() {
        SSListViewDataSource artists = new SSListViewDataSource(RuntimeEnvironment.getApplication(), null);
        // The names are inserted out of alphabetical order, each at the end, with the ruby set to
        // the same text.
        for (String name : new String[] { "Harper Quinn", "Amber Lane" }) {
            SSListViewTextItem item = new SSListViewTextItem();
            item.setText(name);
            item.setRuby(name);
            artists.insertItem(item, artists.getCount());
        }
        SSListViewSectionGenerator sections = new SSListViewSectionGenerator(false);
        // setupSections reorders the source: afterwards the name starting with A is at position 0
        // and the one with H at 1, whose section label is the lower-case initial.
        sections.setupSections(artists);
        assertEquals("Amber Lane", ((SSListViewTextItem) artists.getItem(0)).getText());
        assertEquals("h", sections.getSections()[sections.getSectionForPosition(1)]);
        // A null convertView makes the source build a new row view for position 1.
        assertNotNull(artists.getView(1, null, new ListView(RuntimeEnvironment.getApplication())));
    }
}
