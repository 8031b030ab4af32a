// Stand-in for the Google Play licensing library's Policy (the licence service is not rebuilt).
package com.google.android.vending.licensing;

public interface Policy {
    public static final int LICENSED = 0x0100;
    public static final int NOT_LICENSED = 0x0231;
    public static final int RETRY = 0x0123;
}
