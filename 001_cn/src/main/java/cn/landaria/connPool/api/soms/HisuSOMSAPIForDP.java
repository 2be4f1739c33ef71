package cn.landaria.connPool.api.soms;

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
    
    private String confFile;
    //为用户提供resourceBundle读取配置文件
    private ResourceBundle resourceBundle;
    
    /**
     * Stays 0 in modes 0 and 1. Modes 2 and 3 replace a negative timeout with 10 and keep 0 as
     * given.
     */
    private int timeOut;
    /**
     * These defaults only matter in modes 0 and 1, where the fields are never passed to
     * HisuCommWithHsm. Modes 2 and 3 overwrite them.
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
    private int[] portArray;
    private int[] hsmMsgLenArray;

    /**
     * Mode 0: connection settings come from confFile when a request is sent, and loadConfigType
     * keeps its default 0.
     */
    public HisuSOMSAPIForDP(String confFile,String appID) {
        this.confFile = confFile;
        this.appID = appID;
    }
    
    //以下属性作用于当 loadConfig 为 1 时候
    public HisuSOMSAPIForDP(ResourceBundle resourceBundle,String appID) {
    	// Mode 1: settings come from the bundle, and only the reference is kept.
    	this.resourceBundle = resourceBundle;
    	this.appID = appID;
    	loadConfigType = 1;
    }
    
    //以下属性作用于当 loadConfig 为 2 时候
    public HisuSOMSAPIForDP(String ip,int port,int connTimeOut,int hsmMsgLen,int connNum,int connType,String appID) {
    	// Mode 2: a single server. connNum and connType are taken as given, with no range check.
    	this.serverIP = ip;
        this.serverPort = port;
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
    	// Mode 3: parallel arrays indexed by server. The arrays are stored by reference, so later
    	// changes by the caller are seen by every request.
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
	 * Sends service 000002111 with ten fields and, on success, returns keyValueByKEK and
	 * checkValue. Every String argument must be non-null, because each is measured with getBytes
	 * before packing.
	 */
	public HisuSOMSAPIResultForDP HisuGenICCUDKs(String designID, String nodeID, 
			String keyModelID, String keyIndex, 
			String designID01, String nodeID01, 
			String keyModelID01, String keyIndex01, 
			String UDKGene,int encMode) 
					throws Exception 
	{
		HisuSOMSAPIResultForDP result = new HisuSOMSAPIResultForDP();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String strEncMode = new String();
		String packageBuf = new String();
		int offset = 0;
		String tmpBuf;
		
		//生成发往车港的报文-----------------------------------开始
		
		//1、在报文头写入用户应用编号
		packageBuf += appID;
		// appID goes in with no tag or length prefix. offset counts its characters, not bytes, and
		// a null appID throws NullPointerException here.
		offset += appID.length();
		
		//2、服务编号
		packageBuf += "000002111";
		// The 9 added to offset matches the nine characters of the service number literal; change
		// both together.
		offset += 9;
		
		//指定要发送的字段
		int fieldCount = 10;
		// This count must equal the number of fields appended below. Here that is ten: four for
		// the first key, four for the 01 key, then UDKGene and encMode. offset assumes the count
		// takes 3 characters.
		packageBuf += fldPack.printCStyle(3, fieldCount);
		offset += 3;

		//3、设计ID字段
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, 
				designID, 
				designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		// Each field advances offset by its encoded byte length, in the same charset used for the
		// length passed to putFldIntoStr.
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
		
		// The bytes sent are GBK, while the field lengths above were measured with the
		// HisuDataCharacterSet charset.
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
		
		//生成发往车港的报文-----------------------------------结束
		
		//设置载入配置文件标识，如果为0读取confFile配置，为1读取resourceBundle
		HisuCommWithHsm comm = null;
		// A new HisuCommWithHsm is created on every call, using the mode fixed by the constructor.
		// Any mode value other than 1, 2 or 3 falls through to confFile.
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
			// ipArray.length is passed as the server count, so a null ipArray throws
			// NullPointerException here.
			comm = new HisuCommWithHsm(ipArray,portArray,hsmMsgLenArray,ipArray.length,timeOut,connNum,connType);
		}
		else
		{			
			comm = new HisuCommWithHsm(confFile);
		}
		// The buffer carries no length prefix of its own; framing is left to this call.
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,bitPackageBuf.length);
		// Reply fields are read only when retCode is positive, and that same value is handed to
		// readFldFromStr along with the reply string. On zero or a negative code, keyValueByKEK
		// and checkValue are not set; only errCode and errMsg are filled.
		if (ret.getRetCode() > 0)
		{
		    //解析KeyValueByKEK
		    String keyValueByKEK = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(),HisuServiceFldTagDef.conPackFldTagKeyValueByKey);
		    result.setKeyValueByKEK(keyValueByKEK);
			//解析checkValue
			String checkValue = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(),HisuServiceFldTagDef.conPackFldTagCheckValue);
			result.setCheckValue(checkValue);
		}
		
		//解析返回包错误码
		result.setErrCode(ret.getRetCode());
		//解析返回包错误信息
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
		
	}
	
	//获取发卡行证书
    public HisuSOMSAPIResultForDP HisuGetIssueBankCertification(String designID, String nodeID, 
			String keyModelID, String keyIndex) 
					throws Exception 
	{
		// Sends service 000001121 with four fields (design, node, key model, index). On success it
		// fills certData, indexOfCFCAVK, exponentOfPK and remainPK.
		HisuSOMSAPIResultForDP result = new HisuSOMSAPIResultForDP();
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
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,bitPackageBuf.length);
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
     * Sends service 000002131 with eight fields. Unlike HisuGenICCUDKs, the first key has no node
     * ID or index but carries lenOfRSA. On success the reply adds the RSA private key parts, the
     * DER public key and the exponent.
     */
    public HisuSOMSAPIResultForDP HisuGenICCRSA(
			String designID, String keyModelID, String lenOfRSA,
			String designID01, String nodeID01, 
			String keyModelID01, String keyIndex01, 
			int encMode) throws Exception{
		HisuSOMSAPIResultForDP result = new HisuSOMSAPIResultForDP();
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
		// Eight fields follow: designID, keyModelID, lenOfRSA, the four 01 fields and encMode.
		// Keep this count in step when adding or removing a field.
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
		// As in the other requests, only a positive retCode leads to reading the eight reply
		// fields.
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
		
}
