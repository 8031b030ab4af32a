/*
 * Turns a JSON response into list items. The response must be a top-level JSON array; each element
 * is read as a JSONObject and passed to itemFromObject, and only its non-null results are kept.
 * Errors are logged at debug level instead of thrown, so a non-array response adds nothing, while
 * a bad element stops reading and keeps the items read before it.
 */
package com.brarefen.sslib;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SSJsonDataSourceFetcher extends SSHttpDataSourceFetcher
{
	public String feedTag = "feed";
	public String entryTag = "entry";

	public SSJsonDataSourceFetcher(Context context, SSListViewActionListener actionListener, String URL) {
		super(context, actionListener, URL);
	}

	public SSJsonDataSourceFetcher(Context context)
	{
		this(context, null);
	}

	public SSJsonDataSourceFetcher(Context context, SSListViewActionListener actionListener)
	{
		this(context, actionListener, null);
	}

	@Override
	protected void insertResponseDataToItems(String response, ArrayList<SSListViewItem> itemsTobeLoaded) {
		try {
			JSONArray json = new JSONArray(response);
			ArrayList<SSListViewItem> list = readFeed(json);
			itemsTobeLoaded.addAll(list);
		} catch (Throwable e) {
			// Catching here lets the reload still complete successfully, just with fewer or no
			// items.
			SSLog.d(getClass(), e.toString());
		}
	}

	public ArrayList<SSListViewItem> readFeed(JSONArray json) {
		ArrayList<SSListViewItem> entries = new ArrayList<SSListViewItem>();
		try {
			int count = json.length();
			for (int i = 0; i < count; i++) {
				// Throws JSONException when an element is not an object, which ends the loop
				// early.
				JSONObject entry = json.getJSONObject(i);
				SSListViewItem item = itemFromObject(entry);
				if (item != null) {
					entries.add(item);
				}
			}
		} catch (JSONException e) {
			SSLog.d(getClass(), e.toString());
		}

		return entries;
	}

	/**
	 * Returns null in this base version, so no items are produced unless a subclass overrides it.
	 */
	public SSListViewItem itemFromObject(Object object) {
		return null;
	}
}
