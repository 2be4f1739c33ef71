/*
 * Sends card-security requests for checking a TC, checking an ARQC and returning an ARPC,
 * encrypting and MACing script data, and encrypting card-file data and other plaintext to a remote
 * service, and maps each reply into a HisuTSSCAPIResult. The constructor used decides how each
 * call reaches the service. Mode 0 hands confFile to HisuCommWithHsm, while mode 2 hands over the
 * public address, timeout and connection-count fields, which are read again on every call. Every
 * operation takes the same path: append appID, a program number and a field count, append each
 * input through HisuServiceFldPack.putFldIntoStr, encode the text as GBK, send it through
 * commWithHsmIn2BytesLenBytes, then copy the return code and message into the result. Operations
 * with output pull one tagged field out of the reply with readFldFromStr, and only when the return
 * code is positive. Calls share only the fields set by the constructors, so no call order is
 * required.
 */
package cn.landaria.connPool.api.soms;

import cn.landaria.connPool.api.tssc.HisuTSSCAPIResult;
import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuLog;
import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.HisuServiceFldTagDef;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.socket.HisuCommWithHsm;

/**
 * Client for the card-security operations. Each call builds a text request (appID, a 9-character
 * program number, a 3-character field count, then tagged fields), encodes it as GBK and sends it
 * through HisuCommWithHsm. It returns a HisuTSSCAPIResult holding the return code and
 * message, plus the output field if there is one.
 */
public class HisuSOMSAPIForICCMS{
	/**
	 * Each operation reads these fields in mode 2 when it runs, not at construction, so assigning
	 * a new serverIP, serverPort, timeOut or connNum on a live instance changes where and how the
	 * next call connects.
	 */
	public String serverIP;
	public int serverPort;
	public int timeOut;
	/**
	 * Written at the start of every request, ahead of the program number, with no length marker or
	 * padding of its own.
	 */
	public String appID;
	public int connNum;
	/**
	 * Consulted only when loadConfigType is not 2. Both address constructors leave it null, and
	 * nothing reads it then because they also set mode 2.
	 */
	private String confFile;
	//0:按confFile加载; 2:按serverIP、serverPort连接
	private int loadConfigType = 0;
	
	private static HisuLog logger = new HisuLog(HisuSOMSAPIForICCMS.class);
	
	/**
	 * Mode 0: every operation passes confFile to a new HisuCommWithHsm.
	 * serverIP, serverPort, timeOut and connNum keep their Java defaults (null and 0).
	 */
	public HisuSOMSAPIForICCMS(String confFile, String appID){
		this.confFile = confFile;
		this.appID = appID;
	}
	
	/**
	 * Selects mode 2 and bounds its inputs: a negative timeOut becomes 10 and a connNum of zero or
	 * below becomes 20. For example, (ip, port, -1, appID, 0) stores timeOut 10 and connNum 20,
	 * while a timeOut of 0 is kept as 0.
	 */
	public HisuSOMSAPIForICCMS(String ip, int port, int timeOut, String appID, int connNum){
		serverIP = ip;
		loadConfigType = 2;
		serverPort = port;
		if(timeOut < 0){
			this.timeOut = 10;
		}else{
			this.timeOut = timeOut;
		}
		this.appID = appID;
		this.connNum = connNum;
		if(connNum > 0){
			this.connNum = connNum;
		}else{
			this.connNum = 20;
		}
	}
	
	/**
	 * Also selects mode 2, but connNum is fixed at 20 and timeOut is stored unchecked, so a
	 * negative value reaches HisuCommWithHsm as given, unlike the five-argument form.
	 */
	public HisuSOMSAPIForICCMS(String ip, int port, int timeOut, String appID){
		serverIP = ip;
		loadConfigType = 2;
		serverPort = port;
		this.timeOut = timeOut;
		this.appID = appID;
		this.connNum = 20;
	}
	
