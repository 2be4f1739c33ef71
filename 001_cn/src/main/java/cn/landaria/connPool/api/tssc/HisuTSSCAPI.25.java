package cn.landaria.connPool.api.tssc;
import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.HisuServiceFldTagDef;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.socket.HisuCommWithHsm;
import java.util.ResourceBundle;

/**
 * Client for the platform's transaction services. Each call builds one text frame and sends it
 * over a connection chosen by loadConfigType. The frame holds appID, a 9-digit transaction code, a
 * 3-character field count, and then tagged fields in a fixed order.
 */
public class HisuTSSCAPI {

	// 相关配置
	private String confFile;
	/**
	 * Used only when loadConfigType is 1.
	 */
	private ResourceBundle resourceBundle;
	private String appID;
	/**
	 * Selects which of the connection settings below each call uses.
	 */
	private int loadConfigType = 0; // 使用配置文件 0、使用ResourceBundle 1
	// 直接配置 2、多IP设置 3
	// 单IP设置
	private String ip;
	/**
	 * Along with ip, used only when loadConfigType is 2. connTimeOut is also used by type 3.
	 */
	private int port;
	private int connTimeOut;
	private int hsmMsgLen;
	/**
	 * connNum and connType apply only to types 2 and 3.
	 */
	private int connNum = 10;
	private int connType = 1;
	// 多IP设置
	private String[] ipArray;
	/**
	 * Used with ipArray only when loadConfigType is 3. ipArray.length is passed as the host count.
	 */
	private int[] portArray;
	private int[] hsmMsgLenArray;
	/**
	 * 校验IC卡验证值
	 * 
	 * @param designID
	 * @param nodeID
	 * @param keyModelID
	 * @param keyIndex
	 * @param accNo
	 * @param certExpires
	 * @param serviceCode
	 * @param cardVerifyValue
	 * @return
	 * @throws Exception
	 */
	public HisuTSSCAPIResult checkICCardVerifyValue(String designID, String nodeID, String keyModelID, String keyIndex,
			String accNo, String certExpires, String serviceCode, String cardVerifyValue) throws Exception {

		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();

		// 定义变量
		String packageBuf = new String("");
		int offset = 0; // 当前操作偏移量定义

		/*************************** 拼装数据 ***********************************/
		// 报文头
		packageBuf += appID; // 应用标识符
		// A null appID is appended above as the text "null" and then throws NullPointerException
		// here, before anything is sent. Any null string argument fails the same way at its
		// getBytes call.
		offset += appID.length();
		packageBuf += "000004161"; // 交易码
		offset += 9;

		// 拼装57域长度部分
		packageBuf += fldPack.printCStyle(3, 8);
		// The count written just above must equal the number of fields appended below: 8 here, 5
		// in the first signing call and 6 in the other two. With a 4-character appID the header
		// takes 4 + 9 + 3 = 16 characters.
		offset += 3;

		// 拼装57域各数据域
		// 设计标识
		String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID,
				designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		// Each field length is the byte count in HisuDataCharacterSet's charset, not the character
		// count, so multi-byte text is measured in full.
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// 节点标识
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID,
				nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// 密钥模型标识
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,
				keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// 密钥索引
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex, keyIndex,
				keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// 帐号
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo, accNo,
				accNo.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// 卡片有效期
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagCertExpires, certExpires,
				certExpires.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// 服务码
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagServiceCode, serviceCode,
				serviceCode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// 卡片验证值
		tmpBuf = fldPack.putFldIntoStr("CardVerifyValue", cardVerifyValue,
				cardVerifyValue.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// 拼装报文
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		// The frame is sent as GBK bytes, so the length passed to the send call is the GBK byte
		// count, not packageBuf.length().
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);

		// 报文平台交互
		HisuCommWithHsm comm = null;
		// Type 1 uses resourceBundle, 2 the single ip and port fields, 3 the arrays, and any other
		// value, including the default 0, the confFile path. A new HisuCommWithHsm is built on
		// every call.
		if (this.loadConfigType == 1) {
			comm = new HisuCommWithHsm(resourceBundle);
		} else if (this.loadConfigType == 2) {
			comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
		} else if (this.loadConfigType == 3) {
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum,
					connType);
		} else {
			comm = new HisuCommWithHsm(confFile);
		}
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);

		// No reply field is read, so the caller learns the outcome of the check only from the
		// error code and message.
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());

		return result;
	}
	
	/**
	 * 
	 * <p>Description:根据指定的签名密钥进行签名</p>
	 */
	public HisuTSSCAPIResult genSignBySpecVK(String designID, String nodeID, String keyModelID,
			int digestMode, String signData)throws Exception {
		
		HisuTSSCAPIResult result=new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack=new HisuServiceFldPack();
		
		
		//定义变量
        String packageBuf=new String(""); 
        int   offset=0;//当前操作偏移量定义
        
        
        /***************************拼装数据***********************************/
        //报文头
        packageBuf+=this.appID;     //应用标识符  
        offset+=this.appID.length();
        packageBuf+="000015031";   //交易码
        offset+=9;
        
        //拼装57域长度部分
        packageBuf+=fldPack.printCStyle(3,5);
        offset+=3;
        
        //拼装57域各数据域
 //设计标识        
        String tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID,
        		designID,designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf+=tmpBuf;
        offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        
//   节点标识 
        tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID,
                nodeID,nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
       packageBuf+=tmpBuf;
       offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
       
 //密钥模型标识       
       tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID,
               keyModelID,keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
      packageBuf+=tmpBuf;
      offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
      
//      摘要算法标识
      String strDigestMode = String.valueOf(digestMode);
      // digestMode is sent as its decimal text, so 1 becomes the one-character field "1".
      tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDigestMode,strDigestMode,
    		  strDigestMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
      packageBuf+=tmpBuf;
      offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
      
      
//      签名数据	变长	
      tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagSignData,signData
    		  ,signData.getBytes(HisuDataCharacterSet.getCharSetName()).length);
      packageBuf+=tmpBuf;
      offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
      
      
      
      //拼装报文
      byte[] bitPackageBuf=new byte[packageBuf.getBytes("GBK").length];
      System.arraycopy(packageBuf.getBytes("GBK"),0,bitPackageBuf,0,packageBuf.getBytes("GBK").length);
     
      //报文平台交互
      HisuCommWithHsm comm=null;
      if(this.loadConfigType==1){
    	  comm=new HisuCommWithHsm(resourceBundle);
      }else if(this.loadConfigType==2){
    	  comm=new HisuCommWithHsm(ip,port,hsmMsgLen,connTimeOut,connNum,connType);
      }else if(this.loadConfigType==3){
    	  comm=new HisuCommWithHsm(ipArray,portArray,hsmMsgLenArray,ipArray.length,connTimeOut,connNum,connType);
      }else{
    	  comm=new HisuCommWithHsm(confFile);
      }
      MyTcpIPResult ret=comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
	   // Only a positive return code counts as success. Zero or a negative code leaves sign unset,
	   // but the code and message are still copied into the result.
	   if(ret.getRetCode()>0){//返回成功
		   
		   //抽取签名
		   String sign=fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),HisuServiceFldTagDef.conPackFldTagSign);
		   result.setSign(sign);
	   }
	   result.setErrCode(ret.getRetCode());
	   result.setErrMsg(ret.getRetErrMsg());
		
	return result;
}
	
	/**
	 * Uses the same transaction code as the five-argument overload and adds a codingMode field
	 * that carries base64Mode. That extra field raises the field count to 6.
	 */
	public HisuTSSCAPIResult genSignBySpecVK(String designID, String nodeID, String keyModelID,
	        int digestMode, int base64Mode,String signData)throws Exception {
	
	HisuTSSCAPIResult result=new HisuTSSCAPIResult();
	HisuServiceFldPack fldPack=new HisuServiceFldPack();
	
	
	//定义变量
   String packageBuf=new String(""); 
   int   offset=0;//当前操作偏移量定义
   
   
   /***************************拼装数据***********************************/
   //报文头
   packageBuf+=this.appID;     //应用标识符  
   offset+=this.appID.length();
   packageBuf+="000015031";   //交易码
   offset+=9;
   
   //拼装57域长度部分
   packageBuf+=fldPack.printCStyle(3,6);
   offset+=3;
   
   //拼装57域各数据域
	//设计标识        
	String tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID,
			designID,designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
	packageBuf+=tmpBuf;
	offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
	
	//   节点标识 
	tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID,
	        nodeID,nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
	packageBuf+=tmpBuf;
	offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
	
	//密钥模型标识       
	tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID,
	        keyModelID,keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
	packageBuf+=tmpBuf;
	offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
	
	//      摘要算法标识
	String strDigestMode = String.valueOf(digestMode);
	tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDigestMode,strDigestMode,
			strDigestMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
	packageBuf+=tmpBuf;
	offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
	
	//      编码方式
	String strBase64Mode = String.valueOf(base64Mode);
	tmpBuf=fldPack.putFldIntoStr("codingMode",strBase64Mode,
			strBase64Mode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
	packageBuf+=tmpBuf;
	offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
	
	
	//      签名数据	变长	
	tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagSignData,signData
			,signData.getBytes(HisuDataCharacterSet.getCharSetName()).length);
	packageBuf+=tmpBuf;
	offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
	
	
	
   //拼装报文
   byte[] bitPackageBuf=new byte[packageBuf.getBytes("GBK").length];
   System.arraycopy(packageBuf.getBytes("GBK"),0,bitPackageBuf,0,packageBuf.getBytes("GBK").length);
  
   //报文平台交互
   HisuCommWithHsm comm=null;
   if(this.loadConfigType==1){
  	  comm=new HisuCommWithHsm(resourceBundle);
   }else if(this.loadConfigType==2){
  	  comm=new HisuCommWithHsm(ip,port,hsmMsgLen,connTimeOut,connNum,connType);
   }else if(this.loadConfigType==3){
  	  comm=new HisuCommWithHsm(ipArray,portArray,hsmMsgLenArray,ipArray.length,connTimeOut,connNum,connType);
   }else{
  	  comm=new HisuCommWithHsm(confFile);
   }
   MyTcpIPResult ret=comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
   if(ret.getRetCode()>0){//返回成功
		   
		   //抽取签名
		   String sign=fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),HisuServiceFldTagDef.conPackFldTagSign);
		   result.setSign(sign);
	   }
	   result.setErrCode(ret.getRetCode());
	   result.setErrMsg(ret.getRetErrMsg());
		
	return result;
}
	
	
	
	
	/**
	 * 
	 * <p>Description:使用指定的验签密钥验证签名</p>
	 */
	public HisuTSSCAPIResult verifySignBySpecPK(String designID, String nodeID, String keyModelID,
			int digestMode, String signData,String sign)throws Exception {
		
		HisuTSSCAPIResult result=new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack=new HisuServiceFldPack();
		
		
		//定义变量
        String packageBuf=new String(""); 
        int   offset=0;//当前操作偏移量定义
        
        
        /***************************拼装数据***********************************/
        //报文头
        packageBuf+=this.appID;     //应用标识符  
        offset+=this.appID.length();
        packageBuf+="000015041";   //交易码
        offset+=9;
        
        //拼装57域长度部分
        packageBuf+=fldPack.printCStyle(3,6);
        // Six fields are sent: the five signing fields plus the signature to be checked, all under
        // a different transaction code from signing.
        offset+=3;
        
        //拼装57域各数据域
 //设计标识        
        String tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID,
        		designID,designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf+=tmpBuf;
        offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        
//   节点标识 
        tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID,
                nodeID,nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
       packageBuf+=tmpBuf;
       offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
       
 //密钥模型标识       
       tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID,
               keyModelID,keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
      packageBuf+=tmpBuf;
      offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
      
//      摘要算法标识
      String strDigestMode = String.valueOf(digestMode);
      tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDigestMode,strDigestMode,
    		  strDigestMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
      packageBuf+=tmpBuf;
      offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
      
      
//      签名数据	变长	
      tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagSignData,signData
    		  ,signData.getBytes(HisuDataCharacterSet.getCharSetName()).length);
      packageBuf+=tmpBuf;
      offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
      
