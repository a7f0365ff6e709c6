/*
 * Console container that keeps components in insertion order. It prints a screen as header,
 * component lines, the focused component and an input prompt, in that order. An optional decorator
 * supplies the header and prompt text; without one no header is printed and the prompt is "input :
 * ".
 */
package com.lordara.license.cons;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class Panel extends Component {
	ArrayList comps = new ArrayList();
	Component focusComp = null;
	PanelDecor deco = null;
	
	public Panel(String name) {
		setName(name);
	}
	
	public PanelDecor getDecorator() {
		return deco;
	}
	
	public void setDecor(PanelDecor deco) {
		this.deco = deco;
	}
	
	public void addComponent(Component com) {
		comps.add(com);
	}
	
	public Component getComponentAt(int index) {
		return (Component)comps.get(index);
	}
	
	public int getComponentIndex(Component com) {
		return comps.indexOf(com);
	}
	
	public int getComponentSize() {
		return comps.size();
	}
	
	/**
	 * Throws IndexOutOfBoundsException for an index outside 0 to size-1, as ArrayList.get does.
	 */
	public void setFocus(int index) {
		focusComp = getComponentAt(index);
	}
	
	/**
	 * A component not already added to this panel is ignored and the current focus is kept.
	 */
	public void setFocus(Component com) {
		if (getComponentIndex(com) != -1) {
			focusComp = com;
		}
	}

	public void print(OutputHandle out) throws IOException {
		printHeader(out);
		printComponents(out);
		printFocusComponent(out);
		printInputReady(out);
	}
	
	public void printHeader(OutputHandle out) throws IOException {
		if (getDecorator() != null) {
			out.print(deco.getHeadString());
		}
	}
	
	public void printInputReady(OutputHandle out) throws IOException {
		if (getDecorator() != null) {
			out.print(deco.getInputReadyString());	
		} else {
			out.print("input : ");
		}
	}

	protected void printComponents(OutputHandle out) throws IOException {
		Iterator iter = comps.iterator();
		Component com = null;
		while (iter.hasNext()) {
			com = (Component)iter.next();
			com.print(out);
			out.println("");
		}
	}

	protected void printFocusComponent(OutputHandle out) throws IOException {
		if (focusComp != null) {
			focusComp.focusPrint(out);		
		}
	}
}
