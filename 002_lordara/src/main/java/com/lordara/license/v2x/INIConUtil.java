/*
 * Static console I/O helpers shared by the panels. setIO must be called first, because every
 * method reads from or writes to the two handles it stores. Prompts, yes/no loops and list
 * selection are built on getInput and println, and any I/O failure is printed and rethrown as a
 * RuntimeException.
 */
package com.lordara.license.v2x;

import com.lordara.license.cons.InputHandle;
import com.lordara.license.cons.OutputHandle;

import java.io.IOException;
import java.util.List;

class INIConUtil
{
	static InputHandle in;
	static OutputHandle out;

	public static void setIO(InputHandle inHandle, OutputHandle outHandle) {
		in = inHandle;
		out = outHandle;
	}

	/**
	 * Null, empty and whitespace-only strings all count as no input.
	 */
	public static boolean hasInput(String data) {
		if(data == null || data.trim().equals("")) return false;
		return true;
	}

	/**
	 * Keeps repeating the "(Y/N):" prompt until the trimmed answer is Y or N in either case; at
	 * end of input the null line makes trim throw, which ends as a RuntimeException.
	 */
	public static boolean isSelectedYes(String simple) {
		try {
			String prompt = "";
			prompt +=(simple + "(Y/N):");
			while(true) {
				out.print(prompt);
				String temp = in.readLine();
				if(temp.trim().toUpperCase().equals("Y")) return true;
				if(temp.trim().toUpperCase().equals("N")) return false;
			}
		} catch(Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e.toString());
		}
	}

	public static void print(String text) throws IOException {
		try {
			out.print(text);
		} catch(Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e.toString());
		}
	}

	public static void println(String text) {
		try {
			out.println(text);
		} catch(Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e.toString());
		}
	}

	/**
	 * With null text a default Enter prompt is shown; the line read is thrown away, so the call
	 * only pauses until Enter is pressed.
	 */
	public static void printEnter(String text) {
		try {
			if(text == null)
				out.print("Enter 키를 누르십시오.");
			else
				out.print(text);
			in.readLine();
		} catch(Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e.toString());
		}
	}

	public static String getInput(String field) {
		try {
			out.print(field + " : ");
			return in.readLine();
		} catch(Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e.toString());
		}
	}

	public static int getSelected(List list) {
		String[] strs = new String[list.size()];
		for(int i = 0 ; i < strs.length ; i++) {
			strs[i] = String.valueOf(list.get(i));
		}
		return getSelected(strs);
	}

	/**
	 * Prints the entries numbered from 1 and returns the zero-based index: entering 2 on a
	 * three-item list returns 1.
	 */
	public static int getSelected(String[] list) {
		for(int i = 0 ; i < list.length; i++) {
			String print = "\t -> (" + (i + 1) + ") " + list[i];
			println(print);
		}

		String input = getInput("선택");
		try {
			int index = Integer.parseInt(input) - 1;

			String temp = list[index];
			// Dereferencing the chosen entry means that non-numeric input, an out-of-range number
			// or a null entry all land in the catch and return -1.
			temp.substring(0);

			return index;
		} catch(Exception e) {
			return -1;
		}
	}

	/**
	 * Keeps asking until a non-blank line arrives, printing errMsg after each blank one.
	 */
	public static String getInput(String field, String errMsg) {
		try {
			while(true) {
				String readed = getInput(field);
				if(readed == null || readed.trim().equals("") )
					println(errMsg);
				else
					return readed;
			}
		} catch(Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e.toString());
		}
	}
}
