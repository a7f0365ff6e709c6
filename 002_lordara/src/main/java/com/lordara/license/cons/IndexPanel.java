/*
 * Panel that prints each component as a numbered menu entry. Given typed input, it treats the
 * input as a 1-based entry number and sends a focus event to that component.
 */
package com.lordara.license.cons;

import java.io.IOException;

public class IndexPanel extends Panel implements ActionListener {
	public String leftMargin = "";
	
	public IndexPanel(String name) {
		super(name);
		addActionListener(this);
	}
	
	public void setLeftMargin(int margin) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < margin; i++) { 
			sb.append(" ");
		}
		leftMargin = sb.toString();
	}
	
	protected void printComponents(OutputHandle out) throws IOException {
		for (int i = 0; i < getComponentSize(); i++) {
			out.print(leftMargin);
			out.print("(" + (i + 1) + ") ");
			getComponentAt(i).print(out);
			out.println("");
		}
	}

	/**
	 * Input "2" focuses the second component. The empty catch ignores non-numbers, out-of-range
	 * numbers and a component without a focus listener.
	 */
	public void actionPerformed(ActionEvent cae) {
		String input = cae.getInput();
		try {
			int index = Integer.parseInt(input) - 1;
			Component com = getComponentAt(index);
			FocusListener f1 = com.getFocusListener();
			f1.focusEvent(new ActionEvent(cae.getSystem(), com, null));
		} catch (Exception e) {
			
		}
	}	
}
