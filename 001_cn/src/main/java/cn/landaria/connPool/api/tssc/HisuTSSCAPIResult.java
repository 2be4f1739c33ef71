/*
 * Collects the values a cryptographic service call returns, with one field and a getter and setter
 * for each possible output. A call fills only the fields that apply; the rest stay null, and
 * errCode starts at 0. Setters follow three patterns. Some copy the argument with new String only
 * when it is non-null, so null keeps the old value. Some copy without a check, so null throws
 * NullPointerException. The rest store the argument as given, including lists and byte arrays.
 * setCheckValue and setcheckValue write the same checkValue field, and both getters read it. A
 * string map holds extra named values.
 */
package cn.landaria.connPool.api.tssc;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 密码机服务调用后返回的所有数据
 *
 */
public class HisuTSSCAPIResult{
	
	/***
	 * 错误码
	 */
	private int errCode = 0;
	/***
	 * 错误信息
	 */
	private String errMsg = null;
	/***
	 * 密钥值，Base64编码
	 */
	private String keyValue = null;
	/***
	 * 密钥校验值，明文
	 */
	private String checkValue = null;
	/***
	 * 密钥算法，0：SM4，1：SM2
	 */
	private String keyAlg = null;
	/***
	 * PK加密的密钥值，Base64编码
	 */
	private String pk = null;
	/***
	 * 数据密文，Base64编码
	 */
	private String cipherText = null;
	/***
	 * 数据密文，byte[]
	 */
	private byte[] cipherTextBytes;
	/***
	 * 数据明文，byte[]
	 */
	private byte[] clearTextBytes;
	
	/***
	 * 数据明文，base64编码
	 */
	private String plainText = null;
	/***
	 * MAC值，base64编码
	 */
	private String MAC   = null;
	/**
	 * PIN_BLOCK
	 */
	private String pinBlock   = null;
	/**
	 * PIN_OFFSET
	 */
	private String pinOffset   = null;
	/**
	 * CVV/CVV2
	 */
	private String CVV   = null;
	/**
	 * 非对称密钥的私钥指数，base64编码
	 */
	private String dOfVK   = null;
	/**
	 * 非对称密钥的私钥参数，base64编码
	 */
	private String pOfVK   = null;
	/**
	 * 非对称密钥的私钥参数，base64编码
	 */
	private String qOfVK   = null;
	/**
	 * 非对称密钥的私钥参数，base64编码
	 */
	private String dmp1OfVK   = null;
	/**
	 * 非对称密钥的私钥参数，base64编码
	 */
	private String dmq1OfVK   = null;
	/**
	 * 非对称密钥的私钥参数，base64编码
	 */
	private String iqmpOfVK   = null;
	
	/**
	 * 非对称密钥的公钥，DER编码，base64编码
	 */
	private String PKByDER   = null;
	
	/**
	 * 脚本数据，base64编码
	 */
	private String iccScript   = null;
	
	/**
	 * 进行签名后的数据
	 */
	private String sign   = null;
	
	/**
	 * 解密后密码
	 */
	private String plainPin   = null;
	
	/**
	 * ARPC，base64编码
	 */
	private String ARPC   = null;
		
	/***
	 * keyByUKeyPK，Base64编码
	 */
	private String keyByUKeyPK = null;
	
	/***
	 * PKCS7数据
	 */
	private String PKCS7Msg = null;
	
	/***
	 * clearText
	 */
	private String clearText = null;
	
	private String dstPinBlock = null;
	
	private String dstCipherText;
	
	private String expires; //过期时间(长期、N天)
	
	private String certExpires; //证书有效期（毫秒）
	
	private String balance;
	//(MAC2)
	private String MAC2;
	private String tag;
	
	private String DesciperPin; //解密后密码
	private String keyValueByPK; //会话密钥
	private String pinOffset01; //生成的偏移
	private List<String> clearTextList;//装数据明文
	private List<String> clearTextList1;//装数据明文
	private List<String> clearTextList2;//装数据明文
	private List<String> cipherTextList;//装数据密文
	private List<String> cipherTextList1;//装数据密文
	private List<String> cipherTextList2;//装数据密文
	private String ciperPin;
	private String retDataStr; //返回数据（卡片脚本、卡片文件等的密文）
	private String respData; //响应数据（密钥文件内容）

	public List<String> getClearTextList1() {
		return clearTextList1;
	}

	public void setClearTextList1(List<String> clearTextList1) {
		this.clearTextList1 = clearTextList1;
	}

	public List<String> getClearTextList2() {
		return clearTextList2;
	}

	public void setClearTextList2(List<String> clearTextList2) {
		this.clearTextList2 = clearTextList2;
	}

	public List<String> getClearTextList() {
		return clearTextList;
	}

