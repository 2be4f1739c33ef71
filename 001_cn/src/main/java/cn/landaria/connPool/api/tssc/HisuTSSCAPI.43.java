package cn.landaria.connPool.api.tssc;

import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.HisuServiceFldTagDef;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.socket.HisuCommWithHsm;
import java.util.ResourceBundle;

/**
 * This class sends requests to the server through HisuCommWithHsm. Each request starts with appID
 * and a nine-character function number, followed by a parameter count and tagged fields. Positive
 * replies are unpacked into a HisuTSSCAPIResult.
 */
public class HisuTSSCAPI {

	private String confFile;
	private ResourceBundle resourceBundle;
	private String appID;
	/**
	 * This selects which HisuCommWithHsm constructor each request uses. See the branch before each
	 * send.
	 */
	private int loadConfigType = 0;
	private String ip;
	private int port;
	private int connTimeOut;
	private int hsmMsgLen;
	/**
	 * These defaults for connNum and connType are passed only when loadConfigType is 2 or 3.
	 */
	private int connNum = 10;
	private int connType = 1;
	private String[] ipArray;
	private int[] portArray;
	private int[] hsmMsgLenArray;

	/** 
	 * 导出证书信息和RSA公钥
	 *  
	 * @param designID 指定设备
	 * @param nodeID 节点信息，可以为空
	 * @param keyModelID 密钥模型号，只能是“appCert1024”或“centerCert1024”
	 * @param keyIndex 密钥信息
	 * @return
	 * @throws Exception keyModelID不合法时
	 */ 
	public HisuTSSCAPIResult exportCertInforAndRSA(String designID, String nodeID, String keyModelID,
			String keyIndex) throws Exception {

		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		// 拼请求包
		HisuServiceFldPack fldPack = new HisuServiceFldPack();

		// 包的头信息
		String packageBuf = new String();
		int offset = 0;
		// appID begins every packet and must be set before any request, because its length is read
		// here.
		packageBuf += this.appID;
		offset += this.appID.length();

		// 功能号
		packageBuf += "000040231";
		// The function number is always nine characters, matching this increment.
		offset += 9;

		// This is a 3-character count of parameters, which is why offset grows by 3. The four
		// fields are designID, nodeID, keyIndex and keyModelID, whichever branch writes nodeID.
		packageBuf += fldPack.printCStyle(3, 4);// 4为参数个数
		offset += 3;

		// 设备ID字段
		String tmpBuf = fldPack.putFldIntoStrAllowBlank(HisuServiceFldTagDef.conPackFldTagDesignID, designID,
				designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// 节点ID信息，可以为空
		if (nodeID.length() != 0) {
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID,
					nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);

			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		} else {
			// An empty nodeID is written by hand rather than through putFldIntoStr: a 4-wide
			// length of the tag name, the tag "nodeID", then a 4-wide length of 0 and no value.
			// The server still receives four fields, so the count sent on line 54 stays correct.
			packageBuf += fldPack.printCStyle(4, "nodeID".length()) + "nodeID" + fldPack.printCStyle(4, 0) + nodeID;
		}

		// 密钥信息
		tmpBuf = fldPack.putFldIntoStr("keyIndex", keyIndex,
				keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// 密钥类型
		if(keyModelID.equals("centerCert1024") || keyModelID.equals("appCert1024")){
			tmpBuf = fldPack.putFldIntoStrAllowBlank(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,
					keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;	
		}else{
			throw new Exception("keyModeID\u53c2\u6570\u4e0d\u5408\u6cd5!");
		}
		
		
		// 接下来是与服务器通信的部分
		// --------------------------------------------

		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);

		HisuCommWithHsm comm = null;

		// A new HisuCommWithHsm is built on every call. Type 1 uses the resource bundle, type 2 a
		// single ip and port, and type 3 the ip, port and length arrays, whose ipArray length sets
		// the count. Any other value, including the default 0, uses confFile.
		if (this.loadConfigType == 1)
			comm = new HisuCommWithHsm(this.resourceBundle);
		else if (this.loadConfigType == 2)
			comm = new HisuCommWithHsm(this.ip, this.port, this.hsmMsgLen, this.connTimeOut, this.connNum,
					this.connType);
		else if (this.loadConfigType == 3)
			comm = new HisuCommWithHsm(this.ipArray, this.portArray, this.hsmMsgLenArray, this.ipArray.length,
					this.connTimeOut, this.connNum, this.connType);
		else
			comm = new HisuCommWithHsm(this.confFile);

		MyTcpIPResult ret = comm
				.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		// The return code serves as both status and length. Only a positive value is treated as
		// success, and that same value is passed to readFldFromStr as the response length. The
		// error code and message are set on every path.
		if (ret.getRetCode() > 0) {

			// 设置所有可能的返回值
			if (ret.getRetStr().indexOf("nodeList") >= 0) {
				String nodeList = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), "nodeList");
				result.setProperties("nodeList", nodeList);
			}

			if (ret.getRetStr().indexOf("secretKeyValue") >= 0) {
				String secretKeyValue = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(),
						HisuServiceFldTagDef.conPackFldTagSecretKeyValue);
				result.setProperties("secretKeyValue", secretKeyValue);
			}

