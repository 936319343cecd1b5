/*
 * Base for the app's activities. onCreate first gives ToastUtil the application context, then sets
 * the layout the subclass returns, then keeps the subclass's controller in mController, so the
 * controller is built only after the layout exists.
 */
package nfc.hicubee.com.nfcdetector;

import android.app.Activity;
import android.os.Bundle;

import nfc.hicubee.com.nfcdetector.controller.BaseController;
import nfc.hicubee.com.nfcdetector.utils.ToastUtil;

public abstract class BaseActivity extends Activity {
    protected BaseController mController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ToastUtil.init(getApplicationContext());
        setContentView(initLayout());
        mController = initController();
    }

    /**
     * 界面布局
     */
    protected abstract int initLayout();

    /**
     * 界面控制器
     */
    protected abstract BaseController initController();
}
