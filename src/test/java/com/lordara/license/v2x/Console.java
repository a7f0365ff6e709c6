package com.lordara.license.v2x;

import com.lordara.license.cons.InputHandle;
import com.lordara.license.cons.OutputHandle;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

/** Typed lines in, screen text out: the handles the tool's panels read and write. */
public class Console implements InputHandle, OutputHandle {
	final Deque<String> lines = new ArrayDeque<>();
	public final StringBuilder screen = new StringBuilder();

	public Console(String... input) {
		lines.addAll(Arrays.asList(input));
		INIConUtil.setIO(this, this);
	}

	public String readLine() {
		// Gives null once the typed lines are used up.
		return lines.poll();
	}

	public void print(String s) {
		screen.append(s);
	}

	public void println(String s) {
		screen.append(s).append('\n');
	}

	/** The tool on its main menu. The panel tree is static: it is cut back to its root, the first panel made. */
	Toolkit toolkit() {
		Toolkit kit = new Toolkit(this, this);
		INIConPanel.createPanel(MainPanel.class).moveRoot(kit);
		return kit;
	}

	/** Types the input left on the tool's current panel. */
	String run(Toolkit kit) throws java.io.IOException {
		// Stops as soon as the last line is taken, so doConsole is never called with nothing left
		// to read.
		while (hasInput()) {
			kit.doConsole();
		}
		return screen.toString();
	}

	public boolean hasInput() {
		return !lines.isEmpty();
	}
}
