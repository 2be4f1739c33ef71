/*
 * Holds the outcome of one TSSC API call: an integer error code, an error message, and string
 * fields for the keys, check values, cryptograms, PIN blocks, MAC, CVV, issuer script and RSA
 * private-key parts that the call produced. Callers fill only the fields their operation returns,
 * through the setters, and read them back through the getters. Any string field left unset reads
 * as null. The setters come in three kinds: some skip null and store a copy, some store a copy
 * with no null test, and some assign directly.
 */
package cn.landaria.connPool.api.tssc;

public class HisuTSSCAPIResultForJK {

	/**
	 * Starts at 0 and changes only through setErrCode. Setting errMsg or any result field leaves
	 * it as it is.
	 */
	private int errCode = 0;
	private String errMsg = null;
	private String keyValue = null;
	private String checkValue = null;
	private String pk = null;
	private String cipherText = null;
	private String plainText = null;
	private String MAC = null;//mac
	private String pinBlock = null;
	private String pinOffset = null;
	private String CVV = null;
	private String dOfVK = null;
	private String pOfVK = null;
	private String qOfVK = null;
	private String dmp1OfVK = null;
	private String dmq1OfVK = null;
	private String iqmpOfVK = null;
	private String PKByDER = null;
	private String iccScript = null;//发卡行脚本
	private String cvk = null;
	private String keyValueByLmk = null;
	private String keyValueChecked = null;

	private String keyByTmk = null;
	private String keyByZmk = null;

	private String keyByTmk01 = null;

	private String keyByZmk01 = null;

	private String keyCheckValue = null;
	private String keyCheckValue01 = null;
	private String dstPinBlock = null;

	public String getDstPinBlock() {
		return dstPinBlock;
	}

	/**
	 * Plain assignment, so a null argument clears dstPinBlock, unlike setPinBlock, which ignores
	 * null.
	 */
	public void setDstPinBlock(String dstPinBlock) {
		this.dstPinBlock = dstPinBlock;
	}

	public String getKeyByTmk01() {
		return keyByTmk01;
	}

	public void setKeyByTmk01(String keyByTmk01) {
		this.keyByTmk01 = keyByTmk01;
	}

	public String getKeyByZmk() {
		return keyByZmk;
	}

	public void setKeyByZmk(String keyByZmk) {
		this.keyByZmk = keyByZmk;
	}

	public String getKeyByZmk01() {
		return keyByZmk01;
	}

	public void setKeyByZmk01(String keyByZmk01) {
		this.keyByZmk01 = keyByZmk01;
	}

	public String getKeyCheckValue() {
		return keyCheckValue;
	}

	public void setKeyCheckValue(String keyCheckValue) {
		this.keyCheckValue = keyCheckValue;
	}

	public String getKeyCheckValue01() {
		return keyCheckValue01;
	}

	public void setKeyCheckValue01(String keyCheckValue01) {
		this.keyCheckValue01 = keyCheckValue01;
	}

	public String getKeyByTmk() {
		return keyByTmk;
	}

	public void setKeyByTmk(String keyByTmk) {
		this.keyByTmk = keyByTmk;
	}

	public String getKeyValueChecked() {
		return keyValueChecked;
	}

	public void setKeyValueChecked(String keyValueChecked) {
		this.keyValueChecked = keyValueChecked;
	}

	public String getKeyValueByLmk() {
		return keyValueByLmk;
	}

	public void setKeyValueByLmk(String keyValueByLmk) {
		this.keyValueByLmk = keyValueByLmk;
	}

	public String getCvk() {
		return cvk;
	}

	/**
	 * Plain assignment like the key-by-TMK/ZMK setters above: whatever is passed, null included,
	 * replaces the stored cvk.
	 */
	public void setCvk(String cvk) {
		this.cvk = cvk;
	}

	/**
	 * A null message is ignored, so any message set earlier stays. A non-null one is stored as a
	 * fresh String copy.
	 */
	public void setErrMsg(String msg) {
		if (msg != null)
			errMsg = new String(msg);
	}

	public String getErrMsg() {
		return errMsg;
	}

	public void setErrCode(int errcode) {
		errCode = errcode;
	}

	public int getErrCode() {
		return errCode;
	}

	/**
	 * Uses the same null-skipping copy as setErrMsg. For example, setKeyValue("AB") followed by
	 * setKeyValue(null) still leaves getKeyValue() returning "AB".
	 */
	public void setKeyValue(String keyValue) {
		if (keyValue != null)
			this.keyValue = new String(keyValue);
	}
	
	public String getKeyValue() {
		return keyValue;
	}	

	public void setCheckValue(String checkValue) {
		if (checkValue != null)
			this.checkValue = new String(checkValue);
	}
	
	public String getCheckValue() {
		return checkValue;
	}	

	public void setPK(String pk) {
		if (pk != null)
			this.pk = new String(pk);
	}
	
	public String getPK() {
		return pk;
	}	

	/**
	 * Only a non-null argument replaces cipherText. Once a value is stored, the only way to change
	 * it is to set another non-null string.
	 */
	public void setCipherText(String cipherText) {
		if (cipherText != null)
			this.cipherText = new String(cipherText);
	}
	
	public String getCipherText() {
		return cipherText;
	}
	
	public void setPlainText(String plainText) {
		if (plainText != null)
			this.plainText = new String(plainText);
	}
	
	public String getPlainText() {
		return plainText;
	}

	public void setMAC(String MAC) {
		if (MAC != null)
			this.MAC = new String(MAC);
	}
	
	public String getMAC() {
		return MAC;
	}

	public void setPinBlock(String pinBlock) {
		if (pinBlock != null)
			this.pinBlock = new String(pinBlock);
	}
	
	public String getPinBlock() {
		return pinBlock;
	}	

	public void setPinOffset(String pinOffset) {
		if (pinOffset != null)
			this.pinOffset = new String(pinOffset);
	}
	
	public String getPinOffset() {
		return pinOffset;
	}	

	/**
	 * This is the last setter of the null-skipping group. The private-key part setters that follow
	 * do not test for null.
	 */
	public void setCVV(String CVV) {
		if (CVV != null)
			this.CVV = new String(CVV);
	}
	
	public String getCVV() {
		return CVV;
	}	

	/**
	 * This setter and the ones below, through setPKByDER, build the copy with new String(...)
	 * directly, with no null test before it.
	 */
	public void setdOfVK(String dOfVK) {
		this.dOfVK = new String(dOfVK);
	}
	
	public String getdOfVK() {
		return dOfVK;
	}	

	public void setpOfVK(String pOfVK) {
		this.pOfVK = new String(pOfVK);
	}
	
	/**
	 * The getter is spelled getPOfVK while its setter is setpOfVK, and the d getter is getdOfVK.
	 * Callers and any name-based property lookup must use these exact spellings.
	 */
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

	public String getIccScript() {
		return iccScript;
	}

	/**
	 * Plain assignment, so null clears the issuer script. The setters above that skip null behave
	 * differently.
	 */
	public void setIccScript(String iccScript) {
		this.iccScript = iccScript;
	}		
}
