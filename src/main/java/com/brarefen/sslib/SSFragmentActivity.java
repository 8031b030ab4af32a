/*
 * Base activity that turns on the action bar's Up button, reports start and stop to EasyTracker
 * analytics, sends Up to the app's launcher activity, and forwards account-related activity
 * results to SSAccountManager.
 */
package com.brarefen.sslib;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;

import com.google.analytics.tracking.android.EasyTracker;

public class SSFragmentActivity extends FragmentActivity {

	/*****************************************************************
	 * Overrided
	 *****************************************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	// analytics
	@Override
	protected void onStart() {
		super.onStart();
		// Paired with activityStop in onStop so each visible period is reported.
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}
	
	// actionbar back
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		case android.R.id.home:
			try {
				// Up restarts the launcher activity, found from the package's own launch intent,
				// with CLEAR_TOP, which clears activities above an existing instance in the task.
				Intent launchIntent = this.getPackageManager().getLaunchIntentForPackage(this.getPackageName());
				String className = launchIntent.getComponent().getClassName();
				Class<?> c = Class.forName(className);
				Intent intent = new Intent(this, c);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				this.startActivity(intent);
			} catch (Exception e) {
				SSLog.e(this.getClass(), e.toString());
			}
			// The Up event counts as handled even when navigation failed and only a log was
			// written.
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case SSAccountManager.REQUEST_CODE_CHOOSE_ACCOUNT:
		// Request code 2 follows the same account manager route as the choose-account code.
		case 2:
			SSAccountManager.shared().handleActivityResult(this, requestCode, resultCode, data);
			break;
		case SSAccount.REQUEST_CODE_AUTHORIZE:
			SSAccountManager.shared().currentAccount().handleAuthorizeResult(this, resultCode, data);
			break;
		default:
			// Other request codes go to FragmentActivity so it can pass them on to its fragments.
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}
}
