/*
 * Drives the NFC screen. Three tabs switch between a local card-field layout and a web page, and
 * each new card is routed to whichever of the two is visible. Views, listeners and text-to-speech
 * are set up during construction through the BaseController hooks. Card data comes from
 * MifareClassicCardFactory, and the web page gets the card id either in a fresh request or through
 * a JavaScript call. The page can call back into SPVoice to have text spoken. Speech also confirms
 * a successful read, and the engine is shut down in onDestroy.
 */
package nfc.hicubee.com.nfcdetector.controller;

import android.speech.tts.TextToSpeech;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Locale;

import nfc.hicubee.com.nfcdetector.NFCActivity;
import nfc.hicubee.com.nfcdetector.R;
import nfc.hicubee.com.nfcdetector.config.NFCConfig;
import nfc.hicubee.com.nfcdetector.factory.MifareClassicCardFactory;
import nfc.hicubee.com.nfcdetector.ui.NFCItemLayout;
import nfc.hicubee.com.nfcdetector.ui.NFCWebView;
import nfc.hicubee.com.nfcdetector.utils.StatusBarHeightUtil;

public class NFCController extends BaseController<NFCActivity> {

    /**
     * These fields are bound in findViews during the super constructor and have no initializers;
     * an initializer would overwrite the value set there.
     */
    TextView mOnline;
    TextView mOffline;
    TextView mMybills;
    TextView mSave;
    RelativeLayout mContentLayout;
    ScrollView mScrollView;
    NFCWebView mWebView;
    NFCItemLayout mNFCItemLayout;
    View mTopLayout;
    TextToSpeech mTts;

    public NFCController(NFCActivity context) {
        super(context);
    }

    @Override
    protected void findViews() {
        mOnline = findViewById(R.id.online);
        mOffline = findViewById(R.id.offline);
        mMybills = findViewById(R.id.mybills);
        mContentLayout = findViewById(R.id.content_layout);
        mTopLayout = findViewById(R.id.top_layout);
        mNFCItemLayout = findViewById(R.id.item_layouts);
        mScrollView = findViewById(R.id.scrollview);
        mWebView = findViewById(R.id.webview);
        mSave = findViewById(R.id.save);
    }

