package cn.landaria.connPool.api.tssc;

import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.HisuServiceFldTagDef;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.socket.HisuCommWithHsm;
import java.util.ResourceBundle;

/**
 * Client for the TSSC and SOMS services. Each method builds one text request (appID, a 9-character
 * service code, a 3-character field count, then the fields), encodes it as GBK and sends it over a
 * new HisuCommWithHsm.
 */
public class HisuTSSCAPI {
	
	private String confFile;
	private ResourceBundle resourceBundle;

	private String appID; //应用标识
	
	/**
	 * Chooses the HisuCommWithHsm constructor each method uses: 1 uses resourceBundle, 2 uses
	 * ip/port, 3 uses the arrays, and any other value, including the default 0, uses confFile.
	 */
	private int loadConfigType = 0;
	private String ip;
	private int port;
	private int connTimeOut;
	private int hsmMsgLen;
	/**
	 * connNum and connType are used only when loadConfigType is 2 or 3.
	 */
	private int connNum = 10;
	private int connType = 1;
	/**
	 * Used only when loadConfigType is 3. ipArray.length is passed as the entry count, so
	 * portArray and hsmMsgLenArray should have an entry for each address.
	 */
	private String[] ipArray;
	private int[] portArray;
	private int[] hsmMsgLenArray;
	
		
	/************************************************************SOMS API*****************************************************/
	
