package cn.landaria.connPool.api.tssc;
import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.HisuServiceFldTagDef;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.socket.HisuCommWithHsm;
import java.util.ResourceBundle;

/**
 * Each public method builds one request as appID, then a 9-character command code, then a
 * 3-character field count, then tagged fields. It sends the request through a HisuCommWithHsm
 * built from whichever settings group loadConfigType selects, and copies the return code and
 * message into a HisuTSSCAPIResult.
 */
public class HisuTSSCAPI
{
	//配置文件绝对路径
	private String confFile;
	//装入配置文件的资源包
	private ResourceBundle resourceBundle;
	
	//系统ID
	private String appID;
	
	//对加密机进行访问的方式：
	//	0：通过读取配置文件的方式进行；
	//	1：通过直接接收ResourceBundle为入参的方式进行；
	//	2：通过直接接收IP、PORT、连接超时、连接池大小、交互字节长度指示个数、连接是否长连接为入参的方式进行；
	//	3：通过直接接收IP数组、PORT数组、连接池大小、交互字节长度指示个数、连接是否长连接为入参的方式进行；
	private int loadConfigType = 0;
	
	//通过仅接收IP/PORT的配置访问加密机时，加密机的IP
	private String ip;
	//通过仅接收IP/PORT的配置访问加密机时，加密机的PORT
	private int port;
	//通过仅接收IP/PORT的配置访问加密机时，连接超时时间
	private int connTimeOut;
	//通过仅接收IP/PORT的配置访问加密机时，交互字节长度指示
	private int hsmMsgLen;
	//通过仅接收IP/PORT的配置访问加密机时，连接池连接个数
	private int connNum = 10;
	//通过仅接收IP/PORT的配置访问加密机时，连接是否长连接
	private int connType = 1;
	
	//通过接收IP/PORT数组的配置访问加密机时，各加密机的IP
	private String[] ipArray;
	//通过接收IP/PORT数组的配置访问加密机时，各加密机的PORT
	private int[] portArray;
	//通过接收IP/PORT数组的配置访问加密机时，各个连接的交互长度指示
	private int[] hsmMsgLenArray;
	
