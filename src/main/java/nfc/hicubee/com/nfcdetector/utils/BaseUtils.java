/*
 * Static screen helpers: dp to px through NFCItemLayout, px to dp by the system display density,
 * and an activity's display size in pixels.
 */
package nfc.hicubee.com.nfcdetector.utils;

import android.app.Activity;
import android.content.res.Resources;

import nfc.hicubee.com.nfcdetector.ui.NFCItemLayout;

public class BaseUtils {

    public static int dip2px(int dpValue) {
        return NFCItemLayout.dip2px(dpValue);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位转成 dp
     */
    public static int px2dip(int pxValue) {
        // Adding 0.5 rounds the result, so 101 px at density 2.0 gives 50.5 + 0.5, truncated to 51
        // dp.
        return (int) (pxValue / Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int getWidth(Activity activity) {
        return activity.getWindowManager().getDefaultDisplay().getWidth();
    }

    public static int getHeight(Activity activity) {
        return activity.getWindowManager().getDefaultDisplay().getHeight();
    }
}
