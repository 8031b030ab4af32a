/*
 * Describes a list row that adds an image source to its parent's text: an image URI, an image
 * resource id, and stub and error resource ids. It pairs a reuse check with creation of an
 * SSListViewImageTextCell. serialize and deserialize write and read these four values under fixed
 * string keys in a shared map, after the parent's own fields, so both sides must use identical
 * keys.
 */
package com.brarefen.sslib;

import android.content.Context;
import android.view.View;

import java.util.HashMap;

public class SSListViewImageTextItem extends SSListViewTextItem {

	private String imageUri;
	private int imageResID;
	private int stubImageResID;
	private int errorImageResID;


	public void setImageUri(String value) {
		imageUri = value;
	}

	public String getImageUri() {
		return imageUri;
	}

	public void setImageResID(int value) {
		imageResID = value;
	}

	public int getImageResID() {
		return imageResID;
	}

	public void setStubImageResID(int value) {
		stubImageResID = value;
	}

	public int getStubImageResID() {
		return stubImageResID;
	}

	public void setErrorImageResID(int value) {
		errorImageResID = value;
	}

	public int getErrorImageResID() {
		return errorImageResID;
	}

	@Override
	public boolean isReusable(View view) {
		return view instanceof SSListViewImageTextCell;
	}

	@Override
	public SSListViewImageTextCell createCell(Context ctx, SSListViewActionListener actionListener) {
		SSListViewImageTextCell cell = new SSListViewImageTextCell(ctx, actionListener);

		return cell;
	}

	@Override
	public void serialize(HashMap<String, Object> hash) {
		super.serialize(hash);

		hash.put("imageUri", imageUri);
		hash.put("imageResID", imageResID);
		hash.put("stubImageResID", stubImageResID);
		hash.put("errorImageResID", errorImageResID);
	}

	@Override
	public void deserialize(HashMap<String, Object> hash) {
		super.deserialize(hash);

		imageUri = (String) hash.get("imageUri");
		// Each id is cast to Integer and unboxed, so a map lacking one of these keys throws
		// NullPointerException; serialize always stores all four.
		imageResID = (Integer) hash.get("imageResID");
		stubImageResID = (Integer) hash.get("stubImageResID");
		errorImageResID = (Integer) hash.get("errorImageResID");
	}
}
