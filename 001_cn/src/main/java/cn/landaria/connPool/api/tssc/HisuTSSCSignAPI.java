/*
 * Builds tagged request packages for a remote signing, verification, envelope and key service,
 * sends each one through a HisuCommWithHsm, and copies the reply fields into a
 * HisuTSSCSignAPIResult. Every service method follows the same path: application ID, a
 * nine-character service code, a three-character field count, then tagged fields. The string part
 * is encoded as GBK bytes, and any binary fields are appended after it. One of four constructors
 * records in loadConfigType how the connection is described, and every service method builds a
 * fresh HisuCommWithHsm from those stored settings on each call. A positive return code is the
 * only success signal: the error code and message are always copied, but reply fields are read
 * only when the code is positive. Several signing and verifying methods first make a second round
 * trip to learn the key algorithm, so that data of 1984 bytes or more can be hashed locally and
 * sent as a digest; four helpers compute SHA1 and SM3 digests locally.
 */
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
import org.bouncycastle.util.encoders.Base64;
import cn.landaria.connPool.commons.HisuAPIUtil;
import cn.landaria.connPool.commons.hashutil.HashArithmetic;
import cn.landaria.connPool.commons.HisuStrFunGrp;

// Client for the TSSC signing service: computes digests and builds request packages
// for signing and certificate binding, which are sent to the HSM.
public class HisuTSSCSignAPI {
	/**
	 * Static and so shared by every instance; only the public-key lookup methods use it, to log a
	 * reply field that could not be read.
	 */
	private static HisuLog	logger = new HisuLog("HisuTSSCSignAPI");
	/**
	 * Path given to HisuCommWithHsm in the fallback branch of every connection choice, which runs
	 * when loadConfigType is not 1, 2 or 3.
	 */
	private String	confFile;
	/**
	 * Bundle given to a new HisuCommWithHsm on each request when loadConfigType is 1.
	 */
	private ResourceBundle	resourceBundle;
	/**
	 * Prepended verbatim to every package, so its length shifts the position of everything after
	 * it; for example, a six-character appID puts the service code at characters 6 to 14.
	 */
	private String	appID;
	/**
	 * Set once by the constructor and read by every service method to pick the connection: 0 is
	 * the config file, 1 the ResourceBundle, 2 a single address and 3 the address arrays.
	 */
	private int	loadConfigType = 0;
	/**
	 * Holds the same 1984-byte cut-off that the signing and verifying methods test with a literal:
	 * data of at least this length is hashed locally, and only the digest is sent.
	 */
	private static final int	CONMAXSIZETODIGEST = 1984;
	/**
	 * The single-server fields ip, port and hsmMsgLen are read only when loadConfigType is 2;
	 * connTimeOut is passed for both type 2 and type 3.
	 */
	private String	ip;
	private int	port;
	private int	connTimeOut;
	private int	hsmMsgLen;
	/**
	 * The defaults of 10 and 1 are overwritten by both constructors whose connection setups pass
	 * these two values on.
	 */
	private int	connNum = 10;
	private int	connType = 1;
	/**
	 * These three arrays are stored by reference and not copied, so later changes made by the
	 * caller show up in later requests; ipArray.length is passed as the server count.
	 */
	private String[]	ipArray;
	private int[]	portArray;
	private int[]	hsmMsgLenArray;

	/**
	 * Connection type 0: only the file path is kept here, and it is handed to a new
	 * HisuCommWithHsm for every request.
	 */
	public HisuTSSCSignAPI(String confFile, String appID){
		loadConfigType = 0;
		this.confFile = confFile;
		this.appID = appID;
	}
	
	/**
	 * Connection type 1: the bundle is kept and given to a new HisuCommWithHsm for every request.
	 */
	public HisuTSSCSignAPI(ResourceBundle resourceBundle, String appID){
		loadConfigType = 1;
		this.resourceBundle = resourceBundle;
		this.appID = appID;
	}
	
	/**
	 * Connection type 2: tcpMsgLen is stored as hsmMsgLen, and the service methods pass it as the
	 * third argument, right after port.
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
	 * Connection type 3: the arrays are kept as given, and each request passes ipArray.length so
	 * the communicator knows how many entries to use.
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
	 * Computes a 20-byte SHA1 digest locally, with no service call. The string is encoded with the
	 * platform default charset, so non-ASCII text can hash differently on machines whose defaults
	 * differ. Example: "abc" becomes 3 input bytes and yields 20 output bytes.
	 */
	public byte[] calcHashDigest(String plainText) {
		SHA1Digest d = new SHA1Digest();
		d.reset();
		d.update(plainText.getBytes(), 0, plainText.getBytes().length);
		// The output array is sized by the digest itself (20 for SHA1), so doFinal fills it
		// exactly and resets the digest object.
		byte[] dresult = new byte[d.getDigestSize()];
		d.doFinal(dresult, 0);
		return dresult;
	}
	/**
	 * The first lenOfPlainText bytes are digested.
	 */
	public byte[] calcHashDigest(byte[] plainText, int lenOfPlainText) {
		// Hashes only bytes 0 to lenOfPlainText-1, so lenOfPlainText must not exceed
		// plainText.length. A length of 0 yields the SHA1 of empty input, still 20 bytes.
		SHA1Digest d = new SHA1Digest();
		d.reset();
		d.update(plainText, 0, lenOfPlainText);
		byte[] dresult = new byte[d.getDigestSize()];
		d.doFinal(dresult, 0);
		return dresult;
	}
	
	/**
	 * Same steps as the string SHA1 helper, but uses SM3, whose digest is 32 bytes; the text is
	 * again encoded with the platform default charset.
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
	 * The first lenOfPlainText bytes are digested.
	 */
	public byte[] calcSM3Digest(byte[] plainText, int lenOfPlainText) {
		// SM3 over the first lenOfPlainText bytes; the result is always 32 bytes, whatever the
		// input length.
		SM3Digest d = new SM3Digest();
		d.reset();
		d.update(plainText, 0, lenOfPlainText);
		byte[] dresult = new byte[d.getDigestSize()];
		d.doFinal(dresult, 0);
		return dresult;
	}
	
	/**
	 * Asks the service to sign plainText, optionally naming a certificate by DN. An empty DN sends
	 * one field and a non-empty DN sends two; the reply's SIGN_TEXT is copied only on success.
	 * signCertDN must not be null, because its length is read first.
	 */
	public HisuTSSCSignAPIResult genTransMsgSign(byte[] plainText, String signCertDN) throws Exception{
		HisuTSSCSignAPIResult resultCTX = new HisuTSSCSignAPIResult();
		HisuServiceFldPack packCTX = new HisuServiceFldPack();
		int count = 1;
		if(signCertDN.length() == 0) /*如果证书为空说明只有待签名数据一个域*/
			count = 1;
		else /*有待签名数据和签名证书两个域*/
			count = 2;
		// plainText is decoded with the platform default charset and sent as a text field, not a
		// binary field like the one the byte-array verify method uses.
		String tmpConBuf = new String(plainText);
		String tmpTxnBuf = new String();
		int txnLen = 0;
		// The header order is fixed in every request: appID, then the nine-character service code,
		// then the three-character field count written by printCStyle.
		tmpTxnBuf += appID;
		txnLen += appID.length();
		tmpTxnBuf += "000020011"; /*交易码*/
		txnLen += 9;
		// The count written here must equal the number of fields appended below: 1 for the plain
		// text alone, or 2 when the DN field follows.
		tmpTxnBuf += packCTX.printCStyle(3, count); /*域个数*/
		txnLen += 3;
		// The length passed is the field's byte count in HisuDataCharacterSet's charset, not its
		// char count. For "abc" it is 3; for two Chinese characters it depends on that charset,
		// for example 4 in GBK.
		String tmpBuf = packCTX.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagPlainText, tmpConBuf, tmpConBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		tmpTxnBuf += tmpBuf;
		txnLen += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// The DN field is added only in the two-field case, so the count written above and the
		// fields actually sent stay in step.
		if(count == 2){
		tmpBuf = packCTX.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagSignCertDN, signCertDN, signCertDN.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		tmpTxnBuf += tmpBuf;
		txnLen += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		} 
		// The finished string is encoded as GBK once and copied into an array of exactly that
		// size; this byte array is what goes over the wire.
		byte[] bitCTXTxnBuf = new byte[tmpTxnBuf.getBytes("GBK").length];
		System.arraycopy(tmpTxnBuf.getBytes("GBK"), 0, bitCTXTxnBuf, 0, tmpTxnBuf.getBytes("GBK").length);
		HisuCommWithHsm commWithHsm = null;
		// Picks the connection setup stored by the constructor; the same four-way choice, with the
		// config file as the fallback, is repeated in every service method.
		if(loadConfigType == 1)
			commWithHsm = new HisuCommWithHsm(resourceBundle);
		else if(loadConfigType == 2)
			commWithHsm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
		else if(loadConfigType == 3)
			commWithHsm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum, connType);
		else commWithHsm = new HisuCommWithHsm(confFile);
		// A single request and reply exchange; the returned MyTcpIPResult carries the return code,
		// the reply string and the error message.
		MyTcpIPResult commResultCTX = commWithHsm.commWithHsmIn2BytesLenBytes(bitCTXTxnBuf, bitCTXTxnBuf.length);
		// Reply fields are parsed only for a positive code; the code is passed to readFldFromStr
		// together with the reply string.
		if( commResultCTX.getRetCode() > 0 ){
			String SIGN_TEXT = packCTX.readFldFromStr(commResultCTX.getRetStr(), commResultCTX.getRetCode(), HisuServiceFldTagDef.confPackFldTagSIGN_TEXT);
			resultCTX.setSIGN_TEXT(SIGN_TEXT);
		}
		// The code and message are copied in every case, so callers should check errCode before
		// trusting SIGN_TEXT, which is set only on success.
		resultCTX.setErrCode(commResultCTX.getRetCode());
		resultCTX.setErrMsg(commResultCTX.getRetErrMsg());

