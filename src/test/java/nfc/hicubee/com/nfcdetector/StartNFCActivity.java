/*
 * Drives NFCActivity through a user session and prints each screen instead of asserting. The same
 * card object serves both launches, so what the first session saves is on the card when the second
 * session reads it. print() dismisses each dialog and clears the spoken text after reporting them,
 * so every step shows only what that step produced.
 */
package nfc.hicubee.com.nfcdetector;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import nfc.hicubee.com.nfcdetector.stubs.MifareClassicCard;
import nfc.hicubee.com.nfcdetector.ui.NFCItemLayout;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: plays the host (a POS tablet with NFC switched on and a MIFARE Classic card from
 * stubs/), launches NFCActivity with the card tapped, and prints what the screen shows as a user
 * goes through the tabs, types into the offline form and saves, then reopens the app and taps the
 * card again.
 * Run with: mvn -q test -Dtest=StartNFCActivity
 */
@RunWith(RobolectricTestRunner.class)
public class StartNFCActivity {

    @Test
    public void start() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        // NFC is declared and enabled before launching, as in the tests.
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true);
        // This id appears as "12345678" in the portal URL.
        MifareClassicCard card = new MifareClassicCard(new byte[] {0x12, 0x34, 0x56, 0x78});
        Intent tap = new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, card.tag());
        ActivityController<NFCActivity> controller = Robolectric.buildActivity(NFCActivity.class, tap).setup();
        NFCActivity activity = controller.get();
        print("launched", activity);

        activity.findViewById(R.id.mybills).performClick();
        print("my bills tab", activity);

        activity.findViewById(R.id.offline).performClick();
        print("offline tab", activity);

        NFCItemLayout form = activity.findViewById(R.id.item_layouts);
        // The loop starts at 1, so the empty first entry is never typed and row 0 keeps what the
        // activity put there; rows 1 to 4 are saved to sectors 2 to 5.
        String[] typed = {"", "10086", "A0721", "张三", "财务部"};
        for (int i = 1; i < typed.length; i++) {
            form.getChild(i).setText(typed[i]);
        }
        activity.findViewById(R.id.save).performClick();
        print("typed and saved", activity);

        activity.findViewById(R.id.online).performClick();
        print("online tab", activity);
        // Ends the first session before the app is reopened without a card intent.
        controller.pause().stop().destroy();

        // A plain launch carries no card, so the offline tab opened below has none to read.
        controller = Robolectric.buildActivity(NFCActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        activity = controller.get();
        activity.findViewById(R.id.offline).performClick();
        print("reopened, offline tab, no card yet", activity);
        // The card is delivered as a new intent to the running activity, which reads the saved
        // rows back into the form.
        controller.newIntent(tap);
        print("card tapped", activity);
        controller.pause().stop().destroy();
    }

    private static void print(String step, NFCActivity activity) {
        StringBuilder screen = new StringBuilder("== " + step + "\n");
        for (int id : new int[] {R.id.online, R.id.offline, R.id.mybills}) {
            TextView tab = activity.findViewById(id);
            // Masking with 0xFFFFFF drops the alpha byte, so an opaque 0xFFFF0000 prints as
            // #FF0000.
            screen.append(String.format("tab %s #%06X  ", tab.getText(), tab.getCurrentTextColor() & 0xFFFFFF));
        }
        screen.append('\n');
        // A visible web view means a web tab is open; otherwise the rows of the offline form are
        // listed.
        if (activity.findViewById(R.id.webview).isShown()) {
            screen.append("web view: ").append(shadowOf((android.webkit.WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl()).append('\n');
        } else {
            NFCItemLayout form = activity.findViewById(R.id.item_layouts);
            for (int i = 0; i < form.size(); i++) {
                // The first child of each row is its title label.
                TextView title = (TextView) form.getItem(i).getChildAt(0);
                screen.append("  ").append(title.getText()).append(": ").append(form.getChildText(i)).append('\n');
            }
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            screen.append("dialog: ").append(shadowOf(dialog).getMessage()).append('\n');
            // Dismissed so that the next step prints only its own dialog.
            dialog.dismiss();
        }
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        if (tts.getLastSpokenText() != null) {
            screen.append("spoken: ").append(tts.getLastSpokenText()).append('\n');
            // Cleared for the same reason, so the same speech is not printed again at a later
            // step.
            tts.clearLastSpokenText();
        }
        System.out.print(screen);
    }
}
