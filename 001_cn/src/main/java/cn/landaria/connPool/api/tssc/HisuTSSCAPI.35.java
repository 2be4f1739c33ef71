package cn.landaria.connPool.api.tssc;
import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.HisuServiceFldTagDef;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.socket.HisuCommWithHsm;
import java.util.ResourceBundle;

/**
 * Assembles request packets for the HSM, sends them, and reads the fields of the reply
 * for decryption and authentication operations.
 */
public class HisuTSSCAPI {

	private String confFile;
	private ResourceBundle resourceBundle;
	private String appID;
	/**
	 * The default is 0, so unless another mode is chosen, every call builds its connection from
	 * confFile.
	 */
	private int loadConfigType = 0;
	private String ip;
	private int port;
	private int connTimeOut;
	private int hsmMsgLen;
	/**
	 * The default pool size of 10 and connection type 1 are passed on only in modes 2 and 3.
	 */
	private int connNum = 10;
	private int connType = 1;
	private String[] ipArray;
	private int[] portArray;
	private int[] hsmMsgLenArray;
	
    /**
     * <br>Summary:通用数据解密函数
     * <br>Description:
     * @param designID
     * @param nodeID
     * @param keyModelID
     * @param dispTimes
     * @param dispData
     * @param SKMode
     * @param SKGene
     * @param encMode
     * @param IV
     * @param cipherText
     * @return
     * @throws Exception 
     */
    public HisuTSSCAPIResult universalDecryptDataBySessionKey(String designID, String nodeID,
    		String keyModelID, String dispTimes, String dispData, String SKMode, String SKGene,
    		String encMode, String IV, String cipherText) throws Exception {
    	// Every string parameter must be non-null, because each one has length() or getBytes
    	// called on it. dispData, SKGene and IV may be empty strings.
    	HisuTSSCAPIResult result = new HisuTSSCAPIResult();
    	HisuServiceFldPack fldPack = new HisuServiceFldPack();
    	String packageBuf = new String();//装包后的报文
    	int offset = 0;//报文偏移量
    	// appID must be set before any call; a null appID makes appID.length() throw a
    	// NullPointerException. The header is appID, then a 9-character service code, then the
    	// 3-wide field count.
    	packageBuf += appID;
    	offset += appID.length();
    	packageBuf += "000040211";
    	offset += 9;
    	// The 3-wide count must equal the number of fields appended below, which is 10 here
    	// including the optional ones. Adding or removing a field means changing this number too.
    	packageBuf += fldPack.printCStyle(3, 10);
    	offset += 3;
    	
		// Field lengths are byte counts in the configured charset, not character counts, so
		// multi-byte text gets its real length.
		String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, 
				designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID,
				nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, 
				keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDispTimes, dispTimes, 
				dispTimes.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		if(dispData.length() != 0){
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDispData, dispData, 
					dispData.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		}
		else{
			// An empty dispData is still sent as a field: a 4-wide tag length, the tag itself,
			// then a 4-wide zero length and no value. The HSM still sees all 10 fields, so the
			// count written in the header stays correct. Only this field, SKGene and IV may be
			// empty this way; every other parameter goes through putFldIntoStr.
			packageBuf += fldPack.printCStyle(4, HisuServiceFldTagDef.conPackFldTagDispData.length()) +
	    	HisuServiceFldTagDef.conPackFldTagDispData + fldPack.printCStyle(4, 0) + dispData;
		}
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagSKMode, SKMode,
				SKMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		if(SKGene.length() != 0){
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagSKGene, SKGene,
					SKGene.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		}
		else{
			// SKGene uses the same empty-field form as dispData, so it still counts toward the 10
			// fields.
			packageBuf += fldPack.printCStyle(4, HisuServiceFldTagDef.conPackFldTagSKGene.length()) +
	    	HisuServiceFldTagDef.conPackFldTagSKGene + fldPack.printCStyle(4, 0) + SKGene;
		}
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagEncMode, encMode, 
				encMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		if(IV.length() != 0){
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagIV, IV, 
					IV.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		}
		else{
			// IV uses the same empty-field form as dispData, so it still counts toward the 10
			// fields.
			packageBuf += fldPack.printCStyle(4, HisuServiceFldTagDef.conPackFldTagIV.length()) +
	    	HisuServiceFldTagDef.conPackFldTagIV + fldPack.printCStyle(4, 0) + IV;
		}
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagCipherText, cipherText, 
				cipherText.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// The finished packet is encoded as GBK for sending, whatever charset was used to measure
		// the field lengths above.
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);//整个报文
		
