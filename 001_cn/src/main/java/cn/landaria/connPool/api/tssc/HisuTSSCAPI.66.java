package cn.landaria.connPool.api.tssc;
import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.HisuServiceFldTagDef;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.socket.HisuCommWithHsm;
import java.util.ResourceBundle;

/**
 * Each method packs one request as appID, a transaction code, a field count and tagged fields,
 * then sends it to the cryptographic device. Results are copied into a HisuTSSCAPIResult, and
 * errCode is always set from the device reply.
 */
public class HisuTSSCAPI {
	private String confFile;

	private ResourceBundle resourceBundle;

	private String appID;
	private int loadConfigType = 0;
	private String ip;
	private int port;
	private int connTimeOut;
	private int hsmMsgLen;
	/**
	 * Connection settings are used only when loadConfigType is 2 or 3. connNum defaults to 10 and
	 * connType to 1.
	 */
	private int connNum = 10;
	private int connType = 1;
	private String[] ipArray;
	private int[] portArray;
	private int[] hsmMsgLenArray;

	/**
	 * 使用指定公钥验证SHA256签名
	 * 
	 * @return HisuTSSCAPIResult
	 * @throws Exception
	 */
	public HisuTSSCAPIResult verifySignBySpecPKWithSHA256(String designID, String nodeID, String keyModelID,
			byte[] signData, int digestMode, int codingMode, String sign) throws Exception {

		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String strDigestMode = String.valueOf(digestMode);
		String strCodingMode = String.valueOf(codingMode);

		String packageBuf = new String();
		int msgLen = 0;
		// 处理应用ID
		packageBuf += appID;
		// The header is appID, a 9-character transaction code and the 3-character count. With an
		// appID of length 4 it takes 4 + 9 + 3 = 16 characters. Every String argument must be
		// non-null, since getBytes or length is called on each.
		msgLen += appID.length();
		// 处理交易码
		packageBuf += "000080201";
		msgLen += 9;

		// A three-character count field whose second argument equals the number of fields packed
		// below: designID, nodeID, keyModelID, signData, digestMode, codingMode and sign make 7.
		// Adding or dropping a field means changing this number.
		packageBuf += fldPack.printCStyle(3, 7);
		msgLen += 3;

		String strTemp;
		// 处理设备ID
		strTemp = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID,
				designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += strTemp;
		msgLen += strTemp.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// 处理签名模型编号
		strTemp = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID,
				nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += strTemp;
		msgLen += strTemp.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// 处理公钥密钥模型编号
		strTemp = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,
				keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += strTemp;
		msgLen += strTemp.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// 处理待签名数据
		byte[] byteTemp;
		// This field is kept out of packageBuf so its raw bytes never pass through a String
		// conversion. Its length still has to count towards msgLen here.
		byteTemp = fldPack.putBitFldIntoStr("signData", signData, signData.length);
		msgLen += byteTemp.length;
		// 处理hash算法
		strTemp = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDigestMode, strDigestMode,
				strDigestMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += strTemp;
		msgLen += strTemp.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// 处理编码格式
		strTemp = fldPack.putFldIntoStr("codingMode", strCodingMode,
				strCodingMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += strTemp;
		msgLen += strTemp.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// 处理签名数据
		strTemp = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagSign, sign,
				sign.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += strTemp;
		msgLen += strTemp.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// 此处注意把packageBuf中字符类型转为二进制
		byte[] packageBitBuf = new byte[packageBuf.getBytes("GBK").length + byteTemp.length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, packageBitBuf, 0, packageBuf.getBytes("GBK").length);
		System.arraycopy(byteTemp, 0, packageBitBuf, packageBuf.getBytes("GBK").length, byteTemp.length);

		// 与密码机通讯
		HisuCommWithHsm commWithHsm = null;
		// A new connection object is built on every call. 1 uses resourceBundle, 2 uses a single
		// ip and port, 3 uses the parallel arrays with ipArray.length as the host count, and any
		// other value, including the default 0, reads confFile.
		if (loadConfigType == 1) {
			commWithHsm = new HisuCommWithHsm(resourceBundle);
		} else if (loadConfigType == 2) {
			commWithHsm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
		} else if (loadConfigType == 3) {
			// ipArray, portArray and hsmMsgLenArray are read together, so they are expected to
			// have the same length.
			commWithHsm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum,
					connType);
		} else {
			commWithHsm = new HisuCommWithHsm(confFile);
		}

		// The length sent is the running msgLen total, not packageBitBuf.length. It counts appID
		// in characters and each field in HisuDataCharacterSet bytes, plus byteTemp.length for the
		// binary field.
		MyTcpIPResult tcpIPResult = commWithHsm.commWithHsmIn2BytesLenBytes(packageBitBuf, msgLen);
		result.setErrCode(tcpIPResult.getRetCode());
		result.setErrMsg(tcpIPResult.getRetErrMsg());
		return result;

	}

