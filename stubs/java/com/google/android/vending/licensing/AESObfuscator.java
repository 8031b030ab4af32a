// Stand-in for the Google Play licensing library's obfuscator (the licence service is not rebuilt).
package com.google.android.vending.licensing;

public class AESObfuscator {
    /**
     * All three arguments are ignored here; the library builds its AES key from them.
     */
    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