	/**
	 * Stores the caller's list itself, so later changes to that list show in this result; null is
	 * accepted and returned as is.
	 */
	public void setClearTextList(List<String> clearTextList) {
		this.clearTextList = clearTextList;
	}
	
	public List<String> getCipherTextList1() {
		return cipherTextList1;
	}

	public void setCipherTextList1(List<String> cipherTextList1) {
		this.cipherTextList1 = cipherTextList1;
	}

	public List<String> getCipherTextList2() {
		return cipherTextList2;
	}

	public void setCipherTextList2(List<String> cipherTextList2) {
		this.cipherTextList2 = cipherTextList2;
	}

	public List<String> getCipherTextList() {
		return cipherTextList;
	}

	/**
	 * Same reference handling as the clear-text list setters; SM2Test passes this list from an
	 * encryption result straight into a decryption call.
	 */
	public void setCipherTextList(List<String> cipherTextList) {
		this.cipherTextList = cipherTextList;
	}

	public String getpinOffset01(){
		return pinOffset01;
	}
	
	/**
	 * Copies without a null check, so a null argument throws NullPointerException instead of
	 * clearing pinOffset01.
	 */
	public void setpinOffset01(String pinOffset01){
		this.pinOffset01 = new String(pinOffset01);
	}

	public String getCiperPin() {
		return ciperPin;
	}

	public void setCiperPin(String ciperPin) {
		this.ciperPin = ciperPin;
	}

	/**
	 * Holds extra named values that have no field of their own; callers reach it only through the
	 * key-based getProperties and setProperties.
	 */
	private Map<String, String> properties = new HashMap<String, String>();

	public String getDstCipherText() {
		return dstCipherText;
	}

	public void setDstCipherText(String dstCipherText) {
		this.dstCipherText = dstCipherText;
	}

	 /**
	 * 设置ARPC，base64编码
	 * @param ARPC
	 */
	public void setARPC(String ARPC){
		// A null ARPC is ignored, so the value set before stays in place instead of being cleared.
		if( ARPC != null ){
			this.ARPC = new String(ARPC);
		}
	}
	/**
	 * 取ARPC，base64编码
	 * @return
	 */
	public String getARPC(){
		return this.ARPC;
	}
	/**
	 * 设置数据错误信息
	 * @param msg
	 */
	public void setErrMsg(String msg){
		// A null message is ignored, and errMsg keeps its previous value, which is null on a new
		// result.
		if( msg != null ){
			this.errMsg = new String(msg);
		}
	}
	/***
	 * 取errMsg
	 * @return
	 */
	public String getErrMsg(){
		return this.errMsg;
	}
	/***
	 * 设置错误码
	 * @param errcode
	 */
	public void setErrCode(int errcode){
		// Stored as given; a new result reports 0 until a caller sets a code.
		this.errCode = errcode;
	}
	/**
	 * 取错误码
	 * @return
	 */
	public int getErrCode(){
		return this.errCode;
	}
	
	public String getRetDataStr() {
		return this.retDataStr;
	}

	public void setRetDataStr(String retDataStr) {
		this.retDataStr = retDataStr;
	}

	public String getRespData() {
		return this.respData;
	}

