/* Stand-in for the i-mobile SDK (jp.co.imobile.android): no network, only the members the app calls. */
package jp.co.imobile.android;

public class AdRequestResult {
}
