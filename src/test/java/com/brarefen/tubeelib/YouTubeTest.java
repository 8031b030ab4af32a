/*
 * Tests the YouTube screens and the library pieces under them: video search with paging, a video's
 * detail screen, its share and copy menu items, playlists created, filled and deleted for a
 * signed-in account, the free build's playlist limit and a channel-less account. Further tests use
 * the data sources, tab control, request and model classes on their own. The private helpers
 * chain: search opens the search screen, openVideo waits there for a title and opens it,
 * addToPlaylist goes on to the add-to-playlist screen, and newPlaylist fills that screen's dialog.
 * signIn has to run before the playlist tests so an account is signed in.
 */
package com.brarefen.tubeelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brarefen.sslib.SSHttpRequest;
import com.brarefen.sslib.SSListViewDataSource;
import com.brarefen.sslib.SSListViewFragment;
import com.brarefen.sslib.SSListViewSectionedDataSource;
import com.brarefen.sslib.SSListViewTextItem;
import com.brarefen.sslib.SSSegmentedControl;
import com.brarefen.tubeelib.playlist.PlaylistActivity;
import com.brarefen.tubeelib.playlists.AddToPlaylistActivity;
import com.brarefen.tubeelib.playlists.NewPlaylistDialogFragment;
import com.brarefen.tubeelib.playlists.PlaylistsFragment;
import com.brarefen.tubeelib.search.SearchVideoActivity;
import com.brarefen.tubeelib.upgrade.UpgradeActivity;
import com.brarefen.tubeelib.video.VideoActivity;
import com.brarefen.tubeelib.video.VideoDataSource;
import com.brarefen.tubeelib.video.VideoFragment;
import com.brarefen.tubeelib.videos.VideoData;
import com.brarefen.tubeelib.videos.VideosDataSource;
import com.brarefen.sslib.SSAccountManager;
import com.brarefen.youtube.SSYouTubeCompletionHandler;
import com.brarefen.youtube.SSYouTubeRequest;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.youtube.model.Video;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class YouTubeTest {

    /**
     * The keyword travels in the intent built by SearchVideoActivity.Intent, and setup takes the
     * activity through to its resumed state.
     */
    private SearchVideoActivity search(String keyword) {
        return Robolectric.buildActivity(SearchVideoActivity.class, SearchVideoActivity.Intent(RuntimeEnvironment.getApplication(), keyword)).setup().get();
    }

    private ListView list(android.support.v4.app.FragmentActivity activity, int id) {
        // Assumes the fragment with that id is an SSListViewFragment; for AddToPlaylistActivity
        // the id passed is android.R.id.content.
        return ((SSListViewFragment) activity.getSupportFragmentManager().findFragmentById(id)).getListView();
    }

    VideoActivity openVideo(String title) {
        SearchVideoActivity search = search(title);
        ListView results = list(search, R.id.SearchVideoFragment);
        // The click has to wait until the title is among the results, because they are not there
        // when the screen is set up.
        assertTrue(Host.idleUntil(() -> Start.rows(results).contains(title)));
        Host.clickRow(results, title);
        return Host.next(search, VideoActivity.class);
    }

    // a video's menu: add to playlist
    private AddToPlaylistActivity addToPlaylist(String title) {
        VideoActivity video = openVideo(title);
        assertTrue(shadowOf(video).clickMenuItem(R.id.action_add_to_playlist));
        return Host.next(video, AddToPlaylistActivity.class);
    }

    // the new-playlist dialog, filled in and confirmed
    private void newPlaylist(AddToPlaylistActivity add, String name) {
        assertTrue(shadowOf(add).clickMenuItem(R.id.action_new_playlist));
        // Idling runs the pending fragment transaction, so the dialog fragment can then be found
        // by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        NewPlaylistDialogFragment dialog = (NewPlaylistDialogFragment) add.getSupportFragmentManager().findFragmentByTag("AddPlaylistDialogFragment");
        ((EditText) dialog.getDialog().findViewById(R.id.playlist_name)).setText(name);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private void signIn(String token) {
        // The token is what differs between sign-ins: the channel-less test passes a different one
        // and expects the channel prompt.
        Host.addGoogleAccount("listener@mail.example", token);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This MainActivity only hosts the sign-in; Host.chooseAccount then picks the account
        // added above.
        SSAccountManager.shared().signIn(main, Constants.YOUTUBE_OAUTH_SCOPE);
        Host.chooseAccount(main, "listener@mail.example");
        assertTrue(Host.idleUntil(() -> SSAccountManager.shared().currentAccount().isSignedIn()));
    }

    @Test
    public void aSearchListsVideosAndLoadsItsNextPageOnScrolling() {
        ListView results = list(search("official"), R.id.SearchVideoFragment);
        assertTrue(Host.idleUntil(() -> Start.rows(results).size() == 25));
        AbsListView.OnScrollListener scrolling = shadowOf(results).getOnScrollListener();
        // Worked example: with 25 rows, the listener hears first visible 20, 5 visible and 25 in
        // total, so the last row is on screen and the next page is expected to load, bringing the
        // list to 47.
        scrolling.onScroll(results, results.getAdapter().getCount() - 5, 5, results.getAdapter().getCount());
        // all 47 videos whose description says "official"
        assertTrue(Host.idleUntil(() -> Start.rows(results).size() == 47));
    }

    @Test
    public void aVideosScreenShowsItsDetailsRelatedVideosAndMoreFromItsArtist() {
        VideoActivity video = openVideo("Summer Lights");
        VideoFragment fragment = (VideoFragment) video.getSupportFragmentManager().findFragmentById(R.id.VideoFragment);
        ListView rows = fragment.getListView();
        // The wait covers rows from two sections; the assertions after it read the list without
        // waiting.
        assertTrue(Host.idleUntil(() -> Start.rows(rows).contains("Amber Lane") && Start.rows(rows).contains("Golden Sky")));
        assertTrue(Start.rows(rows).contains("Like:100 Dislike:6 Views:98000"));
        assertTrue(Start.rows(rows).contains("Summer Lights by Amber Lane, the official music video."));
        // related: the other videos of its genre
        assertTrue(Start.rows(rows).contains("Electric Letters"));

        // Selecting tab 1 swaps the related videos for the artist's other videos, which the row
        // that disappears below confirms.
        fragment.onTabListViewTabSelected(1);
        assertTrue(Host.idleUntil(() -> Start.rows(rows).contains("Lost Session")));
        assertFalse(Start.rows(rows).contains("Electric Letters"));
    }

    @Test
    public void aVideoIsSharedAndItsAddressCopiedFromItsMenu() {
        VideoActivity video = openVideo("Summer Lights");
        assertTrue(shadowOf(video).clickMenuItem(R.id.action_share));
        Intent chooser = shadowOf(video).getNextStartedActivity();
        // The started intent is a chooser whose EXTRA_INTENT holds the share intent; its text is
        // made of the title, the watch address, the app's catalog address and a hashtag.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Summer Lights http://www.youtube.com/watch?v=tl00000001 via http://catalog.example/tubeelib #TubeeLib", share.getStringExtra(Intent.EXTRA_TEXT));

        assertTrue(shadowOf(video).clickMenuItem(R.id.action_copy_url));
        ClipboardManager clipboard = (ClipboardManager) video.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied clip holds only the watch address, without the title or hashtag.
        assertEquals("http://www.youtube.com/watch?v=tl00000001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void theAccountsPlaylistsOpenAndAreCreatedFilledAndDeleted() {
        signIn("listener-token");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tab 2 lists the signed-in account's playlists.
        ListView playlists = Host.tab(main, 2);
        Host.clickRow(playlists, "Road Trip");
        PlaylistActivity playlist = Host.next(main, PlaylistActivity.class);
        ListView videos = list(playlist, R.id.PlaylistFragment);
        assertTrue(Host.idleUntil(() -> Start.rows(videos).size() == 3));
        assertEquals("Summer Lights", Start.rows(videos).get(0));

        // a new playlist, from a video's menu
        AddToPlaylistActivity add = addToPlaylist("Quiet Echoes");
        ListView choices = list(add, android.R.id.content);
        assertTrue(Host.idleUntil(() -> Start.rows(choices).contains("Road Trip")));
        newPlaylist(add, "Late Night");
        assertTrue(Host.idleUntil(() -> Start.rows(choices).contains("Late Night")));
        assertEquals("Created the playlist.", ShadowToast.getTextOfLatestToast());

        // the video added to it
        Host.clickRow(choices, "Late Night");
        assertTrue(Host.idleUntil(() -> "Added the video.".equals(ShadowToast.getTextOfLatestToast())));

        // the Playlists tab shows it with its video, and deletes it
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView mine = Host.tab(main, 2);
        assertTrue(Host.idleUntil(() -> Start.rows(mine).contains("Late Night")));
        PlaylistsFragment fragment = (PlaylistsFragment) ((MainActivity.PagerAdapter) ((android.support.v4.view.ViewPager) main.findViewById(R.id.pager)).getAdapter()).getItem(2);
        // The context item for the named row's delete action goes straight to the fragment's
        // handler, with no long press.
        fragment.onContextItemSelected(Host.contextItem(mine, "Late Night", R.id.action_delete));
        // Idling lets the confirmation dialog show before its message is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Delete \"Late Night\"?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        Host.confirm();
        assertTrue(Host.idleUntil(() -> !Start.rows(mine).contains("Late Night")));
        assertEquals("Deleted the playlist.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFullPlaylistOfTheFreeBuildLeadsToTheUpgrade() {
        signIn("listener-token");
        AddToPlaylistActivity add = addToPlaylist("Quiet Echoes");
        ListView choices = list(add, android.R.id.content);
        assertTrue(Host.idleUntil(() -> Start.rows(choices).contains("Favorites")));
        Host.clickRow(choices, "Favorites");
        // Favorites is expected to hold the free build's five videos already, so adding one more
        // raises this alert at once, with no idling before it is read.
        assertEquals("In the free version a playlist holds up to 5 videos.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        Host.confirm();
        // Confirming the alert is expected to start the upgrade screen.
        Host.next(add, UpgradeActivity.class);
    }

    @Test
    public void anAccountWithoutAChannelIsAskedToCreateOne() {
        signIn("nochannel-token");
        AddToPlaylistActivity add = addToPlaylist("Quiet Echoes");
        newPlaylist(add, "Mine");
        assertTrue(Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "A YouTube channel is required.".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()))));
    }

    @Test
    public void aDataApiErrorReachesTheCallerWithTheServersMessage() {
        // A one-element array lets the anonymous handler store a value that the waiting lambda
        // reads, since the locals both capture must be effectively final.
        String[] message = new String[1];
        new SSYouTubeRequest().relatedVideos("tl99999999", null, new SSYouTubeCompletionHandler() {
            @Override
            public void onComplete(Object result) {
                // A success is also recorded as text, so an unexpected answer fails the equality
                // check with a readable message instead of a timeout.
                message[0] = "answered " + result;
            }

            @Override
            public void onFailure(Throwable error) {
                message[0] = error.getMessage();
            }
        });
        assertTrue(Host.idleUntil(() -> message[0] != null));
        assertEquals("Video not found: tl99999999", message[0]);
    }

    @Test
    public void theVideoScreensListShowsATitleBeforeItsVideoAndDropsDeletedRows() {
        Context context = RuntimeEnvironment.getApplication();
        // the screen's list before its video is known
        VideoDataSource screen = new VideoDataSource(context);
        // A null completion handler is accepted; with no video set, the first TextView of row 1 is
        // expected to be empty.
        screen.requestReloading(null);
        assertEquals("", ((TextView) Host.find(screen.getView(1, null, new ListView(context)), TextView.class)).getText().toString());

        SSListViewSectionedDataSource sections = new SSListViewSectionedDataSource(context);
        SSListViewDataSource rows = new SSListViewDataSource(context, null);
        for (String text : new String[] { "Summer Lights", "Golden Sky" }) {
            SSListViewTextItem item = new SSListViewTextItem();
            item.setText(text);
            rows.insertItem(item, rows.getCount());
        }
        sections.addDataSource(rows);
        // This second source fails its reload at once with an IOException and adds no rows.
        sections.addDataSource(new SSListViewDataSource(context, null) {
            @Override
            public boolean requestReloading(SSListViewDataSourceReloadingCompletionHandler completionHandler) {
                didFinishReloading(new IOException("offline"), completionHandler);
                return true;
            }
        });
        Throwable[] error = new Throwable[1];
        // The combined reload reports the failure to its handler, and the assertion right after it
        // shows the failure arrives before requestReloading returns.
        sections.requestReloading((source, e) -> error[0] = e);
        assertEquals("offline", error[0].getMessage());
        sections.deleteItem(0);
        // Worked example: two rows from the first source plus none from the failing one make two;
        // deleting position 0 leaves one row, the second title.
        assertEquals(1, sections.getCount());
        assertEquals("Golden Sky", ((SSListViewTextItem) sections.getItem(0)).getText());
    }

    @Test
    public void theScreensTabsReportTheTabClickedAfterOneIsRemoved() {
        int[] chosen = { -1 };
        // The callback stores the reported index in chosen, so -1 means it never fired.
        SSSegmentedControl tabs = new SSSegmentedControl(RuntimeEnvironment.getApplication(), (control, index) -> chosen[0] = index);
        tabs.addButton("Related");
        tabs.addButton("More from");
        tabs.addButton("Comments");
        // Removing index 0 leaves "More from" and "Comments", so child 1 is "Comments", and both
        // the callback and getSelected report 1, its position after the removal.
        tabs.removeButton(0);
        tabs.getChildAt(1).performClick();
        assertEquals(1, chosen[0]);
        assertEquals(1, tabs.getSelected());
    }

    @Test
    public void aDataApiVideoIsReadWithOrWithoutItsRatings() throws IOException {
        Video video = GsonFactory.getDefaultInstance().fromString("{\"kind\": \"youtube#video\", \"id\": \"tl00000001\", "
                + "\"snippet\": {\"title\": \"Summer Lights\", \"channelId\": \"UCamber\", \"publishedAt\": \"2014-05-01T00:00:00Z\"}, "
                + "\"statistics\": {\"viewCount\": \"98000\"}}", Video.class);
        // The cast to Object picks the VideoData constructor declared with an Object parameter.
        VideoData data = new VideoData((Object) video);
        assertEquals("Summer Lights", data.title);
        assertEquals(98000, data.viewCount);
        // The JSON gives viewCount as a string and has no likeCount; the string becomes 98000 and
        // the missing count reads as 0.
        assertEquals(0, data.likeCount);
    }

    @Test
    public void aVideoListMadeWithoutItsFeedLoadsOnceGivenOne() {
        VideosDataSource related = new VideosDataSource(RuntimeEnvironment.getApplication());
        // The feed id and type are set after construction and before requestReloading, the order
        // this test checks.
        related.setFeedID("tl00000001");
        related.setFeedType(VideosDataSource.FeedType.RelatedVideos);
        related.requestReloading(null);
        assertTrue(Host.idleUntil(() -> related.getCount() > 0));
    }

    @Test
    public void aPutRequestIsSentAndAnswered() {
        // Either handler sets the flag, so the test checks only that a PUT with a JSON body gets
        // some answer, success or failure.
        SSHttpRequest request = new SSHttpRequest("https://www.googleapis.com/youtube/v3/playlists");
        request.setMethod(SSHttpRequest.METHOD_PUT);
        request.setBody("{}", "application/json");
        boolean[] answered = new boolean[1];
        request.startAsync(new SSHttpRequest.SSHttpRequestHandler() {
            @Override
            public void completionHandler(SSHttpRequest request, String response) {
                answered[0] = true;
            }

            @Override
            public void failureHandler(SSHttpRequest request, Throwable error) {
                answered[0] = true;
            }
        });
        assertTrue(Host.idleUntil(() -> answered[0]));
    }
}
