/*
 * Runs a handler's work off the main thread through AsyncTask, then hands either its result or the
 * Throwable it threw back to the handler in onPostExecute. Two static helpers wrap a Runnable: one
 * runs it in the background and the other runs it after an empty background step. Tasks are
 * normally queued on one two-thread pool that all instances share, created on first use.
 * executeOnExecutorWithHandler is where the handler and failure flag are set, so the AsyncTask
 * overrides below depend on a task being started through it.
 */
package com.brarefen.sslib;

import android.os.AsyncTask;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class SSAsyncTask<T> extends AsyncTask<Void, Void, T> {
	private int NUM_THREADS = 2;
	private static Executor defaultExecutor;
	private SSAsyncTaskHandler<T> handler;
	private Throwable e;
	private Boolean failure;
	
	/*****************************************************************
	 * Init
	 *****************************************************************/
	// Do the runnable in background
	public static void doInBackground(final Runnable runnable) {
		// Nothing comes back to the caller; a Throwable from the runnable is only logged.
		final SSAsyncTask<Object> asyncTask = new SSAsyncTask<Object>();
		asyncTask.executeOnBackground(new SSAsyncTaskHandler<Object>() {
			@Override
			public Object doInBackground() throws Throwable {
				runnable.run();
				return null;
			}

			@Override
			public void onComplete(Object result) {
				;
			}

			@Override
			public void onFailure(Throwable e) {
				SSLog.e(SSAsyncTask.class, e.toString());
			}
		});
	}
	
	// Do the runnable in the main thread
	public static void doInMainThread(final Runnable runnable) {
		final SSAsyncTask<Object> asyncTask = new SSAsyncTask<Object>();
		// The background step does nothing, so onComplete runs the runnable on the thread where
		// AsyncTask delivers results, the main thread.
		asyncTask.executeOnBackground(new SSAsyncTaskHandler<Object>() {
			@Override
			public Object doInBackground() throws Throwable {
				return null;
			}

			@Override
			public void onComplete(Object result) {
				runnable.run();
			}

			@Override
			public void onFailure(Throwable e) {
				SSLog.e(SSAsyncTask.class, e.toString());
			}
		});
	}

	/*****************************************************************
	 * Getter
	 *****************************************************************/
	public Executor getDefaultExecutor() {
		if (defaultExecutor == null) {
			// The pool is static but its size comes from an instance field, so the count read on
			// the first call fixes the size for every task.
			defaultExecutor = Executors.newFixedThreadPool(this.NUM_THREADS);
		}
		return defaultExecutor;
	}
	
	/*****************************************************************
	 * Actions
	 *****************************************************************/
	public void executeOnExecutorWithHandler(Executor exec, SSAsyncTaskHandler<T> handler) {
		// Cleared before execution because onPostExecute reads this flag to choose between
		// onComplete and onFailure.
		this.failure = false;
		this.handler = handler;
		this.executeOnExecutor(exec, new Void[] {});
	}
	
	public void executeOnBackground(SSAsyncTaskHandler<T> handler) {
		this.executeOnExecutorWithHandler(this.getDefaultExecutor(), handler);
	}
	
	/*****************************************************************
	 * AsyncTask
	 *****************************************************************/
	protected void onPostExecute(T result) {
		if (!this.failure)
			this.handler.onComplete(result);
		else
			this.handler.onFailure(this.e);
	}

	@Override
	protected T doInBackground(Void... params) {
		T result;
		try {
			result = this.handler.doInBackground();
		} catch (Throwable e) {
			// The Throwable is kept rather than rethrown, so AsyncTask still reaches
			// onPostExecute, which then routes it to onFailure with a null result.
			this.failure = true;
			this.e = e;
			result = null;
		}
		return result;
	}
}
