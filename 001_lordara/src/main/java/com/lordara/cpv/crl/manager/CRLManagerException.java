/*
 * Checked exception for CRL manager failures; the Exception constructor copies the cause's message
 * and keeps the cause.
 */
package com.lordara.cpv.crl.manager;

/**
 * Exception while working with the CRL Manager.
 */
public class CRLManagerException extends Exception {
    /**
     * Null unless the Exception constructor was used; Throwable's own cause is never set.
     */
    private Exception cause;

    public CRLManagerException() {
        super();
    }

    public CRLManagerException(String message) {
        super(message);
    }

    public CRLManagerException(Exception cause) {
        super(cause.getMessage());
        this.cause = cause;
    }

    public Exception getCauseException() {
        return cause;
    }
}
