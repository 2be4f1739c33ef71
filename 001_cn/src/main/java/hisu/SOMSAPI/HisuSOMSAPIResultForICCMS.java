/*
 * Holds an error code, message, MAC and returned data string for one call. All three strings start
 * null, and SetErrMsg ignores null. SetMac and SetRetDataStr throw NullPointerException on null
 * because they copy the argument with new String.
 */
package hisu.SOMSAPI;

/**
* 函数返回数据的类
*/

public class HisuSOMSAPIResultForICCMS 
{
  private int    errCode;
  private String mac;
  private String retDataStr;
  private String errMsg;
 
  public HisuSOMSAPIResultForICCMS()
  {
    errCode = 0;
    mac     = null;
    retDataStr = null;
    errMsg = null;
  }
	
  public void SetErrMsg( String msg)
  {
		if( msg != null )
			errMsg = new String( msg );
  }
	
  public String GetErrMsg( )
  {
		return( errMsg );
  }
	
  public void SetMac ( String mac)
  {
		this.mac = new String( mac );
  }
	
  public String GetMac( )
  {
		return( mac );
  }
  
  public void SetRetDataStr ( String retData)
  {
		retDataStr = new String( retData );
  }

  public String GetRetDataStr()
  {
    return( retDataStr );
  }
  
  public void SetErrCode( int errcode)
  {
    errCode = errcode;
  }

  public int GetErrCode()
  {
    return( errCode );
  }
  
}
