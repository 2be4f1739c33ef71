package cn.landaria.connPool.api.tssc;

import cn.landaria.connPool.api.softwareAlgorithm.HisuBase64;
import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuLog;
import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.HisuServiceFldTagDef;
import cn.landaria.connPool.commons.HisuStrFunGrp;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.socket.HisuCommWithHsm;
import java.util.ResourceBundle;

/**
 * Client for the key-management services reached through HisuCommWithHsm. Every call builds one
 * request string: appID, a nine-character service code, a three-character field count, then the
 * tagged fields. It then opens a HisuCommWithHsm chosen by loadConfigType.
 */
public class HisuTSSCAPI {

	private static HisuLog logger = new HisuLog(HisuTSSCAPI.class);
	// 配置文件名
	private String confFile;
	// 加载配置类
	private ResourceBundle resourceBundle;
	// 调用方系统编号
	private String appID;
	// 装载连接池信息方式
	private int loadConfigType = 0;

	private String ip;
	private int port;
	private int connTimeOut;
	private int hsmMsgLen;

	/**
	 * connNum and connType only reach HisuCommWithHsm when loadConfigType is 2 or 3.
	 */
	private int connNum = 10;
	private int connType = 1;

	private String[] ipArray;
	private int[] portArray;
	private int[] hsmMsgLenArray;

	/**
	 * 保存用PK加密的密钥
	 * */
	public HisuTSSCAPIResult saveKeyByPK(String designID, String nodeID,
			String keyModelID, String designID01, String nodeID01,
			String keyModelID01, String keyByPK, String checkValue)
			throws Exception {
		// Returns only the error code and message. No reply fields are read.
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		String tmpBuf;
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String packageBuf = new String();
		int offset = 0;

		// 调用方系统编号
		packageBuf += appID;
		// appID must be set before any call, otherwise appID.length() throws NullPointerException.
		offset += appID.length();
		// 服务代码
		packageBuf += "000011861";
		offset += 9;
		// 域个数
		packageBuf += fldPack.printCStyle(3, 8);
		// The count written just above must equal the number of fields appended below, eight here,
		// and must change whenever a field is added or removed.
		offset += 3;

		// Each field length is the byte count in the HisuDataCharacterSet charset, not the char
		// count, so multibyte text is measured in bytes. A null argument throws
		// NullPointerException here.
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagDesignID, designID,
				designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.confPackFldTagNodeID, nodeID,
				nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,
				keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagDesignID01, designID01,
				designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.confPackFldTagNodeID01, nodeID01,
				nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTabKeyModelID01, keyModelID01,
				keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagKeyByPK, keyByPK,
				keyByPK.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagCheckValue, checkValue,
				checkValue.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// The bytes sent are the GBK encoding of the whole request.
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0,
				bitPackageBuf, 0, packageBuf.getBytes("GBK").length);

