/*
 * Carries the result of one TSSC signing or crypto API call. It holds an error code that starts at
 * 0, an error message, string fields for keys, cryptograms, PIN blocks, MACs, signatures, PKCS7
 * messages, balance and expiry values, and signature-certificate details. It also holds an
 * X509Certificate and a string map for any extra named values. Callers set the fields their
 * operation produced and read them back, and string fields left unset read as null. Three helper
 * methods turn a value the caller passes into bytes, a string or Base64 text; they log an error
 * and return null when that value is empty, and they read no field of this object.
 */
package cn.landaria.connPool.api.tssc;

import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;

public class HisuTSSCSignAPIResult {

	private int errCode = 0;
	private String errMsg = null;
	private String keyValue = null;
	private String checkValue = null;
	private String pk = null;
	private String cipherText = null;
	/**
	 * This is a binary value kept beside cipherText. The two are independent, so setting one never
	 * updates the other.
	 */
	private byte[] cipherTextBytes = null;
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
	private String sign = null;//签名
	private String plainPin = null;  // 明文PIN
	private String ARPC = null; // ARPC
	private String keyByUKeyPK = null;
	private String PKCS7Msg = null;
	private String clearText=null;

	private String dstPinBlock=null;
    private String dstCipherText;
    
    private String expires = null;          //用户有效期
    private String certExpires = null;      //证书有效期
    private  String balance  = null;        //余额
    private String MAC2 = null;       //MAC2　

    private String key = null;

    /**
     * This field has only setSignCert and getSignCert, at the end of the class. It stores the
     * object reference as given.
     */
    private X509Certificate SignCert = null;
    private String SIGN_TEXT = null;
    private String SIGN_SUBJECT = null;
    private String SIGN_SER_NUMBER = null;
    private String SIGN_ISSUER_SUBJECT = null;
    private String SIGN_START_TIME = null;
    private String SIGN_END_TIME = null;
    private String SIGN_FLAG = null;
    private String SIGN_CERT = null;
	
    /**************************CERT 数据***********************************************/
    
    private String CertDN  = null;
    private String CertSN = null;
    
    private String CipherData = null;
    private String PlainData = null;
    private String CiperPin = null;
    
    /*********************CERT 数据*********************************************/
    private String digest = null;//摘要
    
	public String getDigest() {
		return digest;
	}
	public void setDigest(String digest) {
		this.digest = digest;
	}
    
	public String getCiperPin() {
		return CiperPin;
	}
	public void setCiperPin(String ciperPin) {
		CiperPin = ciperPin;
	}
	public String getCertDN() {
		return CertDN;
	}
	public void setCertDN(String certDN) {
		CertDN = certDN;
	}
	public String getCertSN() {
		return CertSN;
	}
	public void setCertSN(String certSN) {
		CertSN = certSN;
	}
	public String getCipherData() {
		return CipherData;
	}
	public void setCipherData(String cipherData) {
		CipherData = cipherData;
	}
	public String getPlainData() {
		return PlainData;
	}
	public void setPlainData(String plainData) {
		PlainData = plainData;
	}
	public void setSignCert(X509Certificate signCert) {
		SignCert = signCert;
	}
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public String getSIGN_TEXT() {
		return SIGN_TEXT;
	}
	public void setSIGN_TEXT(String sIGN_TEXT) {
		SIGN_TEXT = sIGN_TEXT;
	}
	public String getSIGN_SUBJECT() {
		return SIGN_SUBJECT;
	}
	public void setSIGN_SUBJECT(String sIGN_SUBJECT) {
		SIGN_SUBJECT = sIGN_SUBJECT;
	}
	public String getSIGN_SER_NUMBER() {
		return SIGN_SER_NUMBER;
	}
	public void setSIGN_SER_NUMBER(String sIGN_SER_NUMBER) {
		SIGN_SER_NUMBER = sIGN_SER_NUMBER;
	}
	public String getSIGN_ISSUER_SUBJECT() {
		return SIGN_ISSUER_SUBJECT;
	}
	public void setSIGN_ISSUER_SUBJECT(String sIGN_ISSUER_SUBJECT) {
		SIGN_ISSUER_SUBJECT = sIGN_ISSUER_SUBJECT;
	}
	public String getSIGN_START_TIME() {
		return SIGN_START_TIME;
	}
	public void setSIGN_START_TIME(String sIGN_START_TIME) {
		SIGN_START_TIME = sIGN_START_TIME;
	}
	public String getSIGN_END_TIME() {
		return SIGN_END_TIME;
	}
	public void setSIGN_END_TIME(String sIGN_END_TIME) {
		SIGN_END_TIME = sIGN_END_TIME;
	}
	public String getSIGN_FLAG() {
		return SIGN_FLAG;
	}
	public void setSIGN_FLAG(String sIGN_FLAG) {
		SIGN_FLAG = sIGN_FLAG;
	}
	public String getSIGN_CERT() {
		return SIGN_CERT;
	}
	public void setSIGN_CERT(String sIGN_CERT) {
		SIGN_CERT = sIGN_CERT;
	}
	public String getDstCipherText() {
		return dstCipherText;
	}
	public void setDstCipherText(String dstCipherText) {
		this.dstCipherText = dstCipherText;
	}
	/**
	 * Like the other null-skipping setters, a null ARPC leaves any earlier value in place, and a
	 * non-null one is copied.
	 */
	public void setARPC(String ARPC) {
		if (ARPC != null)
			this.ARPC = new String(ARPC);
	}

