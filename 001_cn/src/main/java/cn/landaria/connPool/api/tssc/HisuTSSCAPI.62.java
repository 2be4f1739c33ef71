package cn.landaria.connPool.api.tssc;
import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuLog;
import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.HisuServiceFldTagDef;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.socket.HisuCommWithHsm;
import java.util.ResourceBundle;

/**
 * Client for the HSM service. Each method builds one tagged-field request, sends it over a new
 * HisuCommWithHsm and copies the reply into a HisuTSSCAPIResult. Connection settings come from the
 * source that loadConfigType selects.
 */
public class HisuTSSCAPI {
	private static HisuLog logger = new HisuLog(HisuTSSCAPI.class);
	private String confFile;
	private ResourceBundle resourceBundle;
	private String appID;
	/**
	 * 1 uses resourceBundle, 2 the single ip and port, and 3 the ipArray, portArray and
	 * hsmMsgLenArray set. Any other value, including the default 0, uses confFile.
	 */
	private int loadConfigType = 0;

	private String ip;
	private int port;
	private int connTimeOut;
	private int hsmMsgLen;
	/**
	 * connNum, connTimeOut and connType are passed on only when loadConfigType is 2 or 3.
	 */
	private int connNum = 10;
	private int connType = 1;

	private String[] ipArray;
	private int[] portArray;
	private int[] hsmMsgLenArray;

	/**
	 * SM2公钥加密的密码块转成ZPK加密
	 */
	public HisuTSSCAPIResult transPinBlockFromSM2ToZPK(String designID, String nodeID, String keyModelID,
			String designID01, String nodeID01, String keyModelID01, String cipherText, String accNo) throws Exception {
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();

		String packageBuf = new String();
		int offset = 0;
		// Always sent as "1"; callers cannot choose the mode.
		String pinEncMode = "1";

		packageBuf = packageBuf + appID;
		// appID.length() throws if appID is null, so appID must be set before any call. Example:
		// appID "ABCD" puts the first field at offset 4 + 9 + 3 = 16.
		offset += appID.length();
		// Nine-character service code. Each method sends its own code.
		packageBuf = packageBuf + "000015021";
		offset += 9;
		// The field count takes three characters. It must equal the number of putFldIntoStr fields
		// appended below, here nine, or the header no longer matches the body.
		packageBuf = packageBuf + fldPack.printCStyle(3, 9);
		offset += 3;

		// Field lengths are byte counts in the HisuDataCharacterSet charset, not character counts.
		// A null argument fails here with NullPointerException before any connection is made.
		String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;

		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID01, designID01, designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;

		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID01, nodeID01, nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID01, keyModelID01, keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagCipherText, cipherText, cipherText.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo, accNo, accNo.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagPincMode, pinEncMode, pinEncMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// The whole request is sent as GBK bytes. The length handed to the connection is the GBK
		// byte count.
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);

