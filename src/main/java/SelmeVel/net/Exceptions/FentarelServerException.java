/*
 * Checked exception that carries a message plus optional type and detail strings; both default to
 * empty, so the getters return empty strings, not null, after the one-argument constructor.
 */
package SelmeVel.net.Exceptions;

public class FentarelServerException extends Exception  {
    
    
    private String type="";
    private String exceptionDetail="";
    
    public FentarelServerException(String message)
    {
        super(message);        
    }
    
    public FentarelServerException(String type, String message, String detail)
    {
        super(message);        
        this.type=type;
        this.exceptionDetail=detail;
    }
    
    public String getDetail()
    {
        return exceptionDetail;
    }
    
    public String getType()
    {
        return type;
    }
}
