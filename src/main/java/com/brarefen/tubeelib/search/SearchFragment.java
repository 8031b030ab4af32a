/*
 * Lists the user's saved keywords under a header button that opens an empty video search. The list
 * reloads when the saved search manager's "added" intent arrives. A long press opens a delete
 * menu. After the user confirms, the keyword is removed from storage and then from the list inside
 * a single update batch.
 */
package com.brarefen.tubeelib.search;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.brarefen.sslib.SSAlertDialog;
import com.brarefen.sslib.SSListViewDataSource;
import com.brarefen.sslib.SSListViewItem;
import com.brarefen.sslib.SSSingleDataSourceListViewFragment;
import com.brarefen.tubeelib.Constants;
import com.brarefen.tubeelib.R;
import com.brarefen.tubeelib.database.SavedSearchManager;

public class SearchFragment extends SSSingleDataSourceListViewFragment {

	
	@Override
	public void onSetup() {
		super.onSetup();

		// reload whenever a keyword is saved
		this.setReloadingIntentFilter(new IntentFilter(SavedSearchManager.INTENT_SAVED_SEARCH_MANAGER_ADDED));
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Ads are shown only when the app is not the pro build.
		this.enabledAdView = !Constants.isPro();
	}
	
	@Override
	protected SSListViewDataSource createDataSource() {
		// Only the saved keyword list backs this fragment. The search field section of
		// SearchDataSource is not used here; the header button plays that role.
		return new SavedSearchDataSource(this.getActivity(), this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Long-pressing a row opens the menu inflated in onCreateContextMenu.
		this.registerForContextMenu(getListView());
		
		SearchToolView view = new SearchToolView(getActivity());
		view.searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SearchFragment.this.onSearch();
			}
		});
		// The header sits above the list rows, and its button leads to onSearch.
		this.getListView().addHeaderView(view);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		this.getActivity().getMenuInflater().inflate(R.menu.search_fragment, menu);
	}	
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Android offers a context item to every attached fragment. Returning false when this page
		// is not the current pager page lets the visible fragment handle it.
		if (!isCurrentPageOnPager()) {
			return false;
		}		
		
		boolean ret = false;
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		
		int itemID = item.getItemId();

		if (itemID == R.id.action_delete) {
			// The adapter id of the long-pressed row is passed on, and onDelete uses it as the
			// item position.
			this.onDelete(info.id);
			ret = true;
		}
		else {
			ret = super.onContextItemSelected(item);
		}

		return ret;
	}

	private void onDelete(final long id) {
		final SSListViewDataSource dataSource = this.getDataSource();
		final SSListViewItem item = dataSource.getItem((int)id);
		// Rows other than saved keywords are left alone, and no dialog appears for them.
		if (item instanceof SavedSearchItem) {
			final SavedSearchItem savedSearchItem = (SavedSearchItem)item;
			final SSAlertDialog alert = new SSAlertDialog();
			final String message = this.getActivity().getString(R.string.alert_to_deleting_item, savedSearchItem.getText());
			final String delete = this.getActivity().getString(R.string.button_delete);
			alert.show(this.getFragmentManager(), null, message, delete, new SSAlertDialog.OnClick() {
				
				@Override
				public void onClick(int buttonIndex) {
					// Runs only when the dialog button is pressed. Storage is updated first. The
					// item is then removed inside begin/end so the list refreshes once.
					SavedSearchManager.shared().deleteKeyword(savedSearchItem.getText());
					
					dataSource.beginUpdateItems();
					dataSource.deleteItem(item);
					dataSource.endUpdateItems();
				}
			});
		}
	}
	
	
	private void onSearch() {
		Intent intent = SearchVideoActivity.Intent(this.getActivity(), "");
		this.startActivity(intent);
	}
	
}
