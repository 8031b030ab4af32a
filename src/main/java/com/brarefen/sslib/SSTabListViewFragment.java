/*
 * Builds a list whose sectioned data source stacks a header source, a tab bar of titles and the
 * selected tab's content source, and swaps that content source when a tab is selected. Subclasses
 * fill it in by overriding the header, tab count, tab title and per-tab source hooks.
 */
package com.brarefen.sslib;

import android.os.Bundle;

import java.util.ArrayList;

public class SSTabListViewFragment extends SSSingleDataSourceListViewFragment implements SSTabListViewActionListener {
	private SSListViewTabDataSource tabDataSource;
	private int currentTabIndex;
	
	/**
	 * The content source's position: the header source is added first, the tab bar second and the
	 * content third.
	 */
	private final int TAB_DATASOURCE_INDEX = 2; 
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Selection falls back to the first tab whenever the activity is created.
		currentTabIndex = 0;
	}
	
	@Override
	protected SSListViewDataSource createDataSource() {
		SSListViewSectionedDataSource dataSource = new SSListViewSectionedDataSource(getActivity(), this);
		dataSource.addDataSource(createHeaderDataSource());
		ArrayList<String> tabs = new ArrayList<String>();
		// With the default tab count of 0, the tab bar receives an empty title list.
		for(int i=0; i < getNumTabs(); i++) {
			tabs.add(getTabTitle(i));
		}
		tabDataSource = new SSListViewTabDataSource(getActivity(), this, tabs);
		dataSource.addDataSource(tabDataSource);
		dataSource.addDataSource(createTabDataSource(getCurrentTab()));
		return dataSource;
	}

	public SSListViewSectionedDataSource getSectionedDataSource() {
		return (SSListViewSectionedDataSource)getDataSource();
	}
	
	void setCurrentTab(int index) {
		currentTabIndex = index;
		final SSListViewSectionedDataSource dataSource = getSectionedDataSource();
		// Removing and then appending keeps the new content source last, at the same index.
		dataSource.removeDataSource(TAB_DATASOURCE_INDEX);
		final SSListViewDataSource tabDataSource = createTabDataSource(getCurrentTab());
		dataSource.addDataSource(tabDataSource);
		// An empty update pair refreshes the list at once with the new source, before its data
		// loads.
		dataSource.beginUpdateItems();
		dataSource.endUpdateItems();
		tabDataSource.requestReloading(new SSListViewDataSource.SSListViewDataSourceReloadingCompletionHandler() {
			
			@Override
			public void didFinishReloading(Object sender, Throwable error) {
				dataSource.beginUpdateItems();
				dataSource.endUpdateItems();
			}
		});
	}
	
	public int getCurrentTab() {
		return currentTabIndex;
	}
	
	protected SSListViewDataSource createHeaderDataSource() {
		return null;
	}
	
	protected int getNumTabs() {
		return 0;
	}
	
	protected String getTabTitle(int index) {
		return "";
	}
	
	protected SSListViewDataSource createTabDataSource(int index) {
		return null;
	}

	public SSListViewDataSource getCurrentTabDataSource() {
		return getSectionedDataSource().getDataSource(TAB_DATASOURCE_INDEX);
	}

	@Override
	public void onTabListViewTabSelected(int index) {
		SSLog.d(getClass(), String.format("tab=%d", index));
		setCurrentTab(index);
	}
}
