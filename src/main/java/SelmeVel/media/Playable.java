package SelmeVel.media;

import javax.microedition.media.MediaException;

/**
 * Defines the behaviour of a Playable object.
 */
public interface Playable
{
	/**
	 * @return an int representing the priority of this Playable object.
	 */
	public int getPriority();
	/**
	 * @return True, if clips that comprise this playable object can be 'resumed' after being 'paused'. False otherwise. 
	 */
	public boolean canBeAwakened();
	/**
	 * @return True, if this playable object has 'expired', false otherwise. 
	 */
	public boolean hasExpired();
	/**
	 * @return True, if this playable object has more clips to be played. False otherwise. 
	 */
	public boolean hasMoreClips();
	/**
	 * @return CID of the next clip to be played in this playable object's clip list.  
	 */
	public short getNextClip();
	/**
	 * Pauses 'clip' gracefully. 
	 */
	public void pause(AudioPlayer clip) throws MediaException;
	/**
	 * Starts 'clip' gracefully.
	 */
	public void start(AudioPlayer clip) throws MediaException;
	/**
	 * Notifies this playable object that a clip finished. 
	 */
	public void finished();
	/**
	 * Free any resources allocated to this Playable object. 
	 */
	public void dispose();

}
