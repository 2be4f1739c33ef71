package cn.landaria.connPool.api.tssc;

import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.HisuServiceFldTagDef;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.socket.HisuCommWithHsm;
import java.util.ResourceBundle;

/**
 * Builds request packages for the HSM, sends them through a connection chosen
 * by the configured load type, and reads the reply fields back into the result.
 */
public class HisuTSSCAPI {

	/**
	 * Configuration file used when loadConfigType is 0 or any value other than 1, 2 or 3.
	 */
	private String confFile;
	
	/**
	 * Used only when loadConfigType is 1.
	 */
	private ResourceBundle resourceBundle;
	
	/**
	 * Prefixed to every request and must be non-null.
	 */
	private String appID;
	
	/* 0 - conf file; 1 - resource bundle; 2 - parameters; 3 - parameter arrays */
	private int loadConfigType = 0;
	
	/* only used combination with loadConfigType = 2, one IP, one port */
	private String ip;
	
	private int port;
	
	/**
	 * Connection timeout, passed for load types 2 and 3.
	 */
	private int connTimeOut;
	
	/**
	 * Message length for the single host, used only with load type 2.
	 */
	private int hsmMsgLen;
	
	/**
	 * Default connection count, passed only for load types 2 and 3.
	 */
	private int connNum = 10;
	
	/**
	 * Default connection type, passed only for load types 2 and 3.
	 */
	private int connType = 1;
	
	/* only used combination with loadConfigType = 3
	 * can belong to more than one HSM, but each HSM has same configured
	 * */
	private String ipArray[];
	
	/**
	 * Passed with ipArray for load type 3. The host count sent is taken from ipArray.length alone.
	 */
	private int portArray[];
	
	/**
	 * Passed with ipArray for load type 3, under the same host count.
	 */
	private int hsmMsgLenArray[];
	
	/**
	 * VERIFY CHKV
	 * 
	 * @param designID
	 *            design
	 * @param nodeID
	 *            node
	 * @param keyModelID
	 *            key model
	 * @param designID01
	 *            second design
	 * @param nodeID01
	 *            second node
	 * @param keyModelID01
	 *            second key model
	 * @param account
	 *            acc-no
	 * @param expires
	 *            expires 有效期
	 * @param serviceCode
	 *            service code
	 * @param chkm
	 *            chkm
	 * @param btn
	 *            btn
	 * @param cardVerifyValue
	 *            card CVV
	 * @return error code and error message
	 * @exception throw
	 *                Exception
	 */
	public HisuTSSCAPIResult verifyCHKVForGZNX(String designID, String nodeID,
			String keyModelID, String designID01, String nodeID01,
			String keyModelID01, String account, String expires,
			String serviceCode, String chkm, String btn, String cardVerifyValue)
			throws Exception {
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack servFld = new HisuServiceFldPack();

		String packBuf = new String();
		int bufLen = 0;

		// appID must be set before any call; length() is called on it right after appending, so a
		// null appID throws here. Its length is counted in chars, unlike the fields below.
		packBuf += this.appID;
		bufLen += this.appID.length();
		packBuf += "000040311";
		bufLen += 9;
		// The second argument is the number of fields appended below, 12 here, so adding or
		// removing a field means changing it. The result is counted as 3 characters.
		packBuf += servFld.printCStyle(3, 12);
		bufLen += 3;

		String fld;

		// Each field carries its byte length in the configured character set, not its char count,
		// so a multibyte character adds more than one. Every argument must be non-null, because
		// getBytes on null throws NullPointerException before anything is sent.
		fld = servFld.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID,
				designID, designID
						.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packBuf += fld;
		bufLen += fld.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		fld = servFld.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID,
				nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packBuf += fld;
		bufLen += fld.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		fld = servFld.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,
				keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packBuf += fld;
		bufLen += fld.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		fld = servFld.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagDesignID01, designID01,
				designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packBuf += fld;
		bufLen += fld.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		fld = servFld.putFldIntoStr(
				HisuServiceFldTagDef.confPackFldTagNodeID01, nodeID01,
				nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packBuf += fld;
		bufLen += fld.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		fld = servFld.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTabKeyModelID01, keyModelID01,
				keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packBuf += fld;
		bufLen += fld.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		fld = servFld.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo,
				account, account.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packBuf += fld;
		bufLen += fld.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		fld = servFld.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagExpires,
				expires, expires.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packBuf += fld;
		bufLen += fld.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		fld = servFld.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagServiceCode, serviceCode,
				serviceCode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packBuf += fld;
		bufLen += fld.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		fld = servFld.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagChkm,
				chkm, chkm.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packBuf += fld;
		bufLen += fld.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		fld = servFld.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagBtn,
				btn, btn.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packBuf += fld;
		bufLen += fld.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		fld = servFld.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagCardCVV,
				cardVerifyValue, cardVerifyValue.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packBuf += fld;
		bufLen += fld.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// The request goes out as GBK bytes whatever getCharSetName returns. The whole array is
		// sent, so its length is the length passed below.
		byte[] tempBuf = new byte[packBuf.getBytes("GBK").length];
		System
				.arraycopy(packBuf.getBytes("GBK"), 0, tempBuf, 0,
						packBuf.getBytes("GBK").length);

		HisuCommWithHsm commWithHsm = null;
		// A new connection object is built on every call. Types 1, 2 and 3 select the bundle,
		// single-host and multi-host settings; 0 and any other value fall back to confFile.
		if (this.loadConfigType == 1)
			commWithHsm = new HisuCommWithHsm(this.resourceBundle);
		else if (this.loadConfigType == 2)
			commWithHsm = new HisuCommWithHsm(this.ip, this.port,
					this.hsmMsgLen, this.connTimeOut, this.connNum,
					this.connType);
		else if (this.loadConfigType == 3)
			commWithHsm = new HisuCommWithHsm(this.ipArray, this.portArray,
					this.hsmMsgLenArray, this.ipArray.length, this.connTimeOut,
					this.connNum, this.connType);
		else
			commWithHsm = new HisuCommWithHsm(this.confFile);

		// 发送并接收硬加返回
		MyTcpIPResult ret = commWithHsm.commWithHsmIn2BytesLenBytes(tempBuf,
				tempBuf.length);

		// This request reads no reply fields; the caller gets only the return code and message.
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());

		return result;
	}
	
