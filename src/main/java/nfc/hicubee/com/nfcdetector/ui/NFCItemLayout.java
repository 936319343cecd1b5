/*
 * Builds a vertical form with one row per entry of NFCConfig.VALUES, each row holding a centered
 * title and a value field, and moves the field texts to and from a card through
 * MifareClassicCardFactory. fun_read fills rows from card blocks, and save writes each row to its
 * own sector. Both report through one shared NFCDialog, which init creates before any row. Row
 * lookups depend on the layout init builds: rows are the only direct children, and the value field
 * is child 1 of its row.
 */
package nfc.hicubee.com.nfcdetector.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import nfc.hicubee.com.nfcdetector.NFCItem;
import nfc.hicubee.com.nfcdetector.R;
import nfc.hicubee.com.nfcdetector.config.NFCConfig;
import nfc.hicubee.com.nfcdetector.dialog.NFCDialog;
import nfc.hicubee.com.nfcdetector.factory.MifareClassicCardFactory;

public class NFCItemLayout extends LinearLayout {
    /**
     * Stays null until setOnNFCItemLayoutListener is called; fun_read checks for null before
     * notifying.
     */
    OnNFCItemLayoutListener mOnNFCItemLayoutListener;
    NFCDialog mDialog;

    public NFCItemLayout(Context context) {
        super(context);
        init();
    }

    public NFCItemLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NFCItemLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    protected void initDialog() {
        mDialog = new NFCDialog(getContext());
    }


    protected void init() {//初始化，根据有几个几项就会添加几条对应的Item
        initDialog();
        this.setOrientation(VERTICAL);
        String[] values = NFCConfig.VALUES;
        List<NFCItem> items = new ArrayList<NFCItem>();
        for (int i = 0; i < values.length; i++) {
            NFCItem item = new NFCItem();
            // Keys start at 1, so the row at index i carries key i+1.
            item.setKey(i + 1);
            item.setValue(values[i]);
            items.add(item);

            //Item
            LinearLayout itemLayout = new LinearLayout(getContext());
            LinearLayout.LayoutParams layoutParams = getLineaLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            itemLayout.setLayoutParams(layoutParams);
            itemLayout.setPadding(0, 0, dip2px(20), 0);
            this.addView(itemLayout);
            int width = getScreenWidth();

            //标题
            TextView title = new TextView(getContext());
            // The title takes 20% and the field 65% of the screen width, truncated to int; on a
            // 1080 px screen that is 216 and 702 px.
            LinearLayout.LayoutParams titleParams = getLineaLayoutParams(width * 0.2, LinearLayout.LayoutParams.MATCH_PARENT);
            title.setLayoutParams(titleParams);
            title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            title.setTextColor(Color.parseColor("#43434A"));
            title.setText(item.getValue());
            title.setGravity(Gravity.CENTER);
            title.setPadding(0, 0, dip2px(10), 0);
            itemLayout.addView(title);


            //内容,一般卡号不需要输入
            TextView edt;
            // Row 0 gets a plain TextView showing DEVICE_NAME, so it can't be edited; the other
            // rows get empty EditTexts.
            if (i == 0) {
                edt = new TextView(getContext());
            } else {
                edt = new EditText(getContext());
            }
            LinearLayout.LayoutParams edtParams = getLineaLayoutParams(width * 0.65, LinearLayout.LayoutParams.WRAP_CONTENT);
            edt.setLayoutParams(edtParams);
            edt.setText(i == 0 ? NFCConfig.DEVICE_NAME : "");
            edt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            edt.setTextColor(Color.parseColor("#B2B2B2"));
            edt.setPadding(dip2px(10), dip2px(5), 0, dip2px(5));
            edt.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            edt.setMinHeight(dip2px(50));
            // Every field, row 0 included, is capped at 24 characters.
            InputFilter[] filters = {new InputFilter.LengthFilter(24)};
            edt.setFilters(filters);
            itemLayout.addView(edt);

        }
    }


    protected LinearLayout.LayoutParams getLineaLayoutParams(double width, double height) {
        return new LinearLayout.LayoutParams((int) width, (int) height);
    }

    /**
     * 根据手机的分辨率从 dp 的单位转成 px(像素)
     */
    public static int dip2px(float dpValue) {
        return dip2px(Resources.getSystem(), dpValue);
    }

    /**
     * Rounds to the nearest pixel: at density 2.0, 20 dp gives 40.5, cast to 40. The one-argument
     * overload uses system resources, not this view's.
     */
    public static int dip2px(Resources resources, float dpValue) {
        final float scale = resources.getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 获取屏幕的宽度
     */
    public int getScreenWidth() {
        // Returns the default display's width in pixels, read fresh on each call.
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getWidth();
    }

    /**
     * 获取屏幕的高度
     */
    public int getScreenHeight() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getHeight();
    }

