/*
 * Top-level console menu of the license tool with four entries: show a license file, open the
 * policy-file panel, print Java, OS and address details, and exit. The constructor adds each Menu
 * and registers the panel as its listener, so every selection reaches childAction, which branches
 * on the event source. Showing a license reads a path, loads it with LicenseFileLoader and prints
 * the content, and the user may go on past a bad signature.
 */
package com.lordara.license.v2x;

import com.lordara.license.LicenseException;
import com.lordara.license.LicenseFileLoader;
import com.lordara.license.LocalSystem;
import com.lordara.license.cons.ActionEvent;
import com.lordara.license.cons.ConsoleSystem;
import com.lordara.license.cons.Menu;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

class MainPanel extends INIConPanel {
    /**
     * Key passed to the superclass to identify this panel.
     */
    static final String key = "메인";

    Menu viewLicense = new Menu("라이센스 정보 출력");
    Menu manageLicense = new Menu("라이센스 정책 파일 관리");
    Menu systemInfo = new Menu("시스템 정보 보기");
    Menu exit = new Menu("관리툴 종료");

    /**
     * Standalone entry point that only prints the JVM system properties; it does not start the
     * menu.
     */
    public static void main(String[] args) {
        System.out.println(System.getProperties());
    }

    MainPanel() {
        super(key);
        addComponent(viewLicense);
        addComponent(manageLicense);
        addComponent(systemInfo);
        addComponent(exit);

        viewLicense.addActionListener(this);
        manageLicense.addActionListener(this);
        systemInfo.addActionListener(this);
        exit.addActionListener(this);
    }

    public void childAction(ActionEvent ae) {
        if (ae.getSource().equals(viewLicense)) {
            final LicenseFileLoader loader = new LicenseFileLoader();
            INIConUtil.println("라이센스 파일경로를 입력하십시오.");
            String input = INIConUtil.getInput("파일 경로");

            InputStream inStream = null;
            try {
                if (input.trim().equals("")) {
                    // 경로입력이 없이 Enter 를 입력하면 기본 경로로 설정.
                    input = "lordara.lic";
                }
                final File file = new File(input);
                // Existence and readability are checked first, so the user gets a message instead
                // of a stack trace.
                if (!file.isFile()) {
                    INIConUtil.printEnter("(" + input + ") 파일이 존재하지 않습니다.");
                    return;
                } else if (!file.canRead()) {
                    INIConUtil.printEnter("(" + input + ") 파일을 읽을 수 없습니다. 권한을 확인하여 보십시오.");
                    return;
                }

                inStream = new FileInputStream(input);
                // A failed load does not stop the display: an invalid signature asks the user
                // whether to continue, and any other error is printed before the content is shown.
                try {
                    loader.load(inStream);
                } catch (final LicenseException e) {
                    if (e.getErrorCode() == LicenseException.INVALID_SIGN) {
                        final boolean ret = INIConUtil.isSelectedYes("전자서명이 올바르지 않습니다. 계속 읽으시겠습니까?");
                        if (!ret) {
                            return;
                        }
                    } else {
                        e.printStackTrace();
                    }
                }
                // Prints the loader's content even after a load error, unless the user declined at
                // the signature prompt.
                ae.getSystem().getOutputHandle().println(loader.getContent().toString() + "\n\n");
                INIConUtil.printEnter(null);
            } catch (final Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on every path, including the early returns, and ignores any failure while
                // closing.
                try {
                    if (inStream != null) {
                        inStream.close();
                    }
                } catch (final Exception e) {
                }
            }
        } else if (ae.getSource().equals(manageLicense)) {
            // Swaps this panel for a new ManagePanel built by createPanel.
            ae.getSystem().setPanel(INIConPanel.createPanel(ManagePanel.class));
        } else if (ae.getSource().equals(systemInfo)) {
            final Properties prp = System.getProperties();

            INIConUtil.println("*-------------------------------------------");
            INIConUtil.println("** Java Info ");
            INIConUtil.println("*-------------------------------------------");
            INIConUtil.println("* version : " + prp.getProperty("java.vm.version"));
            INIConUtil.println("* vendor : " + prp.getProperty("java.vm.vendor"));
            INIConUtil.println("* vendor(specification) : " + prp.getProperty("java.vm.specification.vendor"));
            INIConUtil.println("* IO Temporary path : " + prp.getProperty("java.io.tmpdir"));
            INIConUtil.println("* home : " + prp.getProperty("java.home"));
            INIConUtil.println("* extension library path : " + prp.getProperty("java.ext.dirs"));
            INIConUtil.println("*-------------------------------------------");

            INIConUtil.println("** System Info ");
            INIConUtil.println("*-------------------------------------------");
            INIConUtil.println("* architecture : " + prp.getProperty("os.arch"));
            INIConUtil.println("* OS : " + prp.getProperty("os.name"));
            INIConUtil.println("* OS Version : " + prp.getProperty("os.version"));
            INIConUtil.println("* File encoding : " + prp.getProperty("file.encoding"));
            INIConUtil.println("* User name : " + prp.getProperty("user.name"));
            INIConUtil.println("* User lang : " + prp.getProperty("user.language"));
            INIConUtil.println("*-------------------------------------------");

            INIConUtil.println("** IP Address ");
            INIConUtil.println("*-------------------------------------------");
            final String[] iplist = LocalSystem.getLocalHostAddress();
            if (iplist != null && iplist.length > 0) {
                for (int i = 0; i < iplist.length; i++) {
                    // Each address is printed in quotes straight to System.out rather than through
                    // INIConUtil.
                    System.out.println("* \"" + iplist[i] + "\"");
                }
            }

            INIConUtil.printEnter(null);
        } else if (ae.getSource().equals(exit)) {
            // Ends the whole JVM with status 0.
            System.exit(0);
        }
    }

    public void helpMode(ConsoleSystem cs) {
        // Builds the help text in one buffer, then prints it and waits for Enter.
        final StringBuffer hs = new StringBuffer();
        hs.append("\n\n\n");
        hs.append("\t(1) 라이센스 정보 출력\n");
        hs.append("\t\t- 라이센스 정보를 출력합니다.\n");
        hs.append("\t(2) 라이센스 정책 파일 관리\n");
        hs.append("\t\t- 라이센스 파일을 생성합니다.\n");
        hs.append("\t(3) 관리툴 종료\n");
        hs.append("\t\t- 프로그램을 종료합니다.\n");

        INIConUtil.println(hs.toString());
        INIConUtil.printEnter(null);
    }

}