		return resultCTX;
	}

	/**
	 * Verifies a signature given as raw bytes. The plain text and the signature travel as binary
	 * fields, so arbitrary bytes pass unchanged; the optional DN travels as text. The count is 2
	 * without a DN and 3 with one, and only the code and message are returned.
	 */
	public HisuTSSCSignAPIResult verifyTransMsgSign(byte[] plainText, byte[] signValue, String signCertDN) throws Exception{
		HisuTSSCSignAPIResult resultCTX = new HisuTSSCSignAPIResult();
		HisuServiceFldPack packCTX = new HisuServiceFldPack();
		// The count starts at 2 because the plain-text and signature fields are always sent; only
		// the DN is optional.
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
		// The header is built as text exactly as in the signing methods; the binary fields are
		// joined to it later, at the byte level.
		tmpTxnBuf += packCTX.printCStyle(3, count); /*域个数*/
		txnLen += 3;
		// The binary field comes back as bytes and is kept out of tmpTxnBuf, because it must not
		// go through string encoding.
		byte[] tmpBitBuf = packCTX.putBitFldIntoStr(HisuServiceFldTagDef.conPackFldTagPlainText, plainText, plainText.length);
		txnLen += tmpBitBuf.length;
		// The signature is packed the same way as the plain text, with signValue.length as its
		// length.
		byte[] tmpBitSignBuf = packCTX.putBitFldIntoStr(HisuServiceFldTagDef.confPackFldTagSignedMsg, signValue, signValue.length);
		txnLen += tmpBitSignBuf.length;
		String tmpBuf = null;
		// The DN field is built after the binary fields but goes into the string part, so on the
		// wire it comes before them.
		if(count == 3){
			tmpBuf = packCTX.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagSignCertDN, signCertDN, signCertDN.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			tmpTxnBuf += tmpBuf;
			txnLen += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		}
		// Wire layout: the header and any DN field, then the plain-text field, then the signature
		// field. Example: a 40-byte string part and a 30-byte text field put the signature field
		// at byte 70.
		byte[] bitCTXTxnBuf = new byte[tmpTxnBuf.getBytes("GBK").length + tmpBitBuf.length + tmpBitSignBuf.length];
		System.arraycopy(tmpTxnBuf.getBytes("GBK"), 0, bitCTXTxnBuf, 0, tmpTxnBuf.getBytes("GBK").length);
		// The destination offset is the GBK length of the string part, so the first binary field
		// starts right after the header.
		System.arraycopy(tmpBitBuf, 0, bitCTXTxnBuf, tmpTxnBuf.getBytes("GBK").length, tmpBitBuf.length);
		// The second binary field is placed after both the string part and the first binary field.
		System.arraycopy(tmpBitSignBuf, 0, bitCTXTxnBuf, tmpTxnBuf.getBytes("GBK").length + tmpBitBuf.length, tmpBitSignBuf.length);
		HisuCommWithHsm commWithHsm = null;
		if(loadConfigType == 1)
			commWithHsm = new HisuCommWithHsm(resourceBundle);
		else if(loadConfigType == 2)
			commWithHsm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
		else if(loadConfigType == 3)
			commWithHsm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum, connType);
		else commWithHsm = new HisuCommWithHsm(confFile);
		// Verification results come back only as the code and message; no reply field is parsed.
		MyTcpIPResult commResultCTX = commWithHsm.commWithHsmIn2BytesLenBytes(bitCTXTxnBuf, bitCTXTxnBuf.length);
		resultCTX.setErrCode(commResultCTX.getRetCode());
		resultCTX.setErrMsg(commResultCTX.getRetErrMsg());

		return resultCTX;
	}

	/**
	 * Verify variant that takes the signature as text. Every field, including the plain text
	 * decoded with the platform default charset, is a text field, in the order plain text,
	 * signature, then optional DN. It uses the same service code as the byte-array variant.
	 */
	public HisuTSSCSignAPIResult verifyTransMsgSign(byte[] plainText, String signValue, String signCertDN) throws Exception{
		HisuTSSCSignAPIResult resultCTX = new HisuTSSCSignAPIResult();
		HisuServiceFldPack packCTX = new HisuServiceFldPack();
		int count = 2;
		if(signCertDN.length() == 0) /*如果证书为空说明只有待签名数据一个域和签名数据一个域*/
			count = 2;
		else /*有待签名数据和签名数据和签名证书三个域*/
			count = 3;
		// Decoded with the platform default charset before being packed as text, unlike the
		// byte-array overload, which sends these bytes as a binary field.
		String tmpConBuf = new String(plainText);
		String tmpTxnBuf = new String();
		int txnLen = 0;
		tmpTxnBuf += appID;
		txnLen += appID.length();
		tmpTxnBuf += "000020021"; /*交易码*/
		txnLen += 9;
		// As in the byte-array overload, 2 counts the plain text and signature, and 3 adds the DN.
		tmpTxnBuf += packCTX.printCStyle(3, count); /*域个数*/
		txnLen += 3;
		// The text length is measured in HisuDataCharacterSet's charset, while the whole package
		// is encoded later as GBK.
		String tmpBuf = packCTX.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagPlainText, tmpConBuf, tmpConBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		tmpTxnBuf += tmpBuf;
		txnLen += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// The signature's length is its byte count in that charset; for example, an 88-character
		// Base64 signature is sent with length 88.
		tmpBuf = packCTX.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagSignedMsg, signValue, signValue.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		tmpTxnBuf += tmpBuf;
		txnLen += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// The DN is appended last and only when it is non-empty, matching the count of 3.
		if(count == 3){
		tmpBuf = packCTX.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagSignCertDN, signCertDN, signCertDN.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		tmpTxnBuf += tmpBuf;
		txnLen += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		}
		// The package is text only, so the single GBK copy holds the whole request and nothing is
		// appended after it.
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
		// Only the code and message are copied back; a positive code is the sole sign that
		// verification succeeded.
		MyTcpIPResult commResultCTX = commWithHsm.commWithHsmIn2BytesLenBytes(bitCTXTxnBuf, bitCTXTxnBuf.length);
		resultCTX.setErrCode(commResultCTX.getRetCode());
		resultCTX.setErrMsg(commResultCTX.getRetErrMsg());

		return resultCTX;
	}
	
	/**
	 * Requests a certificate-binding message for authRandom. The layout matches genTransMsgSign
	 * under a different service code: authRandom is sent as text under the plain-text tag,
	 * optionally followed by the DN, and the reply's SIGN_TEXT is returned.
	 */
	public HisuTSSCSignAPIResult genCertBindMessage(byte[] authRandom, String signCertDN) throws Exception{
		HisuTSSCSignAPIResult resultCTX = new HisuTSSCSignAPIResult();
		HisuServiceFldPack packCTX = new HisuServiceFldPack();
		int count = 1;
		if(signCertDN.length() == 0) /*如果证书为空说明只有待签名数据一个域*/
			count = 1;
		else /*有待签名数据和签名证书两个域*/
			count = 2;
		// authRandom is decoded with the platform default charset and then sent as text, so its
		// bytes are re-encoded when the field length is measured.
		String tmpConBuf = new String(authRandom);
		String tmpTxnBuf = new String();
		int txnLen = 0;
		tmpTxnBuf += appID;
		txnLen += appID.length();
		tmpTxnBuf += "000020031"; /*交易码*/
		txnLen += 9;
		tmpTxnBuf += packCTX.printCStyle(3, count); /*域个数*/
		txnLen += 3;
		// The random value reuses the plain-text tag; the service code is what separates this
		// request from a transaction signing request.
		String tmpBuf = packCTX.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagPlainText, tmpConBuf, tmpConBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		tmpTxnBuf += tmpBuf;
		txnLen += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// Two fields are sent only when the DN is non-empty, keeping the count written above
		// accurate.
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
		// The exchange is the same as in the other service methods; the reply is parsed only if
		// the code is positive.
		MyTcpIPResult commResultCTX = commWithHsm.commWithHsmIn2BytesLenBytes(bitCTXTxnBuf, bitCTXTxnBuf.length);
		// On success only SIGN_TEXT is read; on failure the result carries just the code and
		// message.
		if( commResultCTX.getRetCode() > 0 ){
			String SIGN_TEXT = packCTX.readFldFromStr(commResultCTX.getRetStr(), commResultCTX.getRetCode(), HisuServiceFldTagDef.confPackFldTagSIGN_TEXT);
			resultCTX.setSIGN_TEXT(SIGN_TEXT);
		}
		resultCTX.setErrCode(commResultCTX.getRetCode());
		resultCTX.setErrMsg(commResultCTX.getRetErrMsg());

		return resultCTX;
	}

	/**
	 * Checks a binding message against the random value, with both sent as binary fields after a
	 * header that declares exactly 2 fields. On success it copies six certificate fields and also
	 * parses SIGN_CERT into an X509Certificate.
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
		// Fixed at 2 because neither field is optional in this overload.
		tmpTxnBuf += packCTX.printCStyle(3, 2); /*域个数*/
		txnLen += 3;
		// authRandom is kept as raw bytes in a binary field; it is not decoded into a string.
		byte[] tmpBitBuf = packCTX.putBitFldIntoStr(HisuServiceFldTagDef.conPackFldTagPlainText, authRandom, authRandom.length);
		txnLen += tmpBitBuf.length;
		// The bind message is also a binary field, so the two byte arrays are appended in this
		// order after the header.
		byte[] tmpBitBuf2 = packCTX.putBitFldIntoStr(HisuServiceFldTagDef.confPackFldTagBindMsg, bindMsg, bindMsg.length);
		txnLen += tmpBitBuf2.length;
		// The buffer length is the header bytes plus both binary fields; each arraycopy below
		// fills the next slice of it.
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
		// The package is sent, and the reply is parsed only when the code is positive.
		MyTcpIPResult commResultCTX = commWithHsm.commWithHsmIn2BytesLenBytes(bitCTXTxnBuf, bitCTXTxnBuf.length);
		// Each certificate field is read from the same reply string by its own tag, so their order
		// in the reply does not matter here.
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
			// SIGN_CERT is kept as text in the result and also parsed below, so callers get both
			// forms.
			String SIGN_CERT = packCTX.readFldFromStr(commResultCTX.getRetStr(), commResultCTX.getRetCode(), HisuServiceFldTagDef.confPackFldTagSIGN_CERT);
			resultCTX.setSIGN_CERT(SIGN_CERT);
			// The certificate body is wrapped in PEM begin and end lines with CRLF breaks so
			// CertificateFactory can parse it. If the body is not a valid certificate,
			// generateCertificate throws a CertificateException and the method ends before the
			// code is set.
			StringBuilder   sb   =   new   StringBuilder(); 
			sb.append("-----BEGIN CERTIFICATE-----\r\n");
			sb.append(SIGN_CERT);
			sb.append("\r\n-----END CERTIFICATE-----");
			String derCertStr = sb.toString();
			// The PEM text is encoded with the platform default charset; its armor lines are plain
			// ASCII.
			InputStream certStream = new ByteArrayInputStream(derCertStr.getBytes()); 
			// Asks the standard Java provider lookup for an X.509 factory; the parsed certificate
			// is stored alongside the text fields.
			CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
			X509Certificate certGot = (X509Certificate) certFactory.generateCertificate(certStream);
			resultCTX.setSignCert(certGot);
		}
		resultCTX.setErrCode(commResultCTX.getRetCode());
		resultCTX.setErrMsg(commResultCTX.getRetErrMsg());

		return resultCTX;
	}


	
	/**
	 * 函数名称:verifyCertBindMessage
	 * 函数功能:验证证书绑定信息的合法性、返回待验数字证书的主题信息、根证主题信息、证书序列号等
	 * 输入参数:明文，绑定信息
	 * 返回值码:待验数字证书的主题信息、根证主题信息、证书序列号等
	 * @throws Exception 
	 * 
	 */
	public HisuTSSCSignAPIResult verifyCertBindMessage(byte[] plainText,String bindMsg) throws Exception
	{
		// Text-field variant of the binding check: the plain text and bindMsg are both text
		// fields, under the same service code and the same fixed count of 2 as the byte-array
		// overload.
		HisuTSSCSignAPIResult result=new HisuTSSCSignAPIResult();
		
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		
		// The plain bytes are decoded with the platform default charset before being sent as text.
		String text = new String(plainText);
		
		// Build Request Package
		String packageBuf=new String();
		int offset = 0;
		
		packageBuf += appID;
		offset += appID.length();
		
		packageBuf += "000020041";  // 服务号
		offset += 9;
		
		// Two fields, plain text then bind message, both always present.
		packageBuf += fldPack.printCStyle(3,2); // 域个数
		offset += 3;

		// The length argument is the byte count in HisuDataCharacterSet's charset, not
		// text.length().
		String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagPlainText,
											  text,
											  text.getBytes(HisuDataCharacterSet.getCharSetName()).length); // Plain
		packageBuf +=tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// bindMsg is sent as text, so it must already be in a text form such as Base64.
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagBindMsg,
				  bindMsg,
				  bindMsg.getBytes(HisuDataCharacterSet.getCharSetName()).length); // Bind Msg
		packageBuf +=tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// The whole package is text, so this GBK copy is the entire request.
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"),0,bitPackageBuf,0,packageBuf.getBytes("GBK").length);
		
		//Communication with HSM
		HisuCommWithHsm comm=null;
		long totalTime=0;
		// The connection choice is the same as elsewhere; only the type 2 and type 3 branches take
		// timestamps around construction.
		if(loadConfigType==1)  // Use resourceBundle Object
		{
			comm = new HisuCommWithHsm(resourceBundle);
		}
		else if(loadConfigType==2)  // Use single Ip Config Type 2
		{
			long startTime=System.currentTimeMillis();
			comm = new HisuCommWithHsm(ip,port,hsmMsgLen,connTimeOut,connNum,connType);
			long endTime=System.currentTimeMillis();
			totalTime=endTime-startTime;
		}
		else if(loadConfigType==3)  // Use Ip Array Config Type 3
		{
			long startTime=System.currentTimeMillis();
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum,connType);
			long endTime=System.currentTimeMillis();
			totalTime=endTime-startTime;
		}
		else  // Use Config File Config Type 0
			comm = new HisuCommWithHsm(confFile);
		
		// The request is sent, and the result is parsed only for a positive code.
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,bitPackageBuf.length);
		
		// On success, six certificate text fields are copied and the certificate is also parsed.
		if(ret.getRetCode()>0)
		{
			// Read out SIGN_SUBJECT
			String SIGN_SUBJECT = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),HisuServiceFldTagDef.confPackFldTagSIGN_SUBJECT);
			result.setSIGN_SUBJECT(SIGN_SUBJECT);
						
			// Read out SIGN_SER_NUMBER (序列号)
			String SIGN_SER_NUMBER = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),HisuServiceFldTagDef.confPackFldTagSIGN_SER_NUMBER);
			result.setSIGN_SER_NUMBER(SIGN_SER_NUMBER);

			// Read out SIGN_ISSUER_SUBJECT (颁发者信息)
			String SIGN_ISSUER_SUBJECT = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),HisuServiceFldTagDef.confPackFldTagSIGN_ISSUER_SUBJECT);
			result.setSIGN_ISSUER_SUBJECT(SIGN_ISSUER_SUBJECT);
			
			// Read out SIGN_START_TIME (有效期起始时间)
			String SIGN_START_TIME = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),HisuServiceFldTagDef.confPackFldTagSIGN_START_TIME);
			result.setSIGN_START_TIME(SIGN_START_TIME);
			
			// Read out SIGN_END_TIME (有效期结束时间)
			String SIGN_END_TIME = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),HisuServiceFldTagDef.confPackFldTagSIGN_END_TIME);
			result.setSIGN_END_TIME(SIGN_END_TIME);
			
			// Read out SIGN_CERT (签名证书)
			String SIGN_CERT = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),HisuServiceFldTagDef.confPackFldTagSIGN_CERT);
			result.setSIGN_CERT(SIGN_CERT);
			
			// Same PEM wrapping and parsing as the byte-array overload; a malformed SIGN_CERT
			// throws out of the method before the code and message are set.
			StringBuilder sb=new StringBuilder();
		    sb.append("-----BEGIN CERTIFICATE-----\r\n");
		    sb.append(SIGN_CERT);
		    sb.append("\r\n-----END CERTIFICATE-----");
		    String pemCert=sb.toString();
		    InputStream in = new ByteArrayInputStream(pemCert.getBytes());
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
		    X509Certificate cert = (X509Certificate)cf.generateCertificate(in);
		    
		    result.setSignCert(cert);
			
		}
		
		result.setErrCode(ret.getRetCode());   // Set Error Code
		result.setErrMsg(ret.getRetErrMsg());  // Set Error Msg
		
		return result;
	}

	
	/**
	 * 函数名称:verifyCertBindMessage<BR>
	 * 函数功能:验证证书绑定信息的合法性、返回待验数字证书的主题信息、根证主题信息、证书序列号等<BR>
	 * 输入参数:明文，Base64绑定信息，银行名称，银行ID，选项<BR>
	 * 返回值码:待验数字证书的主题信息、根证主题信息、证书序列号等<BR>
	 * @throws Exception 
	 * 
	 */
	public HisuTSSCSignAPIResult verifyCertBindMessage(byte[] plainText,String bindMsgB64,String bankName,String bankID,int option) throws Exception
	{
		// Binding check with bank details, under its own service code with five text fields in
		// this order: plain text, Base64 bind message, bank name, bank ID, option. The reply
		// handling matches the other binding checks, including certificate parsing.
		HisuTSSCSignAPIResult result=new HisuTSSCSignAPIResult();
		
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		
		String text = new String(plainText);
		
		// Build Request Package
		String packageBuf=new String();
		int offset = 0;
		
		packageBuf += appID;
		offset += appID.length();
		
		packageBuf += "000020051";  // 服务号
		offset += 9;
		
		// Five fields are always sent; none of them is conditional.
		packageBuf += fldPack.printCStyle(3,5); // 域个数
		offset += 3;

		// The plain text is decoded with the platform default charset and sent as text.
		String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagPlainText,
											  text,
											  text.getBytes(HisuDataCharacterSet.getCharSetName()).length); // Plain
		packageBuf +=tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
				
		// The bind message is sent under the Base64 bind-message tag, not the plain bind-message
		// tag used by the two-field overloads.
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagBindMsgB64,
				  bindMsgB64,
				  bindMsgB64.getBytes(HisuDataCharacterSet.getCharSetName()).length); // Bind Msg
		packageBuf +=tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// bankName and bankID are measured in HisuDataCharacterSet's charset, so Chinese bank
		// names get their multibyte length.
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagBankName, 
				  bankName,
				  bankName.getBytes(HisuDataCharacterSet.getCharSetName()).length); // Bank Name
		packageBuf +=tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagBankID, 
				  bankID,
				  bankID.getBytes(HisuDataCharacterSet.getCharSetName()).length); // Bank ID
		packageBuf +=tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// The option integer is sent as its decimal text; for example, 3 becomes "3" with length
		// 1, and -1 becomes "-1" with length 2.
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagOption, 
				  String.valueOf(option),
				  String.valueOf(option).getBytes(HisuDataCharacterSet.getCharSetName()).length); // Option
		packageBuf +=tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
				
		// Encoded as GBK for sending; the byte count can differ from the sum of field lengths if
		// the two charsets differ.
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"),0,bitPackageBuf,0,packageBuf.getBytes("GBK").length);
		
		//Communication with HSM
		HisuCommWithHsm comm=null;
		long totalTime=0;
		if(loadConfigType==1)  // Use resourceBundle Object
		{
			comm = new HisuCommWithHsm(resourceBundle);
		}
		else if(loadConfigType==2)  // Use single Ip Config Type 2
		{
			long startTime=System.currentTimeMillis();
			comm = new HisuCommWithHsm(ip,port,hsmMsgLen,connTimeOut,connNum,connType);
			long endTime=System.currentTimeMillis();
			totalTime=endTime-startTime;
		}
		else if(loadConfigType==3)  // Use Ip Array Config Type 3
		{
			long startTime=System.currentTimeMillis();
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum,connType);
			long endTime=System.currentTimeMillis();
			totalTime=endTime-startTime;
		}
		else  // Use Config File Config Type 0
			comm = new HisuCommWithHsm(confFile);
		
		// The exchange is the same as in the other service methods.
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,bitPackageBuf.length);
		
		// On a positive code, the certificate subject, serial number, issuer, validity times and
		// certificate are read as in the other binding checks.
		if(ret.getRetCode()>0)
		{
			// Read out SIGN_SUBJECT
			String SIGN_SUBJECT = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),HisuServiceFldTagDef.confPackFldTagSIGN_SUBJECT);
			result.setSIGN_SUBJECT(SIGN_SUBJECT);
						
			// Read out SIGN_SER_NUMBER (序列号)
			String SIGN_SER_NUMBER = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),HisuServiceFldTagDef.confPackFldTagSIGN_SER_NUMBER);
			result.setSIGN_SER_NUMBER(SIGN_SER_NUMBER);

			// Read out SIGN_ISSUER_SUBJECT (颁发者信息)
			String SIGN_ISSUER_SUBJECT = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),HisuServiceFldTagDef.confPackFldTagSIGN_ISSUER_SUBJECT);
			result.setSIGN_ISSUER_SUBJECT(SIGN_ISSUER_SUBJECT);
			
			// Read out SIGN_START_TIME (有效期起始时间)
			String SIGN_START_TIME = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),HisuServiceFldTagDef.confPackFldTagSIGN_START_TIME);
			result.setSIGN_START_TIME(SIGN_START_TIME);
			
			// Read out SIGN_END_TIME (有效期结束时间)
			String SIGN_END_TIME = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),HisuServiceFldTagDef.confPackFldTagSIGN_END_TIME);
			result.setSIGN_END_TIME(SIGN_END_TIME);
			
			// Read out SIGN_CERT (签名证书)
			String SIGN_CERT = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),HisuServiceFldTagDef.confPackFldTagSIGN_CERT);
			result.setSIGN_CERT(SIGN_CERT);
			
			// The PEM is built from SIGN_CERT and parsed; any parse error propagates as an
			// exception.
			StringBuilder sb=new StringBuilder();
		    sb.append("-----BEGIN CERTIFICATE-----\r\n");
		    sb.append(SIGN_CERT);
		    sb.append("\r\n-----END CERTIFICATE-----");
		    String pemCert=sb.toString();
		    InputStream in = new ByteArrayInputStream(pemCert.getBytes());
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
		    X509Certificate cert = (X509Certificate)cf.generateCertificate(in);
		    
		    result.setSignCert(cert);
			
		}
		
		result.setErrCode(ret.getRetCode());   // Set Error Code
		result.setErrMsg(ret.getRetErrMsg());  // Set Error Msg
		
		return result;
	}

	
	/**
	 * 函数名称:uploadCert<BR>
	 * 函数功能:上传证书<BR>
	 * 输入参数:银行名称，证书<BR>
	 * 返回值码:错误码、错误信息<BR>
	 * @throws Exception 
	 * 
	 */
	public HisuTSSCSignAPIResult uploadCert(String bankName,X509Certificate cert) throws Exception
	{
		// Uploads a certificate under a bank name. The DER bytes from getEncoded are
		// Base64-encoded with BouncyCastle and sent as text, and only the code and message come
		// back.
		HisuTSSCSignAPIResult result=new HisuTSSCSignAPIResult();
		
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		
		//Base64转码
		byte[] encode = Base64.encode(cert.getEncoded());
		// Base64 output is ASCII, so decoding it with the default charset keeps every character as
		// is.
		String certString = new String(encode); 
		
		// Build Request Package
		String packageBuf=new String();
		int offset = 0;
		
		packageBuf += appID;
		offset += appID.length();
		
		packageBuf += "000020061";  // 服务号
		offset += 9;
		
		// Two fields: bank name, then certificate text.
		packageBuf += fldPack.printCStyle(3,2); // 域个数
		offset += 3;

		// The bank name goes first; its length is its byte count in HisuDataCharacterSet's
		// charset.
		String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagBankName,
											  bankName,
											  bankName.getBytes(HisuDataCharacterSet.getCharSetName()).length); // BankName
		packageBuf +=tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// The certificate text length equals its character count, since Base64 is ASCII; for
		// example, a 900-byte DER certificate becomes 1200 characters.
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagCert,
				  certString,
				  certString.getBytes(HisuDataCharacterSet.getCharSetName()).length); // Cert
		packageBuf +=tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"),0,bitPackageBuf,0,packageBuf.getBytes("GBK").length);
		
		//Communication with HSM
		HisuCommWithHsm comm=null;
		long totalTime=0;
		if(loadConfigType==1)  // Use resourceBundle Object
		{
			comm = new HisuCommWithHsm(resourceBundle);
		}
		else if(loadConfigType==2)  // Use single Ip Config Type 2
		{
			long startTime=System.currentTimeMillis();
			comm = new HisuCommWithHsm(ip,port,hsmMsgLen,connTimeOut,connNum,connType);
			long endTime=System.currentTimeMillis();
			totalTime=endTime-startTime;
		}
		else if(loadConfigType==3)  // Use Ip Array Config Type 3
		{
			long startTime=System.currentTimeMillis();
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum,connType);
			long endTime=System.currentTimeMillis();
			totalTime=endTime-startTime;
		}
		else  // Use Config File Config Type 0
			comm = new HisuCommWithHsm(confFile);
		
		// The upload reply carries no data fields; success is shown only by a positive code.
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,bitPackageBuf.length);
		
		// The code and message are the whole result of this method.
		result.setErrCode(ret.getRetCode());   // Set Error Code
		result.setErrMsg(ret.getRetErrMsg());  // Set Error Msg
		
		return result;
	}

	
	/**
	 * 函数名称:deleteCert<BR>
	 * 函数功能:删除证书<BR>
	 * 输入参数:证书ID<BR>
	 * 返回值码:错误码、错误信息<BR>
	 * @throws Exception 
	 * 
	 */
	public HisuTSSCSignAPIResult deleteCert(String certID) throws Exception
	{
		// Deletes a certificate by ID: one text field is sent, and only the code and message come
		// back.
		HisuTSSCSignAPIResult result=new HisuTSSCSignAPIResult();
		
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		
		// Build Request Package
		String packageBuf=new String();
		int offset = 0;
		
		packageBuf += appID;
		offset += appID.length();
		
		packageBuf += "000020081";  // 服务号
		offset += 9;
		
		// A single field, the certificate ID.
		packageBuf += fldPack.printCStyle(3,1); // 域个数
		offset += 3;

		// The ID is sent as text with its byte length in HisuDataCharacterSet's charset.
		String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagCertID,
				  certID,
				  certID.getBytes(HisuDataCharacterSet.getCharSetName()).length); // CertID
		packageBuf +=tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"),0,bitPackageBuf,0,packageBuf.getBytes("GBK").length);
		
		//Communication with HSM
		HisuCommWithHsm comm=null;
		if(loadConfigType==1)  // Use resourceBundle Object
		{
			comm = new HisuCommWithHsm(resourceBundle);
		}
		else if(loadConfigType==2)  // Use single Ip Config Type 2
		{
			comm = new HisuCommWithHsm(ip,port,hsmMsgLen,connTimeOut,connNum,connType);
		}
		else if(loadConfigType==3)  // Use Ip Array Config Type 3
		{
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum,connType);
		}
		else  // Use Config File Config Type 0
			comm = new HisuCommWithHsm(confFile);
		
		// No reply fields are read, whatever the code.
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,bitPackageBuf.length);
				
		// A positive code means the delete request succeeded; the message explains any failure.
		result.setErrCode(ret.getRetCode());   // Set Error Code
		result.setErrMsg(ret.getRetErrMsg());  // Set Error Msg
		
		return result;
	}

	
	/**
	 * 函数名称:downloadCert<BR>
	 * 函数功能:根据证书ID下载证书<BR>
	 * 输入参数:证书ID<BR>
	 * 返回值码:证书的主题信息、颁发者信息、证书序列号、有效期、证书<BR>
	 * @throws Exception 
	 * 
	 */
	public HisuTSSCSignAPIResult downloadCert(String certID) throws Exception
	{
		// Fetches a certificate by ID. On success it fills the same six certificate fields as the
		// binding checks, plus the parsed X509Certificate.
		HisuTSSCSignAPIResult result=new HisuTSSCSignAPIResult();
		
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		
		// Build Request Package
		String packageBuf=new String();
		int offset = 0;
		
		packageBuf += appID;
		offset += appID.length();
		
		packageBuf += "000020071";  // 服务号
		offset += 9;
		
		// One field, the certificate ID, under a different service code from deleteCert.
		packageBuf += fldPack.printCStyle(3,1); // 域个数
		offset += 3;

		// The request layout is identical to deleteCert apart from the service code.
		String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagCertID,
				  certID,
				  certID.getBytes(HisuDataCharacterSet.getCharSetName()).length); // CertID
		packageBuf +=tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"),0,bitPackageBuf,0,packageBuf.getBytes("GBK").length);
		
		//Communication with HSM
		HisuCommWithHsm comm=null;
		if(loadConfigType==1)  // Use resourceBundle Object
		{
			comm = new HisuCommWithHsm(resourceBundle);
		}
		else if(loadConfigType==2)  // Use single Ip Config Type 2
		{
			comm = new HisuCommWithHsm(ip,port,hsmMsgLen,connTimeOut,connNum,connType);
		}
		else if(loadConfigType==3)  // Use Ip Array Config Type 3
		{
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum,connType);
		}
		else  // Use Config File Config Type 0
			comm = new HisuCommWithHsm(confFile);
		
		// The request is sent; the code and message are copied both before and after parsing.
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,bitPackageBuf.length);
		
		result.setErrCode(ret.getRetCode());   // Set Error Code
		result.setErrMsg(ret.getRetErrMsg());  // Set Error Msg
		
		// Reply fields are read only for a positive code, and each is read by its own tag.
		if(ret.getRetCode()>0)
		{
			// Read out SIGN_SUBJECT
			String SIGN_SUBJECT = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),HisuServiceFldTagDef.confPackFldTagSIGN_SUBJECT);
			result.setSIGN_SUBJECT(SIGN_SUBJECT);
						
			// Read out SIGN_SER_NUMBER (序列号)
			String SIGN_SER_NUMBER = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),HisuServiceFldTagDef.confPackFldTagSIGN_SER_NUMBER);
			result.setSIGN_SER_NUMBER(SIGN_SER_NUMBER);

			// Read out SIGN_ISSUER_SUBJECT (颁发者信息)
			String SIGN_ISSUER_SUBJECT = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),HisuServiceFldTagDef.confPackFldTagSIGN_ISSUER_SUBJECT);
			result.setSIGN_ISSUER_SUBJECT(SIGN_ISSUER_SUBJECT);
			
			// Read out SIGN_START_TIME (有效期起始时间)
			String SIGN_START_TIME = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),HisuServiceFldTagDef.confPackFldTagSIGN_START_TIME);
			result.setSIGN_START_TIME(SIGN_START_TIME);
			
			// Read out SIGN_END_TIME (有效期结束时间)
			String SIGN_END_TIME = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),HisuServiceFldTagDef.confPackFldTagSIGN_END_TIME);
			result.setSIGN_END_TIME(SIGN_END_TIME);
			
			// Read out SIGN_CERT (签名证书)
			String SIGN_CERT = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),HisuServiceFldTagDef.confPackFldTagSIGN_CERT);
			result.setSIGN_CERT(SIGN_CERT);
			
			// The certificate text is wrapped as PEM and parsed; a malformed body throws out of
			// the method.
			StringBuilder sb=new StringBuilder();
		    sb.append("-----BEGIN CERTIFICATE-----\r\n");
		    sb.append(SIGN_CERT);
		    sb.append("\r\n-----END CERTIFICATE-----");
		    String pemCert=sb.toString();
		    InputStream in = new ByteArrayInputStream(pemCert.getBytes());
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
		    X509Certificate cert = (X509Certificate)cf.generateCertificate(in);
		    
		    result.setSignCert(cert);
			
		}
		
		result.setErrCode(ret.getRetCode());   // Set Error Code
		result.setErrMsg(ret.getRetErrMsg());  // Set Error Msg
		
		return result;
	}

    /*
     * 本类是电子签章服务API，提供了签章、验签等功能
     */

    
	/**
	 * 对证书链数据进行验证，检查其是否有效
	 * @param certID 证书链的ID号
	 * @return 返回结果中带有签名标识
	 * @throws Exception 抛出的异常信息
	 */
	public HisuTSSCSignAPIResult checkCertChain(String certID) throws Exception {
		// Checks a certificate chain identified by certID. On success only the SIGN_FLAG reply
		// field is read, and its meaning is left to the caller.
		HisuTSSCSignAPIResult result = new HisuTSSCSignAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String packageBuf = new String();
		int offset = 0;
		packageBuf += appID;
		offset += appID.length();
		// 指令编号固定
		packageBuf += "000020091";
		offset += 9;
		// 域个数
		packageBuf += fldPack.printCStyle(3, 1);
		offset += 3;

		String tmpBuf = "";
		// 组装域TAG，到域中
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagCertID, certID, certID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		// The package carries just the header and the certificate-ID field, declared as 1 field.
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);

		HisuCommWithHsm comm = null;
		// The usual four-way connection choice; its inline comments describe each setup.
		if(loadConfigType == 1){   //读取配置文件的连接方式
			comm = new HisuCommWithHsm(resourceBundle);
		}
		else if(loadConfigType == 2){  //使用API内部参数定义的单连接方式
			comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
		}
		else if(loadConfigType == 3){  //用户定义参数的自定义集群连接方式
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum, connType);
		}	
		else{                          //我们自带配置文件的连接方式
			comm = new HisuCommWithHsm(confFile);
		}
		// A single request and reply; on failure SIGN_FLAG stays unset.
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		// A positive code means the reply has a SIGN_FLAG field to read.
		if (ret.getRetCode() > 0) {
			String SIGN_FLAG = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.confPackFldTagSIGN_FLAG);
			result.setSIGN_FLAG(SIGN_FLAG);
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}

	/**
	 * @param signedMsg 需要验证的签名信息
	 * @param flag 验证的模式
	 * @return 验签结果
	 * @throws Exception 抛出的异常信息
	 */
	public HisuTSSCSignAPIResult verifyAttachedSign(String signedMsg, int flag) throws Exception {
		// Verifies an attached signature by sending the signed message and the mode flag as two
		// text fields; the outcome is reported only through the code and message.
		HisuTSSCSignAPIResult result = new HisuTSSCSignAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String packageBuf = new String();
		int offset = 0;
		// 应用编号
		packageBuf += appID;
		offset += appID.length();
		// 指令编号固定
		packageBuf += "000020101";
		offset += 9;
		// 域个数
		packageBuf += fldPack.printCStyle(3, 2);
		// Two fields are always sent: the signed message, then the flag.
		offset += 3;

		String tmpBuf = "";
		// 组装域TAG，到域中
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagSignedMsg, signedMsg, signedMsg.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		// The signed message is sent as text, so it must already be in a text encoding.
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// 组装域TAG，到域中
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagFlag, String.valueOf(flag), String.valueOf(flag).getBytes(HisuDataCharacterSet.getCharSetName()).length);
		// The flag is sent as decimal text; for example, 0 becomes "0" with length 1.
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
		
		HisuCommWithHsm comm = null;
		if(loadConfigType == 1){   //读取配置文件的连接方式
			comm = new HisuCommWithHsm(resourceBundle);
		}
		else if(loadConfigType == 2){  //使用API内部参数定义的单连接方式
			comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
		}
		else if(loadConfigType == 3){  //用户定义参数的自定义集群连接方式
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum, connType);
		}	
		else{                          //我们自带配置文件的连接方式
			comm = new HisuCommWithHsm(confFile);
		}
		// No reply fields are parsed; a positive code is the verification result.
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}

	/**
	 * 
	 * @param plainText 签名的明文
	 * @param signedMsg 待验证签名信息的内容
	 * @param flag 验证的模式
	 * @return 分离式验签结果
	 * @throws Exception
	 */
	public HisuTSSCSignAPIResult verifyDetachedSign(byte[] plainText, String signedMsg, int flag) throws Exception {
		// Detached verification with three text fields: plain text (decoded with the platform
		// default charset), signed message, and flag. It shares its service code with
		// verifyCertBindMessage, but the fields sent differ.
		HisuTSSCSignAPIResult result = new HisuTSSCSignAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		// The plain bytes are decoded with the default charset, so binary input is re-encoded as
		// text before sending.
		String text = new String(plainText);
		String packageBuf = new String();
		int offset = 0;
		// 应用编号
		packageBuf += appID;
		offset += appID.length();
		// 指令编号固定
		packageBuf += "000020041";
		offset += 9;
		// 域个数
		packageBuf += fldPack.printCStyle(3, 3);
		offset += 3;

		String tmpBuf = "";
		// The plain text is the first of the three counted fields.
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagPlainText, text, text.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// 组装域TAG，到域中
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagSignedMsg, signedMsg, signedMsg.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// 组装域TAG，到域中
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagFlag, String.valueOf(flag), String.valueOf(flag).getBytes(HisuDataCharacterSet.getCharSetName()).length);
		// The flag's decimal text is the third and last field.
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
		
		HisuCommWithHsm comm = null;
		if(loadConfigType == 1){   //读取配置文件的连接方式
			comm = new HisuCommWithHsm(resourceBundle);
		}
		else if(loadConfigType == 2){  //使用API内部参数定义的单连接方式
			comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
		}
		else if(loadConfigType == 3){  //用户定义参数的自定义集群连接方式
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum, connType);
		}	
		else{                          //我们自带配置文件的连接方式
			comm = new HisuCommWithHsm(confFile);
		}
		// Only the code and message come back.
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}

	/**
	 * 
	 * @param plainText 签名的明文
	 * @param signedMsg 待验证签名信息的内容
	 * @param cert 匹配的证书
	 * @param flag 验证的模式
	 * @return 验签结果，原文、签名值与证书独立传入
	 * @throws Exception
	 */
	public HisuTSSCSignAPIResult verifyRawSign(byte[] plainText, String signedMsg, X509Certificate cert, int flag) throws Exception {
		// Verifies a signature given as plain text, signed message, certificate and flag, all sent
		// as text. It shares the service code of verifyTransMsgSign but sends four fields,
		// including a certificate.
		HisuTSSCSignAPIResult result = new HisuTSSCSignAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		// The certificate is sent as Base64 of its DER encoding, the same form that uploadCert
		// uses.
		byte[] encode = Base64.encode(cert.getEncoded());
		String certString = new String(encode);
		String text = new String(plainText);
		String packageBuf = new String();
		int offset = 0;
		// 应用编号
		packageBuf += appID;
		offset += appID.length();
		// 指令编号固定
		packageBuf += "000020021";
		offset += 9;
		// 域个数
		packageBuf += fldPack.printCStyle(3, 4);
		offset += 3;

		String tmpBuf = "";
		// Fields in order: plain text, signed message, certificate, flag, matching the count of 4.
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagPlainText, text, text.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// 组装域TAG，到域中
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagSignedMsg, signedMsg, signedMsg.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// 组装域TAG，到域中
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagCert, certString, certString.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		// The certificate text length equals its character count, since Base64 is ASCII.
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// 组装域TAG，到域中
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagFlag, String.valueOf(flag), String.valueOf(flag).getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
		
		HisuCommWithHsm comm = null;
		if(loadConfigType == 1){   //读取配置文件的连接方式
			comm = new HisuCommWithHsm(resourceBundle);
		}
		else if(loadConfigType == 2){  //使用API内部参数定义的单连接方式
			comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
		}
		else if(loadConfigType == 3){  //用户定义参数的自定义集群连接方式
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum, connType);
		}	
		else{                          //我们自带配置文件的连接方式
			comm = new HisuCommWithHsm(confFile);
		}
		// No reply fields are parsed; a positive code is the verification result.
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;	
	}

	/**
	 * @param designID 客户的业务编号
	 * @param nodeID 客户的机构分支号
	 * @param keyModelID 密钥模板ID
	 * @param digestMode 摘要算法
	 * @param derCodeMode 数字证书Der编码方式
	 * @param base64CodeMode 签名结果Base64编码方式
	 * @param dataToSign 待签名数据
	 * @param lenOfSignData dataToSign的长度
	 * @return 签名结果
	 * @exception Exception 抛出的异常信息
	 */
	public HisuTSSCSignAPIResult rawSign(String designID, String nodeID, String keyModelID, int digestMode, int derCodeMode, int base64CodeMode,
			byte[] dataToSign, int lenOfSignData) throws Exception {
		// Signs data with the key named by design ID, node ID and key model ID. Data under 1984
		// bytes is sent whole as a trailing binary field; larger data is hashed here, after a
		// downloadPKandCertificate lookup that returns the key algorithm, and only the hex digest
		// is sent. Nine fields in either case; the reply's sign field is returned.
		HisuTSSCSignAPIResult result = new HisuTSSCSignAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		// The three mode integers are sent as decimal text; for example, digestMode 3 travels as
		// "3" with length 1.
		String digestMode1 = String.valueOf(digestMode);
		String derCodeMode1 = String.valueOf(derCodeMode);
		String base64CodeMode1 = String.valueOf(base64CodeMode);
		// 名称类型固定为0
		String nameType = "0";
		String packageBuf = new String();
		int offset = 0;
		// 应用编号
		packageBuf += appID;
		offset += appID.length();
		// 指令编号固定
		packageBuf += "000090011";
		offset += 9;
		// 域个数
		packageBuf += fldPack.printCStyle(3, 9);
		offset += 3;

		String tmpBuf = "";
		// 组装域TAG，到域中
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// 组装域TAG，到域中
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// 组装域TAG，到域中
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// 组装域TAG，到域中
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDigestMode, digestMode1, digestMode1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// 组装域TAG，到域中
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagDerCodeMode, derCodeMode1, derCodeMode1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// 组装域TAG，到域中
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagBase64CodeMode, base64CodeMode1, base64CodeMode1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		new HisuAPIUtil();
		// 数据长度不小于1984时，只发送本地计算的摘要而不发送原数据
		if (dataToSign.length < 1984) {
			// Example: a 1983-byte array takes this branch with isSignDigest "0" and its data sent
			// later as a binary field; a 1984-byte array takes the else branch. The test uses the
			// array length, while the binary field uses lenOfSignData.
			String isSignDigest = "0";
			// 组装域TAG，到域中
			tmpBuf = fldPack.putFldIntoStr("isSignDigest", isSignDigest, isSignDigest.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		} else {
			String isSignDigest = "1";
			// 组装域TAG，到域中
			tmpBuf = fldPack.putFldIntoStr("isSignDigest", isSignDigest, isSignDigest.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			// A second request to the service, with keyIndex -1, returns keyAlg and the public key
			// before any signing request is sent; any exception it throws propagates out of
			// rawSign.
			HisuTSSCSignAPIResult pkret=downloadPKandCertificate(designID, nodeID, keyModelID, -1);
			String keyAlg = pkret.getProperties("keyAlg");
			String PK=pkret.getProperties("PK");
			//keyAlg为0时选择SHA1或SHA256运算
			if (keyAlg.equals("0")) {
				// For keyAlg "0", digestMode 3 selects SHA256 and every other mode selects SHA1,
				// so digestMode 1 and digestMode 2 produce the same digest.
				if (digestMode==1) {
					String SHA1 = HashArithmetic.SHA1(dataToSign);
					// 填充摘要域
					tmpBuf = fldPack.putFldIntoStr("digest", SHA1, SHA1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
					packageBuf += tmpBuf;
					offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
				}
				else if (digestMode==3) {
					String SHA256 = HashArithmetic.SHA256(dataToSign);
					// 填充摘要域
					tmpBuf = fldPack.putFldIntoStr("digest", SHA256, SHA256.getBytes(HisuDataCharacterSet.getCharSetName()).length);
					packageBuf += tmpBuf;
					offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
				}
				else {
					String SHA1 = HashArithmetic.SHA1(dataToSign);
					// 填充摘要域
					tmpBuf = fldPack.putFldIntoStr("digest", SHA1, SHA1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
					packageBuf += tmpBuf;
					offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
				}
			}
			//选择SM3运算
			else if (keyAlg.equals("1")) {
				// For keyAlg "1", digestMode is not consulted; SM3 is computed from the data
				// together with the downloaded public key.
				String sm3 = HashArithmetic.SM3(dataToSign, PK);
				// 填充摘要域
				tmpBuf = fldPack.putFldIntoStr("digest", sm3, sm3.getBytes(HisuDataCharacterSet.getCharSetName()).length);
				packageBuf += tmpBuf;
				offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			}
		}
		// nameType is the last text field, so in the small-data case the binary data field after
		// it is the last field of the package.
		tmpBuf = fldPack.putFldIntoStr("nameType", nameType, nameType.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		byte[] bitPackageBuf;
		if (dataToSign.length < 1984) {
			// Only the small-data branch adds a binary field; its length is lenOfSignData, not
			// dataToSign.length.
			byte[] tmpBitBuf = fldPack.putBitFldIntoStr(HisuServiceFldTagDef.confPackFldTagDataToSign, dataToSign, lenOfSignData);
			offset += tmpBitBuf.length;
			// 申请报文内存
			bitPackageBuf = new byte[packageBuf.getBytes("GBK").length + tmpBitBuf.length];
			// 复制报文
			System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
			// 复制位报文
			System.arraycopy(tmpBitBuf, 0, bitPackageBuf, packageBuf.getBytes("GBK").length, tmpBitBuf.length);
		} else {
			// Large data sends no raw bytes at all; the digest field added above stands in for the
			// data.
			bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
			// 复制报文
			System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
		}
		
		HisuCommWithHsm comm = null;
		if(loadConfigType == 1){   //读取配置文件的连接方式
			comm = new HisuCommWithHsm(resourceBundle);
		}
		else if(loadConfigType == 2){  //使用API内部参数定义的单连接方式
			comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
		}
		else if(loadConfigType == 3){  //用户定义参数的自定义集群连接方式
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum, connType);
		}	
		else{                          //我们自带配置文件的连接方式
			comm = new HisuCommWithHsm(confFile);
		}
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		// On success only the sign field is read; on failure the result holds only the code and
		// message.
		if (ret.getRetCode() > 0) {
			String sign = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagSign);
			result.setSign(sign);
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}

    /*<p>
     * 签名API类
     * </p>
     */

	
	
	/**
	 * HSM中签名私钥的签名操作
	 * @param DesignID 密钥所属的设计身份ID
	 * @param NodeID 密钥所属的节点身份ID
	 * @param KeyModelID 密钥模型ID
	 * @param DigestMode 做摘要使用的哈希算法。0为SHA1,1为SM3
	 * @param DerCodeMode 返回签名结果时使用的编码模式。0为ASCII,1为BASE64,2为BCD
	 * @param Base64CodeMode 返回签名结果时使用的Base64编码模式。0为多行转码,1为单行转码
	 * @param digest 要签名的数据的摘要值，摘要计算使用指定的DigestMode算法，摘要值的长度为SHA1为20字节，SM3为32字节，此字段为Base64编码
	 * @return 返回HisuTSSCSignAPIResult对象
	 * @throws  Exception 底层调用函数以及组包，解包失败抛出异常（含服务器位置，网络链接异常）
	 * @throws  java.lang.Exception 底层调用函数以及组包，解包失败抛出异常（含服务器位置，网络链接异常）
	 * @see java.lang.Exception
	 */
	public HisuTSSCSignAPIResult rawSignHash(String DesignID, String NodeID, String KeyModelID, int DigestMode, int DerCodeMode, int Base64CodeMode, String digest) throws Exception{
		// Signs a digest the caller already computed. The Base64 digest is decoded and sent as hex
		// text, isSignDigest is always "1", and no lookup request is needed. Nine fields in all.
		HisuTSSCSignAPIResult result = new HisuTSSCSignAPIResult();
		//创建组包解包类
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		
		// The mode integers become decimal strings, and their byte lengths are measured below as
		// for any text field.
		String digestMode = String.valueOf(DigestMode);
		String derCodeMode = String.valueOf(DerCodeMode);
		String base64CodeMode = String.valueOf(Base64CodeMode);
		
		//nameType=0时，用设计ID指定
		String nameType="0";
		
		String packageBuf = new String();

		int offset = 0;
		
		String tmpBuf;
		
		/* 将AppId添加到报文头字符串中 */
		packageBuf = packageBuf + appID;
		offset = offset + appID.length();
		
		/* 1.框架域：框架域（交易码，数据版本号，后续包长共9位）*/
		packageBuf = packageBuf + "000090011";
		offset = offset + 9;
		
		/* 2.报文体中域的个数（3位） */
		packageBuf = packageBuf + fldPack.printCStyle(3, 9);
		offset = offset + 3;
		/* 3.1：把designID加入到报文体中 */
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, DesignID, DesignID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		/* 3.2：把nodeID加入到报文体中 */
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, NodeID, NodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		/* 3.3：把keyModelID加入到报文体中 */
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, KeyModelID, KeyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		/* 3.4：把digestMode加入到报文体中 */
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDigestMode, digestMode, digestMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		/* 3.5：把derCodeMode加入到报文体中 */
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagDerCodeMode, derCodeMode, derCodeMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		/* 3.6：把base64CodeMode加入到报文体中 */
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagBase64CodeMode, base64CodeMode, base64CodeMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//base64解码后转为十六进制字符串
		String digest16H = HisuStrFunGrp.bcdhex_to_aschex(HisuStrFunGrp.base64Decode(digest.getBytes()));
		
		/* 3.7：把digest加入到报文体中 */
		tmpBuf = fldPack.putFldIntoStr("digest", digest16H, digest16H.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		// Example: a 20-byte SHA1 digest arrives as 28 Base64 characters and is sent as 40 hex
		// characters with length 40; a 32-byte SM3 digest becomes 64 hex characters.
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		/* 3.8：把isSignDigest加入到报文体中 */
		String isSignDigest="1";
		// Always "1" here, because the payload is a digest and never raw data.
		tmpBuf = fldPack.putFldIntoStr("isSignDigest", isSignDigest, isSignDigest.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		/* 3.9：把nameType加入到报文体中 */
		tmpBuf = fldPack.putFldIntoStr("nameType", nameType, nameType.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		//创建通讯类
		byte [] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
		HisuCommWithHsm comm = null;
		
		if(loadConfigType ==1){
			comm = new HisuCommWithHsm(resourceBundle);
		}else if(loadConfigType ==2){
			// Same connection choice as in the other methods, written with explicit this
			// references.
			comm = new HisuCommWithHsm(this.ip, this.port, this.hsmMsgLen, this.connTimeOut, this.connNum, this.connType);
		}else if(loadConfigType ==3){
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, this.connNum, this.connType);
		}else{
			comm = new HisuCommWithHsm(confFile);
		}
		
		// The package is sent; the signature is read only when the code is positive.
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		
		if (ret.getRetCode() > 0){
			// The signature is read under the same tag that rawSign reads.
			String sign = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagSign);
			
			result.setSign(sign);
		}
		//设置返回值
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
	}

	
	/**
	 * HSM中签名私钥的签名操作
	 * @param DN 证书的DN
	 * @param DigestMode 签名数据时使用的哈希计算模式。0为SHA1,1为SM3
	 * @param DerCodeMode 返回签名结果时使用的编码模式。0为ASCII,1为BASE64,2为BCD
	 * @param Base64CodeMode 返回签名结果时使用的Base64编码模式。0为多行转码,1为单行转码
	 * @param dataToSignByteData 待签名的数据
	 * @param lenOfSignData dataToSign数据的长度
	 * @return HisuTSSCSignAPIResult对象
	 * @throws  Exception 底层调用函数以及组包，解包失败抛出异常（含服务器位置，网络链接异常）
	 * @throws  java.lang.Exception 底层调用函数以及组包，解包失败抛出异常（含服务器位置，网络链接异常）
	 * @see java.lang.Exception
	 */
	public HisuTSSCSignAPIResult rawSignByDN(String DN,int DigestMode, int DerCodeMode, int Base64CodeMode, byte[] dataToSignByteData, int lenOfSignData) throws Exception{
		// Signs with the key whose certificate DN is given, in seven fields. Small data is sent as
		// a text field decoded with the platform default charset, unlike rawSign's binary field;
		// for large data the key is first looked up with downloadPKandCertificateByDN and a digest
		// is sent.
		HisuTSSCSignAPIResult result = new HisuTSSCSignAPIResult();
		//创建组包解包类
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		
		// The mode integers are sent as decimal text.
		String digestMode = String.valueOf(DigestMode);
		String derCodeMode = String.valueOf(DerCodeMode);
		String base64CodeMode = String.valueOf(Base64CodeMode);
		String lenOfSignDataString = String.valueOf(lenOfSignData);
		String dataToSign = new String(dataToSignByteData);
		
		//nameType=1时，用证书DN指定
		String nameType = "1";
		
		String packageBuf = new String();

		int offset = 0;
		
		String tmpBuf;
		
		/* 将AppId添加到报文头字符串中 */
		packageBuf = packageBuf + appID;
		offset = offset + appID.length();
		
		/* 1.框架域：框架域（交易码，数据版本号，后续包长共9位）*/
		packageBuf = packageBuf + "000090011";
		offset = offset + 9;
		
		/* 2.报文体中域的个数（3位） */
		packageBuf = packageBuf + fldPack.printCStyle(3, 7);
		offset = offset + 3;
		/* 3.1：把DN加入到报文体中 */
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagDN, DN, DN.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		/* 3.2：把digestMode加入到报文体中 */
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDigestMode, digestMode, digestMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		/* 3.3：把derCodeMode加入到报文体中 */
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagDerCodeMode, derCodeMode, derCodeMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		/* 3.4：把base64CodeMode加入到报文体中 */
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagBase64CodeMode, base64CodeMode, base64CodeMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		HisuAPIUtil apiUtil = new HisuAPIUtil();

		// The test uses the array length, but the text field below is written with lenOfSignData
		// as its length.
		if(dataToSignByteData.length < 1984){//小于1984时要签名的数据在dataToSign里，否则要签名的数据是sha1或sm3的hash
			/* 3.5：把dataToSign加入到报文体中 */
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagDataToSign, dataToSign, lenOfSignData);
			// The data string was decoded with the platform default charset, so its GBK
			// re-encoding in the final package may differ in size from lenOfSignData.
			packageBuf = packageBuf + tmpBuf;
			offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			
			/* 3.6：把isSignDigest加入到报文体中 */
			String isSignDigest="0";
			tmpBuf = fldPack.putFldIntoStr("isSignDigest", isSignDigest, isSignDigest.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf = packageBuf + tmpBuf;
			offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		}
		else{
			/* 3.7：把isSignDigest加入到报文体中 */
			String isSignDigest="1";
			tmpBuf = fldPack.putFldIntoStr("isSignDigest", isSignDigest, isSignDigest.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf = packageBuf + tmpBuf;
			offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			
			// A second request by DN returns keyAlg and the public key; its exceptions propagate
			// before the signing request is sent.
			HisuTSSCSignAPIResult pkret = this.downloadPKandCertificateByDN(DN);
			String keyAlg = pkret.getProperties("keyAlg");
			String PK = pkret.getProperties("PK");
			
			// Only keyAlg decides the hash here: "0" always uses SHA1, whatever DigestMode says,
			// and "1" uses SM3 with the public key.
			if(keyAlg.equals("0")){//RSA
				String SHA1 = HashArithmetic.SHA1(dataToSignByteData);
				
				tmpBuf = fldPack.putFldIntoStr("digest", SHA1, SHA1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
				packageBuf = packageBuf + tmpBuf;
				offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			}
			else if(keyAlg.equals("1")){//SM2
				// The SM3 digest depends on the public key as well as the data, which is why the
				// lookup is needed first.
				String sm3 = HashArithmetic.SM3(dataToSignByteData, PK);
				
				tmpBuf = fldPack.putFldIntoStr("digest", sm3, sm3.getBytes(HisuDataCharacterSet.getCharSetName()).length);
				packageBuf = packageBuf + tmpBuf;
				offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			}
		}
		
		/* 3.8：把nameType加入到报文体中 */
		tmpBuf = fldPack.putFldIntoStr("nameType", nameType, nameType.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		// nameType comes last, as in every package that names the key.
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		
		//创建通讯类
		byte [] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
		HisuCommWithHsm comm = null;
		
		if(loadConfigType ==1){
			comm = new HisuCommWithHsm(resourceBundle);
		}else if(loadConfigType ==2){
			comm = new HisuCommWithHsm(this.ip, this.port, this.hsmMsgLen, this.connTimeOut, this.connNum, this.connType);
		}else if(loadConfigType ==3){
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, this.connNum, this.connType);
		}else{
			comm = new HisuCommWithHsm(confFile);
		}
		
		// The same single exchange as in every other service method.
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		
		// The signature field is read only for a positive code.
		if (ret.getRetCode() > 0){
			String tempSignData1 = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagSign);
			
			result.setSign(tempSignData1);

		}
		//设置返回值
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
	}

	
	/**
	 * HSM中签名私钥的签名操作
	 * @param SN 证书的序列号
	 * @param DigestMode 签名数据时使用的哈希计算模式。0为SHA1,1为SM3
	 * @param DerCodeMode 返回签名结果时使用的编码模式。0为ASCII,1为BASE64,2为BCD
	 * @param Base64CodeMode 返回签名结果时使用的Base64编码模式。0为多行转码,1为单行转码
	 * @param dataToSignByteData 待签名的数据
	 * @param lenOfSignData dataToSign数据的长度
	 * @return HisuTSSCSignAPIResult对象
	 * @throws  Exception 底层调用函数以及组包，解包失败抛出异常（含服务器位置，网络链接异常）
	 * @throws  java.lang.Exception 底层调用函数以及组包，解包失败抛出异常（含服务器位置，网络链接异常）
	 * @see java.lang.Exception
	 */
	public HisuTSSCSignAPIResult rawSignBySN(String SN,int DigestMode, int DerCodeMode, int Base64CodeMode, byte[] dataToSignByteData, int lenOfSignData) throws Exception{
		// Same flow as rawSignByDN, but the key is named by certificate serial number, and the
		// large-data lookup uses downloadPKandCertificateBySN.
		HisuTSSCSignAPIResult result = new HisuTSSCSignAPIResult();
		//创建组包解包类
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		
		String digestMode = String.valueOf(DigestMode);
		String derCodeMode = String.valueOf(DerCodeMode);
		String base64CodeMode = String.valueOf(Base64CodeMode);
		String lenOfSignDataString = String.valueOf(lenOfSignData);
		String dataToSign = new String(dataToSignByteData);

		//nameType=2时，用证书序列号指定
		String nameType = "2";
		
		String packageBuf = new String();

		int offset = 0;
		
		String tmpBuf;
		
		/* 将AppId添加到报文头字符串中 */
		packageBuf = packageBuf + appID;
		offset = offset + appID.length();
		
		/* 1.框架域：框架域（交易码，数据版本号，后续包长共9位）*/
		packageBuf = packageBuf + "000090011";
		offset = offset + 9;
		
		/* 2.报文体中域的个数（3位） */
		packageBuf = packageBuf + fldPack.printCStyle(3, 7);
		offset = offset + 3;
		/* 3.1：把SN加入到报文体中 */
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagSN, SN, SN.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		/* 3.2：把digestMode加入到报文体中 */
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDigestMode, digestMode, digestMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		/* 3.3：把derCodeMode加入到报文体中 */
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagDerCodeMode, derCodeMode, derCodeMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		/* 3.4：把base64CodeMode加入到报文体中 */
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagBase64CodeMode, base64CodeMode, base64CodeMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
				
		HisuAPIUtil apiUtil = new HisuAPIUtil();

		// Under 1984 bytes the data goes as default-charset text with lenOfSignData as its length;
		// otherwise a digest is sent.
		if(dataToSignByteData.length < 1984){//小于1984时要签名的数据在dataToSign里，否则要签名的数据是sha1或sm3的hash
			
			/* 3.5：把dataToSign加入到报文体中 */
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagDataToSign, dataToSign, lenOfSignData);
			packageBuf = packageBuf + tmpBuf;
			offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			
			/* 3.6：把isSignDigest加入到报文体中 */
			String isSignDigest="0";
			tmpBuf = fldPack.putFldIntoStr("isSignDigest", isSignDigest, isSignDigest.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf = packageBuf + tmpBuf;
			offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		}
		else{
			/* 3.7：把isSignDigest加入到报文体中 */
			String isSignDigest="1";
			tmpBuf = fldPack.putFldIntoStr("isSignDigest", isSignDigest, isSignDigest.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf = packageBuf + tmpBuf;
			offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			
			// The lookup by serial number supplies keyAlg and the public key used to pick and
			// compute the digest.
			HisuTSSCSignAPIResult pkret = this.downloadPKandCertificateBySN(SN);
			String keyAlg = pkret.getProperties("keyAlg");
			String PK = pkret.getProperties("PK");
			
			// keyAlg "0" always uses SHA1, and "1" uses SM3 together with the public key;
			// DigestMode is not consulted.
			if(keyAlg.equals("0")){//RSA
				String SHA1 = HashArithmetic.SHA1(dataToSignByteData);
				
				tmpBuf = fldPack.putFldIntoStr("digest", SHA1, SHA1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
				packageBuf = packageBuf + tmpBuf;
				offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			}
			else if(keyAlg.equals("1")){//SM2
				String sm3 = HashArithmetic.SM3(dataToSignByteData, PK);
				
				tmpBuf = fldPack.putFldIntoStr("digest", sm3, sm3.getBytes(HisuDataCharacterSet.getCharSetName()).length);
				packageBuf = packageBuf + tmpBuf;
				offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			}
		}
		
		/* 3.8：把nameType加入到报文体中 */
		tmpBuf = fldPack.putFldIntoStr("nameType", nameType, nameType.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//创建通讯类
		byte [] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
		HisuCommWithHsm comm = null;
		
		if(loadConfigType ==1){
			comm = new HisuCommWithHsm(resourceBundle);
		}else if(loadConfigType ==2){
			comm = new HisuCommWithHsm(this.ip, this.port, this.hsmMsgLen, this.connTimeOut, this.connNum, this.connType);
		}else if(loadConfigType ==3){
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, this.connNum, this.connType);
		}else{
			comm = new HisuCommWithHsm(confFile);
		}
		
		// The request is sent, and the signature is read only on success.
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		
		if (ret.getRetCode() > 0){
			String tempSignData1 = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagSign);
			
			result.setSign(tempSignData1);

		}
		//设置返回值
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
	}



	/**
	 * @Title: rawVerifySign
	 * @Description: 验证原始数据的数字签名
	 * @param designID           产品方系统编号
	 * @param nodeID             产品方系统节点
	 * @param keyModelID         密钥集
	 * @param digestMode         签名验签中的摘要算法类型
	 * @param derCodeMode        签名验签中的DER签名编码方式
	 * @param base64CodeMode     签名验签中的Base64编码方式
	 * @param sign               要校验的签名
	 * @param dataToSign         原始报文数据
	 * @param lenOfSignData      原始报文数据长度
	 * @return HisuTSSCSignAPIResult
	 * @throws Exception
	 */
	public HisuTSSCSignAPIResult rawVerifySign(String designID, String nodeID, String keyModelID, int digestMode,
			int derCodeMode, int base64CodeMode, String sign, byte[] dataToSign, int lenOfSignData) throws Exception {
		// Verifies a signature over data with the key named by the three IDs. The layout follows
		// rawSign with the sign field inserted before nameType, giving ten fields; only the code
		// and message are returned.
		final HisuTSSCSignAPIResult result = new HisuTSSCSignAPIResult();
		// 实例化报文打包解包类
		final HisuServiceFldPack fldPack = new HisuServiceFldPack();
		// 请求报文体
		String conPackFldText;

		String digestMode1 = String.valueOf(digestMode);
		String derCodeMode1 = String.valueOf(derCodeMode);
		String base64codemode1 = String.valueOf(base64CodeMode);
		// "0" selects lookup by the three IDs.
		String nameType = "0";
		String packageBuf = new String();
		int dataLen = 0;

		packageBuf += appID;
		dataLen += appID.length();
		packageBuf += "000090021";
		dataLen += 9;
		// Ten fields: three IDs, three modes, isSignDigest, data or digest, sign, nameType.
		packageBuf += fldPack.printCStyle(3, 10);
		dataLen += 3;

		// 请求报文体: 产品方系统编号
		conPackFldText = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID,
				designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += conPackFldText;
		dataLen += conPackFldText.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// 请求报文体: 产品方系统节点
		conPackFldText = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID,
				nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += conPackFldText;
		dataLen += conPackFldText.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// 请求报文体: 密钥集
		conPackFldText = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,
				keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += conPackFldText;
		dataLen += conPackFldText.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// 请求报文体: 签名验签中的摘要算法类型
		conPackFldText = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDigestMode, digestMode1,
				digestMode1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += conPackFldText;
		dataLen += conPackFldText.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// 请求报文体: 签名验签中的DER签名编码方式
		conPackFldText = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagDerCodeMode, derCodeMode1,
				derCodeMode1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += conPackFldText;
		dataLen += conPackFldText.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// 请求报文体: 签名验签中的Base64编码方式
		conPackFldText = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagBase64CodeMode, base64codemode1,
				base64codemode1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += conPackFldText;
		dataLen += conPackFldText.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		new HisuAPIUtil();

		// Same size switch as rawSign: 1983 bytes sends raw data with "0", and 1984 sends a digest
		// with "1".
		if (dataToSign.length < 1984) {
			// 请求报文体: 填写是否明文签名
			String isSignDigest = "0";
			conPackFldText = fldPack.putFldIntoStr("isSignDigest", isSignDigest,
					isSignDigest.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += conPackFldText;
			dataLen += conPackFldText.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		} else {
			// 请求报文体: 填写是否明文签名
			String isSignDigest = "1";
			conPackFldText = fldPack.putFldIntoStr("isSignDigest", isSignDigest,
					isSignDigest.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += conPackFldText;
			dataLen += conPackFldText.getBytes(HisuDataCharacterSet.getCharSetName()).length;

			// 请求报文体: 填写摘要，摘要算法由公钥的算法类型决定
			HisuTSSCSignAPIResult pkret = downloadPKandCertificate(designID, nodeID, keyModelID, -1);
			String keyAlg = pkret.getProperties("keyAlg");
			String PK = pkret.getProperties("PK");

			// For keyAlg "0", digestMode 3 selects SHA256 and any other mode selects SHA1; keyAlg
			// "1" uses SM3 with the public key.
			if (keyAlg.equals("0")) {
				if (digestMode == 1) {
					String SHA1 = HashArithmetic.SHA1(dataToSign);
					conPackFldText = fldPack.putFldIntoStr("digest", SHA1,
							SHA1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
					packageBuf += conPackFldText;
					dataLen += conPackFldText.getBytes(HisuDataCharacterSet.getCharSetName()).length;
				} else if (digestMode == 3) {
					String SHA256 = HashArithmetic.SHA256(dataToSign);
					conPackFldText = fldPack.putFldIntoStr("digest", SHA256,
							SHA256.getBytes(HisuDataCharacterSet.getCharSetName()).length);
					packageBuf += conPackFldText;
					dataLen += conPackFldText.getBytes(HisuDataCharacterSet.getCharSetName()).length;
				} else {
					String SHA1 = HashArithmetic.SHA1(dataToSign);
					conPackFldText = fldPack.putFldIntoStr("digest", SHA1,
							SHA1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
					packageBuf += conPackFldText;
					dataLen += conPackFldText.getBytes(HisuDataCharacterSet.getCharSetName()).length;
				}
			} else if (keyAlg.equals("1")) {
				String sm3 = HashArithmetic.SM3(dataToSign, PK);
				conPackFldText = fldPack.putFldIntoStr("digest", sm3,
						sm3.getBytes(HisuDataCharacterSet.getCharSetName()).length);
				packageBuf += conPackFldText;
				dataLen += conPackFldText.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			}
		}

		// 请求报文体: 填写签名密文
		conPackFldText = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagSign, sign,
				sign.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		// The signature is written after the digest but before nameType, so any binary data field
		// still comes last.
		packageBuf += conPackFldText;
		dataLen += conPackFldText.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// 请求报文体: 填写名称类型
		conPackFldText = fldPack.putFldIntoStr("nameType", nameType,
				nameType.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += conPackFldText;
		dataLen += conPackFldText.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// 原文小于1984字节时随报文发送原文，否则只发送上面填写的摘要
		byte[] bitPackageBuf;
		// The same size test as above, so the binary data field is present exactly when
		// isSignDigest is "0".
		if (dataToSign.length < 1984) {
			// 请求报文体: 填写原文
			byte[] tmpBitBuf = fldPack.putBitFldIntoStr(HisuServiceFldTagDef.confPackFldTagDataToSign, dataToSign,
					lenOfSignData);
			dataLen += tmpBitBuf.length;
			bitPackageBuf = new byte[packageBuf.getBytes("GBK").length + tmpBitBuf.length];
			System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
			System.arraycopy(tmpBitBuf, 0, bitPackageBuf, packageBuf.getBytes("GBK").length, tmpBitBuf.length);

		} else {
			bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
			System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
		}

		MyTcpIPResult ret;
		HisuCommWithHsm comm = null;

		if (loadConfigType == 1) {
			// 根据ResourceBundle中的ip、port、超时时间初始化密码机连接池
			comm = new HisuCommWithHsm(resourceBundle);
		} else if (loadConfigType == 2) {
			comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
		} else if (loadConfigType == 3) {
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum,
					connType);
		} else {
			comm = new HisuCommWithHsm(confFile);
		}

		// Verification returns only the code and message.
		ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);

		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());

		return result;
	}


	/**
	 * @Title: rawVerifySignHash
	 * @Description: 根据摘要验证数字签名
	 * @param designID           产品方系统编号
	 * @param nodeID             产品方系统节点
	 * @param keyModelID         密钥集
	 * @param digestMode         签名验签中的摘要算法类型
	 * @param derCodeMode        签名验签中的DER签名编码方式
	 * @param base64CodeMode     签名验签中的Base64编码方式
	 * @param sign               要校验的签名
	 * @param digest             原始报文摘要(Base64编码)
	 * @return HisuTSSCSignAPIResult
	 * @throws Exception
	 */
	public HisuTSSCSignAPIResult rawVerifySignHash(String designID, String nodeID, String keyModelID, int digestMode,
			int derCodeMode, int base64CodeMode, String sign, String digest) throws Exception {
		// Digest counterpart of rawVerifySign: the caller's Base64 digest is sent as hex text with
		// isSignDigest "1", in ten fields, with no lookup request.
		final HisuTSSCSignAPIResult result = new HisuTSSCSignAPIResult();
		// 实例化报文打包解包类
		final HisuServiceFldPack fldPack = new HisuServiceFldPack();
		// 请求报文体
		String conPackFldText;

		String digestMode1 = String.valueOf(digestMode);
		String derCodeMode1 = String.valueOf(derCodeMode);
		String base64codemode1 = String.valueOf(base64CodeMode);
		// The key is named by the three IDs, as in rawVerifySign.
		String nameType = "0";
		String packageBuf = new String();
		int dataLen = 0;

		packageBuf += appID;
		dataLen += appID.length();
		packageBuf += "000090021";
		dataLen += 9;
		// Ten fields: three IDs, three modes, digest, isSignDigest, sign, nameType.
		packageBuf += fldPack.printCStyle(3, 10);
		dataLen += 3;

		// 请求报文体: 产品方系统编号
		conPackFldText = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID,
				designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += conPackFldText;
		dataLen += conPackFldText.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// 请求报文体: 产品方系统节点
		conPackFldText = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID,
				nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += conPackFldText;
		dataLen += conPackFldText.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// 请求报文体: 密钥集
		conPackFldText = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,
				keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += conPackFldText;
		dataLen += conPackFldText.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// 请求报文体: 签名验签中的摘要算法类型
		conPackFldText = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDigestMode, digestMode1,
				digestMode1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += conPackFldText;
		dataLen += conPackFldText.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// 请求报文体: 签名验签中的DER签名编码方式
		conPackFldText = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagDerCodeMode, derCodeMode1,
				derCodeMode1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += conPackFldText;
		dataLen += conPackFldText.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// 请求报文体: 签名验签中的Base64编码方式
		conPackFldText = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagBase64CodeMode, base64codemode1,
				base64codemode1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += conPackFldText;
		dataLen += conPackFldText.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// 将base64编码的摘要值解码后转为16进制
		String digest16H = HisuStrFunGrp.bcdhex_to_aschex(HisuStrFunGrp.base64Decode(digest.getBytes()));
		// Here the digest comes before isSignDigest, the reverse of rawVerifySign's large-data
		// branch; the fields are tagged, so each is found by its tag.
		conPackFldText = fldPack.putFldIntoStr("digest", digest16H,
				digest16H.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += conPackFldText;
		dataLen += conPackFldText.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// 请求报文体: 填写是否明文签名
		String isSignDigest = "1";
		// Always "1", because the caller supplies only a digest.
		conPackFldText = fldPack.putFldIntoStr("isSignDigest", isSignDigest,
				isSignDigest.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += conPackFldText;
		dataLen += conPackFldText.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// 请求报文体: 填写签名密文
		conPackFldText = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagSign, sign,
				sign.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += conPackFldText;
		dataLen += conPackFldText.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// 请求报文体: 填写名称类型
		conPackFldText = fldPack.putFldIntoStr("nameType", nameType,
				nameType.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += conPackFldText;
		dataLen += conPackFldText.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);

		MyTcpIPResult ret;
		HisuCommWithHsm comm = null;

		if (loadConfigType == 1) {
			// 根据ResourceBundle中的ip、port、超时时间初始化密码机连接池
			comm = new HisuCommWithHsm(resourceBundle);
		} else if (loadConfigType == 2) {
			comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
		} else if (loadConfigType == 3) {
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum,
					connType);
		} else {
			comm = new HisuCommWithHsm(confFile);
		}

		// Only the code and message come back.
		ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);

		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());

		return result;
	}


	
	/**
	 * Verifies with the key named by certificate DN, in eight fields. Small data is a
	 * default-charset text field followed by isSignDigest "0". Large data gets isSignDigest "1"
	 * and a SHA1 or SM3 digest, chosen by the keyAlg that downloadPKandCertificateByDN returns.
	 */
	public HisuTSSCSignAPIResult rawVerifySignByDN(String DN,int digestMode,int derCodeMode,
			int base64CodeMode,String sign,
			byte[] dataToSign,int lenOfSignData) throws Exception {
		
		//定义返回对象,封装返回的错误码和错误信息
		HisuTSSCSignAPIResult result = new HisuTSSCSignAPIResult();
		
		//定义包格式处理对象
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		//定义域变量
		String digestMode1 = String.valueOf( digestMode );
		String derCodeMode1 = String.valueOf( derCodeMode );
		String base64CodeMode1 = String.valueOf(base64CodeMode);
		String lenOfSignData1 = String.valueOf( lenOfSignData );
		// Decoded with the default charset and used only in the small-data branch.
		String dataToSign1 = new String(dataToSign);
		String nameType = "1";
		
		
		//组包
		//定义包
		String packageBuf = new String();
		int offset = 0;
		//填写应用标识
		packageBuf += appID;
		offset += appID.length();
		//填写服务标识
		packageBuf += "000090021";
		offset += 9;
		//填写域个数
		String tmpBuf = fldPack.printCStyle( 3, 8 );
		packageBuf += tmpBuf;
		offset += 3;
		//域tagDN
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.confPackFldTagDN, DN, DN.getBytes( HisuDataCharacterSet.getCharSetName() ).length );
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		//域tagDigestMode
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagDigestMode, digestMode1, digestMode1.getBytes( HisuDataCharacterSet.getCharSetName() ).length );
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		//域tagDERCodeMode
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.confPackFldTagDerCodeMode, derCodeMode1, derCodeMode1.getBytes( HisuDataCharacterSet.getCharSetName() ).length );
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		//域tagBase64CodeMode
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.confPackFldTagBase64CodeMode, base64CodeMode1, base64CodeMode1.getBytes( HisuDataCharacterSet.getCharSetName() ).length );
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		//根据待签名数据大小来决定是否需要进行Hash运算
		HisuAPIUtil apiUtil = new HisuAPIUtil();
		// For data under 1984 bytes the raw text is sent with lenOfSignData as its length; no
		// lookup is made.
		if( dataToSign.length < 1984 ){
			//就直接将待签数据上送
			//填入DataToSign
			tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.confPackFldTagDataToSign, dataToSign1, lenOfSignData );
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
			
			String isSignDigest = "0";
			tmpBuf = fldPack.putFldIntoStr( "isSignDigest", isSignDigest, isSignDigest.getBytes( HisuDataCharacterSet.getCharSetName() ).length );
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
			
		}
		else{
			//先对待签数据进行digest运算，将结果填入digest域
			String isSignDigest = "1";
			tmpBuf = fldPack.putFldIntoStr( "isSignDigest", isSignDigest, isSignDigest.getBytes( HisuDataCharacterSet.getCharSetName() ).length );
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
			
			// A lookup request by DN; only keyAlg and PK are used from its result.
			HisuTSSCSignAPIResult pkret = downloadPKandCertificateByDN( DN );
			String keyAlg = pkret.getProperties("keyAlg");
			String PK = pkret.getProperties("PK");
			// keyAlg "0" uses SHA1 whatever digestMode is; "1" uses SM3 with the public key.
			if( keyAlg.equals("0") ){
				//RSA
				String SHA1 = HashArithmetic.SHA1( dataToSign );
				//填入digest域
				tmpBuf = fldPack.putFldIntoStr( "digest", SHA1, SHA1.getBytes( HisuDataCharacterSet.getCharSetName() ).length );
				packageBuf += tmpBuf;
				offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
			}
			else if( keyAlg.equals("1") ){
				//SM2
				String sm3 = HashArithmetic.SM3( dataToSign, PK );
				//填入digest域
				tmpBuf = fldPack.putFldIntoStr( "digest", sm3, sm3.getBytes( HisuDataCharacterSet.getCharSetName() ).length );
				packageBuf += tmpBuf;
				offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
			}
		}
		
		//域tagSign
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagSign, sign, sign.getBytes( HisuDataCharacterSet.getCharSetName() ).length );
		// The signature is written after the data or digest, as in the other verify methods.
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		//域NameType
		tmpBuf = fldPack.putFldIntoStr( "nameType", nameType, nameType.getBytes( HisuDataCharacterSet.getCharSetName() ).length );
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		
		//由于字符串里有可能含有二进制数据(如果待签数据为二进制数据),而字符串和byte[]之间的转换有可能出现错误,
		//会丢掉某些二进制字符(普通字节),所以需要另起一个packageBuf来进行拷贝
		byte[] bitPackageBuf = new byte[packageBuf.getBytes( "GBK" ).length];
		System.arraycopy(packageBuf.getBytes( "GBK" ),
				0,bitPackageBuf,0,packageBuf.getBytes( "GBK" ).length);
		
		//与密码机交互,获取ret
		HisuCommWithHsm comm = null;
		if( loadConfigType == 1 ){
			comm = new HisuCommWithHsm( resourceBundle );
		}
		else if( loadConfigType == 2 ){
			comm = new HisuCommWithHsm( ip, port, hsmMsgLen, connTimeOut, connNum, connType );
		}
		else if( loadConfigType == 3 ){
			comm = new HisuCommWithHsm( ipArray, portArray ,hsmMsgLenArray, ipArray.length, connTimeOut, connNum, connType );
		}
		else{
			comm = new HisuCommWithHsm( confFile );
		}
		// The request is sent; only the code and message are kept.
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes( bitPackageBuf , bitPackageBuf.length );
		
		//封装错误码和错误信息
		result.setErrCode( ret.getRetCode() );
		result.setErrMsg( ret.getRetErrMsg() );
	
		return result;
	}

	
	/**
	 * Same flow as rawVerifySignByDN, with the key named by certificate serial number and the
	 * lookup done by downloadPKandCertificateBySN.
	 */
	public HisuTSSCSignAPIResult rawVerifySignBySN(String SN,int digestMode,int derCodeMode,
			int base64CodeMode,String sign,
			byte[] dataToSign,int lenOfSignData) throws Exception {
		//定义返回对象,封装返回的错误码和错误信息
		HisuTSSCSignAPIResult result = new HisuTSSCSignAPIResult();
		
		//定义包格式处理对象
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		//定义域变量
		String digestMode1 = String.valueOf( digestMode );
		String derCodeMode1 = String.valueOf( derCodeMode );
		String base64CodeMode1 = String.valueOf(base64CodeMode);
		String lenOfSignData1 = String.valueOf( lenOfSignData );
		String dataToSign1 = new String(dataToSign);
		// "2" tells the service that the key is named by serial number.
		String nameType = "2";
		
		
		//组包
		//定义包
		String packageBuf = new String();
		int offset = 0;
		//填写应用标识
		packageBuf += appID;
		offset += appID.length();
		//填写服务标识
		packageBuf += "000090021";
		offset += 9;
		//填写域个数
		String tmpBuf = fldPack.printCStyle( 3, 8 );
		packageBuf += tmpBuf;
		offset += 3;
		//域tagSN
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.confPackFldTagSN, SN, SN.getBytes( HisuDataCharacterSet.getCharSetName() ).length );
		// Eight fields, in the same order as the DN variant, with SN in place of DN.
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		//域tagDigestMode
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagDigestMode, digestMode1, digestMode1.getBytes( HisuDataCharacterSet.getCharSetName() ).length );
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		//域tagDERCodeMode
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.confPackFldTagDerCodeMode, derCodeMode1, derCodeMode1.getBytes( HisuDataCharacterSet.getCharSetName() ).length );
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		//域tagBase64CodeMode
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.confPackFldTagBase64CodeMode, base64CodeMode1, base64CodeMode1.getBytes( HisuDataCharacterSet.getCharSetName() ).length );
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		//根据待签名数据大小来决定是否需要进行Hash运算
		HisuAPIUtil apiUtil = new HisuAPIUtil();
		// Under 1984 bytes the data goes as default-charset text; otherwise a digest is sent.
		if( dataToSign.length < 1984 ){
			//就直接将待签数据上送
			//填入DataToSign
			tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.confPackFldTagDataToSign, dataToSign1, lenOfSignData );
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
			
			String isSignDigest = "0";
			tmpBuf = fldPack.putFldIntoStr( "isSignDigest", isSignDigest, isSignDigest.getBytes( HisuDataCharacterSet.getCharSetName() ).length );
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
			
		}
		else{
			//先对待签数据进行digest运算，将结果填入digest域
			String isSignDigest = "1";
			tmpBuf = fldPack.putFldIntoStr( "isSignDigest", isSignDigest, isSignDigest.getBytes( HisuDataCharacterSet.getCharSetName() ).length );
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
			
			// A lookup request by serial number returns keyAlg and the public key.
			HisuTSSCSignAPIResult pkret = downloadPKandCertificateBySN( SN );
			String keyAlg = pkret.getProperties("keyAlg");
			String PK = pkret.getProperties("PK"); 
			// keyAlg "0" uses SHA1 and "1" uses SM3 with the public key; digestMode is not
			// consulted.
			if( keyAlg.equals("0") ){
				//RSA
				String SHA1 = HashArithmetic.SHA1( dataToSign );
				//填入digest域
				tmpBuf = fldPack.putFldIntoStr( "digest", SHA1, SHA1.getBytes( HisuDataCharacterSet.getCharSetName() ).length );
				packageBuf += tmpBuf;
				offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
			}
			else if( keyAlg.equals("1") ){
				//SM2
				String sm3 = HashArithmetic.SM3( dataToSign, PK );
				//填入digest域
				tmpBuf = fldPack.putFldIntoStr( "digest", sm3, sm3.getBytes( HisuDataCharacterSet.getCharSetName() ).length );
				packageBuf += tmpBuf;
				offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
			}
			
		}
		
		//域tagSign
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagSign, sign, sign.getBytes( HisuDataCharacterSet.getCharSetName() ).length );
		// The signature field comes right before nameType.
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		//域NameType
		tmpBuf = fldPack.putFldIntoStr( "nameType", nameType, nameType.getBytes( HisuDataCharacterSet.getCharSetName() ).length );
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		
		//由于字符串里有可能含有二进制数据(如果待签数据为二进制数据),而字符串和byte[]之间的转换有可能出现错误,
		//会丢掉某些二进制字符(普通字节),所以需要另起一个packageBuf来进行拷贝
		byte[] bitPackageBuf = new byte[packageBuf.getBytes( "GBK" ).length];
		System.arraycopy(packageBuf.getBytes( "GBK" ),
				0,bitPackageBuf,0,packageBuf.getBytes( "GBK" ).length);
		
		//与密码机交互,获取ret
		HisuCommWithHsm comm = null;
		if( loadConfigType == 1 ){
			comm = new HisuCommWithHsm( resourceBundle );
		}
		else if( loadConfigType == 2 ){
			comm = new HisuCommWithHsm( ip, port, hsmMsgLen, connTimeOut, connNum, connType );
		}
		else if( loadConfigType == 3 ){
			comm = new HisuCommWithHsm( ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum, connType );
		}
		else{
			comm = new HisuCommWithHsm( confFile );
		}
		// Only the code and message come back.
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes( bitPackageBuf , bitPackageBuf.length );
		
		//封装错误码和错误信息
		result.setErrCode( ret.getRetCode() );
		result.setErrMsg( ret.getRetErrMsg() );
	
		return result;
	}

	
	
	/**
	 * Verifies against a public key passed in directly, so there is no nameType and no lookup: six
	 * fields, with the data always sent whole as the final binary field, whatever its size.
	 */
	public HisuTSSCSignAPIResult rawVerifySign(String derPK,int digestMode,int derCodeMode,
			int base64CodeMode,String sign,
			byte[] dataToSign,int lenOfSignData) throws Exception {
		//定义返回对象,封装返回的错误码和错误信息
		HisuTSSCSignAPIResult result = new HisuTSSCSignAPIResult();
		
		//定义包格式处理对象
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		//定义域变量
		String digestMode1 = String.valueOf( digestMode );
		String derCodeMode1 = String.valueOf( derCodeMode );
		String base64CodeMode1 = String.valueOf(base64CodeMode);
		
		//组包
		//定义包
		String packageBuf = new String();
		int offset = 0;
		//填写应用标识
		packageBuf += appID;
		offset += appID.length();
		//填写服务标识
		packageBuf += "000090041";
		offset += 9;
		//填写域个数
		String tmpBuf = fldPack.printCStyle( 3, 6 );
		// Six fields: derPK, digestMode, derCodeMode, base64CodeMode, sign, then the binary data.
		packageBuf += tmpBuf;
		offset += 3;
		//域tagDerPK
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.confPackFldTagDerPK, derPK, derPK.getBytes( HisuDataCharacterSet.getCharSetName() ).length );
		// The public key is sent as text, so it must already be in a text encoding.
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		//域tagDigestMode
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagDigestMode, digestMode1, digestMode1.getBytes( HisuDataCharacterSet.getCharSetName() ).length );
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		//域tagDERCodeMode
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.confPackFldTagDerCodeMode, derCodeMode1, derCodeMode1.getBytes( HisuDataCharacterSet.getCharSetName() ).length );
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		//域tagBase64CodeMode
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.confPackFldTagBase64CodeMode, base64CodeMode1, base64CodeMode1.getBytes( HisuDataCharacterSet.getCharSetName() ).length );
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		//域tagSign
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagSign, sign, sign.getBytes( HisuDataCharacterSet.getCharSetName() ).length );
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		//域tagDataToSign
		byte[] tmpBitBuf = fldPack.putBitFldIntoStr( HisuServiceFldTagDef.confPackFldTagDataToSign, dataToSign, lenOfSignData );
		// No size switch here: even data of 1984 bytes or more goes whole as a binary field of
		// lenOfSignData bytes.
		offset += tmpBitBuf.length;
		
		//由于字符串里有可能含有二进制数据(如果待签数据为二进制数据),而字符串和byte[]之间的转换有可能出现错误,
		//会丢掉某些二进制字符(普通字节),所以需要另起一个packageBuf来进行拷贝
		byte[] bitPackageBuf = new byte[packageBuf.getBytes( "GBK" ).length + tmpBitBuf.length];
		// The string part comes first, and the binary data is copied right after it.
		System.arraycopy(packageBuf.getBytes( "GBK" ),
				0,bitPackageBuf,0,packageBuf.getBytes( "GBK" ).length);
		System.arraycopy(tmpBitBuf, 
				0, bitPackageBuf, packageBuf.getBytes( "GBK" ).length, tmpBitBuf.length);
		
		//与密码机交互,获取ret
		HisuCommWithHsm comm = null;
		if( loadConfigType == 1 ){
			comm = new HisuCommWithHsm( resourceBundle );
		}
		else if( loadConfigType == 2 ){
			comm = new HisuCommWithHsm( ip, port, hsmMsgLen, connTimeOut, connNum, connType );
		}
		else if( loadConfigType == 3 ){
			comm = new HisuCommWithHsm( ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum, connType );
		}
		else{
			comm = new HisuCommWithHsm( confFile );
		}
		// Only the code and message come back.
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes( bitPackageBuf , bitPackageBuf.length );
		
		//封装错误码和错误信息
		result.setErrCode( ret.getRetCode() );
		result.setErrMsg( ret.getRetErrMsg() );
	
		return result;
	}

	
	/**
	 * Asks the service to hash data with the chosen mode. The data goes as a binary field of
	 * lenOfSignData bytes, and the reply's digest field is copied to the result. Unlike the
	 * signing methods, there is no 1984-byte switch.
	 */
	public HisuTSSCSignAPIResult digest(
			int digestMode,byte[] dataToSign,int lenOfSignData) throws Exception {
		//定义返回对象,封装返回的错误码和错误信息
		HisuTSSCSignAPIResult result = new HisuTSSCSignAPIResult();
		
		//定义包格式处理对象
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		//定义域变量
		String digestMode1 = String.valueOf( digestMode );
		String lenOfSignData1 = String.valueOf( lenOfSignData );
		// The decoded string is not what is sent; the binary field below carries the data.
		String dataToSign1 = new String(dataToSign);
		
		//组包
		//定义包
		String packageBuf = new String();
		int offset = 0;
		//填写应用标识
		packageBuf += appID;
		offset += appID.length();
		//填写服务标识
		packageBuf += "000090031";
		offset += 9;
		//填写域个数
		String tmpBuf = fldPack.printCStyle( 3, 2 );
		packageBuf += tmpBuf;
		offset += 3;
		//域tagDigestMode
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagDigestMode, digestMode1, digestMode1.getBytes( HisuDataCharacterSet.getCharSetName() ).length );
		// The mode is the only text field; the count of 2 includes the binary data field.
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		
		//域tagDataToSign
		byte[] tmpBitBuf = fldPack.putBitFldIntoStr( HisuServiceFldTagDef.confPackFldTagDataToSign, dataToSign, lenOfSignData );
		// The binary field keeps the bytes unchanged, so any data, including binary data, can be
		// hashed.
		offset += tmpBitBuf.length;
		
		//由于字符串里有可能含有二进制数据(如果待签数据为二进制数据),而字符串和byte[]之间的转换有可能出现错误,
		//会丢掉某些二进制字符(普通字节),所以需要另起一个packageBuf来进行拷贝
		byte[] bitPackageBuf = new byte[packageBuf.getBytes( "GBK" ).length + tmpBitBuf.length];
		// The buffer holds the header and mode field, followed by the binary data.
		System.arraycopy(packageBuf.getBytes( "GBK" ),
				0,bitPackageBuf,0,packageBuf.getBytes( "GBK" ).length);
		System.arraycopy(tmpBitBuf, 
				0, bitPackageBuf, packageBuf.getBytes( "GBK" ).length, tmpBitBuf.length);
		
		//与密码机交互,获取ret
		HisuCommWithHsm comm = null;
		if( loadConfigType == 1 ){
			comm = new HisuCommWithHsm( resourceBundle );
		}
		else if( loadConfigType == 2 ){
			comm = new HisuCommWithHsm( ip, port, hsmMsgLen, connTimeOut, connNum, connType );
		}
		else if( loadConfigType == 3 ){
			comm = new HisuCommWithHsm( ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum, connType );
		}
		else{
			comm = new HisuCommWithHsm( confFile );
		}
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes( bitPackageBuf , bitPackageBuf.length );
		
		// A positive code means the reply holds a digest field.
		if( ret.getRetCode() > 0 ){
			//摘要成功，读取摘要值
			String digest = fldPack.readFldFromStr( ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagDigest );
			// The digest is stored as the text the service returned.
			result.setDigest(digest);
		}
		
		//封装错误码和错误信息
		result.setErrCode( ret.getRetCode() );
		result.setErrMsg( ret.getRetErrMsg() );
	
		return result;
	}


	
	
	/**
	 * Produces a detached signature with the key named by the three IDs; the reply's PKCS7 message
	 * field is stored as sign. It uses the same size switch and digest choice as rawSign but has
	 * no derCodeMode or base64CodeMode fields, giving seven.
	 */
	public HisuTSSCSignAPIResult detachSign(String designID,
			String nodeID, String keyModelID, int digestMode, byte[] dataToSign, int lenOfSignData) throws Exception {
		
		HisuTSSCSignAPIResult result = new HisuTSSCSignAPIResult();  

		HisuServiceFldPack fldPack=new HisuServiceFldPack();
		
		int offset;
		String digestMode1 = String.valueOf(digestMode);
		String tmplenOfSignData = String.valueOf(lenOfSignData);
		String tempDataToSign = new String(dataToSign);
		
		// "0" selects lookup by the three IDs.
		String nameType = "0";
		
		String packageBuf = new String();
		offset = 0;
		packageBuf += appID; offset += appID.length();
		packageBuf += "000090051"; offset += 9;
		// Seven fields: three IDs, digestMode, isSignDigest, data or digest, nameType.
		packageBuf += fldPack.printCStyle(3, 7); offset += 3;
		
		String tmpBuf;
		// The three IDs come first, each measured in HisuDataCharacterSet's charset.
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDigestMode, digestMode1, digestMode1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		HisuAPIUtil apitool=new HisuAPIUtil();
		// large data is hashed locally and only the digest is sent
		if(dataToSign.length<1984){
			// Example: a 1000-byte array takes this branch and is sent later as a binary field; a
			// 5000-byte array is hashed instead.
			String isSignDigest = "0";
			tmpBuf = fldPack.putFldIntoStr("isSignDigest", isSignDigest, isSignDigest.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf; offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		}else{
			
			String isSignDigest = "1";
			tmpBuf = fldPack.putFldIntoStr("isSignDigest", isSignDigest, isSignDigest.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf; offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;	
			
			// A lookup request with keyIndex -1 returns keyAlg and the public key; its exceptions
			// propagate before signing.
			HisuTSSCSignAPIResult pkret = downloadPKandCertificate(designID, nodeID, keyModelID, -1);
			String keyAlg = pkret.getProperties("keyAlg");
			String PK = pkret.getProperties("PK");
			
			// For keyAlg "0", digestMode 3 selects SHA256 and any other mode selects SHA1; keyAlg
			// "1" uses SM3 with the public key.
			if(keyAlg.equals("0")){
				if(digestMode == 1){
					String SHA1 = HashArithmetic.SHA1(dataToSign);  
					tmpBuf = fldPack.putFldIntoStr("digest", SHA1, SHA1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
					packageBuf += tmpBuf; offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
				}else if(digestMode == 3){
					String SHA256 = HashArithmetic.SHA256(dataToSign);  
					tmpBuf = fldPack.putFldIntoStr("digest", SHA256, SHA256.getBytes(HisuDataCharacterSet.getCharSetName()).length);
					packageBuf += tmpBuf; offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
				}else{
					String SHA1 = HashArithmetic.SHA1(dataToSign);  
					tmpBuf = fldPack.putFldIntoStr("digest", SHA1, SHA1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
					packageBuf += tmpBuf; offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;				
				}
			}else if(keyAlg.equals("1")){
				String sm3 = HashArithmetic.SM3(dataToSign, PK);
				tmpBuf = fldPack.putFldIntoStr("digest", sm3, sm3.getBytes(HisuDataCharacterSet.getCharSetName()).length);
				packageBuf += tmpBuf; offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			}
		}
		
		// nameType is the last text field; in the small-data case the binary data follows it.
		tmpBuf = fldPack.putFldIntoStr("nameType", nameType, nameType.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;	
		byte[] bitPackageBuf;
		// Repeats the size test, so the binary data field is added exactly when isSignDigest was
		// "0".
		if(dataToSign.length<1984){
			byte[] tmpBitBuf;
			// The binary field is written with lenOfSignData as its length.
			tmpBitBuf = fldPack.putBitFldIntoStr(HisuServiceFldTagDef.confPackFldTagDataToSign, dataToSign, lenOfSignData);
			offset += tmpBitBuf.length;
			
			bitPackageBuf = new byte[(packageBuf.getBytes("GBK")).length+tmpBitBuf.length];
			System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, (packageBuf.getBytes("GBK")).length); 
			System.arraycopy(tmpBitBuf, 0, bitPackageBuf, (packageBuf.getBytes("GBK")).length, tmpBitBuf.length);  
		}else{		
			bitPackageBuf = new byte[(packageBuf.getBytes("GBK")).length];
			System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, (packageBuf.getBytes("GBK")).length); 
		}
		
		HisuCommWithHsm comm = null;		
		if(loadConfigType == 1){
			comm = new HisuCommWithHsm(resourceBundle);
		}else if(loadConfigType == 2){
			comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
		}else if(loadConfigType == 3){
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum, connType);
		}else{
			comm = new HisuCommWithHsm(confFile);
		}
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		
		// The detached signature comes back under the PKCS7 message tag and is stored through
		// setSign.
		if(ret.getRetCode()>0){
	        String sign=fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagPKCS7Msg);
	        result.setSign(sign);
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
		
	}

	
	

	/**
	 * The caller supplies the Base64 digest, which is sent as hex text with isSignDigest "1";
	 * seven fields and the PKCS7 reply field, as in detachSign, with no lookup request.
	 */
	public HisuTSSCSignAPIResult detachSignHash(String designID,
			String nodeID, String keyModelID, int digestMode, String digest) throws Exception {
		
		HisuTSSCSignAPIResult result = new HisuTSSCSignAPIResult();  

		HisuServiceFldPack fldPack=new HisuServiceFldPack();
		
		int offset;
		String digestMode1 = String.valueOf(digestMode);
		
		String nameType = "0";
		
		String packageBuf = new String();
		offset = 0;
		packageBuf += appID; offset += appID.length();
		packageBuf += "000090051"; offset += 9;
		// Seven fields: three IDs, digestMode, digest, isSignDigest, nameType.
		packageBuf += fldPack.printCStyle(3, 7); offset += 3;
		
		String tmpBuf;
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDigestMode, digestMode1, digestMode1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// base64 digest is converted to hex before being sent
		String digest16H = HisuStrFunGrp.bcdhex_to_aschex(HisuStrFunGrp.base64Decode(digest.getBytes()));
		
		// The hex digest is twice the byte length of the decoded digest; for example, 32 SM3 bytes
		// become 64 characters.
		tmpBuf = fldPack.putFldIntoStr("digest", digest16H, digest16H.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
			
		// Always "1", because only a digest is sent.
		String isSignDigest = "1";
		tmpBuf = fldPack.putFldIntoStr("isSignDigest", isSignDigest, isSignDigest.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;	
		
		tmpBuf = fldPack.putFldIntoStr("nameType", nameType, nameType.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;	
			
		byte[] bitPackageBuf = new byte[(packageBuf.getBytes("GBK")).length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, (packageBuf.getBytes("GBK")).length); 
		
		
		HisuCommWithHsm comm = null;		
		if(loadConfigType == 1){
			comm = new HisuCommWithHsm(resourceBundle);
		}else if(loadConfigType == 2){
			comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
		}else if(loadConfigType == 3){
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum, connType);
		}else{
			comm = new HisuCommWithHsm(confFile);
		}
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		
		// The PKCS7 message field is read only for a positive code.
		if(ret.getRetCode()>0){
	        String sign=fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagPKCS7Msg);
	        result.setSign(sign);
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
		
	}

	
	

	
	/**
	 * Detached signature with the key named by certificate DN, in four fields: DN, data or digest,
	 * isSignDigest, nameType. Small data is a text field decoded with the platform default
	 * charset; large data is hashed after a DN lookup.
	 */
	public HisuTSSCSignAPIResult detachSignByDN(String DN, byte[] dataToSign, int lenOfSignData) throws Exception {
		
		HisuTSSCSignAPIResult result = new HisuTSSCSignAPIResult();  
		
		HisuServiceFldPack fldPack=new HisuServiceFldPack();
		
		int offset;
		String strLenOfSignData = String.valueOf(lenOfSignData);
		// The decoded text is used only in the small-data branch.
		String strDataToSign = new String(dataToSign);
		
		String nameType = "1";

		
		String packageBuf = new String();
		offset = 0;
		packageBuf += appID; offset += appID.length();
		packageBuf += "000090051"; offset += 9;
		// Four fields, whichever branch runs.
		packageBuf += fldPack.printCStyle(3, 4); offset += 3;
		
		String tmpBuf;		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagDN, DN, DN.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		HisuAPIUtil apitool=new HisuAPIUtil();
		// large data is hashed locally and only the digest is sent
		if(dataToSign.length<1984){
			// The text field uses lenOfSignData as its length, while the branch test uses the
			// array length.
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagDataToSign, strDataToSign, lenOfSignData);
			packageBuf += tmpBuf; offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			String isSignDigest = "0";
			tmpBuf = fldPack.putFldIntoStr("isSignDigest", isSignDigest, isSignDigest.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf; offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		}else{
			
			String isSignDigest = "1";
			tmpBuf = fldPack.putFldIntoStr("isSignDigest", isSignDigest, isSignDigest.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf; offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;	
			
			// A lookup request by DN returns keyAlg and the public key.
			HisuTSSCSignAPIResult pkret = downloadPKandCertificateByDN(DN);
			String keyAlg = pkret.getProperties("keyAlg");
			String PK = pkret.getProperties("PK");
			
			// keyAlg "0" uses SHA1 and "1" uses SM3 with the public key; this method takes no
			// digestMode.
			if(keyAlg.equals("0")){
				String SHA1 = HashArithmetic.SHA1(dataToSign);  
				tmpBuf = fldPack.putFldIntoStr("digest", SHA1, SHA1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
				packageBuf += tmpBuf; offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			}else if(keyAlg.equals("1")){
				String sm3 = HashArithmetic.SM3(dataToSign, PK);
				tmpBuf = fldPack.putFldIntoStr("digest", sm3, sm3.getBytes(HisuDataCharacterSet.getCharSetName()).length);
				packageBuf += tmpBuf; offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			}
		}
		
		// nameType "1" marks lookup by DN and is the last field.
		tmpBuf = fldPack.putFldIntoStr("nameType", nameType, nameType.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;	
			
		// Only text fields here, so the GBK copy is the whole request.
		byte[] bitPackageBuf = new byte[(packageBuf.getBytes("GBK")).length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, (packageBuf.getBytes("GBK")).length); 
		
		HisuCommWithHsm comm = null;		
		if(loadConfigType == 1){
			comm = new HisuCommWithHsm(resourceBundle);
		}else if(loadConfigType == 2){
			comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
		}else if(loadConfigType == 3){
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum, connType);
		}else{
			comm = new HisuCommWithHsm(confFile);
		}
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		
		// The detached signature is read under the PKCS7 tag on success.
		if(ret.getRetCode()>0){
	        String sign=fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagPKCS7Msg);
	        result.setSign(sign);
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
		
	}



	/********************************
	 * 传入待签名数据进行签名
	 * @param SN 证书序列号
	 * @param dataToSign 待签名数据
	 * @param lenOfSignData 待签名数据长度
	 * @return 签名数据
	 * @throws Exception 
	 ********************************/
	public HisuTSSCSignAPIResult detachSignBySN(String SN, byte[] dataToSign,
			int lenOfSignData  ) throws Exception{
		// Same flow as detachSignByDN, with the key named by certificate serial number and the
		// lookup done by downloadPKandCertificateBySN.
		HisuTSSCSignAPIResult result = new HisuTSSCSignAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		// Decoded with the default charset and sent only when the data is under 1984 bytes.
		String strDataToSign = new String(dataToSign);
		String nameType = "2";
		String packageBuf = new String();
		int offset = 0;
		
		packageBuf += appID;
        offset+=appID.length();
		packageBuf += "000090051";
        offset += 9;
		
		// Four fields: SN, data or digest, isSignDigest, nameType.
		String tmpBuf = fldPack.printCStyle(3, 4);
		packageBuf += tmpBuf;
		offset += 3;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagSN, SN,
				SN.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;		
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		new HisuAPIUtil();
		
		// large data is sent as a digest instead of the raw data
		String isSignDigest;
		// Example: 1983 bytes sends text plus "0"; 1984 bytes sends "1" plus a digest.
		if (dataToSign.length<1984) {

            tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagDataToSign, strDataToSign,
                    lenOfSignData);
            packageBuf += tmpBuf;
            offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
            isSignDigest = "0";
            tmpBuf = fldPack.putFldIntoStr("isSignDigest", isSignDigest,
                    isSignDigest.getBytes(HisuDataCharacterSet.getCharSetName()).length);
            packageBuf += tmpBuf;
            offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        }else{
        	isSignDigest = "1";
        	tmpBuf = fldPack.putFldIntoStr("isSignDigest", isSignDigest,
                    isSignDigest.getBytes(HisuDataCharacterSet.getCharSetName()).length);
            packageBuf += tmpBuf;
            offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
            
            // A lookup request by serial number returns keyAlg and the public key.
            HisuTSSCSignAPIResult pkret = downloadPKandCertificateBySN(SN);
            String keyAlg = pkret.getProperties( "keyAlg");
            String PK = pkret.getProperties( "PK");
            
            // keyAlg "0" uses SHA1 and "1" uses SM3 with the public key.
            if (keyAlg.equals("0")) {
	            String SHA1 = HashArithmetic.SHA1(dataToSign);
	            tmpBuf = fldPack.putFldIntoStr("digest", SHA1,
	                    SHA1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
	            packageBuf += tmpBuf;
	            offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
            }else if(keyAlg.equals("1")){
            	String sm3 = HashArithmetic.SM3(dataToSign, PK);
	            tmpBuf = fldPack.putFldIntoStr("digest", sm3,
	                    sm3.getBytes(HisuDataCharacterSet.getCharSetName()).length);
	            packageBuf += tmpBuf;
	            offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length; 
            }
        }
		// nameType "2" marks lookup by serial number.
		tmpBuf = fldPack.putFldIntoStr("nameType", nameType,
                nameType.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
		
		HisuCommWithHsm comm = null;
		
		if (loadConfigType == 1){
			comm = new HisuCommWithHsm(resourceBundle);
		}else if(loadConfigType == 2){
			comm = new HisuCommWithHsm(ip, port, hsmMsgLen,connTimeOut,connNum ,connType );
		}else if(loadConfigType == 3){
			comm = new HisuCommWithHsm(ipArray, portArray,hsmMsgLenArray ,ipArray.length,connTimeOut,connNum ,connType );
		}else{
			comm = new HisuCommWithHsm(confFile);
		}
	    // The package is sent; the signature is read only on success.
	    MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
	    
	    // The reply field is the PKCS7 message, stored through setSign.
	    if (ret.getRetCode() > 0){
	    	String sign = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagPKCS7Msg);
            result.setSign(sign);
        }
	    result.setErrCode(ret.getRetCode());
	    result.setErrMsg(ret.getRetErrMsg());
	    return result;
	}

	
	
	/********************************
	 * 传入待签名数据和签名数据进行验签
	 * @param dataToSign 待验签数据
	 * @param lenOfSignData 待验签数据长度
	 * @param PKCS7Msg 签名数据
	 * @param operID 验签方式
	 * @param designID 待验签数据业务名
	 * @param nodeID 待验签数据子业务名
	 * @param keyModelID 待验签数据秘钥模式
	 * @return 验签结果
	 * @throws Exception 
	 ********************************/
	public HisuTSSCSignAPIResult detachVerifySign(byte[] dataToSign,int lenOfSignData, String PKCS7Msg,
			String operID, String designID, String nodeID, String keyModelID) throws Exception{
		// Verifies a detached PKCS7 signature. When operID is "0000" the request is shorter
		// (designID only, no node or key model ID), and for large data the key is looked up from
		// the PKCS7 message itself; any other operID names the key by the three IDs. On success
		// the signer's DN and SN are read with the GBK reader.
		HisuTSSCSignAPIResult result = new HisuTSSCSignAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String packageBuf = new String();
		int offset = 0;
		
		packageBuf += appID;
        offset+=appID.length();
		packageBuf += "000090061";
        offset += 9;
		
		String tmpBuf ;
		
		// The operID string is compared exactly; only "0000" takes the short branch.
		if (operID.equals("0000")){
			// Five fields: designID, operID, PKCS7Msg, isSignDigest, data or digest, where the
			// binary data field counts as one.
			tmpBuf = fldPack.printCStyle(3, 5);
			packageBuf += tmpBuf;
			offset += 3;
	
			// The AllowBlank packing variant is used for designID only in this branch; the other
			// branch uses putFldIntoStr.
			tmpBuf = fldPack.putFldIntoStrAllowBlank(HisuServiceFldTagDef.conPackFldTagDesignID, designID,
					designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;		
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagOperID, operID,
					operID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;		
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			
			// The PKCS7 message is sent as text, measured in HisuDataCharacterSet's charset.
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagPKCS7Msg, PKCS7Msg,
					PKCS7Msg.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;		
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;	
			
			new HisuAPIUtil();
			
			String isSignDigest;
			// The same 1984-byte switch as the signing methods; the raw data itself is appended
			// later as a binary field.
			if (dataToSign.length<1984) {
	
	            isSignDigest = "0";
	            tmpBuf = fldPack.putFldIntoStr("isSignDigest", isSignDigest,
	                    isSignDigest.getBytes(HisuDataCharacterSet.getCharSetName()).length);
	            packageBuf += tmpBuf;
	            offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
	        }else{
	        	isSignDigest = "1";
	        	tmpBuf = fldPack.putFldIntoStr("isSignDigest", isSignDigest,
	                    isSignDigest.getBytes(HisuDataCharacterSet.getCharSetName()).length);
	            packageBuf += tmpBuf;
	            offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
	            
	            // The key is found from the PKCS7 message, so no IDs are needed in this branch.
	            HisuTSSCSignAPIResult pkret = downloadPKandCertificateByP7(PKCS7Msg);
	            String keyAlg = pkret.getProperties( "keyAlg");
	            String PK = pkret.getProperties( "PK");
	            
	            // This lookup's keyAlg is read with its own codes: "1" selects SHA1, "3" SHA256,
	            // and "20" SM3 with the public key.
	            if (keyAlg.equals("1")){
		            String SHA1 = HashArithmetic.SHA1(dataToSign);
		            tmpBuf = fldPack.putFldIntoStr("digest", SHA1,
		                    SHA1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		            packageBuf += tmpBuf;
		            offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
	            }else if(keyAlg.equals("3")){
	            	String SHA256 = HashArithmetic.SHA256(dataToSign);
		            tmpBuf = fldPack.putFldIntoStr("digest", SHA256,
		                    SHA256.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		            packageBuf += tmpBuf;
		            offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
	            }else if(keyAlg.equals("20")) {
	            	String sm3 = HashArithmetic.SM3(dataToSign, PK);
		            tmpBuf = fldPack.putFldIntoStr("digest", sm3,
		                    sm3.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		            packageBuf += tmpBuf;
		            offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length; 
	            }else{
	            	// any other algorithm falls back to SHA1
	            	String SHA1 = HashArithmetic.SHA1(dataToSign);
		            tmpBuf = fldPack.putFldIntoStr("digest", SHA1,
		                    SHA1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		            packageBuf += tmpBuf;
		            offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
	            }
	        }
		}else{
			// Seven fields: designID, nodeID, keyModelID, operID, PKCS7Msg, isSignDigest, data or
			// digest.
			tmpBuf = fldPack.printCStyle(3, 7);
			packageBuf += tmpBuf;
			offset += 3;
			
			// Unlike the "0000" branch, designID is packed with putFldIntoStr here.
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID,
					designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;		
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID,
					nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;		
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,
					keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;		
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagOperID, operID,
					operID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;		
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagPKCS7Msg, PKCS7Msg,
					PKCS7Msg.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;		
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;	
			
			new HisuAPIUtil();
			
			String isSignDigest;
			if (dataToSign.length<1984) {
	
	            isSignDigest = "0";
	            tmpBuf = fldPack.putFldIntoStr("isSignDigest", isSignDigest,
	                    isSignDigest.getBytes(HisuDataCharacterSet.getCharSetName()).length);
	            packageBuf += tmpBuf;
	            offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
	        }else{
	        	isSignDigest = "1";
	        	tmpBuf = fldPack.putFldIntoStr("isSignDigest", isSignDigest,
	                    isSignDigest.getBytes(HisuDataCharacterSet.getCharSetName()).length);
	            packageBuf += tmpBuf;
	            offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
	            
	            // A lookup by the three IDs with keyIndex -1 returns keyAlg and the public key.
	            HisuTSSCSignAPIResult pkret = downloadPKandCertificate(designID, nodeID, keyModelID,-1);
	            String keyAlg = pkret.getProperties( "keyAlg");
	            String PK = pkret.getProperties( "PK");
	            
	            // This lookup uses "0" for SHA1 and "1" for SM3; the method has no digestMode, so
	            // SHA256 is never chosen in this branch.
	            if (keyAlg.equals("0")) {
		            String SHA1 = HashArithmetic.SHA1(dataToSign);
		            tmpBuf = fldPack.putFldIntoStr("digest", SHA1,
		                    SHA1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		            packageBuf += tmpBuf;
		            offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
	            }else if(keyAlg.equals("1")) {
	            	String sm3 = HashArithmetic.SM3(dataToSign, PK);
		            tmpBuf = fldPack.putFldIntoStr("digest", sm3,
		                    sm3.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		            packageBuf += tmpBuf;
		            offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length; 
	            }
	        }
		}
		// the raw data is appended as a binary field only when no digest is sent
		byte[] bitPackageBuf;
		if(dataToSign.length<1984) {
			// The binary data field is written with lenOfSignData as its length and appended after
			// the string part.
			byte[] tmpBitBuf = fldPack.putBitFldIntoStr(HisuServiceFldTagDef.confPackFldTagDataToSign, dataToSign,
					lenOfSignData);
			offset += tmpBitBuf.length;
			bitPackageBuf = new byte[packageBuf.getBytes("GBK").length+tmpBitBuf.length];
			System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
			System.arraycopy(tmpBitBuf, 0, bitPackageBuf, packageBuf.getBytes("GBK").length, tmpBitBuf.length);
		}else {
			bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
			System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
		}
		
		HisuCommWithHsm comm= null;
		if (loadConfigType == 1){
			comm = new HisuCommWithHsm(resourceBundle);
		}else if(loadConfigType == 2){
			comm = new HisuCommWithHsm(ip, port, hsmMsgLen,connTimeOut,connNum ,connType );
		}else if(loadConfigType == 3){
			comm = new HisuCommWithHsm(ipArray, portArray,hsmMsgLenArray ,ipArray.length,connTimeOut,connNum ,connType );
		}else{
			comm = new HisuCommWithHsm(confFile);
		}
	    // Sends with the GBK-specific variant of the exchange, unlike most methods here.
	    MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytesByGBK(bitPackageBuf, bitPackageBuf.length);
	    if (ret.getRetCode() >0){
	    	
	    	// Both DN and SN are read with the GBK-specific reader, only for a positive code.
	    	String DN = fldPack.readFldFromStrByGBK(ret.getRetStr(), ret.getRetCode(),
                    HisuServiceFldTagDef.confPackFldTagDN);
            result.setCertDN(DN);

            String SN = fldPack.readFldFromStrByGBK(ret.getRetStr(), ret.getRetCode(),
                    HisuServiceFldTagDef.confPackFldTagSN);
            result.setCertSN(SN);
        }
	    result.setErrCode(ret.getRetCode());
	    result.setErrMsg(ret.getRetErrMsg());
	    return result;
	}

    /*
     * Assembles signing and signature-verification requests, sends them to
     * the HSM and reads the results back.
     */



	public HisuTSSCSignAPIResult detachVerifySignHash(String digest, String PKCS7Msg,
													  String operID, String designID,
													  String nodeID, String keyModelID)
			throws Exception
	{
		// Digest form of detachVerifySign: there is no lookup, isSignDigest is "1", and the
		// caller's Base64 digest goes as hex text last in both branches. The counts are 5 or 7, as
		// in detachVerifySign.
		HisuTSSCSignAPIResult result = new HisuTSSCSignAPIResult() ;
		HisuServiceFldPack fldPack=new HisuServiceFldPack();

		String packageBuf=new String(); //请求报文报体
		int offset=0;
		String tmpBuf=null;


		packageBuf += appID;
		offset += appID.length();

		packageBuf +="000090061";
		offset += 9;

		// Only "0000" takes the short form; any other operID sends the three key IDs as well.
		if (operID.equals("0000"))
		{
			//请求报文域个数( 3个字节)
			packageBuf += fldPack.printCStyle(3, 5);
			offset+=3;
			// Five fields in this branch: designID, operID, PKCS7Msg, isSignDigest, digest.
			tmpBuf = fldPack.
					putFldIntoStrAllowBlank(HisuServiceFldTagDef.conPackFldTagDesignID,
							designID, designID.getBytes( HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName()).length;

			//业务类型
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagOperID,
									operID,operID.getBytes( HisuDataCharacterSet.getCharSetName()).length
									);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName()).length;
			tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagPKCS7Msg,
					PKCS7Msg, PKCS7Msg.getBytes( HisuDataCharacterSet.getCharSetName()).length
			);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName()).length;
			
			new HisuAPIUtil();
			
			// Always "1", because only a digest is sent.
			String isSignDigest = "1";
			tmpBuf = fldPack.putFldIntoStr("isSignDigest", isSignDigest,
					isSignDigest.getBytes( HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName()).length;

			// Example: a 28-character Base64 SHA1 digest becomes 40 hex characters.
			String digest16H = HisuStrFunGrp.bcdhex_to_aschex( HisuStrFunGrp.base64Decode(digest.getBytes())) ;
			tmpBuf = fldPack.putFldIntoStr("digest", digest16H,
					digest16H.getBytes( HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName()).length;
		}
		else
		{
			//请求报文域个数( 3个字节)
			packageBuf += fldPack.printCStyle(3, 7);
			offset+=3;

			// Seven fields in this branch: designID, nodeID, keyModelID, operID, PKCS7Msg,
			// isSignDigest, digest.
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID,
					designID, designID.getBytes( HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName()).length;

			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID,
					nodeID , nodeID.getBytes( HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName()).length;

			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID,
					keyModelID,
					keyModelID.getBytes( HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName()).length;

			//业务类型
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagOperID,
					operID,
					operID.getBytes( HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName()).length;

			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagPKCS7Msg,
					PKCS7Msg,
					PKCS7Msg.getBytes( HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName()).length;
			
			//isSignDigest
			String isSignDigest = "1" ;
			tmpBuf = fldPack.putFldIntoStr("isSignDigest", isSignDigest,
					isSignDigest.getBytes( HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName()).length;

			// The same Base64-to-hex conversion as in the short branch.
			String digest16H = HisuStrFunGrp.bcdhex_to_aschex( HisuStrFunGrp.base64Decode(digest.getBytes()) ) ;
			tmpBuf = fldPack.putFldIntoStr("digest", digest16H,
					digest16H.getBytes( HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName()).length;
		}


		//请求报文缓冲字符串转字节串
		byte b_packageBuf[] = new byte[packageBuf.getBytes("GBK").length];
		// Only text fields here, so the GBK copy is the whole request.
		System.arraycopy(packageBuf.getBytes("GBK"),
				0,
				b_packageBuf,
				0,
				packageBuf.getBytes("GBK").length);

		HisuCommWithHsm comm = null;

		if ( loadConfigType == 1 ) {
			comm = new HisuCommWithHsm( resourceBundle ) ;
		} else if ( loadConfigType == 2 ){
			comm = new HisuCommWithHsm(ip,port,hsmMsgLen,connTimeOut,connNum,connType);
		} else if ( loadConfigType == 3 ) {
			comm = new HisuCommWithHsm(ipArray,portArray,hsmMsgLenArray,ipArray.length,connTimeOut,connNum,connType);
		} else {
			comm = new HisuCommWithHsm( confFile ) ;
		}
		// Uses the GBK-specific exchange, as detachVerifySign does.
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytesByGBK( b_packageBuf, b_packageBuf.length ) ;

		if(ret.getRetCode()>0) //无错误
		{
			//证书DN和SN
			String DN = fldPack.readFldFromStrByGBK(ret.getRetStr(),
					ret.getRetCode(),
					HisuServiceFldTagDef.confPackFldTagDN
			);
			// The DN and SN read from the reply identify the signing certificate.
			result.setCertDN(DN);
			String SN = fldPack.readFldFromStrByGBK(ret.getRetStr(),
					ret.getRetCode(),
					HisuServiceFldTagDef.confPackFldTagSN
			);
			result.setCertSN(SN);
		}

		//错误代码
		result.setErrCode(ret.getRetCode());
		//错误信息
		result.setErrMsg(ret.getRetErrMsg());

		return result;
	}



	/**
	 * 使用指定签名证书进行附加签名
	 * @param designID  签名证书号
	 * @param nodeID   节点号
	 * @param keyModelID   密钥模板号
	 * @param dataToSign   签名数据
	 * @param lenOfSignData  签名数据长度
	 * @return  返回数据对象HisuTSSCSignAPIResult,如errCode大于0表示签名成功，sign为附加签名结果,errCode小于0表示错误，errMsg为错误信息
	 * @throws Exception
	 */
	public HisuTSSCSignAPIResult attachSign(String designID,String nodeID,String keyModelID,byte[] dataToSign,int lenOfSignData)throws Exception{
		// Produces an attached signature. The data always goes as a text field decoded with the
		// platform default charset, with no size switch and no digest. Five fields; on success the
		// PKCS7 message becomes sign.
		HisuTSSCSignAPIResult result = new HisuTSSCSignAPIResult() ;
		HisuServiceFldPack fldPack=new HisuServiceFldPack();

		String tmp = String.valueOf(lenOfSignData);
		String dataToSign1;
		// Decoding with the default charset means binary input is carried as text.
		dataToSign1 =new String(dataToSign);

		//查找证书方式 0代表按签名证书号查找 1代表按DN查找 2代表按SN查找
		String nameType = "0";
		// nameType "0" tells the service the key is named by the three IDs.
		String packageBuf=new String(); //请求报文报体
		int offset=0;
		String tmpBuf=null;

		packageBuf += appID;
		offset += appID.length();

		packageBuf +="000090071";
		offset += 9;

		//请求报文域个数( 3个字节)
		packageBuf += fldPack.printCStyle(3, 5);
		// Five fields: designID, nodeID, keyModelID, data, nameType.
		offset+=3;

		// The IDs are measured in HisuDataCharacterSet's charset.
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID,designID,designID.getBytes( HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID,nodeID,nodeID.getBytes( HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID,keyModelID,
				keyModelID.getBytes( HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName()).length;

		// The data field's length is lenOfSignData, not the string's byte count as for the ID
		// fields.
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagDataToSign, dataToSign1, lenOfSignData);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName()).length;

		// nameType is the last field.
		tmpBuf = fldPack.putFldIntoStr("nameType", nameType, nameType.getBytes( HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName()).length;

		//请求报文缓冲字符串转字节串
		byte b_packageBuf[] = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"),
				0,
				b_packageBuf,
				0,
				packageBuf.getBytes("GBK").length);

		//新建HSM通信对象
		HisuCommWithHsm comm = null;
		if ( loadConfigType == 1 ) {
			comm = new HisuCommWithHsm( resourceBundle ) ;
		} else if ( loadConfigType == 2 ){
			comm = new HisuCommWithHsm(ip,port,hsmMsgLen,connTimeOut,connNum,connType);
		} else if ( loadConfigType == 3 ) {
			comm = new HisuCommWithHsm(ipArray,portArray,hsmMsgLenArray,ipArray.length,connTimeOut,connNum,connType);
		} else {
			comm = new HisuCommWithHsm( confFile ) ;
		}

		//执行HSM通信服务
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes( b_packageBuf, b_packageBuf.length ) ;

		// The attached signature is read under the PKCS7 tag only for a positive code.
		if(ret.getRetCode()>0) //无错误
		{

			//解析公共包
			//附加签名结果
			String PKCS7Msg = fldPack.readFldFromStr(ret.getRetStr(),
					ret.getRetCode(),
					HisuServiceFldTagDef.conPackFldTagPKCS7Msg);
			result.setSign(PKCS7Msg);
		}

		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());

        return result;
    }


	/**
	 * 使用指定签名证书进行附加签名
	 * @param DN 签名证书DN
	 * @param dataToSign  签名原文
	 * @param lenOfSignData 签名原文长度
	 * @return 返回数据对象HisuTSSCSignAPIResult,如errCode大于0表示签名成功，sign为附加签名结果,errCode小于0表示错误，errMsg为错误信息
	 * @throws Exception
	 */
	public HisuTSSCSignAPIResult attachSignByDN(String DN,byte[] dataToSign,int lenOfSignData)throws Exception{
		// Attached signature with the key named by certificate DN: three fields (DN, data,
		// nameType) and no size switch.
		HisuTSSCSignAPIResult result = new HisuTSSCSignAPIResult() ;
		HisuServiceFldPack fldPack=new HisuServiceFldPack();

		String tmp = String.valueOf(lenOfSignData);
		String dataToSign1;
		// Decoded with the default charset and sent whole, whatever its size.
		dataToSign1 =new String(dataToSign);

		//查找证书方式 0代表按签名证书号查找 1代表按DN查找 2代表按SN查找
		String nameType = "1";
		String packageBuf=new String(); //请求报文报体
		int offset=0;
		String tmpBuf=null;

		packageBuf += appID;
		offset += appID.length();

		packageBuf +="000090071";
		offset += 9;



		//请求报文域个数( 3个字节)
		packageBuf += fldPack.printCStyle(3, 3);
		offset+=3;

		//签名证书dn
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagDN,DN,DN.getBytes( HisuDataCharacterSet.getCharSetName()).length);
		// The DN comes first, measured in HisuDataCharacterSet's charset.
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName()).length;

		//签名数据
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagDataToSign, dataToSign1, lenOfSignData);
		// The data length is lenOfSignData, as in attachSign.
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName()).length;

		//查找证书方式
		tmpBuf = fldPack.putFldIntoStr("nameType", nameType, nameType.getBytes( HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName()).length;

		//请求报文缓冲字符串转字节串
		byte b_packageBuf[] = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"),
				0,
				b_packageBuf,
				0,
				packageBuf.getBytes("GBK").length);

		//新建HSM通信对象
		HisuCommWithHsm comm = null;
		if ( loadConfigType == 1 ) {
			comm = new HisuCommWithHsm( resourceBundle ) ;
		} else if ( loadConfigType == 2 ){
			comm = new HisuCommWithHsm(ip,port,hsmMsgLen,connTimeOut,connNum,connType);
		} else if ( loadConfigType == 3 ) {
			comm = new HisuCommWithHsm(ipArray,portArray,hsmMsgLenArray,ipArray.length,connTimeOut,connNum,connType);
		} else {
			comm = new HisuCommWithHsm( confFile ) ;
		}

		//执行HSM通信服务
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes( b_packageBuf, b_packageBuf.length ) ;

		// The PKCS7 message is read only on success.
		if(ret.getRetCode()>0) //无错误
		{
			//解析公共包
			//附加签名结果
			String PKCS7Msg = fldPack.readFldFromStr(ret.getRetStr(),
					ret.getRetCode(),
					HisuServiceFldTagDef.conPackFldTagPKCS7Msg);
			result.setSign(PKCS7Msg);
		}


		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());

		return result;

	}



	/**
	 * 使用指定签名证书进行附加签名
	 * @param SN 签名证书SN
	 * @param dataToSign  签名原文
	 * @param lenOfSignData 签名原文长度
	 * @return 返回数据对象HisuTSSCSignAPIResult,如errCode大于0表示签名成功，sign为附加签名结果,errCode小于0表示错误，errMsg为错误信息
	 * @throws Exception
	 */
	public HisuTSSCSignAPIResult attachSignBySN(String SN,byte[] dataToSign,int lenOfSignData)throws Exception{
		// Attached signature with the key named by serial number: three fields (SN, data,
		// nameType) and no size switch.
		HisuTSSCSignAPIResult result = new HisuTSSCSignAPIResult() ;
		HisuServiceFldPack fldPack=new HisuServiceFldPack();

		String tmp = String.valueOf(lenOfSignData);
		String dataToSign1;
		// Decoded with the default charset and sent whole.
		dataToSign1 =new String(dataToSign);

		//查找证书方式 0代表按签名证书号查找 1代表按DN查找 2代表按SN查找
		String nameType = "2";
		String packageBuf=new String(); //请求报文报体
		int offset=0;
		String tmpBuf=null;

		packageBuf += appID;
		offset += appID.length();

		packageBuf += "000090071";
		offset += 9;

		//请求报文域个数( 3个字节)
		packageBuf += fldPack.printCStyle(3, 3);
		offset += 3;

		//签名证书SN
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagSN,SN,SN.getBytes( HisuDataCharacterSet.getCharSetName()).length);
		// The serial number comes first, followed by the data and nameType "2".
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName()).length;

		//签名数据
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagDataToSign, dataToSign1, lenOfSignData);
		// The data length is taken from lenOfSignData.
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName()).length;

		//查找证书方式
		tmpBuf = fldPack.putFldIntoStr("nameType", nameType, nameType.getBytes( HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName()).length;

		//请求报文缓冲字符串转字节串
		byte b_packageBuf[] = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"),
				0,
				b_packageBuf,
				0,
				packageBuf.getBytes("GBK").length);
		//新建HSM通信对象
		HisuCommWithHsm comm = null;
		if ( loadConfigType == 1 ) {
			comm = new HisuCommWithHsm( resourceBundle ) ;
		} else if ( loadConfigType == 2 ){
			comm = new HisuCommWithHsm(ip,port,hsmMsgLen,connTimeOut,connNum,connType);
		} else if ( loadConfigType == 3 ) {
			comm = new HisuCommWithHsm(ipArray,portArray,hsmMsgLenArray,ipArray.length,connTimeOut,connNum,connType);
		} else {
			comm = new HisuCommWithHsm( confFile ) ;
		}

		//执行HSM通信服务
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes( b_packageBuf, b_packageBuf.length ) ;

		// The PKCS7 message is read only on success.
		if(ret.getRetCode()>0) //无错误
		{
			//解析公共包
			//附加签名结果
			String PKCS7Msg = fldPack.readFldFromStr(ret.getRetStr(),
					ret.getRetCode(),
					HisuServiceFldTagDef.conPackFldTagPKCS7Msg);
			result.setSign(PKCS7Msg);
		}


		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());

		return result;

	}


	
	/**
	 * Verifies an attached PKCS7 message. When operID is "0000" only the message and operID are
	 * sent; otherwise the design, node and key model IDs follow them. On success the signer's DN
	 * and SN are read with the plain reader, not the GBK one that detachVerifySign uses.
	 */
	public HisuTSSCSignAPIResult attachVerifySign(String PKCS7Msg,String operID,String designID,String nodeID,String keyModelID) throws Exception { 
		HisuTSSCSignAPIResult result = new HisuTSSCSignAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String packageBuf=new String();
		//import para and public deal
		int offset=0;
		
		//app id as external flag
		packageBuf+=this.appID;
		offset+=this.appID.length();
		
		//functionID
		packageBuf+="000090081";
		// The service code follows the appID directly, as in every package.
		offset+=9;		
	    // Only the exact string "0000" selects the two-field form.
	    if(operID.equals("0000")){
	    	//field count
			packageBuf+=fldPack.printCStyle(3, 2);//3 digits, 2 fields
			offset+=3;
			//input and out put para
			//input flag
			String tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagPKCS7Msg, PKCS7Msg,PKCS7Msg.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf+=tmpBuf;
			offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			
			tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagOperID, operID,operID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf+=tmpBuf;
			offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
	    }
	    else
	    {
	    	//field count
			packageBuf+=fldPack.printCStyle(3, 5);//3 digits, 5 fields
			// Five fields: PKCS7Msg, operID, designID, nodeID, keyModelID.
			offset+=3;
			//input and out put para
			//input flag
			String tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagPKCS7Msg, PKCS7Msg,PKCS7Msg.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf+=tmpBuf;
			offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagOperID, operID,operID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf+=tmpBuf;
			offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID,designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf+=tmpBuf;
			offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID,nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf+=tmpBuf;
			offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf+=tmpBuf;
			offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
	    }
	  	
		// Only text fields here, so the GBK copy is the whole request.
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0,packageBuf.getBytes("GBK").length);
		MyTcpIPResult ret=null;
		HisuCommWithHsm comm =null;
		if(this.loadConfigType==1)
			comm=new HisuCommWithHsm(this.resourceBundle);
		else if(this.loadConfigType==2)
			comm=new HisuCommWithHsm(this.ip,this.port,this.hsmMsgLen,this.connTimeOut,this.connNum,this.connType);
		else if(this.loadConfigType==3)
			comm=new HisuCommWithHsm(this.ipArray,this.portArray,this.hsmMsgLenArray,this.ipArray.length,this.connTimeOut,this.connNum,this.connType);
		else
			comm=new HisuCommWithHsm(this.confFile);		
		
		// Uses the standard exchange, not the GBK variant.
		ret=comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		if(ret.getRetCode()>0)
		{
			// DN and SN are read only for a positive code.
			String DN = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),HisuServiceFldTagDef.confPackFldTagDN);
			result.setCertDN(DN);
			String SN = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),HisuServiceFldTagDef.confPackFldTagSN);	
			result.setCertSN(SN);
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());	
		return result;		
	}

	
	/**
	 * Builds a digital envelope for plainData with the key named by the three IDs. Six fields;
	 * plainData is decoded with the default charset and written with lenOfPlainData as its length.
	 * The reply's cipher-data field is returned.
	 */
	public HisuTSSCSignAPIResult makeEnvelope(String designID,String nodeID,String keyModelID,int encFlag,byte[] plainData,int lenOfPlainData) throws Exception { 
		HisuTSSCSignAPIResult result = new HisuTSSCSignAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String encFlag1=String.valueOf(encFlag);
		String lenOfPlainData1=String.valueOf(lenOfPlainData);
		// The plain data is carried as text, so binary input goes through default-charset
		// decoding.
		String plainData1=new String(plainData);
		String nameType="0";	
		
		String packageBuf=new String();
		//import para and public deal
		int offset=0;
		
		//app id as external flag
		packageBuf+=this.appID;
		offset+=this.appID.length();
		
		//functionID
		packageBuf+="000090091";
		offset+=9;
		
		//field count
		packageBuf+=fldPack.printCStyle(3, 6);//3 digits
		// Six fields: designID, nodeID, keyModelID, encFlag, plainData, nameType.
		offset+=3;
		
		//input and out put para
		//input flag
		String tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID,designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID,nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// encFlag is sent as decimal text; for example, 1 becomes "1".
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagEncFlag, encFlag1,encFlag1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// The length is lenOfPlainData, not the byte count of the decoded string.
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagPlainData, plainData1,lenOfPlainData);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf=fldPack.putFldIntoStr("nameType", nameType,nameType.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0,packageBuf.getBytes("GBK").length);
		MyTcpIPResult ret=null;
		HisuCommWithHsm comm =null;
		if(this.loadConfigType==1)
			comm=new HisuCommWithHsm(this.resourceBundle);
		else if(this.loadConfigType==2)
			comm=new HisuCommWithHsm(this.ip,this.port,this.hsmMsgLen,this.connTimeOut,this.connNum,this.connType);
		else if(this.loadConfigType==3)
			comm=new HisuCommWithHsm(this.ipArray,this.portArray,this.hsmMsgLenArray,this.ipArray.length,this.connTimeOut,this.connNum,this.connType);
		else
			comm=new HisuCommWithHsm(this.confFile);		
		
		// The request is sent, and the cipher data is read only on success.
		ret=comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		if(ret.getRetCode()>0)
		{
			// The envelope comes back as text under the cipher-data tag.
			String cipherData = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),HisuServiceFldTagDef.confPackFldTagCipherData);
			result.setCipherData(cipherData);
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());	
		return result;		
	}

	
	/**
	 * Envelope with the key named by certificate DN: four fields (DN, encFlag, plainData, nameType
	 * "1").
	 */
	public HisuTSSCSignAPIResult makeEnvelopeByDN(String DN,int encFlag,byte[] plainData,int lenOfPlainData) throws Exception { 
		HisuTSSCSignAPIResult result = new HisuTSSCSignAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String encFlag1=String.valueOf(encFlag);
		String lenOfPlainData1=String.valueOf(lenOfPlainData);
		String plainData1=new String(plainData);
		String nameType="1";	
		
		String packageBuf=new String();
		//import para and public deal
		int offset=0;
		
		//app id as external flag
		packageBuf+=this.appID;
		offset+=this.appID.length();
		
		//functionID
		packageBuf+="000090091";
		offset+=9;
		
		//field count
		packageBuf+=fldPack.printCStyle(3, 4);//3 digits
		offset+=3;
		
		//input and out put para
		//input flag
		String tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagDN, DN,DN.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagEncFlag, encFlag1,encFlag1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// plainData is written with lenOfPlainData as its length.
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagPlainData, plainData1,lenOfPlainData);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf=fldPack.putFldIntoStr("nameType", nameType,nameType.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0,packageBuf.getBytes("GBK").length);
		MyTcpIPResult ret=null;
		HisuCommWithHsm comm =null;
		if(this.loadConfigType==1)
			comm=new HisuCommWithHsm(this.resourceBundle);
		else if(this.loadConfigType==2)
			comm=new HisuCommWithHsm(this.ip,this.port,this.hsmMsgLen,this.connTimeOut,this.connNum,this.connType);
		else if(this.loadConfigType==3)
			comm=new HisuCommWithHsm(this.ipArray,this.portArray,this.hsmMsgLenArray,this.ipArray.length,this.connTimeOut,this.connNum,this.connType);
		else
			comm=new HisuCommWithHsm(this.confFile);		
		
		// The cipher data is read only for a positive code.
		ret=comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		if(ret.getRetCode()>0)
		{
			String cipherData = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),HisuServiceFldTagDef.confPackFldTagCipherData);
			result.setCipherData(cipherData);
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());	
		return result;	
	}

	
	/**
	 * Envelope with the key named by serial number: four fields (SN, encFlag, plainData, nameType
	 * "2").
	 */
	public HisuTSSCSignAPIResult makeEnvelopeBySN(String SN,int encFlag,byte[] plainData,int lenOfPlainData) throws Exception {
		HisuTSSCSignAPIResult result = new HisuTSSCSignAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String encFlag1=String.valueOf(encFlag);
		String lenOfPlainData1=String.valueOf(lenOfPlainData);
		String plainData1=new String(plainData);
		String nameType="2";	
		
		String packageBuf=new String();
		//import para and public deal
		int offset=0;
		
		//app id as external flag
		packageBuf+=this.appID;
		offset+=this.appID.length();
		
		//functionID
		packageBuf+="000090091";
		offset+=9;
		
		//field count
		packageBuf+=fldPack.printCStyle(3, 4);//3 digits
		offset+=3;
		
		//input and out put para
		//input flag
		String tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagSN, SN,SN.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagEncFlag, encFlag1,encFlag1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// plainData is written with lenOfPlainData as its length.
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagPlainData, plainData1,lenOfPlainData);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf=fldPack.putFldIntoStr("nameType", nameType,nameType.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0,packageBuf.getBytes("GBK").length);
		MyTcpIPResult ret=null;
		HisuCommWithHsm comm =null;
		if(this.loadConfigType==1)
			comm=new HisuCommWithHsm(this.resourceBundle);
		else if(this.loadConfigType==2)
			comm=new HisuCommWithHsm(this.ip,this.port,this.hsmMsgLen,this.connTimeOut,this.connNum,this.connType);
		else if(this.loadConfigType==3)
			comm=new HisuCommWithHsm(this.ipArray,this.portArray,this.hsmMsgLenArray,this.ipArray.length,this.connTimeOut,this.connNum,this.connType);
		else
			comm=new HisuCommWithHsm(this.confFile);		
		
		// The cipher data is read only for a positive code.
		ret=comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		if(ret.getRetCode()>0)
		{
			String cipherData = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),HisuServiceFldTagDef.confPackFldTagCipherData);
			result.setCipherData(cipherData);
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());	
		return result;		
	}

	
	/**
	 * Opens an envelope with the key named by the three IDs; the reply's plain-data field is
	 * returned as text.
	 */
	public HisuTSSCSignAPIResult decryptEnvelope(String designID,String nodeID,String keyModelID,String cipherData) throws Exception { 
		HisuTSSCSignAPIResult result = new HisuTSSCSignAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String nameType="0";	
		
		String packageBuf=new String();
		//import para and public deal
		int offset=0;
		
		//app id as external flag
		packageBuf+=this.appID;
		offset+=this.appID.length();
		
		//functionID
		packageBuf+="000090101";
		offset+=9;
		
		//field count
		packageBuf+=fldPack.printCStyle(3, 5);//3 digits
		// Five fields: designID, nodeID, keyModelID, cipherData, nameType.
		offset+=3;
		
		//input and out put para
		//input flag
		String tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID,designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID,nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// The envelope is sent as text, measured in HisuDataCharacterSet's charset.
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagCipherData, cipherData,cipherData.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf=fldPack.putFldIntoStr("nameType", nameType,nameType.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0,packageBuf.getBytes("GBK").length);
		MyTcpIPResult ret=null;
		HisuCommWithHsm comm =null;
		if(this.loadConfigType==1)
			comm=new HisuCommWithHsm(this.resourceBundle);
		else if(this.loadConfigType==2)
			comm=new HisuCommWithHsm(this.ip,this.port,this.hsmMsgLen,this.connTimeOut,this.connNum,this.connType);
		else if(this.loadConfigType==3)
			comm=new HisuCommWithHsm(this.ipArray,this.portArray,this.hsmMsgLenArray,this.ipArray.length,this.connTimeOut,this.connNum,this.connType);
		else
			comm=new HisuCommWithHsm(this.confFile);		
		
		// The request is sent, and the plain data is read only on success.
		ret=comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		if(ret.getRetCode()>0)
		{
			// The plain data comes back as a string, not as bytes.
			String plainData = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),HisuServiceFldTagDef.confPackFldTagPlainData);
			result.setPlainData(plainData);
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());	
		return result;		
	}



  /**
   * Opens an envelope with the key named by DN: three fields (DN, cipherData, nameType "1").
   */
  public HisuTSSCSignAPIResult decryptEnvelopeByDN(String DN, String cipherData)
    throws Exception
  {
    HisuTSSCSignAPIResult result = new HisuTSSCSignAPIResult();
    HisuServiceFldPack fldPack = new HisuServiceFldPack();
    int offset = 0;String nameType = "1";
    String packageBuf = new String();
    packageBuf = packageBuf + this.appID;offset += this.appID.length();
    packageBuf = packageBuf + "000090101";offset += 9;
    // Three fields follow the header.
    packageBuf = packageBuf + fldPack.printCStyle(3, 3);offset += 3;

    String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagDN, DN, DN
      .getBytes(HisuDataCharacterSet.getCharSetName()).length);
    packageBuf = packageBuf + tmpBuf;
    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

    // The envelope text follows the DN.
    tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagCipherData, cipherData, cipherData.getBytes(HisuDataCharacterSet.getCharSetName()).length);
    packageBuf = packageBuf + tmpBuf;offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

    tmpBuf = fldPack.putFldIntoStr("nameType", nameType, nameType.getBytes(HisuDataCharacterSet.getCharSetName()).length);
    packageBuf = packageBuf + tmpBuf;offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

    byte[] bitPackageBuf = new byte[packageBuf
      .getBytes("GBK").length];
    System.arraycopy(packageBuf
      .getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf
      .getBytes("GBK").length);
    HisuCommWithHsm comm = null;
    if (this.loadConfigType == 1)
    {
      comm = new HisuCommWithHsm(this.resourceBundle);
    }
    else if (this.loadConfigType == 2)
    {
      comm = new HisuCommWithHsm(this.ip, this.port, this.hsmMsgLen, this.connTimeOut, this.connNum, this.connType);
    }
    else if (this.loadConfigType == 3) {
      comm = new HisuCommWithHsm(this.ipArray, this.portArray, this.hsmMsgLenArray, this.ipArray.length, this.connTimeOut, this.connNum, this.connType);
    }
    else {
      comm = new HisuCommWithHsm(this.confFile);
    }
    // The plain data is read only for a positive code.
    MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
    if (ret.getRetCode() > 0)
    {
      String plainData = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.confPackFldTagPlainData);

      result.setPlainData(plainData);
    }

    result.setErrCode(ret.getRetCode());
    result.setErrMsg(ret.getRetErrMsg());
    return result;
  }


  /**
   * Opens an envelope with the key named by serial number: three fields (SN, cipherData, nameType
   * "2").
   */
  public HisuTSSCSignAPIResult decryptEnvelopeBySN(String SN, String cipherData)
    throws Exception
  {
    HisuTSSCSignAPIResult result = new HisuTSSCSignAPIResult();
    HisuServiceFldPack fldPack = new HisuServiceFldPack();
    int offset = 0;String nameType = "2";
    String packageBuf = new String();
    packageBuf = packageBuf + this.appID;offset += this.appID.length();
    packageBuf = packageBuf + "000090101";offset += 9;
    // Three fields follow the header.
    packageBuf = packageBuf + fldPack.printCStyle(3, 3);offset += 3;

    String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagSN, SN, SN
      .getBytes(HisuDataCharacterSet.getCharSetName()).length);
    packageBuf = packageBuf + tmpBuf;
    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

    // The envelope text follows the serial number.
    tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagCipherData, cipherData, cipherData.getBytes(HisuDataCharacterSet.getCharSetName()).length);
    packageBuf = packageBuf + tmpBuf;offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

    tmpBuf = fldPack.putFldIntoStr("nameType", nameType, nameType.getBytes(HisuDataCharacterSet.getCharSetName()).length);
    packageBuf = packageBuf + tmpBuf;offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

    byte[] bitPackageBuf = new byte[packageBuf
      .getBytes("GBK").length];
    System.arraycopy(packageBuf
      .getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf
      .getBytes("GBK").length);

    HisuCommWithHsm comm = null;
    if (this.loadConfigType == 1)
    {
      comm = new HisuCommWithHsm(this.resourceBundle);
    }
    else if (this.loadConfigType == 2)
    {
      comm = new HisuCommWithHsm(this.ip, this.port, this.hsmMsgLen, this.connTimeOut, this.connNum, this.connType);
    }
    else if (this.loadConfigType == 3) {
      comm = new HisuCommWithHsm(this.ipArray, this.portArray, this.hsmMsgLenArray, this.ipArray.length, this.connTimeOut, this.connNum, this.connType);
    }
    else {
      comm = new HisuCommWithHsm(this.confFile);
    }
    // The plain data is read only for a positive code.
    MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
    if (ret.getRetCode() > 0)
    {
      String plainData = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.confPackFldTagPlainData);

      result.setPlainData(plainData);
    }

    result.setErrCode(ret.getRetCode());
    result.setErrMsg(ret.getRetErrMsg());
    return result;
  }


  /**
   * Stores a certificate for the key named by design, node and key model IDs plus an index. On
   * success the reply's DN and SN are put into the result's properties under "DN" and "SN". No
   * nameType field is sent.
   */
  public HisuTSSCSignAPIResult savePKandCertificate(String designID, String nodeID, String keyModelID, int keyIndex, String cerData)
    throws Exception
  {
    HisuTSSCSignAPIResult result = new HisuTSSCSignAPIResult();
    HisuServiceFldPack fldPack = new HisuServiceFldPack();
    int offset = 0;
    // The key index is sent as decimal text; for example, -1 becomes "-1" with length 2.
    String keyIndex1 = String.valueOf(keyIndex);
    String packageBuf = new String();
    packageBuf = packageBuf + this.appID;offset += this.appID.length();
    packageBuf = packageBuf + "000090111";offset += 9;
    // Five fields: designID, nodeID, keyModelID, keyIndex, cerData.
    packageBuf = packageBuf + fldPack.printCStyle(3, 5);offset += 3;

    String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
    packageBuf = packageBuf + tmpBuf;
    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

    tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID
      .getBytes(HisuDataCharacterSet.getCharSetName()).length);
    packageBuf = packageBuf + tmpBuf;
    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

    tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
    packageBuf = packageBuf + tmpBuf;
    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

    // The key index follows the three IDs.
    tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex, keyIndex1, keyIndex1
      .getBytes(HisuDataCharacterSet.getCharSetName()).length);
    packageBuf = packageBuf + tmpBuf;
    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

    // The certificate data is sent under the literal tag "cerData", the same name that the lookup
    // methods read back.
    tmpBuf = fldPack.putFldIntoStr("cerData", cerData, cerData.getBytes(HisuDataCharacterSet.getCharSetName()).length);
    packageBuf = packageBuf + tmpBuf;offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

    byte[] bitPackageBuf = new byte[packageBuf
      .getBytes("GBK").length];
    System.arraycopy(packageBuf
      .getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf
      .getBytes("GBK").length);
    HisuCommWithHsm comm = null;
    if (this.loadConfigType == 1)
    {
      comm = new HisuCommWithHsm(this.resourceBundle);
    }
    else if (this.loadConfigType == 2)
    {
      comm = new HisuCommWithHsm(this.ip, this.port, this.hsmMsgLen, this.connTimeOut, this.connNum, this.connType);
    }
    else if (this.loadConfigType == 3) {
      comm = new HisuCommWithHsm(this.ipArray, this.portArray, this.hsmMsgLenArray, this.ipArray.length, this.connTimeOut, this.connNum, this.connType);
    }
    else {
      comm = new HisuCommWithHsm(this.confFile);
    }
    // The request is sent; DN and SN are read only on success.
    MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
    if (ret.getRetCode() > 0)
    {
      // The results go into the properties map rather than the certDN and certSN setters used by
      // the verify methods.
      String DN = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.confPackFldTagDN);

      result.setProperties("DN", DN);

      String SN = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.confPackFldTagSN);

      result.setProperties("SN", SN);
    }

    result.setErrCode(ret.getRetCode());
    result.setErrMsg(ret.getRetErrMsg());
    return result;
  }


  /**
   * Looks up a key's public key, algorithm and certificate details by the three IDs and an index.
   * The signing and verifying methods call it with keyIndex -1 and read "keyAlg" and "PK". PK and
   * keyAlg are read outside any try block, so an exception while reading them ends the method; the
   * six other fields are each read in their own try block and skipped with a log line.
   */
  public HisuTSSCSignAPIResult downloadPKandCertificate(String designID, String nodeID, String keyModelID, int keyIndex)
    throws Exception
  {
    HisuTSSCSignAPIResult result = new HisuTSSCSignAPIResult();
    HisuServiceFldPack fldPack = new HisuServiceFldPack();
    int offset = 0;
    // nameType "0" marks lookup by the three IDs.
    String keyIndex1 = String.valueOf(keyIndex);String nameType = "0";
    String packageBuf = new String();
    packageBuf = packageBuf + this.appID;offset += this.appID.length();
    packageBuf = packageBuf + "000090121";offset += 9;
    // Five fields: designID, nodeID, keyModelID, keyIndex, nameType.
    packageBuf = packageBuf + fldPack.printCStyle(3, 5);offset += 3;

    String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
    packageBuf = packageBuf + tmpBuf;
    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

    tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID
      .getBytes(HisuDataCharacterSet.getCharSetName()).length);
    packageBuf = packageBuf + tmpBuf;
    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

    tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
    packageBuf = packageBuf + tmpBuf;
    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

    // The index goes as decimal text; the internal callers pass -1.
    tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex, keyIndex1, keyIndex1
      .getBytes(HisuDataCharacterSet.getCharSetName()).length);
    packageBuf = packageBuf + tmpBuf;
    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

    // nameType comes last, after the index.
    tmpBuf = fldPack.putFldIntoStr("nameType", nameType, nameType.getBytes(HisuDataCharacterSet.getCharSetName()).length);
    packageBuf = packageBuf + tmpBuf;offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

    byte[] bitPackageBuf = new byte[packageBuf
      .getBytes("GBK").length];
    System.arraycopy(packageBuf
      .getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf
      .getBytes("GBK").length);
    HisuCommWithHsm comm = null;
    if (this.loadConfigType == 1)
    {
      comm = new HisuCommWithHsm(this.resourceBundle);
    }
    else if (this.loadConfigType == 2)
    {
      comm = new HisuCommWithHsm(this.ip, this.port, this.hsmMsgLen, this.connTimeOut, this.connNum, this.connType);
    }
    else if (this.loadConfigType == 3) {
      comm = new HisuCommWithHsm(this.ipArray, this.portArray, this.hsmMsgLenArray, this.ipArray.length, this.connTimeOut, this.connNum, this.connType);
    }
    else {
      comm = new HisuCommWithHsm(this.confFile);
    }
    // The request is sent, and all the property fields are read only for a positive code.
    MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
    if (ret.getRetCode() > 0)
    {
      // PK is read without a try block, so an exception here reaches the caller.
      String PK = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), "PK");

      result.setProperties("PK", PK);

      // The algorithm code read here is what the signing methods compare against "0" and "1".
      String keyAlg = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), "keyAlg");

      result.setProperties("keyAlg", keyAlg);
      // Each optional field is read in its own try block, so one unreadable field does not stop
      // the later ones from being copied.
      try
      {
        String cerData = "";
        cerData = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), "cerData");

        result.setProperties("cerData", cerData);
      } catch (Exception e) {
        logger.info("没有返回该域");
      }try {
        String DN = "";
        DN = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.confPackFldTagDN);

        result.setProperties("DN", DN);
      } catch (Exception e) {
        logger.info("没有返回该域");
      }try {
        String SN = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.confPackFldTagSN);

        result.setProperties("SN", SN);
      } catch (Exception e) {
        logger.info("没有返回该域");
      }try {
        String issuerName = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), "issuerName");

        result.setProperties("issuerName", issuerName);
      } catch (Exception e) {
        logger.info("没有返回该域");
      }try {
        String activeDate = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), "activeDate");

        result.setProperties("activeDate", activeDate);
      } catch (Exception e) {
        logger.info("没有返回该域");
      }try {
        String expiryDate = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), "expiryDate");

        result.setProperties("expiryDate", expiryDate);
      } catch (Exception e) {
        logger.info("没有返回该域");
      }
    }

    result.setErrCode(ret.getRetCode());
    result.setErrMsg(ret.getRetErrMsg());
    return result;
  }


  /**
   * Two-field lookup by DN with nameType "1". The property names are the same as in
   * downloadPKandCertificate, but PK is read after cerData and keyAlg comes last.
   */
  public HisuTSSCSignAPIResult downloadPKandCertificateByDN(String DN)
    throws Exception
  {
    HisuTSSCSignAPIResult result = new HisuTSSCSignAPIResult();
    HisuServiceFldPack fldPack = new HisuServiceFldPack();
    int offset = 0;
    String nameType = "1";
    String packageBuf = new String();
    packageBuf = packageBuf + this.appID;offset += this.appID.length();
    packageBuf = packageBuf + "000090121";offset += 9;
    // Two fields: DN and nameType.
    packageBuf = packageBuf + fldPack.printCStyle(3, 2);offset += 3;

    // The DN is measured in HisuDataCharacterSet's charset.
    String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagDN, DN, DN
      .getBytes(HisuDataCharacterSet.getCharSetName()).length);
    packageBuf = packageBuf + tmpBuf;
    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

    // nameType "1" marks lookup by DN.
    tmpBuf = fldPack.putFldIntoStr("nameType", nameType, nameType.getBytes(HisuDataCharacterSet.getCharSetName()).length);
    packageBuf = packageBuf + tmpBuf;
    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

    byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
    System.arraycopy(packageBuf
      .getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf
      .getBytes("GBK").length);
    HisuCommWithHsm comm = null;
    if (this.loadConfigType == 1)
    {
      comm = new HisuCommWithHsm(this.resourceBundle);
    }
    else if (this.loadConfigType == 2)
    {
      comm = new HisuCommWithHsm(this.ip, this.port, this.hsmMsgLen, this.connTimeOut, this.connNum, this.connType);
    }
    else if (this.loadConfigType == 3) {
      comm = new HisuCommWithHsm(this.ipArray, this.portArray, this.hsmMsgLenArray, this.ipArray.length, this.connTimeOut, this.connNum, this.connType);
    }
    else {
      comm = new HisuCommWithHsm(this.confFile);
    }
    // The reply is parsed only for a positive code.
    MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
    if (ret.getRetCode() > 0)
    {
      // cerData is optional; an exception while reading it is logged and the property stays unset.
      try {
        String cerData = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), "cerData");

        result.setProperties("cerData", cerData);
      } catch (Exception e) {
        logger.info("没有返回该域");
      }

      // PK is read without a try block, so an exception here leaves the method before keyAlg is
      // read.
      String PK = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), "PK");

      result.setProperties("PK", PK);
      try {
        String dn = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.confPackFldTagDN);

        result.setProperties("DN", dn);
      } catch (Exception e) {
        logger.info("没有返回该域");
      }try {
        String SN = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.confPackFldTagSN);

        result.setProperties("SN", SN);
      } catch (Exception e) {
        logger.info("没有返回该域");
      }try {
        String issuerName = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), "issuerName");

        result.setProperties("issuerName", issuerName);
      } catch (Exception e) {
        logger.info("没有返回该域");
      }try {
        String activeDate = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), "activeDate");

        result.setProperties("activeDate", activeDate);
      } catch (Exception e) {
        logger.info("没有返回该域");
      }try {
        String expiryDate = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), "expiryDate");

        result.setProperties("expiryDate", expiryDate);
      } catch (Exception e) {
        logger.info("没有返回该域");
      }

      // keyAlg is read last and without a try block, so it is set only if every earlier unguarded
      // read succeeded.
      String keyAlg = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), "keyAlg");

      result.setProperties("keyAlg", keyAlg);
    }

    result.setErrCode(ret.getRetCode());
    result.setErrMsg(ret.getRetErrMsg());
    return result;
  }


	
	/***
	 * 通过擎天卡的序列号或序列号主题名称来下载终端密钥(签名公钥)和终端密钥证书
	 * @param SN 擎天卡的序列号或序列号主题名称
	 * @return HisuTSSCSignAPIResult
	 * @throws Exception
	 */
	public HisuTSSCSignAPIResult downloadPKandCertificateBySN(String SN) throws Exception { 
		// Lookup by serial number with nameType "2". It reads the same properties as the DN
		// variant, in the same order.
		HisuTSSCSignAPIResult result = new HisuTSSCSignAPIResult();
		
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		
		// "2" marks lookup by serial number.
		String nameType = "2";
				 
		//建立业务报文
		String packageBuf = new String();
		 
		int offset = 0;
		 
		packageBuf = packageBuf + appID ; //appID
		offset = offset + appID.length();
		
		packageBuf = packageBuf + "000090121" ; //业务码
		offset = offset + 9;
		
		packageBuf = packageBuf + fldPack.printCStyle(  3, 2 ); //域值数量
		offset = offset + 3;
		
		//SN域属性
		String tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.confPackFldTagSN, SN, SN.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		// Two fields: SN, then nameType.
		packageBuf = packageBuf + tmpBuf ; //SN值
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
				
		//nameType域属性
		tmpBuf = fldPack.putFldIntoStr( "nameType", nameType, nameType.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf ; //域值
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		 		 
		//调用HSM服务 
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf , 0, packageBuf.getBytes("GBK").length);
		
		HisuCommWithHsm comm = null;
		
		if(loadConfigType==1){
			//通信 
			comm = new HisuCommWithHsm( resourceBundle );
		} else if(loadConfigType==2){
			//通信 
			comm = new HisuCommWithHsm( ip, port, hsmMsgLen, connTimeOut, connNum, connType );
		} else if(loadConfigType==3){
			//通信 
			comm = new HisuCommWithHsm( ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum, connType );
		} else {
			//通信 
			comm = new HisuCommWithHsm( confFile );
		}
		
		// The reply is parsed only for a positive code.
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);	
		if (ret.getRetCode()>0) {
			//解析返回报文
			try {
				String cerData = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), "cerData"); 
				result.setProperties("cerData", cerData);
			} catch(Exception e) {
				logger.info("没有返回该域");
			}
			
			// PK is read without a try block, between the guarded cerData read and the other
			// guarded reads.
			String PK = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), "PK"); 
			result.setProperties("PK", PK);  
			
			try {
				String dn = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.confPackFldTagDN);
				result.setProperties("DN", dn);
			} catch (Exception e) {
				logger.info("没有返回该域");
			}
			
			try {
				String sn = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.confPackFldTagSN);
				result.setProperties("SN", sn);
			}  catch (Exception e) {
				logger.info("没有返回该域");
			}
			
			try {
				String issuerName = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), "issuerName");
				result.setProperties("issuerName", issuerName);
			}  catch (Exception e) {
				logger.info("没有返回该域");
			}
			
			try {
				String activeDate = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), "activeDate");
				result.setProperties("activeDate", activeDate);
			}  catch (Exception e) {
				logger.info("没有返回该域");
			}
			
			try {
				String expiryDate = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), "expiryDate");
				result.setProperties("expiryDate", expiryDate);
			}  catch (Exception e) {
				logger.info("没有返回该域");
			}
			
			// keyAlg is the last read and is unguarded; the SN-based signing methods compare it
			// against "0" and "1".
			String keyAlg = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), "keyAlg"); 
			result.setProperties("keyAlg", keyAlg); 			 
			
		}
		result.setErrCode(ret.getRetCode()); 
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
	} 

	
	/***
	 * 通过擎天卡的PKCS7证书来下载终端密钥(签名公钥)和终端密钥证书
	 * @param P7 PKCS7证书数据
	 * @return HisuTSSCSignAPIResult
	 * @throws Exception
	 */
	public HisuTSSCSignAPIResult downloadPKandCertificateByP7(String P7) throws Exception { 
		// Lookup from a PKCS7 message with nameType "3": the message goes under the PKCS7 tag, and
		// the same properties are read back. detachVerifySign reads the keyAlg from this lookup
		// with its own code mapping.
		HisuTSSCSignAPIResult result = new HisuTSSCSignAPIResult();
		
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		
		// "3" marks lookup by PKCS7 message.
		String nameType = "3";
				 
		//建立业务报文
		String packageBuf = new String();
		 
		int offset = 0;
		 
		packageBuf = packageBuf + appID ; //appID
		offset = offset + appID.length();
		
		packageBuf = packageBuf + "000090121" ; //业务码
		offset = offset + 9;
		
		packageBuf = packageBuf + fldPack.printCStyle(3, 2 ); //域值数量
		offset = offset + 3;
		
		//PKCS7域属性
		String tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagPKCS7Msg, P7, P7.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		// Two fields: the PKCS7 message, then nameType.
		packageBuf = packageBuf + tmpBuf ; //PKCS7值
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
				
		//nameType域属性
		tmpBuf = fldPack.putFldIntoStr( "nameType", nameType, nameType.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf ; //域值
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		 		 
		//调用HSM服务 
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf , 0, packageBuf.getBytes("GBK").length);
		
		HisuCommWithHsm comm = null;
		
		if(loadConfigType==1){
			//通信 
			comm = new HisuCommWithHsm( resourceBundle );
		} else if(loadConfigType==2){
			//通信 
			comm = new HisuCommWithHsm( ip, port, hsmMsgLen, connTimeOut, connNum, connType );
		} else if(loadConfigType==3){
			//通信 
			comm = new HisuCommWithHsm( ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum, connType );
		} else {
			//通信 
			comm = new HisuCommWithHsm( confFile );
		}
		
		// The reply is parsed only for a positive code.
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);	
		if (ret.getRetCode()>0) {
			//解析返回报文 
			try {
				String cerData = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), "cerData");
				result.setProperties("cerData", cerData);
			} catch (Exception e) {
				logger.info("没有返回该域");
			}
			
			// PK is read unguarded, after the guarded cerData read.
			String PK = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), "PK"); 
			result.setProperties("PK", PK);  
			
			try {
				String dn = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.confPackFldTagDN);
				result.setProperties("DN", dn);
			} catch (Exception e) {
				logger.info("没有返回该域");
			}
			
			try {
				String sn = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.confPackFldTagSN);
				result.setProperties("SN", sn);
			} catch (Exception e) {
				logger.info("没有返回该域");
			}
			
			try {
				String issuerName = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), "issuerName");
				result.setProperties("issuerName", issuerName);
			} catch (Exception e) {
				logger.info("没有返回该域");
			}
			
			try {
				String activeDate = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), "activeDate");
				result.setProperties("activeDate", activeDate);
			} catch (Exception e) {
				logger.info("没有返回该域");
			}
			
			try {
				String expiryDate = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), "expiryDate");
				result.setProperties("expiryDate", expiryDate);
			} catch (Exception e) {
				logger.info("没有返回该域");
			}
			
			// keyAlg is read last; detachVerifySign reads "1", "3" and "20" from it.
			String keyAlg = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), "keyAlg"); 
			result.setProperties("keyAlg", keyAlg); 			 
		}
		
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
	} 

	  
	
	/***
	 * 使用公钥数据加密数据
	 * @param designID 项目设计者ID  
	 * @param nodeID 节点ID
	 * @param keyModelID 密钥组件ID
	 * @param keyIndex 密钥索引
	 * @param indataType 明文类型
	 * @param plainText 明文数据
	 * @param outdataType 密文类型
	 * @return HisuTSSCSignAPIResult
	 * @throws Exception
	 */
	public HisuTSSCSignAPIResult encryptDataByPK(String designID, String nodeID, String keyModelID, int keyIndex, int indataType, String plainText, int outdataType) throws Exception {
		// Encrypts text with the public key named by the three IDs and an index. indataType and
		// outdataType are sent as decimal text and their values are left to the service. Seven
		// fields; the reply's cipher text is returned.
		HisuTSSCSignAPIResult result = new HisuTSSCSignAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		
		// The three integers become decimal strings so they can be packed as text fields.
		String keyIndex1 = String.valueOf(keyIndex);
		String indataType1 = String.valueOf(indataType);
		String outdataType1 = String.valueOf(outdataType);
		
		//建立业务报文
		String packageBuf = new String();
		 
		int offset = 0;
		 
		packageBuf = packageBuf + appID ; //appID
		offset = offset + appID.length();
		
		packageBuf = packageBuf + "000014071" ; //业务码
		offset = offset + 9;
		
		packageBuf = packageBuf + fldPack.printCStyle(3, 7 ); //域值数量
		offset = offset + 3;
		
		//DesignID域属性
		String tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf ; //值
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//nodeID域属性
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf ; //值
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//keyModelID域属性
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf ; //值
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//keyIndex域属性
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagKeyIndex, keyIndex1, keyIndex1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf ; //值
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//indataType域属性
		tmpBuf = fldPack.putFldIntoStr( "indataType", indataType1, indataType1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		// indataType uses the literal tag "indataType", not a constant from HisuServiceFldTagDef.
		packageBuf = packageBuf + tmpBuf ; //值
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//plainText域属性
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagPlainText, plainText, plainText.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		// The plain text is already a String here and goes under the plain-text tag.
		packageBuf = packageBuf + tmpBuf ; //值
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//outdataType域属性
		tmpBuf = fldPack.putFldIntoStr( "outdataType", outdataType1, outdataType1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf ; //值
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//调用HSM服务 
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf , 0, packageBuf.getBytes("GBK").length);
		
		HisuCommWithHsm comm = null;
		
		if(loadConfigType==1){
			//通信 
			comm = new HisuCommWithHsm( resourceBundle );
		} else if(loadConfigType==2){
			//通信 
			comm = new HisuCommWithHsm( ip, port, hsmMsgLen, connTimeOut, connNum, connType );
		} else if(loadConfigType==3){
			//通信 
			comm = new HisuCommWithHsm( ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum, connType );
		} else {
			//通信 
			comm = new HisuCommWithHsm( confFile );
		}
		
		// The request is sent, and the cipher text is read only on success.
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		
		// Only the cipher-text field is read from the reply.
		if (ret.getRetCode()>0) {
			//解析返回报文
			String cipherText = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagCipherText); 
			result.setCipherText(cipherText);
		}
		
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
	}

	
	/***
	 * 使用私钥数据解密密文
	 * @param designID 项目设计者ID  
	 * @param nodeID 节点ID
	 * @param keyModelID 密钥组件ID
	 * @param keyIndex 密钥索引
	 * @param indataType 密文类型
	 * @param cipherText 密文数据
	 * @param outdataType 明文类型
	 * @return HisuTSSCSignAPIResult
	 * @throws Exception
	 */
	public HisuTSSCSignAPIResult decryptDataByVK(String designID, String nodeID, String keyModelID, int keyIndex, int indataType, String cipherText, int outdataType) throws Exception {
		// Decrypts text with the private key named by the three IDs and an index; seven fields
		// mirroring encryptDataByPK, with the reply's clear-text field returned.
		HisuTSSCSignAPIResult result = new HisuTSSCSignAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		
		// The integer parameters are sent as decimal text.
		String keyIndex1 = String.valueOf(keyIndex);
		String indataType1 = String.valueOf(indataType);
		String outdataType1 = String.valueOf(outdataType);
		
		//建立业务报文
		String packageBuf = new String();
		 
		int offset = 0;
		 
		packageBuf = packageBuf + appID ; //appID
		offset = offset + appID.length();
		
		packageBuf = packageBuf + "000014081" ; //业务码
		offset = offset + 9;
		
		packageBuf = packageBuf + fldPack.printCStyle(3, 7 ); //域值数量
		offset = offset + 3;
		
		String tmpBuf;
		
		//DesignID域属性
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf ; //值
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//nodeID域属性
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf ; //值
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//keyModelID域属性
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf ; //值
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//keyIndex域属性
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagKeyIndex, keyIndex1, keyIndex1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf ; //值
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//indataType域属性
		tmpBuf = fldPack.putFldIntoStr( "indataType", indataType1, indataType1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf ; //值
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//cipherText域属性
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagCipherText, cipherText, cipherText.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		// The cipher text is sent as text, measured in HisuDataCharacterSet's charset.
		packageBuf = packageBuf + tmpBuf ; //值
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//outdataType域属性
		tmpBuf = fldPack.putFldIntoStr( "outdataType", outdataType1, outdataType1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf ; //值
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//调用HSM服务 
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf , 0, packageBuf.getBytes("GBK").length);
		
		HisuCommWithHsm comm = null;
		
		if(loadConfigType==1){
			//通信 
			comm = new HisuCommWithHsm( resourceBundle );
		} else if(loadConfigType==2){
			//通信 
			comm = new HisuCommWithHsm( ip, port, hsmMsgLen, connTimeOut, connNum, connType );
		} else if(loadConfigType==3){
			//通信 
			comm = new HisuCommWithHsm( ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum, connType );
		} else {
			//通信 
			comm = new HisuCommWithHsm( confFile );
		}
		
		// The request is sent, and the clear text is read only on success.
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		
		// The result goes into clearText, not plainData.
		if (ret.getRetCode()>0) {
			String clearText = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagClearText); 
			result.setClearText(clearText);
		}
		
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
	} 


	
	/*
	 * 产生非对称密钥对
	 * @param encryptKeyName    加密密钥标识
	 * @param keysize           密钥长度
	 * @param keyType           密钥类型
	 * @return HisuTSSCSignAPIResult，成功时PK和keyValue中为返回的密钥
	 */
	public HisuTSSCSignAPIResult genAsymmetricKeyPair(String encryptKeyName,String keysize,String keyType)
	throws Exception
	{
			// Generates a key pair: key name, size and type go as three text fields with literal
			// tags. On success the public key goes to PK and the key-value field to keyValue.
			HisuTSSCSignAPIResult result = new HisuTSSCSignAPIResult();
			HisuServiceFldPack fldPack = new HisuServiceFldPack();		
		  	String packageBuf = new String();
		  	int offset = 0;             //在包中位置游标
		  	
		  	//协议标志
		  	packageBuf += this.appID;
		  	offset += this.appID.length();
		  	
		  	//4 命令编码
		  	packageBuf += "000090511";
		  	offset += 9;
		  	
		  	//5交易数据包结构标志
		  	packageBuf += fldPack.printCStyle(3,3);
		  	offset += 3;
			
			//6.加密密钥标识
			String tmpBuf = fldPack.putFldIntoStr("encryptKeyName",encryptKeyName,encryptKeyName.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			// The key size is taken as a string and sent unchanged; for example, "2048" is sent
			// with length 4.
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
			//6.密钥长度
			tmpBuf = fldPack.putFldIntoStr("keysize",keysize,keysize.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
			//6.密钥类型
			tmpBuf = fldPack.putFldIntoStr("keyType",keyType,keyType.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		  	
		  	byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		    System.arraycopy(packageBuf.getBytes("GBK"),0,bitPackageBuf,0,packageBuf.getBytes("GBK").length);
		    
		  	//发送到hsm并获得返回
		    HisuCommWithHsm comm = null;
		  	if(loadConfigType==1) {
		  		comm = new HisuCommWithHsm(this.resourceBundle);
		  	}
		  	else if(loadConfigType==2) {
		  		comm = new HisuCommWithHsm(this.ip,this.port,this.hsmMsgLen,this.connTimeOut,this.connNum,this.connType);
		  	}
		  	else if(loadConfigType==3) {
		  		comm = new HisuCommWithHsm(this.ipArray,this.portArray,this.hsmMsgLenArray,this.ipArray.length,this.connTimeOut,this.connNum,this.connType);
		  	}
		  	else {
		  		comm = new HisuCommWithHsm(confFile);
		  	}
		  	// The request is sent, and both key fields are read only on success.
		  	MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,bitPackageBuf.length);
		  	
		  	//分析结果并设置返回值
		  	if(ret.getRetCode()>0) {
		  		// The public key is read under the PK tag.
		  		String PK = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagPK);
		  		result.setPK(PK);
		  		// The second key comes from the key-value field and is stored through setKeyValue.
		  		String VK = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagKeyValue);
		  		result.setKeyValue(VK);
		  	}
		  	result.setErrCode(ret.getRetCode());
		  	result.setErrMsg(ret.getRetErrMsg());
		  	
		return result;		
	}

	
	/*
	 * 生成会话密钥
	 * @param encryptKeyName    加密密钥标识
	 * @param keysize           密钥长度
	 * @param keyType           密钥类型
	 * @param privateKey        私钥
	 * @return HisuTSSCSignAPIResult，成功时keyValue中为返回的密钥
	 */
	public HisuTSSCSignAPIResult genSessionKey(String encryptKeyName,String keysize,String keyType,String privateKey)
	throws Exception
	{
			// Generates a session key: key name, size, type and a private key go as four text
			// fields. On success the key-value field is stored in keyValue.
			HisuTSSCSignAPIResult result = new HisuTSSCSignAPIResult();
			HisuServiceFldPack fldPack = new HisuServiceFldPack();		
		  	String packageBuf = new String();
		  	int offset = 0;             //在包中位置游标
		  	
		  	//协议标志
		  	packageBuf += this.appID;
		  	offset += this.appID.length();
		  	
		  	//4 命令编码
		  	packageBuf += "000090521";
		  	offset += 9;
		  	
		  	//5交易数据包结构标志
		  	packageBuf += fldPack.printCStyle(3,4);
		  	offset += 3;
			
			//6.加密密钥标识
			String tmpBuf = fldPack.putFldIntoStr("encryptKeyName",encryptKeyName,encryptKeyName.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
			//6.密钥长度
			tmpBuf = fldPack.putFldIntoStr("keysize",keysize,keysize.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
			//6.密钥类型
			tmpBuf = fldPack.putFldIntoStr("keyType",keyType,keyType.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			
			//6.私钥
			tmpBuf = fldPack.putFldIntoStr("privateKey",privateKey,privateKey.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			// The private key is sent as a text field like the others, with its byte length in
			// HisuDataCharacterSet's charset.
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		  	
		  	byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		    System.arraycopy(packageBuf.getBytes("GBK"),0,bitPackageBuf,0,packageBuf.getBytes("GBK").length);
		    
		  	//发送到hsm并获得返回
		    HisuCommWithHsm comm = null;
		  	if(loadConfigType==1) {
		  		comm = new HisuCommWithHsm(this.resourceBundle);
		  	}
		  	else if(loadConfigType==2) {
		  		comm = new HisuCommWithHsm(this.ip,this.port,this.hsmMsgLen,this.connTimeOut,this.connNum,this.connType);
		  	}
		  	else if(loadConfigType==3) {
		  		comm = new HisuCommWithHsm(this.ipArray,this.portArray,this.hsmMsgLenArray,this.ipArray.length,this.connTimeOut,this.connNum,this.connType);
		  	}
		  	else {
		  		comm = new HisuCommWithHsm(confFile);
		  	}
		  	// The request is sent, and only the key-value field is read on success.
		  	MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,bitPackageBuf.length);
		  	
		  	//分析结果并设置返回值
		  	if(ret.getRetCode()>0) {
		  		// The session key comes back through the same key-value tag that
		  		// genAsymmetricKeyPair uses.
		  		String keyValue = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagKeyValue);
		  		result.setKeyValue(keyValue);
		  	}
		  	result.setErrCode(ret.getRetCode());
		  	result.setErrMsg(ret.getRetErrMsg());	  	
		return result;		
	}

	
	/**
	 * 使用会话密钥对数据进行加密
	 * @param publicKey    公钥
	 * @param sessionkey    数据密钥
	 * @param data    待加密数据
	 * @param encAlgName   加密算法
	 * @param keyType    密钥类型
	 * @return HisuTSSCSignAPIResult，成功时keyValue中为密文
	 */
	public HisuTSSCSignAPIResult sessionKeyEncryptData(String publicKey,String sessionkey,String data,String encAlgName,String keyType)
	throws Exception
	{
			// Encrypts data with a session key: five text fields with literal tags. On success the
			// cipher text is stored in keyValue, not in cipherText.
			HisuTSSCSignAPIResult result = new HisuTSSCSignAPIResult();
			HisuServiceFldPack fldPack = new HisuServiceFldPack();		
		  	String packageBuf = new String();
		  	int offset = 0;             //在包中位置游标
		  	
		  	//协议标志
		  	packageBuf += this.appID;
		  	offset += this.appID.length();
		  	
		  	//4 命令编码
		  	packageBuf += "000090531";
		  	offset += 9;
		  	
		  	//5交易数据包结构标志
		  	packageBuf += fldPack.printCStyle(3,5);
		  	offset += 3;
			
			//6.公钥
			String tmpBuf = fldPack.putFldIntoStr("publicKey",publicKey,publicKey.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
			//6.数据密钥
			tmpBuf = fldPack.putFldIntoStr("sessionkey",sessionkey,sessionkey.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
			//6.待加密数据
			tmpBuf = fldPack.putFldIntoStr("data",data,data.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			// The data is sent as text, so the caller must pass it already in a text form.
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			
			//6.加密算法
			tmpBuf = fldPack.putFldIntoStr("encAlgName",encAlgName,encAlgName.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			
			//6.密钥类型
			tmpBuf = fldPack.putFldIntoStr("keyType",keyType,keyType.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		  	
		  	byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		    System.arraycopy(packageBuf.getBytes("GBK"),0,bitPackageBuf,0,packageBuf.getBytes("GBK").length);
		    
		  	//发送到hsm并获得返回
		    HisuCommWithHsm comm = null;
		  	if(loadConfigType==1) {
		  		comm = new HisuCommWithHsm(this.resourceBundle);
		  	}
		  	else if(loadConfigType==2) {
		  		comm = new HisuCommWithHsm(this.ip,this.port,this.hsmMsgLen,this.connTimeOut,this.connNum,this.connType);
		  	}
		  	else if(loadConfigType==3) {
		  		comm = new HisuCommWithHsm(this.ipArray,this.portArray,this.hsmMsgLenArray,this.ipArray.length,this.connTimeOut,this.connNum,this.connType);
		  	}
		  	else {
		  		comm = new HisuCommWithHsm(confFile);
		  	}
		  	// The request is sent, and the cipher text is read only on success.
		  	MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,bitPackageBuf.length);
		  	
		  	//分析结果并设置返回值
		  	if(ret.getRetCode()>0) {
		  		// The reply is read under the cipher-text tag but stored through setKeyValue.
		  		String cipherText = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagCipherText);
		  		result.setKeyValue(cipherText);
		  	}
		  	result.setErrCode(ret.getRetCode());
		  	result.setErrMsg(ret.getRetErrMsg());	  		
		return result;		
	}

	
	/**
	 * 使用会话密钥对数据进行解密
	 * @param publicKey    公钥
	 * @param sessionkey    数据密钥
	 * @param data    待解密数据
	 * @param encAlgName   加密算法
	 * @param keyType    密钥类型
	 * @return HisuTSSCSignAPIResult，成功时keyValue中为明文
	 */
	public HisuTSSCSignAPIResult sessionKeyDecryptData(String publicKey,String sessionkey,String data,String encAlgName,String keyType)
	throws Exception
	{
			// Decrypts data with a session key, with the same five fields as the encrypt method;
			// on success the plain text is stored in keyValue.
			HisuTSSCSignAPIResult result = new HisuTSSCSignAPIResult();
			HisuServiceFldPack fldPack = new HisuServiceFldPack();		
		  	String packageBuf = new String();
		  	int offset = 0;             //在包中位置游标
		  	
		  	//协议标志
		  	packageBuf += this.appID;
		  	offset += this.appID.length();
		  	
		  	//4 命令编码
		  	packageBuf += "000090541";
		  	offset += 9;
		  	
		  	//5交易数据包结构标志
		  	packageBuf += fldPack.printCStyle(3,5);
		  	offset += 3;
			
			//6.公钥
			String tmpBuf = fldPack.putFldIntoStr("publicKey",publicKey,publicKey.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
			//6.数据密钥
			tmpBuf = fldPack.putFldIntoStr("sessionkey",sessionkey,sessionkey.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
			//6.待解密数据
			tmpBuf = fldPack.putFldIntoStr("data",data,data.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			// The cipher data is sent as text under the literal tag "data".
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			
			//6.加密算法
			tmpBuf = fldPack.putFldIntoStr("encAlgName",encAlgName,encAlgName.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			
			//6.密钥类型
			tmpBuf = fldPack.putFldIntoStr("keyType",keyType,keyType.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		  	
		  	byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		    System.arraycopy(packageBuf.getBytes("GBK"),0,bitPackageBuf,0,packageBuf.getBytes("GBK").length);
		    
		  	//发送到hsm并获得返回
		    HisuCommWithHsm comm = null;
		  	if(loadConfigType==1) {
		  		comm = new HisuCommWithHsm(this.resourceBundle);
		  	}
		  	else if(loadConfigType==2) {
		  		comm = new HisuCommWithHsm(this.ip,this.port,this.hsmMsgLen,this.connTimeOut,this.connNum,this.connType);
		  	}
		  	else if(loadConfigType==3) {
		  		comm = new HisuCommWithHsm(this.ipArray,this.portArray,this.hsmMsgLenArray,this.ipArray.length,this.connTimeOut,this.connNum,this.connType);
		  	}
		  	else {
		  		comm = new HisuCommWithHsm(confFile);
		  	}
		  	// The request is sent, and the plain text is read only on success.
		  	MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,bitPackageBuf.length);
		  	
		  	//分析结果并设置返回值
		  	if(ret.getRetCode()>0) {
		  		// The reply is read under the plain-text tag but stored through setKeyValue.
		  		String plainText = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagPlainText);
		  		result.setKeyValue(plainText);
		  	}
		  	result.setErrCode(ret.getRetCode());
		  	result.setErrMsg(ret.getRetErrMsg());		  		
		return result;		
	}

	
	/*
	 * 生成时间戳
	 * @param requestData    时间戳请求包内容
	 * @return HisuTSSCSignAPIResult，成功时clearText中为时间戳响应包
	 */
	public HisuTSSCSignAPIResult generateTimestamp(byte[] requestData)
	throws Exception
	{
			// Sends the timestamp request as the single field, a binary one, so arbitrary bytes
			// pass unchanged; the reply's "responseData" text field is stored in clearText.
			HisuTSSCSignAPIResult result = new HisuTSSCSignAPIResult();
			HisuServiceFldPack fldPack = new HisuServiceFldPack();		
		  	String packageBuf = new String();
		  	int offset = 0;             //在包中位置游标
		  	
		  	//协议标志
		  	packageBuf += this.appID;
		  	offset += this.appID.length();
		  	
		  	//4 命令编码
		  	packageBuf += "000090501";
		  	offset += 9;
		  	
		  	//5交易数据包结构标志
		  	packageBuf += fldPack.printCStyle(3,1);
		  	offset += 3;
			
			//6.时间戳请求包内容
			byte[] tmpBuf = fldPack.putBitFldIntoStr("requestData",requestData,requestData.length);
			// The binary field's length is the full requestData.length; there is no separate
			// length parameter.
			offset += tmpBuf.length;
			// The buffer holds the string header followed by the binary request field.
			byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length +tmpBuf.length];
		    System.arraycopy(packageBuf.getBytes("GBK"),0,bitPackageBuf,0,packageBuf.getBytes("GBK").length);
		    System.arraycopy(tmpBuf,0,bitPackageBuf,packageBuf.getBytes("GBK").length,tmpBuf.length);
		    
		  	//发送到hsm并获得返回
		    HisuCommWithHsm comm = null;
		  	if(loadConfigType==1) {
		  		comm = new HisuCommWithHsm(this.resourceBundle);
		  	}
		  	else if(loadConfigType==2) {
		  		comm = new HisuCommWithHsm(this.ip,this.port,this.hsmMsgLen,this.connTimeOut,this.connNum,this.connType);
		  	}
		  	else if(loadConfigType==3) {
		  		comm = new HisuCommWithHsm(this.ipArray,this.portArray,this.hsmMsgLenArray,this.ipArray.length,this.connTimeOut,this.connNum,this.connType);
		  	}
		  	else {
		  		comm = new HisuCommWithHsm(confFile);
		  	}
		  	// The request is sent, and the response is read only on success.
		  	MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,bitPackageBuf.length);
		  	
		  	//分析结果并设置返回值
		  	if(ret.getRetCode()>0) {
		  		// The response is read as text under the literal tag "responseData".
		  		String responseData = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), "responseData");
		  		result.setClearText(responseData);
		  	}
		  	result.setErrCode(ret.getRetCode());
		  	result.setErrMsg(ret.getRetErrMsg());		  		
		return result;		
	}

}
