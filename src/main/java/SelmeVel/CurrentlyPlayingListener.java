/*
 * Callback that receives an identifier and text when the playing item changes.
 */
package SelmeVel;

public interface CurrentlyPlayingListener {
	void setCurrentItem(long id, String text);
}
