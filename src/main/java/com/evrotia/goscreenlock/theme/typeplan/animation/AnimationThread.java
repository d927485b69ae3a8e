/*
 * Runs a press animation for a RadialDragView on its own thread, one frame about every 33 ms.
 * While the press is held, ringRadius shrinks from AppConfig.dp(20.0F) toward 0, and ringProgress
 * and alphaProgress climb toward 1 at the per-millisecond rates given. After released turns true,
 * the thread snapshots those values and runs them back the other way. All reads and writes of the
 * view's fields happen under RadialDragView.touchLock. Each exit from the loop clears pressRunning
 * and pressThread, sets mode to 0 and calls startRipple.
 */
package com.evrotia.goscreenlock.theme.typeplan.animation;

import android.util.Log;

import com.evrotia.goscreenlock.theme.typeplan.AppConfig;

final class AnimationThread extends Thread {

	/**
	 * These per-millisecond rates drive the forward run, and with the opposite sign they drive the
	 * reverse run.
	 */
	private final float radiusPerMs;
	private final float ringProgressPerMs;
	private final float alphaProgressPerMs;
	final RadialDragView view;

	AnimationThread(RadialDragView view, float radiusPerMs, float ringProgressPerMs, float alphaProgressPerMs) {
		super();
		this.view = view;
		this.radiusPerMs = radiusPerMs;
		this.ringProgressPerMs = ringProgressPerMs;
		this.alphaProgressPerMs = alphaProgressPerMs;
	}

	@Override
	public final void run() {
		boolean reversing = false;
		super.run();
		// These are placeholders only: the first reverse frame overwrites all three before any of
		// them is read.
		float radiusAtRelease = 0.0F;
		float ringProgressAtRelease = 1.0F;
		float alphaProgressAtRelease = 1.0F;

		// counts how many of the three values are at their limit in this reverse frame
		int clamped = 0;
		// The loop ends when pressRunning turns false, the thread is interrupted, or a reverse
		// frame clamps all three values.
		while (view.pressRunning && !Thread.interrupted()) {
			long curMilliTime = System.currentTimeMillis();
			long elapsed = curMilliTime - view.pressStart;

			// The static lock keeps released and the three ring values consistent with any other
			// code that holds the same lock.
			synchronized (RadialDragView.touchLock) {
				if (!view.released) {
					if (elapsed <= view.pressDuration) {
						view.ringRadius = AppConfig.dp(20.0F) - radiusPerMs
								* elapsed;
						view.ringProgress = ringProgressPerMs * elapsed;

						// alphaProgress is left as it was until elapsed passes pressDuration /
						// 2.8. For example, a pressDuration of 2800 gives 1000 ms, and alpha grows
						// from 0 after that point.
						if (elapsed > view.pressDuration / 2.8F) {
							view.alphaProgress = (elapsed - view.pressDuration / 2.8F) * alphaProgressPerMs;
						}
					} else {
						view.ringRadius = 0.0F;
						view.ringProgress = 1.0F;
						view.alphaProgress = 1.0F;
					}
					reversing = false;
				} else {
					// after release, restart the clock once and run the animation backwards
					if (!reversing) {
						view.pressStart = System.currentTimeMillis();
						reversing = true;
						radiusAtRelease = view.ringRadius;
						ringProgressAtRelease = view.ringProgress;
						alphaProgressAtRelease = view.alphaProgress;
					} else {
						view.ringRadius = radiusAtRelease + radiusPerMs * elapsed;
						view.ringProgress = ringProgressAtRelease - ringProgressPerMs * elapsed;
						view.alphaProgress = alphaProgressAtRelease - alphaProgressPerMs * elapsed;
						clamped = 0;
						if (view.ringRadius > AppConfig.dp(20.0F)) {
							view.ringRadius = AppConfig.dp(20.0F);
							clamped++;
						}
						if (view.ringProgress < 0.0F) {
							view.ringProgress = 0.0F;
							clamped++;
						}
						if (view.alphaProgress < 0.0F) {
							view.alphaProgress = 0.0F;
							clamped++;
						}
						// For example, with ringProgressAtRelease 0.5 and ringProgressPerMs 0.001,
						// progress reaches 0 after 500 ms. The thread stops only once radius,
						// progress and alpha all clamp in the same frame.
						if (clamped >= 3) {
							break;
						}
					}
				}
			}
			view.postInvalidate();
			try {
				Thread.sleep(33L);
				continue;
			} catch (InterruptedException e) {
				e.printStackTrace();
				// This restores the interrupt flag that the exception cleared, then resets the
				// view; the break below also sends control through the same reset after the loop.
				Thread.currentThread().interrupt();
				synchronized (RadialDragView.touchLock) {
					view.pressRunning = false;
					view.pressThread = null;
					view.mode = 0;
					view.startRipple();
				}
			}

			break;
		}
		synchronized (RadialDragView.touchLock) {
			view.pressRunning = false;
			view.pressThread = null;
			view.mode = 0;
			view.startRipple();
			view.postInvalidate();
		}
		Log.i("ldj", "按下动画结束");
	}
}