		HisuCommWithHsm comm = null;
		// A new HisuCommWithHsm is built on every call. For type 3, ipArray must be non-null, and
		// its length is passed as the count for all three arrays.
		if (this.loadConfigType == 1)
			comm = new HisuCommWithHsm(this.resourceBundle);
		else if (this.loadConfigType == 2)
			comm = new HisuCommWithHsm(this.ip, this.port, this.hsmMsgLen, this.connTimeOut, this.connNum, this.connType);
		else if (this.loadConfigType == 3)
			comm = new HisuCommWithHsm(this.ipArray, this.portArray, this.hsmMsgLenArray, this.ipArray.length, this.connTimeOut, this.connNum, this.connType);
		else {
			comm = new HisuCommWithHsm(this.confFile);
		}
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);

		// A positive return code also serves as the reply length for readFldFromStr. On zero or a
		// negative code, no output field is read.
		if (ret.getRetCode() > 0) {
			String ciperPin = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagCiperPin);
			result.setCiperPin(ciperPin);
		}

		// The raw return code is copied even on success, so success shows here as a positive
		// errCode, not 0.
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());

		return result;
	}

	/**
	 * ZPK加密的PIN密码块转成PVK下的PIN偏移(开户密码转换)
	 */
	public HisuTSSCAPIResult CalculateZJGBANKPinFromZPKToPVKForOpenAcc(String designID, String nodeID, String keyModelID,
			String designID01, String nodeID01, String keyModelID01, String srcAccNo, String dstAccNo,
			String srcPinBlock, int wpNum, int wpLen, String wpStr) throws Exception {
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		new HisuServiceFldPack();

		String srcAccount = srcAccNo;
		String dstAccount = dstAccNo;
		String ciperPin = "";

		// Both key groups of this step use designID, nodeID and keyModelID; the 01 group is used
		// only by the two later steps. The block returned here feeds both later steps, which also
		// both use dstAccNo.
		HisuTSSCAPIResult zpk = transPinBlockFromZPKToZPK(designID, nodeID, keyModelID, designID, nodeID, keyModelID,
				srcAccount, dstAccount, srcPinBlock);
		// Only a negative code aborts. The result then carries that code but no error message.
		if (zpk.getErrCode() < 0) {
			logger.error("调用transPinBlockFromZPKToZPK出错!");
			result.setErrCode(zpk.getErrCode());
			return result;
		}else{
			ciperPin = zpk.getPinBlock();
		}
		
		HisuTSSCAPIResult pvk = VerifyZJGBANKWeekPinFromZPKToPVK(designID, nodeID, keyModelID, designID01, nodeID01,
				keyModelID01, dstAccNo, ciperPin, wpNum, wpLen, wpStr);
				
		// If this step passes but the next one fails, pinOffset8018 is already set in the returned
		// result.
		if(pvk.getErrCode()<0){
			logger.error("调用VerifyZJGBANKWeekPinFromZPKToPVK出错!");
			result.setErrCode(pvk.getErrCode());
			return result;
		}else{
			result.setProperties("pinOffset8018", pvk.getProperties("pinOffset"));
		}
		
		
		HisuTSSCAPIResult toPVK = CalculateZJGBANKPinFromZPKToPVK(designID, nodeID, keyModelID, designID01, nodeID01, keyModelID01,
				dstAccNo, ciperPin);
		if(toPVK.getErrCode()<0){
			logger.error("调用CalculateZJGBANKPinFromZPKToPVK出错!");
			result.setErrCode(toPVK.getErrCode());
			return result;
		}else{
			result.setProperties("pinOffset8014", toPVK.getProperties("pinOffset"));
		}
		// Overall success is reported as 0, whatever positive codes the steps returned.
		result.setErrCode(0);
		return result;

	}

	/**
	 * SHA256计算签名和AES加密
	 */
	public HisuTSSCAPIResult encryptDataByAESAndSHA256(String designID, String nodeID, String keyModelID,
			String clearText, String sha256key) throws Exception {
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();

		String packageBuf = new String();
		int offset = 0;

		packageBuf = packageBuf + appID;
		offset += appID.length();
		packageBuf = packageBuf + "000080151";
		offset += 9;
		// Five fields follow.
		packageBuf = packageBuf + fldPack.printCStyle(3, 5);
		offset += 3;

		String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;

		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,
				keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagClearText, clearText, clearText.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// This tag is the literal "sha256key", not a HisuServiceFldTagDef constant.
		// decryptDataByAESAndSHA256 sends the same tag.
		tmpBuf = fldPack.putFldIntoStr("sha256key", sha256key, sha256key.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);

		HisuCommWithHsm comm = null;
		if (this.loadConfigType == 1)
			comm = new HisuCommWithHsm(this.resourceBundle);
		else if (this.loadConfigType == 2)
			comm = new HisuCommWithHsm(this.ip, this.port, this.hsmMsgLen, this.connTimeOut, this.connNum, this.connType);
		else if (this.loadConfigType == 3)
			comm = new HisuCommWithHsm(this.ipArray, this.portArray, this.hsmMsgLenArray, this.ipArray.length, this.connTimeOut, this.connNum, this.connType);
		else {
			comm = new HisuCommWithHsm(this.confFile);
		}
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);

		if (ret.getRetCode() > 0) {
			String cipherText = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagCipherText);
			result.setCipherText(cipherText);

			// The cipher text and the signature are both read from the same reply.
			String sign = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagSign);
			result.setSign(sign);
		}

		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());

		return result;
	}

	/**
	 * 验证数字签名和AES解密
	 */
	public HisuTSSCAPIResult decryptDataByAESAndSHA256(String designID, String nodeID, String keyModelID,
			String cipherText, String sha256key, String sign) throws Exception {
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();

		String packageBuf = new String();
		int offset = 0;

		packageBuf = packageBuf + appID;
		offset += appID.length();
		packageBuf = packageBuf + "000080161";
		offset += 9;
		// Six fields follow: the three key-model fields, then cipher text, key and signature.
		packageBuf = packageBuf + fldPack.printCStyle(3, 6);
		offset += 3;

		String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;

		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,
				keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagCipherText, cipherText, cipherText.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr("sha256key", sha256key, sha256key.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr("sign", sign, sign.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);

		HisuCommWithHsm comm = null;
		if (this.loadConfigType == 1)
			comm = new HisuCommWithHsm(this.resourceBundle);
		else if (this.loadConfigType == 2)
			comm = new HisuCommWithHsm(this.ip, this.port, this.hsmMsgLen, this.connTimeOut, this.connNum, this.connType);
		else if (this.loadConfigType == 3)
			comm = new HisuCommWithHsm(this.ipArray, this.portArray, this.hsmMsgLenArray, this.ipArray.length, this.connTimeOut, this.connNum, this.connType);
		else {
			comm = new HisuCommWithHsm(this.confFile);
		}
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);

		if (ret.getRetCode() > 0) {
			String clearText = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagClearText);
			result.setClearText(clearText);
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());

		return result;
	}

	/**
	 * 读取证书文件信息
	 */
	public HisuTSSCAPIResult somsGetCertFileInfo(String designID, String nodeID, String keyModelID, int keyIndex) throws Exception {
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		// keyIndex is sent as its decimal text, so 12 becomes the two-character field "12" and -1
		// becomes "-1".
		String keyIndex1 = String.valueOf(keyIndex);
		String packageBuf = new String();
		int offset = 0;

		packageBuf = packageBuf + appID;
		offset += appID.length();
		packageBuf = packageBuf + "000002621";
		offset += 9;
		// Four fields follow.
		packageBuf = packageBuf + fldPack.printCStyle(3, 4);
		offset += 3;

		String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;

		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,
				keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex, keyIndex1,
				keyIndex1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);

		HisuCommWithHsm comm = null;
		if (this.loadConfigType == 1)
			comm = new HisuCommWithHsm(this.resourceBundle);
		else if (this.loadConfigType == 2)
			comm = new HisuCommWithHsm(this.ip, this.port, this.hsmMsgLen, this.connTimeOut, this.connNum, this.connType);
		else if (this.loadConfigType == 3)
			comm = new HisuCommWithHsm(this.ipArray, this.portArray, this.hsmMsgLenArray, this.ipArray.length, this.connTimeOut, this.connNum, this.connType);
		else {
			comm = new HisuCommWithHsm(this.confFile);
		}
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);

		if (ret.getRetCode() > 0) {
			String certData = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagCertData);
			result.setProperties("certData", certData);
		}

		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());

		return result;
	}


	
}
