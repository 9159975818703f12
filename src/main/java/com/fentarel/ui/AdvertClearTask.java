/*
 * A timer task that, when it fires, clears the canvas's current advert while holding the canvas's
 * advert lock.
 */
package com.fentarel.ui;

import java.util.TimerTask;

class AdvertClearTask extends TimerTask {

    private final FentarelCanvas canvas;

    AdvertClearTask(FentarelCanvas canvas) {
        this.canvas = canvas;
    }

    public void run() {
        synchronized (canvas.advertLock) {
            canvas.advert = null;
        }
    }
}
