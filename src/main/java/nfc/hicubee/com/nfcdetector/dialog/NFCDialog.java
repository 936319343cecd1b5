/*
 * AlertDialog with a single OK button whose null listener lets a click simply dismiss the dialog.
 */
package nfc.hicubee.com.nfcdetector.dialog;

import android.app.AlertDialog;
import android.content.Context;

public class NFCDialog extends AlertDialog {

    public NFCDialog(Context context) {
        super(context);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), (OnClickListener) null);
    }
}
