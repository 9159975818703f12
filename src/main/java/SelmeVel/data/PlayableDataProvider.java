package SelmeVel.data;

import java.util.Vector;

/**
 * DataManager scans getAll in full on every lookup and calls dispose from its own dispose.
 */
public abstract class PlayableDataProvider extends DataProvider
{
	/**
	 * @return This provider's vector of PlayableShapes
	 */
	public abstract Vector getAll();


	/**
	 * Disposes of this provider's data
	 */
	public abstract void dispose();
	
}
