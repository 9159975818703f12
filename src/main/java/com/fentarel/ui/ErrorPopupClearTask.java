/*
 * A timer task that detaches the canvas's error popup under the error lock and then disposes it.
 */
package com.fentarel.ui;

import com.fentarel.ui.popups.ErrorPopup;

import java.util.TimerTask;

class ErrorPopupClearTask extends TimerTask {

    private final FentarelCanvas canvas;

    ErrorPopupClearTask(FentarelCanvas canvas) {
        this.canvas = canvas;
    }

    public void run() {
        synchronized (canvas.errorLock) {
            // The popup is copied to a local first, so the shared field is already null by the
            // time dispose runs.
            ErrorPopup ep = canvas.errorPopup;
            canvas.errorPopup = null;
            ep.dispose();
            ep = null;
        }
    }
}