    public int size() {
        return this.getChildCount();
    }

    public LinearLayout getItem(int i) {
        return (LinearLayout) this.getChildAt(i);
    }

    /**
     * Relies on init adding the title at index 0 and the field at index 1 of every row; reordering
     * those addView calls breaks this cast.
     */
    public TextView getChild(int i) {
        return (TextView) getItem(i).getChildAt(1);
    }

    public String getChildText(int i) {
        return getChild(i).getText().toString();
    }

    public void onNewIntent() {
        fun_read();
    }


    /**
     * 读取卡片内容
     */
    public void fun_read() {
        // Nothing is read unless the factory reports a card; otherwise only the unsupported-card
        // message is shown.
        if (MifareClassicCardFactory.create(getContext()).hasCard()) {
            boolean isToast = false;
            // Starts at 1, so the row 0 field is never overwritten from the card.
            for (int i = 1; i < size(); i++) {
                // Row i reads blocks 4(i+1) to 4(i+1)+2 with PASSWORDS[i+1]; row 1, for example,
                // reads blocks 8, 9 and 10 using PASSWORDS[2].
                int k = 4 * (i + 1);
                String data = "";
                String log = "";//日志
                for (int j = k; j < k + 3; j++) {
                    data += MifareClassicCardFactory.create(getContext()).readCardCode(j, NFCConfig.PASSWORDS[i + 1]);
                }
                // The three block results are concatenated, so an error text from any block is
                // found here; the row is then cleared and the read counts as failed.
                if (data.contains(getResources().getString(R.string.alert_auth_err))) {
                    log = getResources().getString(R.string.alert_auth_err);
                    data = data.replaceAll(getResources().getString(R.string.alert_auth_err), "");
                    getChild(i).setText("");
                    isToast = true;
                }
                // If both error texts occur, this one becomes the log.
                if (data.contains(getResources().getString(R.string.alert_read_err))) {
                    log = getResources().getString(R.string.alert_read_err);
                    data = data.replaceAll(getResources().getString(R.string.alert_read_err), "");
                    getChild(i).setText("");
                    isToast = true;
                }
                // Only rows without either error receive the read text, trimmed, with the hint
                // cleared.
                if (!getResources().getString(R.string.alert_auth_err).equals(log) && !getResources().getString(R.string.alert_read_err).equals(log)) {
                    getChild(i).setText(data.trim());
                    getChild(i).setHint("");
                }
                // Each failing row sets its own message on the shared dialog in turn.
                if (!TextUtils.isEmpty(log)) {
                    mDialog.setMessage(log);
                    mDialog.show();
                }
            }
            if (!isToast) {//除卡号外全部读取成功，则通知监听者
                if (mOnNFCItemLayoutListener != null) {
                    mOnNFCItemLayoutListener.readSuccess();
                }
            }
        } else {
            mDialog.setMessage(getResources().getString(R.string.un_support_card));
            mDialog.show();
        }
    }

    /**
     * 写入卡片内容
     */
    public void save() {
        String error = "";
        // Every row is written, even after an error, and row i goes to sector i+1 with
        // PASSWORDS[i+1].
        for (int i = 0; i < size(); i++) {
            // Row 0 always writes DEVICE_NAME, not what its field shows.
            String value = i == 0 ? NFCConfig.DEVICE_NAME : getChildText(i);
            String str = MifareClassicCardFactory.create(getContext()).writeToSector(value, i + 1, NFCConfig.PASSWORDS[i + 1]);
            // Only the first non-empty error string is kept; later ones are dropped.
            if (!TextUtils.isEmpty(str) && TextUtils.isEmpty(error)) {
                error = str;
            }
        }

        // A blank or whitespace-only error counts as success.
        if ("".equals(error.trim())) {
            mDialog.setMessage(getResources().getString(R.string.alert_write_success));
            mDialog.show();
        } else {
            mDialog.setMessage(error);
            mDialog.show();
        }
    }

    public void setOnNFCItemLayoutListener(OnNFCItemLayoutListener mOnNFCItemLayoutListener) {
        this.mOnNFCItemLayoutListener = mOnNFCItemLayoutListener;
    }

    /**
     * fun_read fires this callback only when every row after row 0 read without an auth or read
     * error.
     */
    public interface OnNFCItemLayoutListener {
        /**
         * 读取成功
         */
        void readSuccess();
    }
}