	/**
	 * 功能：验证TC
	 * @param designID 创建令牌系统ID
	 * @param nodeID 令牌节点ID
	 * @param keyModelID FAC1密钥模型ID
	 * @param keyIndex FAC1密钥索引
	 * @param UDKGene UDK分散因子
	 * @param SKGene 会话密钥分散因子
	 * @param dataToTC 待验证数据
	 * @param TC TC
	 * @return 验证错误码和错误描述在HisuTSSCAPIResult对象中
	 * @throws Exception
	 */
	public HisuTSSCAPIResult HisuVerifyTCSOMS(String designID, String nodeID, String keyModelID, String keyIndex, String UDKGene, String SKGene, String dataToTC, String TC) throws Exception{
		// Sends eight fields under program number 000004101 and reads no field back from the
		// reply. Only the return code and message reach the result, so a caller can tell the
		// outcome from getErrCode and getErrMsg alone.
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String tmpBuf;
		String packageBuf = new String();
		int offset = 0;
		
		//拼接APPID
		packageBuf += appID;
		// When appID is null, the append above has already added the text "null", and
		// appID.length() here throws NullPointerException, so no request is sent.
		offset += appID.length();
		
		//拼接程序号
		packageBuf += "000004101";
		offset += 9;
		
		//拼接域个数
		packageBuf += fldPack.printCStyle(3, 8);
		// The count appended just above must equal the number of putFldIntoStr fields that follow.
		// Here that is eight, from designID through TC, and adding or removing a field without
		// changing it leaves the request inconsistent.
		offset += 3;
		
		//拼接创建令牌系统ID
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//拼接令牌节点ID
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//拼接模型ID
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//拼接密钥索引
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex, keyIndex, keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//拼接UDK分散因子
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagUDKGene, UDKGene, UDKGene.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//拼接SK分散因子
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagSKGene, SKGene, SKGene.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//待验证数据
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDataToTC, dataToTC, dataToTC.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//TC
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagTC, TC, TC.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//报文转为字节数组
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
        // bitPackageBuf ends up holding exactly the GBK encoding of the whole request, and its
        // length is the count handed to commWithHsmIn2BytesLenBytes. getBytes with a charset name
        // can throw UnsupportedEncodingException, which leaves through the method's throws clause.
        System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf,0, packageBuf.getBytes("GBK").length);
        
