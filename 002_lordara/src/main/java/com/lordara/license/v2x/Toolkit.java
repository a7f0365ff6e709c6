/*
 * Console entry point. main loads product data, wires console IO to standard input and output, and
 * starts on the main panel. With no argument it runs the interactive loop. With an argument it
 * loads that file through the manage panel using scripted answers with output muted, then restores
 * console IO and runs the build action on the same argument.
 */
package com.lordara.license.v2x;

import com.lordara.license.cons.ActionEvent;
import com.lordara.license.cons.ConsoleSystem;
import com.lordara.license.cons.InputHandle;
import com.lordara.license.cons.OutputHandle;
import com.lordara.license.cons.Panel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

public class Toolkit extends ConsoleSystem {

  public static final boolean DEBUG = true;
  
  public static final String VERSION = "1.0";
  public static final String TOOL_JAR_NAME = "INIJLicenseTool.jar";
  
  Vector tree = new Vector();
  
  public Toolkit(InputHandle inHandle, OutputHandle outHandle) {
    super(inHandle, outHandle);
  }

  @Override
  public void setPanel(Panel pan) {
    super.setPanel(pan);
  }

  /**
   * Loops without end and leaves only when doConsole throws, after which main prints the error.
   */
  protected void startConsole() throws IOException {
    while (true) {
      doConsole();
    }
  }
  
  public static void main(String[] args) {
    try {
      INIProductsInfo.cache();
      InputHandle inHandle = new InputHandle() {
        BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
        public String readLine() throws IOException {
          return br.readLine();
        }
      };
      OutputHandle outHandle = new OutputHandle() {
        public void print(String line) throws IOException {
          System.out.print(line);
        }
        public void println(String line) throws IOException {
          System.out.println(line);
        }
      };
      INIConUtil.setIO(inHandle, outHandle);

      Toolkit conkit = new Toolkit(inHandle, outHandle);
      conkit.setPanel(INIConPanel.createPanel(MainPanel.class));
      
      // A missing or empty first argument selects interactive mode.
      if(args == null || args.length <= 0 || args[0].equals("")) {
        conkit.startConsole();
      } else {
        ManagePanel manPanel = (ManagePanel) INIConPanel.createPanel(ManagePanel.class);
        conkit.setPanel(manPanel);
        // Scripted answers for the prompts raised while loading the license file
        InputHandle sequenceHandle = new InputHandle() {
          int count = 0;
          String[] seqReadLine = { "y", "" };
          public String readLine() throws IOException {
            return seqReadLine[count++];
          }
        };
        OutputHandle noprintHandle = new OutputHandle() {
          public void print(String line) throws IOException {}
          public void println(String line) throws IOException {}
        };
        // Until IO is restored below, INIConUtil prompts read the scripted answers and print
        // nothing.
        INIConUtil.setIO(sequenceHandle, noprintHandle);
        
        if(manPanel == null) throw new Throwable();
        // Sets the file selector to position 2 before firing the event that carries args[0] as its
        // input.
        manPanel.licFile.setSelected(2);
        manPanel.actionPerformed(new ActionEvent(conkit, manPanel.licFile, args[0]));
        
        // Console IO is restored before the build so that its prompts and output reach the user.
        INIConUtil.setIO(conkit.getInputHandle(), conkit.getOutputHandle());
        manPanel.actionPerformed(new ActionEvent(conkit, manPanel.build, args[0]));
      }
    } catch(Throwable e) {
      e.printStackTrace();
    }
  }
  
}
