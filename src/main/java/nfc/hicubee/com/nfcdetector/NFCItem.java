/*
 * Pairs an integer key with a string value; only the value has a getter.
 */
package nfc.hicubee.com.nfcdetector;

public class NFCItem {
    private int key;
    private String value;

    public void setKey(int key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
