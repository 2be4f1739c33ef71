package cn.landaria.connPool.api.tssc;
import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuLog;
import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.HisuServiceFldTagDef;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.socket.HisuCommWithHsm;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ResourceBundle;

import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SM3Digest;

// Client for the TSSC signing service: computes digests and builds request packages
// for signing and certificate binding, which are sent to the HSM.
public class HisuTSSCSignAPI {
	private static HisuLog	logger = new HisuLog("HisuTSSCSignAPI");
	private String	confFile;
	private ResourceBundle	resourceBundle;
	private String	appID;
	private int	loadConfigType = 0;
	private static final int	CONMAXSIZETODIGEST = 1984;
	private String	ip;
	private int	port;
	private int	connTimeOut;
	private int	hsmMsgLen;
	private int	connNum = 10;
	private int	connType = 1;
	private String[]	ipArray;
	private int[]	portArray;
	private int[]	hsmMsgLenArray;

	public HisuTSSCSignAPI(String confFile, String appID){
		loadConfigType = 0;
		this.confFile = confFile;
		this.appID = appID;
	}
	
	public HisuTSSCSignAPI(ResourceBundle resourceBundle, String appID){
		loadConfigType = 1;
		this.resourceBundle = resourceBundle;
		this.appID = appID;
	}
	
	/**
	 * tcpMsgLen is stored as hsmMsgLen and passed on with every request.
	 */
	public HisuTSSCSignAPI(String ip, int port, int connTimeOut, int tcpMsgLen, int connNum, int connType, String appID){
		loadConfigType = 2;
		this.ip = ip;
		this.port = port;
		this.connTimeOut = connTimeOut;
		this.hsmMsgLen = tcpMsgLen;
		
		this.connNum = connNum;
		this.connType = connType;
		
		this.appID = appID;
	}

	/**
	 * ipArray.length is passed as the host count, so portArray and hsmMsgLenArray are used
	 * alongside it.
	 */
	public HisuTSSCSignAPI(String[] ip, int[] port, int connTimeOut, int[] tcpMsgLen, int connNum, int connType, String appID){
		loadConfigType = 3;

		this.ipArray = ip;
		this.portArray = port;
		this.connTimeOut = connTimeOut;
		this.hsmMsgLenArray = tcpMsgLen;
		
		this.connNum = connNum;
		this.connType = connType;
		
		this.appID = appID;
	}
	
	/**
	 * SHA-1 over the plaintext encoded with the platform default charset, which always gives a
	 * 20-byte digest.
	 */
	public byte[] calcHashDigest(String plainText) {
		SHA1Digest d = new SHA1Digest();
		d.reset();
		d.update(plainText.getBytes(), 0, plainText.getBytes().length);
		byte[] dresult = new byte[d.getDigestSize()];
		d.doFinal(dresult, 0);
		return dresult;
	}
	/**
	 * The whole array is digested, whatever lenOfPlainText is.
	 */
	public byte[] calcHashDigest(byte[] plainText, int lenOfPlainText) {
		SHA1Digest d = new SHA1Digest();
		d.reset();
		d.update(plainText, 0, plainText.length);
		byte[] dresult = new byte[d.getDigestSize()];
		d.doFinal(dresult, 0);
		return dresult;
	}
	
	/**
	 * SM3 over the plaintext encoded with the platform default charset, which always gives a
	 * 32-byte digest.
	 */
	public byte[] calcSM3Digest(String plainText) {
		SM3Digest d = new SM3Digest();
		d.reset();
		d.update(plainText.getBytes(), 0, plainText.getBytes().length);
		byte[] dresult = new byte[d.getDigestSize()];
		d.doFinal(dresult, 0);
		return dresult;
	}
	/**
	 * The whole array is digested, whatever lenOfPlainText is.
	 */
	public byte[] calcSM3Digest(byte[] plainText, int lenOfPlainText) {
		SM3Digest d = new SM3Digest();
		d.reset();
		d.update(plainText, 0, plainText.length);
		byte[] dresult = new byte[d.getDigestSize()];
		d.doFinal(dresult, 0);
		return dresult;
	}
	
