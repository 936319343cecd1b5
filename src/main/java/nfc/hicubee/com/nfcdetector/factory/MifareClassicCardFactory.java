/*
 * Keeps the NFC adapter and the current MIFARE Classic card in one instance shared across the app.
 * openNFC must run first: it fetches the adapter and builds the pending intent that onResume hands
 * to foreground dispatch and onPause withdraws. A tag the activity receives goes to
 * registerMifareClassic. Reads and writes then authenticate one sector with key A over a
 * connection opened on first use, which onDestroy closes before dropping the shared instance.
 */
package nfc.hicubee.com.nfcdetector.factory;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.provider.Settings;

import java.io.IOException;
import java.util.Arrays;

import nfc.hicubee.com.nfcdetector.R;
import nfc.hicubee.com.nfcdetector.config.NFCConfig;

/**
 * MIFARE Classic 卡的打开、读取与写入，整个应用共用一个
 */
public class MifareClassicCardFactory {
    private static MifareClassicCardFactory sFactory;

    private final Context mContext;
    private NfcAdapter mNfcAdapter;
    private PendingIntent mPendingIntent;
    private Tag mTag;
    private MifareClassic mMifareClassic;

    private MifareClassicCardFactory(Context context) {
        mContext = context;
    }

    /**
     * The first caller's context is kept, and later calls get that same instance until
     * onDestroy().
     */
    public static MifareClassicCardFactory create(Context context) {
        if (sFactory == null) {
            sFactory = new MifareClassicCardFactory(context);
        }
        return sFactory;
    }

    /**
     * 打开NFC，未开启时跳转到设置
     */
    public void openNFC() {
        mNfcAdapter = NfcAdapter.getDefaultAdapter(mContext);
        if (mNfcAdapter == null) {
            return;
        }
        if (!mNfcAdapter.isEnabled()) {
            mContext.startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
        }
        // SINGLE_TOP brings a tap back to the running activity rather than a new one, and
        // FLAG_MUTABLE lets the system add the tag extras.
        Intent intent = new Intent(mContext, mContext.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mPendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_MUTABLE);
    }

    public void onResume() {
        if (mNfcAdapter != null) {
            // Null filters and tech lists route every discovered tag to this activity while it is
            // resumed; the stored context must be an Activity.
            mNfcAdapter.enableForegroundDispatch((Activity) mContext, mPendingIntent, null, null);
        }
    }

    public void onPause() {
        if (mNfcAdapter != null) {
            mNfcAdapter.disableForegroundDispatch((Activity) mContext);
        }
    }

    public void registerMifareClassic(Tag tag) {
        mTag = tag;
        mMifareClassic = MifareClassic.get(tag);
    }

    public boolean isNFCEnable() {
        return mNfcAdapter != null && mNfcAdapter.isEnabled();
    }

    public boolean hasCard() {
        return mMifareClassic != null;
    }

    public String getCardId() {
        StringBuilder id = new StringBuilder();
        if (mTag != null) {
            for (byte b : mTag.getId()) {
                // Each byte becomes two uppercase hex digits, so id {0x0A, 0x1B, 0x2C, 0x3D} gives
                // "0A1B2C3D"; without a tag the result is empty.
                id.append(String.format("%02X", b));
            }
        }
        return id.toString();
    }

    /**
     * 读取一个块，返回其文字；密码错误或读取失败时返回对应的提示
     */
    public String readCardCode(int block, String key) {
        try {
            // Needs a registered card; block 8, for example, maps to sector 2.
            if (!authenticate(mMifareClassic.blockToSector(block), key)) {
                return mContext.getString(R.string.alert_auth_err);
            }
            return new String(mMifareClassic.readBlock(block), NFCConfig.ENCODING);
        } catch (IOException e) {
            return mContext.getString(R.string.alert_read_err);
        }
    }

    /**
     * 把文字补零写入扇区的三个数据块，成功时返回空串，否则返回错误提示
     */
    public String writeToSector(String value, int sector, String key) {
        try {
            if (!authenticate(sector, key)) {
                return mContext.getString(R.string.alert_auth_err);
            }
            int size = MifareClassic.BLOCK_SIZE;
            // The bytes are padded with zeros or cut to 48 bytes, so five bytes of text are
            // followed by 43 zeros.
            byte[] data = Arrays.copyOf(value.getBytes(NFCConfig.ENCODING), 3 * size);
            // Sector 2 starts at block 8, so blocks 8, 9 and 10 get written and the sector's
            // trailer, block 11, is left untouched.
            int first = mMifareClassic.sectorToBlock(sector);
            for (int i = 0; i < 3; i++) {
                mMifareClassic.writeBlock(first + i, Arrays.copyOfRange(data, i * size, (i + 1) * size));
            }
            return "";
        } catch (IOException e) {
            return mContext.getString(R.string.alert_write_err);
        }
    }

    /**
     * 用12位十六进制的A密码验证扇区
     */
    private boolean authenticate(int sector, String key) throws IOException {
        if (!mMifareClassic.isConnected()) {
            mMifareClassic.connect();
        }
        byte[] keyA = new byte[6];
        for (int i = 0; i < keyA.length; i++) {
            // Each pair of hex digits becomes one key byte, so "FFFFFFFFFFFF" gives six 0xFF
            // bytes; a shorter or non-hex key throws an unchecked exception that the callers do
            // not catch.
            keyA[i] = (byte) Integer.parseInt(key.substring(2 * i, 2 * i + 2), 16);
        }
        return mMifareClassic.authenticateSectorWithKeyA(sector, keyA);
    }

    public void onDestroy() {
        if (mMifareClassic != null) {
            try {
                mMifareClassic.close();
            } catch (IOException ignored) {
            }
        }
        // With the shared instance cleared, the next create() builds a new factory that holds no
        // card.
        sFactory = null;
    }
}
