package cn.landaria.connPool.api.tssc;

import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.HisuServiceFldTagDef;
import cn.landaria.connPool.commons.HisuStrFunGrp;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.socket.HisuCommWithHsm;
import cn.landaria.connPool.socket.HisuCommWithHsmForSZT;
import java.util.ResourceBundle;

/**
 * Builds tagged service packages and sends them to an HSM or an encryption card. An HSM package is
 * appID, a 9-character message type, a 3-digit tag count and then the tagged fields.
 * loadConfigType selects how the HSM connection is configured.
 */
public class HisuTSSCAPI {

	private String confFile;

	private ResourceBundle resourceBundle;

	private String appID;

	private int loadConfigType = 0;// 0:conf file, 1:resource bundle, 2:single tcp,
									// 3:mult tcp

	// tcp/ip
	private String ip;

	private int port;

	private int connTimeOut;

	private int hsmMsgLen;

	// mult tcp
	private int connNum = 10;

	private int connType = 1; // connect type

	private String[] ipArray;

	private int[] portArray;

	private int[] hsmMsgLenArray;

	/**
	 * Sends a write request to the HSM.
	 * 
	 * @param designID
	 *            design id as root key id.
	 * @param nodeID
	 *            node id
	 * @param keyModelID
	 *            key model id
	 * @param accNo
	 *            the identity of account
	 * @param UDKGene
	 *            the gene from user identity
	 * @param encMode
	 *            encode mode
	 * @param lenOfClearText
	 *            the length of clear text
	 * @param clearText
	 *            the plain text
	 * @return the result with error code, error message and reply fields
	 * @throws Exception
	 *             the base exception
	 */
	public HisuTSSCAPIResult fnWrite(String designID, String nodeID, String keyModelID, String accNo, String UDKGene,
			String encMode, int lenOfClearText, String clearText) throws Exception {

		// Every string argument must be non-null, since getBytes is called on each one. appID must
		// also be set before the call.
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();

		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String packageBuf = new String();
		int offset = 0;

		packageBuf += appID;
		offset += appID.length();
		packageBuf += "000040071"; // len 9
		offset += 9;
		// The count 8 must match the fields appended below: designID, nodeID, keyModelID, accNo,
		// UDKGene, encMode, clear text length and clear text.
		packageBuf += fldPack.printCStyle(3, 8); // len 3
		offset += 3;

		// designID
		String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID,
				designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// nodeID
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID,
				nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// keyModelID
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,
				keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// accNo
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo, accNo,
				accNo.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// UDKGene
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagUDKGene, UDKGene,
				UDKGene.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// encMode
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagEncMode, encMode,
				encMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// lenOfClearText
		String strlenOfClearText = String.valueOf(lenOfClearText);
		// The length is sent as a plain decimal string, unlike the printCStyle formatting used for
		// numbers elsewhere.
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagLenOfKeyValue, strlenOfClearText,
				strlenOfClearText.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// clearText
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagPlainText, clearText,
				clearText.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// send buf to hsm
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);

