/*
 * Holds the outcome of one API call: an error code and message, plus string fields for key values,
 * texts, MAC, PIN, CVV data, the six ...OfVK values and PKByDER. Each setter stores a new String
 * copied from its argument, and each getter returns the stored reference. Any field that is never
 * set stays null, and errCode stays 0.
 */
package hisu.ConnPool.TSSCAPI;


public class HisuTSSCAPIResult
{
	/**
	 * Starts at 0 and changes only through setErrCode; callers such as HisuTSSCAPITest treat a
	 * negative value as failure.
	 */
	private int errCode=0;
	private String errMsg=null;

	/**
	 * Every field from here to PKByDER starts as null, so a getter returns null for anything the
	 * call did not fill.
	 */
	private String keyValue=null;
	private String checkValue=null;
	private String pk=null;
	private String cipherText=null;
	private String plainText=null;
	private String MAC=null;
	private String pinBlock=null;
	private String pinOffset=null;
	private String CVV=null;
	
	private String dOfVK=null;
	private String pOfVK=null;
	private String qOfVK=null;
	private String dmp1OfVK=null;
	private String dmq1OfVK=null;
	private String iqmpOfVK=null;
	
	private String PKByDER=null;
	
	
	/**
	 * A null argument is ignored rather than stored, so a message set earlier survives; the
	 * setters from here through setCVV follow the same rule.
	 */
	public void setErrMsg(String msg)
	{
		if(msg!=null)
			this.errMsg = new String(msg);
	}
	
	public String getErrMsg() {
		return errMsg;
	}
	
	public void setErrCode(int errcode)
	{
		this.errCode = errcode;
	}
	
	public int getErrCode() {
		return errCode;
	}
	
	public void setKeyValue(String keyValue)
	{
		if(keyValue != null)
			this.keyValue = new String(keyValue);
	}
	
	public String getKeyValue() {
		return keyValue;
	}
	
	public void setCheckValue(String checkValue)
	{
		if(checkValue!=null)
			this.checkValue = new String(checkValue);
	}
	
	public String getCheckValue() {
		return checkValue;
	}
		
	
	public void setPK(String pk)
	{
		if(pk!=null)
			this.pk = new String(pk);
	}
	
	public String getPK() {
		return pk;
	}
	
	public void setCipherText(String cipherText)
	{
		if(cipherText!=null)
			this.cipherText = new String(cipherText);
	}
	
	public String getCipherText() {
		return cipherText;
	}
	
	public void setPlainText(String plainText)
	{
		if(plainText!=null)
			this.plainText = new String(plainText);
	}
	
	public String getPlainText() {
		return plainText;
	}
	
	public void setMAC(String MAC)
	{
		if(MAC !=null)
			this.MAC = new String(MAC);
	}
	
	public String getMAC() {
		return MAC;
	}
	
	public void setPinBlock(String pinBlock)
	{
		if(pinBlock!=null)
			this.pinBlock = new String(pinBlock);
	}
	
	public String getPinBlock() {
		return pinBlock;
	}
	
	public void setPinOffset(String pinOffset)
	{
		if(pinOffset!=null)
			this.pinOffset = new String(pinOffset);
	}
	
	public String getPinOffset() {
		return pinOffset;
	}
	
	public void setCVV(String CVV)
	{
		if(CVV!=null)
			this.CVV = new String(CVV);
	}
	
	public String getCVV() {
		return CVV;
	}
	
	/**
	 * From here to setPKByDER there is no null check, so a null argument makes the String
	 * constructor throw NullPointerException.
	 */
	public void setdOfVK(String dOfVK)
	{
		this.dOfVK = new String(dOfVK);
	}
	
	public String getdOfVK() {
		return dOfVK;
	}
	
	public void setpOfVK(String pOfVK)
	{
		this.pOfVK = new String(pOfVK);
	}
	
	/**
	 * The getter is spelled getPOfVK while its setter is setpOfVK; callers must use these exact
	 * names.
	 */
	public String getPOfVK() {
		return pOfVK;
	}
	
	public void setQOfVK(String qOfVK)
	{
		this.qOfVK = new String(qOfVK);
	}
	
	public String getQOfVK() {
		return qOfVK;
	}
	
	public void setDmp1OfVK(String dmp1OfVK)
	{
		this.dmp1OfVK = new String(dmp1OfVK);
	}
	
	public String getDmp1OfVK() {
		return dmp1OfVK;
	}
	
	public void setDmq1OfVK(String dmq1OfVK)
	{
		this.dmq1OfVK = new String(dmq1OfVK);
	}
	
	public String getDmq1OfVK() {
		return dmq1OfVK;
	}
	
	public void setIqmpOfVK(String iqmpOfVK)
	{
		this.iqmpOfVK = new String(iqmpOfVK);
	}
	
	public String getIqmpOfVK() {
		return iqmpOfVK;
	}
	
	public void setPKByDER(String PKByDER)
	{
		this.PKByDER = new String(PKByDER);
	}
	
	public String getPKByDER() {
		return PKByDER;
	}
}
