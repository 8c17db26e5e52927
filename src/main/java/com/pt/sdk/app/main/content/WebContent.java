/*
 * Shows a web page inside the SDK content framework. init binds the views and configures the
 * WebView for zoom, JavaScript and no caching. It then reads a title and URL from the arguments,
 * passes the URL through SDKProxy.cryptUrl and loads it. A WebViewClient sends links ending in apk
 * or starting with mqqwpa or tel to other activities through intents, and a WebChromeClient drives
 * the progress bar. The back button steps through the WebView history; init needs getArguments()
 * to hold KEY_TITLE and KEY_URL.
 */
package com.pt.sdk.app.main.content;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pt.sdk.app.main.R;
import com.pt.sdk.app.main.utils.JavaScriptInterface;
import com.pt.sdk.lib.Logger;
import com.pt.sdk.lib.core.SDKProxy;
import com.pt.sdk.lib.core.content.IContent;
import com.pt.sdk.lib.utils.UIManager;

public class WebContent extends IContent {
    private static final String TAG = "WebContent";
    private WebView el_web_content;
    private TextView el_web_title;
    private ImageView el_web_back;
    private ProgressBar el_web_progress;
    /**
     * Holds the URL after cryptUrl, not the raw argument; canBack compares incoming URLs against
     * it.
     */
    private String url = "";

    @Override
    protected int getLayoutId() {
        return R.layout.sdk_content_web;
    }

    @Override
    protected void init() {
        el_web_content = findWebView(R.id.el_web_content);
        el_web_title = findTextView(R.id.el_web_title);
        el_web_back = findImageView(R.id.el_web_back);
        el_web_progress = (ProgressBar) findViewById(R.id.el_web_progress);
        WebSettings settings = el_web_content.getSettings();
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        // LOAD_NO_CACHE makes each load go to the network instead of the WebView cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Page scripts reach this object under the global name JavaScriptInterface.
        el_web_content.addJavascriptInterface(new JavaScriptInterface(getActivity()), "JavaScriptInterface");
        el_web_content.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true tells the WebView this method handled the URL. The three special
                // cases keep true, and only other URLs fall back to the default decision.
                boolean flag = true;
                // A URL ending in apk is handed to the system through ACTION_VIEW instead of being
                // rendered in the page.
                if (url.endsWith("apk")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } else if (url.startsWith("mqqwpa")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // Only this branch guards startActivity: if no activity takes the intent, the
                    // exception is caught and a toast from a string resource is shown.
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        UIManager.toast(getString(2030305314));
                    }
                } else if (url.startsWith("tel")) {
                    // ACTION_DIAL opens the dialer with the number filled in, so the user still
                    // places the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                } else {
                    flag = super.shouldOverrideUrlLoading(view, url);
                }
                return flag;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        el_web_content.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden, and any lower value shows it again, so a new
                // navigation brings it back.
                if (newProgress == 100) {
                    el_web_progress.setVisibility(View.GONE);
                } else {
                    el_web_progress.setVisibility(View.VISIBLE);
                    el_web_progress.setProgress(newProgress);
                }
            }
        });
        el_web_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // With no history the click does nothing and the page stays open.
            if (el_web_content.canGoBack()) {
                el_web_content.goBack();
            }
            }
        });

        String title = getArguments().getString("KEY_TITLE");
        url = getArguments().getString("KEY_URL");
        url = SDKProxy.getInstance().cryptUrl(url);
        el_web_content.loadUrl(url);
        el_web_title.setText(title);
    }

    /**
     * Hides the back button when the given URL equals the stored start URL and shows it otherwise.
     * For example, the stored value "a" with the argument "a" hides it, while "b" shows it.
     */
    private void canBack(String url) {
        Logger.d(TAG, "url = " + url);
        if (this.url.equals(url)) {
            el_web_back.setVisibility(View.GONE);
        } else {
            el_web_back.setVisibility(View.VISIBLE);
        }
    }
}
