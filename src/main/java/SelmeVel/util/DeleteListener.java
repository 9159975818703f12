package SelmeVel.util;

/**
 * Gets one callback for each deleted folder or file, with its success flag.
 */
public interface DeleteListener {
	public void folderDeleted(boolean success, String path, int cnt);
	public void fileDeleted(boolean success, String filepath, int progress);
}
