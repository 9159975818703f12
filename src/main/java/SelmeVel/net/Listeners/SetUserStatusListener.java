package SelmeVel.net.Listeners;

/**
 *
 * Callback interface needing to be implemented by classes responding to
 * the result of setting the user status
 */
public interface SetUserStatusListener
{
  public void setUserStatusResult(boolean success, String statusMessage);
}
