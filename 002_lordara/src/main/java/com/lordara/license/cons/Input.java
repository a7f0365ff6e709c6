/*
 * Console text field that prints its name and current value. On a focus event it prints the
 * tooltip if there is one, prompts with the name, reads one line into input and passes that line
 * to the action listener.
 */
package com.lordara.license.cons;

import java.io.IOException;

public class Input extends Component implements FocusListener {
	/**
	 * Null until a value is set or read; printed as an empty string while null.
	 */
	String input = null;
	
	public Input(String name) {
		setName(name);
		addFocusListener(this);
	}
	
	public Input(String name, String tip) {
		setName(name);
		setTooltip(tip);
		addFocusListener(this);
	}
	
	public void setInput(String in) {
		input = in;
	}
	
	public String getInput() {
		return input;
	}
	
	public void print(OutputHandle out) throws IOException {
		out.print(getName() + " : " + (getInput() == null ? "" : getInput())); 
	}

	public void focusEvent(ActionEvent ae) {
		ConsoleSystem cs = ae.getSystem();
		
		try {
			if (getTooltip() != null) {
				cs.getOutputHandle().println(getTooltip());
			}
			cs.getOutputHandle().print(name + " : ");
			input = cs.getInputHandle().readLine();
			if (getActionListener() != null) {
				getActionListener().actionPerformed(new ActionEvent(ae.getSystem(), this, input));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
