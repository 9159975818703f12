/*
 * Callback reporting whether registration succeeded, together with a status string.
 */
package SelmeVel.net.Listeners;

public interface RegisterResultListener {
    
  public void registerComplete(boolean success, String statusString);
  
}
