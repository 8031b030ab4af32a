/*
 * Runs a list fragment from one data source, which the subclass supplies through createDataSource.
 * The source is created in onCreate, bound as the list adapter while the fragment is added, and
 * loaded on the first onStart. It is cancelled in onStop and released in onDestroy. A reload runs
 * preload first and then asks the source to reload, and results are passed on only while the
 * fragment is still added. An optional intent filter, set before onCreate, makes matching local
 * broadcasts mark the list as needing a reload.
 */
package com.brarefen.sslib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

public abstract class SSSingleDataSourceListViewFragment extends
		SSListViewFragment {
	private SSListViewDataSource dataSource;
	/**
	 * True only after a reload of the current source has finished; onStart uses it to load each
	 * source once.
	 */
	private boolean didLoadDataSource;
	private BroadcastReceiver receiver;
	/**
	 * Must be set before onCreate, because onCreatedDataSource reads it there to register the
	 * receiver.
	 */
	private IntentFilter intentFilter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		resetDataSource();
		onCreatedDataSource();
	}

	public void onCreatedDataSource() {
		if (intentFilter != null) {
			receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					setNeedsToReload(true);
				}
			};
			LocalBroadcastManager.getInstance(getActivity())
					.registerReceiver(receiver, intentFilter);
		}
	}

	public void onDestroyDataSource() {
		if (receiver != null) {
			LocalBroadcastManager.getInstance(getActivity())
					.unregisterReceiver(receiver);
		}
	}

	public void setReloadingIntentFilter(IntentFilter intentFilter) {
		this.intentFilter = intentFilter;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);		
		// Binds the source again here, once the activity exists, so the adapter is set even if the
		// bind in onCreate did nothing.
		attachDataSource();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Skipped after a finished reload, so coming back to the screen keeps the current items; a
		// stop before completion leaves the flag false, so the next start reloads.
		if (!didLoadDataSource) {
			requestReloading();
		}
	}

	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		if (dataSource != null) {
			// Stops in-flight loading but keeps the source, so a later start can reuse it.
			dataSource.cancel();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}	

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The broadcast receiver is unregistered before the source is released and cleared.
		onDestroyDataSource();		
		if (dataSource != null) {
			dataSource.release();
			dataSource = null;
		}
	}

	
	public void resetDataSource() {
		setDataSource(createDataSource());
	}

	public SSListViewDataSource getDataSource() {
		return dataSource;
	}

	public void setDataSource(SSListViewDataSource dataSource) {
		// The previous source is cancelled here; only the current source is released, in
		// onDestroy.
		if (this.dataSource != null) {
			this.dataSource.cancel();
		}

		this.dataSource = dataSource;
		// Cleared so that the next onStart loads the new source.
		didLoadDataSource = false;
		attachDataSource();
		this.dataSource.beginUpdateItems();
		this.dataSource.endUpdateItems();
	}

	protected void attachDataSource() {
		if (isAdded()) {
			dataSource.setContext(getActivity());
			setListAdapter(dataSource);
		}
	}

	@Override
	public boolean isLoading() {
		// Reports loading if either the parent fragment or the data source is loading.
		return super.isLoading() ? true : (dataSource != null ? dataSource
				.isLoading() : false);
	}

	@Override
	public boolean hasNextPage() {
		return dataSource != null ? dataSource.hasNextPage() : false;
	}

	@Override
	protected void requestToReloadContents() {
		didLoadDataSource = false;
		willStartReloading();
		preload(new SSListViewDataSource.SSListViewDataSourceReloadingCompletionHandler() {

			@Override
			public void didFinishReloading(Object sender, Throwable error) {
				// Completions that arrive after the fragment has been removed are dropped.
				if (isAdded()) {
					reloadDataSource();
				}
			}
		});
	}

	@Override
	protected void requestToLoadNextContents() {
		// Needs a data source; this is called on dataSource without a null check.
		dataSource
				.requestNextPage(new SSListViewDataSource.SSListViewDataSourceLoadingNextPageCompletionHandler() {
					@Override
					public void didFinishLoadingNextPage(Object sender,
							Throwable error) {
						if (isAdded()) {
							SSSingleDataSourceListViewFragment.this.didFinishLoadingNextPage(error);
						}
					}
				});
	}

	@Override
	protected void didFinishReloading(Throwable error) {
		super.didFinishReloading(error);
		didLoadDataSource = true;
	}

	/**
	 * The default completes at once with no error. Subclasses can override it to do work before
	 * the source reloads, and the error they report is not passed on by requestToReloadContents.
	 */
	protected void preload(
			SSListViewDataSource.SSListViewDataSourceReloadingCompletionHandler handler) {
		handler.didFinishReloading(null, null);
	}

	protected void reloadDataSource() {
		dataSource
				.requestReloading(new SSListViewDataSource.SSListViewDataSourceReloadingCompletionHandler() {
					@Override
					public void didFinishReloading(Object sender,
							Throwable error) {
						if (isAdded()) {
							SSSingleDataSourceListViewFragment.this.didFinishReloading(error);
						}
					}
				});
	}

	protected abstract SSListViewDataSource createDataSource();
}
