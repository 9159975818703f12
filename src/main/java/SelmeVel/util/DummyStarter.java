/*
 * When connect is set, probes the network by opening and reading an HTTP connection, then tells
 * the canvas to initialize or why it failed. As a Runnable it can do this off the caller's thread,
 * and each run calls at most one canvas method.
 */
package SelmeVel.util;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.midlet.MIDlet;

public class DummyStarter implements Runnable {

	private InitializedCanvas canvas;
	private final MIDlet midlet;
	private boolean connect;
	
	public DummyStarter(MIDlet midlet, InitializedCanvas canvas, boolean connect) {
		this.midlet = midlet;
		this.canvas = canvas;
		this.connect = connect;
	}
	
	public void run() {
		if (connect) {
			try {
				HttpConnection c = (HttpConnection)Connector.open("http://www.google.com", Connector.READ_WRITE);
			    InputStream is = c.openInputStream();
			    c.getLength();
			    is.close();
			    c.close();
		    } catch (IOException ignore) {
		    	canvas.initializeFailed("Unable to connect to the internet");
		    	return;
		    } catch (SecurityException ex) {
		    	// Connector throws SecurityException when network permission is refused, so this
		    	// message differs from the plain IO failure.
		    	canvas.initializeFailed("This feature will not function without a valid internet connection");
		    	return;
		    }
		}
		// Reached when connect is false or the probe succeeded.
		canvas.initialize();
	}
}
