/*
 * Screen that hosts video search results through its layout. The static Intent factory is how the
 * other classes open it with a keyword.
 */
package com.brarefen.tubeelib.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.brarefen.tubeelib.BaseActivity;
import com.brarefen.tubeelib.R;

public class SearchVideoActivity extends BaseActivity {

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.search_video_activity);
	}	
	
	public static Intent Intent(Context context, String keyword) {
		Intent intent = new Intent(context, SearchVideoActivity.class);
		// SearchVideoFragment.readIntent reads this "keyword" extra back, unless the intent is a
		// system search action.
		intent.putExtra("keyword", keyword);
		return intent;
	}
}
