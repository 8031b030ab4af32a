// Stand-in for the Facebook SDK 3 FacebookRequestError (a sign-in service, not rebuilt).
package com.facebook;

public class FacebookRequestError {
    private String errorMessage;

    FacebookRequestError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
