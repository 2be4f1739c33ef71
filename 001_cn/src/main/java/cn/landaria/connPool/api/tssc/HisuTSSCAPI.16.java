package cn.landaria.connPool.api.tssc;

import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.HisuServiceFldTagDef;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.socket.HisuCommWithHsm;
import java.util.ResourceBundle;

/**
 * Client for the TSSC card-script transactions. Each call builds one request (appID, a 9-character
 * transaction code, a 3-character field count, then tagged fields) and sends it over a new
 * HisuCommWithHsm. loadConfigType decides which of the fields below supply the connection
 * settings.
 */
public class HisuTSSCAPI {
	//////////////////////////////////////////////////////////////////////////
	private String confFile;
	private ResourceBundle resourceBundle;
	/**
	 * Must be set before any call. Every method runs appID.length(), so a null appID throws
	 * NullPointerException before anything is sent.
	 */
	private String appID=null;
	/**
	 * 1 uses resourceBundle, 2 uses ip/port, 3 uses the arrays, and any other value (including the
	 * default 0) uses confFile.
	 */
	private int loadConfigType=0;
	private String ip;
	private int port;
	private int connTimeOut;	
	private int hsmMsgLen;				
	/**
	 * connNum and connType are passed only when loadConfigType is 2 or 3.
	 */
	private int connNum = 10;		//预留链接个数
	private int connType = 1;		//预留链接方式
	/**
	 * For loadConfigType 3 the host count is taken from ipArray.length, so ipArray must be
	 * non-null.
	 */
	private String[] ipArray;
	private int[] portArray;
	private int[] hsmMsgLenArray;
	//////////////////////////////////////////////////////////////////////////
	/**
	 * 校验ARQC并生成ARPC
	 * @param designID 设计ID
	 * @param nodeID 结点ID
	 * @param keyModelID 密钥管理模式
	 * @param keyIndex 密钥索引值
	 * @param UDKGene UDK长度标识
	 * @param SKGene SK长度标识
	 * @param dataToARQC ARQC运算数据
	 * @param ARQC ARQC
	 * @param ARC ARC
	 * @return ARPC
	 * @throws Exception
	 */
	public HisuTSSCAPIResult verifyARQCThenGenARPC(String designID,String nodeID,String keyModelID,
			                                       String keyIndex,String UDKGene,String SKGene,
			                                       String dataToARQC,String ARQC,String ARC)throws Exception{

		HisuTSSCAPIResult result=new HisuTSSCAPIResult();
        HisuServiceFldPack fldPack=new HisuServiceFldPack();   
        String packageBuf=new String();
		int offset=0;
		String tmpBuf;		
		//包头：appID
		packageBuf+=appID;
		offset+=appID.length();
		//交易代码：000019021
		packageBuf+="000019021";
		offset+=9;
		//包体
		//包体字段个数
		if(dataToARQC!=null && dataToARQC.length()>0)
		{
			//含ARQC运算数据，共9个字段
			packageBuf+=(fldPack.printCStyle(3,9));
			offset+=3;	
		}
		else
		{
			//不含ARQC运算数据，共8个字段
			packageBuf+=(fldPack.printCStyle(3,8));
			offset+=3;			
		}
		//包体字段
		//designID字段
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;		
		//nodeID字段
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;	
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;	
		//keyModelID字段
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;		
		//keyIndex字段
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex, keyIndex, keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;		
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//UDKGene字段
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagUDKGene, UDKGene, UDKGene.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;		
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//SKGene字段
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagSKGene, SKGene, SKGene.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;		
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//dataToARQC字段
		if(dataToARQC!=null && dataToARQC.length()>0)
		{
			//仅在提供ARQC运算数据时加入
			tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDataToARQC, dataToARQC, dataToARQC.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf+=tmpBuf;					
			offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;			
		}
		//ARQC字段
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagARQC, ARQC, ARQC.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;				
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//ARC字段
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagARC, ARC, ARC.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;				
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//转为GBK字节
		byte[] bitPackageBuf=new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);

