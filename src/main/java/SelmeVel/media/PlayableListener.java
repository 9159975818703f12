/*
 * Told when a PlayableShape item starts playing and when it finishes.
 */
package SelmeVel.media;

import SelmeVel.dto.PlayableShape;

public interface PlayableListener
{
	public void itemStarted(PlayableShape item);
	public void itemFinished(PlayableShape item); 
}
