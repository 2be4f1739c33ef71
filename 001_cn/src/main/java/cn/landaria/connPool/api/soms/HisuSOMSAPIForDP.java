/*
 * Each public method wraps one key-management or cryptographic service behind a single call. It
 * concatenates appID, a nine-character service code, a three-character field count and tagged
 * fields, then opens a new HisuCommWithHsm and copies the tagged reply fields into a fresh
 * HisuSMAPIResultForDP. The constructor that was used fixes loadConfigType and the connection
 * settings, and no method changes them afterwards, so calls need no particular order once the
 * object exists. Methods that carry binary data append a byte field after the GBK-encoded text and
 * pass the running offset as the send length. Text-only methods pass the array length, or hand the
 * String itself to commWithHsmIn2BytesLen. Reply fields are read only when the return code is
 * positive, but the code and message are always copied.
 */
package cn.landaria.connPool.api.soms;

import cn.landaria.connPool.api.smdp.HisuSMAPIResultForDP;
import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuLog;
import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.HisuServiceFldTagDef;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.socket.HisuCommWithHsm;

import java.util.ResourceBundle;

/**
 * Builds request packages for key generation and certificate retrieval and
 * sends them to the HSM using the configured connection settings.
 */
public class HisuSOMSAPIForDP {
    private static HisuLog logger = new HisuLog(HisuSOMSAPIForDP.class);
    
    /**
     * Path handed to HisuCommWithHsm(String) whenever loadConfigType is neither 1, 2 nor 3, which
     * is the state left by the (confFile, appID) constructor; every other constructor leaves it
     * null and never reads it.
     */
    private String confFile;
    //为用户提供resourceBundle读取配置文件
    private ResourceBundle resourceBundle;
    
    /**
     * Set only by the two address constructors, which turn a negative argument into 10; in file
     * and bundle mode it stays 0 and is not passed anywhere, because those branches build
     * HisuCommWithHsm from the file or bundle alone.
     */
    private int timeOut;
    /**
     * connNum and connType keep the defaults 10 and 1 unless an address constructor overwrites
     * them; only the mode 2 and mode 3 branches pass them to HisuCommWithHsm, so in file or bundle
     * mode these values have no effect on any request.
     */
    private int connNum = 10;
    private int connType = 1;
    //定义用户应用编号
    private String appID;
    //如果为0读取confFile配置，为1读取resourceBundle
    private int loadConfigType = 0;
    
    //以下属性作用于当 loadConfig 为 2 时候
    //车港IP
    private String serverIP;
    //车港端口
    private int serverPort;
    //车港返回信息的最大接收长度
    private int hsmMsgLen;
    
    //以下属性作用于当 loadConfig 为 3 时候
    private String[] ipArray;
    /**
     * portArray and hsmMsgLenArray pair with ipArray by position, and every mode 3 call passes
     * ipArray.length as the server count, so the three arrays are expected to have the same
     * length; a null ipArray fails at ipArray.length on the first service call.
     */
    private int[] portArray;
    private int[] hsmMsgLenArray;

    /**
     * Leaves loadConfigType at its initial 0, so every request falls into the final else branch
     * and opens HisuCommWithHsm(confFile); timeOut, connNum and connType keep values that this
     * mode does not use.
     */
    public HisuSOMSAPIForDP(String confFile,String appID) {
        this.confFile = confFile;
        this.appID = appID;
    }
    
    //以下属性作用于当 loadConfig 为 1 时候
    public HisuSOMSAPIForDP(ResourceBundle resourceBundle,String appID) {
    	// Stores the bundle as given and switches to mode 1; nothing is checked here, so a null or
    	// incomplete bundle only shows up when a service method constructs HisuCommWithHsm from
    	// it.
    	this.resourceBundle = resourceBundle;
    	this.appID = appID;
    	loadConfigType = 1;
    }
    
    //以下属性作用于当 loadConfig 为 2 时候
    public HisuSOMSAPIForDP(String ip,int port,int connTimeOut,int hsmMsgLen,int connNum,int connType,String appID) {
    	// Single-server mode 2. Only the timeout is normalised here: -5 becomes 10, while 0 and
    	// 5000 are kept exactly as passed. hsmMsgLen, connNum and connType are stored unchecked
    	// and handed unchanged to HisuCommWithHsm on every call.
    	this.serverIP = ip;
        this.serverPort = port;
        // Any negative timeout is replaced with 10; zero counts as valid and is stored as 0.
        if(connTimeOut<0)
        {
        	this.timeOut = 10;
        }
        else
        {
        	this.timeOut = connTimeOut;
        }
        this.hsmMsgLen = hsmMsgLen;
        this.connNum = connNum;
        this.connType = connType;
        this.appID = appID;
        loadConfigType = 2;
    }
    
    //以下属性作用于当 loadConfig 为 3 时候
    public HisuSOMSAPIForDP(String[] ip,int[] port,int connTimeOut,int[] hsmMsgLen,int connNum,int connType,String appID) {
    	// Mode 3 keeps the caller's array references rather than copies, so changing an element
    	// after construction changes the servers that later calls use. The timeout rule matches
    	// the single-server constructor: a negative value becomes 10.
    	this.ipArray = ip;
        this.portArray = port;
        if(connTimeOut<0)
        {
        	this.timeOut = 10;
        }
        else
        {
        	this.timeOut = connTimeOut;
        }
        this.hsmMsgLenArray = hsmMsgLen;
        this.connNum = connNum;
        this.connType = connType;
        this.appID = appID;
        loadConfigType = 3;
    }
    
