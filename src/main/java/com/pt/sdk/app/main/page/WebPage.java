/*
 * In-app browser page. init binds the views and turns on zoom and JavaScript with caching off. It
 * registers a JavaScriptInterface bridge under that same name, then shows the title and loads the
 * URL passed in the arguments as KEY_TITLE and KEY_URL. A WebViewClient hands apk, mqqwpa and tel
 * links to external activities, and a WebChromeClient drives the progress bar. The close button
 * and the back key both finish the page.
 */
package com.pt.sdk.app.main.page;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pt.sdk.app.main.R;
import com.pt.sdk.app.main.utils.JavaScriptInterface;
import com.pt.sdk.lib.core.page.IPage;
import com.pt.sdk.lib.utils.UIManager;

public class WebPage extends IPage implements View.OnClickListener{
    private static final String TAG = "WebPage";

    private TextView        el_web_title;
    private LinearLayout    el_notice_content;
    private ImageView       el_btn_close;
    private WebView         el_web_content;
    private ProgressBar     el_web_progress;

    @Override
    protected int getLayoutId() {
        return R.layout.sdk_page_web;
    }

    @Override
    protected void init() {
        el_web_title        = (TextView)    findViewById(R.id.el_web_title);
        el_notice_content   = (LinearLayout) findViewById(R.id.el_notice_content);
        el_btn_close        = (ImageView)   findViewById(R.id.el_btn_close);
        el_web_content      = (WebView)     findViewById(R.id.el_web_content);
        el_web_progress     = (ProgressBar) findViewById(R.id.el_web_progress);

        el_btn_close.setOnClickListener(this);

        // JavaScript is enabled so pages can run scripts and reach the bridge, and LOAD_NO_CACHE
        // makes every load fetch from the network.
        WebSettings webSettings = el_web_content.getSettings();

        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        //注册JavaScript
        el_web_content.addJavascriptInterface(new JavaScriptInterface(getActivity()), "JavaScriptInterface");

        el_web_content.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true means the WebView does not load the URL itself. The three special
                // branches keep true, and all other URLs defer to the default behaviour.
                boolean result = true;
                // The test is a plain suffix match on the whole URL, so any URL whose last three
                // characters are "apk" is opened through ACTION_VIEW.
                if (url.endsWith("apk")) { //下载文件
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } else if (url.startsWith("mqqwpa")) { //启动QQ
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // Only this branch catches a failed startActivity, for example when no app
                    // handles the scheme, and it shows a toast instead.
                    try {
                        startActivity(intent);
                    }catch(Exception e){
                        UIManager.toast(getString(R.string.sdk_pay_error_tip));
                    }
                } else if (url.startsWith("tel")) {//拨打手机
                    // ACTION_DIAL opens the dialer with the number filled in, without placing the
                    // call.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                } else {
                    result = super.shouldOverrideUrlLoading(view, url);
                }
                return result;
            }
        });
        el_web_content.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden. Any lower value shows it again and sets the value, so
                // a new page load brings the bar back.
                if (newProgress == 100) {
                    el_web_progress.setVisibility(View.GONE);
                } else {
                    el_web_progress.setVisibility(View.VISIBLE);
                    el_web_progress.setProgress(newProgress);
                }
            }
        });
        repaint();

        // Title and URL come only from the arguments the opener attached under these two keys.
        String title = getArguments().getString("KEY_TITLE");
        String url  = getArguments().getString("KEY_URL");

        el_web_title.setText(title);
        el_web_content.loadUrl(url);
    }

    private void repaint(){
    }

    @Override
    public void orientationChange(int nOrientation) {
        super.orientationChange(nOrientation);

        repaint();
    }

    private void doClose(){
        finish();
    }

    /**
     * The back key and the close button both go through doClose, so they leave the page the same
     * way.
     */
    @Override
    public void onBackPressed() {
        doClose();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.el_btn_close:
                doClose();
                break;
        }
    }
}