		HisuCommWithHsm comm = null;
		// loadConfigType chooses how the HSM connection is built: 1 uses the resource bundle, 2 a
		// single ip and port, and 3 the address arrays. Any other value, including the default 0,
		// reads confFile. A new HisuCommWithHsm is created on every call.
		if(loadConfigType == 1){
			comm = new HisuCommWithHsm(resourceBundle);
		}
		else if(loadConfigType == 2){
			comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
		}
		else if(loadConfigType == 3){
			// The number of hosts is taken from ipArray, so portArray and hsmMsgLenArray need at
			// least as many entries as ipArray.
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, 
					ipArray.length, connTimeOut, connNum, connType);
		}
		else{
			comm = new HisuCommWithHsm(confFile);
		}
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		result.setErrCode(ret.getRetCode());
		// A positive return code is the reply length and is passed on to readFldFromStr. Zero or a
		// negative code leaves the plain text unset, so callers must check errCode first. The
		// error message is copied in every case.
		if(ret.getRetCode() > 0){
			String plain = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), 
					HisuServiceFldTagDef.conPackFldTagPlainText);
			result.setPlainText(plain);
		}
		result.setErrMsg(ret.getRetErrMsg());
		return result;
    }
    
    	/**
	 * <br>Summary: 运行身份认证初始化服务函数
	 * <br>Description: 该函数为应用调用加密机身份认证初始化服务的函数
	 * @param accNo
	 * @param encMode
	 * @param keyValue
	 * @return
	 * @throws Exception 
	 */
	public HisuTSSCAPIResult fnAuthenInit(String accNo, String encMode, 
			String keyValue) throws Exception{
		// All three parameters must be non-null; there is no special form for empty values here.
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		
		String packageBuf = new String();//装包后的报文
		int offset = 0;//报文偏移量
		String tmpBuf;//装包的中间存储缓冲区
		packageBuf += appID;
		offset += appID.length();
		packageBuf += "000040031";
		offset += 9;
		// The count is 3, matching the account, mode and key value fields below.
		packageBuf += fldPack.printCStyle(3, 3);
		offset += 3;
		//账号，处理字段串
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo, 
						accNo, accNo.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;//写入包
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//密码算法模式，处理字段串
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagEncMode, 
						encMode, encMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;//写入包
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
				
		//密码键值，处理字段串
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyValue, 
						keyValue, keyValue.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;//写入包
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);//整个报文
		
		HisuCommWithHsm comm = null;
		if(loadConfigType == 1){
			comm = new HisuCommWithHsm(resourceBundle);
		}
		else if(loadConfigType == 2){
			comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
		}
		else if(loadConfigType == 3){
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length,
					connTimeOut, connNum, connType);
		}
		else{
			comm = new HisuCommWithHsm(confFile);
		}
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		result.setErrCode(ret.getRetCode());
		if(ret.getRetCode() > 0){
			// On success the M1 field from the reply is stored under the property key "M1".
			String M1Value = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), 
					HisuServiceFldTagDef.conPackFldTagM1);
			result.setProperties("M1", M1Value);
		}
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}
	
	/**
	 * <br>Summary: 运行身份认证服务
	 * <br>Description: 该函数为应用调用加密机身份认证服务的函数
	 * @param accNo
	 * @param M2
	 * @param M3
	 * @return
	 * @throws Exception 
	 */
	public HisuTSSCAPIResult fnAuthen1(String accNo, String M2, String M3) throws Exception{
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		
		String packageBuf = new String();//装包后的报文
		int offset = 0;//报文偏移量
		String tmpBuf;//装包的中间存储缓冲区
		packageBuf += appID;
		offset += appID.length();
		packageBuf += "000040041";
		offset += 9;
		// The count is 3: account, M2 and M3.
		packageBuf += fldPack.printCStyle(3, 3);
		offset += 3;
		//账号，处理字段串
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo, 
						accNo, accNo.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;//写入包
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//M2，处理字段串
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagM2, 
						M2, M2.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;//写入包
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//M3，处理字段串
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagM3, 
						M3, M3.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;//写入包
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);//整个报文
		
		HisuCommWithHsm comm = null;
		if(loadConfigType == 1){
			comm = new HisuCommWithHsm(resourceBundle);
		}
		else if(loadConfigType == 2){
			comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
		}
		else if(loadConfigType == 3){
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, 
					connTimeOut, connNum, connType);
		}
		else{
			comm = new HisuCommWithHsm(confFile);
		}
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		result.setErrCode(ret.getRetCode());
		if(ret.getRetCode() > 0){
			// On success the M4 field from the reply is stored under the property key "M4".
			String M4Value = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), 
					HisuServiceFldTagDef.conPackFldTagM4);
			result.setProperties("M4", M4Value);
		}
		result.setErrMsg(ret.getRetErrMsg());
		return result;	
	}
	
	/**
	 * <br>Summary: 运行身份认证服务
	 * <br>Description: 该函数为应用调用加密机身份认证服务的函数
	 * @param accNo
	 * @param privateData
	 * @return
	 * @throws Exception 
	 */
	public HisuTSSCAPIResult fnAuthen2(String accNo, String privateData) throws Exception{
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		
		String packageBuf = new String();//装包后的报文
		int offset = 0;//报文偏移量
		String tmpBuf;//装包的中间存储缓冲区
		packageBuf += appID;
		offset += appID.length();
		packageBuf += "000040051";
		offset += 9;
		// The count is 2: account and private data.
		packageBuf += fldPack.printCStyle(3, 2);
		offset += 3;
		//账号，处理字段串
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo, 
						accNo, accNo.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;//写入包
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//私有数据，处理字段串
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagPrivateData, 
						privateData, privateData.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;//写入包
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);//整个报文
		
		HisuCommWithHsm comm = null;
		if(loadConfigType == 1){
			comm = new HisuCommWithHsm(resourceBundle);
		}
		else if(loadConfigType == 2){
			comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
		}
		else if(loadConfigType == 3){
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, 
					connTimeOut, connNum, connType);
		}
		else{
			comm = new HisuCommWithHsm(confFile);
		}
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		result.setErrCode(ret.getRetCode());
		if(ret.getRetCode() > 0){
			// On success the output data field is stored under the property key "outData".
			String outData = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), 
					HisuServiceFldTagDef.conPackFldTagOutData);
			result.setProperties("outData", outData);
		}
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}
	
	/**
	 * <br>Summary: 执行加密机读取操作
	 * <br>Description: 通过该函数将账号、算法模式和明文数据发送给加密机，返回输出数据
	 * @param accNo
	 * @param encMode
	 * @param lenOfClearText
	 * @param clearText
	 * @return
	 * @throws Exception 
	 */
	public HisuTSSCAPIResult fnRead(String accNo, String encMode, 
			int lenOfClearText, String clearText) throws Exception{
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		
		String packageBuf = new String();//装包后的报文
		int offset = 0;//报文偏移量
		String tmpBuf;//装包的中间存储缓冲区
		packageBuf += appID;
		offset += appID.length();
		packageBuf += "000040061";
		offset += 9;
		// The count is 4: account, mode, length and clear text.
		packageBuf += fldPack.printCStyle(3, 4);
		offset += 3;
		//账号，处理字段串
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo, 
						accNo, accNo.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;//写入包
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//密钥算法模式，处理字段串
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagEncMode, 
						encMode, encMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;//写入包
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//明文长度，处理字段串
		String strlenOfClearText = String.valueOf(lenOfClearText);
		// The caller's lenOfClearText is sent as decimal text, so 16 becomes "16", 2 bytes long.
		// It is sent under the conPackFldTagLenOfKeyValue tag.
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagLenOfKeyValue, 
				strlenOfClearText, strlenOfClearText.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;//写入包
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//明文数据，处理字段串
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagPlainText, 
						clearText, clearText.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;//写入包
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);//整个报文
		
		HisuCommWithHsm comm = null;
		if(loadConfigType == 1){
			comm = new HisuCommWithHsm(resourceBundle);
		}
		else if(loadConfigType == 2){
			comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
		}
		else if(loadConfigType == 3){
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, 
					connTimeOut, connNum, connType);
		}
		else{
			comm = new HisuCommWithHsm(confFile);
		}
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		result.setErrCode(ret.getRetCode());
		if(ret.getRetCode() > 0){
			String outData = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), 
					HisuServiceFldTagDef.conPackFldTagOutData);
			result.setProperties("outData", outData);
		}
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}
	
	
}
