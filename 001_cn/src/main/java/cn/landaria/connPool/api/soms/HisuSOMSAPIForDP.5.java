package cn.landaria.connPool.api.soms;

import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.HisuServiceFldTagDef;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.socket.HisuCommWithHsm;

import java.util.ResourceBundle;

/**
 * Holds the connection settings and the methods that build DP request packages for MAC
 * and key operations, send them to the HSM, and read the replies.
 */
public class HisuSOMSAPIForDP {
	private String confFile;			//配置文件名称
	private ResourceBundle resourceBundle;
	private String appID;				//应用ID
	
	private int loadConfigType = 0;
	
	private String serverIP;			//服务器端IP地址
	private int serverPort;				//服务器端端口号
	private int timeOut;				//连接服务器的超时时间
	private int hsmMsgLen;
	/**
	 * Default for the single-server mode (loadConfigType 2) and the server-list mode (3).
	 */
	private int connNum = 10;			//最大可以维持多少连接
	private int connType = 1;
	
	private String[] ipArray;				//服务器IP列表	
	private int[] portArray;				//服务器端口号列表

	private int[] hsmMsgLenArray;
	
	/*HISU API for DP*/
	/**
	 * <p><b>方法名：</b>universalVerifyDataMACBySpecKey</p>
	 * <p><b>功能：</b>根据指定的MAC密钥，计算传入数据的MAC值，并与输入的MAC值进行校验。</p>
	 * <p><b>参数：</b></p>
	 * <p>****节点ID、密钥类型ID、密钥索引、初始向量IV、用于计算MAC的数据块、待校验的MAC值</p>
	 * <p><b>返回值：</b>HisuSOMSAPIResultForDP类型的对象</p>
	 * <p>****errCode为服务端返回码，errMsg为服务端返回的错误信息</p>
	 * @throws Exception 
	 */	
	public HisuSOMSAPIResultForDP universalVerifyDataMACBySpecKey(String designID, String nodeID, String keyModelID, String keyIndex, String IV, byte dataToMAC[], String MAC) throws Exception
	{
		HisuSOMSAPIResultForDP result = new HisuSOMSAPIResultForDP();
		//金融终端安全管理系统输入字段包
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		
		//组包的过程
		String packageBuf = new String(); 		//包的内容
		int offset = 0;			//包的长度
		
		//包头：应用ID、服务代码、字段数
		packageBuf += appID;
		// appID is counted in chars, not bytes, so it must be single-byte text for offset to equal
		// the bytes sent.
		offset += appID.length();
		// The service code is 9 characters, matching offset += 9.
		packageBuf += "000002521";
		offset += 9;
		// The 3-digit field count must equal the fields packed below: designID, nodeID,
		// keyModelID, keyIndex, IV, MAC and dataToMAC, which is 7. Adding or removing a field
		// means changing this number. offset += 3 depends on printCStyle giving exactly 3
		// characters.
		packageBuf += fldPack.printCStyle(3, 7);
		offset += 3;
		
		String tmpBuf = new String();
		
		//设计ID
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;		

		//节点ID
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//密钥类型ID
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//密钥索引		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex, keyIndex, keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//初始向量IV
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagIV, IV, IV.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//数据块数据MAC
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagMAC, MAC, MAC.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//用于计算MAC的数据块
		byte[] tmpBitBuf = fldPack.putBitFldIntoStr(HisuServiceFldTagDef.conPackFldTagDataToMAC, dataToMAC, dataToMAC.length);
		offset += tmpBitBuf.length;
		
		// The text fields are encoded here as GBK, but their lengths and offset were counted in
		// HisuDataCharacterSet's charset. Both must give the same bytes for the length prefixes
		// and offset to match what is sent. The raw dataToMAC bytes are appended unencoded after
		// the text, so binary data never goes through a String.
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length+tmpBitBuf.length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
		System.arraycopy(tmpBitBuf, 0, bitPackageBuf, packageBuf.getBytes("GBK").length, tmpBitBuf.length);
		
		//访问服务器的过程
		HisuCommWithHsm comm = null;
		
		//通过配置文件加载信息
		if(loadConfigType == 1) {
			comm = new HisuCommWithHsm(resourceBundle);
		}
		//通过初始化类加载信息
		else if(loadConfigType == 2) {
			comm = new HisuCommWithHsm(serverIP, serverPort, hsmMsgLen, timeOut, connNum, connType);
		}
		//通过冷备增加加载信息
		else if(loadConfigType == 3) {
			// ipArray's length is passed as the server count, so ipArray must be non-null in this
			// mode.
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, timeOut, connNum, connType);
		}
		else {
			comm = new HisuCommWithHsm(confFile);
		}
		// offset is passed as the length to send, so it must cover bitPackageBuf exactly: appID +
		// 9 + 3 + every field.
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, offset);
		
		// The reply body is not read. The caller learns the result of the check only from errCode
		// and errMsg.
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}
	/**
	 * <p><b>方法名：</b>universalCalculateDataMACBySessionKey</p>
	 * <p><b>功能：</b>根据指定的MAC密钥和会话密钥因子，得到会话密钥，并用会话密钥计算传入数据的MAC值。</p>
	 * <p><b>参数：</b></p>
	 * <p>****节点ID、密钥类型ID、密钥索引、用户因子、会话密钥因子、初始向量IV、用于计算MAC的数据块</p>
	 * <p><b>返回值：</b>HisuSOMSAPIResultForDP类型的对象</p>
	 * <p>****如果返回值errCode成员变量为正数，MAC成员变量中为计算得到的MAC值</p>
	 * <p>****errMsg为服务端返回的错误信息</p>
	 * @throws Exception 
	 */	
	public HisuSOMSAPIResultForDP universalCalculateDataMACBySessionKey(String designID, String nodeID, String keyModelID, String keyIndex, String UDKGene, String SKGene, String IV, byte dataToMAC[]) throws Exception
	{
		HisuSOMSAPIResultForDP result = new HisuSOMSAPIResultForDP();
		//金融终端安全管理系统输入字段包
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		
		//组包的过程
		String packageBuf = new String(); 		//包的内容
		int offset = 0;			//包的长度
		
		//包头：应用ID、服务代码、字段数
		packageBuf += appID;
		offset += appID.length();
		packageBuf += "000002531";
		offset += 9;
		// Eight fields: designID, nodeID, keyModelID, keyIndex, UDKGene, SKGene, IV and dataToMAC.
		packageBuf += fldPack.printCStyle(3, 8);
		offset += 3;
		
		String tmpBuf = new String();
		
		//设计ID
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;		

		//节点ID
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//密钥类型ID
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//密钥索引		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex, keyIndex, keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//用户因子
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagUDKGene, UDKGene, UDKGene.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		//会话密钥因子
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagSKGene, SKGene, SKGene.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//初始向量IV
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagIV, IV, IV.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//用于计算MAC的数据块
		byte[] tmpBitBuf = fldPack.putBitFldIntoStr(HisuServiceFldTagDef.conPackFldTagDataToMAC, dataToMAC,  dataToMAC.length);
		offset += tmpBitBuf.length;
		
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length+tmpBitBuf.length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
		System.arraycopy(tmpBitBuf, 0, bitPackageBuf, packageBuf.getBytes("GBK").length, tmpBitBuf.length);
		
		//访问服务器的过程
		HisuCommWithHsm comm = null;
		
		//通过配置文件加载信息
		if(loadConfigType == 1) {
			comm = new HisuCommWithHsm(resourceBundle);
		}
		//通过初始化类加载信息
		else if(loadConfigType == 2) {
			comm = new HisuCommWithHsm(serverIP, serverPort, hsmMsgLen, timeOut, connNum, connType);
		}
		//通过冷备增加加载信息
		else if(loadConfigType == 3) {
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, timeOut, connNum, connType);
		}
		else {
			comm = new HisuCommWithHsm(confFile);
		}
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, offset);
		
		//如果调用函数成功执行了的话
		if(ret.getRetCode() > 0){
			String mac = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagMAC);
			result.setMAC(mac);
		}
		
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}
	/**
	 * <p><b>方法名：</b>universalCalculateDataMACByKeyByZMK</p>
	 * <p><b>功能：</b>根据传入的指定密钥计算传入数据的MAC值，并得到该数据的MAC值</p>
	 * <p><b>参数：</b></p>
	 * <p>****节点ID、密钥类型ID、密钥索引、密钥密文、初始向量IV、用于计算MAC的数据块</p>
	 * <p><b>返回值：</b>HisuSOMSAPIResultForDP类型的对象</p>
	 * <p>----如果返回值errCode成员变量为正数，MAC成员变量中为计算得到的MAC值</p>
	 * <p>----errMsg为服务端返回的错误信息</p>
	 * @throws Exception 
	 */	
	public HisuSOMSAPIResultForDP universalCalculateDataMACByKeyByZMK(String designID, String nodeID, String keyModelID, String keyIndex, String keyValueByKey, String IV, byte dataToMAC[]) throws Exception
	{
		HisuSOMSAPIResultForDP result = new HisuSOMSAPIResultForDP();
		//金融终端安全管理系统输入字段包
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		
		//组包的过程
		String packageBuf = new String(); 		//包的内容
		int offset = 0;			//包的长度
		
		//包头：应用ID、服务代码、字段数
		packageBuf += appID;
		offset += appID.length();
		packageBuf += "000002541";
		offset += 9;
		// Seven fields: designID, nodeID, keyModelID, keyIndex, keyValueByKey, IV and dataToMAC.
		packageBuf += fldPack.printCStyle(3, 7);
		offset += 3;
		
		String tmpBuf = new String();
		
		//设计ID
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;		

		//节点ID
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//密钥类型ID
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//密钥索引		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex, keyIndex, keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//密钥字符串
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyValueByKey, keyValueByKey, keyValueByKey.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//初始向量IV
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagIV, IV, IV.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//用于计算MAC的数据块
		byte[] tmpBitBuf = fldPack.putBitFldIntoStr(HisuServiceFldTagDef.conPackFldTagDataToMAC, dataToMAC, dataToMAC.length);
		offset += tmpBitBuf.length;
		
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length+tmpBitBuf.length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
		System.arraycopy(tmpBitBuf, 0, bitPackageBuf, packageBuf.getBytes("GBK").length, tmpBitBuf.length);
		
		//访问服务器的过程
		HisuCommWithHsm comm = null;
		
		//通过配置文件加载信息
		if(loadConfigType == 1) {
			comm = new HisuCommWithHsm(resourceBundle);
		}
		//通过初始化类加载信息
		else if(loadConfigType == 2) {
			comm = new HisuCommWithHsm(serverIP, serverPort, hsmMsgLen, timeOut, connNum, connType);
		}
		//通过冷备增加加载信息
		else if(loadConfigType == 3) {
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, timeOut, connNum, connType);
		}
		else {
			comm = new HisuCommWithHsm(confFile);
		}
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, offset);
		
		//如果调用函数成功执行了的话
		if(ret.getRetCode() > 0){
			String mac = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagMAC);
			result.setMAC(mac);
		}
		
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}
	/**
	 * <p><b>方法名：</b>universalExpUDKBySpecSessionKey</p>
	 * <p><b>功能：</b>根据指定的两组密钥信息导出用户密钥，得到密钥密文及校验值。</p>
	 * <p><b>参数：</b></p>
	 * <p>****第一组：节点ID、密钥类型ID、密钥索引、用户因子</p>
	 * <p>****第二组：节点ID01、密钥类型ID01、密钥索引01、用户因子01、会话密钥因子01</p>
	 * <p><b>返回值：</b>HisuSOMSAPIResultForDP类型的对象</p>
	 * <p>****如果返回值errCode成员变量为正数，keyValueByKey中为密钥密文，checkValue中为校验值</p>
	 * <p>****errMsg为服务端返回的错误信息</p>
	 * @throws Exception 
	 */	
	public HisuSOMSAPIResultForDP universalExpUDKBySpecSessionKey(String designID, String nodeID, String keyModelID, String keyIndex, String UDKGene, String designID01, String nodeID01, String keyModelID01, String keyIndex01, String UDKGene01, String SKGene01) throws Exception
	{
		HisuSOMSAPIResultForDP result = new HisuSOMSAPIResultForDP();
		//金融终端安全管理系统输入字段包
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		
		//组包的过程
		String packageBuf = new String(); 		//包的内容
		int offset = 0;			//包的长度
		
		//包头：应用ID、服务代码、字段数
		packageBuf += appID;
		offset += appID.length();
		packageBuf += "000002551";
		offset += 9;
		// Eleven fields: five for the first key group (designID through UDKGene) and six for the
		// second (designID01 through SKGene01).
		packageBuf += fldPack.printCStyle(3, 11);
		offset += 3;
		
		String tmpBuf = new String();
		
		//设计ID
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;		

		//节点ID
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//密钥类型ID
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//密钥索引		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex, keyIndex, keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//用户因子
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagUDKGene, UDKGene, UDKGene.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//设计ID01
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID01, designID01, designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;		

		//节点ID01
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID01, nodeID01, nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//密钥类型ID01
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID01, keyModelID01, keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//密钥索引01	
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex01, keyIndex01, keyIndex01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//用户因子01
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagUDKGene01, UDKGene01, UDKGene01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//会话密钥因子01
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagSKGene01, SKGene01, SKGene01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//访问服务器的过程
		HisuCommWithHsm comm = null;
		
		//通过配置文件加载信息
		if(loadConfigType == 1) {
			comm = new HisuCommWithHsm(resourceBundle);
		}
		//通过初始化类加载信息
		else if(loadConfigType == 2) {
			comm = new HisuCommWithHsm(serverIP, serverPort, hsmMsgLen, timeOut, connNum, connType);
		}
		//通过冷备增加加载信息
		else if(loadConfigType == 3) {
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, timeOut, connNum, connType);
		}
		else {
			comm = new HisuCommWithHsm(confFile);
		}
		
		// This package has no binary field, so the GBK-encoded text is the whole package.
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
		
		// The send length is the encoded byte count itself, not offset, so it always matches the
		// buffer.
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		
		//如果调用函数成功执行了的话
		if(ret.getRetCode() > 0){
			String keyValueByKey = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagKeyValueByKey);
			result.setKeyValueByKey(keyValueByKey);
			String checkValue = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagCheckValue);
			result.setCheckValue(checkValue);
		}
		
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}
		
}