		/* + if (TCP) */
		HisuCommWithHsm comm = null;
		// Every request builds a new connection object. Any loadConfigType other than 1, 2 or 3,
		// including the default 0, falls back to confFile.
		if (loadConfigType == 1) {
			comm = new HisuCommWithHsm(resourceBundle);
		} else if (loadConfigType == 2) {
			comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
		} else if (loadConfigType == 3) {
			// The host count is taken from ipArray.length.
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum,
					connType);
		} else {
			comm = new HisuCommWithHsm(confFile);
		}
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		/* - if (TCP) */

		result.setErrCode(ret.getRetCode());
		// Reply fields are read only on a positive code, which also serves as the reply length.
		if (ret.getRetCode() > 0) {
			String amount = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(),
					HisuServiceFldTagDef.conPackFldTagAmount);
			result.setProperties("amount", amount);

			String balance = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(),
					HisuServiceFldTagDef.conPackFldTagBalance);
			result.setProperties("balance", balance);

			String TC = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagTC);
			result.setProperties("TC", TC);

			String outData = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(),
					HisuServiceFldTagDef.conPackFldTagOutData);
			result.setProperties("outData", outData);

		}

		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}

	/**
	 * Verifies a signature with the specified public key.
	 * 
	 * @param designID
	 *            design id as root key id.
	 * @param nodeID
	 *            node id
	 * @param keyModelID
	 *            key model id
	 * @param digestMode
	 *            digest mode
	 * @param signData
	 *            the signed data as hex string
	 * @param sign
	 *            the signature data
	 * @param lenOfSign
	 *            the length of signature data
	 * @return the result with error code and error message
	 * @throws Exception
	 *             the base exception
	 */
	public HisuTSSCAPIResult verifySignBySpecPK(String designID, String nodeID, String keyModelID, int digestMode,
			String signData, String sign, int lenOfSign) throws Exception {

		// The request is split around signData because that value is sent as binary, not as text.
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();

		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String packageBuf1 = new String();
		String packageBuf2 = new String();
		int offset1 = 0;
		int offset2 = 0;

		// len Mess || appID || len Mess Type || len Mess Tag ||[Mess
		// Tag||Mess-Value]..
		// |-------------fix field-------------------||-------------------dlv
		// field----------------|

		/* + fix field */
		packageBuf1 += appID;
		offset1 += appID.length();
		packageBuf1 += "000015041";
		offset1 += 9;
		// The count 7 covers designID, nodeID, keyModelID, digestMode, signData, sign and
		// lenOfSign. signData and the last two fields are appended outside packageBuf1.
		packageBuf1 += fldPack.printCStyle(3, 7); // message tag count
		offset1 += 3;
		/* - fix field */

		/* + dlv field */
		// dlv field designID
		String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID,
				designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf1 += tmpBuf;
		offset1 += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// dlv field nodeID
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID,
				nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf1 += tmpBuf;
		offset1 += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// dlv field keyModelID
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,
				keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf1 += tmpBuf;
		offset1 += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// dlv field digestMode
		String strDigestMode = fldPack.printCStyle(1, digestMode);
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDigestMode, strDigestMode,
				strDigestMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf1 += tmpBuf;
		offset1 += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// dlv field signData header; the binary value is inserted between the two buffers
		packageBuf1 += fldPack.printCStyle(4, HisuServiceFldTagDef.conPackFldTagSignData.length())
				+ HisuServiceFldTagDef.conPackFldTagSignData
				+ fldPack.printCStyle(4, signData.length() / 2);

		// This counts a 4-character tag length, the tag itself and a 4-character value length. The
		// value bytes are counted through bcdsignData.length.
		offset1 += 4 + 4 + HisuServiceFldTagDef.conPackFldTagSignData.length();
		/* - dlv field */

		/* + dlv field */
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagSign, sign,
				sign.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf2 += tmpBuf;
		offset2 += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// lenOfSign is formatted at width 1.
		String strLenOfSign = fldPack.printCStyle(1, lenOfSign);
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagLenOfSign, strLenOfSign,
				strLenOfSign.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf2 += tmpBuf;
		offset2 += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		/* - dlv field */
		byte[] bcdsignData = HisuStrFunGrp.aschex_to_bcdhex(signData);
		// The size is the GBK byte count of the first header, plus the raw sign data, plus the GBK
		// byte count of the trailing fields. If the sum is larger, trailing zero bytes are sent.
		// If it is smaller, the copies below throw.
		byte[] bitPackageBuf = new byte[offset1 + offset2 + bcdsignData.length];
		System.arraycopy(packageBuf1.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf1.getBytes("GBK").length);
		// The sign data is copied as raw bytes between the two string parts, so it never passes
		// through the GBK string encoding. The order of the three copies must match the field
		// order.
		System.arraycopy(bcdsignData, 0, bitPackageBuf, packageBuf1.getBytes("GBK").length, bcdsignData.length);
		System.arraycopy(packageBuf2.getBytes("GBK"), 0, bitPackageBuf,
				packageBuf1.getBytes("GBK").length + bcdsignData.length, packageBuf2.getBytes("GBK").length);

		/* + if (TCP) */
		// send buf to hsm
		HisuCommWithHsm comm = null;
		if (loadConfigType == 1) {
			comm = new HisuCommWithHsm(resourceBundle);
		} else if (loadConfigType == 2) {
			comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
		} else if (loadConfigType == 3) {
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum,
					connType);
		} else {
			comm = new HisuCommWithHsm(confFile);
		}
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		/* - if (TCP) */

		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}

	/**
	 * Decrypts data with an RSA private key.
	 * 
	 * @param designID
	 *            design id as root key id.
	 * @param nodeID
	 *            node id
	 * @param keyModelID
	 *            key model id
	 * @param index
	 *            encryption card key index; a non-negative index sends the
	 *            request to the encryption card (TMZF), otherwise a service
	 *            package is built and sent to the HSM.
	 * @param lenOfcipher
	 *            length of the encrypted data
	 * @param cipherText
	 *            encrypted data
	 * @return the result with error code, error message and plain text
	 * @throws Exception
	 *             the base exception
	 */
	public HisuTSSCAPIResult rsaPrivateKeyDecrypt(String designID, String nodeID, String keyModelID, int index,
			int lenOfcipher, String cipherText) throws Exception {

		// Card requests and HSM requests use different framing and reply parsing. Both store the
		// result under "plainText".
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();

		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String packageBuf = new String();
		int offset = 0;
		String hsmApp = new String();
		byte[] bitPackageBuf = null;

		// A non-negative index selects the card request. Only the HSM request starts with appID.
		if (index >= 0) {
			hsmApp = "TMZF";
		} else {
			// len Mess || appID || len Mess Type || len Mess Tag ||[Mess
			// Tag||Mess-Value]..
			packageBuf += appID;
			offset += appID.length();
		}

		if (hsmApp.equals("TMZF")) {
			byte[] bcdCipher = HisuStrFunGrp.aschex_to_bcdhex(cipherText);
			String strIndex = fldPack.printCStyle(2, index);
			String strlenOfcipher = fldPack.printCStyle(4, lenOfcipher / 2);

			// This assigns rather than appends. appID is never part of a card request.
			packageBuf = ("331") + strIndex + strlenOfcipher;
			// 9 is "331" (3) plus the 2-character index plus the 4-character length. For example,
			// lenOfcipher 256 gives 128 cipher bytes and a 137-byte buffer. lenOfcipher must equal
			// cipherText's hex length, or the copy below does not fit the buffer.
			offset += 9 + lenOfcipher / 2;

			bitPackageBuf = new byte[offset];
			System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
			System.arraycopy(bcdCipher, 0, bitPackageBuf, packageBuf.getBytes("GBK").length, bcdCipher.length);
		} else {
			// len Mess || appID || len Mess Type || len Mess Tag ||[Mess
			// Tag||Mess-Value]..
			// |-------------fix field------------------|
			packageBuf += "000040201";
			offset += 9;
			// The count 4 covers designID, nodeID, keyModelID and cipherText.
			packageBuf += fldPack.printCStyle(3, 4); // message tag count
			offset += 3;

			// designID
			String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID,
					designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

			// nodeID
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID,
					nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

			// keyModelID
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,
					keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

			// cipherText
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagCipherText, cipherText,
					cipherText.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

			bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
			System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
		}

		if (hsmApp.equals("TMZF")) {
			HisuCommWithHsmForSZT comm = null;
			// The port is fixed at 28888 and the ip field is used whatever loadConfigType is.
			comm = new HisuCommWithHsmForSZT(ip, 28888, hsmMsgLen, connTimeOut, connNum, connType);
			MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytesForJCE(bitPackageBuf.length, bitPackageBuf);

			result.setErrCode(ret.getRetCode());
			if (ret.getRetCode() >= 0) {
				String amount = new String();
				// The first 18 characters of the card reply are skipped and the rest is returned
				// as plainText. A reply shorter than 18 characters throws.
				amount = ret.getRetStr().substring(18);
				result.setProperties("plainText", amount);
			}

			result.setErrMsg(ret.getRetErrMsg());
			return result;
		}

		/* + if (TCP) */
		// send buf to hsm
		HisuCommWithHsm comm = null;

		if (loadConfigType == 1) {
			comm = new HisuCommWithHsm(resourceBundle);
		} else if (loadConfigType == 2) {
			comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
		} else if (loadConfigType == 3) {
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum,
					connType);
		} else {
			comm = new HisuCommWithHsm(confFile);
		}
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		result.setErrCode(ret.getRetCode());

		// Fields are read on any non-negative code, including 0. The code is also passed to the
		// reader as the reply length.
		if (ret.getRetCode() >= 0) {
			String amount = new String();
			amount = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(),
					HisuServiceFldTagDef.conPackFldTagPlainText);
			result.setProperties("plainText", amount);
		}

		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}

}
