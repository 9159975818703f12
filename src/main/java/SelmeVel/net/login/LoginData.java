/*
 * Mutable holder of a user id, name, password and a save-on-success flag defaulting to false.
 */
package SelmeVel.net.login;

public class LoginData
{
    public int userid;
    public String username;
    public String password;
    public boolean saveOnSuccess=false;
    
    
}
