// Stand-in for the Facebook SDK 3 Response (a sign-in service, not rebuilt).
package com.facebook;

public class Response {
    private FacebookRequestError error;

    Response(FacebookRequestError error) {
        this.error = error;
    }

    public FacebookRequestError getError() {
        return error;
    }
}
