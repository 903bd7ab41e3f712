/*
 * Bundles a numeric result code, its text description and a byte payload. setRetDesc sets the code
 * and the text together.
 */
package com.ixrelin.hicommapp.util;

public class ComObject {	
	private long retval;
    private String retvalDesc;
	private byte[] data;
	public String getRetvalDesc() {
		return retvalDesc;
	}
	public void setRetvalDesc(String retvalDesc) {
		this.retvalDesc = retvalDesc;
	}
	public long getRetval() {
		return retval;
	}
	public void setRetval(long retval) {
		this.retval = retval;
	}
	public byte[]  getData() {
		return data;
	}
	/**
	 * Stores the caller's array itself, so later changes to that array show through getData.
	 */
	public void setData(byte[] data) {
		this.data = data;
	}
    public void setRetDesc( long retval, String retvalDesc) {
        this.retval = retval;
		this.retvalDesc = retvalDesc;
	}	
}
