/*
 * Console choice field that holds a list of strings and a selected position. It prints itself as a
 * name and value line. On a focus event it lists the items numbered from 1, reads the user's
 * choice, stores it and hands the chosen item to its action listener. Positions are 0-based inside
 * but 1-based in the index methods and on screen.
 */
package com.lordara.license.cons;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Combo extends Component implements FocusListener {
	ArrayList list = null;
	/**
	 * Zero-based position in list, or -1 when nothing is selected.
	 */
	int selected = -1;
	boolean valuePrint = true;
	boolean seLoop = false;
	
	public Combo(String name) {
		setName(name);
		addFocusListener(this);
	}
	
	public Combo(String name, String tip) {
		setName(name);
		setTooltip(tip);
		addFocusListener(this);
	}
	
	public void addList(String item) {
		if (list == null) {
			list = new ArrayList();
		}
		list.add(item);
	}
	
	public List getList() {
		return list;
	}
	
	public String getList(int index) {
		return (String)list.get(index - 1);
	}
	
	public void removeList(String item) {
		if (list != null) {
			list.remove(item);			
		}
	}
	
	public String getSelected() {
		if (selected != -1 && list != null) {
			return (String)list.get(selected);
		}
		else {
			return null;
		}
	}
	
	public int getSelectedIndex() {
		if (selected != -1) {
			return selected+1;
		}
		return selected;
	}
	
	/**
	 * Turns a 1-based index into the stored 0-based one, so 3 becomes 2; -1 is kept as is to clear
	 * the selection.
	 */
	public void setSelected(int index) {
		if (index != -1) {
			index--;
		}
		selected = index;
	}
	
	public void setSelected(String key) {
		if (list == null) {
			return ;
		}
		
		// A key not in the list yields -1 and clears the selection.
		selected = list.indexOf(key);
	}

	public void print(OutputHandle out) throws IOException {
		if (isValuePrint()) {
			out.print(getName() + " : " + (getSelected() == null ? "" : getSelected()));		
		}
		else {
			out.print(getName());
		}
	}
	
	public boolean isValuePrint() {
		return valuePrint;
	}
	
	public void setValuePrint(boolean flag) {
		valuePrint = flag;
	}
	
	public void setSelectLoop(boolean flag) {
		seLoop = flag;
	}
	
	public boolean isSelectLoop() {
		return seLoop;
	}

	public void focusEvent(ActionEvent ae) {
		ConsoleSystem cs = ae.getSystem();
		
		try {
			if (getList() == null || getList().size() < 1) {
				return ;	
			}
			
			while (true) {
				String selectedItem = (getSelected() == null ? "" : getSelected());
				
				if (getTooltip() != null) {
					cs.getOutputHandle().println(getTooltip());
				}
				cs.getOutputHandle().println(name + " : " + selectedItem);
				for (int i = 0; i < list.size(); i++) {
					cs.getOutputHandle().println("\t -> (" + (i + 1) + ") " + list.get(i));
				}
				cs.getOutputHandle().print("선택 : ");
				String input = cs.getInputHandle().readLine();
				
				try { 
					// Non-numeric input or a number outside 1 to size throws before selected
					// changes: "0" gives index -1, so list.get fails. The catch then either gives
					// up or prompts again, depending on isSelectLoop.
					int index = Integer.parseInt(input) - 1;
					String item = (String)list.get(index);
					selected = index;
					
					if (getActionListener() != null) {
						getActionListener().actionPerformed(new ActionEvent(ae.getSystem(), this, item));	
					}
					break;
				} catch (Exception e) {
					if (!isSelectLoop()) {
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
