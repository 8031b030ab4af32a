package com.brarefen.sslib;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Presents several child data sources as one flat list, with sections in the order they were
 * added. The base class list is rebuilt from the children, so changes made directly on a child
 * appear only after endUpdateItems.
 */
public class SSListViewSectionedDataSource extends SSListViewDataSource {
	
	private int numLoading;
	private Throwable loadingError;
	public SSListViewActionListener actionListener;
	private ArrayList<SSListViewDataSource> dataSources;
	
	public SSListViewSectionedDataSource(Context context) {
		this(context, null);
	}
	
	public SSListViewSectionedDataSource(Context context, SSListViewActionListener actionListener) {
		super(context, actionListener);
		
		this.actionListener = actionListener;
		this.dataSources = new ArrayList<SSListViewDataSource>();
	}
	
	/**
	 * DataSource 의 개수를 반환한다.
	 * @return DataSource 의 개수
	 */
	public int getNumSections() {
		return dataSources.size();
	}
	
	/**
	 * DataSource 를 추가한다.
	 * @param dataSource DataSource
	 */
	public void addDataSource(SSListViewDataSource dataSource) {
		dataSources.add(dataSource);
	}
	
	/**
	 * DataSource 를 삭제한다.
	 * @param section DataSource 의 번호
	 */
	public void removeDataSource(int section) {
		if (section >= 0 && section < dataSources.size()) {
			dataSources.remove(section);
		}
	}
	
	/**
	 * Position 이 어떤 DataSource 에 위치하는지 확인한다.
	 * @param position 전체 목록에서의 위치
	 * @return 존재하는 DataSource 와 인덱스 SSSectionIndex
	 */
	public SSSectionIndex getSectionIndex(int position) {
		// Maps a flat position to a section and an index by subtracting each section's count in
		// turn. Example: counts 3, 0 and 5 with position 4 give section 2, index 1, and the empty
		// section is passed over. Returns null at or past the total count.
		SSSectionIndex sectionIndex = null;
		
		int section = 0;
		
		for (int i = 0, size = dataSources.size(); i < size; i++) {
			SSListViewDataSource dataSource = dataSources.get(i);
			int count = dataSource.getCount();
			
			if (position < count) {
				sectionIndex = new SSSectionIndex(section, position);
				break;
			}
			
			section++;
			position -= count;
		}
		
		return sectionIndex;
	}
	
	/**
	 * DataSource 와 해당 DataSource 내의 인덱스를 통하여 Index 값을 반환한다.
	 * @param section DataSource 의 번호
	 * @param index 해당 DataSource 안에 위치한 Index
	 * @return Index 값
	 */
	public int getPosition(int section, int index) {
		// Does the reverse of getSectionIndex by adding up the counts of all earlier sections.
		// Example: counts 3, 0 and 5 with section 2, index 1 give 4. The index is not checked
		// against the section's count.
		int position = 0;
		
		for (int i = 0; i < section; i++) {
			SSListViewDataSource dataSource = dataSources.get(i);
			position += dataSource.getCount();
		}
		
		return position + index;
	}
	
	/**
	 * 해당 아이템이 존재하는 DataSource 를 찾아 그 DataSource 내의 전체 중 몇번째 인지 반환한다.
	 * @return Index 값
	 */
	@Override
	public int getPosition(SSListViewItem item) {
		// The first section that holds the item wins, and the counts of the sections before it are
		// added. Returns -1 when no child holds it.
		int position = -1;
		int count = 0;
		
		for (int i = 0, size = dataSources.size(); i < size; i++) {
			SSListViewDataSource dataSource = dataSources.get(i);
			
			int index = dataSource.getPosition(item);
			
			if (index != -1) {
				position = index + count;
				break;
			}
			
			count += dataSource.getCount();
		}
		
		return position;
	}
	
	/**
	 * Index 를 통해 DataSource 를 반환한다.
	 * @return DataSource
	 */
	public SSListViewDataSource getDataSource(int section) {
		// Returns null past the last section.
		return dataSources.size() > section ? dataSources.get(section) : null;
	}
	
