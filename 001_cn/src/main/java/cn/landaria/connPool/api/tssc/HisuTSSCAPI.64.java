package cn.landaria.connPool.api.tssc;

import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.HisuServiceFldTagDef;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.socket.HisuCommWithHsm;
import java.util.List;
import java.util.ResourceBundle;

/**
 * Every request method here builds one text request from appID, a 9-character command code, a
 * 3-character field count and the tagged fields, in that order. It then opens a new
 * HisuCommWithHsm for that single call, chosen by loadConfigType.
 */
public class HisuTSSCAPI {
	private String confFile;
	private ResourceBundle resourceBundle;

	private String appID;//应用ID
	/**
	 * 1 reads from resourceBundle, 2 uses ip/port/hsmMsgLen, and 3 uses the array fields. Any
	 * other value, including the default 0, falls back to confFile.
	 */
	private int loadConfigType = 0;//加载配置方式
	private String ip;
	private int port;
	private int connTimeOut;
	private int hsmMsgLen;

	/**
	 * These defaults are passed only when loadConfigType is 2 or 3.
	 */
	private int connNum = 10;
	private int connType = 1;

	/**
	 * These arrays are read only when loadConfigType is 3, and ipArray.length is passed as the
	 * host count, so ipArray must be non-null then.
	 */
	private String[] ipArray;
	private int[] portArray;
	private int[] hsmMsgLenArray;


