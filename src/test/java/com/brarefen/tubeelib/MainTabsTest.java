/*
 * Robolectric tests of the main screen's tabs and the storage behind them: changing the chart
 * country, saving and deleting a search keyword, history filling on playback and being cleared,
 * chart feed parsing past unrelated elements, keyword rows updated in place, cursors being closed,
 * and shared background threads. The UI tests drive views and dialogs through Host and poll with
 * Host.idleUntil where rows come from other threads. The storage tests call the managers and the
 * database directly.
 */
package com.brarefen.tubeelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteCursor;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.brarefen.sslib.SSAsyncTask;
import com.brarefen.sslib.SSCacheManager;
import com.brarefen.sslib.database.SSDatabaseManager;
import com.brarefen.sslib.xml.SSXmlParser;
import com.brarefen.tubeelib.chartcategory.ChartCategoryDataSource;
import com.brarefen.tubeelib.chartcategory.ChartCategoryToolView;
import com.brarefen.tubeelib.database.Database;
import com.brarefen.tubeelib.database.SavedSearchManager;
import com.brarefen.tubeelib.database.SavedSearchModel;
import com.brarefen.tubeelib.history.HistoryDataSource;
import com.brarefen.tubeelib.history.HistoryManager;
import com.brarefen.tubeelib.history.HistoryToolView;
import com.brarefen.tubeelib.search.SearchFragment;
import com.brarefen.tubeelib.search.SearchVideoActivity;
import com.brarefen.tubeelib.search.SearchVideoToolView;
import com.brarefen.tubeelib.videos.VideoData;
import com.brarefen.youtube.SSYouTubeVideoService.SSYouTubeVideoServiceState;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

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
        // The country button opens a list dialog. clickOnItem(2) picks its third entry, and the
        // tab must then show exactly these three categories.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertTrue(Host.idleUntil(() -> Start.rows(categories).equals(Arrays.asList("J-Pop", "J-Rock", "Anime"))));
    }

    @Test
    public void aSavedKeywordIsListedUnderSearchAndCanBeDeleted() {
        SearchVideoActivity search = Robolectric.buildActivity(SearchVideoActivity.class, SearchVideoActivity.Intent(RuntimeEnvironment.getApplication(), "velvet")).setup().get();
        Host.find(search.getWindow().getDecorView(), SearchVideoToolView.class).saveButton.performClick();
        // Saving is confirmed at once by a toast that quotes the keyword.
        assertEquals("Saved \"velvet\".", ShadowToast.getTextOfLatestToast());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tab 3 is Search, and the keyword saved from the other activity must be its only row.
        ListView keywords = Host.tab(main, 3);
        assertEquals(Collections.singletonList("velvet"), Start.rows(keywords));
        SearchFragment fragment = (SearchFragment) ((MainActivity.PagerAdapter) ((ViewPager) main.findViewById(R.id.pager)).getAdapter()).getItem(3);
        // The context menu itself is never shown. The RoboMenuItem from Host.contextItem carries
        // the row's AdapterContextMenuInfo, and Host.confirm answers the delete's confirmation
        // with the positive button.
        fragment.onContextItemSelected(Host.contextItem(keywords, "velvet", R.id.action_delete));
        shadowOf(Looper.getMainLooper()).idle();
        Host.confirm();
        assertTrue(Start.rows(keywords).isEmpty());
    }

    @Test
    public void aPlayedVideoIsListedInHistoryUntilItIsCleared() {
        new YouTubeTest().openVideo("Neon Fire");
        // Waits until the service reports Started before History is opened.
        assertTrue(Host.idleUntil(() -> Host.service.getState() == SSYouTubeVideoServiceState.Started));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView history = Host.tab(main, 4);
        assertEquals(Collections.singletonList("Neon Fire"), Start.rows(history));
        Host.find(history, HistoryToolView.class).clearButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Host.confirm();
        assertTrue(Start.rows(history).isEmpty());
    }

    @Test
    public void aChartFeedKeepsItsEntriesPastOtherElements() throws Exception {
        ChartCategoryDataSource categories = new ChartCategoryDataSource(RuntimeEnvironment.getApplication());
        // The feed's own title comes before the entries and an updated element sits between them.
        // readFeed has to step over both and still count two entries.
        String feed = "<feed><title>Top 100</title><entry><title>Pop</title></entry><updated>2014-05-01</updated><entry><title>Rock</title></entry></feed>";
        assertEquals(2, categories.readFeed(new SSXmlParser(feed)).size());
    }

    @Test
    public void aSavedKeywordIsUpdatedInPlaceWithItsNumbers() {
        SSDatabaseManager db = App.shared().getDatabase();
        SavedSearchModel model = new SavedSearchModel(db, "velvet");
        // The position is put as a Double but read back equal to the Long 2L, so the stored number
        // comes back as a Long.
        model.getColumns().put(SavedSearchModel.COLUMN_POSITION, 2.0);
        model.save();
        assertEquals(2L, SavedSearchManager.shared().find("velvet").getColumns().get(SavedSearchModel.COLUMN_POSITION));
        model.getColumns().put(SavedSearchModel.COLUMN_POSITION, 3.0);
        model.save();
        // A second save of the same model keeps one row and changes its position to 3.
        assertEquals(1, DatabaseUtils.queryNumEntries(db.getDatabase(), SavedSearchModel.NAME));
        assertEquals(3L, SavedSearchManager.shared().find("velvet").getColumns().get(SavedSearchModel.COLUMN_POSITION));

        // Deleting a keyword that was never saved removes nothing, so the count stays at one.
        new SavedSearchModel(db, "never saved").delete();
        assertEquals(1, DatabaseUtils.queryNumEntries(db.getDatabase(), SavedSearchModel.NAME));
    }

    /**
     * Counts live threads whose names start with the pool- prefix that the default thread factory
     * of Executors gives.
     */
    private static long poolThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread.getName().startsWith("pool-")).count();
    }

    @Test
    public void keywordsHistoryAndCacheCloseTheirCursorsAndShareTheirThreads() throws Exception {
        VideoData video = new VideoData();
        video.videoID = "tl00000001";
        HistoryManager.shared().addVideo(video);
        // the app's database, counting the cursors that it hands out
        List<SQLiteCursor> cursors = new ArrayList<>();
        // The factory records every cursor this database creates, so the test can check that each
        // one gets closed.
        Database database = new Database(RuntimeEnvironment.getApplication(), (db, driver, table, query) -> {
            SQLiteCursor cursor = new SQLiteCursor(driver, table, query);
            cursors.add(cursor);
            return cursor;
        });
        Field field = App.class.getDeclaredField("database");
        field.setAccessible(true);
        // Swaps App's private database field for the counting database and re-initializes
        // SSCacheManager with it, so the calls below go through it. The history entry added above
        // used the previous database.
        field.set(App.shared(), database);
        SSCacheManager.shared().init(database);

        SavedSearchManager.shared().addKeyword("velvet");
        SavedSearchManager.shared().deleteKeyword("velvet");
        SSCacheManager.shared().set("http://catalog.example/a", "answer");
        assertEquals("answer", SSCacheManager.shared().get("http://catalog.example/a"));
        HistoryDataSource history = new HistoryDataSource(RuntimeEnvironment.getApplication());
        history.requestReloading(null);
        assertTrue(Host.idleUntil(() -> history.getCount() == 1));
        // Adding and deleting a keyword, a cache write and read, and a history reload open five
        // cursors in all. All of them must be closed once the history count reaches one.
        assertEquals(5, cursors.size());
        assertTrue(cursors.stream().allMatch(SQLiteCursor::isClosed));

        // background work runs on one pool of threads, not a pool a task
        long threads = poolThreads();
        for (int i = 0; i < 8; i++) {
            SSAsyncTask.doInBackground(() -> { });
        }
        // The eight tasks may add at most two pool threads.
        assertTrue(poolThreads() - threads <= 2);
    }
}
