/*
 * main runs this class's test through JUnitCore once the stub server is up, so the test sees that
 * server, and turns the outcome into the exit code. The static rows method turns a list into its
 * row texts and is what the other test classes read lists with.
 */
package com.brarefen.tubeelib;

import android.app.ActionBar;
import android.support.v4.view.ViewPager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.brarefen.sslib.SSListViewFragment;
import com.brarefen.sslib.SSListViewTextItem;

import dalvik.system.CloseGuard;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

// The start: brings up the stubs server, does the host's part, launches MainActivity under
// Robolectric and prints what the main screen shows.
@RunWith(RobolectricTestRunner.class)
public class Start {
    public static void main(String[] args) throws Exception {
        StubServer.start();
        // JUnitCore still uses the class's RobolectricTestRunner, so the test gets the simulated
        // Android environment.
        Result result = new JUnitCore().run(Start.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        // Exit code 0 when every test passed, 1 otherwise, after each failure's stack trace has
        // gone to standard error.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        // the app leaves database cursors open; the phone's leak warnings would bury the screen's text
        CloseGuard.setEnabled(false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ActionBar actionBar = activity.getActionBar();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // The fragment is taken from the pager adapter at the selected tab's index, so the
        // printout follows whichever tab MainActivity selects at start.
        SSListViewFragment fragment = (SSListViewFragment) ((MainActivity.PagerAdapter) pager.getAdapter()).getItem(actionBar.getSelectedNavigationIndex());
        // The wait's result is not asserted; printing goes on with whatever rows are there.
        Host.idleUntil(() -> !rows(fragment.getListView()).isEmpty());

        StringBuilder tabs = new StringBuilder("Tabs:");
        for (int i = 0; i < actionBar.getTabCount(); i++) {
            // Example: with three tabs labelled A, B and C and the second selected, the line reads
            // "Tabs:  A [B]  C", each unselected tab set off by two spaces and the selected one
            // bracketed.
            tabs.append(i == actionBar.getSelectedNavigationIndex() ? " [" : "  ").append(actionBar.getTabAt(i).getText())
                    .append(i == actionBar.getSelectedNavigationIndex() ? "]" : "");
        }
        System.out.println(tabs);
        for (String row : rows(fragment.getListView())) {
            System.out.println("  " + row);
        }
    }

    // the text of each row of a list
    public static List<String> rows(ListView listView) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = listView.getAdapter();
        // A null adapter yields an empty list; items that are not SSListViewTextItem are skipped,
        // so the result can be shorter than the adapter's count.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof SSListViewTextItem) {
                rows.add(((SSListViewTextItem) adapter.getItem(i)).getText());
            }
        }
        return rows;
    }
}