	public String getARPC() {
		return ARPC;
	}


	/**
	 * Holds extra named results that have no dedicated field. Keys are unique, so putting the same
	 * key twice keeps the later value, and a key never put reads as null.
	 */
	private Map<String, String> properties = new HashMap<String, String>();

    /**
     * This per-instance logger is used by the conversion helpers below to report empty input.
     */
    private Logger logger = Logger.getLogger(HisuTSSCSignAPIResult.class);


	/**
	 * Null is ignored, so an earlier message survives. errCode is separate and stays 0 until
	 * setErrCode is called.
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
	 * Only non-null text replaces cipherText. The byte form is set separately, through
	 * setCipherTextBytes.
	 */
	public void setCipherText(String cipherText) {
		if (cipherText != null)
			this.cipherText = new String(cipherText);
	}
	
	public String getCipherText() {
		return cipherText;
	}

	public byte[] getCipherTextBytes() {
		return cipherTextBytes;
	}

	/**
	 * Stores the array reference itself, so later changes the caller makes to that array show
	 * through getCipherTextBytes.
	 */
	public void setCipherTextBytes(byte[] cipherTextBytes) {
		this.cipherTextBytes = cipherTextBytes;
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

	public void setCVV(String CVV) {
		if (CVV != null)
			this.CVV = new String(CVV);
	}
	
	public String getCVV() {
		return CVV;
	}	

	/**
	 * This setter and the ones below, through setPKByDER, copy the argument with new String(...)
	 * and do no null test first, unlike setCVV above.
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

	public void setIccScript(String iccScript) {
		this.iccScript = iccScript;
	}

	/**
	 * The sign getter and setter and the ones that follow assign directly, so passing null clears
	 * the field.
	 */
	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getKeyByUKeyPK() {
		return keyByUKeyPK;
	}

	public void setKeyByUKeyPK(String keyByUKeyPK) {
		this.keyByUKeyPK = keyByUKeyPK;
	}
	
	/**
	 * 得到PKCS7签名消息
	 * @return
	 */
	public String getPKCS7Msg(){
		return this.PKCS7Msg;
	}
	
	/**
	 * 设置PKCS7签名消息
	 * @param pKCS7Msg
	 */
	public void setPKCS7Msg(String pKCS7Msg){
		PKCS7Msg = pKCS7Msg;
	}

	/**
	 * 得到明文
	 * @return
	 */
	public String getClearText(){
		return this.clearText;
	}
	
	/**
	 * 设置明文
	 * @param clearText
	 */
	public void setClearText( String clearText ){
		this.clearText = clearText;
	}
	
	
	  public String getDstPinBlock() {
			return dstPinBlock;
		}

		public void setDstPinBlock(String dstPinBlock) {
			this.dstPinBlock = dstPinBlock;
		}

	public String getExpires() {
		return expires;
	}

	/**
	 * Plain setters like this one store exactly what is passed, null included.
	 */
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
		return MAC2;
	}
	
	
	/**
	 * The whole map is reachable only from inside the class. Outside code goes through the
	 * key-based overloads below.
	 */
	private Map<String, String> getProperties() {
		return properties;
	}

	public String getProperties(String key) {
		return properties.get(key);
	}

	/**
	 * Replacing the map drops every entry that setProperties(key, value) put into the earlier one.
	 */
	private void setProperties(Map<String, String> properties) {
		this.properties = properties;
	}

	/**
	 * Delegates to HashMap.put: a repeated key overwrites the old value, and null keys and values
	 * are accepted.
	 */
	public void setProperties(String key, String value) {
		this.properties.put(key, value);
	}

	/**
	 * 将key转换为字节数组，key为空时返回null
	 *
	 * @param key
	 * @return
	 */
	public byte[] getByteArrayResult(String key) {
		// Encodes the argument with the platform default charset through String.getBytes(). For
		// example, "AB" gives the two bytes 0x41 0x42 under an ASCII-compatible charset. An empty
		// string is logged and yields null rather than an empty array.
		byte[] result;
		if (key.length() != 0) {
			result = key.getBytes();
		} else {
			logger.error("该项数据不是字符串格式或者无此数据项");
			return null;
		}
		return result;
	}

	/**
	 * Returns the argument unchanged unless it is empty. For an empty value it logs an error and
	 * returns null, so callers get null for "" as well.
	 */
	public String getStringResult(String key) {
		String result;
		if (key.length() != 0) {
			result = key;
		} else {
			logger.error("该项数据不是字符串格式或者无此数据项");
			return null;
		}
		return result;
	}

	/**
	 * Base64-encodes the bytes on a single line with no line breaks. For example, {1, 2, 3}
	 * becomes "AQID". An empty array is logged and returns null rather than an empty string.
	 */
	public String getStringResult(byte[] key){
		String result;
		if (key.length != 0) {
			result = new String(Base64.encodeBase64(key));
		} else {
			logger.error("该项数据不是字符串格式或者无此数据项");
			return null;
		}
		return result;
	}

	/**
	 * Returns the certificate object last given to setSignCert, or null if it was never set.
	 */
	public X509Certificate getSignCert() {
		return SignCert;
	}
}
