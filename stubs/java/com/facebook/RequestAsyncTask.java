// Stand-in for the Facebook SDK 3 RequestAsyncTask (a sign-in service, not rebuilt).
package com.facebook;

import android.os.AsyncTask;

/**
 * The SDK's task takes several requests and yields a List<Response>; this one runs a single
 * Request.
 */
public class RequestAsyncTask extends AsyncTask<Void, Void, Response> {
    private Request request;

    public RequestAsyncTask(Request request) {
        this.request = request;
    }

    @Override
    protected Response doInBackground(Void... params) {
        return request.executeAndWait();
    }

    @Override
    protected void onPostExecute(Response response) {
        request.complete(response);
    }
}
