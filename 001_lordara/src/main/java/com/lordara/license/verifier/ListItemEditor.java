package com.lordara.license.verifier;

import com.lordara.license.v2x.MultiInput;

import java.util.ArrayList;

/**
 * 여러 값(호스트 IP, API 목록)을 입력받는 구성 요소.
 * 입력, 삭제, 편집은 v2x 의 MultiInput 이 처리하고, items 는 그 입력 목록이다.
 */
final class ListItemEditor extends MultiInput {
	final ArrayList items = (ArrayList) getInputList();

	public ListItemEditor(String name, String tooltip) {
		super(name, tooltip);
	}

	final void setItems(ArrayList list) {
		setInput(list);
	}
}
