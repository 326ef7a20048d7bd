package com.draravio.ad.adsdk.net.net;

/**
 * Outcome of an HttpUtility call: the HTTP status (or one of its CALLRESULT codes) and the body
 * or error text.
 */
public class HttpCallResult {

    public int state;
    public String result;
}