	/**
	 * Sends transaction 000020011 and fills SIGN_TEXT only when the return code is positive.
	 */
	public HisuTSSCSignAPIResult genTransMsgSign(byte[] plainText, String signCertDN) throws Exception{
		HisuTSSCSignAPIResult resultCTX = new HisuTSSCSignAPIResult();
		HisuServiceFldPack packCTX = new HisuServiceFldPack();
		int count = 1;
		// An empty DN sends one field and a non-empty DN sends two. A null DN throws
		// NullPointerException here, before anything is sent.
		if(signCertDN.length() == 0) /*如果证书为空说明只有待签名数据一个域*/
			count = 1;
		else /*有待签名数据和签名证书两个域*/
			count = 2;
		// Plaintext bytes are decoded with the platform default charset and re-encoded later.
		// Bytes that are invalid in that charset are replaced, so the packed field matches the
		// input byte for byte only for text in that charset.
		String tmpConBuf = new String(plainText);
		String tmpTxnBuf = new String();
		int txnLen = 0;
		tmpTxnBuf += appID;
		txnLen += appID.length();
		// The transaction code is 9 characters, which is why txnLen grows by 9.
		tmpTxnBuf += "000020011"; /*交易码*/
		txnLen += 9;
		// The field count takes 3 characters, matching the 3 added to txnLen, and must equal the
		// number of fields actually appended below.
		tmpTxnBuf += packCTX.printCStyle(3, count); /*域个数*/
		txnLen += 3;
		String tmpBuf = packCTX.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagPlainText, tmpConBuf, tmpConBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		tmpTxnBuf += tmpBuf;
		txnLen += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		if(count == 2){
		tmpBuf = packCTX.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagSignCertDN, signCertDN, signCertDN.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		tmpTxnBuf += tmpBuf;
		txnLen += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		} 
		// The request is encoded as GBK, and the buffer is sized to the encoded length rather than
		// the character count.
		byte[] bitCTXTxnBuf = new byte[tmpTxnBuf.getBytes("GBK").length];
		System.arraycopy(tmpTxnBuf.getBytes("GBK"), 0, bitCTXTxnBuf, 0, tmpTxnBuf.getBytes("GBK").length);
		HisuCommWithHsm commWithHsm = null;
		// The connection is chosen by the loadConfigType fixed in the constructor: 1 uses the
		// resource bundle, 2 a single host, 3 the host arrays, and any other value the config
		// file. A new HisuCommWithHsm is built on every call.
		if(loadConfigType == 1)
			commWithHsm = new HisuCommWithHsm(resourceBundle);
		else if(loadConfigType == 2)
			commWithHsm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
		else if(loadConfigType == 3)
			commWithHsm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum, connType);
		else commWithHsm = new HisuCommWithHsm(confFile);
		// The HSM exchange is sent with a 2-byte length prefix. A positive return code means
		// success and also gives the length of the response passed to readFldFromStr. The error
		// code and message are copied into the result whether or not the call succeeded.
		MyTcpIPResult commResultCTX = commWithHsm.commWithHsmIn2BytesLenBytes(bitCTXTxnBuf, bitCTXTxnBuf.length);
		if( commResultCTX.getRetCode() > 0 ){
			String SIGN_TEXT = packCTX.readFldFromStr(commResultCTX.getRetStr(), commResultCTX.getRetCode(), HisuServiceFldTagDef.confPackFldTagSIGN_TEXT);
			resultCTX.setSIGN_TEXT(SIGN_TEXT);
		}
		resultCTX.setErrCode(commResultCTX.getRetCode());
		resultCTX.setErrMsg(commResultCTX.getRetErrMsg());

