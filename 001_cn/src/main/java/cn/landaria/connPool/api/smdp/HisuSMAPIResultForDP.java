/*
 * Holds the values returned by one call as a mutable bean: an int error code, an error message, a
 * byte array and many text fields, each with its own getter and setter. No method reads any field
 * other than its own. Each text field starts as an empty string, while errMsg and dataByBytes
 * start as null, so a getter on an unset field returns that default.
 */
package cn.landaria.connPool.api.smdp;

public class HisuSMAPIResultForDP {
	/**
	 * Starts at 0 and changes only through setErrCode.
	 */
	private int errCode = 0;
	private String keyValueByKEK = "";
	private String checkValue = "";
	private String certData = "";
	private String indexOfCFCAVK = "";
	private String exponentOfPK = "";
	private String remainPK = "";
	private String dOfVK = "";
	private String pOfVK = "";
	private String qOfVK = "";
	private String dmp1OfVK = "";
	private String dmq1OfVK = "";
	private String iqmpOfVK = "";
	private String PKByDER = "";
	private String staticDataByVK = "";
	private String cipherText = "";
	/**
	 * Unlike the text fields, this starts as null, so callers checking for a message must handle
	 * null rather than an empty string.
	 */
	private String errMsg = null;
	private String unSignData = "";
	private String signData = "";//返回的签名数据
	private String vkByKEK = "";
	private String pk = "";
	private String cardVerifyValue = "";
	private String keyValue = "";
	private String keyValueByKey = "";
	private String MAC = "";
	private String plainText = "";
	private byte[] dataByBytes = null;//按字节取出的明文域
	
	
	public void setErrMsg(String msg){
		// A null argument is ignored and the earlier message stays, so this setter can never clear
		// the message back to null.
		if(msg != null)
			this.errMsg = new String(msg);
	}
	
	public String getErrMsg(){
		return errMsg;
	}
	
	public void setKeyValueByKEK(String keyValueByKEK) {
		// new String throws NullPointerException on a null argument. The same holds for every
		// setter from here through setCipherText, so these fields never hold null.
		this.keyValueByKEK =  new String(keyValueByKEK);
	}
	public String getKeyValueByKEK() {
		return keyValueByKEK;
	}

	public void setCheckValue(String checkValue) {
		this.checkValue = new String(checkValue);
	}
	public String getCheckValue() {
		return checkValue;
	}
	
	public void setCertData(String certData) {
		this.certData = new String(certData);
	}
	public String getCertData() {
		return certData;
	}
	
	public void setIndexOfCFCAVK(String indexOfCFCAVK) {
		this.indexOfCFCAVK = new String(indexOfCFCAVK);
	}
	
	public String getIndexOfCFCAVK() {
		return indexOfCFCAVK;
	}
	
	public void setExponentOfPK(String exponentOfPK) {
		this.exponentOfPK = new String(exponentOfPK);
	}

	public String getExponentOfPK() {
		return exponentOfPK;
	}

	public void setRemainPK(String remainPK) {
		this.remainPK = new String(remainPK);
	}

	public String getRemainPK() {
		return remainPK;
	}

	public void setDOfVK(String dOfVK) {
		this.dOfVK = new String(dOfVK);
	}

	public String getDOfVK() {
		return dOfVK;
	}

	public void setPOfVK(String pOfVK) {
		this.pOfVK = new String(pOfVK);
	}

	public String getPOfVK() {
		return pOfVK;
	}

	public void setQOfVK(String qOfVK) {
		this.qOfVK = new String(qOfVK);
	}

	public String getQOfVK() {
		return qOfVK;
	}

	public void setDmp1OfVK(String dmp1OfVK) {
		this.dmp1OfVK = new String(dmp1OfVK);
	}

	public String getDmp1OfVK() {
		return dmp1OfVK;
	}

	public void setDmq1OfVK(String dmq1OfVK) {
		this.dmq1OfVK = new String(dmq1OfVK);
	}

	public String getDmq1OfVK() {
		return dmq1OfVK;
	}

	public void setIqmpOfVK(String iqmpOfVK) {
		this.iqmpOfVK = new String(iqmpOfVK);
	}

	public String getIqmpOfVK() {
		return iqmpOfVK;
	}
	
	public void setPKByDER(String PKByDER) {
		this.PKByDER = new String(PKByDER);
	}

	public String getPKByDER() {
		return PKByDER;
	}
	
	public void setStaticDataByVK(String staticDataByVK) {
		this.staticDataByVK = new String(staticDataByVK);
	}
	
	public String getStaticDataByVK() {
		return staticDataByVK;
	}

	public void setCipherText(String cipherText) {
		this.cipherText = new String(cipherText);
	}
	
	public String getCipherText() {
		return cipherText;
	}
		
	public void setErrCode(int errcode){
		this.errCode = errcode;
	}
	
	public int getErrCode(){
		return errCode;
	}

	public String getUnSignData() {
		return unSignData;
	}

	public void setUnSignData(String unSignData) {
		// From here on, setters store the argument as given with no null check, so these fields,
		// unlike the ones above, can become null.
		this.unSignData = unSignData;
	}

	public String getSignData() {
		return signData;
	}

	public void setSignData(String signData) {
		this.signData = signData;
	}

	public String getVkByKEK() {
		return vkByKEK;
	}

	public void setVkByKEK(String vkByKEK) {
		this.vkByKEK = vkByKEK;
	}

	public String getPk() {
		return pk;
	}

	public void setPk(String pk) {
		this.pk = pk;
	}

	public String getCardVerifyValue() {
		return cardVerifyValue;
	}

	public void setCardVerifyValue(String cardVerifyValue) {
		this.cardVerifyValue = cardVerifyValue;
	}  

	public String getKeyValue() {
		return keyValue;
	}

	public void setKeyValue(String keyValue) {
		this.keyValue = keyValue;
	}

	public String getKeyValueByKey() {
		return keyValueByKey;
	}

	public void setKeyValueByKey(String keyValueByKey) {
		this.keyValueByKey = keyValueByKey;
	}

	public String getMAC() {
		return MAC;
	}

	public void setMAC(String MAC) {
		this.MAC = MAC;
	}

	public String getPlainText() {
		return plainText;
	}

	public void setPlainText(String plainText) {
		this.plainText = plainText;
	}

	public byte[] getDataByBytes() {
		// Returns the stored array itself, so changes a caller makes to its contents change what
		// this object holds.
		return dataByBytes;
	}

	public void setDataByBytes(byte[] dataByBytes) {
		// Keeps the caller's array without copying it, so later writes by the caller show through
		// getDataByBytes.
		this.dataByBytes = dataByBytes;
	}
	
}
