/*
 * Model for a plain text row: it stores one string, builds or reuses SSListViewTextCell views,
 * writes the text into the payload map alongside the base fields, and widens keyword search to
 * cover the text.
 */
package com.brarefen.sslib;

import android.content.Context;
import android.view.View;

import java.util.HashMap;

public class SSListViewTextItem extends SSListViewItem {
	
	private String text;
	
	@Override
	public boolean isReusable(View view) {
		return view instanceof SSListViewTextCell;
	}
	
	@Override
	public SSListViewTextCell createCell(Context context, SSListViewActionListener actionListener) {

		//+ Create Cell
		SSListViewTextCell cell = new SSListViewTextCell(context, actionListener);
		//- Create Cell
		
		return cell;
	}
	
	public void setText(String text) {
		this.text = text;
	}
	
	public String getText() {
		return text;
	}
	
	@Override
	public void serialize(HashMap<String, Object> payload) {
		super.serialize(payload);
		
		payload.put("text", text);
	}
	
	@Override
	public void deserialize(HashMap<String, Object> payload) {
		super.deserialize(payload);
		
		text = (String) payload.get("text");
	}
	
	@Override
	public boolean contains(String keyword) {
		// Base-class fields are checked first, so a match there returns true before the text is
		// looked at; otherwise the text is compared ignoring case.
		if (super.contains(keyword)) {
			return true;
		}
		
		if (SSString.containsIgnoreCase(text, keyword)) {
			return true;
		}
		
		return false;
	}
}
