/*
 * Console input field that treats a blank value as no value. When a value already exists, it lets
 * the user delete, edit or keep it instead of going straight to entry.
 */
package com.lordara.license.v2x;

import com.lordara.license.cons.ActionEvent;
import com.lordara.license.cons.ConsoleSystem;
import com.lordara.license.cons.Input;

class CheckInput extends Input {
	public CheckInput(String name) {
		super(name);
	}
	
	public CheckInput(String name, String tip) {
		super(name, tip);
	}
	
	@Override
	public void setInput(String val) {
		// Whitespace-only text is stored as null, so callers that test against null treat blank as
		// empty.
		if (val != null && val.trim().equals("")) {
			val = null; 
		} 
		super.setInput(val);
	}
	
	@Override
	public String getInput() {
		String val = super.getInput();
		if (val != null && val.trim().equals("")) {
			val = null;
		}
		return val;
	}
	
	@Override
	public void focusEvent(ActionEvent ae) {
		ConsoleSystem cs = ae.getSystem();
		try
		{	
			// if value is null
			String val = this.getInput();
			// With no value there is nothing to delete, so the base prompt runs directly.
			if (val == null) {
				super.focusEvent(ae);
				return;
			} else if (val.trim().equals("")) {
				super.focusEvent(ae);
				return;
			}
			
			// ask to user what action it want to do;
			cs.getOutputHandle().print("삭제(D), 편집(E), 취소(입력없이Enter):");
			String sel = cs.getInputHandle().readLine().trim().toUpperCase();
			// Delete clears the value and notifies any listener with an empty command string; any
			// answer other than D or E cancels and leaves the value unchanged.
			if (sel.equals("D")) {// delete value
				this.setInput(null);
				if (super.getActionListener() != null) {
					super.getActionListener().actionPerformed(new ActionEvent(ae.getSystem(), this, ""));
				}
				return;
			} else if (sel.equals("E")) {// edit
				super.focusEvent(ae);
				return;
			} else { //cancel
				return;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
