package cn.landaria.connPool.api.tssc;

import cn.landaria.connPool.commons.HisuAPIUtil;
import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuLog;
import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.HisuServiceFldTagDef;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.socket.HisuCommWithHsm;
import java.util.ResourceBundle;

/**
 * Builds request packets for the HSM service, sends each one over a new HisuCommWithHsm
 * connection, and copies the return code, message and any reply field into a HisuTSSCAPIResult.
 */
public class HisuTSSCAPI {

	private static HisuLog logger = new HisuLog(HisuTSSCAPI.class);

	private String confFile;
	private ResourceBundle resourceBundle;
	private String appID;
	/**
	 * Selects which HisuCommWithHsm constructor every call uses: 1 resourceBundle, 2 the single ip
	 * and port, 3 the arrays, and any other value (default 0) confFile.
	 */
	private int		loadConfigType		= 0;

	private String	ip;
	private int		port;
	private int		connTimeOut;
	private int		hsmMsgLen;
	private int		connNum				= 10;
	private int		connType			= 1;

	/**
	 * In mode 3, ipArray.length is passed as the entry count, so ipArray must be non-null, and
	 * portArray and hsmMsgLenArray are passed alongside it.
	 */
	private String	ipArray[];
	private int		portArray[];
	private int		hsmMsgLenArray[];
	/**
	 * Only decryptDataByVKSZBANK applies this value to its connection.
	 */
	private int connSleepTime = 1;