	/**
	 * 用ZPK加密PIN，得到PINBLOCK
	 * 
	 * @param designID
	 *            design
	 * @param nodeID
	 *            node
	 * @param keyModelID
	 *            key model
	 * @param accNo
	 *            账号
	 * @param plainPin
	 *            明文PIN
	 * @return error code and error message, ciper pin if everything is ok
	 * @exception throw
	 *                Exception
	 */
	public HisuTSSCAPIResult calculateCipherPinByZPK(String designID,
			String nodeID, String keyModelID, String accNo,
			String plainPin) throws Exception {
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack servFld = new HisuServiceFldPack();

		String packBuf = new String();
		int bufLen = 0;

		packBuf += this.appID;
		bufLen += this.appID.length();
		packBuf += "000012051";
		bufLen += 9;
		// Five fields follow, so the field count is 5.
		packBuf += servFld.printCStyle(3, 5);
		bufLen += 3;

		String fld;

		fld = servFld.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID,
				designID, designID
						.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packBuf += fld;
		bufLen += fld.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		fld = servFld.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID,
				nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packBuf += fld;
		bufLen += fld.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		fld = servFld.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,
				keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packBuf += fld;
		bufLen += fld.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		fld = servFld.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo,
				accNo, accNo.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packBuf += fld;
		bufLen += fld.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		fld = servFld.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagPlainPin,
				plainPin, plainPin.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packBuf += fld;
		bufLen += fld.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		byte[] tempBuf = new byte[packBuf.getBytes("GBK").length];
		System
				.arraycopy(packBuf.getBytes("GBK"), 0, tempBuf, 0,
						packBuf.getBytes("GBK").length);

		HisuCommWithHsm commWithHsm = null;
		// Same selection as the other requests; any unlisted load type uses confFile.
		if (this.loadConfigType == 1)
			commWithHsm = new HisuCommWithHsm(this.resourceBundle);
		else if (this.loadConfigType == 2)
			commWithHsm = new HisuCommWithHsm(this.ip, this.port,
					this.hsmMsgLen, this.connTimeOut, this.connNum,
					this.connType);
		else if (this.loadConfigType == 3)
			commWithHsm = new HisuCommWithHsm(this.ipArray, this.portArray,
					this.hsmMsgLenArray, this.ipArray.length, this.connTimeOut,
					this.connNum, this.connType);
		else
			commWithHsm = new HisuCommWithHsm(this.confFile);

		// 发送并接收硬加返回
		MyTcpIPResult ret = commWithHsm.commWithHsmIn2BytesLenBytes(tempBuf,
				tempBuf.length);

		// Reply fields are read only when the return code is positive. That code is also passed to
		// readFldFromStr as the reply length, so zero or a negative code leaves the pin block
		// unset.
		if (ret.getRetCode() > 0) {
			/* pin block */
			String cipherPin = servFld.readFldFromStr(ret.getRetStr(),
					ret.getRetCode(),
					HisuServiceFldTagDef.conPackFldTagCiperPin);
			result.setPinBlock(cipherPin);
		}

		// The error code is the raw return code, so a successful call reports a positive value
		// (the reply length) rather than zero.
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());

		return result;
	}
