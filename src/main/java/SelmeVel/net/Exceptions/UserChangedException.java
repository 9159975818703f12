/*
 * Server exception whose type is always the string UserChangedException.
 */
package SelmeVel.net.Exceptions;

public class UserChangedException extends FentarelServerException {
 
    public UserChangedException(String message, String detail) 
    {
        super("UserChangedException",message,detail);
    }
}
