/*
 * Gives subclasses a fresh single-entry header map that carries the access token under
 * x-access-token.
 */
package com.ixrovex.android.webservices;

import java.util.HashMap;

public class BaseWS {

    protected final String X_ACCESS_TOKEN = "x-access-token";

    protected HashMap<String, String> getTokenHeader(String token){

        HashMap<String, String> headers = new HashMap<>();

        headers.put(X_ACCESS_TOKEN, token);

        return headers;
    }

}
