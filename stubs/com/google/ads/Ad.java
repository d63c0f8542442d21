/* Stand-in for the AdMob SDK (com.google.ads): no network, only the members the app calls. */
package com.google.ads;

public interface Ad {
}