	/**
	 * DataSource 와 해당 DataSource 내의 인덱스를 통하여 그 Index 에 해당하는 Item 을 반환한다.
	 * @param section DataSource 의 번호
	 * @param index 해당 DataSource 안에 위치한 Index
	 * @return Item
	 */
	public SSListViewItem getItem(int section, int index) {
		SSListViewDataSource dataSource = getDataSource(section);
		
		if (dataSource != null) {
			return dataSource.getItem(index);
		}
		
		return null;
	}
	
	/**
	 * Index 를 통해 그 Index 에 해당하는 Item 을 반환한다.
	 * @param index Index
	 * @return Item
	 */
	@Override
	public SSListViewItem getItem(int index) {
		SSSectionIndex sectionIndex = getSectionIndex(index);
		
		if (sectionIndex != null) {
			return getItem(sectionIndex.section, sectionIndex.index);
		}
		
		return null;
	}
	
	/**
	 * Index 를 통해 해당 View 를 반환한다.
	 * @param index Index
	 * @param reusable View
	 * @param parent View
	 * @return View
	 */
	@Override
	public View getView(int index, View reusable, ViewGroup parent) {
		SSListViewItem item = getItem(index);
		
		// A new cell is built when no view is offered or the offered view cannot show this item.
		// Otherwise the view is reused and only its item is replaced.
		if (reusable == null || (item != null ? !item.isReusable(reusable) : false)) {
			reusable = item.createCell(getContext(), actionListener);
		}
		
		SSListViewCell cell = (SSListViewCell) reusable;
		cell.setItem(item);
		
		return reusable;
	}
	
	/**
	 * Item 을 추가한다.
	 * @param item Item
	 * @param index Index
	 */
	public void insertItem(SSListViewItem item, int section, int index) {
		SSListViewDataSource dataSource = getDataSource(section);
		
		// Updates both the child and the flat list, so no rebuild is needed. An unknown section is
		// ignored.
		if (dataSource != null) {
			dataSource.insertItem(item, index);
			insert(item, getPosition(section, index));
		}
	}
	
	/**
	 * 여러 개의 Item 을 추가한다.
	 * @param items 
	 * @param index Index of First Item
	 */
	public void insertItems(ArrayList<SSListViewItem> items, int section,  int index) {
		for (SSListViewItem item : items) {
			// Each item goes one index after the previous one, so the given order is kept inside
			// the section.
			insertItem(item, section, index++);
		}
	}
	
	/**
	 * Item 을 삭제한다.
	 * @param item
	 */
	@Override
	public void deleteItem(SSListViewItem item) {
		int position = getPosition(item);
		deleteItem(position);
	}
	
	/**
	 * Index 가 가리키는 Item 을 삭제한다.
	 * @param index Index of Item
	 */
	@Override
	public void deleteItem(int index) {
		SSSectionIndex sectionIndex = getSectionIndex(index);
		
		if (sectionIndex != null) {
			SSListViewDataSource dataSource = getDataSource(sectionIndex.section);
			// Removes the item from the flat list before the child deletes it, because the item is
			// looked up through the child.
			remove(dataSource.getItem(sectionIndex.index));
			dataSource.deleteItem(sectionIndex.index);
		}
	}
	
	private void updateItems() {
		clear();
		
		for (int i = 0, size = dataSources.size(); i < size; i++) {
			SSListViewDataSource dataSource = dataSources.get(i);
			
			for (int j = 0, count = dataSource.getCount(); j < count; j++) {
				add(dataSource.getItem(j));
			}
		}
	}
	
	@Override
	public void beginUpdateItems() {
		super.beginUpdateItems();
	}
	
	@Override
	public void endUpdateItems() {
		// Rebuilds the flat list from the children before the base class finishes the update.
		updateItems();
		
		super.endUpdateItems();
	}
	