//      签名	变长
      tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagSign,sign
    		  ,sign.getBytes(HisuDataCharacterSet.getCharSetName()).length);
      packageBuf+=tmpBuf;
      offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
      
      //拼装报文
      byte[] bitPackageBuf=new byte[packageBuf.getBytes("GBK").length];
      System.arraycopy(packageBuf.getBytes("GBK"),0,bitPackageBuf,0,packageBuf.getBytes("GBK").length);
     
      //报文平台交互
      HisuCommWithHsm comm=null;
      if(this.loadConfigType==1){
    	  comm=new HisuCommWithHsm(resourceBundle);
      }else if(this.loadConfigType==2){
    	  comm=new HisuCommWithHsm(ip,port,hsmMsgLen,connTimeOut,connNum,connType);
      }else if(this.loadConfigType==3){
    	  comm=new HisuCommWithHsm(ipArray,portArray,hsmMsgLenArray,ipArray.length,connTimeOut,connNum,connType);
      }else{
    	  comm=new HisuCommWithHsm(confFile);
      }
      MyTcpIPResult ret=comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
	   // The verification outcome reaches the caller only through the error code and message.
	   result.setErrCode(ret.getRetCode());
	   result.setErrMsg(ret.getRetErrMsg());
		
		return result;
	}
	
}
