/*
 * Callback to which ConsoleSystem.doConsole hands each line read for the current panel.
 */
package com.lordara.license.cons;

public interface ActionListener {
	public void actionPerformed(ActionEvent ae);
}