	@Override
	public boolean requestReloading(final SSListViewDataSourceReloadingCompletionHandler completionHandler) {
		int numSections = getNumSections();
		
		// numLoading counts the children that have not reported yet, and the last error reported
		// wins. The combined handler fires once, after every child has reported and none is
		// loading, and only then is the flat list rebuilt.
		numLoading = numSections;
		loadingError = null;
		
		if (numSections == 0) {
			// With no sections, the handler is called at once and the loop does nothing.
			didFinishReloading(null, completionHandler);
		}
		
		for (int i = 0; i < numSections; i++) {
			SSListViewDataSource dataSource = dataSources.get(i);
			
			dataSource.requestReloading(new SSListViewDataSourceReloadingCompletionHandler() {
				@Override
				public void didFinishReloading(Object object, Throwable error) {
					--numLoading;
					if (error != null) {
						loadingError = error;
					}
					
					if (!isLoading() && numLoading == 0) {
						beginUpdateItems();
						endUpdateItems();
						
						SSListViewSectionedDataSource.this.didFinishReloading(loadingError, completionHandler);
					}
				}
			});
		}
		
		return true;
	}
	
	@Override
	public boolean requestNextPage(final SSListViewDataSourceLoadingNextPageCompletionHandler completionHandler) {
		int numSections = getNumSections();
		
		if (numSections > 0) {
			// Only the last section loads pages, because items appended there stay at the end of
			// the flat list.
			SSListViewDataSource dataSource = dataSources.get(numSections - 1);
			
			dataSource.requestNextPage(new SSListViewDataSourceLoadingNextPageCompletionHandler() {
				@Override
				public void didFinishLoadingNextPage(Object object, Throwable error) {
					// The rebuild runs on both success and failure, and the child's error is
					// passed on unchanged.
					beginUpdateItems();
					endUpdateItems();
					
					SSListViewSectionedDataSource.this.didFinishLoadingNextPage(null, error, completionHandler);
				}
			});
		} else {
			didFinishLoadingNextPage(null, null, completionHandler);
		}
		
		return true;
	}
	
	/**
	 * callback 을 처리한다.
	 */
	@Override
	public void didFinishReloading(Throwable error, SSListViewDataSourceReloadingCompletionHandler completionHandler) {
		if (completionHandler != null) {
			completionHandler.didFinishReloading(this, error);
		}
	}
	
	/**
	 * callback 을 처리한다.
	 */
	@Override
	public void didFinishLoadingNextPage(ArrayList<SSListViewItem> items, Throwable error, SSListViewDataSourceLoadingNextPageCompletionHandler completionHandler) {
		if (completionHandler != null) {
			completionHandler.didFinishLoadingNextPage(this, error);
		}
	}
	
	@Override
	public void release() {
		super.release();
		
		int numSections = getNumSections();
		
		for (int i = 0; i < numSections; i++) {
			SSListViewDataSource dataSource = dataSources.get(i);
			dataSource.release();
		}
	}
	
	@Override
	public void cancel() {
		super.cancel();
		
		int numSections = getNumSections();
		
		for (int i = 0; i < numSections; i++) {
			SSListViewDataSource dataSource = dataSources.get(i);
			dataSource.cancel();
		}
	}
	
	@Override
	public boolean isLoading() {
		// Counts as loading while any child is loading.
		int numSections = getNumSections();
		
		for (int i = 0; i < numSections; i++) {
			SSListViewDataSource dataSource = dataSources.get(i);
			
			if (dataSource.isLoading()) {
				return true;
			}
		}
		
		return false;
	}
	
	@Override
	public boolean hasNextPage() {
		int numSections = getNumSections();
		
		// Paging follows the last section only, so with no sections there is no next page.
		if (numSections == 0) {
			return false;
		} else {
			SSListViewDataSource dataSource = dataSources.get(numSections - 1);
			return dataSource.hasNextPage();
		}
	}
	
	/**
	 * A section number and an index inside that section.
	 */
	public class SSSectionIndex {
		public int section;
		public int index;
		
		public SSSectionIndex(int section, int index) {
			super();
			this.section = section;
			this.index = index;
		}
	}
}
