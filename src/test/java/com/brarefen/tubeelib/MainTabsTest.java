package com.brarefen.tubeelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.brarefen.tubeelib.chartcategory.ChartCategoryToolView;
import com.brarefen.tubeelib.history.HistoryToolView;
import com.brarefen.tubeelib.search.SearchFragment;
import com.brarefen.tubeelib.search.SearchVideoActivity;
import com.brarefen.tubeelib.search.SearchVideoToolView;
import com.brarefen.youtube.SSYouTubeVideoService.SSYouTubeVideoServiceState;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    @Test
    public void choosingAnotherCountryShowsItsCharts() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView categories = Host.tab(main, 0);
        Host.find(categories, ChartCategoryToolView.class).countryButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertTrue(Host.idleUntil(() -> Start.rows(categories).equals(Arrays.asList("J-Pop", "J-Rock", "Anime"))));
    }

    @Test
    public void aSavedKeywordIsListedUnderSearchAndCanBeDeleted() {
        SearchVideoActivity search = Robolectric.buildActivity(SearchVideoActivity.class, SearchVideoActivity.Intent(RuntimeEnvironment.getApplication(), "velvet")).setup().get();
        Host.find(search.getWindow().getDecorView(), SearchVideoToolView.class).saveButton.performClick();
        assertEquals("Saved \"velvet\".", ShadowToast.getTextOfLatestToast());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView keywords = Host.tab(main, 3);
        assertEquals(Collections.singletonList("velvet"), Start.rows(keywords));
        SearchFragment fragment = (SearchFragment) ((MainActivity.PagerAdapter) ((ViewPager) main.findViewById(R.id.pager)).getAdapter()).getItem(3);
        fragment.onContextItemSelected(Host.contextItem(keywords, "velvet", R.id.action_delete));
        shadowOf(Looper.getMainLooper()).idle();
        Host.confirm();
        assertTrue(Start.rows(keywords).isEmpty());
    }

    @Test
    public void aPlayedVideoIsListedInHistoryUntilItIsCleared() {
        new YouTubeTest().openVideo("Neon Fire");
        assertTrue(Host.idleUntil(() -> Host.service.getState() == SSYouTubeVideoServiceState.Started));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView history = Host.tab(main, 4);
        assertEquals(Collections.singletonList("Neon Fire"), Start.rows(history));
        Host.find(history, HistoryToolView.class).clearButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Host.confirm();
        assertTrue(Start.rows(history).isEmpty());
    }
}