/***
 * 生成一对RSA公私钥
 * @param designID 设计
 * @param nodeID 节点ID
 * @param keyModelID key model ID
 * @param lenOfRSA RSA LEN
 * @param exponentOfPK Exponent of Public Key
 * @param designID01 第二设计
 * @param nodeID01 第二节点ID
 * @param keyModelID01 第二密钥ID
 * @param encMode 加密方式
 * @return error code and error message; if everything is ok also d, p, q,
 *         dmp1, dmq1, iqmp of private key and the DER public key
 * @exception throw
 *                Exception
 */
	public HisuTSSCAPIResult genThirdPartyRSA(String designID, String nodeID,
			String keyModelID, int lenOfRSA, int exponentOfPK,
			String designID01, String nodeID01, String keyModelID01,
			int encMode) throws Exception {
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack servFld = new HisuServiceFldPack();
		String encModeStr = new String();

		String packBuf = new String();
		int bufLen = 0;

		packBuf += this.appID;
		bufLen += this.appID.length();
		packBuf += "000015051";
		bufLen += 9;
		// Nine fields follow, counting the two numeric ones and encMode.
		packBuf += servFld.printCStyle(3, 9);
		bufLen += 3;

		String fld;

		fld = servFld.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID,
				designID, designID
						.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packBuf += fld;
		bufLen += fld.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		fld = servFld.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID,
				nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packBuf += fld;
		bufLen += fld.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		fld = servFld.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,
				keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packBuf += fld;
		bufLen += fld.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// Numeric arguments go out as decimal text; for example 2048 becomes "2048", a 4-byte
		// field.
		String tempStr = String.valueOf(lenOfRSA);
		fld = servFld.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagLenOfRSA,
				tempStr, tempStr.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packBuf += fld;
		bufLen += fld.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tempStr = String.valueOf(exponentOfPK);
		fld = servFld.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagExponentOfPK,
				tempStr, tempStr.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packBuf += fld;
		bufLen += fld.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		fld = servFld.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagDesignID01, designID01,
				designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packBuf += fld;
		bufLen += fld.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		fld = servFld.putFldIntoStr(
				HisuServiceFldTagDef.confPackFldTagNodeID01, nodeID01,
				nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packBuf += fld;
		bufLen += fld.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		fld = servFld.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTabKeyModelID01, keyModelID01,
				keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packBuf += fld;
		bufLen += fld.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// encMode is formatted through printCStyle with first argument 1 instead of
		// String.valueOf. The field length is the byte length of whatever string that yields.
		encModeStr = servFld.printCStyle(1, encMode);
		fld = servFld.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagEncMode,
				encModeStr, encModeStr.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packBuf += fld;
		bufLen += fld.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		byte[] tempBuf = new byte[packBuf.getBytes("GBK").length];
		System
				.arraycopy(packBuf.getBytes("GBK"), 0, tempBuf, 0,
						packBuf.getBytes("GBK").length);

		HisuCommWithHsm commWithHsm = null;
		// Same selection as the other requests; any unlisted load type uses confFile.
		if (this.loadConfigType == 1)
			commWithHsm = new HisuCommWithHsm(this.resourceBundle);
		else if (this.loadConfigType == 2)
			commWithHsm = new HisuCommWithHsm(this.ip, this.port,
					this.hsmMsgLen, this.connTimeOut, this.connNum,
					this.connType);
		else if (this.loadConfigType == 3)
			commWithHsm = new HisuCommWithHsm(this.ipArray, this.portArray,
					this.hsmMsgLenArray, this.ipArray.length, this.connTimeOut,
					this.connNum, this.connType);
		else
			commWithHsm = new HisuCommWithHsm(this.confFile);

		// 发送并接收硬加返回
		MyTcpIPResult ret = commWithHsm.commWithHsmIn2BytesLenBytes(tempBuf,
				tempBuf.length);

		// Key parts and the DER public key are set only on a positive return code. Otherwise they
		// keep the result's initial values.
		if (ret.getRetCode() > 0) {

			// Each read scans the whole reply for its own tag, so these reads do not depend on one
			// another's order.
			String dOfVK = servFld.readFldFromStr(ret.getRetStr(),
					ret.getRetCode(),
					HisuServiceFldTagDef.conPackFldTagDOfVK);
			result.setdOfVK(dOfVK);

			String pOfVK = servFld.readFldFromStr(ret.getRetStr(),
					ret.getRetCode(),
					HisuServiceFldTagDef.conPackFldTagPOfVK);
			result.setpOfVK(pOfVK);

			String qOfVK = servFld.readFldFromStr(ret.getRetStr(),
					ret.getRetCode(),
					HisuServiceFldTagDef.conPackFldTagQOfVK);
			result.setQOfVK(qOfVK);

			String dmp1OfVK = servFld.readFldFromStr(ret.getRetStr(),
					ret.getRetCode(),
					HisuServiceFldTagDef.conPackFldTagDmp1OfVK);
			result.setDmp1OfVK(dmp1OfVK);

			String dmq1OfVK = servFld.readFldFromStr(ret.getRetStr(),
					ret.getRetCode(),
					HisuServiceFldTagDef.conPackFldTagDmq1OfVK);
			result.setDmq1OfVK(dmq1OfVK);

			String iqmpOfVK = servFld.readFldFromStr(ret.getRetStr(),
					ret.getRetCode(),
					HisuServiceFldTagDef.conPackFldTagIqmpOfVK);
			result.setIqmpOfVK(iqmpOfVK);

			String PKByDER = servFld.readFldFromStr(ret.getRetStr(),
					ret.getRetCode(),
					HisuServiceFldTagDef.conPackFldTagPKByDER);
			result.setPKByDER(PKByDER);

		}

		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());

		return result;
	}
}
