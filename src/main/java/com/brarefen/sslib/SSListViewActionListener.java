/*
 * Callbacks a list uses to report cell selection and start activities.
 */
package com.brarefen.sslib;

import android.content.Intent;

public interface SSListViewActionListener {
	public void onListViewCellSelected(SSListViewCell listViewCell);
	public void startActivity(Intent intent);
}
