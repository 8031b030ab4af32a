/*
 * The base row model: it creates a plain SSListViewCell and treats any SSListViewCell as reusable
 * for it. It matches search keywords against its ruby text and starts enabled. serialize and
 * deserialize are empty hooks for subclasses.
 */
package com.brarefen.sslib;

import android.content.Context;
import android.view.View;

import java.util.HashMap;

public class SSListViewItem {

    private String ruby;
    private boolean isEnabled;

    public boolean isReusable(View view) {
        return view instanceof SSListViewCell;
    }

    public SSListViewCell createCell(Context ctx, SSListViewActionListener actionListener) {
        SSListViewCell cell = new SSListViewCell(ctx, actionListener);

        return cell;
    }

    public void setRuby(String value) {
        ruby = value;
    }

    public String getRuby() {
        return ruby;
    }

    public void serialize(HashMap<String, Object> hash) {

    }

    public void deserialize(HashMap<String, Object> hash) {

    }

    /**
     * The keyword is matched case-insensitively against the ruby text only.
     */
    public boolean contains(String keyword) {
        return SSString.containsIgnoreCase(ruby, keyword);
    }

    public SSListViewItem() {
        isEnabled = true;
    }


    /**
     * @return the isEnabled
     */
    public boolean isEnabled() {
        return isEnabled;
    }

    /**
     * @param enabled the isEnabled to set
     */
    public void setEnabled(boolean enabled) {
        this.isEnabled = enabled;
    }
}