		// 调用加密主机通讯类
		HisuCommWithHsm comm = null;
		// 1 uses resourceBundle, 2 a single ip/port, 3 the host arrays, and any other value
		// confFile. A new HisuCommWithHsm is built on every call.
		if (loadConfigType == 1) {
			comm = new HisuCommWithHsm(resourceBundle);
		} else if (loadConfigType == 2) {
			comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut,
					connNum, connType);
		} else if (loadConfigType == 3) {
			// ipArray.length is passed as the host count.
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray,
					ipArray.length, connTimeOut, connNum, connType);
		} else {
			comm = new HisuCommWithHsm(confFile);
		}
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,
				bitPackageBuf.length);
		// errCode is the raw return code, and the other methods treat a positive one as success.
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}

	/**
	 * 用PK加密导出密钥
	 * */
	public HisuTSSCAPIResult faceOutputKeyByPK(String designID, String nodeID,
			String keyModelID, int diverseNumber, String diverseFactor,
			String designID01, String nodeID01, String keyModelID01)
			throws Exception {
		// On a positive return code, keyValue and checkValue are set both through setters and as
		// properties, along with base64KeyValue.
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		String tmpBuf;
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String packageBuf = new String();
		int offset = 0;

		// 调用方系统编号
		packageBuf += appID;
		offset += appID.length();
		// 服务代码
		packageBuf += "000011941";
		offset += 9;
		// 域个数
		packageBuf += fldPack.printCStyle(3, 8);
		// Eight fields: six key identifiers, diverseFactor and diverseNumber.
		offset += 3;

		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagDesignID, designID,
				designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.confPackFldTagNodeID, nodeID,
				nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,
				keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagDesignID01, designID01,
				designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.confPackFldTagNodeID01, nodeID01,
				nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTabKeyModelID01, keyModelID01,
				keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// 分散因子
		tmpBuf = fldPack
				.putFldIntoStr("diverseFactor", diverseFactor,
						diverseFactor.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// 分散层级
		String strDivNum = diverseNumber + "";
		// diverseNumber travels as decimal text, e.g. 2 becomes "2" with length 1.
		tmpBuf = fldPack
				.putFldIntoStr("diverseNumber", strDivNum,
						strDivNum.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0,
				bitPackageBuf, 0, packageBuf.getBytes("GBK").length);

		// 调用加密主机通讯类
		HisuCommWithHsm comm = null;
		if (loadConfigType == 1) {
			comm = new HisuCommWithHsm(resourceBundle);
		} else if (loadConfigType == 2) {
			comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut,
					connNum, connType);
		} else if (loadConfigType == 3) {
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray,
					ipArray.length, connTimeOut, connNum, connType);
		} else {
			comm = new HisuCommWithHsm(confFile);
		}
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,
				bitPackageBuf.length);
		// A positive return code is also the length handed to readFldFromStr to parse the reply.
		// On zero or negative, only errCode and errMsg are filled.
		if (ret.getRetCode() > 0) {
			String keyValue = fldPack.readFldFromStr(ret.getRetStr(),
					ret.getRetCode(),
					HisuServiceFldTagDef.conPackFldTagKeyValue);
			result.setKeyValue(keyValue);

			String checkValue = fldPack.readFldFromStr(ret.getRetStr(),
					ret.getRetCode(),
					HisuServiceFldTagDef.conPackFldTagCheckValue);
			result.setCheckValue(checkValue);

			// A leading 0x04 byte is added before Base64 encoding, so base64KeyValue is one byte
			// longer than keyValue. Example: keyValue "AB12" gives bytes 04 AB 12 and Base64
			// "BKsS". The Base64 input path of HisuTransPinBlockFromZpkByPKToZPK strips one
			// leading byte the same way.
			String keyValue2 = "04" + keyValue;
			byte[] bcdKeyValue = HisuStrFunGrp.aschex_to_bcdhex(keyValue2);
			logger.info("SM2加密随机密钥加密Base64结果="
					+ HisuBase64.encodeToString(bcdKeyValue, 2));
			String base64KeyValue = HisuBase64.encodeToString(bcdKeyValue,
					2);

			result.setProperties("keyValue", keyValue);
			result.setProperties("checkValue", checkValue);
			result.setProperties("base64KeyValue", base64KeyValue);
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}

	/**
	 * 把PINBLOCK从用PK加密传入的ZPK转加密到指定的ZPK
	 * */
	public HisuTSSCAPIResult HisuTransPinBlockFromZpkByPKToZPK(
			String designID, String nodeID, String keyModelID,
			String designID01, String nodeID01, String keyModelID01,
			String srcAccount, String dstAccount, String srcPinBlock,
			String keyByPK) throws Exception {
		// Hex in and hex out, the same as the full overload with isBase64 set to 0.
		return HisuTransPinBlockFromZpkByPKToZPK(designID, nodeID, keyModelID,
				designID01, nodeID01, keyModelID01, srcAccount, dstAccount,
				srcPinBlock, keyByPK, 0);
	}

	/**
	 * 把PINBLOCK从用PK加密传入的ZPK转加密到指定的ZPK，isBase64为1时输入输出为Base64编码
	 * */
	public HisuTSSCAPIResult HisuTransPinBlockFromZpkByPKToZPK(
			String designID, String nodeID, String keyModelID,
			String designID01, String nodeID01, String keyModelID01,
			String srcAccount, String dstAccount, String srcPinBlock,
			String keyByPK, int isBase64) throws Exception {
		// Any isBase64 other than 1 sends srcPinBlock and keyByPK as given and returns dstPinBlock
		// as hex text.
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		String tmpBuf;
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String packageBuf = new String();
		int offset = 0;

		// 调用方系统编号
		packageBuf += appID;
		offset += appID.length();
		// 服务代码
		packageBuf += "000011951";
		offset += 9;
		// 域个数
		packageBuf += fldPack.printCStyle(3, 10);
		// Ten fields: six key identifiers, the two accounts, srcPinBlock and keyByPK.
		offset += 3;

		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagDesignID, designID,
				designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.confPackFldTagNodeID, nodeID,
				nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,
				keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagDesignID01, designID01,
				designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.confPackFldTagNodeID01, nodeID01,
				nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTabKeyModelID01, keyModelID01,
				keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// 账号1
		tmpBuf = fldPack
				.putFldIntoStr("srcAccount", srcAccount,
						srcAccount.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// 账号2
		tmpBuf = fldPack
				.putFldIntoStr("dstAccount", dstAccount,
						dstAccount.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// 源PINBLOCK
		String tmpSrcPinBlock = srcPinBlock;
		// In Base64 mode the PIN block is decoded and sent as hex text, with no byte removed.
		if (isBase64 == 1) {
			byte[] decode = HisuBase64.decode(srcPinBlock.getBytes(),
					2);
			tmpSrcPinBlock = HisuStrFunGrp.bcdhex_to_aschex(decode);
		}
		tmpBuf = fldPack
				.putFldIntoStr("srcPinBlock", tmpSrcPinBlock,
						tmpSrcPinBlock.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// 用PK加密的密钥
		String tmpKeyByPK = keyByPK;
		// In Base64 mode keyByPK decodes to hex text whose first two characters (one byte) are
		// dropped, e.g. "BKsS" becomes "04AB12" and then "AB12". Input that decodes to no bytes
		// makes the substring throw StringIndexOutOfBoundsException.
		if (isBase64 == 1) {
			byte[] decode = HisuBase64.decode(keyByPK.getBytes(),
					2);
			tmpKeyByPK = HisuStrFunGrp.bcdhex_to_aschex(decode);
			logger.debug("BASE64 解码tmpKeyByPK=" + tmpKeyByPK);
			// 去掉开头的两位
			tmpKeyByPK = tmpKeyByPK.substring(2, tmpKeyByPK.length());
			logger.debug("实际 tmpKeyByPK=" + tmpKeyByPK);
		}
		tmpBuf = fldPack.putFldIntoStr("keyByPK", tmpKeyByPK,
				tmpKeyByPK.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0,
				bitPackageBuf, 0, packageBuf.getBytes("GBK").length);

		// 调用加密主机通讯类
		HisuCommWithHsm comm = null;
		if (loadConfigType == 1) {
			comm = new HisuCommWithHsm(resourceBundle);
		} else if (loadConfigType == 2) {
			comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut,
					connNum, connType);
		} else if (loadConfigType == 3) {
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray,
					ipArray.length, connTimeOut, connNum, connType);
		} else {
			comm = new HisuCommWithHsm(confFile);
		}
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,
				bitPackageBuf.length);
		if (ret.getRetCode() > 0) {
			String dstPinBlock = fldPack.readFldFromStr(ret.getRetStr(),
					ret.getRetCode(),
					HisuServiceFldTagDef.conPackFldTagDstPinBlock);
			// The reply field is hex text. In Base64 mode it is re-encoded with the same
			// HisuBase64 option used for decoding above.
			if (isBase64 == 1) {
				byte[] bcd = HisuStrFunGrp.aschex_to_bcdhex(dstPinBlock);
				dstPinBlock = HisuBase64.encodeToString(bcd, 2);
				logger.info("dstPinBlock Base64结果=" + dstPinBlock);
			}
			result.setDstPinBlock(dstPinBlock);
			result.setProperties("dstPinBlock", dstPinBlock);
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}

	/**
	 * 城市商业支付数据加密
	 * 
	 * */
	public HisuTSSCAPIResult pbc2PaymentCityBusiEncryptData(String designID,
			String nodeID, String keyModelID, byte[] plainText,
			int lenOfPlainText) throws Exception {
		// Fixed-argument wrapper, and the result of universallyEncryptData is returned unchanged.
		HisuTSSCAPIResult result = universallyEncryptData(designID, nodeID,
				keyModelID, "00", "04", 1, "", "", plainText, lenOfPlainText);
		return result;
	}
}
