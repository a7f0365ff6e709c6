/*
 * Base exception for path validation. Beside a message it can keep the exception given to the
 * wrapping constructor, which getCauseException returns and which stays null otherwise.
 */
package com.lordara.cpv.exception;

import com.lordara.core.exception.INICoreException;

/**
 * 경로 분석 중 발생한 모든 예외의 상위 클래스.
 */
public class PathValidateException extends INICoreException {

	protected Exception causeException = null;

	public PathValidateException() {
    }

    public PathValidateException(String message) {
        super(message);
    }
    
    public PathValidateException(Exception e) {
    	// e must be non-null, since its message is read first.
    	super(e.getMessage());
    	causeException = e;
    }

    public Exception getCauseException() {
    	return causeException;
    }

}
