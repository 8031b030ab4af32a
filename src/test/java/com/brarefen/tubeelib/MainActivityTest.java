/*
 * Robolectric tests of the main screen: its five action-bar tabs and their titles, the chart
 * categories that load into the first page, and the pages after the activity is recreated as on a
 * rotation. Rows arrive from network threads, so each list check polls with Host.idleUntil.
 */
package com.brarefen.tubeelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.ActionBar;
import android.support.v4.view.ViewPager;

import com.brarefen.sslib.SSListViewFragment;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsToFiveTabsWithTheUSChartCategories() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ActionBar actionBar = activity.getActionBar();
        assertEquals(5, actionBar.getTabCount());
        String[] titles = new String[5];
        for (int i = 0; i < 5; i++) {
            titles[i] = actionBar.getTabAt(i).getText().toString();
        }
        assertEquals(Arrays.asList("Top 100", "Artists", "Playlists", "Search", "History"), Arrays.asList(titles));

        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        SSListViewFragment top100 = (SSListViewFragment) ((MainActivity.PagerAdapter) pager.getAdapter()).getItem(0);
        // Polls for up to ten seconds, so the exact list below is read only after the rows have
        // come.
        assertTrue(Host.idleUntil(() -> !Start.rows(top100.getListView()).isEmpty()));
        List<String> rows = Start.rows(top100.getListView());
        assertEquals(Arrays.asList("Pop", "Rock", "Country", "R&B", "Hip-Hop"), rows);
    }

    @Test
    public void afterARotationTheTabsAreTheRestoredPages() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Opens Artists and waits for its rows before the recreation.
        Host.tab(controller.get(), 1);
        // recreate destroys and rebuilds the activity, and the pager adapter read next belongs to
        // the new one.
        controller.recreate();
        MainActivity main = controller.get();
        MainActivity.PagerAdapter pages = (MainActivity.PagerAdapter) ((ViewPager) main.findViewById(R.id.pager)).getAdapter();
        // the page shown again is the one told that it is current
        SSListViewFragment artists = (SSListViewFragment) pages.getItem(1);
        // assertSame shows that the restored fragment is attached to the rebuilt activity, not the
        // destroyed one.
        assertSame(main, artists.getActivity());
        assertTrue(artists.isCurrentPageOnPager());
        assertTrue(Start.rows(Host.tab(main, 1)).contains("Amber Lane"));
    }
}
