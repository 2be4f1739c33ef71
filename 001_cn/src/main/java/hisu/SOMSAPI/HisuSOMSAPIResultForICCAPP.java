/*
 * Carries the result of an ICC script request: the code and message from the server call and the
 * script text. The script stays null unless it is set, and SetIccScript throws
 * NullPointerException on null.
 */
package hisu.SOMSAPI;

/**
* 函数返回数据的类
*/

public class HisuSOMSAPIResultForICCAPP
{
  private int    errCode;
  private String errMsg;
  private String iccScript;
 
  public HisuSOMSAPIResultForICCAPP()
  {
    errCode = 0;
    errMsg  = null;
    iccScript = null;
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
	
  public void SetErrCode( int errcode)
  {
    errCode = errcode;
  }
	
  public int GetErrCode()
  {
    return( errCode );
  }
  
  public void SetIccScript( String iccScript )
  {
  	this.iccScript = new String( iccScript );
  }
  	
  public String GetIccScript()
  {
  	return iccScript;
  }
}
