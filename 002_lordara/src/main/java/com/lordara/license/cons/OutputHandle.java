/*
 * Console output that ConsoleSystem and the components use to draw the screen.
 */
package com.lordara.license.cons;

import java.io.IOException;

/**
 * 콘솔 출력
 */
public interface OutputHandle {
	public void print(String line) throws IOException;

	public void println(String line) throws IOException;
}