		HisuCommWithHsm comm=null;	
		// A new connection object is built on every call. Its settings come from whichever source
		// loadConfigType selects.
		if(loadConfigType==1)
		{
			comm=new HisuCommWithHsm(resourceBundle);
		}
		else if(loadConfigType==2)
		{
			comm=new HisuCommWithHsm(ip,port,hsmMsgLen,connTimeOut,connNum,connType);
		}
		else if(loadConfigType==3)
		{
			comm=new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum, connType);
		}
		else //默认使用配置文件
		{
			comm=new HisuCommWithHsm(confFile);
		}
		MyTcpIPResult ret=comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
        // A positive return code is treated as the response length and is passed to
        // readFldFromStr. On zero or negative the output field stays unset.
        if(ret.getRetCode()>0)
        {
        	String retdata;
        	retdata=fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(),HisuServiceFldTagDef.conPackFldTagARPC);
        	result.setARPC(retdata);
   		}   
        // errCode holds the raw return code, which is positive on success. Callers should test for
        // >0, not ==0.
        result.setErrCode(ret.getRetCode());
        result.setErrMsg(ret.getRetErrMsg());	
		return result;
	}	
	//////////////////////////////////////////////////////////////////////////
	/**
	 * 加密脚本数据
	 * @param designID 设计ID
	 * @param nodeID 结点ID
	 * @param keyModelID 密钥管理模式
	 * @param keyIndex 密钥索引值 
	 * @param UDKGene UDK长度标识
	 * @param SKGene SK长度标识
	 * @param encMode 加密模式
	 * @param IV 初始化向量
	 * @param plainText 加密数据
	 * @return cipherText 加密后的数据
	 * @throws Exception
	 */
	public HisuTSSCAPIResult encryptICCScript(String designID,String nodeID,String keyModelID,String keyIndex,
                                              String UDKGene,String SKGene,int encMode,String IV,String plainText)throws Exception{
		
		HisuTSSCAPIResult result=new HisuTSSCAPIResult();
        HisuServiceFldPack fldPack=new HisuServiceFldPack();  
        String strEncMode=new String();
        String packageBuf=new String();
		int offset=0;
		String tmpBuf;		
		//包头：appID
		packageBuf+=appID;
		offset+=appID.length();
		//交易代码：000019031
		packageBuf+="000019031";
		offset+=9;
		//包体
		//包体字段个数
		packageBuf+=(fldPack.printCStyle(3,8));
		offset+=3;				
		//包体字段
		//designID字段
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;		
		//nodeID字段
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;	
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;	
		//keyModelID字段
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;		
		//keyIndex字段
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex, keyIndex, keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;		
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;		
		//UDKGene字段
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagUDKGene, UDKGene, UDKGene.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;		
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//SKGene字段
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagSKGene, SKGene, SKGene.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;		
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//encMode字段
		strEncMode=fldPack.printCStyle(1, encMode);
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagEncMode, strEncMode, strEncMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;		
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;			
		//IV字段
		if(IV!=null && IV.length()>0)
		{
			tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagIV, IV, IV.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf+=tmpBuf;		
			offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;					
		}				
		//plainText字段
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagPlainText, plainText, plainText.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;		
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//转为GBK字节
		byte[] bitPackageBuf=new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);

		HisuCommWithHsm comm=null;	
		if(loadConfigType==1)
		{
			comm=new HisuCommWithHsm(resourceBundle);
		}
		else if(loadConfigType==2)
		{
			comm=new HisuCommWithHsm(ip,port,hsmMsgLen,connTimeOut,connNum,connType);
		}
		else if(loadConfigType==3)
		{
			comm=new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum, connType);
		}
		else //默认使用配置文件
		{
			comm=new HisuCommWithHsm(confFile);
		}
		MyTcpIPResult ret=comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
        // The cipher text is read only when the return code is positive. Otherwise only errCode
        // and errMsg are meaningful.
        if(ret.getRetCode()>0)
        {    
        	String retdata;
        	retdata=fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(),HisuServiceFldTagDef.conPackFldTagCipherText);
        	result.setCipherText(retdata);
   		}
        result.setErrCode(ret.getRetCode());
        result.setErrMsg(ret.getRetErrMsg());		
		return result;
	}	
	//////////////////////////////////////////////////////////////////////////
	/**
	 * 生成脚本MAC
	 * @param designID 设计ID
	 * @param nodeID 结点ID
	 * @param keyModelID 密钥管理模式
	 * @param keyIndex 密钥索引值 
	 * @param UDKGene UDK长度标识
	 * @param SKGene SK长度标识
	 * @param encMode 加密模式
	 * @param IV 初始化向量
	 * @param dataToMAC 计算MAC的数据
	 * @return MAC
	 * @throws Exception
	 */
	public HisuTSSCAPIResult genICCScriptMAC(String designID,String nodeID,String keyModelID,String keyIndex,
             String UDKGene,String SKGene,int encMode,String IV,String dataToMAC)throws Exception{
		
		HisuTSSCAPIResult result=new HisuTSSCAPIResult();
        HisuServiceFldPack fldPack=new HisuServiceFldPack();  
        String strEncMode=new String();
        String packageBuf=new String();
		int offset=0;
		String tmpBuf;
		//包头：appID
		packageBuf+=appID;
		offset+=appID.length();
		//交易代码：000019041
		packageBuf+="000019041";
		offset+=9;
		//包体
		//包体字段个数
		if(IV!=null && IV.length()>0)
		{
			//含IV，共9个字段
			packageBuf+=(fldPack.printCStyle(3,9));
			offset+=3;			
		}
		else
		{
			//不含IV，共8个字段
			packageBuf+=(fldPack.printCStyle(3,8));
			offset+=3;				
		}
		//包体字段
		//designID字段
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;		
		//nodeID字段
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;	
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;	
		//keyModelID字段
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;		
		//keyIndex字段
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex, keyIndex, keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;		
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;		
		//UDKGene字段
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagUDKGene, UDKGene, UDKGene.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;		
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//SKGene字段
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagSKGene, SKGene, SKGene.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;		
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//encMode字段
		strEncMode=fldPack.printCStyle(1, encMode);
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagEncMode, strEncMode, strEncMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;		
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;			
		//IV字段
		if(IV!=null && IV.length()>0)
		{
			tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagIV, IV, IV.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf+=tmpBuf;		
			offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;					
		}				
		//dataToMAC字段
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDataToMAC, dataToMAC, dataToMAC.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;		
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//转为GBK字节
		byte[] bitPackageBuf=new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);

		HisuCommWithHsm comm=null;	
		if(loadConfigType==1)
		{
			comm=new HisuCommWithHsm(resourceBundle);
		}
		else if(loadConfigType==2)
		{
			comm=new HisuCommWithHsm(ip,port,hsmMsgLen,connTimeOut,connNum,connType);
		}
		else if(loadConfigType==3)
		{
			comm=new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum, connType);
		}
		else //默认使用配置文件
		{
			comm=new HisuCommWithHsm(confFile);
		}
		MyTcpIPResult ret=comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
        // The MAC is read only when the return code is positive. Otherwise only errCode and errMsg
        // are meaningful.
        if(ret.getRetCode()>0)
        {
        	String retdata;
        	retdata=fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(),HisuServiceFldTagDef.conPackFldTagMAC);
        	result.setMAC(retdata);
        }   
        result.setErrCode(ret.getRetCode());
        result.setErrMsg(ret.getRetErrMsg());		        
		return result;
	}	
	//////////////////////////////////////////////////////////////////////////
}
