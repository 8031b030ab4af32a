// Stand-in for the Facebook SDK 3 (a sign-in service, not rebuilt).
package com.facebook;

/**
 * The SDK also has a CREATED_TOKEN_LOADED state, so these ordinals do not match the SDK's.
 */
public enum SessionState {
    CREATED, OPENING, OPENED, OPENED_TOKEN_UPDATED, CLOSED_LOGIN_FAILED, CLOSED
}
