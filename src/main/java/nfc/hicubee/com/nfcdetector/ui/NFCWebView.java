/*
 * A WebView subclass whose constructors all funnel into initWebViewConfig, so it gets the same
 * settings whether built from code or a layout: JavaScript and DOM storage on, file-URL access
 * off, no HTTP cache, and an NFCWebViewClient attached.
 */
package nfc.hicubee.com.nfcdetector.ui;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class NFCWebView extends WebView {

    public NFCWebView(final Context context) {
        this(context, null);
    }

    public NFCWebView(final Context context, final AttributeSet attrs) {
        this(context, attrs, android.R.attr.webViewStyle);
    }

    public NFCWebView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initWebViewConfig();
    }

    private void initWebViewConfig() {
        // File access is switched off here and for file URLs below, while content-provider access
        // is switched on further down.
        getSettings().setAllowFileAccess(false);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setAllowFileAccessFromFileURLs(false);
        getSettings().setAllowUniversalAccessFromFileURLs(false);
        removeJavascriptInterface("searchBoxJavaBridge_");

        // setMixedContentMode exists only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // LOAD_NO_CACHE makes every load go to the network instead of the HTTP cache.
        getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setAppCacheEnabled(true);
        getSettings().setAllowContentAccess(true);
        getSettings().setDatabaseEnabled(true);
        getSettings().setSaveFormData(false);
        getSettings().setLoadWithOverviewMode(true);
        // The client is set last, once all settings are in place.
        setWebViewClient(new NFCWebViewClient());

    }

}
