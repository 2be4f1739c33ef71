/*
 * Holds the outputs of one API call: an error code and message plus string fields for key values,
 * check value, certificate data, key parts, cipher text, plain text and CVV. Callers fill it
 * through the Set methods and read it through the Get methods. Nothing links the fields, so which
 * ones carry meaning depends on the call that filled the object.
 */
package hisu.SOMSAPI;

/**
* 函数返回数据的类
* 
* 
* 
*/

public class HisuSOMSAPIResultForDP
{
  private int    errCode;
  private String keyValueByKEK;
  private String checkValue;
  private String certData;
  private String indexOfCFCAVK;
  private String exponentOfPK;
  private String remainPK;
  private String dOfVK;
  private String pOfVK;
  private String qOfVK;
  private String dmp1OfVK;
  private String dmq1OfVK;
  private String iqmpOfVK;
  private String PKByDER;
  private String staticDataByVK;
  private String cipherText;
  private String plainText;
  private String CVV;
  private String errMsg;
 
  /**
   * Every string field starts as an empty string, so a read before any Set returns "". The
   * exception is errMsg, which starts null; errCode starts at 0.
   */
  public HisuSOMSAPIResultForDP()
  {
    errCode = 0;
    keyValueByKEK = "";
    checkValue = "";
    certData = "";
    indexOfCFCAVK  = "";
    exponentOfPK  = "";
    remainPK  = "";
    dOfVK  = "";
    pOfVK  = "";
    qOfVK  = "";
    dmp1OfVK  = "";
    dmq1OfVK  = "";
    iqmpOfVK  = "";
    PKByDER  = "";
    staticDataByVK  = "";
    cipherText  = "";
    plainText  = "";
    CVV  = "";
    errMsg = null;
  }
	
  /**
   * A null message is ignored, and the previous value is kept, which is null at first.
   */
  public void SetErrMsg( String msg)
  {
		if( msg != null )
			errMsg = new String( msg );
  }
	
  public String GetErrMsg( )
  {
		return( errMsg );
  }
	
  /**
   * Each of these string setters copies its argument with new String, which throws
   * NullPointerException on a null argument. A field therefore cannot be set back to null through
   * its setter.
   */
  public void SetKeyValueByKEK( String keyValueByKEK )
  {
		this.keyValueByKEK = new String( keyValueByKEK );
  }
	
  public String GetKeyValueByKEK( )
  {
		return( keyValueByKEK );
  }
	
  public void SetCheckValue( String checkValue )
  {
		this.checkValue = new String( checkValue );
  }
  		
  public String GetCheckValue()
  {
		return( checkValue );
  }
		
  public void SetCertData( String certData )
  {
		this.certData = new String( certData );
  }
	
  public String GetCertData()
  { return( certData ); }
	
  public void SetIndexOfCFCAVK( String indexOfCFCAVK )
  {
		this.indexOfCFCAVK = new String( indexOfCFCAVK );
  }
	
  public String GetIndexOfCFCAVK()
	{ return( indexOfCFCAVK ); }
	
	public void SetExponentOfPK( String exponentOfPK)
	{ this.exponentOfPK = new String( exponentOfPK ); }
	
  public String GetExponentOfPK()
		{ return( exponentOfPK ); }
	
  public void SetRemainPK( String remainPK )
	{ this.remainPK = new String( remainPK ); }
	
  public String GetRemainPK()
	{	return( remainPK ); }
	
  public void SetDOfVK( String dOfVK )
	{ this.dOfVK = new String( dOfVK ); }
	
  public String GetDOfVK()
	{ return( dOfVK ); }
	
  public void SetPOfVK( String pOfVK )
	{ this.pOfVK = new String( pOfVK ); }
	
  public String GetPOfVK()
	{ return( pOfVK ); }
	
  public void SetQOfVK( String qOfVK )
	{ this.qOfVK = new String( qOfVK ); }
	
  public String GetQOfVK()
	{ return( qOfVK ); }
	
  public void SetDmp1OfVK( String dmp1OfVK )
	{ this.dmp1OfVK = new String( dmp1OfVK ); }
	
  public String GetDmp1OfVK()
	{ return( dmp1OfVK ); }
	
  public void SetDmq1OfVK( String dmq1OfVK )
	{ this.dmq1OfVK = new String( dmq1OfVK ); }
	
  public String GetDmq1OfVK()
	{ return( dmq1OfVK ); }
	
  public void SetIqmpOfVK( String iqmpOfVK )
	{ this.iqmpOfVK = new String( iqmpOfVK ); }
	
  public String GetIqmpOfVK()
	{ return( iqmpOfVK ); }
	
  public void SetPKByDER( String PKByDER )
	{ this.PKByDER = new String( PKByDER ); }
	
  public String GetPKByDER()
	{	return( PKByDER ); }
	
  public void SetStaticDataByVK( String staticDataByVK )
	{ this.staticDataByVK = new String( staticDataByVK ); }
	
  public String GetStaticDataByVK()
	{	return( staticDataByVK ); }

	public void SetCipherText( String cipherText )
	{ this.cipherText = new String( cipherText ); }
	
  public String GetCipherText()
	{	return( cipherText ); }
	
  public void SetPlainText( String plainText)
	{ this.plainText = new String( plainText ); }
	
  public String GetPlainText()
	{	return( plainText ); }

  public void SetCVV( String CVV )
	{ this.CVV = new String( CVV ); }
	
	public String GetCVV()
	{	return( CVV ); }
	
  /**
   * errCode is stored with no range check, so any int the caller passes comes back unchanged from
   * GetErrCode.
   */
  public void SetErrCode( int errcode)
	{ errCode = errcode; }
	
  public int GetErrCode()
	{ return( errCode ); }
}
