/*
 * Base fragment giving subclasses two hooks that run on attach to an activity: onSetup first, then
 * readIntent with that activity's launching Intent. Both do nothing by default.
 */
package com.brarefen.sslib;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

public class SSFragment extends Fragment {
	/*****************************************************************
	 * Overridable
	 *****************************************************************/
	protected void onSetup() {
		;
	}
	
	protected void readIntent(Intent intent) {
		;
	}
	
	/*****************************************************************
	 * Overrided
	 *****************************************************************/
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.onSetup();
		this.readIntent(activity.getIntent());
	}
}
