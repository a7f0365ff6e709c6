package com.lordara.core.ocsp;

/** 
 * OCSP exception
 */

public class OCSPException extends Exception {
    private String errorCode;
    
    /** * Constructor */
    public OCSPException() {
        super();
    }

    /**
     * Constructor.
     * @param message An error message
     */
    public OCSPException(String message) {
        super(message);
    }
    /**
     * Constructor.
     * 
     * @param alg error code.
     * @param message An error message
     */
    public OCSPException(String alg , String message) {
        super(message);
        errorCode = alg;
    }
    
    /**
     * Constructor.
     * @param e detail exception.
     * 
     */
    public OCSPException(Exception e ) {
        // Only e.toString() is kept, as the message; e is not attached as the cause, and errorCode
        // stays null.
        super(e.toString());
    }

    /** get error code */
    public String getErrorCode()
    {
        return errorCode;
    }
    
}
