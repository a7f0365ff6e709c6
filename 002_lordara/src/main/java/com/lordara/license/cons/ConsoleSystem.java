package com.lordara.license.cons;

import java.io.IOException;

/**
 * 현재 패널을 출력하고 한 줄을 읽어 패널의 ActionListener 에 전달하는 콘솔
 */
public class ConsoleSystem {
	InputHandle in;
	OutputHandle out;
	Panel panel = null;

	public ConsoleSystem(InputHandle inHandle, OutputHandle outHandle) {
		in = inHandle;
		out = outHandle;
	}

	public void setPanel(Panel pan) {
		panel = pan;
	}

	public Panel getPanel() {
		return panel;
	}

	public InputHandle getInputHandle() {
		return in;
	}

	public OutputHandle getOutputHandle() {
		return out;
	}

	/**
	 * 패널을 한 번 출력하고 입력 한 줄을 처리한다.
	 * 입력이 끝나면(readLine() 이 null) 콘솔을 종료한다.
	 */
	public void doConsole() throws IOException {
		panel.print(out);
		String line = in.readLine();
		if (line == null) {
			out.println("");
			System.exit(0);
		}
		ActionListener listener = panel.getActionListener();
		if (listener != null) {
			listener.actionPerformed(new ActionEvent(this, panel, line));
		}
	}
}