    @Override
    protected void initListeners() {
        mSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving requires NFC to be switched on and a card to be present; otherwise the
                // click does nothing.
                if(MifareClassicCardFactory.create(getContext()).isNFCEnable() && MifareClassicCardFactory.create(getContext()).hasCard()) {
                    mNFCItemLayout.save();
                }
            }
        });
        mOnline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeState(0);
            }
        });
        mOffline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeState(1);
            }
        });
        mMybills.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeState(2);
            }
        });
        mNFCItemLayout.setOnNFCItemLayoutListener(new NFCItemLayout.OnNFCItemLayoutListener() {
            @Override
            public void readSuccess() {
                String text = getString(R.string.read_card_success);
                // QUEUE_FLUSH drops any speech still queued, so the confirmation plays at once.
                mTts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
            }
        });
    }

    /**
     * Indexes 0, 1 and 2 are the online, offline and bills tabs, as wired in initListeners. Only 1
     * shows the local scroll view; the other two show the web view. For changeState(2), the scroll
     * view is hidden, the web view is shown, only the bills tab gets the highlight colour, and
     * fun_loadurl(2) loads the page for that tab.
     */
    protected void changeState(int i) {
        mScrollView.setVisibility(i == 1 ? View.VISIBLE : View.GONE);
        mWebView.setVisibility(i == 1 ? View.GONE : View.VISIBLE);
        mOnline.setTextColor(ContextCompat.getColor(getOwnContext(), i == 0 ? R.color.nfc_online_text : R.color.nfc_offline_text));
        mOffline.setTextColor(ContextCompat.getColor(getOwnContext(), i == 1 ? R.color.nfc_online_text : R.color.nfc_offline_text));
        mMybills.setTextColor(ContextCompat.getColor(getOwnContext(), i == 2 ? R.color.nfc_online_text : R.color.nfc_offline_text));
        if(i == 1){
            // Index 1 re-reads the card into the local layout; the other indexes reload the page
            // with their tab index.
            if(mScrollView.getVisibility() == View.VISIBLE)
                mNFCItemLayout.fun_read();
        } else {
            if(mWebView.getVisibility() == View.VISIBLE)
                fun_loadurl(i);
        }
    }

    @Override
    protected void initViews() {
        initTopLayout();
        initTextToSpeech();
    }

    protected void initTopLayout() {
        // Top padding equals the status bar height, so the top layout starts below the status bar.
        mTopLayout.setPadding(0, StatusBarHeightUtil.getStatusBarHeight(getOwnContext()), 0, 0);
    }

    protected void initTextToSpeech() {
        // Setup is asynchronous. On success, Chinese is tried first; if neither the language nor
        // its country variant is available, a hint toast is shown and US English is used instead.
        mTts = new TextToSpeech(getActivity(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if(status == TextToSpeech.SUCCESS){
                    int supported = mTts.setLanguage(Locale.CHINA);
                    if((supported != TextToSpeech.LANG_AVAILABLE)&&(supported != TextToSpeech.LANG_COUNTRY_AVAILABLE)){
                        showToast(getString(R.string.please_install_google_voice_plus));
                        mTts.setLanguage(Locale.US);
                    }
                }
            }
        });
    }

    @Override
    protected void init() {

    }

    /**
     * A new card goes to the local layout when the scroll view is visible, and to the web page
     * with tab index -1 when the web view is visible.
     */
    public void onNewIntent() {
        if(mScrollView.getVisibility() == View.VISIBLE)
            mNFCItemLayout.onNewIntent();
        if(mWebView.getVisibility() == View.VISIBLE)
            fun_loadurl(-1);
    }

    /**
     * A negative tabinx marks a card tap rather than a tab change.
     */
    public void fun_loadurl(int tabinx){
        String sno = MifareClassicCardFactory.create(getOwnContext()).getCardId();
        int urlIndex = -1;
        // getUrl is null before the first load, so indexOf throws. The catch treats that like a
        // foreign page, which forces a full load.
        try {
            urlIndex = mWebView.getUrl().indexOf(NFCConfig.URL);
        }catch(Throwable ex){
            urlIndex = -1;
        }
        // If the configured page is already open and this is a card tap, the card id is passed to
        // the page's WVDoDeal function without reloading.
        if(urlIndex != -1 && tabinx<0) {
            mWebView.loadUrl("javascript:WVDoDeal('id:\"" + sno + "\"')");
        } else {
            // The separator is '&' when the base address already has a query, else '?'. For tab 2
            // and card id 1234, the request ends in &device=pos05&cardno=1234&tabindex=2.
            // Registering this object as NFCWeb before loading lets the page call SPVoice.
            String url = NFCConfig.URL + (NFCConfig.URL.indexOf("?")==-1 ? "?" : "&") + "device=" + NFCConfig.DEVICE_NAME + "&cardno=" + sno + "&tabindex=" + String.valueOf(tabinx);
            mWebView.addJavascriptInterface(this, "NFCWeb");
            mWebView.loadUrl(url);
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(mWebView.getVisibility() == View.VISIBLE){
            // Every key is first passed to the page's WVKeyDown function.
            mWebView.loadUrl("javascript:WVKeyDown('"+keyCode+"')");
            // With no web history, the activity's back behaviour runs and the key is consumed.
            // With history, the back key steps back one page. False is returned when the web view
            // is hidden, leaving the key to the activity.
            if(!mWebView.canGoBack()){
                getActivity().onBackPressed();
                return true;
            } else {
                if(keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()){
                    mWebView.goBack();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Exposed to page JavaScript under the name NFCWeb. The given text replaces any speech in
     * progress.
     */
    @JavascriptInterface
    public void SPVoice(String Voice){
        mTts.speak(Voice, TextToSpeech.QUEUE_FLUSH, null);
    }

    @Override
    public void onDestroy() {
        // shutdown frees the speech engine's resources before the base cleanup runs.
        if(mTts != null){
            mTts.shutdown();
        }
        super.onDestroy();
    }
}
