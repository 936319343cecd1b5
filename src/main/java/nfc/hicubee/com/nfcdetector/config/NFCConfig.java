/*
 * Static settings: the page address and device name that NFCController joins into its web request,
 * a charset name, five label strings, fifteen key strings and a voice flag.
 */
package nfc.hicubee.com.nfcdetector.config;

public class NFCConfig {
    public static final String URL = "http://www.nfc-portal.example/nfc_wifi.html?entercode=05";
    public static final String DEVICE_NAME = "pos05";
    public static final String ENCODING = "GB2312";

    public static final String[] VALUES = new String[] {
            "机号",
            "卡号",
            "工号",
            "姓名",
            "部门",
    };
    /**
     * Fifteen entries of twelve hex digits each, which is six bytes per entry.
     */
    public static final String[] PASSWORDS = new String[] {
            "FFFFFFFFFFFF",
            "FFFFFFFFFFFF",
            "FFFFFFFFFFFF",
            "FFFFFFFFFFFF",
            "FFFFFFFFFFFF",
            "FFFFFFFFFFFF",
            "FFFFFFFFFFFF",
            "FFFFFFFFFFFF",
            "FFFFFFFFFFFF",
            "FFFFFFFFFFFF",
            "FFFFFFFFFFFF",
            "FFFFFFFFFFFF",
            "FFFFFFFFFFFF",
            "FFFFFFFFFFFF",
            "FFFFFFFFFFFF"
    };

    public static final boolean SPEAK_VOICE = true;
}
