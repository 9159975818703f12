/*
 * Callbacks signalling that setup finished, or failed with a reason.
 */
package SelmeVel.util;

public interface InitializedCanvas {
	public void initialize();
	public void initializeFailed(String msg);
}
