/*
 * A list fragment base class that adds pull-to-refresh, paging on scroll, a footer view, a loading
 * indicator and an optional ad banner to a pull-to-refresh list. A reload starts from a pull, from
 * onResume when flagged, or from a direct call. It is posted to a handler, reaches the overridable
 * requestToReloadContents and must end in didFinishReloading. Scrolling to the last row while
 * hasNextPage is true runs the same way through requestToLoadNextContents and
 * didFinishLoadingNextPage. Both paths share the isLoading flag, so only one load is pending at a
 * time until a didFinish method clears it.
 */
package com.brarefen.sslib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.extras.listfragment.PullToRefreshListFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class SSListViewFragment extends PullToRefreshListFragment implements SSListViewActionListener {

    /**
     * Set when the user pulls and cleared in didFinishReloading; willStartReloading reads it to
     * skip the full-view indicator during a pull.
     */
    private boolean isPullToRefresh;
    /**
     * Set before a load is posted and cleared only by didFinishReloading or
     * didFinishLoadingNextPage; guards both request paths.
     */
    private boolean isLoading;
    private Handler reloadHandler;
    /**
     * Set through setNeedsToReload, acted on in onResume and cleared by requestReloading.
     */
    private boolean needsToReload;
    /**
     * Only stored and reported here, through didBecomeCurrentPage, willLeaveCurrentPage and
     * isCurrentPageOnPager.
     */
    private boolean isCurrentPageOnPager;
    /**
     * Set to true in onCreate; while false, neither onActivityCreated nor updateFooter adds a
     * footer.
     */
    private boolean showFooterView;
    private SSListViewActivityIndicator activityIndicator;
    private SSListViewFooter footerView;
    private SSAdView adView;
    public boolean showActivityIndicator;
    /**
     * Read once in onActivityCreated, so it must be set before then for the ad view to appear.
     */
    public boolean enabledAdView;

    /**
     * Hook called from onAttach before readIntent and before onCreate; onCreate later sets
     * showActivityIndicator back to true, so a change to that flag made here does not last.
     */
    public void onSetup() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        onSetup();
        readIntent(activity.getIntent());
    }

    protected void readIntent(Intent intent) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The handler binds to the thread running onCreate, so posted loads run on that thread
        // after the current message finishes.
        reloadHandler = new Handler();
        showFooterView = true;
        showActivityIndicator = true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // ListViewの設定
        ListView listView = getListView();
        // listViewCellsのデフォルトセパレータを非表示にする
        listView.setDivider(null);
        listView.setDividerHeight(0);
        // headerViewのセパレータを有効にする
        listView.setHeaderDividersEnabled(true);
        // 選択アニメーションのイベント
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only rows that are SSListViewCell react to a tap; any other view in the list is
                // ignored.
                if (view instanceof SSListViewCell) {
                    SSListViewCell cell = (SSListViewCell) view;
                    cell.onCellSelected();

                    onListViewCellSelected(cell);
                }
            }
        });

        // PullToRefresh
        PullToRefreshListView pullToRefreshListView = getPullToRefreshListView();
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                SSLog.d(SSListViewFragment.class, "OnRefresh");

                // The subclass hook runs before the pull flag is set and before the reload is
                // requested.
                onPullToRefresh();
                isPullToRefresh = true;
                requestReloading();
            }
        });

        // ページング
        pullToRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: firstVisibleItem 10 and visibleItemCount 5 give 15, which equals a
                // totalItemCount of 15, so the end is reached. onScroll keeps firing at the end,
                // and the isLoading check stops repeat requests.
                int lastInScreen = firstVisibleItem + visibleItemCount;

                // listviewの最後尾
                if ((lastInScreen == totalItemCount)) {
                    if (hasNextPage() && !isLoading()) {
                        // さらにcontentがある場合読み込み
                        requestLoadingNextPage();
                    }
                }
            }
        });

        // The footer is added before the first load, and updateFooter removes it afterwards when
        // hasNextPage is false.
        if (showFooterView) {
            showFooter(true);
        }

        if (enabledAdView) {
            initAdView();
        }
    }

    /**
     * Moves the list into a new vertical LinearLayout. A container with height 0 and weight 1
     * takes all the space left above a 50dp ad view. The new layout is appended to the end of the
     * old parent's children rather than at the list's former index.
     */
    private void initAdView() {
        PullToRefreshListView pullToRefreshListView = getPullToRefreshListView();
        ViewGroup parentView = (ViewGroup) pullToRefreshListView.getParent();
        int index = parentView.indexOfChild(pullToRefreshListView);
        parentView.removeViewAt(index);

        LinearLayout newBaseView = new LinearLayout(getActivity());
        newBaseView.setOrientation(LinearLayout.VERTICAL);
        parentView.addView(newBaseView);

        LinearLayout listContainerView = new LinearLayout(getActivity());
        LinearLayout.LayoutParams layoutListContainer = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        layoutListContainer.weight=1;
        newBaseView.addView(listContainerView, layoutListContainer);

        LinearLayout.LayoutParams layoutListView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        listContainerView.addView(pullToRefreshListView, layoutListView);

        adView = new SSAdView(getActivity());
        LinearLayout.LayoutParams layoutAdView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, SSUtil.dpToPixel(50));
        layoutAdView.gravity = Gravity.BOTTOM;
        newBaseView.addView(adView, layoutAdView);
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (needsToReload) {
            requestReloading();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the ad view and drops the reference, so a second call does nothing.
        if (adView != null) {
            adView.release();
            adView = null;
        }
    }

    public boolean isPullToRefresh() {
        return isPullToRefresh;
    }

    public void setNeedsToReload(boolean value) {
        needsToReload = value;
    }

    public void didBecomeCurrentPage() {
        isCurrentPageOnPager = true;
    }

    public void willLeaveCurrentPage() {
        isCurrentPageOnPager = false;
    }

    public boolean isCurrentPageOnPager() {
        return isCurrentPageOnPager;
    }

    public void onPullToRefresh() {
    }

    /**
     * The flag is cleared even when a load is already running, in which case this request is
     * dropped rather than queued.
     */
    public void requestReloading() {
        needsToReload = false;

        if (!isLoading) {
            isLoading = true;
            reloadHandler.post(new Runnable() {

                @Override
                public void run() {
                    // Skips the load if the fragment was detached before the posted runnable ran.
                    if (isAdded()) {
                        requestToReloadContents();
                    }
                }
            });
        }
    }

    public void requestLoadingNextPage() {
        if (!isLoading) {
            isLoading = true;
            reloadHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (isAdded()) {
                        requestToLoadNextContents();
                    }
                }
            });
        }
    }

    /**
     * The default finishes at once with no error. An override must call didFinishReloading when
     * its load ends, or isLoading stays true and blocks every later request.
     */
    protected void requestToReloadContents() {
        willStartReloading();

        // Override
        didFinishReloading(null);
    }

    /**
     * As with reloading, an override must call didFinishLoadingNextPage to clear isLoading.
     */
    protected void requestToLoadNextContents() {
        didFinishLoadingNextPage(null); // override
    }

    protected void willStartReloading() {
        // The indicator appears only for non-pull reloads, and only while showActivityIndicator is
        // true.
        if (!isPullToRefresh() && showActivityIndicator) {
            showActivityIndicator(true);
        }
    }

    /**
     * Ends the pull animation, updates the footer, hides the indicator and resets both flags. A
     * non-null error is then shown as a long toast with its localized message.
     */
    protected void didFinishReloading(Throwable e) {
        PullToRefreshListView pullToRefreshListView = getPullToRefreshListView();
        pullToRefreshListView.onRefreshComplete();
        SSLog.d(getClass(), "OnRefreshComplete");

        updateFooter();
        showActivityIndicator(false);
        isPullToRefresh = false;
        isLoading = false;

        if (e != null) {
            Toast.makeText(getActivity(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        }
    }

    protected void didFinishLoadingNextPage(Throwable e) {
        SSLog.d(getClass(), "didFinishLoadingNextPage");

        updateFooter();
        isLoading = false;
        if (e != null) {
            Toast.makeText(getActivity(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * With footers enabled, the footer stays only while hasNextPage is true.
     */
    private void updateFooter() {
        if (showFooterView) {
            showFooter(hasNextPage());
        }
    }

    /**
     * A null footerView means no footer is attached, so repeated calls with the same value add or
     * remove nothing.
     */
    protected void showFooter(boolean show) {
        if (show) {
            if (footerView == null) {
                ListView listView = getListView();
                footerView = new SSListViewFooter(getActivity());
                listView.addFooterView(footerView);
            }
        } else {
            if (footerView != null) {
                getListView().removeFooterView(footerView);
                footerView = null;
            }
        }
    }

    public boolean isLoading() {
        return isLoading;
    }

    /**
     * Paging is off unless a subclass overrides this.
     */
    public boolean hasNextPage() {
        return false;
    }

    public void onListViewCellSelected(SSListViewCell cell) {

    }

    public void startActivity(Intent intent) {
        getActivity().startActivity(intent);
    }

    /**
     * The indicator is added as a full-size child only when the root view is a FrameLayout. Hiding
     * removes it from a ViewGroup root and clears the reference.
     */
    public void showActivityIndicator(boolean show) {
        if (show) {
            if (activityIndicator == null) {
                activityIndicator = new SSListViewActivityIndicator(getActivity());
                FrameLayout parentView = (FrameLayout)getView();
                if (parentView instanceof FrameLayout) {
                    parentView.addView(activityIndicator, new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                }
            }
        } else {
            if (activityIndicator != null) {
                ViewGroup parentView = (ViewGroup)getView();
                if (parentView instanceof ViewGroup) {
                    parentView.removeView(activityIndicator);
                }
                activityIndicator = null;
            }
        }
    }
}
