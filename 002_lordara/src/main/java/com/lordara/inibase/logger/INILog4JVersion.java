/*
 * Keeps the SDK version string in one static field: Version() returns it, getVersion() prints it
 * between dashed rules, and main prints it when the class is run directly.
 */
package com.lordara.inibase.logger;

public class INILog4JVersion {
    
    static String version = "1.0.2";

    public INILog4JVersion(){
    }
    
    public static void getVersion(){
        System.out.println("-----------------------------------------------------");
        System.out.println("INILog4J JAVA SDK Version : "+version);
        System.out.println("-----------------------------------------------------");
    }
    
    public static String Version(){
        return version;
    }

    public static void main (String[] args) {
        getVersion();
    }
}
