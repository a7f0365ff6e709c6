package com.lordara.cpv.crl.fetcher.impl;

import com.lordara.cpv.crl.fetcher.CRLDataTransporter;
import com.lordara.cpv.crl.fetcher.TransportException;

import java.net.URL;
import java.security.cert.X509CRL;

/**
 * This class represents an abstract implementation of the CRLDataTransporter
 * interface.
 */

public abstract class AbstractCRLDataTransporter
        implements CRLDataTransporter {

    /**
     * Holds the CDP location as text. Subclasses parse or open it only in getCRL, so a bad value
     * fails there and not at construction.
     */
    protected String cdpUrl;
    /**
     * Stays null unless one of the format constructors was used.
     */
    protected String crlformat;
    protected boolean forDeltaCrl;

    /**
     * The default constructor for the AbstractCRLDataTransporter class.
     */

    protected AbstractCRLDataTransporter() {
        super();
    }

    /**
     * A constructor that creates an AbstractCRLDataTransporter with the CDP URL
     * as a string.
     *
     * @param cdpUrl the string representation of the CDP URL.
     */

    public AbstractCRLDataTransporter(String cdpUrl) {
        super();
        this.cdpUrl = cdpUrl;
    }

    /**
     * A constructor that creates an AbstractCRLDataTransporter with the URL of
     * the CDP.
     *
     * @param cdpUrl the CDP URL.
     */

    public AbstractCRLDataTransporter(URL cdpUrl) {
        super();
        // Calls toString, so a null URL throws NullPointerException here. The String constructors
        // accept null.
        this.cdpUrl = cdpUrl.toString();
    }

    public AbstractCRLDataTransporter(String cdpUrl, String format) {
        super();
        this.cdpUrl = cdpUrl;
        this.crlformat = format;
    }

    public AbstractCRLDataTransporter(URL cdpUrl, String format) {
        super();
        this.cdpUrl = cdpUrl.toString();
        this.crlformat = format;
    }

    public abstract X509CRL getCRL() throws TransportException;


    public boolean isForDeltaCrl() {
        return forDeltaCrl;
    }

    public void setForDeltaCrl(boolean delta) {
        this.forDeltaCrl = delta;
    }
}