		return resultCTX;
	}

	/**
	 * Sends transaction 000020021 with plaintext and signature packed as binary fields. Only the
	 * return code and message are reported back.
	 */
	public HisuTSSCSignAPIResult verifyTransMsgSign(byte[] plainText, byte[] signValue, String signCertDN) throws Exception{
		HisuTSSCSignAPIResult resultCTX = new HisuTSSCSignAPIResult();
		HisuServiceFldPack packCTX = new HisuServiceFldPack();
		int count = 2;
		if(signCertDN.length() == 0) /*如果证书为空说明只有待签名数据一个域和签名数据一个域*/
			count = 2;
		else /*有待签名数据和签名数据和签名证书三个域*/
			count = 3;
		String tmpConBuf = new String(plainText);
		String tmpSignBuf = new String(signValue);
		String tmpTxnBuf = new String();
		int txnLen = 0;
		tmpTxnBuf += appID;
		txnLen += appID.length();
		tmpTxnBuf += "000020021"; /*交易码*/
		txnLen += 9;
		tmpTxnBuf += packCTX.printCStyle(3, count); /*域个数*/
		txnLen += 3;
		byte[] tmpBitBuf = packCTX.putBitFldIntoStr(HisuServiceFldTagDef.conPackFldTagPlainText, plainText, plainText.length);
		txnLen += tmpBitBuf.length;
		byte[] tmpBitSignBuf = packCTX.putBitFldIntoStr(HisuServiceFldTagDef.confPackFldTagSignedMsg, signValue, signValue.length);
		txnLen += tmpBitSignBuf.length;
		String tmpBuf = null;
		if(count == 3){
			tmpBuf = packCTX.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagSignCertDN, signCertDN, signCertDN.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			tmpTxnBuf += tmpBuf;
			txnLen += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		}
		// The buffer holds the text part (appID, transaction code, field count, and the DN field
		// if present) followed by the raw plaintext field and then the raw sign-value field. So
		// when the DN is given, it comes before the binary fields even though it is counted third.
		byte[] bitCTXTxnBuf = new byte[tmpTxnBuf.getBytes("GBK").length + tmpBitBuf.length + tmpBitSignBuf.length];
		System.arraycopy(tmpTxnBuf.getBytes("GBK"), 0, bitCTXTxnBuf, 0, tmpTxnBuf.getBytes("GBK").length);
		System.arraycopy(tmpBitBuf, 0, bitCTXTxnBuf, tmpTxnBuf.getBytes("GBK").length, tmpBitBuf.length);
		System.arraycopy(tmpBitSignBuf, 0, bitCTXTxnBuf, tmpTxnBuf.getBytes("GBK").length + tmpBitBuf.length, tmpBitSignBuf.length);
		HisuCommWithHsm commWithHsm = null;
		if(loadConfigType == 1)
			commWithHsm = new HisuCommWithHsm(resourceBundle);
		else if(loadConfigType == 2)
			commWithHsm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
		else if(loadConfigType == 3)
			commWithHsm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum, connType);
		else commWithHsm = new HisuCommWithHsm(confFile);
		MyTcpIPResult commResultCTX = commWithHsm.commWithHsmIn2BytesLenBytes(bitCTXTxnBuf, bitCTXTxnBuf.length);
		resultCTX.setErrCode(commResultCTX.getRetCode());
		resultCTX.setErrMsg(commResultCTX.getRetErrMsg());

		return resultCTX;
	}

	/**
	 * Same transaction as the byte overload, but the signature is packed as a text field, so every
	 * field goes through the GBK text path.
	 */
	public HisuTSSCSignAPIResult verifyTransMsgSign(byte[] plainText, String signValue, String signCertDN) throws Exception{
		HisuTSSCSignAPIResult resultCTX = new HisuTSSCSignAPIResult();
		HisuServiceFldPack packCTX = new HisuServiceFldPack();
		int count = 2;
		if(signCertDN.length() == 0) /*如果证书为空说明只有待签名数据一个域和签名数据一个域*/
			count = 2;
		else /*有待签名数据和签名数据和签名证书三个域*/
			count = 3;
		String tmpConBuf = new String(plainText);
		String tmpTxnBuf = new String();
		int txnLen = 0;
		tmpTxnBuf += appID;
		txnLen += appID.length();
		tmpTxnBuf += "000020021"; /*交易码*/
		txnLen += 9;
		tmpTxnBuf += packCTX.printCStyle(3, count); /*域个数*/
		txnLen += 3;
		String tmpBuf = packCTX.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagPlainText, tmpConBuf, tmpConBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		tmpTxnBuf += tmpBuf;
		txnLen += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// The sign value length is measured in the HisuDataCharacterSet charset, which can differ
		// from its character count.
		tmpBuf = packCTX.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagSignedMsg, signValue, signValue.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		tmpTxnBuf += tmpBuf;
		txnLen += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		if(count == 3){
		tmpBuf = packCTX.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagSignCertDN, signCertDN, signCertDN.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		tmpTxnBuf += tmpBuf;
		txnLen += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		}
		byte[] bitCTXTxnBuf = new byte[tmpTxnBuf.getBytes("GBK").length];
		System.arraycopy(tmpTxnBuf.getBytes("GBK"), 0, bitCTXTxnBuf, 0, tmpTxnBuf.getBytes("GBK").length);
		HisuCommWithHsm commWithHsm = null;
		if(loadConfigType == 1)
			commWithHsm = new HisuCommWithHsm(resourceBundle);
		else if(loadConfigType == 2)
			commWithHsm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
		else if(loadConfigType == 3)
			commWithHsm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum, connType);
		else commWithHsm = new HisuCommWithHsm(confFile);
		MyTcpIPResult commResultCTX = commWithHsm.commWithHsmIn2BytesLenBytes(bitCTXTxnBuf, bitCTXTxnBuf.length);
		resultCTX.setErrCode(commResultCTX.getRetCode());
		resultCTX.setErrMsg(commResultCTX.getRetErrMsg());

		return resultCTX;
	}
	
	/**
	 * Sends transaction 000020031 with the random value as a text field and returns the bind
	 * message in SIGN_TEXT.
	 */
	public HisuTSSCSignAPIResult genCertBindMessage(byte[] authRandom, String signCertDN) throws Exception{
		HisuTSSCSignAPIResult resultCTX = new HisuTSSCSignAPIResult();
		HisuServiceFldPack packCTX = new HisuServiceFldPack();
		int count = 1;
		if(signCertDN.length() == 0) /*如果证书为空说明只有待签名数据一个域*/
			count = 1;
		else /*有待签名数据和签名证书两个域*/
			count = 2;
		// The random bytes go through the default-charset decoding, so only bytes valid in that
		// charset arrive unchanged.
		String tmpConBuf = new String(authRandom);
		String tmpTxnBuf = new String();
		int txnLen = 0;
		tmpTxnBuf += appID;
		txnLen += appID.length();
		tmpTxnBuf += "000020031"; /*交易码*/
		txnLen += 9;
		tmpTxnBuf += packCTX.printCStyle(3, count); /*域个数*/
		txnLen += 3;
		String tmpBuf = packCTX.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagPlainText, tmpConBuf, tmpConBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		tmpTxnBuf += tmpBuf;
		txnLen += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		if(count == 2){
		tmpBuf = packCTX.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagSignCertDN, signCertDN, signCertDN.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		tmpTxnBuf += tmpBuf;
		txnLen += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		} 
		byte[] bitCTXTxnBuf = new byte[tmpTxnBuf.getBytes("GBK").length];
		System.arraycopy(tmpTxnBuf.getBytes("GBK"), 0, bitCTXTxnBuf, 0, tmpTxnBuf.getBytes("GBK").length);
		HisuCommWithHsm commWithHsm = null;
		if(loadConfigType == 1)
			commWithHsm = new HisuCommWithHsm(resourceBundle);
		else if(loadConfigType == 2)
			commWithHsm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
		else if(loadConfigType == 3)
			commWithHsm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum, connType);
		else commWithHsm = new HisuCommWithHsm(confFile);
		MyTcpIPResult commResultCTX = commWithHsm.commWithHsmIn2BytesLenBytes(bitCTXTxnBuf, bitCTXTxnBuf.length);
		if( commResultCTX.getRetCode() > 0 ){
			String SIGN_TEXT = packCTX.readFldFromStr(commResultCTX.getRetStr(), commResultCTX.getRetCode(), HisuServiceFldTagDef.confPackFldTagSIGN_TEXT);
			resultCTX.setSIGN_TEXT(SIGN_TEXT);
		}
		resultCTX.setErrCode(commResultCTX.getRetCode());
		resultCTX.setErrMsg(commResultCTX.getRetErrMsg());

		return resultCTX;
	}

	/**
	 * Sends transaction 000020041 with exactly two binary fields. On success it fills the signer's
	 * subject, serial number, issuer, validity times and certificate.
	 */
	public HisuTSSCSignAPIResult verifyCertBindMessage(byte[] authRandom, byte[] bindMsg) throws Exception{
		HisuTSSCSignAPIResult resultCTX = new HisuTSSCSignAPIResult();
		HisuServiceFldPack packCTX = new HisuServiceFldPack();
		String tmpTxnBuf = new String();
		int txnLen = 0;
		tmpTxnBuf += appID;
		txnLen += appID.length();
		tmpTxnBuf += "000020041"; /*交易码*/
		txnLen += 9;
		// Always two fields, since this transaction has no optional DN.
		tmpTxnBuf += packCTX.printCStyle(3, 2); /*域个数*/
		txnLen += 3;
		byte[] tmpBitBuf = packCTX.putBitFldIntoStr(HisuServiceFldTagDef.conPackFldTagPlainText, authRandom, authRandom.length);
		txnLen += tmpBitBuf.length;
		byte[] tmpBitBuf2 = packCTX.putBitFldIntoStr(HisuServiceFldTagDef.confPackFldTagBindMsg, bindMsg, bindMsg.length);
		txnLen += tmpBitBuf2.length;
		byte[] bitCTXTxnBuf = new byte[tmpTxnBuf.getBytes("GBK").length + tmpBitBuf.length + tmpBitBuf2.length];
		System.arraycopy(tmpTxnBuf.getBytes("GBK"), 0, bitCTXTxnBuf, 0, tmpTxnBuf.getBytes("GBK").length);
		System.arraycopy(tmpBitBuf, 0, bitCTXTxnBuf, tmpTxnBuf.getBytes("GBK").length, tmpBitBuf.length);
		System.arraycopy(tmpBitBuf2, 0, bitCTXTxnBuf, tmpTxnBuf.getBytes("GBK").length + tmpBitBuf.length, tmpBitBuf2.length);
		HisuCommWithHsm commWithHsm = null;
		if(loadConfigType == 1)
			commWithHsm = new HisuCommWithHsm(resourceBundle);
		else if(loadConfigType == 2)
			commWithHsm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
		else if(loadConfigType == 3)
			commWithHsm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum, connType);
		else commWithHsm = new HisuCommWithHsm(confFile);
		MyTcpIPResult commResultCTX = commWithHsm.commWithHsmIn2BytesLenBytes(bitCTXTxnBuf, bitCTXTxnBuf.length);
		if( commResultCTX.getRetCode() > 0 ){
			String SIGN_SUBJECT = packCTX.readFldFromStr(commResultCTX.getRetStr(), commResultCTX.getRetCode(), HisuServiceFldTagDef.confPackFldTagSIGN_SUBJECT);
			resultCTX.setSIGN_SUBJECT(SIGN_SUBJECT);
			String SIGN_SER_NUMBER = packCTX.readFldFromStr(commResultCTX.getRetStr(), commResultCTX.getRetCode(), HisuServiceFldTagDef.confPackFldTagSIGN_SER_NUMBER);
			resultCTX.setSIGN_SER_NUMBER(SIGN_SER_NUMBER);
			String SIGN_ISSUER_SUBJECT = packCTX.readFldFromStr(commResultCTX.getRetStr(), commResultCTX.getRetCode(), HisuServiceFldTagDef.confPackFldTagSIGN_ISSUER_SUBJECT);
			resultCTX.setSIGN_ISSUER_SUBJECT(SIGN_ISSUER_SUBJECT);
			String SIGN_START_TIME = packCTX.readFldFromStr(commResultCTX.getRetStr(), commResultCTX.getRetCode(), HisuServiceFldTagDef.confPackFldTagSIGN_START_TIME);
			resultCTX.setSIGN_START_TIME(SIGN_START_TIME);
			String SIGN_END_TIME = packCTX.readFldFromStr(commResultCTX.getRetStr(), commResultCTX.getRetCode(), HisuServiceFldTagDef.confPackFldTagSIGN_END_TIME);
			resultCTX.setSIGN_END_TIME(SIGN_END_TIME);
			String SIGN_CERT = packCTX.readFldFromStr(commResultCTX.getRetStr(), commResultCTX.getRetCode(), HisuServiceFldTagDef.confPackFldTagSIGN_CERT);
			resultCTX.setSIGN_CERT(SIGN_CERT);
			// The certificate field from the response is wrapped in PEM header and footer lines so
			// CertificateFactory can parse it as base64 text. A malformed value throws
			// CertificateException out of this method, so the error code is never set on the
			// result.
			StringBuilder   sb   =   new   StringBuilder(); 
			sb.append("-----BEGIN CERTIFICATE-----\r\n");
			sb.append(SIGN_CERT);
			sb.append("\r\n-----END CERTIFICATE-----");
			String derCertStr = sb.toString();
			InputStream certStream = new ByteArrayInputStream(derCertStr.getBytes()); 
			CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
			X509Certificate certGot = (X509Certificate) certFactory.generateCertificate(certStream);
			resultCTX.setSignCert(certGot);
		}
		resultCTX.setErrCode(commResultCTX.getRetCode());
		resultCTX.setErrMsg(commResultCTX.getRetErrMsg());

		return resultCTX;
	}

}