	public void setRespData(String respData) {
		this.respData = respData;
	}
	/***
	 * 设置KeyValue的值，Base64编码
	 * @param keyValue
	 */
	public void setKeyValue(String keyValue){
		// Uses the same null-ignoring copy as setErrMsg; SM2Test reads this value after encryption
		// and passes it back for decryption.
		if( keyValue != null ){
			this.keyValue = new String(keyValue);
		}
	}
	/***
	 * 取KeyValue，Base64编码
	 * @return
	 */
	public String getKeyValue(){
		return this.keyValue;
	}
	/***
	 * 设置密钥校验值，明文
	 * @param checkValue
	 */
	public void setCheckValue(String checkValue){
		// Has a null check, unlike setcheckValue further down, which writes the same field without
		// one.
		if( checkValue != null ){
			this.checkValue = new String(checkValue);
		}
	}
	/***
	 * 取密钥校验值，明文
	 * @return
	 */
	public String getCheckValue(){
		return this.checkValue;
	}
	/***
	 * 设置密钥算法，0：SM4，1：SM2
	 * @param keyAlg
	 */
	public void setKeyAlg(String keyAlg){
		// Kept as text and never parsed, so values other than the documented 0 and 1 are stored
		// unchanged.
		if( keyAlg != null ){
			this.keyAlg = new String(keyAlg);
		}
	}
	/***
	 * 0：SM4，1：SM2
	 * @return
	 */
	public String getKeyAlg(){
		return this.keyAlg;
	}
	/***
	 * 设置PK加密的密钥值，Base64编码
	 * @param pk
	 */
	public void setPK(String pk){
		if( pk != null ){
			this.pk = new String(pk);
		}
	}
	/***
	 * 取PK加密的密钥值，Base64编码
	 * @return
	 */
	public String getPK(){
		return this.pk;
	}
	/***
	 * 设置数据密文，Base64编码
	 * @param cipherText
	 */
	public void setCipherText(String cipherText){
		// Null leaves the previous cipherText in place.
		if( cipherText != null ){
			this.cipherText = new String(cipherText);
		}
	}
	/***
	 * 取数据密文，Base64编码
	 * @return
	 */
	public String getCipherText(){
		return this.cipherText;
	}
	public byte[] getCipherTextBytes() {
		return cipherTextBytes;
	}
	/**
	 * Stores the array reference itself, so writes to the caller's array afterwards change what
	 * getCipherTextBytes returns.
	 */
	public void setCipherTextBytes(byte[] cipherTextBytes) {
		this.cipherTextBytes = cipherTextBytes;
	}
	public byte[] getClearTextBytes() {
		return clearTextBytes;
	}
	public void setClearTextBytes(byte[] clearTextBytes) {
		this.clearTextBytes = clearTextBytes;
	}
	/***
	 * 设置数据明文，base64编码
	 * @param plainText
	 */
	public void setPlainText(String plainText){
		if( plainText != null ){
			this.plainText = new String(plainText);
		}
	}
	/***
	 * 取数据明文，base64编码
	 * @return
	 */
	public String getPlainText(){
		return this.plainText;
	}
	/***
	 * 设置MAC值，base64编码
	 * @param MAC
	 */
	public void setMAC(String MAC){
		if( MAC != null ){
			this.MAC = new String(MAC);
		}
	}
	/***
	 * 取MAC值，base64编码
	 * @return
	 */
	public String getMAC(){
		return this.MAC;
	}
	
	public void setPinBlock(String pinBlock){
		if( pinBlock != null ){
			this.pinBlock = new String(pinBlock);
		}
	}
	
	public String getPinBlock(){
		return this.pinBlock;
	}
	
	public void setPinOffset(String pinOffset){
		if( pinOffset != null ){
			this.pinOffset = new String(pinOffset);
		}
	}
	
	public String getPinOffset(){
		return this.pinOffset;
	}
	
	public void setCVV(String CVV){
		if( CVV != null ){
			this.CVV = new String(CVV);
		}
	}
	
	public String getCVV(){
		return this.CVV;
	}

	/**
	 * 设置非对称密钥的私钥指数，base64编码
	 * @param dOfVK
	 */
	public void setdOfVK(String dOfVK){
				// Unlike the null-checked setters above, this copies without a check, so callers
				// must pass a non-null value.
				this.dOfVK = new String(dOfVK);
		
	}
	/**
	 * 取非对称密钥的私钥指数，base64编码
	 * @return
	 */
	public String getdOfVK(){
		return this.dOfVK;
	}
	
	/**
	 * 设置非对称密钥的私钥参数，base64编码
	 * @param pOfVK
	 */
	public void setpOfVK(String pOfVK){
				// Also requires a non-null value; the matching getter is spelled getPOfVK with a
				// capital P.
				this.pOfVK = new String(pOfVK);
		
	}
	/**
	 * 取非对称密钥的私钥参数，base64编码
	 * @return
	 */
	public String getPOfVK(){
		return this.pOfVK;
	}
	/**
	 * 设置非对称密钥的私钥参数，base64编码
	 * @param qOfVK
	 */
	public void setQOfVK(String qOfVK){
				this.qOfVK = new String(qOfVK);
		
	}
	/**
	 * 取非对称密钥的私钥参数，base64编码
	 * @return
	 */
	public String getQOfVK(){
		return this.qOfVK;
	}
	
	/**
	 * 设置解密后密码，base64编码
	 * @param DesciperPin
	 */
	public void setDesciperPin(String DesciperPin){
				// Requires a non-null value, the same as the other setters in this group that copy
				// without a check.
				this.DesciperPin = new String(DesciperPin);
		
	}
	/**
	 * 取解密后密码，base64编码
	 * @return
	 */
	public String getDesciperPin(){
		return this.DesciperPin;
	}
	
	/**
	 * 设置会话密钥，base64编码
	 * @param keyValueByPK
	 */
	public void setkeyValueByPK(String keyValueByPK){
				this.keyValueByPK = new String(keyValueByPK);
		
	}
	/**
	 * 取会话密钥，base64编码
	 * @return
	 */
	public String getkeyValueByPK(){
		return this.keyValueByPK;
	}
	