	/**
	 * 下载KEK密钥（由上级节点KEK加密下级节点KEK，即上级节点KEK导出下级节点KEK），注意：是通信密钥
	 *
	 * @param designID		设计id
	 * @param nodeID		节点id
	 * @param keyModelID	密钥模型id
	 * @param designID01	第二个设计id
	 * @param nodeID01		第二个节点id
	 * @param keyModelID01	第二个密钥模型id
	 * @param keyByPK		由上级节点密钥加密的下级节点密钥，注意：是通信密钥
	 */
	public HisuTSSCAPIResult downKeyByPK(String designID, String nodeID, String keyModelID, String designID01, String nodeID01, String keyModelID01, String keyByPK) throws Exception
	{
		// A null appID or a null argument throws NullPointerException while the request is being
		// built, before any connection is attempted.
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String packageBuf = new String();
		int offset = 0; //数据包长度

		//1.应用ID
		packageBuf += appID;
		// The header offset counts characters. With a 4-character appID, the offset is 4 + 9 + 3 =
		// 16 before the first field.
		offset += appID.length();

		//2.HSM命令
		packageBuf += "000080221"; //通过上级节点密钥密文下载下级节点密钥（加密数据密钥、密钥加密密钥、保护密钥或静态身份认证密钥）
		offset += 9;

		//3.数据域个数
		packageBuf += fldPack.printCStyle(3, 7);
		// The printed count must equal the number of fields appended below: seven here. A mismatch
		// would make the receiver misread the field list.
		offset += 3;

		//1.设计ID
		String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		// Field lengths are counted in bytes of HisuDataCharacterSet's charset, so a multibyte
		// character adds more than 1.
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		//2.节点ID
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		//3.密钥模型ID
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		//4.设计ID01
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID01, designID01, designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		//5.节点ID01
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID01, nodeID01, nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		//6.密钥模型ID01
		tmpBuf = fldPack.putFldIntoStr("keyModelID01", keyModelID01, keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		//7.上级节点密钥加密的下级节点密钥
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyByPK, keyByPK, keyByPK.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// The bytes sent are the GBK encoding of the whole packageBuf, header included.
		byte bitPackageBuf[] = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);

		//1.通信初始化
		HisuCommWithHsm comm = null;
		// The connection is rebuilt from configuration on every call. Nothing here keeps it
		// between requests.
		if (loadConfigType == 1) {
			comm = new HisuCommWithHsm(resourceBundle);
		} else if (loadConfigType == 2) {
			comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum,connType);
		} else if (loadConfigType == 3) {
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum, connType);
		} else {
			comm = new HisuCommWithHsm(confFile);
		}
		//2.发包
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);

		// A positive return code is passed to readFldFromStr as the reply length. On zero or a
		// negative code, no reply field is read, and keyValue and checkValue stay unset.
		if(ret.getRetCode() > 0) {
			//1.获取返回域-密钥值字段
			String keyValue = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagKeyValue);
			result.setKeyValue(keyValue);

			//2.获取返回域-校验值
			String checkValue = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagCheckValue);
			result.setCheckValue(checkValue);
		}

		// errCode is always copied from the return code, so a positive errCode means success, not
		// failure.
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());

		return result;
	}

	/**
	 * 申请用proxy密钥由LMK加密的密钥
	 *
	 * @param designID		设计id
	 * @param nodeID		节点id
	 * @param keyModelID	密钥模型id
	 */
	public HisuTSSCAPIResult applyKeyByLMK(String designID, String nodeID, String keyModelID) throws Exception
	{
		// Same layout as downKeyByPK with three fields and a different command code. The reply is
		// read into the same keyValue and checkValue fields.
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();

		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String packageBuf = new String();
		int offset = 0; //数据包长度

		//1.应用ID
		packageBuf += appID;
		offset += appID.length();

		//2.HSM命令
		packageBuf += "000080231"; //申请用proxy密钥由LMK加密的密钥
		offset += 9;

		//3.数据域个数
		packageBuf += fldPack.printCStyle(3, 3);
		// Three fields follow: design ID, node ID and key model ID.
		offset += 3;

		//1.设计ID
		String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		//2.节点ID
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		//3.密钥模型ID
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		byte bitPackageBuf[] = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);

		//1.通信初始化
		HisuCommWithHsm comm = null;
		if (loadConfigType == 1) {
			comm = new HisuCommWithHsm(resourceBundle);
		} else if (loadConfigType == 2) {
			comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum,connType);
		} else if (loadConfigType == 3) {
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum, connType);
		} else {
			comm = new HisuCommWithHsm(confFile);
		}
		//2.发包
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);

		if(ret.getRetCode() > 0) {
			//1.获取返回域-密钥值字段
			String keyValue = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagKeyValue);
			result.setKeyValue(keyValue);

			//2.获取返回域-校验值
			String checkValue = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagCheckValue);
			result.setCheckValue(checkValue);
		}

		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());

		return result;
	}

	/**
	 * PIN转加密-将pin按给定的格式转换为密文pinblock
	 *
	 * @param designID		设计id
	 * @param nodeID		节点id
	 * @param keyModelID	密钥模型id
	 * @param designID01	第二个设计id
	 * @param nodeID01		第二个节点id
	 * @param keyModelID01	第二个密钥模型id
	 * @param accNo			账号
	 * @param ciperPin		EPB信封数据
	 */
	public HisuTSSCAPIResult transCharPinFromEnvelopeToZPKSZBANK(String designID, String nodeID, String keyModelID, String designID01, String nodeID01, String keyModelID01, String accNo, String ciperPin) throws Exception
	{
		// Both node triples go before accNo and ciperPin. The receiver reads fields by tag, but
		// the count of eight must still match.
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String packageBuf = new String();
		int offset = 0; //数据包长度

		//1.应用ID
		packageBuf += appID;
		offset += appID.length();

		//2.HSM命令
		packageBuf += "000040211"; //PIN转加密-将pin按给定的格式转换为密文pinblock
		offset += 9;

		//3.数据域个数
		packageBuf += fldPack.printCStyle(3, 8);
		// The count must match the eight fields appended below.
		offset += 3;

		//1.设计ID
		String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		//2.节点ID
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		//3.密钥模型ID
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		//4.设计ID01
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID01, designID01, designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		//5.节点ID01
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID01, nodeID01, nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		//6.密钥模型ID01
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID01, keyModelID01, keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		//7.账号
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo, accNo, accNo.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		//8.EPB信封数据
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagCiperPin, ciperPin, ciperPin.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		byte bitPackageBuf[] = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);

		//1.通信初始化
		HisuCommWithHsm comm = null;
		if (loadConfigType == 1) {
			comm = new HisuCommWithHsm(resourceBundle);
		} else if (loadConfigType == 2) {
			comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum,connType);
		} else if (loadConfigType == 3) {
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum, connType);
		} else {
			comm = new HisuCommWithHsm(confFile);
		}
		//2.发包
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);

		// Only the destination PIN block is read back. keyValue and checkValue are left unset for
		// this command.
		if(ret.getRetCode() > 0) {
			//1.获取返回域-加密的PIN-BLOCK字段
			String dstPinBlock = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagDstPinBlock);
			result.setPinBlock(dstPinBlock);
		}

		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());

		return result;
	}

	/**
	 * PIN翻译
	 *
	 * @param designID		设计id
	 * @param nodeID		节点id
	 * @param keyModelID	密钥模型id
	 * @param designID01	第二个设计id
	 * @param nodeID01		第二个节点id
	 * @param keyModelID01	第二个密钥模型id
	 * @param accNo			账号
	 * @param ciperPin		EPB信封数据
	 */
	public HisuTSSCAPIResult transPinFromEnvelopeToZPKSZBANK(String designID, String nodeID, String keyModelID, String designID01, String nodeID01, String keyModelID01, String accNo, String ciperPin) throws Exception
	{
		// Field list and reply handling are identical to transCharPinFromEnvelopeToZPKSZBANK. Only
		// the command code differs.
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String packageBuf = new String();
		int offset = 0; //数据包长度

		//1.应用ID
		packageBuf += appID;
		offset += appID.length();

		//2.HSM命令
		packageBuf += "000040221"; //PIN翻译
		offset += 9;

		//3.数据域个数
		packageBuf += fldPack.printCStyle(3, 8);
		// The count must match the eight fields appended below.
		offset += 3;

		//1.设计ID
		String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		//2.节点ID
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		//3.密钥模型ID
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		//4.设计ID01
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID01, designID01, designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		//5.节点ID01
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID01, nodeID01, nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		//6.密钥模型ID01
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID01, keyModelID01, keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		//7.账号
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo, accNo, accNo.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		//8.EPB信封数据
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagCiperPin, ciperPin, ciperPin.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		byte bitPackageBuf[] = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);

		//1.通信初始化
		HisuCommWithHsm comm = null;
		if (loadConfigType == 1) {
			comm = new HisuCommWithHsm(resourceBundle);
		} else if (loadConfigType == 2) {
			comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum,connType);
		} else if (loadConfigType == 3) {
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum, connType);
		} else {
			comm = new HisuCommWithHsm(confFile);
		}
		//2.发包
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);

		// On zero or a negative return code the pin block stays unset, and errMsg carries the
		// reason.
		if(ret.getRetCode() > 0) {
			//1.获取返回域-加密的PIN-BLOCK字段
			String dstPinBlock = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagDstPinBlock);
			result.setPinBlock(dstPinBlock);
		}

		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());

		return result;
	}

	/**
	 * 人脸加密
	 *
	 * @param designID		设计id
	 * @param nodeID		节点id
	 * @param keyModelID	密钥模型id
	 * @param clearText		明文
	 */
	public HisuTSSCAPIResult faceRecognitionEncryptData(String designID, String nodeID, String keyModelID, List<String> clearText) throws Exception {
		// Fixes the pad argument at 1. Callers needing another value call
		// faceRecognitionEncryptDataWithPad directly.
		return faceRecognitionEncryptDataWithPad(designID, nodeID, keyModelID, clearText, 1);
	}

}
