package SelmeVel.net.Listeners;

/** Listener interface needs to be implemented by classes requiring callback information about
the progress of a login operation. */
public interface LoginListener {
    
    
 public void loginComplete(boolean success, String errorMessage );   
    
    
}
