/*
 * Provides static string helpers: clock-style formatting of a seconds count, a hex MD5 digest, URL
 * form encoding, XML text escaping and a case-insensitive contains check. The digest, encoding and
 * escaping helpers return null when they catch a failure instead of throwing it.
 */
package com.brarefen.sslib;

import android.annotation.SuppressLint;
import android.util.Xml;

import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Locale;

import org.xmlpull.v1.XmlSerializer;

public class SSString {

    @SuppressLint("DefaultLocale")
    public static String stringForDuration(long duration, boolean showHourZero) {
        int secs = (int) (duration % 60);
        int mins = (int) ((duration / 60) % 60);
        int hours = (int) ((duration / 60) / 60);
        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, mins, secs);
        }
        else {
            if (showHourZero) {
                return String.format("%02d:%02d", mins, secs);
            }
            else {
                return String.format("%2d:%02d", mins, secs);
            }
        }
    }

    public static String getMD5(String input) {
        String result = null;
        try {
            byte[] bytesOfMessage = input.getBytes("UTF-8");

            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] hash = md.digest(bytesOfMessage);
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < hash.length; i++) {
                // Masking with 0xff drops the sign, and bytes below 0x10 get a leading zero, so
                // each byte yields two hex digits and the digest yields 32 characters.
                if ((0xff & hash[i]) < 0x10)
                    hexString.append("0" + Integer.toHexString((0xFF & hash[i])));
                else
                    hexString.append(Integer.toHexString(0xFF & hash[i]));
            }
            return new String(hexString);
        } catch (Exception e) {
        }
        // Reached only when an exception was caught, so the result is null.
        return result;
    }
    public static String encodeURL(String url) {
        String encodedURL = null;
        try {
            // Uses form encoding, so a space becomes '+' rather than %20.
            encodedURL = URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            SSLog.e(SSString.class, e.toString());
        }
        return encodedURL;
    }

    public static String escapeXML(String text) {
        XmlSerializer xmlSerializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        String result = null;
        try {
            xmlSerializer.setOutput(writer);
            // Without startDocument, the output holds only the escaped text, with characters such
            // as < and & turned into entities.
            xmlSerializer.text(text);
            xmlSerializer.flush();
            result = writer.toString();
        } catch (Exception e) {
            SSLog.e(SSString.class, e.getLocalizedMessage());
        }
        return result;
    }

    /**
     * A null a gives false and a null b gives true; Locale.US lowercasing keeps the match
     * independent of the device language.
     */
    public static boolean containsIgnoreCase(String a, String b) {
        if (a == null) {
            return false;
        } else if (b == null) {
            return true;
        } else {
            return a.toLowerCase(Locale.US).contains(b.toLowerCase(Locale.US));
        }
    }

}
