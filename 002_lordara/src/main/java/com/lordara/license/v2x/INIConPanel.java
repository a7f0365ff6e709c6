/*
 * Base class for numbered console menu screens. Each panel listens to its own action events and
 * registers itself as its decor, so the header and prompt text come from here. A static stack of
 * opened panels drives navigation and the breadcrumb in the header: createPanel pushes, moveRoot
 * trims back to the first entry, and movePrevious pops the current screen. Input on the panel is
 * read either as a letter command (Q, P, M, H) or as a 1-based number that selects a component,
 * and events from any other source go to the subclass's childAction.
 */
package com.lordara.license.v2x;

import com.lordara.license.KSDateFormat;
import com.lordara.license.cons.ActionEvent;
import com.lordara.license.cons.ActionListener;
import com.lordara.license.cons.Component;
import com.lordara.license.cons.ConsoleSystem;
import com.lordara.license.cons.FocusListener;
import com.lordara.license.cons.Menu;
import com.lordara.license.cons.OutputHandle;
import com.lordara.license.cons.Panel;
import com.lordara.license.cons.PanelDecor;

import java.io.IOException;
import java.util.Date;
import java.util.Vector;

/**
 * Command Line Console이 가지고 있는 화면
 */
abstract class INIConPanel extends Panel implements ActionListener, PanelDecor
{
	public String leftMargin = "";
	/**
	 * Shared by all panels: index 0 is the root screen and later entries are the path of opened
	 * screens, so createPanel must have run once before moveRoot or movePrevious.
	 */
	private static Vector tree = new Vector();

	protected INIConPanel(String name) {
		super(name);
		this.addActionListener(this);
		setLeftMargin(2);
		this.setDecor(this);
	}

	/**
	 * Uses the no-argument constructor; if that fails, the trace is printed, null is returned and
	 * the stack is left unchanged.
	 */
	public static INIConPanel createPanel(Class cls) {
		try {
			INIConPanel pan = (INIConPanel)cls.newInstance();
			tree.add(pan);
			return pan;
		} catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Drops every entry after index 0 and shows the root, so a stack A->B->C becomes A.
	 */
	public void moveRoot(ConsoleSystem sys) {
		INIConPanel pan = (INIConPanel)tree.get(0);

		if(tree.size() > 1) {
			while(tree.size() > 1) {
				tree.remove(1);
			}
		}

		sys.setPanel(pan);
	}

	/**
	 * Expects the shown panel to be on the stack: with A->B->C and C shown, C is removed and B is
	 * shown; at the root nothing happens.
	 */
	public void movePrevious(ConsoleSystem sys) {
		if(sys.getPanel() instanceof INIConPanel) {
			int index = tree.indexOf(sys.getPanel());

			if(index == 0) return;

			tree.remove(index);

			INIConPanel pan = (INIConPanel)tree.get(index - 1);
			sys.setPanel(pan);
		}
	}

	private static String getCurrentDate() {
		Date date = new Date();
		KSDateFormat sdf = new KSDateFormat("yyyy-MM-dd a hh:mm:ss");
		return sdf.format(date);
	}

	public String getHeadString() {
		StringBuffer sb = new StringBuffer();
		sb.append("\n\n\n\n\n LORDARA LicenseToolkit v1.0");
		sb.append("    ");
		sb.append(getCurrentDate());
		sb.append("\n -------------------------------------------------------\n (H)Help, (M)Main Menu, (P)Previous Menu, (Q)Quit\n -------------------------------------------------------\n ");

		// Breadcrumb of every stacked panel's name, for example " ->Main ->Issue".
		for(int i = 0 ; i < tree.size(); i++) {
			sb.append(" ->" + ((Panel)tree.get(i)).getName());
		}

		sb.append("\n -------------------------------------------------------\n");

		return sb.toString();
	}

	public String getInputReadyString() {
		return " 입력 : ";
	}

	/**
	 * The constructor's default of 2 gives two spaces; zero or a negative margin gives an empty
	 * string.
	 */
	public void setLeftMargin(int margin) {
		StringBuffer sb = new StringBuffer();
		for(int i = 0 ; i < margin ; i++) {
			sb.append(" ");
		}
		leftMargin = sb.toString();
	}

	protected void printComponents(OutputHandle out) throws IOException {
		// Numbering starts at 1 so the printed numbers match actionPerformed, where input 1
		// selects index 0.
		for(int i = 0 ; i < getComponentSize() ; i++) {
			out.print(leftMargin);
			out.print("(" + (i + 1) + ") ");
			getComponentAt(i).print(out);
			out.println("");
		}
		out.println("");
	}

	public abstract void childAction(ActionEvent cae);

	public void actionPerformed(ActionEvent cae)
	{
		// Events raised by child components rather than by the panel itself are handed to the
		// subclass.
		if(!cae.getSource().equals(this))
		{
			childAction(cae);
			return;
		}

		String input = cae.getInput();
		// Commands are trimmed and case-insensitive, so " q" also quits.
		String command = input.trim().toUpperCase();
		if(command.equals("Q"))
			System.exit(0);
		else if(command.equals("P"))
		{
			movePrevious(cae.getSystem());
			return;
		}
		else if(command.equals("M"))
		{
			moveRoot(cae.getSystem());
			return;
		}
		else if(command.equals("H"))
		{
			// There is no return here, but "H" is not numeric, so the parse below throws and
			// nothing more happens.
			helpMode(cae.getSystem());
		}


			try {
				// The untrimmed input is parsed: "2" gives index 1, and non-numeric input throws,
				// which the outer catch ignores, leaving the screen as it was.
				int index = Integer.parseInt(input)-1;
				Component isMenu = getComponentAt(index);
				// A Menu passes a new event, with itself as the source, to its own listener, and
				// that listener performs the screen change.
				if(isMenu instanceof Menu)
				{
					ActionListener al = isMenu.getActionListener();
					try {
						if(al != null)
							al.actionPerformed(new ActionEvent(cae.getSystem(), isMenu, cae.getInput()));
					} catch(Exception e) {
						e.printStackTrace();
					}
					return;
				}
				else {
					// Other components get a focus event with null input; a missing focus listener
					// raises an exception that is printed and swallowed.
					try{
						Component comp = getComponentAt(index);
						FocusListener flAction = comp.getFocusListener();
						flAction.focusEvent(new ActionEvent(cae.getSystem(), comp, null));
					} catch(Exception e) {
						e.printStackTrace();
					}
					return;
				}
			} catch(Exception _e) {}
	}

	/**
	 * Default help prints a fixed message and waits for Enter; subclasses override it to give real
	 * help.
	 */
	public void helpMode(ConsoleSystem cs) {
		try {
			INIConUtil.printEnter("지정된 도움말이 없습니다.\nEnter 키를 입력하십시오.");
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
}