        //发起通讯
        HisuCommWithHsm comm = loadConfigType == 2 ? new HisuCommWithHsm(serverIP, serverPort, 0, timeOut, connNum, 1) : new HisuCommWithHsm(confFile);
		// Each call builds its own HisuCommWithHsm from confFile or, in mode 2, from the address;
		// the instance keeps no connection between calls.
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		
		// The raw return code is copied unchanged. The other operations read a reply field only
		// when this code is positive, using it as the length of getRetStr, so callers should read
		// the code the same way here.
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
	}
	
	/**
	 * 功能：验证ARQC并生成ARPC
	 * @param designID 创建令牌系统ID
	 * @param nodeID 令牌节点ID
	 * @param keyModelID FAC1密钥模型ID
	 * @param keyIndex FAC1密钥索引
	 * @param UDKGene UDK分散因子
	 * @param SKGene 会话密钥分散因子
	 * @param dataToARQC 待验证数据
	 * @param ARQC ARQC
	 * @param ARC ARC
	 * @return 验证错误码、错误描述及ARPC在HisuTSSCAPIResult对象中
	 * @throws Exception
	 */
	public HisuTSSCAPIResult HisuVerifyARQCThenGenARPCSOMS(String designID, String nodeID, String keyModelID, String keyIndex, String UDKGene, String SKGene, String dataToARQC, String ARQC, String ARC) throws Exception{
		// Verifies an ARQC and obtains an ARPC. The request has nine fields (the eight TC-style
		// fields with dataToARQC in place of dataToTC, plus ARC), matching the count of 9. The
		// ARPC is stored through setMAC, so callers read it with getMAC, as main does.
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String tmpBuf;
		String packageBuf = new String();
		int offset = 0;
		
		//拼接APPID
		packageBuf += appID;
		offset += appID.length();
		
		//拼接程序号
		packageBuf += "000004111";
		offset += 9;
		
		//拼接域个数
		packageBuf += fldPack.printCStyle(3, 9);
		// Program 000004111 differs from the TC request's 000004101, and the count is one higher
		// because ARC follows ARQC.
		offset += 3;
		
		//拼接创建令牌系统ID
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//拼接令牌节点ID
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//拼接模型ID
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//拼接密钥索引
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex, keyIndex, keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//拼接UDK分散因子
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagUDKGene, UDKGene, UDKGene.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//拼接SK分散因子
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagSKGene, SKGene, SKGene.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//待验证数据
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDataToARQC, dataToARQC, dataToARQC.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//ARQC
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagARQC, ARQC, ARQC.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//ARC
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagARC, ARC, ARC.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		// ARC is the ninth and last field. Adding or removing a field here means changing the
		// count of 9 written above as well.
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//报文转为字节数组
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
        System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf,0, packageBuf.getBytes("GBK").length);
        
        //发起通讯
        HisuCommWithHsm comm = loadConfigType == 2 ? new HisuCommWithHsm(serverIP, serverPort, 0, timeOut, connNum, 1) : new HisuCommWithHsm(confFile);
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		
		// A positive code is passed to readFldFromStr as the length of getRetStr, and the ARPC is
		// found there by its tag. With a zero or negative code, getMAC keeps whatever a new
		// HisuTSSCAPIResult holds, and only the error code and message are filled.
		if(ret.getRetCode() > 0){
			String retdata = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagARPC);
			result.setMAC(retdata);
		}
		
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
	}
	
	/**
	 * 功能：生成IC卡脚本密文
	 * @param designID 创建令牌系统ID
	 * @param nodeID 令牌节点ID
	 * @param keyModelID FAC1密钥模型ID
	 * @param keyIndex FAC1密钥索引
	 * @param UDKGene UDK分散因子
	 * @param SKGene SK分散因子
	 * @param encMode 加密模式
	 * @param IV IV
	 * @param plainText 明文
	 * @return 生成错误码、错误描述及密文在HisuTSSCAPIResult对象中
	 * @throws Exception
	 */
	public HisuTSSCAPIResult HisuEncryptICCScriptSOMS(String designID, String nodeID, String keyModelID, String keyIndex, String UDKGene, String SKGene, int encMode, String IV, String plainText) throws Exception{
		// Sends program 000004121 with nine fields when IV is present and eight otherwise, and
		// returns the ciphertext through getRetDataStr.
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String tmpBuf;
		String strEncMode = new String();
		String packageBuf = new String();
		int offset = 0;
		
		//拼接APPID
		packageBuf += appID;
		offset += appID.length();
		
		//拼接程序号
		packageBuf += "000004121";
		offset += 9;
		
		//拼接域个数
		packageBuf += fldPack.printCStyle(3, (IV != null && IV.length() > 0) ? 9 : 8);
		// The count above and the IV field below apply the same test. A null or empty IV therefore
		// both lowers the count to 8 and drops the IV field, and changing one test without the
		// other would put a wrong count in the request.
		offset += 3;
		
		//拼接创建令牌系统ID
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//拼接令牌节点ID
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//拼接模型ID
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//拼接密钥索引
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex, keyIndex, keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//拼接UDK分散因子
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagUDKGene, UDKGene, UDKGene.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//拼接SK分散因子
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagSKGene, SKGene, SKGene.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//拼接加密模式
		strEncMode = fldPack.printCStyle(1, encMode);
		// encMode is first formatted through printCStyle with width 1, and the byte length of that
		// string becomes the field length. main passes 0 for every mode-taking call it makes.
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagEncMode, strEncMode, strEncMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//拼接IV
		if(IV != null && IV.length() > 0){
			// Appended only for a non-null, non-empty IV, so an empty string is treated exactly
			// like null.
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagIV, IV, IV.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		}
		
		//拼接明文
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagPlainText, plainText, plainText.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
				
		//报文转为字节数组
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
        System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf,0, packageBuf.getBytes("GBK").length);
        
        //发起通讯
        HisuCommWithHsm comm = loadConfigType == 2 ? new HisuCommWithHsm(serverIP, serverPort, 0, timeOut, connNum, 1) : new HisuCommWithHsm(confFile);
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		
		// Applies the same positive-code rule as the ARQC call, but reads the ciphertext tag and
		// stores the value with setRetDataStr rather than setMAC.
		if(ret.getRetCode() > 0){
			String retdata = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagCipherText);
			result.setRetDataStr(retdata);
		}
		
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
	}
	
	/**
	 * 功能：生成IC卡脚本MAC
	 * @param designID 创建令牌系统ID
	 * @param nodeID 令牌节点ID
	 * @param keyModelID FAC1密钥模型ID
	 * @param keyIndex FAC1密钥索引
	 * @param UDKGene UDK分散因子
	 * @param SKGene SK分散因子
	 * @param encMode 加密模式
	 * @param IV IV
	 * @param dataToMAC 待计算MAC的数据
	 * @return 生成错误码、错误描述及MAC在HisuTSSCAPIResult对象中
	 * @throws Exception
	 */
	public HisuTSSCAPIResult HisuGenICCScriptMACSOMS(String designID, String nodeID, String keyModelID, String keyIndex, String UDKGene, String SKGene, int encMode, String IV, String dataToMAC) throws Exception{
		// Computes a MAC over dataToMAC, with the same field layout as script encryption but a
		// different program number and a MAC field in place of plaintext. The MAC comes back
		// through getMAC.
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String tmpBuf;
		String strEncMode = new String();
		String packageBuf = new String();
		int offset = 0;
		
		//拼接APPID
		packageBuf += appID;
		offset += appID.length();
		
		//拼接程序号
		packageBuf += "000004131";
		offset += 9;
		
		//拼接域个数
		packageBuf += fldPack.printCStyle(3, (IV != null && IV.length() > 0) ? 9 : 8);
		// Program 000004131 uses the same rule as script encryption: nine fields with an IV, eight
		// without.
		offset += 3;
		
		//拼接创建令牌系统ID
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//拼接令牌节点ID
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//拼接模型ID
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//拼接密钥索引
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex, keyIndex, keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//拼接UDK分散因子
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagUDKGene, UDKGene, UDKGene.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//拼接SK分散因子
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagSKGene, SKGene, SKGene.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//拼接加密模式
		strEncMode = fldPack.printCStyle(1, encMode);
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagEncMode, strEncMode, strEncMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//拼接IV
		if(IV != null && IV.length() > 0){
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagIV, IV, IV.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		}
		
		//拼接待计算MAC的数据
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDataToMAC, dataToMAC, dataToMAC.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
				
		//报文转为字节数组
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
        System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf,0, packageBuf.getBytes("GBK").length);
        
        //发起通讯
        HisuCommWithHsm comm = loadConfigType == 2 ? new HisuCommWithHsm(serverIP, serverPort, 0, timeOut, connNum, 1) : new HisuCommWithHsm(confFile);
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		
		// The MAC is stored with setMAC, the same slot the ARQC call uses for its ARPC. Each call
		// returns a new result object, so the two outputs never overwrite each other.
		if(ret.getRetCode() > 0){
			String retdata = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagMAC);
			result.setMAC(retdata);
		}
		
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
	}
	
	
	/**
	 * 功能：加密原始卡文件数据
	 * @param designID 创建令牌系统ID
	 * @param nodeID 令牌节点ID
	 * @param keyModelID dpZEK密钥模型ID
	 * @param keyIndex dpZEK密钥索引
	 * @param encMode 加密模式
	 * @param IV IV
	 * @param plainText 明文
	 * @return 生成错误码、错误描述及密文在HisuTSSCAPIResult对象中
	 * @throws Exception
	 */
	public HisuTSSCAPIResult HisuEncryptDataOfOriCardFileSOMS(String designID, String nodeID, String keyModelID, String keyIndex, int encMode, String IV, String plainText) throws Exception{
		// Takes no UDK or SK diversification inputs. The request carries designID, nodeID,
		// keyModelID, keyIndex, encMode, an optional IV and plainText under program 000004141, so
		// the count is 7 with IV and 6 without.
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String tmpBuf;
		String strEncMode = new String();
		String packageBuf = new String();
		int offset = 0;
		
		//拼接APPID
		packageBuf += appID;
		offset += appID.length();
		
		//拼接程序号
		packageBuf += "000004141";
		offset += 9;
		
		//拼接域个数
		packageBuf += fldPack.printCStyle(3, (IV != null && IV.length() > 0) ? 7 : 6);
		// For example, main passes a null IV here, so the count written is 6 and exactly six
		// tagged fields follow.
		offset += 3;
		
		//拼接创建令牌系统ID
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//拼接令牌节点ID
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//拼接模型ID
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//拼接密钥索引
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex, keyIndex, keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//拼接加密模式
		strEncMode = fldPack.printCStyle(1, encMode);
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagEncMode, strEncMode, strEncMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//拼接IV
		if(IV != null && IV.length() > 0){
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagIV, IV, IV.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		}
		
		//拼接明文
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagPlainText, plainText, plainText.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
				
		//报文转为字节数组
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
        System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf,0, packageBuf.getBytes("GBK").length);
        
        //发起通讯
        HisuCommWithHsm comm = loadConfigType == 2 ? new HisuCommWithHsm(serverIP, serverPort, 0, timeOut, connNum, 1) : new HisuCommWithHsm(confFile);
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		
		// Reads the ciphertext tag just as script encryption does and stores the value with
		// setRetDataStr.
		if(ret.getRetCode() > 0){
			String retdata = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagCipherText);
			result.setRetDataStr(retdata);
		}
		
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
	}
	
	/**
	 * Builds the same field layout as HisuEncryptICCScriptSOMS, with program number 000004151 in
	 * place of 000004121, and returns the ciphertext field through getRetDataStr when the return
	 * code is positive. The same non-null rule holds for every string argument except IV, and the
	 * same IV test sets the count to 9 or 8.
	 */
	public HisuTSSCAPIResult HisuEncryptICCPINSOMS(String designID, String nodeID, String keyModelID, String keyIndex, String UDKGene, String SKGene, int encMode, String IV, String plainText) throws Exception{
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String tmpBuf;
		String strEncMode = new String();
		String packageBuf = new String();
		int offset = 0;
		
		//拼接APPID
		packageBuf += appID;
		offset += appID.length();
		
		//拼接程序号
		packageBuf += "000004151";
		offset += 9;
		
		//拼接域个数
		packageBuf += fldPack.printCStyle(3, (IV != null && IV.length() > 0) ? 9 : 8);
		offset += 3;
		
		//拼接创建令牌系统ID
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//拼接令牌节点ID
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//拼接密钥模型ID
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//拼接密钥索引
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex, keyIndex, keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//拼接UDK分散因子
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagUDKGene, UDKGene, UDKGene.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//拼接SK分散因子
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagSKGene, SKGene, SKGene.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//拼接加密模式
		strEncMode = fldPack.printCStyle(1, encMode);
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagEncMode, strEncMode, strEncMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//拼接IV
		if(IV != null && IV.length() > 0){
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagIV, IV, IV.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		}
		
		//拼接明文
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagPlainText, plainText, plainText.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
				
		//报文转为字节数组
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
        System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf,0, packageBuf.getBytes("GBK").length);
        
        //发起通讯
        HisuCommWithHsm comm = loadConfigType == 2 ? new HisuCommWithHsm(serverIP, serverPort, 0, timeOut, connNum, 1) : new HisuCommWithHsm(confFile);
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		
		// On a zero or negative code, getRetDataStr is left as a new result holds it, so a caller
		// has to check getErrCode before trusting the ciphertext.
		if(ret.getRetCode() > 0){
			String retdata = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagCipherText);
			result.setRetDataStr(retdata);
		}
		
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
	}
	
	public static void main(String[] args) {
		// Sample run. The four-argument constructor sets mode 2, so each call connects to the
		// address given here.
		HisuSOMSAPIForICCMS apiObj = new HisuSOMSAPIForICCMS(System.getProperty("hsm.ip", "203.0.113.11"), Integer.getInteger("hsm.port", 18002), 5000, "JAVA");
		// Each operation below replaces retObj with the fresh result it returns, and the TC
		// outcome is never printed.
		HisuTSSCAPIResult retObj = new HisuTSSCAPIResult();
		
		try{
			String designID = "621437";
			String nodeID = "密钥管理中心";
			String keyModelID = "MDK-Ac-Seed";
			String keyIndex = "1";
			String UDKGene = "0011002213763700";
			String SKGene = "0004";
			String dataToARQC = "00000000000100000000000001560000048000015609072800AD3B99AF7C00000403A02002";
			String ARQC = "29859AE2B156C4C5";
			String ARC = "00";
			String dataToTC = "00000000000100000000000001560000048000015609072800AD3B99AF7C00000403A02002";
			String TC = "29859AE2B156C4C5";
			if((retObj = apiObj.HisuVerifyTCSOMS(designID, nodeID, keyModelID, keyIndex, UDKGene, SKGene, dataToTC, TC)) == null){
				System.out.println("调用API [HisuVerifyTCSOMS]出错！！");
			}
			
			if((retObj = apiObj.HisuVerifyARQCThenGenARPCSOMS(designID, nodeID, keyModelID, keyIndex, UDKGene, SKGene, dataToARQC, ARQC, ARC)) == null){
				System.out.println("调用API [HisuVerifyARQCThenGenARPCSOMS]出错！！");
			}
			// Reads the ARPC through getMAC, since the ARQC call stores it there.
			System.out.println("ARPC = ["+retObj.getMAC()+"]");
			
			// The operations that follow switch keyModelID before each call, while designID,
			// keyIndex, UDKGene and SKGene carry over from the verification calls.
			keyModelID = "MDK-Enc-Seed";
			String plainText = "03A0200280000000";
			// Passing 0 and a null IV makes this an eight-field request, with encMode formatted
			// from 0.
			if((retObj = apiObj.HisuEncryptICCScriptSOMS(designID, nodeID, keyModelID, keyIndex, UDKGene, SKGene, 0, null, plainText)) == null){
				System.out.println("调用API [HisuEncryptICCScriptSOMS]出错！！");
			}
			System.out.println("cipherText = ["+retObj.getRetDataStr()+"]");
			
			keyModelID = "MDK-Mac-Seed";
			String dataToMAC = "00000000000100000000000001560000048000015609072800AD3B99AF7C00000403A02002";
			if((retObj = apiObj.HisuGenICCScriptMACSOMS(designID, nodeID, keyModelID, keyIndex, UDKGene, SKGene, 0, null, dataToMAC)) == null){
				System.out.println("调用API [HisuGenICCScriptMACSOMS]出错！！");
			}
			System.out.println("MAC = ["+retObj.getMAC()+"]");
			
			// The card-file call switches both nodeID and keyModelID, and with a null IV it sends
			// six fields.
			nodeID = "数据准备系统";
			keyModelID = "dpZEK";
			plainText = "0123456789123456";
			if((retObj = apiObj.HisuEncryptDataOfOriCardFileSOMS(designID, nodeID, keyModelID, keyIndex, 0, null, plainText)) == null){
				System.out.println("调用API [HisuEncryptDataOfOriCardFileSOMS]出错！！");
			}
			System.out.println("cipherText = ["+retObj.getRetDataStr()+"]");
			
		}catch(Exception e){
			// Any exception, whether from encoding or from the exchange, lands here and ends the
			// whole sequence. Later operations are skipped after the first failure, and only the
			// exception's message is printed.
			System.out.println(e.getMessage());
		}
	}

}