	/**
	 * 校验数字型PIN密文(深圳地方标准)
	 * @param designID
	 * @param nodeID
	 * @param keyModelID
	 * @param accNo
	 * @param cipherText
	 * @param hashMode
	 * @param tellerNo
	 * @param preffix
	 * @param suffix
	 * @param cipherPin
	 * @return
	 * @throws Exception
	 */
	public HisuTSSCAPIResult verifySZBANKCharsPinFromZPKToDigest(String designID, String nodeID, String keyModelID, String accNo, String cipherText, String hashMode,
			String tellerNo, String preffix, String suffix, String cipherPin) throws Exception{	
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		byte[] bitPackageBuf;

		new HisuServiceFldPack();
		HisuAPIUtil hau = new HisuAPIUtil();

		hau.addArgument("designID", designID);

		hau.addArgument("nodeID", nodeID);

		hau.addArgument("keyModelID", keyModelID);

		hau.addArgument("accNo", accNo);

		hau.addArgument("hashMode", hashMode);

		hau.addArgument("cipherText", cipherText);

		hau.addArgument("tellerNo", tellerNo);

		hau.addArgument("preffix", preffix);

		hau.addArgument("suffix", suffix);

		hau.addArgument("cipherPin", cipherPin);

		// Unlike the other methods, this one builds its packet through HisuAPIUtil instead of a
		// hand-built string. The appID header is added after all arguments.
		hau.addArgumentHeader(appID, 324);

		bitPackageBuf = hau.getB();
		MyTcpIPResult ret;
		HisuCommWithHsm comm = null;
		// A connection object is created on every call, never kept between calls.
		if(loadConfigType == 1){
			comm = new HisuCommWithHsm(resourceBundle);
		}else if(loadConfigType == 2){
			comm = new HisuCommWithHsm(ip, port,hsmMsgLen, connTimeOut, connNum, connType);
		}else if(loadConfigType == 3){
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray,ipArray.length, connTimeOut, connNum, connType);
		}else{
			comm = new HisuCommWithHsm(confFile);
		}
		ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);

		// No reply field is read here, so the result carries only the code and message.
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());

		return result;

	}

	
	
	
	
	/*
	 * 深圳地方标准 功能：使用主密钥ZPK下的PIN密文转加密到公钥下 
	 * 输入参数：用户自定义设备序列号 DesignID 节点编号 nodeID ZPK的本地模型号 keyModelID
	 * 公钥的本地模型号 keyModelID01 账号 字符串x..y:12:1N 二进制八位组:8:B 基本编码 PKFormat 1B 1公钥PEM
	 * 2 公钥DER 3 KEY
	 */
	public HisuTSSCAPIResult transPinBlockFromZPKToPKSZBANK(String designID, String nodeID, String keyModelID,
			String designID01, String nodeID01, String keyModelID01, String accNo, String ciperPin, String pkFormat,
			int base64CodeMode) throws Exception {
		byte[] bitPackageBuf;
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();

		HisuServiceFldPack fldPack = new HisuServiceFldPack();

		String base64CodeMode1 = String.valueOf(base64CodeMode);

		String packageBuf = new String();

		int offset = 0;

		// Header layout is appID, a fixed 9-character service code, then a 3-character field
		// count. appID must be set, or this throws.
		packageBuf += appID;
		offset += appID.length();

		// Always 9 characters, which is why offset advances by exactly 9.
		packageBuf += "000040191";
		offset += 9;

		// The 3-character field count must equal the number of putFldIntoStr calls that follow (10
		// here), so adding or removing a field means changing this number too.
		packageBuf += fldPack.printCStyle(3, 10); // 请求报文包体字段数目
		offset += 3;

		// The length passed is the value's byte count in HisuDataCharacterSet's charset, not its
		// character count, so a multi-byte character adds more than one. A null value throws here.
		String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID
				.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID
				.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID
				.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID01, designID01, designID01
				.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID01, nodeID01, nodeID01
				.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID01, keyModelID01, keyModelID01
				.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo, accNo, accNo
				.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagCiperPin, ciperPin, ciperPin
				.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagPkFormat, pkFormat, pkFormat
				.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagBase64CodeMode, base64CodeMode1,
				base64CodeMode1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// The packet is encoded as GBK, while field lengths were measured in
		// HisuDataCharacterSet's charset. The two must agree for each declared length to match the
		// bytes actually sent.
		bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
		MyTcpIPResult ret;
		HisuCommWithHsm comm = null;
		if(loadConfigType == 1){
			comm = new HisuCommWithHsm(resourceBundle);
		}else if(loadConfigType == 2){
			comm = new HisuCommWithHsm(ip, port,hsmMsgLen, connTimeOut, connNum, connType);
		}else if(loadConfigType == 3){
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray,ipArray.length, connTimeOut, connNum, connType);
		}else{
			comm = new HisuCommWithHsm(confFile);
		}
		ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);

		// A positive return code is also passed as the reply length to readFldFromStr. Otherwise
		// dstCipherText stays unset, and only errCode and errMsg describe the failure.
		if (ret.getRetCode() > 0) {
			String DesciperPin = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(),
					HisuServiceFldTagDef.conPackFldTagDesCiperPin);
			result.setDstCipherText(DesciperPin);
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());

		return result;

	}

	/*
	 * 深圳地方标准 功能：使用深圳地标模式保存公钥 输入参数：用户自定义设备序列号 DesignID 节点编号 nodeID ZPK的本地模型号 keyModelID
	 * 密钥索引 keyIndex 是否为DER编码 isDerPK 密钥内容 derPK
	 */
	public HisuTSSCAPIResult tsscSavePKSZBANK(String designID, String nodeID, String keyModelID, int keyIndex,
			int isDerPK, String derPK) throws Exception {
		byte[] bitPackageBuf;
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();

		HisuServiceFldPack fldPack = new HisuServiceFldPack();

		// Integer arguments are sent as decimal strings, so their field length is the digit count
		// (e.g. 12 gives 2).
		String keyIndex1 = String.valueOf(keyIndex);

		String isDerPK1 = String.valueOf(isDerPK);

		String packageBuf = new String();

		int offset = 0;

		packageBuf += appID;
		offset += appID.length();

		packageBuf += "000040201";
		offset += 9;

		// Six fields follow: designID, nodeID, keyModelID, keyIndex, isDerPK, derPK.
		packageBuf += fldPack.printCStyle(3, 6); // 请求报文包体字段数目
		offset += 3;

		String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID
				.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID
				.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID
				.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex, keyIndex1, keyIndex1
				.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagIsDerPK, isDerPK1, isDerPK1
				.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagDerPK, derPK, derPK
				.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
		MyTcpIPResult ret;
		HisuCommWithHsm comm = null;
		if(loadConfigType == 1){
			comm = new HisuCommWithHsm(resourceBundle);
		}else if(loadConfigType == 2){
			comm = new HisuCommWithHsm(ip, port,hsmMsgLen, connTimeOut, connNum, connType);
		}else if(loadConfigType == 3){
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray,ipArray.length, connTimeOut, connNum, connType);
		}else{
			comm = new HisuCommWithHsm(confFile);
		}
		ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);

		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());

		return result;

	}
	
	/*
	 * 深圳地方标准 功能：使用密钥索引私钥解密数据 输入参数：用户自定义设备序列号 DesignID 节点编号nodeID ZPK的本地模型号
	 * keyModelID 私钥索引 keyIndex 输入数据类型 indataType 加密数据 cipherText 填充模式 padMode 输出类型
	 * outdataType
	 */
	public HisuTSSCAPIResult decryptDataByVKSZBANK(String designID, String nodeID, String keyModelID, String keyIndex,
			int indataType, String cipherText, String padMode, int outdataType) throws Exception {
		byte[] bitPackageBuf;
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();

		HisuServiceFldPack fldPack = new HisuServiceFldPack();

		String packageBuf = new String();

		int offset = 0;

		String indataType1 = String.valueOf(indataType);

		String outdataType1 = String.valueOf(outdataType);

		packageBuf += appID;
		offset += appID.length();

		packageBuf += "000014081";
		offset += 9;

		// Eight fields follow, packed in this order rather than the parameter order: designID,
		// nodeID, keyModelID, keyIndex, outdataType, cipherText, padMode, indataType.
		packageBuf += fldPack.printCStyle(3, 8); // 请求报文包体字段数目
		offset += 3;

		String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID
				.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID
				.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID
				.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex, keyIndex, keyIndex
				.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// This tag and the padMode and indataType tags are literal strings rather than
		// HisuServiceFldTagDef constants, so they must match the service's names exactly.
		tmpBuf = fldPack.putFldIntoStr("outdataType", outdataType1, outdataType1
				.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		String tmpPlainText = cipherText;

		logger.debug("tmpPlainText=" + tmpPlainText);
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagCipherText, tmpPlainText, tmpPlainText
				.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr("padMode", padMode, padMode
				.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr("indataType", indataType1, indataType1
				.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
		MyTcpIPResult ret;
		HisuCommWithHsm comm = null;
		if(loadConfigType == 1){
			comm = new HisuCommWithHsm(resourceBundle);
		}else if(loadConfigType == 2){
			comm = new HisuCommWithHsm(ip, port,hsmMsgLen, connTimeOut, connNum, connType);
		}else if(loadConfigType == 3){
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray,ipArray.length, connTimeOut, connNum, connType);
		}else{
			comm = new HisuCommWithHsm(confFile);
		}
		// Must be set before the send call to take effect for it.
		comm.setConnSleepTime(connSleepTime);
		ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);

		if (ret.getRetCode() > 0) {
			String clearText = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(),
					HisuServiceFldTagDef.conPackFldTagClearText);
			result.setClearText(clearText);
			// The clear text is exposed both through its own setter and under the "clearText"
			// property key.
			result.setProperties("clearText", clearText);
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());

		return result;

	}

}
