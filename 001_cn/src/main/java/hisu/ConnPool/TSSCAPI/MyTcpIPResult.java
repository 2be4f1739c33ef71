/*
 * Carries one exchange's reply string, code and error message; the code is -1 until set, and each
 * String setter copies its argument, throwing NullPointerException on null.
 */
package hisu.ConnPool.TSSCAPI;


public class MyTcpIPResult 
{
	private String retStr=null;
	private int retCode=-1;
	private String retErrMsg=null;
	
	public MyTcpIPResult()
	{
	}
	
	public void setRetStr(String str)
	{
		this.retStr = new String(str);
	}
	
	public String getRetStr(){
		return this.retStr;
	}
	
	public void setRetCode(int code)
	{
		this.retCode = code;
	}
	
	public int getRetCode(){
		return this.retCode;
	}
	
	public void setRetErrMsg(String str)
	{
		this.retErrMsg = new String(str);
	}
	
	public String getRetErrMsg(){
		return this.retErrMsg;
	}

}
