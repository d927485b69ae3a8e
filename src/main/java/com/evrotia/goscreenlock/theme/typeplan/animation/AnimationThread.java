package com.evrotia.goscreenlock.theme.typeplan.animation;

import android.util.Log;

import com.evrotia.goscreenlock.theme.typeplan.AppConfig;

/**
 * Runs the press ring animation: forward while the press is held, backwards after release, one
 * frame about every 33 ms (roughly 30 per second).
 */
final class AnimationThread extends Thread {

	private final float xSpeed;
	private final float ySpeed;
	private final float alphaSpeed;
	final RadialDragView view;

	AnimationThread(RadialDragView view, float xSpeed, float ySpeed, float alphaSpeed) {
		super();
		this.view = view;
		this.xSpeed = xSpeed;
		this.ySpeed = ySpeed;
		this.alphaSpeed = alphaSpeed;
	}

	@Override
	public final void run() {
		boolean flag = false;
		super.run();
		float tmpRadiusSpeed = 0.0F;
		float tmpViewSpeed = 1.0F;
		float tmpAlphaSpeed = 1.0F;

		// counts how many of the three values are at their limit in this reverse frame
		int i = 0;
		// The loop ends when pressRunning turns false, the thread is interrupted, or a reverse
		// frame clamps all three values.
		while (view.pressRunning && !Thread.interrupted()) {
			long curMilliTime = System.currentTimeMillis();
			long timeTake = curMilliTime - view.pressStart;

			synchronized (RadialDragView.touchLock) {
				if (!view.released) {
					if (timeTake <= view.pressDuration) {
						view.ringRadius = AppConfig.dp(20.0F) - xSpeed
								* (float) timeTake;
						view.ringProgress = ySpeed * (float) timeTake;

						// Alpha starts only after pressDuration / 2.8 has passed. For example,
						// with pressDuration 2800 ms, alpha begins rising at 1000 ms.
						if (timeTake > view.pressDuration / 2.8F) {
							view.alphaProgress = (timeTake - view.pressDuration / 2.8F) * alphaSpeed;
						}
					} else {
						view.ringRadius = 0.0F;
						view.ringProgress = 1.0F;
						view.alphaProgress = 1.0F;
					}
					flag = false;
				} else {
					// after release, restart the clock once and run the animation backwards
					if (!flag) {
						view.pressStart = System.currentTimeMillis();
						flag = true;
						// These snapshots let the reverse pass start from wherever the forward
						// pass stopped, not from the full values.
						tmpRadiusSpeed = view.ringRadius;
						tmpViewSpeed = view.ringProgress;
						tmpAlphaSpeed = view.alphaProgress;
					} else {
						view.ringRadius = tmpRadiusSpeed + xSpeed * timeTake;
						view.ringProgress = tmpViewSpeed - ySpeed * timeTake;
						view.alphaProgress = tmpAlphaSpeed - alphaSpeed * timeTake;
						i = 0;
						if (view.ringRadius > AppConfig.dp(20.0F)) {
							view.ringRadius = AppConfig.dp(20.0F);
							i++;
						}
						if (view.ringProgress < 0.0F) {
							view.ringProgress = 0.0F;
							i++;
						}
						if (view.alphaProgress < 0.0F) {
							view.alphaProgress = 0.0F;
							i++;
						}
						if (i >= 3) {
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
				Thread.currentThread().interrupt();
				// After an interrupted sleep the view gets the same reset as on a normal exit, and
				// then the loop breaks.
				synchronized (RadialDragView.touchLock) {
					view.pressRunning = false;
					view.pressThread = null;
					view.mode = 0;
					view.startRipple();
				}
			}

			// This line is reached only when the sleep was interrupted.
			break;
		}
		// This runs on every exit path, under touchLock, so the reset cannot interleave with other
		// code holding that lock.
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
