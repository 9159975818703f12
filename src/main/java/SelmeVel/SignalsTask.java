package SelmeVel;

import java.util.TimerTask;

/**
 * Task to retrieve the signals from the server.
 */
class SignalsTask extends TimerTask {
    
    //The midlet to request signals from.
    private final TourismRadioMIDlit midlet;
    
    /**
     * Create a new task object.
     * 
     * @param midlet The midlet to request the signals from.
     */ 
    SignalsTask(final TourismRadioMIDlit midlet) {
        this.midlet = midlet;
    }
    
    //Signal midlet for a signal update.
    public void run() {
        // Runs on the timer thread. getSignals skips the request unless the canvas is online and
        // logged in.
        midlet.getSignals();
    }
    
}
