package cn.landaria.connPool.api.tssc;

import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuLog;
import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.HisuServiceFldTagDef;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.socket.HisuCommWithHsm;
import java.util.ResourceBundle;

/**
 * Client for the encryption platform. Each public method sends one request in the same layout:
 * appID, a 9-character transaction code, a 3-digit field count, then tagged fields. It reads the
 * reply fields only when the return code is positive.
 */
public class HisuTSSCAPI {

	private static HisuLog logger = new HisuLog(HisuTSSCAPI.class);
	
	private String confFile;
	private ResourceBundle resourceBundle;
	//应用ID 
	private String appID;
	//连接池加载配置文件方式
	private int loadConfigType = 0;
	// 如果通过ip地址连接
	private String ip;
	private int port;
	private int connTimeOut;
	private int hsmMsgLen;
	//连接数量，默认值为10
	private int connNum = 10;
	//连接方式
	private int connType = 1;
	
	// 如果通过多个ip地址连接
	private String[] ipArray;
	/**
	 * Must have at least as many entries as ipArray, because ipArray.length is passed as the host
	 * count when loadConfigType is 3.
	 */
	private int[] portArray;
	private int[] hsmMsgLenArray;

	
	/**
	 * 函数名称:加解密平台产生的imAES128（16字节），DES（16字节）、3DES（16字节）密码密文转换为MD5
	* @param designID		计划编号
	* @param nodeID			节点编号
	* @param keyModelID		密钥模象编号
	* @param accNo			银行卡号
	* @param cipherText		加密的密码
	* @param hashMode		Hash运算模式
	* @param tellerNo		柜员号
	* @param preffix		加密密码前缀
	* @param suffix			加密密码后缀
	* @return 结果中的ciperPin
	* @exception Exception 
	 */
	public HisuTSSCAPIResult transSZBANKCharsPinFromZPKToMD5(String  designID,String nodeID,String keyModelID
			,String accNo,String cipherText,String hashMode,String tellerNo,String preffix,String suffix) throws Exception 
	{
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		
		HisuServiceFldPack  fldPack	 = new HisuServiceFldPack() ;
		
		String packageBuf = new String();
		int offset = 0;
		
		// appID must be non-null; appID.length() below throws NullPointerException otherwise.
		packageBuf = packageBuf + appID;
		offset = offset + appID.length();
		
		/* 加入9位定长交易代码 */
		packageBuf = packageBuf + "000080241";
		offset = offset + 9;
		
		/* 加入3位域个数 */
		packageBuf = packageBuf + fldPack.printCStyle(3,9);
		// The count must equal the number of fields appended below (nine here). Change both
		// together when adding or removing a field.
		offset = offset + 3;

		/* 加入designID */
		String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		/* 加入nodeID */
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;	
		
		/* 加入keyModelID */
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		
		/*银行卡号*/
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo, accNo, accNo.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		/*加密的密码*/
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagCipherText, cipherText, cipherText.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;	

		/* Hash运算模式 */
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagHashMode, hashMode, hashMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		/* 柜员号 */
		tmpBuf = fldPack.putFldIntoStrAllowBlank(HisuServiceFldTagDef.conPackFldTagTellerNo, tellerNo, tellerNo.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		/* 加密密码前缀 */
		tmpBuf = fldPack.putFldIntoStrAllowBlank(HisuServiceFldTagDef.conPackFldTagPreffix, preffix, preffix.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		/* 加密密码后缀 */
		tmpBuf = fldPack.putFldIntoStrAllowBlank(HisuServiceFldTagDef.conPackFldTagSuffix, suffix, suffix.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// The whole request is sent as GBK bytes, and its byte length is passed as the message
		// length.
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
		
		HisuCommWithHsm comm = null;
		// A new HisuCommWithHsm is built on every call from the current configuration fields.
		if(loadConfigType==1){
			comm = new HisuCommWithHsm(resourceBundle);
		}else if(loadConfigType==2){
			comm = new HisuCommWithHsm(ip,port,hsmMsgLen,connTimeOut,connNum,connType);
		}else if(loadConfigType==3){
			comm = new HisuCommWithHsm(ipArray,portArray,hsmMsgLenArray,ipArray.length,connTimeOut,connNum,connType);
		}else{
			comm = new HisuCommWithHsm(confFile);
		}
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		//成功时，读取密码密文
		if ( ret.getRetCode() > 0 )
		{
			String data	= fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(),HisuServiceFldTagDef.conPackFldTagCiperPin);
			result.setProperties("ciperPin", data);
		}

		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}
	
	
	
	/**
	 * 函数名称:加解密平台产生的imAES128（16字节），DES（16字节）、3DES（16字节）密码密文转换，ZPK to ZPK
	* @param designID		置换前计划编号
	* @param nodeID			置换前节点编号
	* @param keyModelID		置换前密钥模象编号 
	* @param designID01		置换后计划编号
	* @param nodeID01		置换后节点编号
	* @param keyModelID01	置换后密钥模象编号
	* @param accNo			银行卡号
	* @param cipherText		要转换密码的密文	

	* @return 结果中的ciperPin
	* @exception Exception 
	 */
	public HisuTSSCAPIResult transSZBANKCharsPinFromZPKToZPK(String  designID,String nodeID,String keyModelID
			,String designID01 ,String nodeID01 ,String keyModelID01 
			,String accNo
			,String cipherText
			) throws Exception 
	{
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack  fldPack	 = new HisuServiceFldPack() ;
		
		String packageBuf = new String();
		int offset = 0;
		
		packageBuf = packageBuf + appID;
		offset = offset + appID.length();
		
		/* 加入9位定长交易代码 */
		packageBuf = packageBuf + "000080251";
		offset = offset + 9;
		
		/* 加入3位域个数 */
		packageBuf = packageBuf + fldPack.printCStyle(3,8);
		offset = offset + 3;

		/*置换前计划编号*/
		String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		/*置换前节点编号*/
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;	
		
		/*置换前密钥模象编号*/
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		/*置换后计划编号*/
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID01, designID01, designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		/*置换后节点编号*/
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID01, nodeID01, nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;	
		
		/*置换后密钥模象编号*/
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID01, keyModelID01, keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		/*银行卡号*/
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo, accNo, accNo.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		/*要转换密码的密文*/
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagCipherText, cipherText, cipherText.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;	

		

		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
		
		HisuCommWithHsm comm = null;
		if(loadConfigType==1){
			comm = new HisuCommWithHsm(resourceBundle);
		}else if(loadConfigType==2){
			comm = new HisuCommWithHsm(ip,port,hsmMsgLen,connTimeOut,connNum,connType);
		}else if(loadConfigType==3){
			comm = new HisuCommWithHsm(ipArray,portArray,hsmMsgLenArray,ipArray.length,connTimeOut,connNum,connType);
		}else{
			comm = new HisuCommWithHsm(confFile);
		}
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		//成功时，读取密码密文
		if ( ret.getRetCode() > 0 )
		{
			String data	= fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(),HisuServiceFldTagDef.conPackFldTagCiperPin);
			result.setProperties("ciperPin", data);
		}

		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}
	
	/**
	 * 函数名称:加解密平台产生的rsa非对称公钥加密imAES128（16字节），DES（16字节）、3DES（16字节）密码密文转换为MD5
	 * 先调用transSZBANKCharsPinFromPKToZPK，再调用transSZBANKCharsPinFromZPKToMD5
	* @param designID		置换前计划编号
	* @param nodeID			置换前节点编号
	* @param keyModelID		置换前密钥模象编号 
	* @param designID01		置换后计划编号
	* @param nodeID01		置换后节点编号
	* @param keyModelID01	置换后密钥模象编号
	* @param accNo			银行卡号
	* @param cipherText		要转换密码的密文
	* @param hashMode		Hash运算模式
	* @param tellerNo		柜员号
	* @param preffix		加密密码前缀
	* @param suffix			加密密码后缀
	
	* @return 结果中的ciperPin
	* @exception Exception 
	 */
	public HisuTSSCAPIResult transSZBANKCharsPinFromPKToMD5(String  designID,String nodeID,String keyModelID
			,String designID01 ,String nodeID01 ,String keyModelID01 
			,String accNo
			,String cipherText
			,String hashMode
			,String tellerNo
			,String preffix
			,String suffix
			) throws Exception 
	{
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		
		new HisuServiceFldPack();

		// Step one converts the ciphertext, and its ciperPin feeds step two.
		result = transSZBANKCharsPinFromPKToZPK(designID,nodeID,
				keyModelID,designID01,nodeID01,keyModelID01,
				accNo,cipherText);
		// Step two runs when step one's code is zero or positive. The component methods shown here
		// store ciperPin only when the code is positive. On a negative code, step one's result is
		// returned unchanged.
		if(result.getErrCode()>=0){
			logger.info("in transSZBANKCharsPinFromPKToZPK:: ciperPin=[" + result.getProperties("ciperPin") + "]");
			// The hash step uses the after-conversion IDs (designID01, nodeID01, keyModelID01),
			// because step one's output is under that key.
			result = transSZBANKCharsPinFromZPKToMD5(designID01,nodeID01,keyModelID01,accNo,
					result.getProperties("ciperPin"),
					hashMode,tellerNo,preffix,suffix);
		}
		
		return result;
	}
	
	/**
	 * 函数名称: UpdateKeyThenExp,更新本地的设置主密钥，并导出更新后的密钥（密文形式）
	* @param designID		置换后计划编号(当前计划编号)
	* @param nodeID			置换后节点编号（当前节点编号）
	* @param keyModelID		置换后密钥模象编号（当前密钥模象编号）
	* @param designID01		置换前计划编号
	* @param nodeID01		置换前节点编号
	* @param keyModelID01	置换前密钥模象编号 

	* @return 结果中的keyValue与checkValue
	* @exception Exception 
	 */
	public HisuTSSCAPIResult UpdateKeyThenExp(	String  designID,String nodeID,String keyModelID
			,String designID01 ,String nodeID01 ,String keyModelID01 
			) throws Exception 
	{
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack  fldPack	 = new HisuServiceFldPack() ;
		
		String packageBuf = new String();
		int offset = 0;
		
		packageBuf = packageBuf + appID;
		offset = offset + appID.length();
		
		/* 加入9位定长交易代码 */
		packageBuf = packageBuf + "000040241";
		offset = offset + 9;
		
		/* 加入3位域个数 */
		packageBuf = packageBuf + fldPack.printCStyle(3,6);
		offset = offset + 3;
		
		/*置换后计划编号（当前计划编号）*/
		String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		/*置换后节点编号（当前节点编号）*/
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;	
		
		/*置换后密钥模象编号（当前密钥模象编号）*/
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		/*置换前计划编号*/
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID01, designID01, designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		/*置换前节点编号*/
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID01, nodeID01, nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;	
		
		/*置换前密钥模象编号*/
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID01, keyModelID01, keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		

		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
		
		HisuCommWithHsm comm = null;
		if(loadConfigType==1){
			comm = new HisuCommWithHsm(resourceBundle);
		}else if(loadConfigType==2){
			comm = new HisuCommWithHsm(ip,port,hsmMsgLen,connTimeOut,connNum,connType);
		}else if(loadConfigType==3){
			comm = new HisuCommWithHsm(ipArray,portArray,hsmMsgLenArray,ipArray.length,connTimeOut,connNum,connType);
		}else{
			comm = new HisuCommWithHsm(confFile);
		}
		
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);

		// 结果
		result.setErrCode(ret.getRetCode());
		//成功时，读取密钥及校验值
		if ( ret.getRetCode() > 0 )
		{
			String keyValue	= fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(),HisuServiceFldTagDef.conPackFldTagKeyValue);
			result.setProperties("keyValue", keyValue);
			
			String checkValue	= fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(),HisuServiceFldTagDef.conPackFldTagCheckValue);
			result.setProperties("checkValue", checkValue);
		}

		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}

	
	

}
