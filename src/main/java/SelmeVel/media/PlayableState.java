package SelmeVel.media;

/**
 * Information about a playable's current state.
 */
public class PlayableState
{
	public static final int NotStarted = 0;
	public static final int Started = 1;
	public static final int Paused = 2;
	/**
	 * The value 3 is skipped, so the nonzero states are distinct bits.
	 */
	public static final int ReachedEnd = 4;
}
