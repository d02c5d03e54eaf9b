/*
 * Static helper that encodes a value as UTF-8 form data for a query string, so "a b&c" becomes
 * "a+b%26c".
 */
package com.evlerix.qtest.bambooplugin.utils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class HttpClientUtils {
    /** URL-encodes a query parameter value as UTF-8. */
    public static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this is not reached in practice.
            throw new IllegalStateException(e);
        }
    }
}
