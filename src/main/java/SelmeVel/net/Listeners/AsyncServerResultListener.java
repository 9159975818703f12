package SelmeVel.net.Listeners;

public interface AsyncServerResultListener {
    
    public  void asyncServerResult(int resultCode, boolean success, Object result, String statusMessage, Object bindInfo);
    
}
