/*
 * Console choice list where some items ask for an extra value. focusEvent shows the name, the
 * current selection and any stored value, lists the items numbered from 1, and reads a choice. An
 * item added with a prompt then reads a value, stored in inputValues under the selected item.
 * After a successful choice the action listener is told. cancelItem clears the selection without
 * telling it, and allowEmpty lets a blank value leave everything unchanged.
 */
package com.lordara.license.verifier;

import com.lordara.license.cons.ActionEvent;
import com.lordara.license.cons.Combo;
import com.lordara.license.cons.ConsoleSystem;
import com.lordara.license.cons.OutputHandle;

import java.io.IOException;
import java.util.HashMap;

final class SelectBox extends Combo
{
	/**
	 * Extra values keyed by item text; each item keeps only its latest value.
	 */
	HashMap inputValues=null;
	/**
	 * Prompt per item; a null prompt means the item is chosen without asking for a value.
	 */
	private HashMap itemPrompts=null;
	String cancelItem=null;
	boolean allowEmpty=false;

	public SelectBox(String name)
	{
		super(name);
		inputValues=new HashMap();
		itemPrompts=new HashMap();
	}
	public SelectBox(String name, String tooltip)
	{
		super(name);
		this.setTooltip(tooltip);
		inputValues=new HashMap();
		itemPrompts=new HashMap();
	}

	// An item with a prompt asks for an extra value when it is selected
	public final void addEntry(String item, String prompt)
	{
		super.addList(item);
		itemPrompts.put(item, prompt);
	}
	// Stores a value for the selected item
	public final void addInput(String value)
	{
		// Does nothing while no item is selected.
		if(getSelected()!=null)
		{
			inputValues.put(getSelected(), value);
		}
	}
	public final String getInputValue(String item)
	{
		return (String)inputValues.get(item);
	}
	@Override
	public final void print(OutputHandle handle) throws IOException
	{
		if(isValuePrint()==true)
		{
			handle.print(getName()+" : "+(getSelected()==null?"":getSelected()));
			// The stored value is shown only for the current item, as in "Mode : Custom : 8080".
			if(inputValues.get(getSelected())!=null)
			{
				handle.print(" : "+inputValues.get(getSelected()));
			}
		}
		else
		{
			super.print(handle);
		}
	}
	@Override
	public final void focusEvent(ActionEvent event)
	{
		ConsoleSystem system=event.getSystem();
		try
		{
		// An empty list ends the focus without any output.
		if(getList()==null || getList().size()<=0)
		{
			return;
		}

		while(true)
		{
			String selectedItem=getSelected()==null?"":getSelected();
			String selectedValue=inputValues.get(getSelected())==null?null:(String)inputValues.get(getSelected());
			String combo=getName()+" : "+selectedItem;
			if(selectedValue!=null)
			{
				combo+=" : "+selectedValue;
			}
			if(getTooltip()!=null)
			{
				system.getOutputHandle().println(getTooltip());
			}
			system.getOutputHandle().println(combo);

			for(int i = 0; i < getList().size(); i++)
			{
				system.getOutputHandle().println("	 -> ("+(i+1)+") "+getList().get(i));
			}
			system.getOutputHandle().print("선택 : ");
			String input=system.getInputHandle().readLine();


			try
			{
				// The typed number is 1-based, so "2" picks the second listed item, and the same
				// number is passed to setSelected.
				int selected=Integer.parseInt(input);
				input=(String)getList().get(selected-1);

				String itemPrompt=(String)itemPrompts.get(input);
				if(itemPrompt==null)
				{
					// The cancel item clears the selection and returns before the listener runs.
					if(cancelItem!=null && input.equals(cancelItem))
					{
						setSelected(-1);
						return;
					}
					else
					{
						setSelected(selected);
					}
					try
					{
						if(getActionListener()!=null)
						{
							getActionListener().actionPerformed(new com.lordara.license.cons.ActionEvent(event.getSystem(), this, null));
						}
						return;
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					return;
				}

				system.getOutputHandle().println(itemPrompt);
				system.getOutputHandle().print(input+" : ");
				selectedValue=system.getInputHandle().readLine();

				// With allowEmpty, a blank answer keeps the previous selection and value and skips
				// the listener; otherwise even a blank value is stored, trimmed.
				if(selectedValue.trim().equals("") && allowEmpty)
				{
					return;
				}

				setSelected(selected);
				if(getSelected()!=null)
				{
					inputValues.put(getSelected(), selectedValue.trim());
				}
				try
				{
					if(getActionListener()!=null)
					{
						// The listener gets the untrimmed value, while the map holds the trimmed
						// one.
						getActionListener().actionPerformed(new com.lordara.license.cons.ActionEvent(event.getSystem(), this, selectedValue));
					}
					return;
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				return;
			}
			catch(Exception e)
			{
				// A non-number or an out-of-range choice asks again only when select looping is
				// on.
				if(!isSelectLoop())
				{
					return;
				}
			}
		}
		}
		catch(Exception e)
		{
			// Output or input failures end the focus here after the trace is printed.
			e.printStackTrace();
		}
	}
}
