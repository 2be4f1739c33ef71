package cn.landaria.connPool.api.tssc;

import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.HisuServiceFldTagDef;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.socket.HisuCommWithHsm;
import java.util.ResourceBundle;

/**
 * Client for the TSSC service. Every public call packs one request string, opens a HisuCommWithHsm
 * chosen by loadConfigType and returns the raw return code and message in a HisuTSSCAPIResult.
 */
public class HisuTSSCAPI {
	/**< 配置文件 */
	private String confFile;
	/**< 资源包 */
	private ResourceBundle resourceBundle;

	/**
	 * Prepended as-is to every request. It must be non-null before any call is made.
	 */
	private String appID = null;				/**< Metadata appID */

	/**
	 * 当前加载配置的方式 <BR>
	 * = 1，采用资源包(resourceBundle)的方式 <BR>
	 * = 2，采用程序配置(ip、port、hsmMsgLen、connTimeOut、connNum、connType)的方式<BR>
	 * = 3，采用程序配置(ipArray、portArray、hsmMsgLenArray、connTimeOut、connNum、connType)多通道的方式<BR>
	 * 其他：采用配置文件(confFile)的方式
	 */
	private int loadConfigType = 0;
	
	/************************************* 连接密码机，通迅的相关配置信息 ****************/
	/**< 机头机地址   */
	private String ip = null;
	/**< 机头机端口  */
	private int port = 0;
	/**< 每条消息的最大长度  */
	private int hsmMsgLen = 0;
	/**< 通迅超时时间  */
	private int connTimeOut = 0;
	
	/**< 通道数　 */
	private int connNum = 10;
	/**< 多台密码机通道方式 */
	private int connType = 1;
	
	/**< 多台机头机地址   */
	private String[] ipArray = null;
	/**< 多台机头机端口  */
	private int[] portArray = null;
	/**< 每条消息的最大长度  */
	private int[] hsmMsgLenArray = null;
	
	/**
	 * Sends transaction 000004191 with eight fields in the order designID, nodeID, keyModelID,
	 * keyIndex, track2, transType, transArea and transChanel. All eight are required non-null.
	 */
	public HisuTSSCAPIResult closeReduceICTransAndCheckCVV(String designID,
			String nodeID, String keyModelID, 
			String keyIndex, String track2, String transType,
			String transArea, String transChanel) throws Exception{
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();

		/**< 用于打包解包服务串的域包变量 */
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		
		/**< 待打包的服务串 */
		String packageBuf = new String();
		
		/**< 当前待打包字节偏移量 */
		int offset = 0;
		
		// appID must be set before any call. If it is null, the next line throws
		// NullPointerException from appID.length(). By then "null" has already been appended to
		// the string.
		packageBuf += appID;
		offset += appID.length();
		
		/**< ********************** 交易代码为： 000004 **************************************/
		packageBuf += "000004191";
		// The header is appID, then a nine-character code. The comment above names its first six
		// characters as the transaction code. A three-character field count follows.
		offset += 9;
		
		/**< 域个数 */
		packageBuf += fldPack.printCStyle(3, 8);
		// The count passed to printCStyle must equal the number of fields appended below, which is
		// 8 here. The offset step of 3 assumes printCStyle returns exactly three characters.
		offset += 3;
		
		// Each field is tag, length and value. The length is the value's byte count in
		// HisuDataCharacterSet's charset, not its character count. For example, a two-character
		// Chinese value counts 4 bytes in GBK but 6 in UTF-8. A null argument throws
		// NullPointerException at getBytes before anything is sent.
		String tmpBuf;
        /**<************* 以下是tagid + vallen + value形式  *******************************************************************/
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
    	packageBuf += tmpBuf;
    	offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
	
    	tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
    	packageBuf += tmpBuf;
    	offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
    	
    	tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
    	packageBuf += tmpBuf;
    	offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
    	
    	/**< 密钥索引 */
    	tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex, keyIndex, keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
    	packageBuf += tmpBuf;
    	offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
    	
    	/**< 2磁道 */
    	tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagTrack2, track2, track2.getBytes(HisuDataCharacterSet.getCharSetName()).length);
    	packageBuf += tmpBuf;
    	offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

