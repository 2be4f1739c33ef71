/*
 * Holds one result's text, code and error message; retCode reads -1 until SetRetCode runs.
 */
package hisu.SOMSAPI;

public class MyTcpIPResult
{
	private String  retStr    = null;
	private int     retCode   = -1;
	private String  retErrMsg = null;
	
	/**
	 * new String(str) throws NullPointerException when str is null.
	 */
	public void SetRetStr(String str) { retStr = new String(str); }
	public String GetRetStr() { return retStr; }

	public void SetRetCode(int code) { retCode = code; }
	public int GetRetCode() { return retCode; }
	
	public void SetRetErrMsg(String str) { retErrMsg = new String(str); }
	public String GetRetErrMsg() { return retErrMsg; }
}
