/*
 * Fills one entry of the String array on top of the object stack. With an attribute name, it
 * copies that attribute of the current tag at start; without one, it copies the trimmed tag body
 * at end.
 */
package com.lordara.inibase.misc.xml;

import java.util.Stack;

import org.xml.sax.Attributes;

/**
 * Object Stack 최상단의 파라미터 배열에 속성 값 또는 태그 본문을 지정한다.
 */
class MethodParam extends XmlAction {
	int paramId;

	String attrib;

	public MethodParam(int paramId, String attrib) {
		this.paramId = paramId;
		this.attrib = attrib;
	}

	@Override
	public void start(SaxContext ctx) {
		if (attrib == null)
			return;

		Stack stack = ctx.getObjectStack();
		String[] values = (String[]) stack.peek();
		// The attributes of the tag being handled sit at index tagCount - 1.
		int top = ctx.getTagCount() - 1;
		Attributes attributes = ctx.getAttributes(top);
		values[paramId] = attributes.getValue(attrib);
	}

	@Override
	public void end(SaxContext ctx) {
		if (attrib != null)
			return;

		Stack stack = ctx.getObjectStack();
		String[] values = (String[]) stack.peek();
		values[paramId] = ctx.getBody().trim();
	}
}
