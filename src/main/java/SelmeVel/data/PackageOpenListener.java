package SelmeVel.data;

/**
 * Interface to update observers when a package has finished opening.
 */
public interface PackageOpenListener 
{
	/**
	 * Method to update the targeted listener that a package has been opened
	 * 
	 * @param status - true if it was opened properly, false if there were exceptions.
	 * @param error - the package name, or the problem if any
	 * @param numberOfItems - the number of items in the package.
	 */
	public void packageOpened(boolean status, String error, int numberOfItems);
}
