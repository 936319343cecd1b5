/*
 * Robolectric tests that launch NFCActivity against a MifareClassicCard whose memory and
 * per-sector keys they set and inspect directly. @Before declares NFC and enables the adapter.
 * Each test calls launch(), usually with the tap() intent, and @After tears the activity down
 * unless the test already did. The shadows of the web view, dialogs, text-to-speech and toasts are
 * read to check what a user would see or hear.
 */
package nfc.hicubee.com.nfcdetector;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Locale;

import nfc.hicubee.com.nfcdetector.controller.NFCController;
import nfc.hicubee.com.nfcdetector.factory.MifareClassicCardFactory;
import nfc.hicubee.com.nfcdetector.stubs.MifareClassicCard;
import nfc.hicubee.com.nfcdetector.ui.NFCItemLayout;
import nfc.hicubee.com.nfcdetector.utils.StatusBarHeightUtil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NFCActivityTest {
    /**
     * The expected URLs append the card id to this prefix, then "&tabindex=" and the tab's index.
     */
    private static final String PORTAL = "http://www.nfc-portal.example/nfc_wifi.html?entercode=05&device=pos05&cardno=";
    /**
     * This key differs from the card's default, so setting it on a sector makes authentication of
     * that sector fail.
     */
    private static final byte[] OTHER_KEY = {1, 2, 3, 4, 5, 6};

    private final MifareClassicCard card = new MifareClassicCard(new byte[] {0x0A, 0x1B, 0x2C, 0x3D});
    private ActivityController<NFCActivity> controller;
    private NFCActivity activity;
    private ShadowNfcAdapter adapter;

    @Before
    public void switchNfcOn() {
        // NFC is declared and switched on before every test so the activity finds an enabled
        // adapter; a test may switch it off again before launching.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        adapter = shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication()));
        adapter.setEnabled(true);
    }

    @After
    public void close() {
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    private Intent tap() {
        return new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, card.tag());
    }

    private void launch(Intent intent) {
        // setup() runs create, start and resume, so foreground dispatch is already enabled when a
        // test continues.
        controller = Robolectric.buildActivity(NFCActivity.class, intent).setup();
        activity = controller.get();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private ShadowWebView web() {
        return shadowOf((WebView) activity.findViewById(R.id.webview));
    }

    private NFCItemLayout form() {
        return activity.findViewById(R.id.item_layouts);
    }

    private ShadowTextToSpeech speech() {
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    private String dialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? shadowOf(dialog).getMessage().toString() : null;
    }

    private int color(int id) {
        return ((TextView) activity.findViewById(id)).getCurrentTextColor();
    }

    private static byte[] bytes(String text) {
        // Encodes as GB2312, the encoding the byte-for-byte comparisons below expect the app to
        // write with.
        return text.getBytes(Charset.forName("GB2312"));
    }

    /** Puts text on the card across a sector's three data blocks, as the app writes it. */
    private void put(int sector, String text) {
        // 48 bytes are three 16-byte blocks, so put(2, "10086") fills blocks 8, 9 and 10 with five
        // text bytes and 43 zeros.
        byte[] data = Arrays.copyOf(bytes(text), 48);
        for (int i = 0; i < 3; i++) {
            // getBlock returns the card's own array, so copying into it changes the card's memory.
            System.arraycopy(data, 16 * i, card.getBlock(4 * sector + i), 0, 16);
        }
    }

    @Test
    public void startShowsTabsUnderStatusBarAndDispatchesCardsWhileResumed() {
        launch(new Intent(Intent.ACTION_MAIN));
        assertTrue(activity.findViewById(R.id.online).isShown());
        assertTrue(activity.findViewById(R.id.mybills).isShown());
        assertTrue(activity.findViewById(R.id.webview).isShown());
        assertFalse(activity.findViewById(R.id.scrollview).isShown());
        assertEquals(StatusBarHeightUtil.getStatusBarHeight(activity), activity.findViewById(R.id.top_layout).getPaddingTop());
        assertSame(activity, adapter.getEnabledActivity());
        controller.pause();
        assertSame(activity, adapter.getDisabledActivity());
    }

    @Test
    public void onlineAndMyBillsTabsLoadThePortalWithTheCard() {
        launch(tap());
        click(R.id.mybills);
        assertEquals(PORTAL + "0A1B2C3D&tabindex=2", web().getLastLoadedUrl());
        assertEquals(activity.getColor(R.color.nfc_online_text), color(R.id.mybills));
        assertEquals(activity.getColor(R.color.nfc_offline_text), color(R.id.online));
        click(R.id.online);
        assertEquals(PORTAL + "0A1B2C3D&tabindex=0", web().getLastLoadedUrl());
        assertEquals(activity.getColor(R.color.nfc_online_text), color(R.id.online));
        assertEquals(activity.getColor(R.color.nfc_offline_text), color(R.id.mybills));

        ((NFCController) web().getJavascriptInterface("NFCWeb")).SPVoice("请刷卡");
        // The page's "NFCWeb" JavaScript object is the controller, and its SPVoice speaks the
        // given text.
        assertEquals("请刷卡", speech().getLastSpokenText());
    }

    @Test
    public void offlineTabReadsTheCardIntoTheForm() {
        put(2, "10086");
        put(4, "张三");
        put(5, "财务部");
        launch(tap());
        click(R.id.offline);
        assertTrue(activity.findViewById(R.id.scrollview).isShown());
        assertFalse(activity.findViewById(R.id.webview).isShown());
        assertEquals(activity.getColor(R.color.nfc_online_text), color(R.id.offline));
        assertEquals("pos05", form().getChildText(0));
        assertEquals("10086", form().getChildText(1));
        assertEquals("", form().getChildText(2));
        assertEquals("张三", form().getChildText(3));
        assertEquals("财务部", form().getChildText(4));
        assertEquals(activity.getString(R.string.read_card_success), speech().getLastSpokenText());
    }

    @Test
    public void tappedCardIsReadIntoTheFormOrSentToThePortal() {
        launch(new Intent(Intent.ACTION_MAIN));
        controller.newIntent(tap());
        assertEquals(PORTAL + "0A1B2C3D&tabindex=-1", web().getLastLoadedUrl());
        controller.newIntent(tap());
        assertEquals("javascript:WVDoDeal('id:\"0A1B2C3D\"')", web().getLastLoadedUrl());

        click(R.id.offline);
        put(3, "A0721");
        controller.newIntent(tap());
        assertEquals("A0721", form().getChildText(2));
    }

    @Test
    public void saveWritesEveryRowToItsSector() {
        launch(tap());
        click(R.id.offline);
        form().getChild(1).setText("10086");
        form().getChild(3).setText("张三");
        click(R.id.save);
        assertEquals(activity.getString(R.string.alert_write_success), dialog());
        assertArrayEquals(Arrays.copyOf(bytes("pos05"), 16), card.getBlock(4));
        assertArrayEquals(Arrays.copyOf(bytes("10086"), 16), card.getBlock(8));
        assertArrayEquals(Arrays.copyOf(bytes("张三"), 16), card.getBlock(16));
    }

    @Test
    public void backKeyTellsThePageThenGoesBackOrLeaves() {
        launch(tap());
        web().pushEntryToHistory("http://www.nfc-portal.example/a.html");
        web().pushEntryToHistory("http://www.nfc-portal.example/b.html");
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("javascript:WVKeyDown('4')", web().getLastLoadedUrl());
        assertEquals(1, web().getGoBackInvocations());
        assertFalse(activity.isFinishing());

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closeShutsSpeechDownAndReleasesTheCard() {
        launch(tap());
        controller.pause().stop().destroy();
        assertTrue(speech().isShutdown());
        assertFalse(MifareClassicCardFactory.create(RuntimeEnvironment.getApplication()).hasCard());
        // Clears the shared factory again so that the next test starts without one.
        MifareClassicCardFactory.create(RuntimeEnvironment.getApplication()).onDestroy();
    }

    @Test
    public void cardErrorsAreShownAndClearTheirRow() {
        launch(new Intent(Intent.ACTION_MAIN));
        click(R.id.offline);
        // With no card, opening the offline tab reports an unsupported card.
        assertEquals(activity.getString(R.string.un_support_card), dialog());

        // Sector 3 (row 2) now rejects the default key, so the tap clears only that row, shows the
        // auth error, keeps row 1 and speaks nothing.
        card.setKey(3, OTHER_KEY);
        put(2, "10086");
        form().getChild(2).setText("A0721");
        controller.newIntent(tap());
        assertEquals(activity.getString(R.string.alert_auth_err), dialog());
        assertEquals("", form().getChildText(2));
        assertEquals("10086", form().getChildText(1));
        assertNull(speech().getLastSpokenText());

        form().getChild(4).setText("财务部");
        click(R.id.save);
        // Saving still hits the auth error on sector 3, yet row 4 reaches block 20, so one failed
        // sector does not stop the other writes.
        assertEquals(activity.getString(R.string.alert_auth_err), dialog());
        assertArrayEquals(Arrays.copyOf(bytes("财务部"), 16), card.getBlock(20));
    }

    @Test
    public void nfcSwitchedOffSendsToSettingsAndSavesNothing() {
        adapter.setEnabled(false);
        launch(tap());
        assertEquals(Settings.ACTION_NFC_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        click(R.id.offline);
        form().getChild(1).setText("10086");
        click(R.id.save);
        assertArrayEquals(new byte[16], card.getBlock(8));
    }

    @Test
    public void speechFallsBackToEnglishWhenChineseIsMissing() {
        launch(new Intent(Intent.ACTION_MAIN));
        speech().getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(activity.getString(R.string.please_install_google_voice_plus), ShadowToast.getTextOfLatestToast());
        assertEquals(Locale.US, speech().getCurrentLanguage());

        ShadowTextToSpeech.addLanguageAvailability(Locale.CHINESE);
        speech().getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(Locale.CHINA, speech().getCurrentLanguage());
    }
}
