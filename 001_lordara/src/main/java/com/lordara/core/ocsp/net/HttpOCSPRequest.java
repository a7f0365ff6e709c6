package com.lordara.core.ocsp.net;

import com.lordara.asn1.ASN1Exception;
import com.lordara.core.ocsp.OCSPException;
import com.lordara.core.ocsp.OCSPRequest;
import com.lordara.core.ocsp.OCSPResponse;
import com.lordara.core.ocsp.ProtocolRequestFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * OCSP over HTTP (RFC 6960 Appendix A.1): the DER request is POSTed to the
 * responder's URL as application/ocsp-request; the answer is the DER
 * response, application/ocsp-response.
 */
public class HttpOCSPRequest implements ProtocolRequestFactory
{
    private final URL url;
    private byte[] response;

    /**
     * @param url the responder's URL
     * @exception MalformedURLException if url is not a URL
     */
    public HttpOCSPRequest(String url) throws MalformedURLException
    {
        this(url, null);
    }

    /**
     * @param url  the responder's URL
     * @param port the port to connect to instead of the URL's (null or empty: the URL's)
     * @exception MalformedURLException if url is not a URL
     */
    public HttpOCSPRequest(String url, String port) throws MalformedURLException
    {
        URL u = new URL(url);
        if(port != null && port.trim().length() > 0)
            u = new URL(u.getProtocol(), u.getHost(), Integer.parseInt(port.trim()), u.getFile());
        this.url = u;
    }

    public int request(OCSPRequest req) throws IOException, OCSPException
    {
        byte[] body;
        try
        {
            body = req.getEncoded();
        }
        catch(ASN1Exception e)
        {
            throw new OCSPException(e);
        }
        response = null;
        HttpURLConnection con = (HttpURLConnection)url.openConnection();
        try
        {
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/ocsp-request");
            con.setRequestProperty("Accept", "application/ocsp-response");
            con.setFixedLengthStreamingMode(body.length);
            OutputStream out = con.getOutputStream();
            out.write(body);
            out.close();
            int code = con.getResponseCode();
            if(code == HttpURLConnection.HTTP_OK)
            {
                InputStream in = con.getInputStream();
                response = in.readAllBytes();
                in.close();
            }
            return code;
        }
        finally
        {
            con.disconnect();
        }
    }

    public OCSPResponse getOCSPResponse() throws OCSPException
    {
        if(response == null)
            throw new OCSPException("no OCSP response");
        try
        {
            return new OCSPResponse(response);
        }
        catch(ASN1Exception e)
        {
            throw new OCSPException(e);
        }
    }
}
