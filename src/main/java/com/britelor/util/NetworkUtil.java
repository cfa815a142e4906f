package com.britelor.util;

public class NetworkUtil {

	/**
	 * The argument is never read, so null or malformed input also yields true.
	 */
	public static boolean isLocalAddress(String ipAddressString) {
		/* Every address is currently treated as local. */
		return true;
	}
}
