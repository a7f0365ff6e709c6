/*
 * Console combo box whose items can each carry a free-text value typed after the item is chosen.
 * Items added with a tooltip prompt for that value, and items without one are selected directly.
 * The item registered through addNoneList clears the selection. Values are kept in valueList,
 * keyed by item text, so getSelectedValue depends on the current selection.
 */
package com.lordara.license.v2x;

import com.lordara.license.cons.ActionEvent;
import com.lordara.license.cons.Combo;
import com.lordara.license.cons.ConsoleSystem;
import com.lordara.license.cons.OutputHandle;

import java.io.IOException;
import java.util.HashMap;

class ComboCheckInput extends Combo {
	/**
	 * Maps item text to its typed value; tooltipList holds the prompt shown before that value is
	 * read.
	 */
	HashMap valueList = null;
	HashMap tooltipList = null;
	/**
	 * Item whose choice clears the selection instead of selecting it.
	 */
	String noneItem = null;
	/**
	 * When true, an empty value typed for a prompted item leaves the selection unchanged.
	 */
	boolean isIgnoreSpace = false;
	
	public ComboCheckInput(String name) {
		super(name);
		valueList = new HashMap();
		tooltipList = new HashMap();
	}
	
	public ComboCheckInput(String name, String tip) {
		this(name);
		super.setTooltip(tip);
	}
	
	public void addNoneList(String item) {
		super.addList(item);
		this.noneItem = item;
	}
	
	public void addList(String item, String toolTip) {
		super.addList(item);
		tooltipList.put(item, toolTip);
	}
	
	public String getToolTip(String key) { 
		String tip = (String)tooltipList.get(key);
		return tip; 
	}
	
	public String getSelectedValue() {
		String key = this.getSelected();
		if (key == null) return null;
		return (String)valueList.get(key);
	}
	
	public void setSelectedValue(String value) {
		String key = this.getSelected();
		// With nothing selected, the value is dropped.
		if (key == null) return;
		valueList.put(key, value);
	}
	
	public void setListValue(String key, String value) {
		valueList.put(key, value);
	}
	
	public void setIgnoreSpace(boolean flag) {
		this.isIgnoreSpace = flag;
	}
	
	@Override
	public void print(OutputHandle out) throws IOException {
		if (super.isValuePrint()){
			out.print(getName() + " : " + (getSelected() == null ? "" : getSelected()));
			if (this.getSelectedValue() != null) 
				out.print(" : " + this.getSelectedValue());
		} else {
			super.print(out);
		}
	}

	@Override
	public void focusEvent(ActionEvent ae) {
		ConsoleSystem cs = ae.getSystem();
		try
		{
			// With no items there is nothing to pick, so the method returns without printing.
			if (this.getList() == null || this.getList().size() < 1) return;
			String line, selectedItem, selectedValue;
			while (true) {
				selectedItem = (this.getSelected() == null ? "":this.getSelected());
				selectedValue = this.getSelectedValue();
				line = getName() + " : " + selectedItem; 
				if (selectedValue != null) 
					line += " : " + selectedValue;
	
				if (this.getTooltip() != null) {
					cs.getOutputHandle().println(this.getTooltip());
				}
				
				cs.getOutputHandle().println(line);
				for (int i=0; i<this.getList().size(); i++) {
					cs.getOutputHandle().println("\t -> (" + (i+1) +") " + this.getList().get(i));
				}
				cs.getOutputHandle().print("선택 : ");
	
				String input = cs.getInputHandle().readLine();
				try {
					// The user types the 1-based position shown; "2" picks list index 1, and
					// setSelected receives 2 again.
					int index = Integer.parseInt(input)-1;
					String item = (String)this.getList().get(index);
					String tip = this.getToolTip(item);
					// Items with no tooltip finish here without reading a value.
					if (tip == null) {
						if (noneItem != null && item.equals(noneItem)) {
							// The none item selects -1 and, unlike other items, does not notify
							// the listener.
							super.setSelected(-1);
						} else {
							super.setSelected(index+1);
							try {						
								if (this.getActionListener() != null) {
									this.getActionListener().actionPerformed(new ActionEvent(ae.getSystem(), this, null));
								}
							} catch (Exception e) { e.printStackTrace();	}
						}
						break;
					}
	
					cs.getOutputHandle().println(tip);
					cs.getOutputHandle().print(item + " : ");
					String readed = cs.getInputHandle().readLine();
					String val = readed.trim();
	
					// A blank value ends the method without calling the listener; with
					// isIgnoreSpace false, the blank is stored as the value.
					if (val.equals("") && isIgnoreSpace) {	
						return;
					} else {
						super.setSelected(index+1);
						// The trimmed text is stored, while the listener receives the raw line.
						this.setSelectedValue(val);
						try {
							if (this.getActionListener() != null) {
								this.getActionListener().actionPerformed(new ActionEvent(ae.getSystem(), this, readed));
							}
						} catch (Exception e) {	e.printStackTrace();}
					}
	
					break;
				} catch (Exception e) {
				}
				if (!this.isSelectLoop())
					break;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}   
	}
}
