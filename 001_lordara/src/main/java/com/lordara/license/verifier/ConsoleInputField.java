/*
 * Console input field that treats a blank entry as no value, and when a value already exists asks
 * whether to delete, edit or keep it before prompting again.
 */
package com.lordara.license.verifier;

import com.lordara.license.cons.ActionEvent;
import com.lordara.license.cons.ConsoleSystem;
import com.lordara.license.cons.Input;

final class ConsoleInputField extends Input {
	
	public ConsoleInputField(String name, String msg){
		super(name, msg);
	}
	
	/**
	 * Whitespace-only input is stored as null, so "  " and "" both leave the field empty.
	 */
	public final void setInput(String in) {
		if (in != null && in.trim().equals(""))
			in = null;
			
		super.setInput(in);
	}
	
	public final String getInput() {
		String val = super.getInput();
		if (val != null && val.trim().equals(""))
			val = null;
		
		return val;
	}


	/**
	 * With no value, the inherited prompt runs directly. Otherwise "D" clears the value and
	 * notifies the listener, "E" re-prompts, and any other reply, including a bare Enter, keeps
	 * the value.
	 */
	public final void focusEvent(ActionEvent ev) {
		ConsoleSystem system = ev.getSystem();
		try {
			String choice;
			String val = this.getInput();
			
			if (val == null) {
				super.focusEvent(ev);
				return;
			}else if (val.trim().equals("")) {
				super.focusEvent(ev);
				return;
			}
				
			system.getOutputHandle().print("삭제(D), 편집(E), 취소(입력없이Enter):");
			
			// A null from readLine throws here and is caught below, which leaves the value
			// unchanged.
			choice = system.getInputHandle().readLine().trim().toUpperCase();
			if (choice.equals("D")) {
				this.setInput(null);
				
				if (getActionListener() != null)
					getActionListener().actionPerformed(new 
							ActionEvent(ev.getSystem(), this, ""));
			}else if (choice.equals("E")) {
				super.focusEvent(ev);
			}
			
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
}
