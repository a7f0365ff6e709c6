/*
 * Base for console menu screens: each panel made through createPanel is pushed onto one static
 * stack shared by all panels, which drives the breadcrumb in the header and the main/previous
 * navigation. A panel listens to its own input. The letters Q, P, M and H are handled here, a
 * number picks the component shown at that position, and events from any other source go to the
 * subclass's handleInput. Numbered components are printed with a two-space indent.
 */
package com.lordara.license.verifier;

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

abstract class BasePanel extends Panel implements ActionListener, PanelDecor
{
	/**
	 * Two spaces, built in the constructor and printed before each numbered component.
	 */
	private String indent="";
	/**
	 * Shared by every panel: index 0 is the main panel and the last entry is the newest. It holds
	 * only panels made by createPanel.
	 */
	private static Vector panelStack=new Vector();
	
	protected BasePanel(String title)
	{
		super(title);
		// The panel receives its own input events, and actionPerformed tells them apart from
		// component events by their source.
		this.addActionListener(this);

		StringBuffer buf=new StringBuffer();
		for(int i = 0; i < 2; i++)
		{
			buf.append(" ");
		}
		this.indent=buf.toString();

		this.setDecor(this);
	}
	public static BasePanel createPanel(Class clazz)
	{
		try
		{
			// Needs a public no-argument constructor; any failure is printed and yields null, with
			// nothing pushed.
			BasePanel newPanel=(BasePanel)clazz.newInstance();

			panelStack.add(newPanel);
			return newPanel;
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
		}
		return null;
	}
	public void goMain(ConsoleSystem system)
	{
		// Assumes at least one panel was created; the first one is kept and all later ones are
		// dropped.
		BasePanel mainPanel=(BasePanel)panelStack.get(0);
		if(panelStack.size()>1)
		{
			// remove from the end so that no panel is skipped
			for(int i = panelStack.size()-1; i >= 1; i--)
			{
				panelStack.remove(i);
			}
		}
		
		system.setPanel(mainPanel);
	}
	public void goPrevious(ConsoleSystem system)
	{
		if (system.getPanel() instanceof BasePanel)
		{
			int index = panelStack.indexOf(system.getPanel());
	
			// Index 0 means the main panel is showing, so there is nothing to go back to.
			if(index==0)
			{
				return;
			}
			
			// Drops the current panel and shows the one below it, so a stack [main, A, B] showing
			// B becomes [main, A] showing A.
			panelStack.remove(index);
			BasePanel temp=(BasePanel)panelStack.get(index-1);
	
			system.setPanel(temp);
		}
	}
	public String getHeadString()
	{
		StringBuffer buf=new StringBuffer();
		

		buf.append("\n\n\n\n\n EXAMPLECORP LicenseToolkit v1.0");
		buf.append("    ");
		Date now=new Date();
		KSDateFormat formatter=new KSDateFormat("yyyy-MM-dd a hh:mm:ss");
		buf.append(formatter.format(now));
		buf.append("\n -------------------------------------------------------\n (H)Help, (M)Main Menu, (P)Previous Menu, (Q)Quit\n -------------------------------------------------------\n ");
		// Breadcrumb of every stacked panel name, oldest first, such as " ->Main ->Issue".
		for(int i = 0; i < panelStack.size(); i++)
		{
			buf.append(" ->"+((Panel)panelStack.get(i)).getName());
		}
		buf.append("\n -------------------------------------------------------\n");
		
		return buf.toString();
	}
	public String getInputReadyString()
	{
		return " 입력 : ";
	}


	@Override
	protected void printComponents(OutputHandle handle) throws IOException
	{
		for(int i = 0; i < getComponentSize(); i++)
		{
			handle.print(indent);
			handle.print("("+(i+1)+") ");
			getComponentAt(i).print(handle);
			handle.println("");
		}
		handle.println("");
	}
	public void actionPerformed(ActionEvent event)
	{
		Component source;
		if(event.getSource().equals(this)==false)
		{
			handleInput(event);
			return;
		}

		String input=event.getInput();
		// Commands are matched trimmed and in either case, so " q " quits.
		String uCaseValue=input.trim().toUpperCase();

		if(uCaseValue.equals("Q"))
		{
			System.exit(0);
		}
		else if(uCaseValue.equals("P"))
		{
			this.goPrevious(event.getSystem());
			return;
		}
		else if(uCaseValue.equals("M"))
		{
			this.goMain(event.getSystem());
			return;
		}
		else if(uCaseValue.equals("H"))
		{
			this.showHelp();
			return;
		}

		try
		{
			// The raw input is parsed untrimmed, so a number with spaces, a non-number or an
			// out-of-range choice lands in the outer catch and is ignored. Typing "3" selects the
			// component printed as (3), at index 2.
			int inputInt=Integer.parseInt(input);
			source=this.getComponentAt(inputInt-1);
			// Menus fire their action listener with the original input; other components get a
			// focus event instead.
			if(source instanceof Menu)
			{
				ActionListener listener=source.getActionListener();
				try
				{
					if(listener!=null)
					{
						listener.actionPerformed(new com.lordara.license.cons.ActionEvent(event.getSystem(), source, event.getInput()));
					}
					return;
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				return;
			}

			try
			{
				source=this.getComponentAt(inputInt-1);
				FocusListener focusListener=source.getFocusListener();
				focusListener.focusEvent(new com.lordara.license.cons.ActionEvent(event.getSystem(), source, null));
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			return;
		}
		catch(Exception e)
		{
		}
	}
	public void showHelp()
	{
		try
		{
			ConsoleHelper.pressEnter("지정된 도움말이 없습니다.\nEnter 키를 입력하십시오.");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	public abstract void handleInput(ActionEvent event);
}
