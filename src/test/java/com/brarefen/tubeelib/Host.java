package com.brarefen.tubeelib;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.brarefen.sslib.SSAccountManager;
import com.brarefen.sslib.SSCacheManager;
import com.brarefen.sslib.SSListViewFragment;
import com.brarefen.sslib.SSListViewTextItem;
import com.brarefen.sslib.SSPreferences;
import com.brarefen.tubeelib.database.SavedSearchManager;
import com.brarefen.tubeelib.history.HistoryManager;

import com.brarefen.youtube.SSYouTubeVideoService;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

// What the phone's system does for the app, done by the run under Robolectric.
public class Host {
    /**
     * This is set by start() on every app start; tests reach the bound service through it.
     */
    public static SSYouTubeVideoService service;

    // delivers the binding of the video service and tells the media player how long a stream plays
    public static void start(Application app) {
        // Singletons are cleared before the app's own onCreate runs, so a restart rebuilds them
        // the way a new process would.
        newProcess();
        ServiceController<SSYouTubeVideoService> controller = Robolectric.buildService(SSYouTubeVideoService.class);
        service = controller.get();
        // The binder is registered before the service is created, so the app's bindService
        // connects to this same instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SSYouTubeVideoService.class), service.onBind(null));
        controller.create();
        // The length is the URL's dur= value in milliseconds; dur=240 gives 240000. A URL without
        // a readable dur gives a length of 0.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(streamSeconds(dataSource) * 1000, 0));
    }

    // each run starts the app as a new process would: its singletons not yet made
    private static void newProcess() {
        Class<?>[] singletons = { App.class, SSAccountManager.class, SSPreferences.class, SSCacheManager.class, SavedSearchManager.class, HistoryManager.class };
        for (Class<?> singleton : singletons) {
            for (Field field : singleton.getDeclaredFields()) {
                // Only static fields of the class's own type are cleared; other static fields keep
                // their values.
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == singleton) {
                    try {
                        field.setAccessible(true);
                        field.set(null, null);
                    } catch (IllegalAccessException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }
    }

    // the phone holds a Google account whose YouTube token the stubs server knows
    public static Account addGoogleAccount(String name, String token) {
        Account account = new Account(name, "com.google");
        AccountManager manager = AccountManager.get(RuntimeEnvironment.getApplication());
        shadowOf(manager).addAccount(account);
        // The token is stored under the YouTube scope, so a request for that scope on this account
        // finds it.
        manager.setAuthToken(account, Constants.YOUTUBE_OAUTH_SCOPE, token);
        return account;
    }

    // the system's account chooser, started by the activity, returns the user's choice (null: cancelled)
    public static void chooseAccount(Activity activity, String name) {
        // If nothing was started for a result, chooser is null and the next line fails.
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        Intent data = new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, name);
        shadowOf(activity).receiveResult(chooser.intent, name != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
        // This runs the work the result posted before the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // the app starts again in a new process
    public static void restart() {
        RuntimeEnvironment.getApplication().onCreate();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // the stubs server's stream URLs carry their length in seconds as dur=
    private static int streamSeconds(DataSource dataSource) {
        try {
            // The URL string is read from the data source's private field.
            return Integer.parseInt(Uri.parse(field(dataSource, "dataSource")).getQueryParameter("dur"));
        } catch (Exception e) {
            return 0;
        }
    }

    // the stream that the service's media player holds
    public static String streamUrl() {
        MediaPlayer mediaPlayer = field(service, "mediaPlayer");
        return field(shadowOf(mediaPlayer).getDataSource(), "dataSource");
    }

    // the list of a tab of the main screen, once its rows have come
    public static ListView tab(MainActivity main, int index) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        main.getActionBar().setSelectedNavigationItem(index);
        // This runs the work posted by the tab change within 100 ms of looper time, before the
        // page's list is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ListView listView = ((SSListViewFragment) ((MainActivity.PagerAdapter) pager.getAdapter()).getItem(index)).getListView();
        // The rows are awaited but not required: after ten seconds the list is returned even if it
        // is empty.
        idleUntil(() -> !Start.rows(listView).isEmpty());
        return listView;
    }

    // taps the row whose text is given, as the user would
    public static void clickRow(ListView listView, String text) {
        ListAdapter adapter = listView.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof SSListViewTextItem && text.equals(((SSListViewTextItem) item).getText())) {
                // A fresh row view is made for the click, since a row that is not laid out may
                // have no view.
                View view = adapter.getView(i, null, listView);
                listView.performItemClick(view, i, adapter.getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // The message lists the rows that were there, so a failed match shows what the list held.
        throw new AssertionError("No row " + text + " in " + Start.rows(listView));
    }

    // the item of a row's context menu, as the user long-presses the row and picks it
    public static MenuItem contextItem(ListView listView, String text, int itemId) {
        ListAdapter adapter = listView.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof SSListViewTextItem && text.equals(((SSListViewTextItem) item).getText())) {
                // The row's position goes into the menu info, the way a long press hands it to
                // onContextItemSelected.
                ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(adapter.getView(i, null, listView), i, adapter.getItemId(i));
                return new RoboMenuItem(itemId) {
                    @Override
                    public ContextMenu.ContextMenuInfo getMenuInfo() {
                        return info;
                    }
                };
            }
        }
        throw new AssertionError("No row " + text + " in " + Start.rows(listView));
    }

    // the user answers the alert on screen with its first button
    public static void confirm() {
        // This acts on the most recently shown dialog and fails if no dialog has been shown.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // the activity that the given one started last, brought up
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // getNextStartedActivity consumes the intent, so each started activity can be taken only
        // once.
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("Started " + intent + ", not " + type.getSimpleName());
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    // the first view of a type in a view tree
    public static <T extends View> T find(View root, Class<T> type) {
        // The search is depth-first and the root comes first; it returns null when no view
        // matches.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    // a private field of the app's, read as the phone's debugger would
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) {
        try {
            // getDeclaredField sees only fields declared by the owner's exact class, not inherited
            // ones.
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    // idles the main looper while network threads answer, until done or ten seconds have passed
    public static boolean idleUntil(BooleanSupplier done) {
        // Wall-clock time is used because the answers come from real threads that looper time does
        // not advance.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                // The sleep gives the network threads time to run between idles.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a failure.
                return false;
            }
        }
        return false;
    }
}
