package com.evrotia.goscreenlock.theme.typeplan.update2;

/**
 * The version server's answer: type|||title|||content|||url|||button|||extra (the offered
 * version).
 */
public final class UpdateInfo {
	public int type;
	public String title;
	public String content;
	public String url;
	public String button;
	public String extra;
}
