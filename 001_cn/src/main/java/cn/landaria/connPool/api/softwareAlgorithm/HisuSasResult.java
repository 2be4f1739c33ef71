/*
 * Holds the outcome of one software crypto call: a code, a message and optional output strings.
 * Each API method fills only the fields its operation produces, and the rest stay null.
 */
package cn.landaria.connPool.api.softwareAlgorithm;

public class HisuSasResult {
	    private String keyValue = null;
	    private String checkValue = null;
	    private String pinBlock = null;
	    private String mac = null;
	    private String data = null;
	    /**
	     * Stays 0 until set; the API stores a negative code on failure or the output length on
	     * success, so 0 can also mean an empty successful output.
	     */
	    private int errCode = 0;
	    private String errMsg = null;
	    
	    public void SetData(String data)
	    {
	    	// Each String setter copies through new String, so a null argument throws
	    	// NullPointerException; getters return the stored copy.
	    	this.data=new String(data);
	    }
	    
	    public String GetData()
	    {
	    	return data;
	    }
	    
	    public void SetErrMsg(String msg)
	    {
	    	this.errMsg=new String(msg);
	    }
	    
	    public String GetErrMsg()
	    {
	    	return errMsg;
	    }
	    
	    public void SetMac(String mac)
	    {
	    	this.mac=new String(mac);
	    }
	    
	    public String GetMac()
	    {
	    	return mac;
	    }
	   
	    public void SetPinBlock(String pinBlock)
	    {
	    	this.pinBlock=new String(pinBlock);
	    }
	    
	    public String GetPinBlock()
	    {
	    	return pinBlock;
	    }
	    
	    public void SetKeyValue(String keyValue)
	    {
	    	this.keyValue=new String(keyValue);
	    }
	    
	    public String GetKeyValue()
	    {
	    	return keyValue;
	    }
	    
	    public void SetCheckValue(String checkValue)
	    {
	    	this.checkValue=new String(checkValue);
	    }
	    
	    public String GetCheckValue()
	    {
	    	return checkValue;
	    }
	    
	    public void SetErrCode(int errcode)
	    {
	    	this.errCode=errcode;
	    }
	    
	    public int GetErrCode()
	    {
	    	return errCode;
	    }
}
