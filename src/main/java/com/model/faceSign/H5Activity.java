package com.model.faceSign;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The face-sign web page: loads the "url" extra; when the page reports its result through
 * window.FaceSign.result(result), finishes with RESULT_OK and the String extra "result".
 */
public class H5Activity extends Activity {

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(new FaceSignJs(), "FaceSign");
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    /** Called by the page on the WebView's thread; the result is handed to the main thread. */
    class FaceSignJs {
        @JavascriptInterface
        public void result(final String result) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setResult(RESULT_OK, new Intent().putExtra("result", result));
                    finish();
                }
            });
        }
    }
}
