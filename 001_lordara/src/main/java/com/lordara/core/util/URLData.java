package com.lordara.core.util;

import com.lordara.core.INISAFECore;

public class URLData
{
    private String pathSeparator      = "/";
    private String authoritySeparator = "//";
    private String colonSeparator     = ":";
    private String protocol;
    private String host;
    /**
     * Keeps its leading slash, or stays empty when the URL has no path.
     */
    private String file = "";
    /**
     * -1 means no port was given; getURL and toString then omit it.
     */
    private int    port = -1;
    private String spec;

    public URLData() { }

    public URLData(String spec) throws Exception
    {
        this.spec = spec;

        String url = spec;
        URLData me  = this;
        int         index;

        if(url == null)
        {
            INISAFECore.CoreLogger(1, "malformed url: "+url);
            throw new java.lang.IllegalArgumentException("malformed url: " + url);
        }

        //
        // assign below data
        //         me.protocol;
        //         me.host;
        //         me.file = "";
        //         me.port = -1;
        //         me.spec;
        //
        int strLength     = url.length();
        int currentIndex  = 0;
        // End of the host-and-port part; cut back to the first path slash if one exists.
        int hostIndexEnd   = strLength;

        // get protocol
        index = url.indexOf(me.colonSeparator, currentIndex);

        // A colon at index 0 means an empty protocol.
        if((index == -1) || (index == 0))
        {
            INISAFECore.CoreLogger(1, "malformed url: "+url);
            throw new java.lang.IllegalArgumentException("malformed url: " + url);
        }

        me.protocol = url.substring(currentIndex, index);
        INISAFECore.CoreLogger(4, "protocol[" + me.protocol + "]");

        // jump authoritySeparator
        currentIndex = index;
        // The "//" is searched from the colon onward rather than required right after it; it must
        // not end the string, since a host must follow.
        index        = url.indexOf(me.authoritySeparator, currentIndex);

        if((index == -1) || (index + 2 == strLength))
        {
            INISAFECore.CoreLogger(1, "malformed url: "+url);
            throw new java.lang.IllegalArgumentException("malformed url: " + url);
        }

        currentIndex = index + 2;

        // get file
        index = url.indexOf(me.pathSeparator, currentIndex);

        if(index != -1)    // have file
        {
            // A slash right after "//" would leave the host empty.
            if(currentIndex == index)
            {
                INISAFECore.CoreLogger(1, "malformed url: "+url);
                throw new java.lang.IllegalArgumentException("malformed url: " + url);
            }

            me.file = url.substring(index, strLength);

            hostIndexEnd = index;
        }

        // get port
        index = url.indexOf(me.colonSeparator, currentIndex);

        // A colon at or past hostIndexEnd lies in the path, so it is not a port separator and the
        // whole span is the host.
        if((index == -1) || (index >= hostIndexEnd))    // no port
        {
            me.host = url.substring(currentIndex, hostIndexEnd);
            return;
        }
        else    // have port
        {
            if((currentIndex == index) || (index + 1 == strLength))
            {
                INISAFECore.CoreLogger(1, "malformed url: "+url);
                throw new java.lang.IllegalArgumentException("malformed url: " + url);
            }
        }

        // get host
        me.host = url.substring(currentIndex, index);

        // get port number and check validity
        try
        {
            // An empty or non-numeric port throws NumberFormatException, and the out-of-range
            // exception below is also caught here; both leave as IllegalArgumentException.
            me.port = Integer.parseInt(url.substring(index + 1, hostIndexEnd));

            if((me.port < 0) || (me.port > 65535))
            {
                INISAFECore.CoreLogger(1,"port가 잘못되었습니다( port: "+me.port);

                throw new java.lang.IllegalArgumentException("malformed url: " + url);
            }
        }
        catch(Exception ex)
        {
            INISAFECore.CoreLogger(1, "malformed url: "+url);
            throw new java.lang.IllegalArgumentException("malformed url: " + url);
        }

        INISAFECore.CoreLogger(4, "host[" + me.host + "]");
    }

    public String getProtocol()
    {
        return protocol;
    }

    public String getHost()
    {
        return host;
    }

    public int getPort()
    {
        return port;
    }

    public String getFile()
    {
        return file;
    }

    public String getRelativeFile()
    {
        // Strips the leading slash: "/a/b" gives "a/b", while "/" or "" is returned as is.
        if(file.length() > 1)
        {
            return file.substring(1);
        }
        else
        {
            return file;
        }
    }

    /**
     * Rebuilds protocol, host and port only; the file is left out.
     */
    public String getURL()
    {
        StringBuffer buf = new StringBuffer();

        buf.append(protocol);
        buf.append(colonSeparator);
        buf.append(authoritySeparator);
        buf.append(host);

        if(port != -1)
        {
            buf.append(colonSeparator);
            buf.append(port);
        }

        return buf.toString();
    }

    @Override
    public String toString()
    {
        StringBuffer buf = new StringBuffer();

        buf.append(protocol);
        buf.append(colonSeparator);
        buf.append(authoritySeparator);
        buf.append(host);

        if(port != -1)
        {
            buf.append(colonSeparator);
            buf.append(port);
        }

        // The file part is appended only when the URL had a path.
        if(file.length() != 0)
        {
            buf.append(pathSeparator);
            buf.append(file);
        }

        return buf.toString();
    }
}