	/**
	 * 设置密钥校验值
	 * @param checkValue
	 */
	public void setcheckValue(String checkValue){
				// Writes the same checkValue field as setCheckValue but throws
				// NullPointerException on null; getcheckValue and getCheckValue return the same
				// value.
				this.checkValue = new String(checkValue);
		
	}
	/**
	 * 取密钥校验值
	 * @return
	 */
	public String getcheckValue(){
		return this.checkValue;
	}
		
	/**
	 * 设置非对称密钥的私钥参数，base64编码
	 * @param dmp1OfVK
	 */
	public void setDmp1OfVK(String dmp1OfVK){
				this.dmp1OfVK = new String(dmp1OfVK);
		
	}
	/**
	 * 取设置非对称密钥的私钥参数，base64编码
	 * @return
	 */
	public String getDmp1OfVK(){
		return this.dmp1OfVK;
	}
	/**
	 * 设置非对称密钥的私钥参数，base64编码
	 * @param dmq1OfVK
	 */
	public void setDmq1OfVK(String dmq1OfVK){
				this.dmq1OfVK = new String(dmq1OfVK);
		
	}
	/**
	 * 取设置非对称密钥的私钥参数，base64编码
	 * @return
	 */
	public String getDmq1OfVK(){
		return this.dmq1OfVK;
	}
	
	/**
	 * 设置非对称密钥的私钥参数，base64编码
	 * @param iqmpOfVK
	 */
	public void setIqmpOfVK(String iqmpOfVK){
				this.iqmpOfVK = new String(iqmpOfVK);
		
	}
	/**
	 * 取设置非对称密钥的私钥参数，base64编码
	 * @return
	 */
	public String getIqmpOfVK(){
		return this.iqmpOfVK;
	}
	/**
	 * 设置非对称密钥的公钥，DER编码，base64编码
	 * @param PKByDER
	 */
	public void setPKByDER(String PKByDER){
				// Requires a non-null value, like the other setters here that copy without a
				// check.
				this.PKByDER = new String(PKByDER);
		
	}
	/**
	 * 取非对称密钥的公钥，DER编码，base64编码
	 * @return
	 */
	public String getPKByDER(){
		return this.PKByDER;
	}
	
	public String getIccScript() {
		return iccScript;
	}
	/**
	 * Plain assignment: null is accepted and clears the field, unlike the null-checked setters.
	 */
	public void setIccScript(String iccScript) {
		this.iccScript = iccScript;
	}
	public String getSign() {
		return sign;
	}
	public void setSign(String sign) {
		this.sign = sign;
	}
	/***
	 * 取keyByUKeyPK
	 * @return
	 */
	public String getKeyByUKeyPK() {
		return keyByUKeyPK;
	}
	/***
	 * 设置keyByUKeyPK
	 * @param keyByUKeyPK
	 */
	public void setKeyByUKeyPK(String keyByUKeyPK) {
		this.keyByUKeyPK = keyByUKeyPK;
	}
	/**
	 * 取PKCS7Msg
	 * @return
	 */
	public String getPKCS7Msg() {
		return PKCS7Msg;
	}
	/**
	 * 设置PKCS7Msg
	 * @param pKCS7Msg
	 */
	public void setPKCS7Msg(String pKCS7Msg) {
		PKCS7Msg = pKCS7Msg;
	}
	/**
	 * 取clearText
	 * @return
	 */
	public String getClearText() {
		return clearText;
	}
	/**
	 * 设置clearText
	 * @param clearText
	 */
	public void setClearText(String clearText) {
		this.clearText = clearText;
	}
	
	public String getDstPinBlock(){
		return dstPinBlock;
	}
	
	public void setDstPinBlock(String dstPinBlock){
		this.dstPinBlock = dstPinBlock;
	}
	
	public String getExpires() {
		return expires;
	}
	
	public void setExpires(String expires) {
		this.expires = expires;
	}
	
	public String getCertExpires() {
		return certExpires;
	}
	
	public void setCertExpires(String certExpires) {
		this.certExpires = certExpires;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public void setMAC2(String MAC2) {
		this.MAC2 = MAC2;
	}
	
	public String getMAC2() {
		return this.MAC2;
	}
	
	public String getTag() {
		return this.tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	private Map<String, String> getProperties() {
		return properties;
	}


	/**
	 * Returns null for any key that was never set; values enter the map only through
	 * setProperties(key, value).
	 */
	public String getProperties(String key) {
		return (String)properties.get(key);
	}

	private void setProperties(Map<String, String> properties) {
		this.properties = properties;
	}


	/**
	 * Replaces any earlier value under the same key; as a HashMap, the map accepts a null key and
	 * null values.
	 */
	public void setProperties(String key, String value) {
		this.properties.put(key, value);
	}
}
