/*
 * Sends the SDK's server requests through one shared asynchronous HTTP client. upgrade is a GET to
 * the upgrade url. init, login, reg and payment are POSTs of the given params under the api base.
 * The urls are read from Config's non-final fields at each call, so a changed API_URL takes effect
 * on the next request.
 */
package com.pt.sdk.lib.core;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/** The SDK server's requests; each reply arrives on the caller's looper through its handler. */
public class API {

    private static final AsyncHttpClient client = new AsyncHttpClient();

    public static void upgrade(AsyncHttpResponseHandler handler) {
        client.get(Config.UPGRADE_URL, handler);
    }

    public static void init(RequestParams params, AsyncHttpResponseHandler handler) {
        client.post(Config.API_URL + "/init", params, handler);
    }

    public static void login(RequestParams params, AsyncHttpResponseHandler handler) {
        client.post(Config.API_URL + "/login", params, handler);
    }

    public static void reg(RequestParams params, AsyncHttpResponseHandler handler) {
        client.post(Config.API_URL + "/reg", params, handler);
    }

    public static void payment(RequestParams params, AsyncHttpResponseHandler handler) {
        client.post(Config.API_URL + "/payment", params, handler);
    }
}
