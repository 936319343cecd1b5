/*
 * Hosts the NFC screen. It opens NFC through MifareClassicCardFactory and forwards pause, resume
 * and destroy to that factory. Each scanned tag is registered with the factory before
 * NFCController is told about it. The controller is built by initController and read back through
 * the inherited mController, cast to NFCController by getController. Card events and the back key
 * are passed on to it.
 */
package nfc.hicubee.com.nfcdetector;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.view.KeyEvent;

import nfc.hicubee.com.nfcdetector.controller.BaseController;
import nfc.hicubee.com.nfcdetector.controller.NFCController;
import nfc.hicubee.com.nfcdetector.factory.MifareClassicCardFactory;

public class NFCActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MifareClassicCardFactory.create(this).openNFC();
        // Runs the launching intent through the same path, so a tag that started the activity is
        // handled like one delivered later.
        onNewIntent(getIntent());
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_nfc;
    }

    @Override
    protected BaseController initController() {
        return new NFCController(this);
    }

    public NFCController getController(){
        return (NFCController) mController;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MifareClassicCardFactory.create(this).onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MifareClassicCardFactory.create(this).onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        // NDEF_DISCOVERED intents are skipped. For any other action that carries a tag, the tag is
        // registered with the factory before the controller reacts. The null check on mController
        // covers calls made before a controller exists.
        if (!NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {
            if(tag != null) {
                MifareClassicCardFactory.create(this).registerMifareClassic(tag);
                if(mController != null) getController().onNewIntent();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is offered to the controller. If it returns true the event is
        // consumed; otherwise the default handling runs.
        if(keyCode == KeyEvent.KEYCODE_BACK && mController != null) {
            if (getController().onKeyDown(keyCode, event)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the controller shut down its speech engine before the factory is torn down.
        mController.onDestroy();
        MifareClassicCardFactory.create(this).onDestroy();
    }
}
