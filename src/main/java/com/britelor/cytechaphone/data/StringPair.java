/*
 * Pair of two strings with no setters; getP1 and getTrouble return the first, and getP2 and
 * getAlarm return the second.
 */
package com.britelor.cytechaphone.data;

public class StringPair {
	private String trouble;
	private String alarm;

	public StringPair(String _tbl, String _alm) {
		trouble = _tbl;
		alarm = _alm;
	}

	public String getP1() {
		return trouble;
	}

	public String getP2() {
		return alarm;
	}

	public String getTrouble() {
		return trouble;
	}

	public String getAlarm() {
		return alarm;
	}
}
