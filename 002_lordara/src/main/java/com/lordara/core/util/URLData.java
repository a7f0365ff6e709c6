package com.lordara.core.util;

import com.lordara.core.INISAFECore;

public class URLData {

    private String SEPARATOR = "/";

    private String SEPARATOR2 = "//";

    private String COLON = ":";

    private String data;
    
    private String url;

    private String protocol;

    private String host;

    /**
     * -1 means the input had no ":port" in its authority; otherwise setData keeps it within 0 to
     * 65535.
     */
    private int port = -1;

    /**
     * Holds the path including its leading "/", for example "/a/b"; stays "" when no "/" follows
     * the host.
     */
    private String file = "";

    public URLData() {
    }


    /**
     * Keeps the raw input in data and parses it; an invalid string throws from here, so a
     * constructed instance always has protocol and host set.
     */
    public URLData(String url) throws Exception {
        this.data = url;
        setData(url);
    }


    private void setData(String url) throws Exception {

            //  Check if URL is null
        if (url == null) {
        	INISAFECore.CoreLogger(1, "malformed url: "+url);
            throw new IllegalArgumentException("malformed url: " + url);
        }

        String str = null;
        int start_i = 0,end_i = 0, len = 0, hostPos = 0;
        
        len = url.length();
        
            //  Check if URL contains ":"
        end_i = url.indexOf(COLON, start_i);
        
                    // A missing colon or one at index 0 would leave no protocol.
                    if (end_i == -1 || end_i == 0) {
                    	INISAFECore.CoreLogger(1, "malformed url: "+url);
            throw new IllegalArgumentException("malformed url: " + url);                    
        }
        
            //  Store protocol from original URL
        this.protocol = url.substring(start_i, end_i);
        INISAFECore.CoreLogger(4, "protocol["+this.protocol+"]");
        
            //  Check if URL contains "//" after protocol
        start_i = url.indexOf(SEPARATOR2, end_i);
        // The "//" is searched anywhere after the colon, not only directly after it; nothing
        // following it means there is no host.
        if (start_i == -1 || start_i + 2 == len) {
        		INISAFECore.CoreLogger(1, "malformed url: "+url);
            throw new IllegalArgumentException("malformed url: " + url);                    
        }
        start_i += 2;
        
            //  Get host,port and file path from original URL
        end_i = url.indexOf(SEPARATOR, start_i);
        
        if (end_i != -1) {
            // A "/" right after "//" would give an empty host.
            if (start_i == end_i) {
            		INISAFECore.CoreLogger(1, "malformed url: "+url);
                throw new IllegalArgumentException("malformed url: " + url);                            
            }
            
                //  Store file path from original URL    
            this.file = url.substring(end_i, len);
            hostPos = end_i;
        } 
        else {
            hostPos = len;
        }
            
        end_i = url.indexOf(COLON, start_i);
     
        // A colon at or past hostPos belongs to the path, so the host is everything up to hostPos
        // and the port stays -1.
        if (end_i == -1 || end_i >= hostPos) {
                //  Store host from original URL
            this.host = url.substring(start_i, hostPos);
            return;
        } 
        else if (start_i == end_i || end_i + 1 == len) {
        		// Reached for an empty host before the colon or a colon that ends the whole
        		// string; an empty port before a "/" is instead caught by parseInt below.
        		INISAFECore.CoreLogger(1, "malformed url: "+url);
        		throw new IllegalArgumentException("malformed url: " + url);                    
        }
        else {
                //  Store host from original URL
            this.host = url.substring(start_i, end_i);        
        }

            //  Store port from original URL        
        try {
            // A non-numeric or empty port throws NumberFormatException, and the range check's own
            // throw is also caught below, so every port failure leaves as the same
            // IllegalArgumentException.
            this.port = Integer.parseInt(url.substring(end_i + 1, hostPos));      

            if (this.port < 0 || this.port > 65535) {
            		INISAFECore.CoreLogger(1, "port가 잘못되었습니다( port: "+this.port);
                throw new IllegalArgumentException("malformed url: " + url);                            
            }                
        }
        catch(Exception e) {
        		INISAFECore.CoreLogger(1, "malformed url: "+url);
            throw new IllegalArgumentException("malformed url: " + url);            
        }
        
        INISAFECore.CoreLogger(4, "host["+this.host+"]");
        return;
    }


    public String getProtocol() {
        return this.protocol;
    }


    public String getHost() {
        return this.host;
    }


    public int getPort() {
        return this.port;
    }


    public String getFile() {
        return this.file;
    }

    
    /**
     * Drops the leading "/" so "/a/b" gives "a/b"; a file of length 0 or 1, such as "" or "/", is
     * returned unchanged.
     */
    public String getRelativeFile() {
        if (this.file.length() > 1) {
        	return this.file.substring(1);
        }
            
        return this.file;
    }
    
    
    public String getURL() {       
        StringBuffer sb = new StringBuffer();

        sb.append(this.protocol);
        sb.append(COLON);
        sb.append(SEPARATOR2);
        sb.append(this.host);        

            //  Exist port
        if (this.port != -1) {
            sb.append(COLON);
            sb.append(this.port);
        }            

        return sb.toString();
    }

    
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        
        sb.append(this.protocol);
        sb.append(COLON);
        sb.append(SEPARATOR2);
        sb.append(this.host);        
            //  Exist port    
        if (this.port != -1) {
            sb.append(COLON);
            sb.append(this.port);
        }            

        // The path is appended only when setData found one.
        if (this.file.length() != 0) {
            sb.append(SEPARATOR);
            sb.append(this.file);
        }    
        
        return sb.toString();
    }
}
