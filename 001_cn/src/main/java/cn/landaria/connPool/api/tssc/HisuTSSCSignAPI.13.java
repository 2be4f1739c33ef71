package cn.landaria.connPool.api.tssc;
import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.HisuServiceFldTagDef;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.socket.HisuCommWithHsm;
import java.util.ResourceBundle;

/**
 * Each public method builds one request (appID, a 9-character command code, a field count, then
 * the fields in a fixed order), sends it to the HSM and copies the reply into a
 * HisuTSSCSignAPIResult.
 */
public class HisuTSSCSignAPI
{
	/**
	 * Used only when loadConfigType is not 1, 2 or 3.
	 */
	private String confFile;
	private ResourceBundle resourceBundle;
	private String appID;
//	配置类型-1:对应resourceBundle,2:对应传入ip和port,3:对应传入ipArray和portArray,其他:对应confFile
	private int loadConfigType = 0;
//	loadConfigType取值为2时使用以下参数
	private String ip;
	private int port;
	private int connTimeOut;
	private int hsmMsgLen;
//	以下参数在loadConfigType取值为2或3时使用
	private int connNum = 10;
	private int connType = 1;
//	loadConfigType取值为3时使用以下参数
	private String[] ipArray;
	private int[] portArray;
	private int[] hsmMsgLenArray;
	
	/*
	 * 产生非对称密钥对
	 * @param encryptKeyName    加密密钥标识
	 * @param keysize           密钥长度
	 * @param keyType           密钥类型
	 * @return HisuTSSCSignAPIResult，成功时PK和keyValue中为返回的密钥
	 */
	public HisuTSSCSignAPIResult genAsymmetricKeyPair(String encryptKeyName,String keysize,String keyType)
	throws Exception
	{
			HisuTSSCSignAPIResult result = new HisuTSSCSignAPIResult();
			HisuServiceFldPack fldPack = new HisuServiceFldPack();		
		  	String packageBuf = new String();
		  	int offset = 0;             //在包中位置游标
		  	
		  	//协议标志
		  	packageBuf += this.appID;
		  	// appID must be set before any call; if it is null, length() throws
		  	// NullPointerException here.
		  	offset += this.appID.length();
		  	
		  	//4 命令编码
		  	packageBuf += "000090511";
		  	// The command code is always 9 characters, which is why offset advances by 9.
		  	offset += 9;
		  	
		  	//5交易数据包结构标志
		  	packageBuf += fldPack.printCStyle(3,3);
		  	offset += 3;
			
			//6.加密密钥标识
			String tmpBuf = fldPack.putFldIntoStr("encryptKeyName",encryptKeyName,encryptKeyName.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
			//6.密钥长度
			tmpBuf = fldPack.putFldIntoStr("keysize",keysize,keysize.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
			//6.密钥类型
			tmpBuf = fldPack.putFldIntoStr("keyType",keyType,keyType.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		  	
		  	// The text package is encoded as GBK for sending, while field lengths above come from
		  	// the HisuDataCharacterSet charset.
		  	byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		    System.arraycopy(packageBuf.getBytes("GBK"),0,bitPackageBuf,0,packageBuf.getBytes("GBK").length);
		    
		  	//发送到hsm并获得返回
		    HisuCommWithHsm comm = null;
		  	if(loadConfigType==1) {
		  		comm = new HisuCommWithHsm(this.resourceBundle);
		  	}
		  	else if(loadConfigType==2) {
		  		comm = new HisuCommWithHsm(this.ip,this.port,this.hsmMsgLen,this.connTimeOut,this.connNum,this.connType);
		  	}
		  	else if(loadConfigType==3) {
		  		// ipArray.length is passed as the host count, so ipArray must be set when
		  		// loadConfigType is 3, or this throws NullPointerException.
		  		comm = new HisuCommWithHsm(this.ipArray,this.portArray,this.hsmMsgLenArray,this.ipArray.length,this.connTimeOut,this.connNum,this.connType);
		  	}
		  	else {
		  		// Any loadConfigType other than 1, 2 or 3, including the default 0, reads the
		  		// connection settings from confFile.
		  		comm = new HisuCommWithHsm(confFile);
		  	}
		  	// A new HisuCommWithHsm is built from the current configuration fields on every call,
		  	// so changes to those fields apply from the next request.
		  	MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,bitPackageBuf.length);
		  	
		  	//分析结果并设置返回值
		  	if(ret.getRetCode()>0) {
		  		// A positive return code is used as the length of the reply string when reading
		  		// fields; zero or negative skips parsing, and the code and message are still
		  		// copied below for the caller to check.
		  		String PK = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagPK);
		  		result.setPK(PK);
		  		String VK = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagKeyValue);
		  		result.setKeyValue(VK);
		  	}
		  	// The error code and message are always copied, so on failure the result carries them
		  	// with the key fields left unset.
		  	result.setErrCode(ret.getRetCode());
		  	result.setErrMsg(ret.getRetErrMsg());
		  	
		return result;		
	}
	
