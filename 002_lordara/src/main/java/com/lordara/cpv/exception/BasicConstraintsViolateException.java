/*
 * A PathValidateException subtype that carries only a message and adds no state of its own.
 */
package com.lordara.cpv.exception;

public class BasicConstraintsViolateException extends PathValidateException {
	private static final long serialVersionUID = -4221671863724664695L;

	public BasicConstraintsViolateException( String msg) {
        super(msg);
    }
}
