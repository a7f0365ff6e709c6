/*
 * Console field holding an editable list of strings shown under its name. It is its own focus
 * listener, so on focus focusEvent runs a loop that prints the tooltip, the name and the numbered
 * items, then reads a line. Enter alone ends the loop, a valid item number offers delete or edit,
 * and any other input is added as a new item and sent to the action listener.
 */
package com.lordara.license.v2x;

import com.lordara.license.cons.ActionEvent;
import com.lordara.license.cons.Component;
import com.lordara.license.cons.ConsoleSystem;
import com.lordara.license.cons.FocusListener;
import com.lordara.license.cons.InputHandle;
import com.lordara.license.cons.OutputHandle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MultiInput extends Component implements FocusListener {
    /**
     * Backing list; getInputList returns this same list, so focusEvent edits it in place.
     */
    ArrayList inputList = new ArrayList();

    public MultiInput(String name) {
        this.setName(name);
        this.addFocusListener(this);
    }

    public MultiInput(String name, String tip) {
        this.setName(name);
        this.setTooltip(tip);
        this.addFocusListener(this);
    }

    public void setInput(List list) {
        // Each setter clears the existing items first, so a call replaces the list rather than
        // adding to it.
        inputList.clear();
        for (int i = 0; i < list.size(); i++) {
            inputList.add(list.get(i).toString());
        }
    }

    public void setInput(String[] list) {
        inputList.clear();
        for (int i = 0; i < list.length; i++) {
            inputList.add(list[i]);
        }
    }

    public List getInputList() {
        return inputList;
    }

    public String[] getInputListString() {
        // Copies the items into a new String array of exactly the list's size.
        String[] rList = new String[inputList.size()];
        inputList.toArray(rList);
        return rList;
    }

    public void print(OutputHandle out) throws IOException {
        out.print(this.getName());
        String[] list = getInputListString();
        for (int i = 0; i < list.length; i++) {
            out.print("\n\t-> " + list[i]);
        }

    }

    public void focusEvent(ActionEvent ae) {
        ConsoleSystem cs = ae.getSystem();
        InputHandle in = cs.getInputHandle();
        OutputHandle out = cs.getOutputHandle();
        try {
            while (true) {
                if (getTooltip() != null) {
                    out.println("\t" + getTooltip());
                }
                out.println("\t" + this.getName());

                List list = getInputList();
                for (int i = 0; i < list.size(); i++) {
                    out.println("\t\t ->(" + (i + 1) + ")" + list.get(i));
                }
                out.print("\t\t ->");
                String input = in.readLine();
                if (input.trim().equals(""))
                    break;
                try {
                    // Numbers are 1-based, so input "2" selects index 1; non-numbers and
                    // out-of-range numbers throw and go to the catch, which adds the input as a
                    // new item.
                    int index = Integer.parseInt(input) - 1;
                    String item = (String) list.get(index);

                    out.print("삭제(D), 편집(E), 취소(입력없이Enter):");
                    String sel = in.readLine().trim().toUpperCase();
                    if (sel.equals("D")) {
                        // remove(Object) deletes the first item equal to the selected text.
                        list.remove(item);
                    } else if (sel.equals("E")) {
                        out.print("\t\t ->");
                        input = in.readLine();
                        if (!input.trim().equals("")) {
                            // A blank edit keeps the old item.
                            list.set(index, input);
                        }
                    }

                } catch (Exception e) {
                    // 번호가 아니거나 범위를 벗어난 입력은 새 항목으로 추가.
                    list.add(input);
                    // The listener gets an event carrying the new text.
                    if (super.getActionListener() != null) {
                        super.getActionListener().actionPerformed(new ActionEvent(ae.getSystem(), this, input));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