	/**
	 * Service 000002111 with ten fields: two four-part key references (designID, nodeID,
	 * keyModelID, keyIndex and the same with suffix 01), the UDKGene text and encMode written as
	 * one character. A positive return code fills keyValueByKEK and checkValue from the reply; any
	 * other code leaves both unset, and only errCode and errMsg reach the caller. Every String
	 * argument must be non-null, because each one is measured with getBytes before it is packed.
	 */
	public HisuSMAPIResultForDP HisuGenICCUDKs(String designID, String nodeID, 
			String keyModelID, String keyIndex, 
			String designID01, String nodeID01, 
			String keyModelID01, String keyIndex01, 
			String UDKGene,int encMode) 
					throws Exception 
	{
		HisuSMAPIResultForDP result = new HisuSMAPIResultForDP();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String strEncMode = new String();
		String packageBuf = new String();
		int offset = 0;
		String tmpBuf;
		
		//生成发往车港的报文-----------------------------------开始
		
		//1、在报文头写入用户应用编号
		packageBuf += appID;
		offset += appID.length();
		
		//2、服务编号
		packageBuf += "000002111";
		offset += 9;
		
		//指定要发送的字段
		int fieldCount = 10;
		// The declared count must equal the number of putFldIntoStr calls that follow; the offset
		// step of 3 shows that the count text is expected to be exactly three characters. Adding
		// or removing a field means changing fieldCount as well.
		packageBuf += fldPack.printCStyle(3, fieldCount);
		offset += 3;

		//3、设计ID字段
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, 
				designID, 
				designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		// tmpBuf is the tagged designID field. The length argument given to putFldIntoStr was the
		// value's byte length in the charset HisuDataCharacterSet names, not its character count:
		// a six-character Chinese nodeID counts 12 bytes in GBK and 18 in UTF-8, so the length
		// written into a field depends on that charset.
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//4、节点ID字段
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, 
				nodeID, 
				nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//5、密钥模型ID字段
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, 
				keyModelID, 
				keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//6、索引字段
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex, 
				keyIndex, 
				keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//7、设计ID01字段
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID01, 
				designID01, 
				designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//8、节点ID字段
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID01, 
				nodeID01, 
				nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//9、密钥模型ID字段
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID01, 
				keyModelID01, 
				keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//10、索引字段
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex01, 
				keyIndex01, 
				keyIndex01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//11、发卡行子主密钥因子密文
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagUDKGene, 
				UDKGene, 
				UDKGene.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//12、加密方式字段
		//0：加密模式
		//1：明文模式
		strEncMode = fldPack.printCStyle(1, encMode);
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagEncMode, 
				strEncMode, 
				strEncMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// The wire bytes are always produced with GBK, whatever charset HisuDataCharacterSet
		// reports for the field lengths. The array is a copy of one GBK encoding, so
		// bitPackageBuf.length is exactly the number of bytes handed to the send call below.
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
		
		//生成发往车港的报文-----------------------------------结束
		
		//设置载入配置文件标识，如果为0读取confFile配置，为1读取resourceBundle
		HisuCommWithHsm comm = null;
		// A fresh HisuCommWithHsm is built on every call from the mode fixed at construction. Mode
		// 1 uses the bundle, mode 2 a single address, mode 3 the parallel arrays with
		// ipArray.length as the server count, and any other value, including the default 0, falls
		// back to confFile.
		if(loadConfigType == 1)
		{
			comm = new HisuCommWithHsm(resourceBundle);
		}
		else if(loadConfigType == 2)
		{
			comm = new HisuCommWithHsm(serverIP,serverPort,hsmMsgLen,timeOut,connNum,connType);
		}
		else if(loadConfigType == 3)
		{
			comm = new HisuCommWithHsm(ipArray,portArray,hsmMsgLenArray,ipArray.length,timeOut,connNum,connType);
		}
		else
		{			
			comm = new HisuCommWithHsm(confFile);
		}
		// The return code decides what happens next. Only a positive code triggers field parsing;
		// a zero or negative code skips it but still flows into errCode and errMsg below.
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,bitPackageBuf.length);
		if (ret.getRetCode() > 0)
		{
		    //解析KeyValueByKEK
		    String keyValueByKEK = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(),HisuServiceFldTagDef.conPackFldTagKeyValueByKey);
		    // This method stores the conPackFldTagKeyValueByKey tag with setKeyValueByKEK, as
		    // HisuExpKMU does, while universalExpUDKBySpecSessionKey, universalExpKeyBySpecKey,
		    // genICCUDKSM and expKMUSM store the same tag with setKeyValueByKey, so callers must
		    // use the getter that pairs with the setter of the method they called.
		    result.setKeyValueByKEK(keyValueByKEK);
			//解析checkValue
			String checkValue = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(),HisuServiceFldTagDef.conPackFldTagCheckValue);
			result.setCheckValue(checkValue);
		}
		
		//解析返回包错误码
		result.setErrCode(ret.getRetCode());
		//解析返回包错误信息
		result.setErrMsg(ret.getRetErrMsg());
		
		// The result is returned whatever the code is, so failure is reported through errCode and
		// errMsg rather than an exception. Exceptions raised while encoding or sending still
		// propagate, because nothing in the method catches them.
		return result;
		
	}
	
	//获取发卡行证书
    public HisuSMAPIResultForDP HisuGetIssueBankCertification(String designID, String nodeID, 
			String keyModelID, String keyIndex) 
					throws Exception 
	{
		// Service 000001121 with only the four-part key reference, so exactly four fields are
		// declared. On a positive code, four reply fields are copied: certData, indexOfCFCAVK,
		// exponentOfPK and remainPK. Here the connection object is built before the GBK
		// conversion, the reverse of HisuGenICCUDKs; the two steps do not depend on each other, so
		// either order sends the same bytes.
		HisuSMAPIResultForDP result = new HisuSMAPIResultForDP();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String packageBuf = new String();
		int offset = 0;
		String tmpBuf;
		
		//生成发往车港的报文-----------------------------------开始
		
		//1、报文头填写用户编号
		packageBuf += appID;
		offset += appID.length();
				
		//2、服务编号
		packageBuf += "000001121";
		offset += 9;
		
		//指定要发送的字段数4个字段
		packageBuf += fldPack.printCStyle(3, 4);
		offset += 3;

		//3、设计ID字段
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, 
				designID, 
				designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//4、节点ID字段
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, 
				nodeID, 
				nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//5、密钥模型ID字段
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, 
				keyModelID, 
				keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//6、索引字段
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex, 
				keyIndex, 
				keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//设置载入配置文件标识，如果为0读取confFile配置，为1读取resourceBundle
		HisuCommWithHsm comm = null;
		// Same mode dispatch as every other method; because the mode is read per call and never
		// written after construction, each call on one object opens the same kind of connection.
		if(loadConfigType == 1)
		{
			comm = new HisuCommWithHsm(resourceBundle);
		}
		else if(loadConfigType == 2)
		{
			comm = new HisuCommWithHsm(serverIP,serverPort,hsmMsgLen,timeOut,connNum,connType);
		}
		else if(loadConfigType == 3)
		{
			comm = new HisuCommWithHsm(ipArray,portArray,hsmMsgLenArray,ipArray.length,timeOut,connNum,connType);
		}
		else
		{			
			comm = new HisuCommWithHsm(confFile);
		}
		// Conversion happens after the connection object exists; the request text is complete at
		// this point, since the four fields above are the whole body.
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,bitPackageBuf.length);
		// Each of the four reads below is given the same reply text and the same positive return
		// code; any field that is not read stays as a new HisuSMAPIResultForDP leaves it.
		if (ret.getRetCode() > 0)
		{
		    //解析证书数据
		    String certData = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(),HisuServiceFldTagDef.conPackFldTagCertData);
		    result.setCertData(certData);
			//解析CFCAVK公钥索引
			String indexOfCFCAVK = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(),HisuServiceFldTagDef.conPackFldTagIndexOfCFCAVK);
			result.setIndexOfCFCAVK(indexOfCFCAVK);
			//解析公钥指数
			String exponentOfPK = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(),HisuServiceFldTagDef.conPackFldTagExponentOfPK);
			result.setExponentOfPK(exponentOfPK);
			//解析PK余下部分
			String remainPK = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(),HisuServiceFldTagDef.conPackFldTagRemainPK);
			result.setRemainPK(remainPK);
		}
		
		//解析返回包错误码
		result.setErrCode(ret.getRetCode());
		//解析返回包错误信息
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
		
	}
    
    /**
     * Service 000002131 with eight fields. The first key reference is only designID plus
     * keyModelID, with no nodeID or keyIndex, and lenOfRSA is packed exactly as given, so the
     * caller chooses its text format. A positive code fills eight result fields: the six component
     * fields dOfVK, pOfVK, qOfVK, dmp1OfVK, dmq1OfVK and iqmpOfVK, plus PKByDER and exponentOfPK.
     */
    public HisuSMAPIResultForDP HisuGenICCRSA(
			String designID, String keyModelID, String lenOfRSA,
			String designID01, String nodeID01, 
			String keyModelID01, String keyIndex01, 
			int encMode) throws Exception{
		HisuSMAPIResultForDP result = new HisuSMAPIResultForDP();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String strEncMode = new String();
		String packageBuf = new String();
		int offset = 0;
		String tmpBuf;
		
		//生成发往车港的报文-----------------------------------开始
		
		//1、在报文头写入用户应用编号
		packageBuf += appID;
		offset += appID.length();
				
		//2、服务编号
		packageBuf += "000002131";
		offset += 9;
		
		//指定要发送的字段
		int fieldCount = 8;
		// The eight fields are designID, keyModelID, lenOfRSA, designID01, nodeID01, keyModelID01,
		// keyIndex01 and encMode; keep this number in step with the packing that follows.
		packageBuf += fldPack.printCStyle(3, fieldCount);
		offset += 3;

		//3、设计ID字段
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, 
				designID, 
				designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//4、密钥模型ID字段
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, 
				keyModelID, 
				keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//5、Rsa密钥长度
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagLenOfRSA, 
				lenOfRSA, 
				lenOfRSA.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//6、设计ID01字段
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID01, 
				designID01, 
				designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//7、节点ID字段
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID01, 
				nodeID01, 
				nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//8、密钥模型ID字段
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID01, 
				keyModelID01, 
				keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//9、索引字段
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex01, 
				keyIndex01, 
				keyIndex01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset +=  tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
				
		//10、加密方式字段
		//0：加密模式
		//1：明文模式
		strEncMode = fldPack.printCStyle(1, encMode);
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagEncMode, 
				strEncMode, 
				strEncMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//生成发往车港的报文-----------------------------------结束
		
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		// The copy is exactly one GBK encoding of the finished request; the field tally kept in
		// offset is not what this method sends.
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
		
		//设置载入配置文件标识，如果为0读取confFile配置，为1读取resourceBundle
		HisuCommWithHsm comm = null;
		if(loadConfigType == 1)
		{
			comm = new HisuCommWithHsm(resourceBundle);
		}
		else if(loadConfigType == 2)
		{
			comm = new HisuCommWithHsm(serverIP,serverPort,hsmMsgLen,timeOut,connNum,connType);
		}
		else if(loadConfigType == 3)
		{
			comm = new HisuCommWithHsm(ipArray,portArray,hsmMsgLenArray,ipArray.length,timeOut,connNum,connType);
		}
		else
		{
			comm = new HisuCommWithHsm(confFile);
		}
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,bitPackageBuf.length);
		// All eight reads below share one reply. A caller should check errCode before trusting any
		// of them, because on a non-positive code none of them is assigned.
		if (ret.getRetCode() > 0)
		{
		    //解析dOfVK
		    String dOfVK = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(),HisuServiceFldTagDef.conPackFldTagDOfVK);
		    result.setDOfVK(dOfVK);
			//解析pOfVK
			String pOfVK = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(),HisuServiceFldTagDef.conPackFldTagPOfVK);
			result.setPOfVK(pOfVK);
		    //解析qOfVK
		    String qOfVK = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(),HisuServiceFldTagDef.conPackFldTagQOfVK);
		    result.setQOfVK(qOfVK);
			//解析dmp1OfVK
			String dmp1OfVK = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(),HisuServiceFldTagDef.conPackFldTagDmp1OfVK);
			result.setDmp1OfVK(dmp1OfVK);
		    //解析dmq1OfVK
		    String dmq1OfVK = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(),HisuServiceFldTagDef.conPackFldTagDmq1OfVK);
		    result.setDmq1OfVK(dmq1OfVK);			
			//解析iqmpOfVK
			String iqmpOfVK = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(),HisuServiceFldTagDef.conPackFldTagIqmpOfVK);
			result.setIqmpOfVK(iqmpOfVK);
		    //解析PKByDER
		    String PKByDER = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(),HisuServiceFldTagDef.conPackFldTagPKByDER);
		    result.setPKByDER(PKByDER);
			//解析公钥指数
			String exponentOfPK = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(),HisuServiceFldTagDef.conPackFldTagExponentOfPK);
			result.setExponentOfPK(exponentOfPK);
		}
		
		//解析返回包错误码
		result.setErrCode(ret.getRetCode());
		//解析返回包错误信息
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
		
	}

    /*************************************************************************
     * 程序中主要涉及到的缩写：
     * dp        ： Data Preparation 基于个人化的一些API
     **************************************************************************/

		public HisuSMAPIResultForDP HisuGenICCCertAndStaticData (
					String designID,			//方案标识
					String nodeID,              //节点ID
					String keyModelID,          //密钥模型ID
					String keyIndex,            //密钥索引

					String designID01, 			//方案标识
					String keyModelID01, 		//主密钥模型ID
					String accNo,  				//应用主账号
					String PKByDER, 			//DER编码的公钥
					String staticData, 			//静态数据
					String certFormat, 			//证书格式
					String certExpires, 		//证书有效期
					String certVerifyCode		//根证书验证码
					) throws Exception{
			// Service 000002141 with twelve fields: the full first key reference, then designID01
			// and keyModelID01 without nodeID01 or keyIndex01, followed by the account number, the
			// DER public key, the static data and three certificate parameters. Its field set
			// differs from genICCCertAndStaticDataSM, which sends ten fields under 000003141 and
			// uses pk instead of PKByDER. On success certData, staticDataByVK and remainPK are
			// copied into the result.
			HisuSMAPIResultForDP result = new HisuSMAPIResultForDP();
			HisuServiceFldPack fldPack = new HisuServiceFldPack();

			/**********************************************************
			报文的格式：
			APPID + 消息ID(000002141) + 域个数(3位) + 各域
			**********************************************************/
			String packageBuf=new String();
			int offset = 0;
			
			/*--APPID--*/
			packageBuf=packageBuf+appID;
			offset=offset+appID.length();
			/*--MESSAGE ID--*/
			packageBuf=packageBuf+"000002141";
			offset=offset+"000002141".length();
			/*--域个数--*/
			String securityStrategy = fldPack.printCStyle(3,12);
			packageBuf=packageBuf+securityStrategy;
			offset=offset+3;
			/*--密钥模型部分--*/
			/*方案ID*/
			String tmpBuf=
				fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID,
				designID,designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf=packageBuf+tmpBuf;
			offset=offset+ tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			/*密钥模型节点*/
			tmpBuf=
				fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID,
				nodeID,nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf=packageBuf+tmpBuf;
			offset=offset+ tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			/*密钥模型标识*/
			tmpBuf=
				fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID,
				keyModelID,keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf=packageBuf+tmpBuf;
			offset=offset+ tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			/*密钥索引*/
			tmpBuf=
				fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex,
				keyIndex,keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf=packageBuf+tmpBuf;
			offset=offset+ tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			/*方案ID*/
			tmpBuf=
				fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID01,
				designID01,designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf=packageBuf+tmpBuf;
			offset=offset+ tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

			/*主密钥模型ID*/
			tmpBuf=
				fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID01,
				keyModelID01,keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf=packageBuf+tmpBuf;
			offset=offset+ tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			/*主账号*/
			tmpBuf=
				fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo,
				accNo,accNo.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf=packageBuf+tmpBuf;
			offset=offset+ tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			/*公钥*/
			tmpBuf=
				fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagPKByDER,
				PKByDER,PKByDER.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf=packageBuf+tmpBuf;
			offset=offset+ tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			/*静态数据*/
			tmpBuf=
				fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagStaticData,
				staticData,staticData.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf=packageBuf+tmpBuf;
			offset=offset+ tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			/*证书格式*/
			tmpBuf=
				fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagCertFormat,
				certFormat,certFormat.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf=packageBuf+tmpBuf;
			offset=offset+ tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			/*证书有效期*/
			tmpBuf=
				fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagCertExpires,
				certExpires,certExpires.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf=packageBuf+tmpBuf;
			offset=offset+ tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			/*根证书验证码*/
			tmpBuf=
				fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagCertVerifyCode,
				certVerifyCode,certVerifyCode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf=packageBuf+tmpBuf;
			offset=offset+ tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

			/*--MSG FLD END--*/
			
			/*--SEND MSG TO HSM---*/
			HisuCommWithHsm comm = null;
			// The connection is chosen before the GBK conversion in this method; the order does
			// not change the bytes sent, since packageBuf is complete by this point.
			if (loadConfigType == 1) {
				comm = new HisuCommWithHsm(resourceBundle);
			} else if (loadConfigType == 2) {

				comm = new HisuCommWithHsm(serverIP, serverPort, hsmMsgLen,
						timeOut, connNum, connType);

			} else if (loadConfigType == 3) {

				comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray,
						ipArray.length, timeOut, connNum, connType);
			} else { // 配置文件
				comm = new HisuCommWithHsm(confFile);
			}
			// 将String转换byte[]
			byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
			System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf
					.getBytes("GBK").length);
			MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(
					bitPackageBuf, bitPackageBuf.length);


			/*--Parse returned package--*/
			if (ret.getRetCode() > 0) {
				// Three tags are read from the positive reply: certData, staticDataByVK and
				// remainPK, each stored in its own result field.
				String certData=
					fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(),
							HisuServiceFldTagDef.conPackFldTagCertData);
				result.setCertData(certData);
				String staticDataByVK=
					fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(),
							HisuServiceFldTagDef.conPackFldTagStaticDataByVK);
				result.setStaticDataByVK(staticDataByVK);
				String remainPK=
					fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(),
							HisuServiceFldTagDef.conPackFldTagRemainPK);
				result.setRemainPK(remainPK);
			}
			result.setErrCode(ret.getRetCode());
			result.setErrMsg(ret.getRetErrMsg());



			return result;
	
	}



	/**
	 * Service 000002151 converts srcCipherText from the first key reference to the second. srcMode
	 * and dstMode are ints written as one-character text. The IV field is sent whenever IV is
	 * non-null, and an empty string still counts as present, unlike HisuEncryptDataBySpecKey,
	 * which also drops an empty IV. On success the reply's conPackFldTagCipherText field becomes
	 * cipherText.
	 */
	public HisuSMAPIResultForDP HisuEncryptDataFromKeyAToKeyB (
			String designID,			//方案标识
			String nodeID,              //节点ID
			String keyModelID,          //密钥模型ID
			String keyIndex,            //密钥索引

			String designID01, 			//方案标识
			String nodeID01, 			//节点ID
			String keyModelID01, 		//密钥模型ID
			String keyIndex01,  		//密钥索引
			int srcMode,				//源加密算法
			int dstMode,				//目标加密算法
			String IV,					//IV向量
			String srcCipherText		//源密文
			) throws Exception{
		HisuSMAPIResultForDP result = new HisuSMAPIResultForDP();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String strEncMode = new String();

		/**********************************************************
		报文的格式：
		APPID + 消息ID(000002151) + 域个数(3位) + 各域
		IV为null时不发送IV域
		**********************************************************/
		String packageBuf=new String();
		int offset = 0;
		
		/*--APPID--*/
		packageBuf=packageBuf+appID;
		offset=offset+appID.length();
		/*--MESSAGE ID--*/
		packageBuf=packageBuf+"000002151";
		offset=offset+"000002151".length();
		/*--域个数--*/
		String securityStrategy = "";
		// The count and the later IV field use the same test, IV != null, so they always agree:
		// with any IV string the request declares 12 fields and packs 12; with IV null it declares
		// 11 and skips the IV field.
		if(IV != null){
			securityStrategy=fldPack.printCStyle(3,12);
		}else{
			securityStrategy=fldPack.printCStyle(3,11);
		}
		packageBuf=packageBuf+securityStrategy;
		offset=offset+3;
		/*--密钥模型部分--*/
		/*方案ID*/
		String tmpBuf=
			fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID,
			designID,designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf=packageBuf+tmpBuf;
		offset=offset+ tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		/*密钥模型节点*/
		tmpBuf=
			fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID,
			nodeID,nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf=packageBuf+tmpBuf;
		offset=offset+ tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		/*密钥模型标识*/
		tmpBuf=
			fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID,
			keyModelID,keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf=packageBuf+tmpBuf;
		offset=offset+ tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		/*密钥索引*/
		tmpBuf=
			fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex,
			keyIndex,keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf=packageBuf+tmpBuf;
		offset=offset+ tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		/*方案ID*/
		tmpBuf=
			fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID01,
			designID01,designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf=packageBuf+tmpBuf;
		offset=offset+ tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		/*密钥模型节点*/
		tmpBuf=
			fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID01,
			nodeID01,nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf=packageBuf+tmpBuf;
		offset=offset+ tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		/*密钥模型标识*/
		tmpBuf=
			fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID01,
			keyModelID01,keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf=packageBuf+tmpBuf;
		offset=offset+ tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		/*密钥索引*/
		tmpBuf=
			fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex01,
			keyIndex01,keyIndex01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf=packageBuf+tmpBuf;
		offset=offset+ tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		/*源加密算法*/
		strEncMode=fldPack.printCStyle(1,srcMode);
		tmpBuf=
			fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagSrcMode,
			strEncMode,strEncMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf=packageBuf+tmpBuf;
		offset=offset+ tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		/*目标加密算法*/
		strEncMode=fldPack.printCStyle(1,dstMode);
		tmpBuf=
			fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDstMode,
			strEncMode,strEncMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf=packageBuf+tmpBuf;
		offset=offset+ tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		/*IV*/
		if(IV != null){
			// Packed after dstMode and before the ciphertext, so the field order is the key
			// references, the two modes, the optional IV, then the ciphertext.
			tmpBuf=
				fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagIV,
				IV,IV.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf=packageBuf+tmpBuf;
			offset=offset+ tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		}
		/*密文*/
		tmpBuf=
			fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagCipherText,
			srcCipherText,srcCipherText.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf=packageBuf+tmpBuf;
		offset=offset+ tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		/*--MSG FLD END--*/
		
		/*--SEND MSG TO HSM---*/
		HisuCommWithHsm comm = null;

		// Mode dispatch identical to the other methods; a null resourceBundle in mode 1 or null
		// arrays in mode 3 are passed through or dereferenced here, not checked earlier.
		if (loadConfigType == 1) {
			comm = new HisuCommWithHsm(resourceBundle);
		} else if (loadConfigType == 2) {

			comm = new HisuCommWithHsm(serverIP, serverPort, hsmMsgLen,
					timeOut, connNum, connType);

		} else if (loadConfigType == 3) {

			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray,
					ipArray.length, timeOut, connNum, connType);
		} else { // 配置文件
			comm = new HisuCommWithHsm(confFile);

		}



		// 将String转换byte[]
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0,
				packageBuf.getBytes("GBK").length);

		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,
				bitPackageBuf.length);

		/*--Parse returned package--*/
		if (ret.getRetCode() > 0) {
			// The converted ciphertext comes back under the same tag that carried srcCipherText in
			// the request; encryptDataFromKeyAToKeyB reads conPackFldTagDstCipherText instead.
			String cipherText=
				fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(),
						HisuServiceFldTagDef.conPackFldTagCipherText);
			result.setCipherText(cipherText);
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());



		return result;

}


	/**
	 * Service 000002191 with nine fields: two full key references and a one-character encMode. A
	 * positive code fills keyValueByKEK from the conPackFldTagKeyValueByKey tag and also fills
	 * checkValue. expKMUSM sends the same fields in the same order under 000003191, takes encMode
	 * as a String and stores the same tag with setKeyValueByKey instead.
	 */
	public HisuSMAPIResultForDP HisuExpKMU (
			String designID,			//方案标识
			String nodeID,              //节点ID
			String keyModelID,          //母密钥模型ID
			String keyIndex,            //密钥索引

			String designID01, 			//方案标识
			String nodeID01, 			//节点ID
			String keyModelID01, 		//导出密钥模型ID
			String keyIndex01,  		//密钥索引
			int encMode					//密钥加密算法
			) throws Exception{
		HisuSMAPIResultForDP result = new HisuSMAPIResultForDP();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String strEncMode = new String();

		/**********************************************************
		报文的格式：
		APPID + 消息ID(000002191) + 域个数(3位) + 各域
		**********************************************************/
		String packageBuf=new String();
		int offset = 0;
		
		/*--APPID--*/
		packageBuf=packageBuf+appID;
		offset=offset+appID.length();
		/*--MESSAGE ID--*/
		packageBuf=packageBuf+"000002191";
		offset=offset+"000002191".length();
		/*--域个数--*/
		String securityStrategy=fldPack.printCStyle(3,9);
		packageBuf=packageBuf+securityStrategy;
		offset=offset+3;
		/*--密钥模型部分--*/
		/*方案ID*/
		String tmpBuf=
			fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID,
			designID,designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf=packageBuf+tmpBuf;
		offset=offset+ tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		/*密钥模型节点*/
		tmpBuf=
			fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID,
			nodeID,nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf=packageBuf+tmpBuf;
		offset=offset+ tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		/*密钥模型标识*/
		tmpBuf=
			fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID,
			keyModelID,keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf=packageBuf+tmpBuf;
		offset=offset+ tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		/*密钥索引*/
		tmpBuf=
			fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex,
			keyIndex,keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf=packageBuf+tmpBuf;
		offset=offset+ tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		/*方案ID*/
		tmpBuf=
			fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID01,
			designID01,designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf=packageBuf+tmpBuf;
		offset=offset+ tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		/*密钥模型节点*/
		tmpBuf=
			fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID01,
			nodeID01,nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf=packageBuf+tmpBuf;
		offset=offset+ tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		/*密钥模型标识*/
		tmpBuf=
			fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID01,
			keyModelID01,keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf=packageBuf+tmpBuf;
		offset=offset+ tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		/*密钥索引*/
		tmpBuf=
			fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex01,
			keyIndex01,keyIndex01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf=packageBuf+tmpBuf;
		offset=offset+ tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		/*加密算法*/
		strEncMode=fldPack.printCStyle(1,encMode);
		// encMode is the last of the nine fields; its text comes from printCStyle with width 1, as
		// in HisuGenICCUDKs.
		tmpBuf=
			fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagEncMode,
			strEncMode,strEncMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf=packageBuf+tmpBuf;
		offset=offset+ tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		/*--MSG FLD END--*/
		
		/*--SEND MSG TO HSM---*/
		HisuCommWithHsm comm = null;

		if (loadConfigType == 1) {
			comm = new HisuCommWithHsm(resourceBundle);
		} else if (loadConfigType == 2) {

			comm = new HisuCommWithHsm(serverIP, serverPort, hsmMsgLen,
					timeOut, connNum, connType);

		} else if (loadConfigType == 3) {

			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray,
					ipArray.length, timeOut, connNum, connType);
		} else { // 配置文件
			comm = new HisuCommWithHsm(confFile);

		}



		// 将String转换byte[]
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0,
				packageBuf.getBytes("GBK").length);

		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,
				bitPackageBuf.length);

		/*--Parse returned package--*/
		if (ret.getRetCode() > 0) {
			// Stored through setKeyValueByKEK, so callers of this method read it back with the KEK
			// getter, not the ByKey one.
			String keyValue=
				fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(),
						HisuServiceFldTagDef.conPackFldTagKeyValueByKey);
			result.setKeyValueByKEK(keyValue);
			String checkValue=
				fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(),
						HisuServiceFldTagDef.conPackFldTagCheckValue);
			result.setCheckValue(checkValue);
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());


		return result;
	}


	
	
	
	
	/**
	 * Service 000002161 encrypts plainText, given as a String, under one stored key. plainText is
	 * packed as text through putFldIntoStr, so the field declares its byte length in
	 * HisuDataCharacterSet's charset. The whole request is one GBK-encoded string whose array
	 * length is the send count, and on success the result carries cipherText.
	 */
	public HisuSMAPIResultForDP HisuEncryptDataBySpecKey(String designID,String nodeID,String keyModelID,
			String keyIndex,int encMode,String IV, String plainText
			
			)  throws Exception{
		
		HisuSMAPIResultForDP result=new HisuSMAPIResultForDP();
		
		HisuServiceFldPack fldPack=new HisuServiceFldPack();
		
		String strEncMode=new String();
		String packageBuf=new String();
		int offset=0;
		
		//打包appID
		packageBuf=packageBuf+appID;
		offset=offset+appID.length();
		
		//打包服务码
		packageBuf=packageBuf+"000002161";
		offset=offset+9;
		
		//打包域个数
		if(IV==null||IV.length()==0){
			packageBuf=packageBuf+fldPack.printCStyle(3, 6);
		}else{
			packageBuf=packageBuf+fldPack.printCStyle(3, 7);
		}
		offset=offset+3;
		
		String tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID,
				designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf=packageBuf+tmpBuf;
		offset=offset+tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID,
				nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf=packageBuf+tmpBuf;
		offset=offset+tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,
				keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		
		packageBuf=packageBuf+tmpBuf;
		offset=offset+tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex, keyIndex,
				keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		
		packageBuf=packageBuf+tmpBuf;
		offset=offset+tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		strEncMode=fldPack.printCStyle(1, encMode);
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagEncMode, strEncMode,
				strEncMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		
		packageBuf=packageBuf+tmpBuf;
		offset=offset+tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;		
	 
		// This test is the exact negation of the one that chose the field count, so the declared
		// count always matches the fields sent: IV "A1B2" gives count 7 plus an IV field, while IV
		// "" or null gives count 6 and no IV field.
		if(IV!=null&&IV.length()>0){
			tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagIV, IV,
					IV.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			
			packageBuf=packageBuf+tmpBuf;
			offset=offset+tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;				
		}
		
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagPlainText,
				plainText,plainText.getBytes(HisuDataCharacterSet.getCharSetName()).length 
				);
		
		packageBuf=packageBuf+tmpBuf;
		offset=offset+tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;	
		
		
		// From here on the flow matches HisuEncryptDataBySpecKey's siblings: pick the connection
		// by mode, send the GBK bytes by array length, then read one tag.
		HisuCommWithHsm comm=null;
		if(loadConfigType==1){
			comm=new HisuCommWithHsm( resourceBundle);	
		}else	if(loadConfigType==2){
			 
			comm=new HisuCommWithHsm( serverIP,serverPort,hsmMsgLen,timeOut, connNum, connType);
		} else	if(loadConfigType==3){
			 
			comm=new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, 
					 ipArray.length,timeOut,  connNum,connType);
		} else{
			 
			comm=new HisuCommWithHsm(confFile);
		}
		
 
		byte[] bitPackageBuf=new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);

		MyTcpIPResult ret=comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,bitPackageBuf.length);
		// Only the ciphertext tag is read; the plaintext sent above is not echoed into the result.
		if(ret.getRetCode()>0){
			String cipherText=fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(),HisuServiceFldTagDef.conPackFldTagCipherText);
			result.setCipherText(cipherText);
		}
		
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		 
		return result;
		 
	}

 	

	/**
	 * Service 000002201, the decrypting counterpart of HisuEncryptDataBySpecKey, with the same IV
	 * rule: null or empty means no IV field and six fields instead of seven. On success it stores
	 * the plaintext twice: as the text readFldFromStr returns, and as raw bytes cut from the
	 * reply's byte array by the offset arithmetic below, so binary plaintext can be obtained
	 * without going through a String.
	 */
	public HisuSMAPIResultForDP HisuDecryptDataBySpecKey(String designID,String nodeID,String keyModelID,
			String keyIndex,int encMode,String IV, String cipherText
			
			)  throws Exception{
		
		HisuSMAPIResultForDP result=new HisuSMAPIResultForDP();
		
		HisuServiceFldPack fldPack=new HisuServiceFldPack();
		
		String strEncMode=new String();
		String packageBuf=new String();
		int offset=0;
		
		//打包appID
		packageBuf=packageBuf+appID;
		offset=offset+appID.length();
		
		//打包服务码
		packageBuf=packageBuf+"000002201";
		offset=offset+9;
		
		//打包域个数
		if(IV==null||IV.length()==0){
			packageBuf=packageBuf+fldPack.printCStyle(3, 6);
		}else{
			packageBuf=packageBuf+fldPack.printCStyle(3, 7);
		}
		offset=offset+3;
		
		String tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID,
				designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf=packageBuf+tmpBuf;
		offset=offset+tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID,
				nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf=packageBuf+tmpBuf;
		offset=offset+tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,
				keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		
		packageBuf=packageBuf+tmpBuf;
		offset=offset+tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex, keyIndex,
				keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		
		packageBuf=packageBuf+tmpBuf;
		offset=offset+tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		strEncMode=fldPack.printCStyle(1, encMode);
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagEncMode, strEncMode,
				strEncMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		
		packageBuf=packageBuf+tmpBuf;
		offset=offset+tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;		
	 
		if(IV!=null&&IV.length()>0){
			tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagIV, IV,
					IV.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			
			packageBuf=packageBuf+tmpBuf;
			offset=offset+tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;				
		}
		
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagCipherText,
				cipherText,cipherText.getBytes(HisuDataCharacterSet.getCharSetName()).length 
				);
		
		packageBuf=packageBuf+tmpBuf;
		offset=offset+tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;	
		
		
		HisuCommWithHsm comm=null;
		if(loadConfigType==1){
			comm=new HisuCommWithHsm( resourceBundle);	
		}else	if(loadConfigType==2){
			 
			comm=new HisuCommWithHsm( serverIP,serverPort,hsmMsgLen,timeOut, connNum, connType);
		} else	if(loadConfigType==3){
			 
			comm=new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, 
					 ipArray.length,timeOut,  connNum,connType);
		} else{
			 
			comm=new HisuCommWithHsm(confFile);
		}
		
 
		byte[] bitPackageBuf=new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);

		MyTcpIPResult ret=comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,bitPackageBuf.length);
		
		// Both the text plaintext and the byte copy are taken only for a positive code; on any
		// other code neither is set.
		if(ret.getRetCode()>0){
			String plainText=fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(),HisuServiceFldTagDef.conPackFldTagPlainText);
			result.setPlainText(plainText);
			
			int fldLen;
			
			// indexOf returns the first place the tag text occurs in the reply string; a result of
			// -1 skips the byte extraction and leaves only the text plaintext set.
			int index=ret.getRetStr().indexOf(HisuServiceFldTagDef.conPackFldTagPlainText );
			if(index>-1){
				// index now points just past the tag, and the next four characters are read as the
				// decimal field length: "0016" gives fldLen 16. Non-numeric characters make
				// Integer.valueOf throw NumberFormatException, and fewer than four remaining
				// characters make substring throw; both escape the method. The character index is
				// then reused as a byte position, which lines up when the reply text before the
				// field is single-byte.
				index=index+HisuServiceFldTagDef.conPackFldTagPlainText.length();
				String fldLenStr=ret.getRetStr().substring(index, index+4);
				Integer fl=Integer.valueOf(fldLenStr);
				fldLen=fl.intValue();
				
				ret.getRetStrBytes();
				byte[] fldBytes=new byte[fldLen];
				
				//按字节从响应中取出明文域的值
				if(ret.getRetStrBytes().length>=21+index+4+fldLen){
					// The copy starts 21 + index + 4 bytes into the raw reply. With index 40 after
					// the tag and fldLen 16, bytes 65 through 80 are copied, and only when the raw
					// reply holds at least 81 bytes; a shorter reply leaves dataByBytes unset
					// without any error.
					System.arraycopy(ret.getRetStrBytes(), 21+index+4, fldBytes, 0, fldLen);
				
					result.setDataByBytes(fldBytes);
				 
				}
			}
		}
		// errCode and errMsg are set after the byte extraction, so an exception thrown there
		// returns no result at all rather than a partly filled one.
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	 
	}

	
	
	/**
	 * Service 000002461 with ten fields: two full key references, then keyValue and checkValue,
	 * all packed as text. A null value in any of them throws at getBytes before anything is sent.
	 * No reply field is read, so success is judged by errCode alone.
	 */
	public HisuSMAPIResultForDP universalStoreKeyByZMK(String designID,String nodeID,String keyModelID,
			String keyIndex,String designID01,String nodeID01,String keyModelID01,
			String keyIndex01,String keyValue,String checkValue)
			 throws Exception{

		
		HisuSMAPIResultForDP result=new HisuSMAPIResultForDP();
		
		HisuServiceFldPack fldPack=new HisuServiceFldPack();
		
		String packageBuf=new String();
		int offset=0;
		
		//打包appID
		packageBuf=packageBuf+appID;
		offset=offset+appID.length();
		
		//打包服务码
		packageBuf=packageBuf+"000002461";
		offset=offset+9;
		
		//打包域个数
		packageBuf=packageBuf+fldPack.printCStyle(3, 10);
		offset=offset+3;
		
		String tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID,
				designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf=packageBuf+tmpBuf;
		offset=offset+tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID,
				nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf=packageBuf+tmpBuf;
		offset=offset+tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,
				keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		
		packageBuf=packageBuf+tmpBuf;
		offset=offset+tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex, keyIndex,
				keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		
		packageBuf=packageBuf+tmpBuf;
		offset=offset+tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		 
		
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID01, designID01,
				designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf=packageBuf+tmpBuf;
		offset=offset+tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID01, nodeID01,
				nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf=packageBuf+tmpBuf;
		offset=offset+tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID01, keyModelID01,
				keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		
		packageBuf=packageBuf+tmpBuf;
		offset=offset+tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex01, keyIndex01,
				keyIndex01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		
		packageBuf=packageBuf+tmpBuf;
		offset=offset+tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyValue, keyValue,
				keyValue.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		
		packageBuf=packageBuf+tmpBuf;
		offset=offset+tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagCheckValue, checkValue,
				checkValue.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		
		packageBuf=packageBuf+tmpBuf;
		offset=offset+tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		 
		// The mode dispatch is the same as elsewhere, but the send below takes packageBuf directly
		// instead of a byte array built here.
		HisuCommWithHsm comm=null;
		if(loadConfigType==1){
			comm=new HisuCommWithHsm( resourceBundle);	
		}else	if(loadConfigType==2){
			 
			comm=new HisuCommWithHsm( serverIP,serverPort,hsmMsgLen,timeOut, connNum, connType);
		} else	if(loadConfigType==3){
			 
			comm=new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, 
					 ipArray.length,timeOut,  connNum,connType);
		} else{
			 
			comm=new HisuCommWithHsm(confFile);
		}	
		// The packet is sent as a String; the reply's code and message go into the result.
		MyTcpIPResult ret=comm.commWithHsmIn2BytesLen( packageBuf);
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
	
	}



	
	/**
	 * Service 000002471 encrypts binary plainText under one stored key. encMode is sent as the
	 * text given. Only "01" or "03", compared case-insensitively, together with a non-null IV,
	 * adds the IV field, so an IV passed with "00" is left out. plainText is packed by
	 * putBitFldIntoStr and appended after the encoded text part, and the running offset, not the
	 * array length, is handed to the send call.
	 */
	public HisuSMAPIResultForDP universalEncryptDataBySpecKey(String designID,String nodeID,String keyModelID,
			String keyIndex,String encMode,String IV,byte[] plainText
			 )throws Exception{
		
		HisuSMAPIResultForDP result=new HisuSMAPIResultForDP();
		HisuServiceFldPack fldPack=new HisuServiceFldPack();
		
		String packageBuf=new String();
		int offset=0;
		
		//打包appID
		packageBuf=packageBuf+appID;
		offset=offset+appID.length();
		
		//打包服务码
		packageBuf=packageBuf+"000002471";
		offset=offset+9;
		
		if(IV!=null&&(encMode.equalsIgnoreCase("01")||encMode.equalsIgnoreCase("03"))){
			//打包域个数
			packageBuf=packageBuf+fldPack.printCStyle(3, 7);
		}else{
			packageBuf=packageBuf+fldPack.printCStyle(3, 6);
		}
		// The same compound test guards the IV field below. For example, encMode "03" with an IV
		// declares 7 fields and packs an IV field, while encMode "00" with an IV declares 6 and
		// packs none. When IV is null, encMode is not examined here because of short-circuit
		// evaluation.
		offset=offset+3;
		
		String tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID,
				designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf=packageBuf+tmpBuf;
		offset=offset+tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID,
				nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf=packageBuf+tmpBuf;
		offset=offset+tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,
				keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		
		packageBuf=packageBuf+tmpBuf;
		offset=offset+tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex, keyIndex,
				keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		
		packageBuf=packageBuf+tmpBuf;
		offset=offset+tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		 
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagEncMode, encMode,
				encMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		
		packageBuf=packageBuf+tmpBuf;
		offset=offset+tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;	
	 
		
		if(IV!=null&&(encMode.equalsIgnoreCase("01")||encMode.equalsIgnoreCase("03"))){
			tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagIV, IV,
					IV.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			
			packageBuf=packageBuf+tmpBuf;
			offset=offset+tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;				
		} 
		
		// The binary plaintext is the last field because it is appended as raw bytes after the
		// whole text part has been GBK-encoded; a text field placed after it would need its own
		// encoding and a third copy.
		byte[] tmpBitBuf=fldPack.putBitFldIntoStr(HisuServiceFldTagDef.conPackFldTagPlainText, plainText,
				plainText.length);
		// offset now equals the appID character count + 9 + 3 + each text field's byte length in
		// HisuDataCharacterSet's charset + the binary field's length. For example, appID of 4
		// characters, text fields of 60 bytes and a 20-byte binary field give 4 + 9 + 3 + 60 + 20
		// = 96. It equals bitPackageBuf.length when appID is single-byte and that charset and GBK
		// encode the text to the same number of bytes.
		offset=offset+tmpBitBuf.length;
		// Sized for the GBK text plus the binary field, then filled in two copies: the text at
		// position 0, and the binary field starting at the text's GBK byte length.
		byte[] bitPackageBuf=new byte[packageBuf.getBytes("GBK").length+tmpBitBuf.length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
		System.arraycopy(tmpBitBuf, 0, bitPackageBuf, packageBuf.getBytes("GBK").length, tmpBitBuf.length);
		 
		HisuCommWithHsm comm=null;
		if(loadConfigType==1){
			comm=new HisuCommWithHsm( resourceBundle);	
		}else	if(loadConfigType==2){
			 
			comm=new HisuCommWithHsm( serverIP,serverPort,hsmMsgLen,timeOut, connNum, connType);
		} else	if(loadConfigType==3){
			 
			comm=new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, 
					 ipArray.length,timeOut,  connNum,connType);
		} else{
			 
			comm=new HisuCommWithHsm(confFile);
		}
				
		
 
		// The count passed is offset rather than bitPackageBuf.length, so the send length follows
		// the tally above.
		MyTcpIPResult ret=comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,offset);
		if(ret.getRetCode()>0){
			String cipherText=fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(),HisuServiceFldTagDef.conPackFldTagCipherText);
			result.setCipherText(cipherText);
			
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
		
	}

    /*
     * Client for service requests over HisuCommWithHsm. Each public method builds a request from
     * appID, a 9-character service code, a 3-character field count and tagged fields. It opens a
     * connection chosen by loadConfigType and copies the reply into a HisuSMAPIResultForDP. appID
     * must be set before any call, because a null appID fails at appID.length().
     */

	
	/**
	 * 通用方式按设计方式、节点编号和密钥模型的号及密钥索引的号进行指定密钥的解密
	 * @param 	designID			设计方式
	 * @param 	nodeID				节点编号
	 * @param 	keyModelID			密钥模型标识
	 * @param 	keyIndex			密钥索引
	 * @param	encMode				加密模式（“01”表示CBC，"03"表示"CFB"，00表示ECB）
	 * @param	IV					初始向量，encMode为“01”或"03"时填充
	 * @param 	cipherText			密文
	 * @return 	HisuSMAPIResultForDP	结果对象，如果成功，返回值为大于0，同时返回明文；如果错误，返回值小于0，同时包含错误描述
	 * @throws 	Exception
	 * @exception	Any exceptions
	 */
	public HisuSMAPIResultForDP universalDecryptDataBySpecKey(String designID,
			String nodeID,
			String keyModelID,
			String keyIndex,
			String encMode,
			String IV,
			String cipherText) throws Exception
	{
		// Builds service 000002481 with the same IV rule as universalEncryptDataBySpecKey: IV is
		// included, and seven fields are declared, only for a non-null IV with encMode "01" or
		// "03". cipherText is text, so the whole request is one GBK string whose array length is
		// the send count. On success the plaintext is the text returned under the plain-text tag,
		// with no byte-level extraction as in HisuDecryptDataBySpecKey.
		HisuSMAPIResultForDP result = new HisuSMAPIResultForDP();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		
		String tmpBuf = new String();
		String packageBuf = new String();
		int offset = 0;
		packageBuf += appID;
		offset += appID.length();
		packageBuf += "000002481";
		offset += 9;
		if(IV!=null && (encMode.equalsIgnoreCase("01") || encMode.equalsIgnoreCase("03"))){
			packageBuf += fldPack.printCStyle(3, 7);
		}
		else{
			packageBuf += fldPack.printCStyle(3, 6);
		}
		offset += 3;
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex, keyIndex, keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagEncMode, encMode, encMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// Same condition as the count above; changing one without the other makes the declared
		// count disagree with the fields actually sent.
		if(IV!=null && (encMode.equalsIgnoreCase("01") || encMode.equalsIgnoreCase("03"))){
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagIV, IV, IV.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		}
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagCipherText, cipherText, cipherText.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		HisuCommWithHsm comm = null;
		if(loadConfigType == 1){ //by resourceBundle
			comm = new HisuCommWithHsm(resourceBundle);
		}
		else if(loadConfigType == 2){ //by ip and port
			comm = new HisuCommWithHsm(serverIP, serverPort, hsmMsgLen, timeOut, connNum, connType);
		}
		else if(loadConfigType == 3){ //by ip and port array
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, timeOut, connNum, connType);
		}
		else{	//by conf file
			comm = new HisuCommWithHsm(confFile);
		}
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
		// Text-only request, so the array length is the send count here, unlike the byte-field
		// methods that pass offset.
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		if(ret.getRetCode() > 0){
			String plainText = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagPlainText);
			result.setPlainText(plainText);
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
	}

	
	/**
	 * 通用方式按密钥原始密钥、分散因子和随机密钥进行数据加密
	 * @param 	designID			设计方式
	 * @param 	nodeID				节点编号
	 * @param 	keyModelID			密钥模型标识
	 * @param 	keyIndex			密钥索引
	 * @param 	UDKGene				UDK分散因子
	 * @param 	SKGene				SK分散因子
	 * @param	encMode				加密模式（“01”表示CBC，"03"表示"CFB"，00表示ECB）
	 * @param	IV					加密向量，encMode为“01”或"03"时填充
	 * @param 	plainText			明文数据，二进制
	 * @return 	HisuSMAPIResultForDP	结果对象，如果成功，返回值为大于0，同时返回密文；如果错误，返回值小于0，同时包含错误描述
	 * @throws 	Exception
	 * @exception	Any exceptions
	 */
	public HisuSMAPIResultForDP universalEncryptDataBySessionKey(String designID,
			String nodeID,
			String keyModelID,
			String keyIndex,
			String UDKGene,
			String SKGene,
			String encMode,
			String IV,
			byte[] plainText) throws Exception
	{
		// Service 000002491, the session-key variant of universalEncryptDataBySpecKey. UDKGene and
		// SKGene are inserted after keyIndex, raising the count to 8, or 9 with an IV. The IV rule
		// is the same (non-null IV and encMode "01" or "03"); the binary plaintext is again
		// appended last, and offset is the send length.
		HisuSMAPIResultForDP result = new HisuSMAPIResultForDP();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		
		String tmpBuf = new String();
		String packageBuf = new String();
		int offset = 0;
		packageBuf += appID;
		offset += appID.length();
		packageBuf += "000002491";
		offset += 9;
		if(IV!=null && (encMode.equalsIgnoreCase("01") || encMode.equalsIgnoreCase("03"))){
			packageBuf += fldPack.printCStyle(3, 9);
		}
		else{
			packageBuf += fldPack.printCStyle(3, 8);
		}
		offset += 3;
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex, keyIndex, keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagUDKGene, UDKGene, UDKGene.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagSKGene, SKGene, SKGene.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagEncMode, encMode, encMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		if(IV!=null && (encMode.equalsIgnoreCase("01") || encMode.equalsIgnoreCase("03"))){
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagIV, IV, IV.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		}
		// putBitFldIntoStr works on the raw bytes, so plainText is never turned into a String; an
		// empty array still produces a field, and offset grows by the whole returned array.
		byte[] tmpBitBuf = fldPack.putBitFldIntoStr(HisuServiceFldTagDef.conPackFldTagPlainText, plainText, plainText.length);
		// Worked tally: appID of 4 characters, text fields of 74 bytes and a returned plaintext
		// field of 40 bytes give 4 + 9 + 3 + 74 + 40 = 130, the count sent below.
		offset += tmpBitBuf.length;
		
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length+tmpBitBuf.length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
		System.arraycopy(tmpBitBuf, 0, bitPackageBuf, packageBuf.getBytes("GBK").length, tmpBitBuf.length);
		
		HisuCommWithHsm comm = null;
		if(loadConfigType == 1){ //by resourceBundle
			comm = new HisuCommWithHsm(resourceBundle);
		}
		else if(loadConfigType == 2){ //by ip and port
			comm = new HisuCommWithHsm(serverIP, serverPort, hsmMsgLen, timeOut, connNum, connType);
		}
		else if(loadConfigType == 3){ //by ip and port array
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, timeOut, connNum, connType);
		}
		else{	//by conf file
			comm = new HisuCommWithHsm(confFile);
		}
		// As in the other byte-field methods, the send length is the tally, and the two copies
		// above placed the text before the plaintext field.
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, offset);
		if(ret.getRetCode() > 0){
			String cipherText = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagCipherText);
			result.setCipherText(cipherText);
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
	}

	
	/**
	 * 通用方式按密钥原始密钥、分散因子和随机密钥进行数据解密
	 * @param 	designID			设计方式
	 * @param 	nodeID				节点编号
	 * @param 	keyModelID			密钥模型标识
	 * @param 	keyIndex			密钥索引
	 * @param 	UDKGene				UDK分散因子
	 * @param 	SKGene				SK分散因子
	 * @param	encMode				加密模式（“01”表示CBC，"03"表示"CFB"，00表示ECB）
	 * @param	IV					加密向量，encMode为“01”或"03"时填充
	 * @param	cipherText			密文
	 * @return 	HisuSMAPIResultForDP	结果对象，如果成功，返回值为大于0，同时返回明文；如果错误，返回值小于0，同时包含错误描述
	 * @throws 	Exception
	 * @exception	Any exceptions
	 */
	public HisuSMAPIResultForDP universalDecryptDataBySessionKey(String designID,
			String nodeID,
			String keyModelID,
			String keyIndex,
			String UDKGene,
			String SKGene,
			String encMode,
			String IV,
			String cipherText) throws Exception
	{
		// Service 000002501, mirrored from universalEncryptDataBySessionKey with cipherText as a
		// String and 8 or 9 text fields under the same IV rule. It sends packageBuf through
		// commWithHsmIn2BytesLen without building a byte array, so any conversion to bytes is done
		// inside that call; on a positive code the plaintext tag is read from the reply.
		HisuSMAPIResultForDP result = new HisuSMAPIResultForDP();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		
		String tmpBuf = new String();
		String packageBuf = new String();
		int offset = 0;
		packageBuf += appID;
		offset += appID.length();
		packageBuf += "000002501";
		offset += 9;
		if(IV!=null && (encMode.equalsIgnoreCase("01") || encMode.equalsIgnoreCase("03"))){
			packageBuf += fldPack.printCStyle(3, 9);
		}
		else{
			packageBuf += fldPack.printCStyle(3, 8);
		}
		offset += 3;
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex, keyIndex, keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagUDKGene, UDKGene, UDKGene.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagSKGene, SKGene, SKGene.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagEncMode, encMode, encMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		if(IV!=null && (encMode.equalsIgnoreCase("01") || encMode.equalsIgnoreCase("03"))){
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagIV, IV, IV.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		}
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagCipherText, cipherText, cipherText.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		HisuCommWithHsm comm = null;
		if(loadConfigType == 1){ //by resourceBundle
			comm = new HisuCommWithHsm(resourceBundle);
		}
		else if(loadConfigType == 2){ //by ip and port
			comm = new HisuCommWithHsm(serverIP, serverPort, hsmMsgLen, timeOut, connNum, connType);
		}
		else if(loadConfigType == 3){ //by ip and port array
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, timeOut, connNum, connType);
		}
		else{	//by conf file
			comm = new HisuCommWithHsm(confFile);
		}
		// The String overload is used here, while the session-key encrypt method above sends a GBK
		// byte array through commWithHsmIn2BytesLenBytes.
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLen(packageBuf);
		if(ret.getRetCode() > 0){
			String plainText = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagPlainText);
			result.setPlainText(plainText);
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
	}


	/**
	 * 通用方式按密钥模型标识及密钥索引的号进行计算MAC
	 * @param 	designID			设计方式
	 * @param 	nodeID				节点编号
	 * @param 	keyModelID			密钥模型标识
	 * @param 	keyIndex			密钥索引
	 * @param 	IV					初始向量
	 * @param	dataToMAC			需要做MAC的数据		二进制
	 * @return 	HisuSMAPIResultForDP	结果对象，如果成功，返回值为大于0，同时返回密钥生成的MAC；如果错误，返回值小于0，同时包含错误描述
	 * @throws 	Exception
	 * @exception	Any exceptions
	 */
	public HisuSMAPIResultForDP universalCalculateDataMACBySpecKey(
			String designID,
			String nodeID,
			String keyModelID,
			String keyIndex,
			String IV,
			byte[] dataToMAC)  throws Exception
	{
		// Service 000002511 with exactly six fields: the key reference, the IV and the binary
		// dataToMAC. IV is always packed, so it must be non-null; the IV-dropping rules of the
		// encrypt methods do not apply here. On a positive code the reply's MAC tag becomes the
		// result's MAC.
		HisuSMAPIResultForDP result = new HisuSMAPIResultForDP();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		
		String tmpBuf = new String();
		String packageBuf = new String();
		int offset = 0;
		packageBuf += appID;
		offset += appID.length();
		packageBuf += "000002511";
		offset += 9;
		packageBuf += fldPack.printCStyle(3, 6);
		offset += 3;
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex, keyIndex, keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// Unconditional IV field: a null IV throws here at getBytes, and an empty IV is packed as
		// an empty field.
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagIV, IV, IV.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// offset grows by the full array putBitFldIntoStr returns, not just dataToMAC.length,
		// which keeps the tally equal to the bytes copied into bitPackageBuf below.
		byte[] tmpBitBuf = fldPack.putBitFldIntoStr(HisuServiceFldTagDef.conPackFldTagDataToMAC, dataToMAC, dataToMAC.length);
		offset += tmpBitBuf.length;
		
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length+tmpBitBuf.length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
		System.arraycopy(tmpBitBuf, 0, bitPackageBuf, packageBuf.getBytes("GBK").length, tmpBitBuf.length);
		
		HisuCommWithHsm comm = null;
		if(loadConfigType == 1){ //by resourceBundle
			comm = new HisuCommWithHsm(resourceBundle);
		}
		else if(loadConfigType == 2){ //by ip and port
			comm = new HisuCommWithHsm(serverIP, serverPort, hsmMsgLen, timeOut, connNum, connType);
		}
		else if(loadConfigType == 3){ //by ip and port array
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, timeOut, connNum, connType);
		}
		else{	//by conf file
			comm = new HisuCommWithHsm(confFile);
		}
		// Sent by offset, as in every method in this class that carries a binary field.
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, offset);
		if(ret.getRetCode() > 0){
			String mac = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagMAC);
			result.setMAC(mac);
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
	}

    /*
     * Holds the connection settings and the methods that build DP request packages for MAC
     * and key operations, send them to the HSM, and read the replies.
     */

	
	/*HISU API for DP*/
	/**
	 * <p><b>方法名：</b>universalVerifyDataMACBySpecKey</p>
	 * <p><b>功能：</b>根据指定的MAC密钥，计算传入数据的MAC值，并与输入的MAC值进行校验。</p>
	 * <p><b>参数：</b></p>
	 * <p>****节点ID、密钥类型ID、密钥索引、初始向量IV、用于计算MAC的数据块、待校验的MAC值</p>
	 * <p><b>返回值：</b>HisuSMAPIResultForDP类型的对象</p>
	 * <p>****errCode为服务端返回码，errMsg为服务端返回的错误信息</p>
	 * @throws Exception 
	 */	
	public HisuSMAPIResultForDP universalVerifyDataMACBySpecKey(String designID, String nodeID, String keyModelID, String keyIndex, String IV, byte dataToMAC[], String MAC) throws Exception
	{
		// Service 000002521 with seven fields: the key reference, the IV, the MAC to check and the
		// binary data. The MAC text field is packed before the data so that the binary field stays
		// last. No reply field is read, so the outcome of the check reaches the caller only
		// through errCode and errMsg.
		HisuSMAPIResultForDP result = new HisuSMAPIResultForDP();
		//金融终端安全管理系统输入字段包
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		
		//组包的过程
		String packageBuf = new String(); 		//包的内容
		int offset = 0;			//包的长度
		
		//包头：应用ID、服务代码、字段数
		packageBuf += appID;
		offset += appID.length();
		packageBuf += "000002521";
		offset += 9;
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
		// The MAC under test travels as text under the same tag the calculating methods read their
		// MAC back from.
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//用于计算MAC的数据块
		byte[] tmpBitBuf = fldPack.putBitFldIntoStr(HisuServiceFldTagDef.conPackFldTagDataToMAC, dataToMAC, dataToMAC.length);
		// Same tally rule as the other byte-field methods: appID characters, 9, 3, text field
		// bytes, then the returned binary field's length.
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
		// There is no positive-code branch here, so every result field other than errCode and
		// errMsg stays as a new HisuSMAPIResultForDP leaves it.
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, offset);
		
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}

	/**
	 * <p><b>方法名：</b>universalCalculateDataMACBySessionKey</p>
	 * <p><b>功能：</b>根据指定的MAC密钥和会话密钥因子，得到会话密钥，并用会话密钥计算传入数据的MAC值。</p>
	 * <p><b>参数：</b></p>
	 * <p>****节点ID、密钥类型ID、密钥索引、用户因子、会话密钥因子、初始向量IV、用于计算MAC的数据块</p>
	 * <p><b>返回值：</b>HisuSMAPIResultForDP类型的对象</p>
	 * <p>****如果返回值errCode成员变量为正数，MAC成员变量中为计算得到的MAC值</p>
	 * <p>****errMsg为服务端返回的错误信息</p>
	 * @throws Exception 
	 */	
	public HisuSMAPIResultForDP universalCalculateDataMACBySessionKey(String designID, String nodeID, String keyModelID, String keyIndex, String UDKGene, String SKGene, String IV, byte dataToMAC[]) throws Exception
	{
		// Service 000002531 with eight fields: the key reference, UDKGene, SKGene, IV and binary
		// dataToMAC. The layout follows universalCalculateDataMACBySpecKey with the two factors
		// inserted after keyIndex. IV, UDKGene and SKGene must all be non-null, because each one
		// is measured with getBytes.
		HisuSMAPIResultForDP result = new HisuSMAPIResultForDP();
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
		// The data field is last and counted in full, so with 8 fields the text part ends with the
		// IV field and the bytes follow it.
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
		// Because the text part and the binary part were copied back to back, the service receives
		// them as one request of offset bytes.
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
	 * <p><b>返回值：</b>HisuSMAPIResultForDP类型的对象</p>
	 * <p>----如果返回值errCode成员变量为正数，MAC成员变量中为计算得到的MAC值</p>
	 * <p>----errMsg为服务端返回的错误信息</p>
	 * @throws Exception 
	 */	
	public HisuSMAPIResultForDP universalCalculateDataMACByKeyByZMK(String designID, String nodeID, String keyModelID, String keyIndex, String keyValueByKey, String IV, byte dataToMAC[]) throws Exception
	{
		// Service 000002541 with seven fields: the key reference, keyValueByKey as text from the
		// caller, the IV and the binary dataToMAC. keyValueByKey is packed under the same tag that
		// universalExpUDKBySpecSessionKey and expKMUSM read their returned key from, so a key
		// obtained there can be passed back in unchanged.
		HisuSMAPIResultForDP result = new HisuSMAPIResultForDP();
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
		// Placed between keyIndex and IV; moving it would change the order the service receives,
		// even though the count stays 7.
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
			// On a positive code only the MAC tag is read; the supplied key text is not echoed
			// back.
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
	 * <p><b>返回值：</b>HisuSMAPIResultForDP类型的对象</p>
	 * <p>****如果返回值errCode成员变量为正数，keyValueByKey中为密钥密文，checkValue中为校验值</p>
	 * <p>****errMsg为服务端返回的错误信息</p>
	 * @throws Exception 
	 */	
	public HisuSMAPIResultForDP universalExpUDKBySpecSessionKey(String designID, String nodeID, String keyModelID, String keyIndex, String UDKGene, String designID01, String nodeID01, String keyModelID01, String keyIndex01, String UDKGene01, String SKGene01) throws Exception
	{
		// Service 000002551 with eleven text fields: the first reference with UDKGene, then the
		// second reference with UDKGene01 and SKGene01. There is no binary part, so the request is
		// sent by array length. A positive code stores the key with setKeyValueByKey and also
		// stores checkValue.
		HisuSMAPIResultForDP result = new HisuSMAPIResultForDP();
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
		
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
		
		// Text-only request, so the full GBK array length is the send count and the offset tally
		// is not passed.
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		
		//如果调用函数成功执行了的话
		if(ret.getRetCode() > 0){
			String keyValueByKey = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagKeyValueByKey);
			// Stored with setKeyValueByKey, unlike HisuGenICCUDKs and HisuExpKMU, which store the
			// same tag with setKeyValueByKEK.
			result.setKeyValueByKey(keyValueByKey);
			String checkValue = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagCheckValue);
			result.setCheckValue(checkValue);
		}
		
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}

    /*
     * Builds request packets for the DP key operations, sends them through the
     * HSM communication object, and fills a result object from the reply.
     */

    /**
     * 数据源密钥与数据接收端密钥数据转换
     * 功能说明:将数据从数据源密钥加密的密文，转为数据接收端密钥加密的密文
     * 对应指令号：256
     * @param designID 源设计方代码
     * @param nodeID 源端设备标识
     * @param keyModelID 源密钥模型ID号
     * @param keyIndex 源密钥索引区号
     * @param UDKGene 源密钥解密因子
     * @param SKGene 源会话密钥参数或SM1加密因子
     * @param SKMode 源会话密钥类型
     * @param srcMode 源数据加密算法
     * @param srcIV 源密文数据加密初始向量
     * @param cipherText 源密文数据
     * @param designID01 目的设计方代码	
     * @param nodeID01 目的端设备标识	
     * @param keyModelID01 目的密钥模型ID号	
     * @param keyIndex01 目的密钥索引区号	
     * @param UDKGene01 目的密钥加密因子	
     * @param SKGene01 目的会话密钥参数或SM1加密因子	
     * @param SKMode01 目的会话密钥种类	
     * @param dstMode 目的数据加密算法	
     * @param dstIV 目的密文数据加密初始向量	
     * 备注:
     *         1)SKMode:会话密钥种类。②1：SM1加密密钥；②2：SM1解密密钥；②3：SM4加密密钥；②4：SM4解密密钥；
     *         2)SrcMode:源数据加密算法。/0：ECBDES/1：CBCDES/2：CBCAES/3：ECBAES/4：CBCTDES/5：ECBTDES/6：SM4ECB/7：SM4CBC/8:SM1ECB/9:SM1CBC；
     *         3)dstMode:目的数据加密算法。/0：ECBDES/1：CBCDES/2：CBCAES/3：ECBAES/4：CBCTDES/5：ECBTDES/6：SM4ECB/7：SM4CBC/8:SM1ECB/9:SM1CBC；
     *         4)SrcIV、dstIV: 具体要参考算法;SM4/CBC:需要传入16字节初始向量; ECBAES、ECBTDES、CBCTDES、CBCAES:需要传入8字节初始向量;SM1ECB、SM1CBC、SM4ECB、SM4CBC:此处传32个字节0(16进制的0,不是固定字符0)
     */
    public HisuSMAPIResultForDP universalEncryptFromSessionKeyAToKeyB( 
    	String  designID  , String  nodeID  , String  keyModelID  , String  keyIndex    ,
    	String  UDKGene   , String  SKGene  , String  SKMode      , String  srcMode      ,
    	String  srcIV     , String  cipherText, String  designID01   , String  nodeID01 , 
    	String  keyModelID01, String  keyIndex01, String  UDKGene01 , String  SKGene01    , 
    	String  SKMode01    , String  dstMode   , String  dstIV ) throws Exception{
    	
    	// Service 000002561 with nineteen fields: ten for the source side ending in cipherText,
    	// and nine for the destination side ending in dstIV. Every field is packed with
    	// putFldIntoStrAllowBlank rather than putFldIntoStr, and this request has no optional
    	// fields: srcIV and dstIV are always included and, like every other argument, must be
    	// non-null. The converted ciphertext is read from the plain cipher-text tag.
    	HisuSMAPIResultForDP result = new HisuSMAPIResultForDP();
        HisuServiceFldPack fldPack = new HisuServiceFldPack();
        String packageBuf = new String("");
        //记录已写入的长度
        int offset = 0; 
        
        String subTranID = "000002561";
        
        packageBuf += appID;
        offset += appID.length();
        
        packageBuf += subTranID;
        offset += subTranID.length();
        
        // 19 = ten source fields (designID through cipherText) + nine destination fields
        // (designID01 through dstIV); the packing order below is what the service receives.
        packageBuf += fldPack.printCStyle(3, 19);
        offset += 3;
        
        String tmpBuf = "";
        
        //源设计方代码
        tmpBuf = fldPack.putFldIntoStrAllowBlank(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        // Each field here uses the AllowBlank packer, which receives the same three arguments as
        // putFldIntoStr: tag, value and the value's byte length.
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
      //源端设备标识	
        tmpBuf = fldPack.putFldIntoStrAllowBlank(HisuServiceFldTagDef.confPackFldTagNodeID,nodeID,nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        
        //源密钥模型ID号
        tmpBuf = fldPack.putFldIntoStrAllowBlank(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        
        //源密钥索引区号	
        tmpBuf = fldPack.putFldIntoStrAllowBlank(HisuServiceFldTagDef.conPackFldTagKeyIndex, keyIndex,keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        
      //源密钥解密因子	
        tmpBuf = fldPack.putFldIntoStrAllowBlank(HisuServiceFldTagDef.conPackFldTagUDKGene, UDKGene,UDKGene.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
      //源会话密钥参数或SM1加密因子	
        tmpBuf = fldPack.putFldIntoStrAllowBlank(HisuServiceFldTagDef.conPackFldTagSKGene, SKGene,SKGene.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
      //源会话密钥类型	
        tmpBuf = fldPack.putFldIntoStrAllowBlank(HisuServiceFldTagDef.conPackFldTagSKMode, SKMode,SKMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
      //源数据加密算法	
        tmpBuf = fldPack.putFldIntoStrAllowBlank(HisuServiceFldTagDef.conPackFldTagSrcMode, srcMode,srcMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
      //源密文数据加密初始向量	
        tmpBuf = fldPack.putFldIntoStrAllowBlank(HisuServiceFldTagDef.conPackFldTagSrcIV, srcIV,srcIV.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
      //源密文数据	
        tmpBuf = fldPack.putFldIntoStrAllowBlank(HisuServiceFldTagDef.conPackFldTagCipherText, cipherText,cipherText.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
      //目的设计方代码
        tmpBuf = fldPack.putFldIntoStrAllowBlank(HisuServiceFldTagDef.conPackFldTagDesignID01, designID01,designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
      //目的端设备标识	
        tmpBuf = fldPack.putFldIntoStrAllowBlank(HisuServiceFldTagDef.confPackFldTagNodeID01, nodeID01,nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
      //目的密钥模型ID号	
        tmpBuf = fldPack.putFldIntoStrAllowBlank(HisuServiceFldTagDef.conPackFldTabKeyModelID01, keyModelID01,keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
      //目的密钥索引区号	
        tmpBuf = fldPack.putFldIntoStrAllowBlank(HisuServiceFldTagDef.conPackFldTagKeyIndex01, keyIndex01,keyIndex01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
      //目的密钥加密因子	
        tmpBuf = fldPack.putFldIntoStrAllowBlank(HisuServiceFldTagDef.conPackFldTagUDKGene01, UDKGene01,UDKGene01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
      //目的会话密钥参数或SM1加密因子	
        tmpBuf = fldPack.putFldIntoStrAllowBlank(HisuServiceFldTagDef.conPackFldTagSKGene01, SKGene01,SKGene01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
      //目的会话密钥种类	
        tmpBuf = fldPack.putFldIntoStrAllowBlank(HisuServiceFldTagDef.conPackFldTagSKMode01, SKMode01,SKMode01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
      //目的数据加密算法	
        tmpBuf = fldPack.putFldIntoStrAllowBlank(HisuServiceFldTagDef.conPackFldTagDstMode, dstMode,dstMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
      //目的密文数据加密初始向量	
        tmpBuf = fldPack.putFldIntoStrAllowBlank(HisuServiceFldTagDef.conPackFldTagDstIV, dstIV,dstIV.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
    	
        //根据loadConfigType的配置，调用不同的构造函数，获得不同的通信对象
        HisuCommWithHsm comm = null;
        if(loadConfigType == 1) {
	    	comm = new HisuCommWithHsm(resourceBundle);
	    }else if(loadConfigType == 2){
	    	comm = new HisuCommWithHsm(serverIP,serverPort, hsmMsgLen, timeOut, connNum, connType);
	    }else if(loadConfigType == 3){
	    	comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, timeOut, connNum, connType);
	    } else{
	    	comm = new HisuCommWithHsm(confFile);
	    }
		
        byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
		// Text-only, so the GBK array length is the send count.
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,bitPackageBuf.length);
		
        if(ret.getRetCode() > 0) { 
        	// Read from conPackFldTagCipherText, the same tag the source ciphertext was sent
        	// under.
        	String respCipherText = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagCipherText);
        	result.setCipherText(respCipherText);
        }
        result.setErrCode(ret.getRetCode());
        result.setErrMsg(ret.getRetErrMsg());
        return result; 
    }

    /**
     * 会话密钥计算报文鉴别码(MAC)
	 * 功能说明:使用数据源密钥计算数据MAC
	 * 对应指令号：257
     * @param designID 设计方代码
     * @param nodeID 终端设备标识
     * @param keyModelID 密钥模型ID号
     * @param keyIndex 密钥索引区号
     * @param UDKGene 密钥解密因子
     * @param SKGene 会话密钥参数或SM1加密因子
     * @param SKMode 会话密钥类型
     * @param IV 初始化向量(用于ANSI算法)
     * @param dataToMAC 需要计算MAC的数据
     * 备注：
     * 1)SKMode:会话秘钥种类	 注：本业务中会话密钥类型支持当前类型会话密钥MAC
     * 会话密钥种类。2：SM1解密密钥；4：SM4解密密钥；22：DES解密密钥；23：3DES解密密钥；24：AES解密密钥；25：ANSI解密密钥
     * 	2)IV:初始化向量 具体要参考算法;SM4:需要传入16字节初始向量; ANSI:需要传入8字节初始向量;SM1:此处传32个字节0(16进制的0,不是固定字符0)
     */
    public HisuSMAPIResultForDP universalCalculateDataMACByAllSessionKey( 
    	String  designID  , String  nodeID  , String  keyModelID  , String  keyIndex    ,
    	String  UDKGene   , String  SKGene  , String  SKMode      , String  IV      ,
    	byte[]  dataToMAC ) throws Exception{
    	// Service 000002571 with nine fields. The first seven are packed with
    	// putFldIntoStrAllowBlank, the IV with putFldIntoStr, and the binary dataToMAC goes last.
    	// The send length is offset, built the same way as in the other binary-field methods, and
    	// the reply's MAC tag fills the result on a positive code.
    	HisuSMAPIResultForDP result = new HisuSMAPIResultForDP();
        HisuServiceFldPack fldPack = new HisuServiceFldPack();
        String packageBuf = new String("");
        //记录已写入的长度
        int offset = 0; 
        
        String subTranID = "000002571";
        
        packageBuf += appID;
        offset += appID.length();
        
        packageBuf += subTranID;
        offset += subTranID.length();
        
        packageBuf += fldPack.printCStyle(3, 9);
        offset += 3;
        
        String tmpBuf = "";
        
        //源设计方代码
        tmpBuf = fldPack.putFldIntoStrAllowBlank(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
      //源端设备标识	
        tmpBuf = fldPack.putFldIntoStrAllowBlank(HisuServiceFldTagDef.confPackFldTagNodeID,nodeID,nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        
        //源密钥模型ID号
        tmpBuf = fldPack.putFldIntoStrAllowBlank(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        
        //源密钥索引区号	
        tmpBuf = fldPack.putFldIntoStrAllowBlank(HisuServiceFldTagDef.conPackFldTagKeyIndex, keyIndex,keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        
      //源密钥解密因子	
        tmpBuf = fldPack.putFldIntoStrAllowBlank(HisuServiceFldTagDef.conPackFldTagUDKGene, UDKGene,UDKGene.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
      //源会话密钥参数或SM1加密因子	
        tmpBuf = fldPack.putFldIntoStrAllowBlank(HisuServiceFldTagDef.conPackFldTagSKGene, SKGene,SKGene.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
      //源会话密钥类型	
        tmpBuf = fldPack.putFldIntoStrAllowBlank(HisuServiceFldTagDef.conPackFldTagSKMode, SKMode,SKMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        //初始化向量
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagIV,IV ,IV.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        // IV is packed with the plain putFldIntoStr, unlike the seven fields before it; a null IV
        // throws here.
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        
        //二进制数据字段，接在文本部分之后
        byte[] tmpBitBuf = fldPack.putBitFldIntoStr(HisuServiceFldTagDef.conPackFldTagDataToMAC,dataToMAC ,dataToMAC.length);
        // The tally now covers text and binary parts; for example 4 + 9 + 3 + 80 text bytes + 24
        // data-field bytes = 120 is the count passed to the send below.
        offset += tmpBitBuf.length;
        byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length +tmpBitBuf.length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
		System.arraycopy(tmpBitBuf, 0, bitPackageBuf, packageBuf.getBytes("GBK").length, tmpBitBuf.length);
    	
        HisuCommWithHsm comm = null;
        if(loadConfigType == 1) {
	    	comm = new HisuCommWithHsm(resourceBundle);
	    }else if(loadConfigType == 2){
	    	comm = new HisuCommWithHsm(serverIP,serverPort, hsmMsgLen, timeOut, connNum, connType);
	    }else if(loadConfigType == 3){
	    	comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, timeOut, connNum, connType);
	    } else{
	    	comm = new HisuCommWithHsm(confFile);
	    }
		
		// Sent by offset, so the tally above must stay in step with the two copies into
		// bitPackageBuf.
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,offset);		
        
        if(ret.getRetCode() > 0) { 
        	String mac= fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagMAC);
        	result.setMAC(mac);
        }
        result.setErrCode(ret.getRetCode());
        result.setErrMsg(ret.getRetErrMsg());
        return result;  
    }

    /**
     * 根据传入数据密钥产生接收方密钥
     * 功能说明:根据接收方密钥模型以及传入的数据密钥索引和密钥类别构 造接收方密钥并产生该密钥的Key
     * 对应指令号258
     * @param designID 	密钥生成方代码
     * @param nodeID  	终端设备标识
     * @param keyModelID    密钥生成密钥模型ID号
     * @param keyIndex 		密钥生成索引区号
     * @param designID01 	密钥应用方代码
     * @param nodeID01 		终端设备标识
     * @param keyModelID01 	密钥应用密钥模型ID号
     * @param keyIndex01 	密钥应用索引区号
     */
    public HisuSMAPIResultForDP universalApplyKeyByZMK(
        	String  designID  	,String  nodeID  		,String  keyModelID  	,String  keyIndex    ,
        	String  designID01  ,String  nodeID01   	,String  keyModelID01  	,String  keyIndex01  ) throws Exception{
    	// Service 000002581 with eight text fields holding the two key references. The request is
    	// sent as a String through commWithHsmIn2BytesLen. A positive code yields keyValue, read
    	// from conPackFldTagKeyValue rather than the KeyValueByKey tag, together with checkValue.
    	HisuSMAPIResultForDP result = new HisuSMAPIResultForDP();
        HisuServiceFldPack fldPack = new HisuServiceFldPack();
        String packageBuf = new String("");
        //记录已写入的长度
        int offset = 0; 
        
        String subTranID = "000002581";
        
        packageBuf += appID;
        offset += appID.length();
        
        packageBuf += subTranID;
        offset += subTranID.length();
        
        packageBuf += fldPack.printCStyle(3, 8);
        offset += 3;
        
        String tmpBuf = "";
        
        //源设计方代码
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
      //源端设备标识	
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID,nodeID,nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        
        //源密钥模型ID号
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        
        //源密钥索引区号	
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex, keyIndex,keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
      //设计方代码
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID01, designID01,designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
      //目的端设备标识	
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID01, nodeID01,nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
      //目的密钥模型ID号	
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID01, keyModelID01,keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
      //目的密钥索引区号	
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex01, keyIndex01,keyIndex01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
    	
        //根据loadConfigType的配置，调用不同的构造函数，获得不同的通信对象
        HisuCommWithHsm comm = null;
        if(loadConfigType == 1) {
	    	comm = new HisuCommWithHsm(resourceBundle);
	    }else if(loadConfigType == 2){
	    	comm = new HisuCommWithHsm(serverIP,serverPort, hsmMsgLen, timeOut, connNum, connType);
	    }else if(loadConfigType == 3){
	    	comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, timeOut, connNum, connType);
	    } else{
	    	comm = new HisuCommWithHsm(confFile);
	    }
		
        // The String overload is used, so no GBK byte array is built in this method.
        MyTcpIPResult ret = comm.commWithHsmIn2BytesLen(packageBuf);
        
        if(ret.getRetCode() > 0) { 
        	// Read with the KeyValue tag and stored through setKeyValue, a different tag and field
        	// from the KeyValueByKey pair used by the export methods.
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
     * Service 000002591 with five fields: the key reference and algMode, passed as text unchanged.
     * The reply carries keyValue and checkValue under the same tags as universalApplyKeyByZMK, but
     * this method sends a GBK byte array sized to the encoded request.
     */
    public HisuSMAPIResultForDP universalGenKeyByZMK(String designID, String nodeID, String keyModelID, String keyIndex, String algMode) throws Exception {

        HisuSMAPIResultForDP result = new HisuSMAPIResultForDP();

        HisuServiceFldPack fldPack = new HisuServiceFldPack();
        String tmpBuf = new String();

        String packageBuf = new String();
        int offset = 0;

        //////// APPID
        packageBuf += appID;
        offset += appID.length();

        //////// 包头名称
        packageBuf += "000002591";
        offset += 9;

        //////// 包体字段的个数
        packageBuf += fldPack.printCStyle(3, 5);
        offset += 3;

        /////// designID
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        //////nodeID
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        /////// keyModelID
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        /////// keyIndex
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex, keyIndex, keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        /////// algMode
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAlgMode, algMode, algMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        // Same mode dispatch as elsewhere; the comments inside name each branch.
        HisuCommWithHsm comm = null;

        if (loadConfigType == 1) {
            //从resourceBundle读取配置信息
            comm = new HisuCommWithHsm(resourceBundle);
        } else if (loadConfigType == 2) {
            //使用单个IP和端口
            comm = new HisuCommWithHsm(serverIP, serverPort, hsmMsgLen, timeOut, connNum, connType);
        } else if (loadConfigType == 3) {
            //使用IP和端口数组
            comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, timeOut, connNum, connType);
        } else {
            comm = new HisuCommWithHsm(confFile);
        }

        byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
        System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
        // Text-only request sent by array length.
        MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);

        if (ret.getRetCode() > 0) {
            // KeyValue and CheckValue tags, stored through setKeyValue and setCheckValue.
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
     * Service 000002601 with fourteen fields: each side's reference plus its UDKGene, SKGene and
     * SKMode, with the source side first. A positive code stores keyValueByKey and checkValue.
     * Every one of the fourteen Strings must be non-null, since each is measured with getBytes.
     */
    public HisuSMAPIResultForDP universalExpKeyBySpecKey(String designID, String nodeID, String keyModelID, String keyIndex, String UDKGene, String SKGene, String SKMode,
                                                           String designID01, String nodeID01, String keyModelID01, String keyIndex01, String UDKGene01, String SKGene01, String SKMode01) throws Exception {

        HisuSMAPIResultForDP result = new HisuSMAPIResultForDP();

        HisuServiceFldPack fldPack = new HisuServiceFldPack();
        String tmpBuf = new String();

        String packageBuf = new String();
        int offset = 0;

        //////// APPID
        packageBuf += appID;
        offset += appID.length();

        //////// 包头名称
        packageBuf += "000002601";
        offset += 9;

        //////// 包体字段的个数
        packageBuf += fldPack.printCStyle(3, 14);
        // 14 = seven source fields (designID through SKMode) + seven destination fields
        // (designID01 through SKMode01).
        offset += 3;

        /////// designID
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        //////nodeID
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        /////// keyModelID
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        /////// keyIndex
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex, keyIndex, keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        /////// UDKGene
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagUDKGene, UDKGene, UDKGene.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        /////// SKGene
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagSKGene, SKGene, SKGene.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        /////// SKMode
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagSKMode, SKMode, SKMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        /////// designID01
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID01, designID01, designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        //////nodeID01
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID01, nodeID01, nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        /////// keyModelID01
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID01, keyModelID01, keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        /////// keyIndex01
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex01, keyIndex01, keyIndex01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        /////// UDKGene01
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagUDKGene01, UDKGene01, UDKGene01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        /////// SKGene01
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagSKGene01, SKGene01, SKGene01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        /////// SKMode01
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagSKMode01, SKMode01, SKMode01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        HisuCommWithHsm comm = null;

        if (loadConfigType == 1) {
            //从resourceBundle读取配置信息
            comm = new HisuCommWithHsm(resourceBundle);
        } else if (loadConfigType == 2) {
            //使用单个IP和端口
            comm = new HisuCommWithHsm(serverIP, serverPort, hsmMsgLen, timeOut, connNum, connType);
        } else if (loadConfigType == 3) {
            //使用IP和端口数组
            comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, timeOut, connNum, connType);
        } else {
            comm = new HisuCommWithHsm(confFile);
        }

        byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
        System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
        // Text-only request, so the GBK array length is the send count.
        MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);

        if (ret.getRetCode() > 0) {
            // Stored with setKeyValueByKey, as in universalExpUDKBySpecSessionKey.
            String keyValueByKey = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagKeyValueByKey);
            result.setKeyValueByKey(keyValueByKey);
            String checkValue = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagCheckValue);
            result.setCheckValue(checkValue);
        }

        result.setErrCode(ret.getRetCode());
        result.setErrMsg(ret.getRetErrMsg());

        return result;
    }


    /**
     * Service 000002611 with eight fields. The caller supplies key text as keyValueByKey next to
     * the key reference. IV is packed whatever encMode is, so it must be non-null. The binary
     * plaintext is appended last, and offset is the send length.
     */
    public HisuSMAPIResultForDP universalEncryptDataByKeyByZMK(String designID, String nodeID, String keyModelID, String keyIndex, String keyValueByKey, String encMode, String IV, byte[] plainText) throws Exception {
        HisuSMAPIResultForDP result = new HisuSMAPIResultForDP();

        HisuServiceFldPack fldPack = new HisuServiceFldPack();
        String tmpBuf = new String();
        byte[] tmpBitBuf;

        String packageBuf = new String();
        int offset = 0;

        //////// APPID
        packageBuf += appID;
        offset += appID.length();

        //////// 包头名称
        packageBuf += "000002611";
        offset += 9;

        //////// 包体字段的个数
        packageBuf += fldPack.printCStyle(3, 8);
        offset += 3;

        /////// designID
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        //////nodeID
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        /////// keyModelID
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        /////// keyIndex
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex, keyIndex, keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        /////// keyValueByKey
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyValueByKey, keyValueByKey, keyValueByKey.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        /////// encMode
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagEncMode, encMode, encMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        /////// IV
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagIV, IV, IV.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        // No encMode test guards this field, so its presence does not depend on the mode, unlike
        // universalEncryptDataBySpecKey.
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        /////// plainText
        tmpBitBuf = fldPack.putBitFldIntoStr(HisuServiceFldTagDef.conPackFldTagPlainText, plainText, plainText.length);
        offset += tmpBitBuf.length;

        byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length + tmpBitBuf.length];
        System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
        System.arraycopy(tmpBitBuf, 0, bitPackageBuf, packageBuf.getBytes("GBK").length, tmpBitBuf.length);

        HisuCommWithHsm comm = null;

        if (loadConfigType == 1) {
            //从resourceBundle读取配置信息
            comm = new HisuCommWithHsm(resourceBundle);
        } else if (loadConfigType == 2) {
            //使用单个IP和端口
            comm = new HisuCommWithHsm(serverIP, serverPort, hsmMsgLen, timeOut, connNum, connType);
        } else if (loadConfigType == 3) {
            //使用IP和端口数组
            comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, timeOut, connNum, connType);
        } else {
            comm = new HisuCommWithHsm(confFile);
        }

        // Sent by offset, so the binary plaintext counted above is included in the send length.
        MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, offset);

        if (ret.getRetCode() > 0) {
            String cipherText = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagCipherText);
            result.setCipherText(cipherText);
        }

        result.setErrCode(ret.getRetCode());
        result.setErrMsg(ret.getRetErrMsg());

        return result;
    }

    /*
     * Client for three HSM services. Each call builds a text request, opens a new HisuCommWithHsm in
     * the mode set by loadConfigType, and copies the reply fields into a HisuSMAPIResultForDP.
     */


	/**
	 * @param designID DesignID of Input KEK, 2 byte「16进制表示」
	 * @param nodeID NodeID of Input KEK, 2 byte「16进制表示」
	 * @param keyModelID KeyModelID of In KEK 2 byte「16进制表示」　
	 * @param keyIndex KeyIndex of In KEK 4 byte 「16进制表示」
	 * @param designID01 Designated DesignID of output CK, 2 byte「16进制表示」
		* @param nodeID01 Designated NodeID of output CK, 2 byte「16进制表示」
		* @param keyModelID01 Designated ModelID of output CK, 2 byte「16进制表示」
		* @param keyIndex01 Designated KeyIndex of output CK, 4 byte 「16进制表示」
	 * @param UDKGene UDKGene, 48 byte「16进制表示」,UDK = SM4CT
	 * (KEK,UDKGene)
	 * @param encMode Encryption Mode of SM4 operations
	 * 0：local encryption mode
	 * 1：global encryption mode
	 */
	public HisuSMAPIResultForDP genICCUDKSM(String designID, String nodeID, String keyModelID,
			String keyIndex, String designID01, String nodeID01, String keyModelID01,
			String keyIndex01, String UDKGene, String encMode) throws Exception {

		// Service 000003111 with ten fields, the same fields in the same order as HisuGenICCUDKs.
		// Here encMode is passed as ready text rather than an int formatted by printCStyle, and
		// the returned key is stored with setKeyValueByKey instead of setKeyValueByKEK. Fields are
		// referenced through this., which refers to the same instance state the other methods
		// read.
		HisuSMAPIResultForDP result = new HisuSMAPIResultForDP();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String tmpStr = new String();
		String packageBuf = new String();
		int offset = 0;
		packageBuf = packageBuf + appID;
		offset += appID.length();
		packageBuf = packageBuf + "000003111";
		offset += 9;
		packageBuf = packageBuf + fldPack.printCStyle(3, 10); // 包内存在着10个域
		offset += 3;
		// --------------------------入参--------------------------
		tmpStr = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID,
				designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpStr;
		offset += tmpStr.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpStr = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID,
				nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpStr;
		offset += tmpStr.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpStr = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,
				keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpStr;
		offset += tmpStr.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpStr = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex, keyIndex,
				keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpStr;
		offset += tmpStr.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpStr = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID01, designID01,
				designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpStr;
		offset += tmpStr.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpStr = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID01, nodeID01,
				nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpStr;
		offset += tmpStr.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpStr = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID01, keyModelID01,
				keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpStr;
		offset += tmpStr.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpStr = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex01, keyIndex01,
				keyIndex01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpStr;
		offset += tmpStr.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpStr = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagUDKGene, UDKGene,
				UDKGene.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpStr;
		offset += tmpStr.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpStr = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagEncMode, encMode,
				encMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpStr;
		offset += tmpStr.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		HisuCommWithHsm comm = null;
		if (loadConfigType == 1) {
			comm = new HisuCommWithHsm(this.resourceBundle);
		} else if (loadConfigType == 2) {
			comm = new HisuCommWithHsm(this.serverIP, this.serverPort,this.hsmMsgLen, this.timeOut,this.connNum,this.connType);
		}else if (loadConfigType == 3) {
			comm = new HisuCommWithHsm(this.ipArray, this.portArray,this.hsmMsgLenArray, this.ipArray.length, this.timeOut,this.connNum,this.connType);
		}  else {
			comm = new HisuCommWithHsm(this.confFile);
		}
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
		// Text-only request sent by GBK array length.
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		if (ret.getRetCode() > 0) {
			// -------------------出参--------------------------
			String keyValueByKey = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagKeyValueByKey);
			// KeyValueByKey and CheckValue are the two tags read, matching expKMUSM.
			result.setKeyValueByKey(keyValueByKey);
			String checkValue = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagCheckValue);
			result.setCheckValue(checkValue);
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}



	/**
	 * @param designID DesignID of Input CK, 2 byte「16进制表示」
	 * @param nodeID NodeID of Input CK, 2 byte「16进制表示」
	 * @param keyModelID KeyModelID of In CK 2 byte「16进制表示」　
	 * @param keyIndex KeyIndex of In CK 4 byte 「16进制表示」
	 * @return 
	 * IndexOfCFCAVK		2B，16進制表示
	 * CertData			0~1000B，16進制表示
	 * UnSignData			0~1000B，16進制表示
	 * SignData			0~256B，16進制表示
	 */
	public HisuSMAPIResultForDP getIssueBankCertificationSM(String designID, String nodeID, String keyModelID,
			String keyIndex) throws Exception{

		// Service 000003121 with the same four request fields as HisuGetIssueBankCertification.
		// The reply mapping differs: indexOfCFCAVK and certData are read as before, but unSignData
		// and signData take the place of exponentOfPK and remainPK.
		HisuSMAPIResultForDP result = new HisuSMAPIResultForDP();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String tmpStr = new String();
		String packageBuf = new String();
		int offset = 0;
		packageBuf = packageBuf + appID;
		offset += appID.length();
		packageBuf = packageBuf + "000003121";
		offset += 9;
		packageBuf = packageBuf + fldPack.printCStyle(3, 4); // 包内存在着4个域
		offset += 3;
		// --------------------------入参--------------------------
		tmpStr = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID,
				designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpStr;
		offset += tmpStr.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpStr = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID,
				nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpStr;
		offset += tmpStr.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpStr = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,
				keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpStr;
		offset += tmpStr.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpStr = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex, keyIndex,
				keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpStr;
		offset += tmpStr.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		HisuCommWithHsm comm = null;
		if (loadConfigType == 1) {
			comm = new HisuCommWithHsm(this.resourceBundle);
		} else if (loadConfigType == 2) {
			comm = new HisuCommWithHsm(this.serverIP, this.serverPort,this.hsmMsgLen, this.timeOut,this.connNum,this.connType);
		}else if (loadConfigType == 3) {
			comm = new HisuCommWithHsm(this.ipArray, this.portArray,this.hsmMsgLenArray, this.ipArray.length, this.timeOut,this.connNum,this.connType);
		}  else {
			comm = new HisuCommWithHsm(this.confFile);
		}
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		if (ret.getRetCode() > 0) {
			// -------------------出参－－长度－－参数描述--------------------------
			String indexOfCFCAVK = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagIndexOfCFCAVK);// 2B，16進制表示
			// Four tags are read from the same positive reply and each is stored in its own result
			// field.
			result.setIndexOfCFCAVK(indexOfCFCAVK);
			String certData = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagCertData);// 0~1000B，16進制表示
			result.setCertData(certData);
			String unSignData = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagUnSignData);// 0~1000B，16進制表示
			result.setUnSignData(unSignData);
			String signData = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagSignData);// 0~256B，16進制表示
			result.setSignData(signData);
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}


	/**
	 * @param designID DesignID of Output M, 2 byte「16进制表示」
	 * @param keyModelID KeyModelID of Output M, 2 byte「16进制表示」
	 * @param designID01 Issuer’s DesignID of in KEK, 2 byte「16进制表示」
	 * @param nodeID01 Issuer’s NodeID of in KEK, 2 byte「16进制表示」
	 * @param keyModelID01 Issuer’s KeyModelID of in KEK, 2 byte「16进制表示」
	 * @param keyIndex01 Issuer’s KeyIndex of in KEK, 4 byte 「16进制表示」
	 * @param encMode Encryption Mode of SM4 operations
	 * 0：local encryption mode
	 * 1：global encryption mode
	 */
	public HisuSMAPIResultForDP genICCSM2(String designID, String keyModelID, String designID01,
			String nodeID01, String keyModelID01, String keyIndex01, String encMode) throws Exception {

		// Service 000003131 with seven fields. As in HisuGenICCRSA, the first reference is only
		// designID and keyModelID, but there is no key-length field and encMode is text. A
		// positive code yields vkByKEK and pk; pk is read from the same tag
		// genICCCertAndStaticDataSM sends its pk under, so the value can be forwarded unchanged.
		HisuSMAPIResultForDP result = new HisuSMAPIResultForDP();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String tmpStr = new String();
		String packageBuf = new String();
		int offset = 0;
		packageBuf = packageBuf + appID;
		offset += appID.length();
		packageBuf = packageBuf + "000003131";
		offset += 9;
		packageBuf = packageBuf + fldPack.printCStyle(3, 7); // 包内存在着7个域
		offset += 3;
		// --------------------------入参--------------------------
		tmpStr = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID,
				designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpStr;
		offset += tmpStr.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpStr = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,
				keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpStr;
		offset += tmpStr.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpStr = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID01, designID01,
				designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpStr;
		offset += tmpStr.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpStr = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID01, nodeID01,
				nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpStr;
		offset += tmpStr.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpStr = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID01, keyModelID01,
				keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpStr;
		offset += tmpStr.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpStr = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex01, keyIndex01,
				keyIndex01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpStr;
		offset += tmpStr.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpStr = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagEncMode, encMode,
				encMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpStr;
		offset += tmpStr.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		HisuCommWithHsm comm = null;
		if (loadConfigType == 1) {
			comm = new HisuCommWithHsm(this.resourceBundle);
		} else if (loadConfigType == 2) {
			comm = new HisuCommWithHsm(this.serverIP, this.serverPort,this.hsmMsgLen, this.timeOut,this.connNum,this.connType);
		}else if (loadConfigType == 3) {
			comm = new HisuCommWithHsm(this.ipArray, this.portArray,this.hsmMsgLenArray, this.ipArray.length, this.timeOut,this.connNum,this.connType);
		}  else {
			comm = new HisuCommWithHsm(this.confFile);
		}
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		if (ret.getRetCode() > 0) {
			// -------------------出参--------------------------
			String vkByKEK = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagVkByKEK);
			// vkByKEK and pk are stored separately; the other SM methods do not read vkByKEK.
			result.setVkByKEK(vkByKEK);
			String pk = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagPk);
			result.setPk(pk);
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}



	/*
	 * 返回：errCode 通讯返回码 errMsg 错误信息 certData 卡片数据 staticDataByVK 卡片静态数据加密值
	 */
	public HisuSMAPIResultForDP genICCCertAndStaticDataSM(
			String designID, String nodeID, String keyModelID, String keyIndex,
			String accNo, String pk, String staticData, String certFormat,
			String certExpires, String certVerifyCode) throws Exception {
		// Service 000003141 with ten fields and no second key reference, unlike
		// HisuGenICCCertAndStaticData. pk is packed under the same tag genICCSM2 reads its
		// returned public key from. Only certData and staticDataByVK are copied from the reply;
		// remainPK is not read here.
		HisuSMAPIResultForDP result = new HisuSMAPIResultForDP();

		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String currentBuf = new String();
		String packageBuf = new String();

		int offset = 0;

		// 设置全部的发送包
		// AppID
		packageBuf += this.appID;
		offset += this.appID.length();

		// 报文头
		packageBuf = packageBuf + "000003141";
		offset += 9;

		// 域个数
		packageBuf = packageBuf + fldPack.printCStyle(3, 10);
		offset += 3;

		// 各固定报文域
		// 方案ID
		currentBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagDesignID, designID,
				designID.getBytes(HisuDataCharacterSet
						.getCharSetName()).length);
		packageBuf += currentBuf;
		offset += currentBuf
				.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// 机构号
		currentBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID
						.getBytes(HisuDataCharacterSet.getCharSetName())
						.length);
		packageBuf += currentBuf;
		offset += currentBuf
				.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// 密钥模型ID
		currentBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,
				keyModelID.getBytes(HisuDataCharacterSet
						.getCharSetName()).length);
		packageBuf += currentBuf;
		offset += currentBuf
				.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// 密钥索引
		currentBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagKeyIndex, keyIndex,
				keyIndex.getBytes(HisuDataCharacterSet
						.getCharSetName()).length);
		packageBuf += currentBuf;
		offset += currentBuf
				.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// 卡号
		currentBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagAccNo, accNo,
				accNo.getBytes(HisuDataCharacterSet.getCharSetName())
						.length);
		packageBuf += currentBuf;
		offset += currentBuf
				.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// 应用公钥
		currentBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagPk, pk, pk
						.getBytes(HisuDataCharacterSet.getCharSetName())
						.length);
		packageBuf += currentBuf;
		offset += currentBuf
				.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// 静态数据
		currentBuf = fldPack
				.putFldIntoStr(
						HisuServiceFldTagDef.conPackFldTagStaticData,
						staticData,
						staticData.getBytes(HisuDataCharacterSet
								.getCharSetName()).length);
		packageBuf += currentBuf;
		offset += currentBuf
				.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// 卡片CA证书的格式
		currentBuf = fldPack
				.putFldIntoStr(
						HisuServiceFldTagDef.conPackFldTagCertFormat,
						certFormat,
						certFormat.getBytes(HisuDataCharacterSet
								.getCharSetName()).length);
		packageBuf += currentBuf;
		offset += currentBuf
				.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// 卡片有效期
		currentBuf = fldPack
				.putFldIntoStr(
						HisuServiceFldTagDef.conPackFldTagCertExpires,
						certExpires,
						certExpires.getBytes(HisuDataCharacterSet
								.getCharSetName()).length);
		packageBuf += currentBuf;
		offset += currentBuf
				.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// 静态数据加密校验值
		currentBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagCertVerifyCode,
				certVerifyCode,
				certVerifyCode.getBytes(HisuDataCharacterSet
						.getCharSetName()).length);
		packageBuf += currentBuf;
		offset += currentBuf
				.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// 创建并初始化tcpip通信对象
		HisuCommWithHsm comm = null;
		// The branches below have no braces, so each arm is a single assignment; any statement
		// added to an arm needs braces, or it would run unconditionally.
		if (this.loadConfigType == 1)
			comm = new HisuCommWithHsm(this.resourceBundle);
		else if (this.loadConfigType == 2)
			comm = new HisuCommWithHsm(this.serverIP, this.serverPort,
					this.hsmMsgLen, this.timeOut, this.connNum, this.connType);
		else if (this.loadConfigType == 3)
			comm = new HisuCommWithHsm(this.ipArray, this.portArray,
					this.hsmMsgLenArray, this.ipArray.length, this.timeOut,
					this.connNum, this.connType);
		else
			comm = new HisuCommWithHsm(confFile);

		// 发送并接收
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0,
				packageBuf.getBytes("GBK").length);
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,
				bitPackageBuf.length);

		// 处理应答
		if (ret.getRetCode() > 0) {
			// 卡片数据
			String certData = fldPack.readFldFromStr(ret.getRetStr(),
					ret.getRetCode(),
					HisuServiceFldTagDef.conPackFldTagCertData);
			// Two tags are read on a positive code: certData and staticDataByVK.
			result.setCertData(certData);
			// 卡片静态数据加密值
			String staticDataByVK = fldPack
					.readFldFromStr(
							ret.getRetStr(),
							ret.getRetCode(),
							HisuServiceFldTagDef.conPackFldTagStaticDataByVK);
			result.setStaticDataByVK(staticDataByVK);
		}

		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());

		return result;
	}


	/**
	 * 密钥密文转加密方式
	 * 
	 * @param srcMode 源加密方式
	 * @param dstMode 目标加密方式，为"1"且IV不为空时带IV域
	 * @param IV 初始向量，可为空
	 * @param cipherText 源密文
	 * @return 结果中含目标密文
	 * @throws Exception
	 */
	public HisuSMAPIResultForDP encryptDataFromKeyAToKeyB(
			String designID, String nodeID, String keyModelID, String keyIndex,
			String designID01, String nodeID01, String keyModelID01,
			String keyIndex01, String srcMode, String dstMode, String IV,
			String cipherText) throws Exception {
		// Service 000003151, the String-mode counterpart of HisuEncryptDataFromKeyAToKeyB. srcMode
		// plays no part in choosing the IV field. When IV is null, dstMode is not compared because
		// of short-circuit evaluation, but it is still measured later, so a null dstMode throws
		// regardless. The converted ciphertext is read from conPackFldTagDstCipherText, a
		// different tag from the one the older method reads.
		HisuSMAPIResultForDP result = new HisuSMAPIResultForDP();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String currentBuf = new String();
		String packageBuf = new String();
		int offset = 0;

		// 设置全部的发送包
		// AppID
		packageBuf += this.appID;
		offset += this.appID.length();

		// 报文头
		packageBuf = packageBuf + "000003151";
		offset += 9;

		// 域个数，带IV时多一个域
		if (IV != null && dstMode.equalsIgnoreCase("1"))
			packageBuf = packageBuf + fldPack.printCStyle(3, 12);
		else
			packageBuf = packageBuf + fldPack.printCStyle(3, 11);
		// Worked cases: dstMode "1" with an IV declares 12 fields and packs 12; dstMode "0" with
		// an IV declares 11 and the IV is not sent; IV null declares 11 for any dstMode.
		offset += 3;

		// 各固定报文域
		// 方案ID
		currentBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID
						.getBytes(HisuDataCharacterSet.getCharSetName())
						.length);
		packageBuf += currentBuf;
		offset += currentBuf
				.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// 机构号
		currentBuf = fldPack
				.putFldIntoStr(
						HisuServiceFldTagDef.confPackFldTagNodeID,
						nodeID,
						nodeID.getBytes(HisuDataCharacterSet
								.getCharSetName()).length);
		packageBuf += currentBuf;
		offset += currentBuf
				.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// 密钥模型ID
		currentBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,
				keyModelID.getBytes(HisuDataCharacterSet
						.getCharSetName()).length);
		packageBuf += currentBuf;
		offset += currentBuf
				.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// 密钥索引
		currentBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagKeyIndex, keyIndex,
				keyIndex.getBytes(HisuDataCharacterSet
						.getCharSetName()).length);
		packageBuf += currentBuf;
		offset += currentBuf
				.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// 方案ID01
		currentBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagDesignID01, designID01,
				designID01.getBytes(HisuDataCharacterSet
						.getCharSetName()).length);
		packageBuf += currentBuf;
		offset += currentBuf
				.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// 机构号01
		currentBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.confPackFldTagNodeID01, nodeID01, nodeID01
						.getBytes(HisuDataCharacterSet.getCharSetName())
						.length);
		packageBuf += currentBuf;
		offset += currentBuf
				.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// 密钥模型ID01
		currentBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTabKeyModelID01, keyModelID01,
				keyModelID01.getBytes(HisuDataCharacterSet
						.getCharSetName()).length);
		packageBuf += currentBuf;
		offset += currentBuf
				.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// 密钥索引01
		currentBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagKeyIndex01, keyIndex01,
				keyIndex01.getBytes(HisuDataCharacterSet
						.getCharSetName()).length);
		packageBuf += currentBuf;
		offset += currentBuf
				.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// 源加密方式
		currentBuf = fldPack
				.putFldIntoStr(
						HisuServiceFldTagDef.conPackFldTagSrcMode,
						srcMode,
						srcMode.getBytes(HisuDataCharacterSet
								.getCharSetName()).length);
		packageBuf += currentBuf;
		offset += currentBuf
				.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// 目标加密方式
		currentBuf = fldPack
				.putFldIntoStr(
						HisuServiceFldTagDef.conPackFldTagDstMode,
						dstMode,
						dstMode.getBytes(HisuDataCharacterSet
								.getCharSetName()).length);
		packageBuf += currentBuf;
		offset += currentBuf
				.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// IV可选域
		if (IV != null && dstMode.equalsIgnoreCase("1")) {
			// Added only under the same test that raised the count, so the declared count and the
			// packed fields stay equal.
			currentBuf = fldPack
					.putFldIntoStr(
							HisuServiceFldTagDef.conPackFldTagIV,
							IV,
							IV.getBytes(HisuDataCharacterSet
									.getCharSetName()).length);

			packageBuf += currentBuf;
			offset += currentBuf
					.getBytes(HisuDataCharacterSet.getCharSetName())
					.length;
		}

		// 密文域
		currentBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagCipherText, cipherText,
				cipherText.getBytes(HisuDataCharacterSet
						.getCharSetName()).length);
		packageBuf += currentBuf;
		offset += currentBuf
				.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// 创建并初始化tcpip通信对象
		HisuCommWithHsm comm = null;
		if (this.loadConfigType == 1)
			comm = new HisuCommWithHsm(this.resourceBundle);
		else if (this.loadConfigType == 2)
			comm = new HisuCommWithHsm(this.serverIP, this.serverPort,
					this.hsmMsgLen, this.timeOut, this.connNum, this.connType);
		else if (this.loadConfigType == 3)
			comm = new HisuCommWithHsm(this.ipArray, this.portArray,
					this.hsmMsgLenArray, this.ipArray.length, this.timeOut,
					this.connNum, this.connType);
		else
			comm = new HisuCommWithHsm(confFile);

		// 发送并接收
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0,
				packageBuf.getBytes("GBK").length);
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,
				bitPackageBuf.length);

		// 处理应答
		if (ret.getRetCode() > 0) {
			// 目标密文
			String respCipherText = fldPack.readFldFromStr(ret.getRetStr(),
					ret.getRetCode(),
					HisuServiceFldTagDef.conPackFldTagDstCipherText);
			// The result's cipherText holds the destination ciphertext, read from the
			// DstCipherText tag.
			result.setCipherText(respCipherText);
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());

		return result;
	}


	/***************************************************************************
	 * 生成卡片验证码(CVV/CSC)
	 * 
	 * @param designID
	 *            方案ID
	 * @param nodeID
	 *            机构号
	 * @param keyModelID
	 *            密钥模型ID
	 * @param keyIndex
	 *            密钥索引
	 * @param accNo
	 *            卡号
	 * @param certExpires
	 *            卡片有效期
	 * @param serviceCode
	 *            服务码
	 * @return 结果中含卡片验证码、通讯返回码 errCode 及错误信息 errMsg
	 *****************************************************************************/
	public HisuSMAPIResultForDP getICCardVerifyValueSM(
			String designID, String nodeID, String keyModelID, String keyIndex,
			String accNo, String certExpires, String serviceCode)
			throws Exception {

		// Service 000003181 with seven text fields: the key reference, accNo, certExpires and
		// serviceCode. On success the value under conPackFldTagCVV is stored with
		// setCardVerifyValue. HisuGetICCardVerifyValue sends the same seven fields in the same
		// order and reads the same tag, so the two methods differ only in service code.
		HisuSMAPIResultForDP result = new HisuSMAPIResultForDP();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String currentBuf = new String();
		String packageBuf = new String();
		int offset = 0;

		// 设置全部的发送包
		// AppID
		packageBuf += this.appID;
		offset += this.appID.length();

		// 报文头
		packageBuf = packageBuf + "000003181";
		offset += 9;

		// 域个数
		packageBuf = packageBuf + fldPack.printCStyle(3, 7);
		offset += 3;

		// 各固定报文域
		// 方案ID
		currentBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagDesignID, designID,
				designID.getBytes(HisuDataCharacterSet
						.getCharSetName()).length);
		packageBuf += currentBuf;
		offset += currentBuf
				.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// 机构号
		currentBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID
						.getBytes(HisuDataCharacterSet.getCharSetName())
						.length);
		packageBuf += currentBuf;
		offset += currentBuf
				.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// 密钥模型ID
		currentBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,
				keyModelID.getBytes(HisuDataCharacterSet
						.getCharSetName()).length);
		packageBuf += currentBuf;
		offset += currentBuf
				.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// 密钥索引
		currentBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagKeyIndex, keyIndex,
				keyIndex.getBytes(HisuDataCharacterSet
						.getCharSetName()).length);
		packageBuf += currentBuf;
		offset += currentBuf
				.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// 卡号
		currentBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagAccNo, accNo,
				accNo.getBytes(HisuDataCharacterSet.getCharSetName())
						.length);
		packageBuf += currentBuf;
		offset += currentBuf
				.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// 卡片有效期
		currentBuf = fldPack
				.putFldIntoStr(
						HisuServiceFldTagDef.conPackFldTagCertExpires,
						certExpires,
						certExpires.getBytes(HisuDataCharacterSet
								.getCharSetName()).length);
		packageBuf += currentBuf;
		offset += currentBuf
				.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// 服务码
		currentBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagServiceCode, serviceCode,
				serviceCode.getBytes(HisuDataCharacterSet
						.getCharSetName()).length);
		packageBuf += currentBuf;
		offset += currentBuf
				.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// 创建并初始化tcpip通信对象
		HisuCommWithHsm comm = null;
		if (this.loadConfigType == 1)
			comm = new HisuCommWithHsm(this.resourceBundle);
		else if (this.loadConfigType == 2)
			comm = new HisuCommWithHsm(this.serverIP, this.serverPort,
					this.hsmMsgLen, this.timeOut, this.connNum, this.connType);
		else if (this.loadConfigType == 3)
			comm = new HisuCommWithHsm(this.ipArray, this.portArray,
					this.hsmMsgLenArray, this.ipArray.length, this.timeOut,
					this.connNum, this.connType);
		else
			comm = new HisuCommWithHsm(confFile);

		// 发送并接收
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0,
				packageBuf.getBytes("GBK").length);
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,
				bitPackageBuf.length);

		// 处理应答
		if (ret.getRetCode() > 0) {
			// 卡片验证码
			String cardVerifyValue = fldPack.readFldFromStr(ret.getRetStr(),
					ret.getRetCode(),
					HisuServiceFldTagDef.conPackFldTagCVV);
			// Only the CVV tag is read; every other result field stays at its initial state.
			result.setCardVerifyValue(cardVerifyValue);
		}

		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}



    /**
     * 功  能:指定密钥模式获取当前密钥下的用户卡验证值
     * 输  入:[String]密钥调用方标识号
     *       [String]密钥调用方节点编号
     *       [String]密钥模式标识号
     *       [String]密钥索引号
     *       [String]ACSN
     *       [String]有效期
     *       [String]服务码
     * 输  出:[HisuSMAPIResultForDP]返回对象
     * @throws Exception
     */
    public HisuSMAPIResultForDP HisuGetICCardVerifyValue(String designID,
                                                           String nodeID,
                                                           String keyModelID,
                                                           String keyIndex,
                                                           String accNo,
                                                           String certExpires,
                                                           String serviceCode) throws Exception{
        // Service 000002181 with seven fields, packed identically to getICCardVerifyValueSM apart
        // from the service code. On a positive code the CVV tag goes to setCardVerifyValue, and
        // errCode and errMsg are always copied.
        HisuSMAPIResultForDP result               = new HisuSMAPIResultForDP();
        HisuServiceFldPack fldPack                  = new HisuServiceFldPack();
        String tmpBuf                               = new String();
        String packageBuf                           = new String();
        int    offset                               = 0;

        /* 打包 */
        /* 报文头 */
        packageBuf                                += this.appID;
        offset += this.appID.length();
        packageBuf                                += "000002181";
        offset += 9;

        /* 功能号 */
        packageBuf                                += fldPack.printCStyle(3, 7);
        offset += 3;


        /* 1. 局点编码 */
        tmpBuf                                    = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf                               += tmpBuf;
        offset                                   += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        /* 2. 节点编号 */
        tmpBuf                                    = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf                               += tmpBuf;
        offset                                   += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        /* 3. 密钥模式标识号 */
        tmpBuf                                    = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf                               += tmpBuf;
        offset                                   += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        /* 4. 密钥索引 */
        tmpBuf                                    = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex, keyIndex, keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf                               += tmpBuf;
        offset                                   += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        /* 5. 帐号(ACSN) */
        tmpBuf                                    = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo, accNo, accNo.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf                               += tmpBuf;
        offset                                   += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        /* 6. 有效期 */
        tmpBuf                                    = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagCertExpires, certExpires, certExpires.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf                               += tmpBuf;
        offset                                   += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        /* 7. 服务码 */
        tmpBuf                                    = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagServiceCode, serviceCode, serviceCode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf                               += tmpBuf;
        offset                                   += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;


        /* 发送报文到加密机 */
        HisuCommWithHsm comm                      = null;

        if(loadConfigType == 1){
            comm                                  = new HisuCommWithHsm(this.resourceBundle);
        }else if(loadConfigType == 2){
            comm                                  = new HisuCommWithHsm(this.serverIP, this.serverPort, this.hsmMsgLen, this.timeOut, this.connNum, this.connType);
        }else if(loadConfigType == 3){
            // ipArray.length here reads the same instance field as this.ipArray, so mode 3 behaves
            // the same as in the other methods.
            comm                                  = new HisuCommWithHsm(this.ipArray, this.portArray, this.hsmMsgLenArray, ipArray.length, this.timeOut, this.connNum, this.connType);
        }else{
            comm                                  = new HisuCommWithHsm(this.confFile);
        }

        byte[] bitPackageBuf                      = new byte[packageBuf.getBytes("GBK").length];
        System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);

        MyTcpIPResult ret                         = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
        if(ret.getRetCode() > 0){
            //Success
            String cardVerifyValue                = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagCVV);
            result.setCardVerifyValue(cardVerifyValue);
        }

        result.setErrCode(ret.getRetCode());
        result.setErrMsg(ret.getRetErrMsg());

        return(result);
    }


    /**
     * 功  能:KMUSM专用密钥导出指令
     * 输  入:[String]发起方局点标识ID
     *       [String]发起方节点标识ID
     *       [String]发起方密钥模式标识号
     *       [String]发起方密钥索引编号
     *       [String]接收方局点标识ID
     *       [String]接收方节点标识ID
     *       [String]接收方密钥模式标识号
     *       [String]接收方密钥索引编号
     *       [String]0:ECB 1:CBC
     * 输  出:[HisuSMAPIResultForDP]返回对象
     * @throws Exception
     */
    public HisuSMAPIResultForDP expKMUSM(String designID,
                                           String nodeID,
                                           String keyModelID,
                                           String keyIndex,
                                           String designID01,
                                           String nodeID01,
                                           String keyModelID01,
                                           String keyIndex01,
                                           String encMode) throws Exception {
        // Service 000003191 with the same nine fields in the same order as HisuExpKMU. encMode is
        // taken as text and packed unchanged rather than formatted with printCStyle. On a positive
        // code the returned key goes to setKeyValueByKey and the check value to setCheckValue.
        HisuSMAPIResultForDP result               = new HisuSMAPIResultForDP();
        HisuServiceFldPack fldPack                  = new HisuServiceFldPack();
        String tmpBuf                               = new String();
        String packageBuf                           = new String();
        int    offset                               = 0;

        /* 打包 */
        /* 报文头 */
        packageBuf                                += this.appID;
        offset += this.appID.length();
        packageBuf                                += "000003191";
        offset += 9;

        /* 功能号 */
        packageBuf                                += fldPack.printCStyle(3, 9);
        offset += 3;


        /* 1. 局点编码 */
        tmpBuf                                    = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf                               += tmpBuf;
        offset                                   += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        /* 2. 节点编号 */
        tmpBuf                                    = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf                               += tmpBuf;
        offset                                   += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        /* 3. 密钥模式标识号 */
        tmpBuf                                    = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf                               += tmpBuf;
        offset                                   += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        /* 4. 密钥索引 */
        tmpBuf                                    = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex, keyIndex, keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf                               += tmpBuf;
        offset                                   += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        /* 5. 接收方局点编码 */
        tmpBuf                                    = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID01, designID01, designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf                               += tmpBuf;
        offset                                   += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        /* 6. 接收方节点编码 */
        tmpBuf                                    = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID01, nodeID01, nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf                               += tmpBuf;
        offset                                   += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        /* 7. 接收方密钥模式标识号 */
        tmpBuf                                    = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID01, keyModelID01, keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf                               += tmpBuf;
        offset                                   += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        /* 8. 接收方密钥索引 */
        tmpBuf                                    = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex01, keyIndex01, keyIndex01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf                               += tmpBuf;
        offset                                   += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        /* 9. 加密模式 */
        tmpBuf                                    = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagEncMode, encMode, encMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf                               += tmpBuf;
        offset                                   += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;


        /* 发送报文到加密机 */
        HisuCommWithHsm comm                      = null;

        if(loadConfigType == 1){
            comm                                  = new HisuCommWithHsm(this.resourceBundle);
        }else if(loadConfigType == 2){
            comm                                  = new HisuCommWithHsm(this.serverIP, this.serverPort, this.hsmMsgLen, this.timeOut, this.connNum, this.connType);
        }else if(loadConfigType == 3){
            comm                                  = new HisuCommWithHsm(this.ipArray, this.portArray, this.hsmMsgLenArray, ipArray.length, this.timeOut, this.connNum, this.connType);
        }else{
            comm                                  = new HisuCommWithHsm(this.confFile);
        }

        byte[] bitPackageBuf                      = new byte[packageBuf.getBytes("GBK").length];
        System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);

        MyTcpIPResult ret                         = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
        if(ret.getRetCode() > 0){
            //Success
            String keyValueByKey                  = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagKeyValueByKey);
            // Stored through setKeyValueByKey; HisuExpKMU puts the same tag into the KEK field
            // instead.
            result.setKeyValueByKey(keyValueByKey);

            String checkValue                     = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagCheckValue);
            result.setCheckValue(checkValue);
        }

        result.setErrCode(ret.getRetCode());
        result.setErrMsg(ret.getRetErrMsg());

        return(result);
    }


    /**
     * 功  能:用指定密钥对数据进行加密
     * 输  入:[String]密钥调用方标识号
     *       [String]密钥调用方节点编号
     *       [String]密钥模式标识号
     *       [String]密钥索引号
     *       [String]加密模式标识(0: ECB 1: CBC)
     *       [String]IV
     *       [byte[]]明文数据
     * 输  出:[HisuSMAPIResultForDP]返回对象
     * @throws Exception
     */
    public HisuSMAPIResultForDP smEncryptDataBySpecKey(String designID,
                                                         String nodeID,
                                                         String keyModelID,
                                                         String keyIndex,
                                                         String encMode,
                                                         String IV,
                                                         byte[] plainText) throws Exception {
        // Service 000003161 with six or seven fields. The IV rule here uses one character: IV is
        // sent only when it is non-null and encMode equals "1" ignoring case, and the first test,
        // written out in full, is the negation of that. plainText is binary and appended last. The
        // reply's ciphertext is read from conPackFldTagDstCipherText, as in
        // encryptDataFromKeyAToKeyB, rather than from the tag universalEncryptDataBySpecKey uses.
        HisuSMAPIResultForDP result               = new HisuSMAPIResultForDP();
        HisuServiceFldPack fldPack                  = new HisuServiceFldPack();
        String tmpBuf                               = new String();
        String packageBuf                           = new String();
        int    offset                               = 0;

        /* 打包 */
        /* 报文头 */
        packageBuf                                += this.appID;
        offset += this.appID.length();
        packageBuf                                += "000003161";
        offset += 9;

        /* 功能号 */
        if((IV == null) || ((IV != null) && (!encMode.equalsIgnoreCase("1")))){
            packageBuf                            += fldPack.printCStyle(3, 6);
            // offset is increased by 3 inside each branch, so both paths count the same three
            // count characters; with IV "00..." and encMode "0" the first branch declares 6
            // fields.
            offset += 3;
        }else{
            packageBuf                            += fldPack.printCStyle(3, 7);
            offset += 3;
        }

        /* 1. 局点编码 */
        tmpBuf                                    = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf                               += tmpBuf;
        offset                                   += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        /* 2. 节点编号 */
        tmpBuf                                    = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf                               += tmpBuf;
        offset                                   += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        /* 3. 密钥模式标识号 */
        tmpBuf                                    = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf                               += tmpBuf;
        offset                                   += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        /* 4. 密钥索引 */
        tmpBuf                                    = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex, keyIndex, keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf                               += tmpBuf;
        offset                                   += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        /* 5. 加密模式 */
        tmpBuf                                    = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagEncMode, encMode, encMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf                               += tmpBuf;
        offset                                   += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        /* 6. IV */
        if((IV != null) && (encMode.equalsIgnoreCase("1"))){
            tmpBuf                                = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagIV, IV, IV.getBytes(HisuDataCharacterSet.getCharSetName()).length);
            packageBuf                           += tmpBuf;
            offset                               += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        }

        /* 7. 明文数据 */
        byte tmpBitBuf[]                          = fldPack.putBitFldIntoStr(HisuServiceFldTagDef.conPackFldTagPlainText, plainText, plainText.length);
        // The tally now includes the binary field; it is the length handed to the send call below.
        offset                                   += tmpBitBuf.length;

        byte[] bitPackageBuf                      = new byte[packageBuf.getBytes("GBK").length + tmpBitBuf.length];
        System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
        System.arraycopy(tmpBitBuf, 0, bitPackageBuf, packageBuf.getBytes("GBK").length, tmpBitBuf.length);


        /* 发送报文到加密机 */
        HisuCommWithHsm comm                      = null;

        if(loadConfigType == 1){
            comm                                  = new HisuCommWithHsm(this.resourceBundle);
        }else if(loadConfigType == 2){
            comm                                  = new HisuCommWithHsm(this.serverIP, this.serverPort, this.hsmMsgLen, this.timeOut, this.connNum, this.connType);
        }else if(loadConfigType == 3){
            comm                                  = new HisuCommWithHsm(this.ipArray, this.portArray, this.hsmMsgLenArray, ipArray.length, this.timeOut, this.connNum, this.connType);
        }else{
            comm                                  = new HisuCommWithHsm(this.confFile);
        }


        // Sent by offset, consistent with the other binary-field methods.
        MyTcpIPResult ret                         = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, offset);
        if(ret.getRetCode() > 0){
            //Success
            String respCipherText                 = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagDstCipherText);
            // The destination-ciphertext tag is the one read here, not the plain cipher-text tag.
            result.setCipherText(respCipherText);
        }

        result.setErrCode(ret.getRetCode());
        result.setErrMsg(ret.getRetErrMsg());

        return(result);
    }


    /**
     * Manual check of HisuGenICCUDKs in mode 2. The host and port come from the hsm.ip and
     * hsm.port system properties, with built-in defaults when they are unset; the timeout 5000 is
     * passed as given, with hsmMsgLen 0, connNum 10 and connType 1. The loop runs once. Any
     * exception is caught and only its message is printed, so the process still ends normally.
     */
    public static void main(String[] args) {
        // Integer.getInteger returns the default when hsm.port is absent or not a valid integer,
        // so a malformed property does not stop the run.
        HisuSOMSAPIForDP apiObj                   = new HisuSOMSAPIForDP(System.getProperty("hsm.ip", "203.0.113.11"), Integer.getInteger("hsm.port", 18003), 5000, 0, 10, 1, "HISU");

        HisuSMAPIResultForDP     retObj      = new HisuSMAPIResultForDP();
        try {
            String designID                       = "621437";
            String nodeID                         = "密钥管理中心";
            String keyModelID                     = "MDK-Ac-Seed";
            String keyIndex                       = "1";

            String designID01                     = "621437";
            String nodeID01                       = "数据准备系统";
            String keyModelID01                   = "dpZEK";
            String keyIndex01                     = "1";

            String UDKGene                        = "0123456789012345";

            // Raise the bound to repeat the call; each pass builds a new connection object inside
            // HisuGenICCUDKs.
            for(int i = 0; i < 1; i++){
                // 1. HisuGenICCUDKs
                retObj                            = apiObj.HisuGenICCUDKs(designID, nodeID, keyModelID, keyIndex, designID01, nodeID01, keyModelID01, keyIndex01, UDKGene, 0);
                if(retObj == null){
                    System.out.println("调用API [HisuGenICCUDKs]出错！！");
                }
                // getKeyValueByKEK matches the setter HisuGenICCUDKs uses for the returned key,
                // and both values print as whatever the result holds, including when errCode is
                // not positive.
                System.out.println("keyValueByKEK = [" + retObj.getKeyValueByKEK() + "]");
                System.out.println("checkValue = [" + retObj.getCheckValue() + "]");

            }

        } catch(Exception e) {
            // Only the message is printed, without the stack trace, and nothing is rethrown.
            System.out.println(e.getMessage());
        }
    }
		
}
