/*
 * Carries a response code, message and raw byte payload; each field is null until set, and setters
 * store values as given.
 */
package com.lordara.inibase.util;

public class ResKeyBlob {
	private String rescode = null;
	private String resmsg  = null;
	private byte[] resdata  = null;
	public String getRescode() {
		return rescode;
	}
	public void setRescode(String rescode) {
		this.rescode = rescode;
	}
	public byte[] getResdata() {
		return resdata;
	}
	public void setResdata(byte[] resdata) {
		this.resdata = resdata;
	}
	public String getResmsg() {
		return resmsg;
	}
	public void setResmsg(String resmsg) {
		this.resmsg = resmsg;
	}

}