	/**
	 * 将公钥加密的PIN转为ZPK加密的ANSI X9.8 PinBlock
	 * 
	 * @return HisuTSSCAPIResult
	 * @throws Exception
	 */
	public HisuTSSCAPIResult transANSIX98PinBlockFromPKToZPK(String designID, String nodeID, String keyModelID,
			String designID01, String nodeID01, String keyModelID01, String accNo, String cipherText) throws Exception {

		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();

		String packageBuf = new String();
		int msgLen = 0;
		// 处理应用ID
		packageBuf += appID;
		msgLen += appID.length();
		// 处理交易码
		packageBuf += "000015061";
		msgLen += 9;

		// Three-character field count. The eight fields below are three for the public key, three
		// for the ZPK, accNo and cipherText.
		packageBuf += fldPack.printCStyle(3, 8);
		msgLen += 3;

		String strTemp;
		// 处理PIN加密公钥设备ID
		strTemp = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID,
				designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += strTemp;
		msgLen += strTemp.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// 处理PIN加密公钥签名模型编号
		strTemp = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID,
				nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += strTemp;
		msgLen += strTemp.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// 处理PIN加密公钥公钥密钥模型编号
		strTemp = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,
				keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += strTemp;
		msgLen += strTemp.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// 处理ZPK设备ID
		strTemp = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID01, designID01,
				designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += strTemp;
		msgLen += strTemp.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// 处理ZPK签名模型编号
		strTemp = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID01, nodeID01,
				nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += strTemp;
		msgLen += strTemp.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// 处理ZPK密钥模型编号
		strTemp = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID01, keyModelID01,
				keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += strTemp;
		msgLen += strTemp.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// 处理帐号信息
		strTemp = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo, accNo,
				accNo.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += strTemp;
		msgLen += strTemp.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// 处理密文PIN
		strTemp = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagCipherText, cipherText,
				cipherText.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += strTemp;
		msgLen += strTemp.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// 此处注意把packageBuf中字符类型转为二进制
		byte[] packageBitBuf = new byte[packageBuf.getBytes("GBK").length];
		// Only text fields are sent here, so the GBK bytes of packageBuf are the whole message.
		System.arraycopy(packageBuf.getBytes("GBK"), 0, packageBitBuf, 0, packageBuf.getBytes("GBK").length);

		// 与密码机通讯
		HisuCommWithHsm commWithHsm = null;
		if (loadConfigType == 1) {
			commWithHsm = new HisuCommWithHsm(resourceBundle);
		} else if (loadConfigType == 2) {
			commWithHsm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
		} else if (loadConfigType == 3) {
			commWithHsm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum,
					connType);
		} else {
			commWithHsm = new HisuCommWithHsm(confFile);
		}

