/*
 * Declares an empty public class with no fields or methods.
 */
package nfc.hicubee.com.nfcdetector.controller;

public class MyJavascriptInterface {
}
