/* Stand-in for the AdMob SDK (com.google.ads): no network, only the members the app calls. */
package com.google.ads;

import java.util.HashSet;
import java.util.Set;

public class AdRequest {
	public enum ErrorCode { NO_FILL, NETWORK_ERROR }

	private final Set<String> testDevices = new HashSet<String>();

	public void addTestDevice(String id) {
		testDevices.add(id);
	}
}
