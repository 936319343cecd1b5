/*
 * Shows short toasts through a context stored once by init(); showToast needs init() to have run
 * first, as BaseActivity does.
 */
package nfc.hicubee.com.nfcdetector.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context;
    }

    public static void showToast(String tip) {
        Toast.makeText(sContext, tip, Toast.LENGTH_SHORT).show();
    }
}
