/*
 * Tag object recording which adapter position a list row currently shows.
 */
package com.evrotia.goscreenlock.theme.typeplan.animation;

public final class ViewHolder {
	public int position;
}
