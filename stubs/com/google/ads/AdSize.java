/* Stand-in for the AdMob SDK (com.google.ads): no network, only the members the app calls. */
package com.google.ads;

public enum AdSize {
	BANNER(320, 50), IAB_MRECT(300, 250);

	public final int width;
	public final int height;

	AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
