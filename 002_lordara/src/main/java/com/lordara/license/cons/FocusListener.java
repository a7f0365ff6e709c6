/*
 * Callback taking an ActionEvent, set on a Component through addFocusListener.
 */
package com.lordara.license.cons;

public interface FocusListener {
	public void focusEvent(ActionEvent ae);
}
