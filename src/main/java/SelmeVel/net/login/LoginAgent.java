/*
 * Single method that logs in using a prompt string, returning a user record or throwing a server
 * exception, including the user-changed subtype.
 */
package SelmeVel.net.login;

import SelmeVel.net.Exceptions.FentarelServerException;
import SelmeVel.net.Exceptions.UserChangedException;
import SelmeVel.net.UserRecord;

public interface LoginAgent
{
    public UserRecord login(String prompt) throws UserChangedException, FentarelServerException;
}