	//1.保存证书密钥库
	/**
	 * 保存证书密钥库
	 * @param designID		所属设计ID	C	1B	根卡为字符0x30不需要填使用卡为字符0x31需要填。
	 * @param nodeID		结点ID		C	8B	所属结点的ID，右对齐，左补‘#’。
	 * @param keyModelID	密钥模型ID	C	32B	字符型，左对齐右补空，不足32 字符右补空格。
	 * @param keyIndex		密钥索引号	C	8B	左对齐右补‘0’。
	 * @param fileData		密钥库数据	C	≤ 160000B	根据应用设计ID的不同，分别为根卡或使用卡密钥库，字节型，不超过160000 字节。
	 * @return
	 * @throws Exception
	 */
	public HisuTSSCAPIResult somsSaveCertFile(
			String designID, 
			String nodeID,
			String keyModelID,
			int keyIndex,
			String fileData
			) throws Exception{
		
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		
		// The index is sent as plain decimal text with no padding, so 5 becomes "5" with a length
		// of 1.
		String keyIndex1 = String.valueOf(keyIndex);//密钥索引号
		
		String packageBuf = new String();
		// 拼成字符串
		int[] offsetR = new int[1];
		offsetR[0] = 0;
		
		// appID must be set before any call. A null appID appends "null" here and then makes
		// appID.length() throw.
		packageBuf += appID;
		offsetR[0] += appID.length();
		
		// The service code must stay exactly 9 characters, because the offset below adds a fixed
		// 9.
		packageBuf += "000002631";
		offsetR[0] += 9;
		
		// The second argument must equal the number of fields appended after it (5 here). Adding
		// or removing a field means changing it.
		packageBuf += fldPack.printCStyle(3, 5);
		offsetR[0] += 3;
		
		String tmpBuf = new String();
		//所属设计ID
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offsetR[0] += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//所属结点ID
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offsetR[0] += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//密钥模型ID
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offsetR[0] += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//密钥索引号
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex, keyIndex1, keyIndex1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offsetR[0] += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//密钥库数据
		tmpBuf = fldPack.putFldIntoStr("fileData", fileData, fileData.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offsetR[0] += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// 将拼好的字符串放到byte数组中
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
		
		HisuCommWithHsm comm = null;
		// A new HisuCommWithHsm is built on every call from the settings chosen by loadConfigType.
		if (loadConfigType == 1) {
			comm = new HisuCommWithHsm(
					resourceBundle
			);
		} else if (loadConfigType == 2) {
			comm = new HisuCommWithHsm(
					ip, 
					port, 
					hsmMsgLen,
					connTimeOut, 
					connNum, 
					connType
			);
		} else if (loadConfigType == 3) {
			comm = new HisuCommWithHsm(
					ipArray, 
					portArray, 
					hsmMsgLenArray,
					ipArray.length,
					connTimeOut, 
					connNum, 
					connType
			);
		} else {
			comm = new HisuCommWithHsm(
					confFile
			);
		}

		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(
				bitPackageBuf, 
				bitPackageBuf.length
				);

		// errCode takes the raw return code, which may be positive on success.
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}
	
	/************************************************************TSSC API*****************************************************/
	
	//14.保存RSA密钥到密钥库
	/**
	 * 保存RSA密钥到密钥库
	 * @param designID		所属设计ID			C	1B		根卡为字符0x30不需要填使用卡为字符0x31需要填。
	 * @param nodeID			结点ID				C	8B		所属结点的ID，右对齐，左补‘#’。
	 * @param keyModelID		密钥模型ID			C	32B		字符型，左对齐右补空，不足32 字符右补空格。
	 * @param KeyValue		密钥值（钥匙容器）	C	≤4582B	密钥值，PEM编码的keyStore容器。
	 * @return
	 * @throws Exception
	 */
	public HisuTSSCAPIResult tsscSaveRSAKey(
			String designID, 
			String nodeID,
			String keyModelID,
			String KeyValue
			) throws Exception{
		
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		
		String packageBuf = new String();
		// 拼成字符串
		int[] offsetR = new int[1];
		offsetR[0] = 0;
		
		packageBuf += appID;
		offsetR[0] += appID.length();
		
		packageBuf += "000080171";
		offsetR[0] += 9;
		
		// 4 fields follow, so the count is 4.
		packageBuf += fldPack.printCStyle(3, 4);
		offsetR[0] += 3;
		
		String tmpBuf = new String();
		//所属设计ID
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offsetR[0] += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//所属结点ID
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offsetR[0] += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//密钥模型ID
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offsetR[0] += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//密钥值（钥匙容器）
		tmpBuf = fldPack.putFldIntoStr("KeyValue", KeyValue, KeyValue.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offsetR[0] += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// 将拼好的字符串放到byte数组中
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
		
		HisuCommWithHsm comm = null;
		if (loadConfigType == 1) {
			comm = new HisuCommWithHsm(
					resourceBundle
			);
		} else if (loadConfigType == 2) {
			comm = new HisuCommWithHsm(
					ip, 
					port, 
					hsmMsgLen,
					connTimeOut, 
					connNum, 
					connType
			);
		} else if (loadConfigType == 3) {
			comm = new HisuCommWithHsm(
					ipArray, 
					portArray, 
					hsmMsgLenArray,
					ipArray.length,
					connTimeOut, 
					connNum, 
					connType
			);
		} else {
			comm = new HisuCommWithHsm(
					confFile
			);
		}

		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(
				bitPackageBuf, 
				bitPackageBuf.length
				);

		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}
	
	//16.简单加密数据
	/**
	 * 简单加密数据
	 * @param designID	所属设计ID	C	1B	根卡为字符0x30不需要填使用卡为字符0x31需要填。
	 * @param nodeID		结点ID			C	8B	所属结点的ID，右对齐，左补‘#’。
	 * @param keyModelID	密钥模型ID	C	32B	字符型，左对齐右补空，不足32 字符右补空格。
	 * @param data		待加密数据	C	≤32B	明文或者自编认证码AuthCode（CBC方式的TAG值）。
	 * @param tag		CodingMode	C	1B	0-ECB，1-CBC。
	 * @return
	 * @throws Exception
	 */
	public HisuTSSCAPIResult tsscKeyByPKAndEncryptDataByKey(
			String designID, 
			String nodeID,
			String keyModelID,
			String data,
			String tag
			) throws Exception{
		
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		
		String packageBuf = new String();
		// 拼成字符串
		int[] offsetR = new int[1];
		offsetR[0] = 0;
		
		packageBuf += appID;
		offsetR[0] += appID.length();
		
		packageBuf += "000080181";
		offsetR[0] += 9;
		
		packageBuf += fldPack.printCStyle(3, 5);
		offsetR[0] += 3;
		
		String tmpBuf = new String();
		//所属设计ID
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offsetR[0] += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//所属结点ID
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offsetR[0] += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//密钥模型ID
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offsetR[0] += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//待加密数据
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagData, data, data.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offsetR[0] += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//CodingMode
		tmpBuf = fldPack.putFldIntoStr("tag", tag, tag.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offsetR[0] += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// 将拼好的字符串放到byte数组中
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
		
		HisuCommWithHsm comm = null;
		if (loadConfigType == 1) {
			comm = new HisuCommWithHsm(
					resourceBundle
			);
		} else if (loadConfigType == 2) {
			comm = new HisuCommWithHsm(
					ip, 
					port, 
					hsmMsgLen,
					connTimeOut, 
					connNum, 
					connType
			);
		} else if (loadConfigType == 3) {
			comm = new HisuCommWithHsm(
					ipArray, 
					portArray, 
					hsmMsgLenArray,
					ipArray.length,
					connTimeOut, 
					connNum, 
					connType
			);
		} else {
			comm = new HisuCommWithHsm(
					confFile
			);
		}

		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(
				bitPackageBuf, 
				bitPackageBuf.length
				);
		
		// A positive return code is also used as the length of getRetStr() when reading fields.
		// With zero or a negative code, keyValue and cipherText are left unset.
		if (ret.getRetCode() > 0) {
			String keyValue = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagKeyValue);
			result.setKeyValue(keyValue);
			
			String cipherText = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagCipherText);
			result.setCipherText(cipherText);
		}

		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}
	
	//18.指定公私钥对SHA-256方式签名
	/**
	 * 指定公私钥对SHA-256方式签名
	 * @param designID		所属设计ID			C	1B		根卡为字符0x30不需要填使用卡为字符0x31需要填。
	 * @param nodeID			结点ID				C	8B		所属结点的ID，右对齐，左补‘#’。
	 * @param keyModelID		密钥模型ID			C	32B		字符型，左对齐右补空，不足32 字符右补空格。
	 * @param signData		签名数据				C	≤1024B	明文或者Hash值。
	 * @param digestMode		是否先对原文进行Hash	C	1B		1-否，0-是。
	 * @param codingMode		Hash编码格式			C	1B		0-二进制，1-Hex编码，2-base64。
	 * @return
	 * @throws Exception
	 */
	public HisuTSSCAPIResult genSignBySpecVKWithSHA256(
			String designID, 
			String nodeID,
			String keyModelID,
			String signData,
			int digestMode,
			int codingMode
			) throws Exception{
		
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		
		// Each int is sent as its decimal text, for example 0 becomes "0" with a length of 1. A
		// negative value such as -1 becomes two bytes.
		String digestMode1 = String.valueOf(digestMode);//是否先对原文进行Hash
		String codingMode1 = String.valueOf(codingMode);//Hash编码格式
		
		String packageBuf = new String();
		// 拼成字符串
		int[] offsetR = new int[1];
		offsetR[0] = 0;
		
		packageBuf += appID;
		offsetR[0] += appID.length();
		
		packageBuf += "000080191";
		offsetR[0] += 9;
		
		// 6 fields follow.
		packageBuf += fldPack.printCStyle(3, 6);
		offsetR[0] += 3;
		
		String tmpBuf = new String();
		//所属设计ID
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offsetR[0] += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//所属结点ID
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offsetR[0] += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//密钥模型ID
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offsetR[0] += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//签名数据
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagSignData, signData, signData.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offsetR[0] += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//是否先对原文进行Hash
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDigestMode, digestMode1, digestMode1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offsetR[0] += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//Hash编码格式
		tmpBuf = fldPack.putFldIntoStr("codingMode", codingMode1, codingMode1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offsetR[0] += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// 将拼好的字符串放到byte数组中
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
		
		HisuCommWithHsm comm = null;
		if (loadConfigType == 1) {
			comm = new HisuCommWithHsm(
					resourceBundle
			);
		} else if (loadConfigType == 2) {
			comm = new HisuCommWithHsm(
					ip, 
					port, 
					hsmMsgLen,
					connTimeOut, 
					connNum, 
					connType
			);
		} else if (loadConfigType == 3) {
			comm = new HisuCommWithHsm(
					ipArray, 
					portArray, 
					hsmMsgLenArray,
					ipArray.length,
					connTimeOut, 
					connNum, 
					connType
			);
		} else {
			comm = new HisuCommWithHsm(
					confFile
			);
		}

		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(
				bitPackageBuf, 
				bitPackageBuf.length
				);
		
		// The sign is read only when the return code is positive, using that code as the response
		// length.
		if (ret.getRetCode() > 0) {
			String sign = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagSign);
			result.setSign(sign);
		}

		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}
	
	//19.指定公私钥对SHA-256方式验签
	/**
	 * 指定公私钥对SHA-256方式验签
	 * @param designID		所属设计ID			C	1B		根卡为字符0x30不需要填使用卡为字符0x31需要填。
	 * @param nodeID			结点ID				C	8B		所属结点的ID，右对齐，左补‘#’。
	 * @param keyModelID		密钥模型ID			C	32B		字符型，左对齐右补空，不足32 字符右补空格。
	 * @param signData		签名数据				C	≤1024B	明文或者Hash值。
	 * @param digestMode		是否先对原文进行Hash	C	1       1-否，0-是。
	 * @param codingMode		Hash编码格式			C	1B	    0-二进制，1-Hex编码，2-base64。
	 * @param sign			签名数据				C	256B	签名数据。
	 * @return
	 * @throws Exception
	 */
	public HisuTSSCAPIResult verifySignBySpecPKWithSHA256(
			String designID, 
			String nodeID,
			String keyModelID,
			String signData,
			int digestMode,
			int codingMode,
			String sign
			) throws Exception{
		
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		
		String digestMode1 = String.valueOf(digestMode);//是否先对原文进行Hash
		String codingMode1 = String.valueOf(codingMode);//Hash编码格式
		
		String packageBuf = new String();
		// 拼成字符串
		int[] offsetR = new int[1];
		offsetR[0] = 0;
		
		packageBuf += appID;
		offsetR[0] += appID.length();
		
		packageBuf += "000080201";
		offsetR[0] += 9;
		
		// 7 fields follow, including the signature field added last.
		packageBuf += fldPack.printCStyle(3, 7);
		offsetR[0] += 3;
		
		String tmpBuf = new String();
		//所属设计ID
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offsetR[0] += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//所属结点ID
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offsetR[0] += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//密钥模型ID
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offsetR[0] += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//签名数据
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagSignData, signData, signData.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offsetR[0] += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//是否先对原文进行Hash
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDigestMode, digestMode1, digestMode1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offsetR[0] += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//Hash编码格式
		tmpBuf = fldPack.putFldIntoStr("codingMode", codingMode1, codingMode1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offsetR[0] += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//签名数据
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagSign, sign, sign.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offsetR[0] += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// 将拼好的字符串放到byte数组中
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
		
		HisuCommWithHsm comm = null;
		if (loadConfigType == 1) {
			comm = new HisuCommWithHsm(
					resourceBundle
			);
		} else if (loadConfigType == 2) {
			comm = new HisuCommWithHsm(
					ip, 
					port, 
					hsmMsgLen,
					connTimeOut, 
					connNum, 
					connType
			);
		} else if (loadConfigType == 3) {
			comm = new HisuCommWithHsm(
					ipArray, 
					portArray, 
					hsmMsgLenArray,
					ipArray.length,
					connTimeOut, 
					connNum, 
					connType
			);
		} else {
			comm = new HisuCommWithHsm(
					confFile
			);
		}

		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(
				bitPackageBuf, 
				bitPackageBuf.length
				);
		// Only the code and message are returned. No response field is read, so the outcome of
		// verification is carried by the code alone.
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}
	
}