	/*
	 * 生成会话密钥
	 * @param encryptKeyName    加密密钥标识
	 * @param keysize           密钥长度
	 * @param keyType           密钥类型
	 * @param privateKey        私钥
	 * @return HisuTSSCSignAPIResult，成功时keyValue中为返回的密钥
	 */
	public HisuTSSCSignAPIResult genSessionKey(String encryptKeyName,String keysize,String keyType,String privateKey)
	throws Exception
	{
			HisuTSSCSignAPIResult result = new HisuTSSCSignAPIResult();
			HisuServiceFldPack fldPack = new HisuServiceFldPack();		
		  	String packageBuf = new String();
		  	int offset = 0;             //在包中位置游标
		  	
		  	//协议标志
		  	packageBuf += this.appID;
		  	offset += this.appID.length();
		  	
		  	//4 命令编码
		  	packageBuf += "000090521";
		  	offset += 9;
		  	
		  	//5交易数据包结构标志
		  	packageBuf += fldPack.printCStyle(3,4);
		  	offset += 3;
			
			//6.加密密钥标识
			String tmpBuf = fldPack.putFldIntoStr("encryptKeyName",encryptKeyName,encryptKeyName.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
			//6.密钥长度
			tmpBuf = fldPack.putFldIntoStr("keysize",keysize,keysize.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
			//6.密钥类型
			tmpBuf = fldPack.putFldIntoStr("keyType",keyType,keyType.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			
			//6.私钥
			tmpBuf = fldPack.putFldIntoStr("privateKey",privateKey,privateKey.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		  	
		  	byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		    System.arraycopy(packageBuf.getBytes("GBK"),0,bitPackageBuf,0,packageBuf.getBytes("GBK").length);
		    
		  	//发送到hsm并获得返回
		    HisuCommWithHsm comm = null;
		  	if(loadConfigType==1) {
		  		comm = new HisuCommWithHsm(this.resourceBundle);
		  	}
		  	else if(loadConfigType==2) {
		  		comm = new HisuCommWithHsm(this.ip,this.port,this.hsmMsgLen,this.connTimeOut,this.connNum,this.connType);
		  	}
		  	else if(loadConfigType==3) {
		  		comm = new HisuCommWithHsm(this.ipArray,this.portArray,this.hsmMsgLenArray,this.ipArray.length,this.connTimeOut,this.connNum,this.connType);
		  	}
		  	else {
		  		comm = new HisuCommWithHsm(confFile);
		  	}
		  	MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,bitPackageBuf.length);
		  	
		  	//分析结果并设置返回值
		  	if(ret.getRetCode()>0) {
		  		String keyValue = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagKeyValue);
		  		result.setKeyValue(keyValue);
		  	}
		  	result.setErrCode(ret.getRetCode());
		  	result.setErrMsg(ret.getRetErrMsg());	  	
		return result;		
	}
	
	/**
	 * 使用会话密钥对数据进行加密
	 * @param publicKey    公钥
	 * @param sessionkey    数据密钥
	 * @param data    待加密数据
	 * @param encAlgName   加密算法
	 * @param keyType    密钥类型
	 * @return HisuTSSCSignAPIResult，成功时keyValue中为密文
	 */
	public HisuTSSCSignAPIResult sessionKeyEncryptData(String publicKey,String sessionkey,String data,String encAlgName,String keyType)
	throws Exception
	{
			HisuTSSCSignAPIResult result = new HisuTSSCSignAPIResult();
			HisuServiceFldPack fldPack = new HisuServiceFldPack();		
		  	String packageBuf = new String();
		  	int offset = 0;             //在包中位置游标
		  	
		  	//协议标志
		  	packageBuf += this.appID;
		  	offset += this.appID.length();
		  	
		  	//4 命令编码
		  	packageBuf += "000090531";
		  	offset += 9;
		  	
		  	//5交易数据包结构标志
		  	packageBuf += fldPack.printCStyle(3,5);
		  	offset += 3;
			
			//6.公钥
			String tmpBuf = fldPack.putFldIntoStr("publicKey",publicKey,publicKey.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
			//6.数据密钥
			tmpBuf = fldPack.putFldIntoStr("sessionkey",sessionkey,sessionkey.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
			//6.待加密数据
			tmpBuf = fldPack.putFldIntoStr("data",data,data.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			
			//6.加密算法
			tmpBuf = fldPack.putFldIntoStr("encAlgName",encAlgName,encAlgName.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			
			//6.密钥类型
			tmpBuf = fldPack.putFldIntoStr("keyType",keyType,keyType.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		  	
		  	byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		    System.arraycopy(packageBuf.getBytes("GBK"),0,bitPackageBuf,0,packageBuf.getBytes("GBK").length);
		    
		  	//发送到hsm并获得返回
		    HisuCommWithHsm comm = null;
		  	if(loadConfigType==1) {
		  		comm = new HisuCommWithHsm(this.resourceBundle);
		  	}
		  	else if(loadConfigType==2) {
		  		comm = new HisuCommWithHsm(this.ip,this.port,this.hsmMsgLen,this.connTimeOut,this.connNum,this.connType);
		  	}
		  	else if(loadConfigType==3) {
		  		comm = new HisuCommWithHsm(this.ipArray,this.portArray,this.hsmMsgLenArray,this.ipArray.length,this.connTimeOut,this.connNum,this.connType);
		  	}
		  	else {
		  		comm = new HisuCommWithHsm(confFile);
		  	}
		  	MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,bitPackageBuf.length);
		  	
		  	//分析结果并设置返回值
		  	if(ret.getRetCode()>0) {
		  		// The ciphertext is returned in keyValue, so callers read keyValue for the
		  		// encrypted data.
		  		String cipherText = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagCipherText);
		  		result.setKeyValue(cipherText);
		  	}
		  	result.setErrCode(ret.getRetCode());
		  	result.setErrMsg(ret.getRetErrMsg());	  		
		return result;		
	}
	
	/**
	 * 使用会话密钥对数据进行解密
	 * @param publicKey    公钥
	 * @param sessionkey    数据密钥
	 * @param data    待解密数据
	 * @param encAlgName   加密算法
	 * @param keyType    密钥类型
	 * @return HisuTSSCSignAPIResult，成功时keyValue中为明文
	 */
	public HisuTSSCSignAPIResult sessionKeyDecryptData(String publicKey,String sessionkey,String data,String encAlgName,String keyType)
	throws Exception
	{
			HisuTSSCSignAPIResult result = new HisuTSSCSignAPIResult();
			HisuServiceFldPack fldPack = new HisuServiceFldPack();		
		  	String packageBuf = new String();
		  	int offset = 0;             //在包中位置游标
		  	
		  	//协议标志
		  	packageBuf += this.appID;
		  	offset += this.appID.length();
		  	
		  	//4 命令编码
		  	packageBuf += "000090541";
		  	offset += 9;
		  	
		  	//5交易数据包结构标志
		  	packageBuf += fldPack.printCStyle(3,5);
		  	offset += 3;
			
			//6.公钥
			String tmpBuf = fldPack.putFldIntoStr("publicKey",publicKey,publicKey.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
			//6.数据密钥
			tmpBuf = fldPack.putFldIntoStr("sessionkey",sessionkey,sessionkey.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
			//6.待解密数据
			tmpBuf = fldPack.putFldIntoStr("data",data,data.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			
			//6.加密算法
			tmpBuf = fldPack.putFldIntoStr("encAlgName",encAlgName,encAlgName.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			
			//6.密钥类型
			tmpBuf = fldPack.putFldIntoStr("keyType",keyType,keyType.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		  	
		  	byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		    System.arraycopy(packageBuf.getBytes("GBK"),0,bitPackageBuf,0,packageBuf.getBytes("GBK").length);
		    
		  	//发送到hsm并获得返回
		    HisuCommWithHsm comm = null;
		  	if(loadConfigType==1) {
		  		comm = new HisuCommWithHsm(this.resourceBundle);
		  	}
		  	else if(loadConfigType==2) {
		  		comm = new HisuCommWithHsm(this.ip,this.port,this.hsmMsgLen,this.connTimeOut,this.connNum,this.connType);
		  	}
		  	else if(loadConfigType==3) {
		  		comm = new HisuCommWithHsm(this.ipArray,this.portArray,this.hsmMsgLenArray,this.ipArray.length,this.connTimeOut,this.connNum,this.connType);
		  	}
		  	else {
		  		comm = new HisuCommWithHsm(confFile);
		  	}
		  	MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,bitPackageBuf.length);
		  	
		  	//分析结果并设置返回值
		  	if(ret.getRetCode()>0) {
		  		// The plaintext is likewise returned in keyValue.
		  		String plainText = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagPlainText);
		  		result.setKeyValue(plainText);
		  	}
		  	result.setErrCode(ret.getRetCode());
		  	result.setErrMsg(ret.getRetErrMsg());		  		
		return result;		
	}
	
	/*
	 * 生成时间戳
	 * @param requestData    时间戳请求包内容
	 * @return HisuTSSCSignAPIResult，成功时clearText中为时间戳响应包
	 */
	public HisuTSSCSignAPIResult generateTimestamp(byte[] requestData)
	throws Exception
	{
			HisuTSSCSignAPIResult result = new HisuTSSCSignAPIResult();
			HisuServiceFldPack fldPack = new HisuServiceFldPack();		
		  	String packageBuf = new String();
		  	int offset = 0;             //在包中位置游标
		  	
		  	//协议标志
		  	packageBuf += this.appID;
		  	offset += this.appID.length();
		  	
		  	//4 命令编码
		  	packageBuf += "000090501";
		  	offset += 9;
		  	
		  	//5交易数据包结构标志
		  	packageBuf += fldPack.printCStyle(3,1);
		  	offset += 3;
			
			//6.时间戳请求包内容
			byte[] tmpBuf = fldPack.putBitFldIntoStr("requestData",requestData,requestData.length);
			offset += tmpBuf.length;
			// The binary request stays a byte array and is joined after the GBK-encoded header,
			// rather than going through a String, so charset conversion cannot alter its bytes.
			byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length +tmpBuf.length];
		    System.arraycopy(packageBuf.getBytes("GBK"),0,bitPackageBuf,0,packageBuf.getBytes("GBK").length);
		    System.arraycopy(tmpBuf,0,bitPackageBuf,packageBuf.getBytes("GBK").length,tmpBuf.length);
		    
		  	//发送到hsm并获得返回
		    HisuCommWithHsm comm = null;
		  	if(loadConfigType==1) {
		  		comm = new HisuCommWithHsm(this.resourceBundle);
		  	}
		  	else if(loadConfigType==2) {
		  		comm = new HisuCommWithHsm(this.ip,this.port,this.hsmMsgLen,this.connTimeOut,this.connNum,this.connType);
		  	}
		  	else if(loadConfigType==3) {
		  		comm = new HisuCommWithHsm(this.ipArray,this.portArray,this.hsmMsgLenArray,this.ipArray.length,this.connTimeOut,this.connNum,this.connType);
		  	}
		  	else {
		  		comm = new HisuCommWithHsm(confFile);
		  	}
		  	MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,bitPackageBuf.length);
		  	
		  	//分析结果并设置返回值
		  	if(ret.getRetCode()>0) {
		  		// This field is looked up by the literal name "responseData" rather than a tag
		  		// constant, and the result goes into clearText, not keyValue.
		  		String responseData = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), "responseData");
		  		result.setClearText(responseData);
		  	}
		  	result.setErrCode(ret.getRetCode());
		  	result.setErrMsg(ret.getRetErrMsg());		  		
		return result;		
	}
	
}
