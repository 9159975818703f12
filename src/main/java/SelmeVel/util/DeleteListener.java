/*
 * Callback reporting success, message and code of folder or file deletions.
 */
package SelmeVel.util;

public interface DeleteListener {
	public void folderDeleted(boolean success, String message, int code);
	public void fileDeleted(boolean success, String message, int code);
}
