/*
 * Receives the events an AudioPlayer forwards, along with the player itself.
 */
package SelmeVel.media;

public interface AudioPlayerListener
{                                    
	public void playerUpdate(AudioPlayer player, String event, Object eventData);
}
