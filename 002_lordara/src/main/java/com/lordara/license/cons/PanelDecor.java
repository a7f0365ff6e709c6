package com.lordara.license.cons;

/**
 * 패널의 머리글과 입력 대기 문자열
 */
public interface PanelDecor {
	public String getHeadString();

	/**
	 * Prompt text shown while the panel waits for input.
	 */
	public String getInputReadyString();
}
