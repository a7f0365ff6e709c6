/*
 * Carries one line read by ConsoleSystem, together with the console and the component that
 * received it, which is stored as a plain Object.
 */
package com.lordara.license.cons;

/**
 * 콘솔 입력으로 발생한 이벤트
 */
public class ActionEvent {
	ConsoleSystem system;
	Object source;
	String input;

	public ActionEvent(ConsoleSystem system, Component source, String input) {
		this.system = system;
		this.source = source;
		this.input = input;
	}

	public ConsoleSystem getSystem() {
		return system;
	}

	public Object getSource() {
		return source;
	}

	public String getInput() {
		return input;
	}
}
