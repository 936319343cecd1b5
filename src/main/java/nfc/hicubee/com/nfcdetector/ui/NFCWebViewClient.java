package nfc.hicubee.com.nfcdetector.ui;

import android.webkit.WebViewClient;

/**
 * 网页中的链接都在本WebView中打开
 */
public class NFCWebViewClient extends WebViewClient {
}
