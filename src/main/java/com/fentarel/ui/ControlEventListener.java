/*
 * Lets the UI fetch the available trips and ask for the app to exit.
 */
package com.fentarel.ui;

import java.util.Vector;

public interface ControlEventListener {
	public Vector getAvailableTrips();
	public void exitApp();
}