		// Here the length sent is the full GBK buffer, not the running msgLen.
		MyTcpIPResult tcpIPResult = commWithHsm.commWithHsmIn2BytesLenBytes(packageBitBuf, packageBitBuf.length);
		// A positive retCode is passed on as the length of retStr when fields are read. On zero or
		// below the output fields stay unset and only errCode and errMsg are filled.
		if (tcpIPResult.getRetCode() > 0) {
			// 处理CiperPin
			String CiperPin = fldPack.readFldFromStr(tcpIPResult.getRetStr(), tcpIPResult.getRetCode(),
					HisuServiceFldTagDef.conPackFldTagCiperPin);
			result.setCiperPin(CiperPin);
		}
		result.setErrCode(tcpIPResult.getRetCode());
		result.setErrMsg(tcpIPResult.getRetErrMsg());
		return result;

	}
	
	/**
	 * 用ZMK导出密钥
	 * 
	 * @return HisuTSSCAPIResult
	 * @throws Exception
	 */
	public HisuTSSCAPIResult tsscExpKeyByZMK(String designID, String nodeID, String keyModelID, int keyIndex,
			String designID01, String nodeID01, String keyModelID01, int keyIndex01) throws Exception {

		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();

		String packageBuf = new String();
		int msgLen = 0;
		// 处理应用ID
		packageBuf += appID;
		msgLen += appID.length();
		// 处理交易码
		packageBuf += "000011091";
		msgLen += 9;

		// Three-character field count matching the eight fields below, four for each of the two
		// keys.
		packageBuf += fldPack.printCStyle(3, 8);
		msgLen += 3;

		String strTemp;
		// 处理导出密钥设备ID
		strTemp = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID,
				designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += strTemp;
		msgLen += strTemp.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// 处理导出密钥签名模型编号
		strTemp = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID,
				nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += strTemp;
		msgLen += strTemp.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// 处理导出密钥密钥模型编号
		strTemp = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,
				keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += strTemp;
		msgLen += strTemp.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// 处理导出密钥所在密钥表索引编号
		strTemp = String.format("%d", keyIndex);
		String strKeyIndex = strTemp;
		strTemp = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex, strKeyIndex,
				strKeyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += strTemp;
		msgLen += strTemp.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// 处理密钥01设备ID
		strTemp = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID01, designID01,
				designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += strTemp;
		msgLen += strTemp.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// 处理密钥01签名模型编号
		strTemp = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID01, nodeID01,
				nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += strTemp;
		msgLen += strTemp.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// 处理密钥01密钥模型编号
		strTemp = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID01, keyModelID01,
				keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += strTemp;
		msgLen += strTemp.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// 处理密钥01所在密钥表索引编号
		strTemp = String.format("%d", keyIndex01);
		String strKeyIndex01 = strTemp;
		strTemp = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex01, strKeyIndex01,
				strKeyIndex01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += strTemp;
		msgLen += strTemp.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// 此处注意把packageBuf中字符类型转为二进制
		byte[] packageBitBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, packageBitBuf, 0, packageBuf.getBytes("GBK").length);

		// 与密码机通讯
		HisuCommWithHsm commWithHsm = null;
		if (loadConfigType == 1) {
			commWithHsm = new HisuCommWithHsm(resourceBundle);
		} else if (loadConfigType == 2) {
			commWithHsm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
		} else if (loadConfigType == 3) {
			commWithHsm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum,
					connType);
		} else {
			commWithHsm = new HisuCommWithHsm(confFile);
		}

		MyTcpIPResult tcpIPResult = commWithHsm.commWithHsmIn2BytesLenBytes(packageBitBuf, packageBitBuf.length);

		// Key value and check value are read from the same reply only when retCode is positive.
		// Otherwise the caller gets just the error code and message.
		if (tcpIPResult.getRetCode() > 0) {
			// 处理密钥值
			String keyValue = fldPack.readFldFromStr(tcpIPResult.getRetStr(), tcpIPResult.getRetCode(),
					HisuServiceFldTagDef.conPackFldTagKeyValue);
			result.setKeyValue(keyValue);
			// 处理校验值
			String checkValue = fldPack.readFldFromStr(tcpIPResult.getRetStr(), tcpIPResult.getRetCode(),
					HisuServiceFldTagDef.conPackFldTagCheckValue);
			result.setCheckValue(checkValue);
		}
		result.setErrCode(tcpIPResult.getRetCode());
		result.setErrMsg(tcpIPResult.getRetErrMsg());
		return result;

	}

	/**
	 * 由软密钥相关PIN计算PVK下的PIN Offset
	 * 
	 * @return HisuTSSCAPIResult
	 * @throws Exception
	 */
	public HisuTSSCAPIResult calculatePinOffsetFromSoftToPVK(String softKey, String designID, String nodeID,
			String keyModelID, String accNo, String pinBlock) throws Exception {

		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();

		String packageBuf = new String();
		int msgLen = 0;
		// 处理应用ID
		packageBuf += appID;
		msgLen += appID.length();
		// 处理交易码
		packageBuf += "000080391";
		msgLen += 9;

		// Three-character field count matching the six fields below, softKey through pinBlock.
		packageBuf += fldPack.printCStyle(3, 6);
		msgLen += 3;

		String strTemp;
		// 处理软密钥密文
		strTemp = fldPack.putFldIntoStr("softKey", softKey,
				softKey.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += strTemp;
		msgLen += strTemp.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// 处理计算PINOffset相关PVK设备ID
		strTemp = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID,
				designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += strTemp;
		msgLen += strTemp.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// 处理计算PINOffset相关PVK签名模型编号
		strTemp = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID,
				nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += strTemp;
		msgLen += strTemp.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// 处理计算PINOffset相关PVK密钥模型编号
		strTemp = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,
				keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += strTemp;
		msgLen += strTemp.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// 处理帐号信息
		strTemp = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo, accNo,
				accNo.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += strTemp;
		msgLen += strTemp.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// 处理PinBlock
		strTemp = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagPinBlock, pinBlock,
				pinBlock.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += strTemp;
		msgLen += strTemp.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// 此处注意把packageBuf中字符类型转为二进制
		byte[] packageBitBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, packageBitBuf, 0, packageBuf.getBytes("GBK").length);

		// 与密码机通讯
		HisuCommWithHsm commWithHsm = null;
		if (loadConfigType == 1) {
			commWithHsm = new HisuCommWithHsm(resourceBundle);
		} else if (loadConfigType == 2) {
			commWithHsm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
		} else if (loadConfigType == 3) {
			commWithHsm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum,
					connType);
		} else {
			commWithHsm = new HisuCommWithHsm(confFile);
		}

		MyTcpIPResult tcpIPResult = commWithHsm.commWithHsmIn2BytesLenBytes(packageBitBuf, packageBitBuf.length);
		// The reply carries three fields here. pinOffset01 and pinOffset02 have no dedicated
		// setter and are stored under those literal names through setProperties.
		if (tcpIPResult.getRetCode() > 0) {
			// 处理CiperPin
			String ciperPin = fldPack.readFldFromStr(tcpIPResult.getRetStr(), tcpIPResult.getRetCode(),
					HisuServiceFldTagDef.conPackFldTagCiperPin);
			result.setCiperPin(ciperPin);
			// 处理pinOffset01
			String Pin01 = fldPack.readFldFromStr(tcpIPResult.getRetStr(), tcpIPResult.getRetCode(), "pinOffset01");
			result.setProperties("pinOffset01", Pin01);
			// 处理pinOffset02
			String Pin02 = fldPack.readFldFromStr(tcpIPResult.getRetStr(), tcpIPResult.getRetCode(), "pinOffset02");
			result.setProperties("pinOffset02", Pin02);
		}
		result.setErrCode(tcpIPResult.getRetCode());
		result.setErrMsg(tcpIPResult.getRetErrMsg());
		return result;

	}
}