	/**
	 * ivmac计算
	 * 
	 * @param designID	系统ID
	 * @param nodeID	分行ID
	 * @param keyModelID	密钥模型
	 * @param keyTypeFlag	计算ivmac密钥来源
	 * @param dataToMAC	待计算数据
	 * @return	HisuTSSCAPIResult返回结果类
	 * @throws Exception	异常
	 */
	public HisuTSSCAPIResult sztCalculateIvMACBySpecKey(String designID, String nodeID, String keyModelID,
			int keyTypeFlag, String dataToMAC) throws Exception
	{
		//返回结果类
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		
		//包装和解包工具类
		HisuServiceFldPack fldPack = new HisuServiceFldPack();

		//发送给加密机的请求包字符串
		String packageBuf = new String();
		//包装用字符串长度
		int offset = 0;

		//添加系统ID
		packageBuf += appID;
		// offset is unused in this method, because the send below uses bitPackageBuf.length. In
		// the Bytes variants, the same sum is the length actually sent.
		offset += appID.length();

		//加密机MAC ivmac计算命令
		packageBuf += "000080011";
		// The 9 added here equals the length of the command literal above. Change both together.
		offset += 9;

		//字段数量
		packageBuf += fldPack.printCStyle(3,5);
		// The count must equal the number of fields packed below: 5 here and in the Bytes variant,
		// 6 for verify, 1 for P7 sign and 2 for P7 verify. For example, a 4-character ASCII appID
		// gives 4 + 9 + 3 = 16 bytes before the first field.
		offset += 3;
		
		//系统号
		String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID,
				designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		// A null designID, nodeID, keyModelID or dataToMAC throws NullPointerException at its
		// getBytes call, before anything is sent.
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
	
		//分行号
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID,
				nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		//密钥模型
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,
				keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		//ivmac计算密钥来源
		String strKeyTypeFlag = fldPack.printCStyle(1, keyTypeFlag);
		// keyTypeFlag is formatted with width 1, so it is expected to fit in a single character.
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyTypeFlag, strKeyTypeFlag,
				strKeyTypeFlag.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//待计算数据
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagMacData, dataToMAC,
				dataToMAC.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//byte package
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		// The string is encoded again as GBK to form the bytes that are sent. Three separate
		// getBytes calls produce identical arrays.
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
		
		HisuCommWithHsm comm = null;
		// Values of loadConfigType other than 1, 2 or 3, including the default 0, fall through to
		// the configuration-file path using confFile.
		if (loadConfigType == 1)
		{
			comm = new HisuCommWithHsm(resourceBundle);
		}
		else if (loadConfigType == 2)
		{
			comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
		}
		else if (loadConfigType == 3)
		{
			// The HSM count is taken from ipArray.length, so ipArray must be set when
			// loadConfigType is 3, or this line throws NullPointerException.
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum, connType);
		}
		else
		{
			comm = new HisuCommWithHsm(confFile);
		}
		// A new HisuCommWithHsm is constructed on every call, from the settings current at that
		// moment.
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		
		//如果返回成功则读出ivmac
		if (ret.getRetCode() > 0)
		{
			// A positive return code doubles as the length of the response string passed to
			// readFldFromStr. Only then is the MAC field read; otherwise the MAC is left unset.
			String mac = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagMac);
			result.setMAC(mac);
		}
		
		//错误信息
		result.setErrCode(ret.getRetCode());
		// The error code is always the raw return code, so callers treat values above zero as
		// success.
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
	}
	
	/**
	 * ivmac计算，byte类型待MAC
	 * 
	 * @param designID	系统ID
	 * @param nodeID	分行ID
	 * @param keyModelID 密钥模型
	 * @param keyTypeFlag	计算ivmac密钥来源
	 * @param dataToMAC	待计算数据
	 * @param lenOfDataToMAC	待计算数据长度
	 * @return	HisuTSSCAPIResult返回结果类
	 * @throws Exception	异常
	 */
	public HisuTSSCAPIResult sztCalculateIvMACBySpecKeyBytes(String designID, String nodeID, String keyModelID,
			int keyTypeFlag, byte[] dataToMAC, int lenOfDataToMAC) throws Exception
	{
		//返回结果类
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();

		//包装和解包工具类
		HisuServiceFldPack fldPack = new HisuServiceFldPack();

		//发送给加密机的请求包字符串
		String packageBuf = new String();
		//包装用字符串长度
		int offset = 0;

		//添加系统ID
		packageBuf += appID;
		// This counts characters, not encoded bytes. It matches the encoded length only while
		// appID holds single-byte characters. A null appID throws NullPointerException here, after
		// the string append has already run.
		offset += appID.length();

		//加密机MAC ivmac计算命令
		packageBuf += "000080011";
		offset += 9;

		//字段数量
		packageBuf += fldPack.printCStyle(3, 5);
		offset += 3;
		
		//系统号
		String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID,
				designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
	
		//分行号
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID,
				nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		//密钥模型
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,
				keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		//ivmac计算密钥来源
		String strKeyTypeFlag = fldPack.printCStyle(1, keyTypeFlag);
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyTypeFlag, strKeyTypeFlag,
				strKeyTypeFlag.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//待计算数据
		byte[] tmpBitBuf = fldPack.putBitFldIntoStr(HisuServiceFldTagDef.conPackFldTagMacData, dataToMAC, lenOfDataToMAC);
		// The binary field is counted by its packed byte length. It is not converted through a
		// charset, so its bytes go out unchanged.
		offset += tmpBitBuf.length;
		
		//byte package
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length + tmpBitBuf.length];
		// The string part goes through GBK encoding, while offset was counted with
		// HisuDataCharacterSet's charset. The two byte counts agree only when both encodings give
		// the same length for this text.
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
		// The binary field is appended after all string fields. This is why it must be the last
		// field packed.
		System.arraycopy(tmpBitBuf, 0, bitPackageBuf, packageBuf.getBytes("GBK").length, tmpBitBuf.length);
		
		HisuCommWithHsm comm = null;
		if (loadConfigType == 1)
		{
			comm = new HisuCommWithHsm(resourceBundle);
		}
		else if (loadConfigType == 2)
		{
			comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
		}
		else if (loadConfigType == 3)
		{
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum, connType);
		}
		else
		{
			comm = new HisuCommWithHsm(confFile);
		}
		// The length sent here is offset, not bitPackageBuf.length. Every step above must
		// therefore add exactly the bytes it puts into the buffer, or the HSM is told a length
		// that differs from what was packed.
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, offset);
		
		//如果返回成功则读出ivmac
		if (ret.getRetCode() > 0)
		{
			String mac = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagMac);
			result.setMAC(mac);
		}
		
		//错误信息
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
	}
	
	/**
	 * ivmac校验
	 * 
	 * @param designID	系统ID
	 * @param nodeID	分行ID
	 * @param keyModelID	密钥模型
	 * @param keyTypeFlag	计算ivmac密钥来源
	 * @param dataToMAC	待计算数据
	 * @param MAC	待校验的ivmac
	 * @return	HisuTSSCAPIResult返回结果类
	 * @throws Exception	异常
	 */
	public HisuTSSCAPIResult sztVerifyIvMACBySpecKey(String designID, String nodeID, String keyModelID,
			int keyTypeFlag, String dataToMAC, String MAC) throws Exception
	{
		//返回结果类
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		
		//包装和解包工具类
		HisuServiceFldPack fldPack = new HisuServiceFldPack();

		//发送给加密机的请求包字符串
		String packageBuf = new String();
		//包装用字符串长度
		int offset = 0;

		//添加系统ID
		packageBuf += appID;
		offset += appID.length();

		//加密机MAC ivmac校验命令
		packageBuf += "000080021";
		offset += 9;

		//字段数量
		packageBuf += fldPack.printCStyle(3,6);
		offset += 3;
		
		//系统号
		String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID,
				designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
	
		//分行号
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID,
				nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		//密钥模型
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,
				keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		//ivmac计算密钥来源
		String strKeyTypeFlag = fldPack.printCStyle(1, keyTypeFlag);
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyTypeFlag, strKeyTypeFlag,
				strKeyTypeFlag.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//待计算数据
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagMacData, dataToMAC,
				dataToMAC.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//mac
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagMac, MAC,
				MAC.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//byte package
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
		
		HisuCommWithHsm comm = null;
		if (loadConfigType == 1)
		{
			comm = new HisuCommWithHsm(resourceBundle);
		}
		else if (loadConfigType == 2)
		{
			comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
		}
		else if (loadConfigType == 3)
		{
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum, connType);
		}
		else
		{
			comm = new HisuCommWithHsm(confFile);
		}
		// Verification returns no field. Its outcome is carried only in the error code and
		// message.
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		
		//错误信息
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
	}
	
	/**
	 * ivmac校验，byte类型待MAC
	 * 
	 * @param designID	系统ID
	 * @param nodeID	分行ID
	 * @param keyModelID 密钥模型
	 * @param keyTypeFlag	计算ivmac密钥来源
	 * @param dataToMAC	待计算数据
	 * @param lenOfDataToMAC	待计算数据长度
	 * @param MAC	待校验的ivmac
	 * @return	HisuTSSCAPIResult返回结果类
	 * @throws Exception	异常
	 */
	public HisuTSSCAPIResult sztVerifyIvMACBySpecKeyBytes(String designID, String nodeID, String keyModelID,
			int keyTypeFlag, byte[] dataToMAC, int lenOfDataToMAC, String MAC) throws Exception
	{
		//返回结果类
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();

		//包装和解包工具类
		HisuServiceFldPack fldPack = new HisuServiceFldPack();

		//发送给加密机的请求包字符串
		String packageBuf = new String();
		//包装用字符串长度
		int offset = 0;

		//添加系统ID
		packageBuf += appID;
		offset += appID.length();

		//加密机MAC ivmac校验命令
		packageBuf += "000080021";
		offset += 9;

		//字段数量
		packageBuf += fldPack.printCStyle(3, 6);
		offset += 3;
		
		//系统号
		String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID,
				designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
	
		//分行号
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID,
				nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		//密钥模型
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,
				keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		//ivmac计算密钥来源
		String strKeyTypeFlag = fldPack.printCStyle(1, keyTypeFlag);
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyTypeFlag, strKeyTypeFlag,
				strKeyTypeFlag.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//mac
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagMac, MAC,
				MAC.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		// MAC is packed before the data here, unlike the string variant. The data is raw bytes and
		// can only be appended after the GBK-encoded string part.
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//待计算数据
		byte[] tmpBitBuf = fldPack.putBitFldIntoStr(HisuServiceFldTagDef.conPackFldTagMacData, dataToMAC, lenOfDataToMAC);
		// Same rule as the calculate variant: offset is the length sent, so it must end equal to
		// bitPackageBuf.length.
		offset += tmpBitBuf.length;
		
		//byte package
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length + tmpBitBuf.length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
		System.arraycopy(tmpBitBuf, 0, bitPackageBuf, packageBuf.getBytes("GBK").length, tmpBitBuf.length);
		
		HisuCommWithHsm comm = null;
		if (loadConfigType == 1)
		{
			comm = new HisuCommWithHsm(resourceBundle);
		}
		else if (loadConfigType == 2)
		{
			comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
		}
		else if (loadConfigType == 3)
		{
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum, connType);
		}
		else
		{
			comm = new HisuCommWithHsm(confFile);
		}
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, offset);
		
		//错误信息
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
	}
	
	/**
	 * P7签名
	 * 
	 * @param plain	待签名数据
	 * @param lenOfPlain	待签名数据长度
	 * @return	HisuTSSCAPIResult返回结果类
	 * @throws Exception	异常
	 */
	public HisuTSSCAPIResult tsscWSTAPIP7Sign(byte[] plain, int lenOfPlain) throws Exception
	{
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		
		//包装和解包工具类
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		
		//发送给加密机的请求包字符串
		String packageBuf = new String();
		//包装用字符串长度
		int offset = 0;

		//添加系统ID
		packageBuf += appID;
		offset += appID.length();

		//p7签名
		packageBuf += "000080271";
		offset += 9;

		//字段数量
		packageBuf += fldPack.printCStyle(3, 1);
		offset += 3;
		
		//待签名数据
		byte[] tmpBitBuf = fldPack.putBitFldIntoStr("plain", plain, lenOfPlain);
		// The field is tagged with the literal "plain", not a HisuServiceFldTagDef constant. The
		// same tag is used by tsscWSTAPIP7Verify.
		offset += tmpBitBuf.length;
		
		//byte package
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length + tmpBitBuf.length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
		System.arraycopy(tmpBitBuf, 0, bitPackageBuf, packageBuf.getBytes("GBK").length, tmpBitBuf.length);
		
		HisuCommWithHsm comm = null;
		if (loadConfigType == 1)
		{
			comm = new HisuCommWithHsm(resourceBundle);
		}
		else if (loadConfigType == 2)
		{
			comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
		}
		else if (loadConfigType == 3)
		{
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum, connType);
		}
		else
		{
			comm = new HisuCommWithHsm(confFile);
		}
		// The length sent here is bitPackageBuf.length. offset is computed above but is not used
		// for sending.
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		
		//如果返回成功则读出签名
		if (ret.getRetCode() > 0)
		{
			// The signature is read only on a positive return code. On failure, the result carries
			// just the code and message.
			String signData = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagSignData);
			result.setSign(signData);
		}
		
		//错误信息
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
	}
	
	/**
	 * P7验签
	 * 
	 * @param plain	签名原文
	 * @param lenOfPlain	签名原文长度
	 * @param signData	签名数据
	 * @return	HisuTSSCAPIResult返回结果类
	 * @throws Exception	异常
	 */
	public HisuTSSCAPIResult tsscWSTAPIP7Verify(byte[] plain, int lenOfPlain, String signData) throws Exception
	{
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		
		//包装和解包工具类
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		
		//发送给加密机的请求包字符串
		String packageBuf = new String();
		//包装用字符串长度
		int offset = 0;

		//添加系统ID
		packageBuf += appID;
		offset += appID.length();

		//p7验签
		packageBuf += "000080281";
		offset += 9;

		//字段数量
		packageBuf += fldPack.printCStyle(3, 2);
		offset += 3;
		
		//签名数据
		String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagSignData, signData,
				signData.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//签名原文
		byte[] tmpBitBuf = fldPack.putBitFldIntoStr("plain", plain, lenOfPlain);
		offset += tmpBitBuf.length;
		
		//byte package
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length + tmpBitBuf.length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
		System.arraycopy(tmpBitBuf, 0, bitPackageBuf, packageBuf.getBytes("GBK").length, tmpBitBuf.length);
		
		HisuCommWithHsm comm = null;
		if (loadConfigType == 1)
		{
			comm = new HisuCommWithHsm(resourceBundle);
		}
		else if (loadConfigType == 2)
		{
			comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
		}
		else if (loadConfigType == 3)
		{
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum, connType);
		}
		else
		{
			comm = new HisuCommWithHsm(confFile);
		}
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		
		//如果返回成功则读出证书信息
		if (ret.getRetCode() > 0)
		{
			// The certificate information is looked up under the literal tag "cerInfo" and stored
			// as a property under the same name. It is present only when the return code is
			// positive.
			String cerInfo = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), "cerInfo");
			result.setProperties("cerInfo", cerInfo);
		}
		
		//错误信息
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
	}
	
}
