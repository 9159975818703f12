/*
 * Single callback reporting an asynchronous request's id, outcome, result, status message and
 * binding object.
 */
package SelmeVel.net.Listeners;

public interface AsyncServerResultListener {
    
    public  void asyncServerResult(int requestID, boolean success, Object result, String statusMessage, Object bindInfo);
    
}
