// Stand-in for the Facebook SDK 3 Request (a sign-in service, not rebuilt): a Graph post succeeds
// and what was posted is kept in POSTED.
package com.facebook;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class Request {
    public interface Callback {
        public void onCompleted(Response response);
    }

    public static final List<Bundle> POSTED = new ArrayList<Bundle>();
    private Session session;
    private Bundle parameters;
    private HttpMethod httpMethod;
    private Callback callback;

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.session = session;
        this.parameters = parameters;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    Response executeAndWait() {
        if (session == null || !session.isOpened()) {
            return new Response(new FacebookRequestError("The session is not open."));
        }
        if (httpMethod == HttpMethod.POST) {
            POSTED.add(parameters);
        }
        return new Response(null);
    }

    void complete(Response response) {
        if (callback != null) {
            callback.onCompleted(response);
        }
    }
}