			if (ret.getRetStr().indexOf("publicKeyValue") >= 0) {
				String publicKeyValue = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), "publicKeyValue");
				result.setProperties("publicKeyValue", publicKeyValue);
			}

			if (ret.getRetStr().indexOf("PKByDER") >= 0) {
				String PKByDER = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), "PKByDER");
				result.setProperties("PKByDER", PKByDER);
			}

			if (ret.getRetStr().indexOf("appCert") >= 0) {
				String appCert = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), "appCert");
				result.setProperties("appCert", appCert);
			}

			if (ret.getRetStr().indexOf("appPkRemain") >= 0) {
				String appPkRemain = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), "appPkRemain");
				result.setProperties("appPkRemain", appPkRemain);
			}

			if (ret.getRetStr().indexOf("appPkExp") >= 0) {
				String appPkExp = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), "appPkExp");
				result.setProperties("appPkExp", appPkExp);
			}

			if (ret.getRetStr().indexOf("certIndex") >= 0) {
				// The certIndex value is stored under the "certIndex" property despite the local
				// variable's name.
				String appPkExp = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), "certIndex");
				result.setProperties("certIndex", appPkExp);
			}

			if (ret.getRetStr().indexOf("centerExp") >= 0) {
				String centerExp = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), "centerExp");
				result.setProperties("centerExp", centerExp);
			}

		}
		// 设置返回结果
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}
	
	/**
	 *  获取认证日志的MD5
	 * @param designID 设备id
	 * @param nodeID 节点id
	 * @param keyModelID 密钥模式
	 * @param prefData 前置机的随机化数据
	 * @param paddingData PIN填充数据
	 * @param cipherData 认证日志随机密文
	 * @param accNo 卡号
	 * @return
	 * @throws Exception
	 */
	public HisuTSSCAPIResult hisuGetMd5WithX98PinCiper(String designID, String nodeID, String keyModelID,
			String prefData, String paddingData, String cipherData, String accNo) throws Exception {
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();

		// 拼请求包
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		// 包的头信息
		String packageBuf = new String();
		int offset = 0;
		packageBuf += this.appID;
		offset += this.appID.length();
		// 此处为开发包的功能号
		packageBuf += "000012121";
		offset += 9;
		// 参数个数
		packageBuf += fldPack.printCStyle(3, 8);
		offset += 3;

		// designID字段
		String tmpBuf = fldPack.putFldIntoStrAllowBlank("designID", designID,
				designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// nodeID信息，可以为空
		tmpBuf = fldPack.putFldIntoStrAllowBlank("nodeID", nodeID,
				nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStrAllowBlank("keyModelID", keyModelID,
				keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// 前置机随机数数据
		tmpBuf = fldPack.putFldIntoStrAllowBlank("prefData", prefData,
				prefData.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// pinpadding
		tmpBuf = fldPack.putFldIntoStrAllowBlank("paddingData", paddingData,
				paddingData.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// 认证日志随机密文数据
		tmpBuf = fldPack.putFldIntoStrAllowBlank("cipherData", cipherData,
				cipherData.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// 卡号信息
		tmpBuf = fldPack.putFldIntoStrAllowBlank("accNo", accNo,
				accNo.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// 长度信息
		String lenOfCiper = String.valueOf(cipherData.length());
		tmpBuf = fldPack.putFldIntoStrAllowBlank("lenOfCiper", lenOfCiper,
				lenOfCiper.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// 接下来是与服务器通信的部分
		// --------------------------------------------
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
		// 和服务器通信
		HisuCommWithHsm comm = null;
		if (this.loadConfigType == 1)
			comm = new HisuCommWithHsm(this.resourceBundle);
		else if (this.loadConfigType == 2)
			comm = new HisuCommWithHsm(this.ip, this.port, this.hsmMsgLen, this.connTimeOut, this.connNum,
					this.connType);
		else if (this.loadConfigType == 3)
			comm = new HisuCommWithHsm(this.ipArray, this.portArray, this.hsmMsgLenArray, this.ipArray.length,
					this.connTimeOut, this.connNum, this.connType);
		else
			comm = new HisuCommWithHsm(this.confFile);

		MyTcpIPResult ret = comm
				.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);

		// Here the error fields are set before the reply is parsed. The result is the same as
		// setting them afterwards.
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());

		// ---------------------------------------------------------
		if (ret.getRetCode() > 0) {
			// Unlike exportCertInforAndRSA, these two fields are read without first checking that
			// their tags appear in the response.
			String md5Data = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), "md5Data");
			result.setProperties("md5Data", md5Data);

			String lenofMd5 = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), "lenofMd5");
			result.setProperties("lenofMd5", lenofMd5);
		}

		return result;
	}

	/**
	 * 认证日志 制作摘要，可指定摘要算法
	 * @param designID 设备id
	 * @param nodeID 节点id
	 * @param keyModelID 密钥模式
	 * @param prefData 前置机的随机化数据
	 * @param paddingData PIN填充数据
	 * @param cipherData 认证日志随机密文
	 * @param accNo 卡号
	 * @param digstMode 摘要算法
	 * @return
	 * @throws Exception
	 */
	public HisuTSSCAPIResult hisuGetMd5WithX98PinCiper(String designID, String nodeID, String keyModelID,
			String prefData, String paddingData, String cipherData, String accNo, String digstMode) throws Exception {
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();

		// 拼请求包
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		// 包的头信息
		String packageBuf = new String();
		int offset = 0;
		packageBuf += this.appID;
		offset += this.appID.length();

		// 此处为开发包的功能号
		packageBuf += "000012121";
		offset += 9;
		// 参数个数
		packageBuf += fldPack.printCStyle(3, 9);
		offset += 3;

		// designID字段
		String tmpBuf = fldPack.putFldIntoStrAllowBlank("designID", designID,
				designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// nodeID信息，可以为空
		tmpBuf = fldPack.putFldIntoStrAllowBlank("nodeID", nodeID,
				nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// 密钥类型
		tmpBuf = fldPack.putFldIntoStrAllowBlank("keyModelID", keyModelID,
				keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// 前置机随机数数据
		tmpBuf = fldPack.putFldIntoStrAllowBlank("prefData", prefData,
				prefData.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// pinpadding 信息
		tmpBuf = fldPack.putFldIntoStrAllowBlank("paddingData", paddingData,
				paddingData.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// 日志随机密文数据
		tmpBuf = fldPack.putFldIntoStrAllowBlank("cipherData", cipherData,
				cipherData.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// 卡号信息
		tmpBuf = fldPack.putFldIntoStrAllowBlank("accNo", accNo,
				accNo.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// 长度信息
		String lenOfCiper = String.valueOf(cipherData.length());
		tmpBuf = fldPack.putFldIntoStrAllowBlank("lenOfCiper", lenOfCiper,
				lenOfCiper.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// digstMode信息 
		tmpBuf = fldPack.putFldIntoStrAllowBlank("digstMode", digstMode,
				digstMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// 接下来是与服务器通信的部分
		// --------------------------------------------

		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);

		// 和服务器通信
		HisuCommWithHsm comm = null;

		if (this.loadConfigType == 1)
			comm = new HisuCommWithHsm(this.resourceBundle);
		else if (this.loadConfigType == 2)
			comm = new HisuCommWithHsm(this.ip, this.port, this.hsmMsgLen, this.connTimeOut, this.connNum,
					this.connType);
		else if (this.loadConfigType == 3)
			comm = new HisuCommWithHsm(this.ipArray, this.portArray, this.hsmMsgLenArray, this.ipArray.length,
					this.connTimeOut, this.connNum, this.connType);
		else
			comm = new HisuCommWithHsm(this.confFile);

		MyTcpIPResult ret = comm
				.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);

		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());

		// ---------------------------------------------------------
		if (ret.getRetCode() > 0) {
			String md5Data = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), "md5Data");
			result.setProperties("md5Data", md5Data);

			String lenofMd5 = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), "lenofMd5");
			result.setProperties("lenofMd5", lenofMd5);
		}

		return result;
	}

	/**
	 * 发送功能号4002的请求，返回密文和MAC
	 * 
	 * @param designID
	 * @param nodeID
	 * @param keyModelID
	 * @param dispData
	 * @param hsmID
	 * @param plainText
	 * @param MAC
	 * @param expires
	 * @param UDKGene
	 * @param balance
	 * @param certExpires
	 * @param staticData
	 * @return
	 * @throws Exception
	 */
	public HisuTSSCAPIResult hisuGenerateSum(String designID, String nodeID, String keyModelID,
			String dispData, String hsmID, String plainText, String MAC,
			String expires, String UDKGene, String balance, String certExpires, String staticData) throws Exception {
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();

		// 拼请求包
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		StringBuffer packageBuf = new StringBuffer(); 
		packageBuf.append(this.appID);
		// 包的头信息
		HisuTSSCAPIUtil.addOperationId(4002, packageBuf);
		// The "1" goes right after the operation id, like the last character of the nine-character
		// function numbers written by hand in the other methods.
		packageBuf.append(1);
		// 参数的个数
		HisuTSSCAPIUtil.addArgumentsNum(12, packageBuf);
		//装换参数
		HisuTSSCAPIUtil.addArgument("designID", designID, packageBuf);
		HisuTSSCAPIUtil.addArgument("nodeID", nodeID, packageBuf);
		HisuTSSCAPIUtil.addArgument("keyModelID", keyModelID, packageBuf);
		HisuTSSCAPIUtil.addArgument("dispData", dispData, packageBuf);
		HisuTSSCAPIUtil.addArgument("hsmID", hsmID, packageBuf);
		HisuTSSCAPIUtil.addArgument("plainText", plainText, packageBuf);
		HisuTSSCAPIUtil.addArgument("MAC", MAC, packageBuf);
		HisuTSSCAPIUtil.addArgument("expires", expires, packageBuf);
		HisuTSSCAPIUtil.addArgument("UDKGene", UDKGene, packageBuf);
		HisuTSSCAPIUtil.addArgument("balance", balance, packageBuf);
		HisuTSSCAPIUtil.addArgument("certExpires", certExpires, packageBuf);
		HisuTSSCAPIUtil.addArgument("staticData", staticData, packageBuf);
		

		// 接下来是与服务器通信的部分
		// --------------------------------------------

		byte[] bitPackageBuf = new byte[packageBuf.toString().getBytes("GBK").length];
		System.arraycopy(packageBuf.toString().getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.toString().getBytes("GBK").length);

		// 和服务器通信
		HisuCommWithHsm comm = null;

		if (this.loadConfigType == 1)
			comm = new HisuCommWithHsm(this.resourceBundle);
		else if (this.loadConfigType == 2)
			comm = new HisuCommWithHsm(this.ip, this.port, this.hsmMsgLen, this.connTimeOut, this.connNum,
					this.connType);
		else if (this.loadConfigType == 3)
			comm = new HisuCommWithHsm(this.ipArray, this.portArray, this.hsmMsgLenArray, this.ipArray.length,
					this.connTimeOut, this.connNum, this.connType);
		else
			comm = new HisuCommWithHsm(this.confFile);
		MyTcpIPResult ret = comm
				.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);

		// ---------------------------------------------------------
		if (ret.getRetCode() > 0) {

			String cipherText = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), "cipherText");
			result.setProperties("cipherText", cipherText);

			String mac = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), "mac");
			result.setProperties("mac", mac);
		}
		// 设置返回的结果
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}
}
