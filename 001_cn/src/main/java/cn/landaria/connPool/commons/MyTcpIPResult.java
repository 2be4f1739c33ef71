/*
 * Holds a return code (initially -1), a return string and its raw bytes, an error message and an
 * info string, all null until their setters run.
 */
package cn.landaria.connPool.commons;

public class MyTcpIPResult {
	private String retStr=null;
	private int retCode=-1;
	private String retErrMsg=null;
	private String retHsmInfo = null;
	private byte[] retStrBytes = null;
	
	public void setRetHsmInfo(String value){
		 this.retHsmInfo= value;
	}
	public String getRetHsmInfo(){
		return this.retHsmInfo;
	}
	public void setRetStr(String value){
		 // new String(value) throws NullPointerException on null, while setRetHsmInfo accepts
		 // null.
		 this.retStr= new String(value);
	}
	public String getRetStr(){
		return this.retStr ;
	}
	public void setRetCode(int code){
		this.retCode=code;
	}
	public int getRetCode(){
		return this.retCode;
	}
	public void setRetErrMsg(String value){
		this.retErrMsg = new String(value);
	}
	public String getRetErrMsg(){
		return this.retErrMsg;
	}
	public byte[] getRetStrBytes() {
		return this.retStrBytes;
	}
	public void setRetStrBytes(byte[] retStrBytes) {
		this.retStrBytes = retStrBytes;
	}
	
}
