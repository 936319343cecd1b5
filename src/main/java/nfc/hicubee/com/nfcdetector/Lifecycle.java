/*
 * Declares four lifecycle callbacks, which BaseController implements as overridable empty methods.
 */
package nfc.hicubee.com.nfcdetector;

public interface Lifecycle {
    void onStart();
    void onStop();
    void onResume();
    void onDestroy();
}
