/*
 * Keeps one lazily created shared object that holds an Android Context supplied by the caller and
 * derives the app's visible label from it. setContext must run before getApplicationName, which
 * reads the stored context directly.
 */
package com.brarefen.sslib;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class SSApplication {
	private static SSApplication s_instance;
	private Context context;
	
	/*****************************************************************
	 * Singleton
	 *****************************************************************/
	public static SSApplication shared() {
		// Created on the first call; every later call returns that same object.
		if (s_instance == null)
			s_instance = new SSApplication();
		return s_instance;
	}
	
	/*****************************************************************
	 * Setter
	 *****************************************************************/
	public void setContext(Context context) {
		this.context = context;
	}
	
	/*****************************************************************
	 * Getter
	 *****************************************************************/
	public Context getContext() {
		return this.context;
	}
	
	public String getApplicationName() {
		final PackageManager pm = this.context.getPackageManager();
		final String UNKNOWN_APPLICATION_NAME = "(unknown)";
		String applicationName;
		try {
			// Looks up this app's own package with no flags; if the package manager cannot find
			// it, the label falls back to "(unknown)".
			ApplicationInfo ai = pm.getApplicationInfo(this.context.getPackageName(), 0);
			applicationName = pm.getApplicationLabel(ai).toString();
		} catch (final PackageManager.NameNotFoundException e) {
			applicationName = UNKNOWN_APPLICATION_NAME;
		}
		return applicationName;
	}
}
