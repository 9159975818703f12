package SelmeVel.net;

import SelmeVel.util.Utils;

/**
 * URL encoding for query values (CLDC has no java.net.URLEncoder). The encoding is always UTF-8.
 */
public class URLEncoder {

    public static String encode(String s, String enc) {
        return Utils.urlEncode(s);
    }
}
