/*
 * Runs the ripple for a RadialDragView: each ringFrameMs it recomputes every started ring's alpha
 * under the view's monitor and posts a redraw. It stops once 363 ms plus two thirds of duration
 * have passed, rippleRunning is cleared, or the thread is interrupted. On exit it clears
 * rippleRunning and rippleThread under animLock so startRipple can launch another.
 */
package com.evrotia.goscreenlock.theme.typeplan.animation;

final class RippleThread
        extends Thread {
    final RadialDragView view;

    RippleThread(final RadialDragView view) {
        this.view = view;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Thread#run()
     */
    @Override
    public final void run() {
        super.run();

        long now;
        long elapsed;

        // Ring start offsets are measured from here, when the thread starts running.
        view.rippleStart = System.currentTimeMillis();
        // 363 ms covers the start offsets of the later rings
        while (System.currentTimeMillis() - view.rippleStart < 363 + view.duration * 2 / 3
                && view.rippleRunning && !interrupted()) {
            now = System.currentTimeMillis();
            elapsed = now - view.rippleStart;
            synchronized (view) {
                for (int i = 0; i < view.ringCount; i++) {
                    // Rings whose start time has not passed keep the zero alpha set by
                    // startRipple.
                    if (elapsed - view.ringStarts[i] > 0) {
                        if (elapsed - view.ringStarts[i] < (view.duration / view.duration)) {
                            view.ringAlphas[i] = (int) (view.alphaPerMs * (elapsed - view.ringStarts[i]));
                        } else {
                            // (view.duration / view.duration) is 1 ms; e.g. 100 ms after a ring's
                            // start this gives 255 - (int)(0.729 * 99) = 183.
                            view.ringAlphas[i] = 0xFF - (int) (view.alphaPerMs * (elapsed
                                    - view.ringStarts[i] - (view.duration / view.duration)));
                        }
                        // Keeps alpha in 0..255, so a ring stays at 0 once it has faded.
                        if (view.ringAlphas[i] < 0x0) view.ringAlphas[i] = 0x0;
                        else if (view.ringAlphas[i] > 0xFF) view.ringAlphas[i] = 0xFF;
                    }
                }
            }
            view.postInvalidate();
            try {
                sleep(view.ringFrameMs);
            } catch (InterruptedException e) {
                e.printStackTrace();
                currentThread().interrupt();
                synchronized (RadialDragView.animLock) {
                    view.rippleRunning = false;
                    view.rippleThread = null;
                }
                break;
            }
        }
        synchronized (RadialDragView.animLock) {
            view.rippleRunning = false;
            view.rippleThread = null;
            // A final redraw after rippleRunning is cleared makes onDraw stop drawing the rings.
            view.postInvalidate();
        }

    }
}
