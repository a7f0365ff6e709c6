/*
 * Base of the console elements. It holds a name, a tooltip, one focus listener and one action
 * listener, and leaves drawing to print; focusPrint draws the focused state and by default just
 * prints.
 */
package com.lordara.license.cons;

import java.io.IOException;

/**
 * 콘솔 화면을 이루는 구성 요소(메뉴, 입력, 선택, 패널)의 상위 클래스
 */
public abstract class Component {
	protected String name = null;
	String tooltip = null;
	FocusListener focusListener = null;
	ActionListener actionListener = null;

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setTooltip(String tip) {
		tooltip = tip;
	}

	public String getTooltip() {
		return tooltip;
	}

	public void addFocusListener(FocusListener listener) {
		// Despite the name, each add call replaces the previous listener, so only one listener of
		// each kind is kept.
		focusListener = listener;
	}

	public FocusListener getFocusListener() {
		return focusListener;
	}

	public void addActionListener(ActionListener listener) {
		actionListener = listener;
	}

	public ActionListener getActionListener() {
		return actionListener;
	}

	/**
	 * 화면에 구성 요소를 출력한다.
	 */
	public abstract void print(OutputHandle out) throws IOException;

	/**
	 * 선택(focus)된 구성 요소로서 출력한다.
	 */
	public void focusPrint(OutputHandle out) throws IOException {
		print(out);
	}
}
