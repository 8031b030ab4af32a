/*
 * Activity that shows the OAuth web view layout; its static Intent helper builds the launch
 * intent, packing the consumer key, consumer secret key and callback URL as string extras.
 */
package com.brarefen.sslib;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.brarefen.tubeelib.R;

public class SSOAuthWebViewActivity extends SSFragmentActivity {
	
	public static Intent Intent(Context context, String consumerKey, String consumerSecretKey, String callbackURL) {
		Intent intent = new Intent(context, SSOAuthWebViewActivity.class);
		intent.putExtra("consumerKey", consumerKey);
		intent.putExtra("consumerSecretKey", consumerSecretKey);
		intent.putExtra("callbackURL", callbackURL);
		
		return intent;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.ss_oauth_web_view_activity);
	}
}
