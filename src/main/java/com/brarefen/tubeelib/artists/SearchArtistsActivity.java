/*
 * Activity that only inflates the artist search layout; its static factory builds the intent that
 * opens it with a starting keyword.
 */
package com.brarefen.tubeelib.artists;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.brarefen.tubeelib.BaseActivity;
import com.brarefen.tubeelib.R;

public class SearchArtistsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_artists_activity);
	}
	/**
	 * The keyword goes in the "keyword" extra, which SearchArtistsFragment.readIntent reads when
	 * the intent is not a system search action.
	 */
	public static Intent Intent(Context context, String keyword){
		Intent intent = new Intent(context,SearchArtistsActivity.class);
		intent.putExtra("keyword", keyword);
		return intent;
	}
}
