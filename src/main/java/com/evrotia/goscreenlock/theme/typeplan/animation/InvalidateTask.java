/*
 * A Runnable that calls startRipple on the view it was built with.
 */
package com.evrotia.goscreenlock.theme.typeplan.animation;

final class InvalidateTask implements Runnable {

	final RadialDragView view;

	InvalidateTask(RadialDragView view) {
		super();
		this.view = view;
	}

	@Override
	public final void run() {
		view.startRipple();
	}
}
