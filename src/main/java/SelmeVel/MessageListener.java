/*
 * Callback interface that receives one posted message string per call.
 */
package SelmeVel;

public interface MessageListener {
	void messagePosted(String message);
}