    	/**< 交易类型 */
    	tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagTransType, transType, transType.getBytes(HisuDataCharacterSet.getCharSetName()).length);
    	packageBuf += tmpBuf;
    	offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
	
    	/**< 交易区域*/
    	tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagTransArea, transArea, transArea.getBytes(HisuDataCharacterSet.getCharSetName()).length);
    	packageBuf += tmpBuf;
    	offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
    	
    	/**< 交易渠道 */
    	tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagTransChanel, transChanel, transChanel.getBytes(HisuDataCharacterSet.getCharSetName()).length);
    	packageBuf += tmpBuf;
    	offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
    	
        /**< 转为GBK字节数组 */
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
        // The whole request is encoded as GBK whatever charset the field lengths above were
        // measured in. For ASCII-only values the two byte counts always agree.
        System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
        
		HisuCommWithHsm comm = null;
		// Type 1 uses the resource bundle. Type 2 uses a single ip and port. Type 3 uses the
		// arrays and takes the channel count from ipArray.length, so ipArray must be non-null. Any
		// other value, including the default 0, falls back to confFile. A new HisuCommWithHsm is
		// built on every call.
		if (loadConfigType == 1)
			comm = new HisuCommWithHsm(resourceBundle);
		else if (loadConfigType == 2)			
			comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
		else if (loadConfigType == 3)
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum, connType);
		else
			comm = new HisuCommWithHsm(confFile);
        
       /**< 报文前加2字节的长度域 */
        MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
        
		// No response field is read in this method. The caller gets only the return code and
		// message.
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}

	/**
	 * 产生密钥实例 <BR>
	 * 功能码： 000018041 
	 * @param keyModelID 密钥模型ID
	 * @param keyValue 密钥密文
	 * @param checkValue 密钥校验值
	 */
	public HisuTSSCAPIResult createKeyInstance(String designID, String nodeModelID,
			String nodeID, String clientIPAddr, String mac,
			String keyModelID, String keyValue, String checkValue) throws Exception{
		// Sends transaction 000018041 with eight fields. designID, nodeModelID and nodeID go
		// through putFldIntoStr. The five remaining values go through putFldIntoStrAllowBlank, so
		// they may be empty strings but still not null.
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();

		/**< 用于打包解包服务串的域包变量 */
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		
		/**< 待打包的服务串 */
		String packageBuf = new String();
		
		/**< 当前待打包字节偏移量 */
		int offset = 0;
		
		packageBuf += appID;
		offset += appID.length();
		
		/**< ********************** 交易代码为： 000018 **************************************/
		packageBuf += "000018041";
		offset += 9;
		
		/**< 域个数 */
		packageBuf += fldPack.printCStyle(3, 8);
		offset += 3;
		
		/***************************** 交易信息域, tagid + vallen + value *************/
		/**< 外部设计员ID */
		String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
    	offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		/**< 节点模型ID */
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeModelID, nodeModelID, nodeModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
    	offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

    	 /** < 节点编码 */
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
    	offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
    	
		//客户机IP地址
		tmpBuf = fldPack.putFldIntoStrAllowBlank(HisuServiceFldTagDef.conPackFldTagClientIPAddr, clientIPAddr, clientIPAddr.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
    	offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
    	
		//MAC
		tmpBuf = fldPack.putFldIntoStrAllowBlank(HisuServiceFldTagDef.conPackFldTagMac, mac, mac.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
    	offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
    	
		//密钥模型ID
		tmpBuf = fldPack.putFldIntoStrAllowBlank(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
    	offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
    	
		//密钥密文
		tmpBuf = fldPack.putFldIntoStrAllowBlank(HisuServiceFldTagDef.conPackFldTagKeyValue, keyValue, keyValue.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
    	offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
    		
		//密钥校验值
		tmpBuf = fldPack.putFldIntoStrAllowBlank(HisuServiceFldTagDef.conPackFldTagCheckValue, checkValue, checkValue.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
    	offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
    	
    	/***************************** 与加密机交互 *************/
        byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
        System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
        
		HisuCommWithHsm comm = null;
		if (loadConfigType == 1)
			comm = new HisuCommWithHsm(resourceBundle);
		else if (loadConfigType == 2)			
			comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
		else if (loadConfigType == 3)
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum, connType);		
		else
			comm = new HisuCommWithHsm(confFile);
		
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);    /**< 报文前加2字节的长度域 */ 
		
		// As with the other send-only call, only the return code and message come back. The key
		// value and check value stay unset.
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}

	/**
	 * 获取指定密钥密文/校验值 <BR>
	 * @param designID 外部设计员ID
	 * @param nodeID 节点编码
	 * @param keyModelID 密钥模型ID
	 */
	public HisuTSSCAPIResult readKeyByZMK(String designID,
			String nodeID, String keyModelID) throws Exception {
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();

		/**< 用于打包解包服务串的域包变量 */
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		
		/**< 待打包的服务串 */
		String packageBuf = new String();
		
		/**< 当前待打包字节偏移量 */
		int offset = 0;
		
		packageBuf += appID;
		offset += appID.length();
		
		/**< ********************** 交易代码为： 000011 **************************************/
		packageBuf += "000011001";
		offset += 9;
		
		/**< 域个数 */
		packageBuf += fldPack.printCStyle(3, 3);
		// Three fields follow: designID, nodeID and keyModelID.
		offset += 3;
		
		/**<************* 以下是tagid + vallen + value形式 交易信息域 *************/
		/**< 外部设计员ID */
		String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
    	offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		/**< 节点编码 */
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
    	offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

    	/**< 密钥模型ID */
    	tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
    	packageBuf += tmpBuf;
    	offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

    	/***************************** 与加密机交互，及响应解析 交易信息域, tagid + vallen + value *************/
        byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
        System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
		
		HisuCommWithHsm comm = null;
		if (loadConfigType == 1)
			comm = new HisuCommWithHsm(resourceBundle);
		else if (loadConfigType == 2)			
			comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
		else if (loadConfigType == 3)
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum, connType);
		else
			comm = new HisuCommWithHsm(confFile);
		
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);    /**< 报文前加2字节的长度域 */	
		// A positive return code is the length passed to readFldFromStr when it parses the
		// response. Zero or negative skips parsing, so keyValue and checkValue are never set and
		// only errCode and errMsg carry the outcome.
		if (ret.getRetCode() > 0) {
			// ret.getRetCode() is reused here as the number of units of getRetStr() to scan for
			// the tag. Changing what the return code means would break both lookups below.
			String keyValue = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagKeyValue);
			result.setKeyValue(keyValue);
			
			String checkValue = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagCheckValue);
			result.setCheckValue(checkValue);
		}
		
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}

	/**
	 * 申请指定密钥的密文/校验值
	 * 
	 * @param designID 外部设计员ID
	 * @param nodeID 节点编码
	 * @param keyModelID 密钥模型ID
	 * @param nodeID01 目标节点编码
	 * @param keyModelID01 目标密钥模型ID
	 */
	public HisuTSSCAPIResult applyKeyByZMK(String designID,
			String nodeID, String keyModelID, 
			String nodeID01,String keyModelID01) throws Exception{
		// Sends transaction 000011041 with five fields. The target nodeID01 and keyModelID01
		// follow the source identifiers. The order must match the tag sequence the count of 5
		// describes.
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();

		/**< 用于打包解包服务串的域包变量 */
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		
		/**< 待打包的服务串 */
		String packageBuf = new String();
		
		/**< 当前待打包字节偏移量 */
		int offset = 0;
		
		packageBuf += appID;
		offset += appID.length();
		
		/**< ********************** 交易代码为： 000011 **************************************/
		packageBuf += "000011041";
		offset += 9;
		
		/**< 域个数 */
		packageBuf += fldPack.printCStyle(3, 5);
		// Five fields follow. Adding or removing one means changing this count too.
		offset += 3;
		
		/**<************* 以下是tagid + vallen + value形式 交易信息域 *************/
		/**< 外部设计员ID */
		String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
    	offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		/**< 节点编码 */
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
    	packageBuf += tmpBuf;
    	offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

    	/**< 密钥模型ID */
    	tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
    	packageBuf += tmpBuf;
    	offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		/**< 目标节点编码 */
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID01, nodeID01, nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
    	packageBuf += tmpBuf;
    	offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

    	/**< 目标密钥模型ID */
    	tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID01, keyModelID01, keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
    	packageBuf += tmpBuf;
    	offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
    	
    	/***************************** 与加密机交互，及响应解析 交易信息域, tagid + vallen + value *************/
        byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
        System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
		
		HisuCommWithHsm comm = null;
		if (loadConfigType == 1)
			comm = new HisuCommWithHsm(resourceBundle);
		else if (loadConfigType == 2)			
			comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
		else if (loadConfigType == 3)
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum, connType);
		else
			comm = new HisuCommWithHsm(confFile);
		
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);    /**< 报文前加2字节的长度域 */	
		// Parsing matches readKeyByZMK: a positive return code is the response length for reading
		// the key value and check value.
		if (ret.getRetCode() > 0) {
			String keyValue = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagKeyValue);
			result.setKeyValue(keyValue);
			
			String checkValue = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagCheckValue);
			result.setCheckValue(checkValue);
		}
		
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}

	/**
	 * 申请ZMK
	 * @param designID 外部设计员ID
	 * @param nodeID 节点编码
	 * @param keyModelID 密钥模型ID
	 */
	public HisuTSSCAPIResult applyZMKByZMK(String designID,
			String nodeID, String keyModelID) throws Exception {
		// Sends transaction 000011021 with the same three fields as readKeyByZMK. It fills
		// keyValue and checkValue only when the return code is positive.
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();

		/**< 用于打包解包服务串的域包变量 */
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		
		/**< 待打包的服务串 */
		String packageBuf = new String();
		
		/**< 当前待打包字节偏移量 */
		int offset = 0;
		
		packageBuf += appID;
		offset += appID.length();
		
		/**< ********************** 交易代码为： 000011 **************************************/
		packageBuf += "000011021";
		offset += 9;
		
		/**< 域个数 */
		packageBuf += fldPack.printCStyle(3, 3);
		// Three fields follow: designID, nodeID and keyModelID.
		offset += 3;
		
		/**<************* 以下是tagid + vallen + value形式 交易信息域 *************/
		/**< 外部设计员ID */
		String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
    	offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		/**< 节点编码 */
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
    	offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
    	
    	/**< 密钥模型ID */
    	tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
    	packageBuf += tmpBuf;
    	offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

    	/***************************** 与加密机交互，及响应解析 交易信息域, tagid + vallen + value *************/
        byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
        System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
        
		HisuCommWithHsm comm = null;
		if (loadConfigType == 1)
			comm = new HisuCommWithHsm(resourceBundle);
		else if (loadConfigType == 2)			
			comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
		else if (loadConfigType == 3)
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum, connType);
		else
			comm = new HisuCommWithHsm(confFile);
		
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);    /**< 报文前加2字节的长度域 */	
		if (ret.getRetCode() > 0) {
			String keyValue = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagKeyValue);
			result.setKeyValue(keyValue);
			
			String checkValue = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagCheckValue);
			result.setCheckValue(checkValue);
		}
		
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}

}
