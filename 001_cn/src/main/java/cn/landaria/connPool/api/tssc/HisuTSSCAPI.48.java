package cn.landaria.connPool.api.tssc;

import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.HisuServiceFldTagDef;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.socket.HisuCommWithHsm;
import java.util.ResourceBundle;

/**
 * Builds tagged request messages for the HSM service calls and turns each reply into a
 * HisuTSSCAPIResult. Every call reads the connection fields below, and every call opens its own
 * HisuCommWithHsm.
 */
public class HisuTSSCAPI {

	private String confFile;	
	private ResourceBundle resourceBundle;
	private String appID;
	private int loadConfigType = 0;  //0：从配置文件读取 1：从ResourceBundle读取   2：单个地址 3：多个地址
	private String ip;
	private int port;
	private int connTimeOut;
	private int hsmMsgLen; 
	private int connNum=10;
	private int connType=1;
	
	private String[] ipArray;
	private int[] portArray;
    private int[] hsmMsgLenArray;
  
    /**
     * 功能：数字信封加密密钥提取-----服务码 00090-031
     * @param designID				设计ID		Le2	N
	 * @param nodeID				节点ID		Le2	N
	 * @param keyModelID			密钥模型ID	Le2	N
	 * @param algID					算法标识		Le2	N
	 * @param envelopData	密钥数字信封数据	Le2	N
     */
	public HisuTSSCAPIResult getKeyFromEnvelopedKey(String  designID, 
												    String  nodeID, 
												    String  keyModelID, 
												    String  algID,
												    String  envelopData) throws Exception{
		// Every String argument must be non-null, because each one is measured with getBytes
		// before it is packed. appID must also be set.
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		
		HisuServiceFldPack	fldPack = new HisuServiceFldPack();
		
		String packageBuf = new String();
	    int offset = 0;
	    
	    // appID must be non-null. Concatenation alone would append "null", but the appID.length()
	    // call on the next line throws first.
	    packageBuf += appID; 
	    offset += appID.length();
	    // The service code is nine characters, counted as 3 + 2 + 4 in offset. It comes straight
	    // after appID and before the field count.
	    packageBuf += "000090031"; 
	    offset += (3 + 2 +4);

	    // The count written here must equal the number of fields appended below, which is 5.
	    // Adding or removing a field means changing this number too.
	    packageBuf += fldPack.printCStyle(3, 5); 
	    offset += 3;	    
	    
	    // The length passed is the byte count in HisuDataCharacterSet's charset, not the char
	    // count, so multi-byte text is measured correctly.
	    String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID,
	    		designID,designID.getBytes(HisuDataCharacterSet.getCharSetName()).length); 
	    packageBuf += tmpBuf; 
	    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;  
    
	    tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID,
	    		nodeID,nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length); 
	    packageBuf += tmpBuf; 
	    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;  
    
	    tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID,
	    		keyModelID,keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length); 
	    packageBuf += tmpBuf; 
	    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;  
    
	    tmpBuf = fldPack.putFldIntoStr("algID",
	    		algID,algID.getBytes(HisuDataCharacterSet.getCharSetName()).length); 
	    packageBuf += tmpBuf; 
	    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;  
    
	    tmpBuf = fldPack.putFldIntoStr("envelopedData",
	    		envelopData,envelopData.getBytes(HisuDataCharacterSet.getCharSetName()).length); 
	    packageBuf += tmpBuf; 
	    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;  
    
	    // The whole text message is encoded as GBK before sending.
	    byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
	    System.arraycopy(packageBuf.getBytes("GBK"),0,bitPackageBuf,0,packageBuf.getBytes("GBK").length);
    
	    HisuCommWithHsm comm = null;
		// loadConfigType picks how the connection is built: 1 uses resourceBundle, 2 uses one
		// ip/port, and 3 uses the address arrays. Any other value, including the default 0, falls
		// back to confFile.
		if(loadConfigType==1){
			comm = new HisuCommWithHsm(resourceBundle);
		}else if(loadConfigType==2){
			comm = new HisuCommWithHsm(ip,port,hsmMsgLen,connTimeOut,connNum,connType);
		}else if(loadConfigType==3){
			// ipArray.length is passed as the address count, so ipArray must be non-null in mode
			// 3.
			comm = new HisuCommWithHsm(ipArray,portArray,hsmMsgLenArray,ipArray.length,connTimeOut,connNum,connType);
		}else{
			comm = new HisuCommWithHsm(confFile);
		}
	    MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,bitPackageBuf.length);
	    // Reply fields are parsed only when retCode is positive, and retCode is also passed as the
	    // reply length. errCode and errMsg are copied either way, so callers check errCode; on a
	    // non-positive code no properties are set.
	    if(ret.getRetCode() > 0 ) {  
	    	String keyValue = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),"keyZEKByLMK");
	    	result.setProperties("keyZEKByLMK", keyValue);
	    	String keyAlgID = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),"checkValue");
	    	System.out.println("algID : keyAlgID=" + keyAlgID);
	    	result.setProperties("algID", keyAlgID);
	    }		
	    result.setErrCode(ret.getRetCode());
	    result.setErrMsg(ret.getRetErrMsg());
	    
	    return result;
	    
	}
	
	/**
	 * 功能：加解密-----服务码 0009-0021
	 * @param keyValue		密钥				Lnn	N
	 * @param algID			算法标识			Le2	N
	 * @param inData		输入数据			Le2	N
	 * @param indataLen		输入数据长度 		Le2	N
	 */
	public HisuTSSCAPIResult encDataWithKeyOutside(String  keyValue, 
			  									   String  algID, 
			  								       byte[]  inData, 
			  								       int indataLen) 	throws Exception{
		
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		
		HisuServiceFldPack	fldPack = new HisuServiceFldPack();
		
		String packageBuf = new String();
	    int offset = 0;
	    
	    packageBuf += appID; 
	    offset += appID.length();
	    packageBuf += "000090021"; 
	    offset += (3 + 2 +4);

	    // The count is 4: three text fields plus the binary inData field.
	    packageBuf += fldPack.printCStyle(3, 4); 
	    offset += 3;	    

	    
		String tmpBuf = fldPack.putFldIntoStr("keyZEKByLMK",
									keyValue,keyValue.getBytes(HisuDataCharacterSet.getCharSetName()).length); 
		
		packageBuf += tmpBuf; 
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length; 
		
		// "1" selects encryption. decDataWithKeyOutside sends the same service code and fields
		// with "0".
		tmpBuf = fldPack.putFldIntoStr("Encflag",
					"1","1".getBytes(HisuDataCharacterSet.getCharSetName()).length); 
		
		packageBuf += tmpBuf; 
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;  
		
		tmpBuf = fldPack.putFldIntoStr("algID",
					algID,algID.getBytes(HisuDataCharacterSet.getCharSetName()).length); 
		
		packageBuf += tmpBuf; 
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;  

		// inData stays as raw bytes and never passes through a String, so binary input is not
		// altered by charset conversion. Only indataLen bytes are taken.
		byte[] tmpBitBuf = fldPack.putBitFldIntoStr("inData",inData,indataLen); 
	    
	    offset += indataLen; 	    
	    
	    // The binary field is placed after the GBK text, so inData is always the last field.
	    // Moving a text field after it would need a different assembly.
	    byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length + tmpBitBuf.length];
	    
	    System.arraycopy(packageBuf.getBytes("GBK"),0,bitPackageBuf,0,packageBuf.getBytes("GBK").length);
	    System.arraycopy(tmpBitBuf,0,bitPackageBuf,packageBuf.getBytes("GBK").length,tmpBitBuf.length);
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
	    MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,bitPackageBuf.length);
	    System.out.println(" encDataWithKeyOutside ::"+"ret = [" + ret.getRetCode() + "][" + ret.getRetStr() + "]");
	    int filedLen = 0;
	    // Only outData is read from the reply, and only on a positive retCode.
	    if(ret.getRetCode() > 0 ) {  
	    	String outData = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),"outData");
	    	result.setProperties("outData", outData);
	    }		
	    result.setErrCode(ret.getRetCode());
	    result.setErrMsg(ret.getRetErrMsg());
		
	    return result;
	}
	
	/**
	 * 功能：加解密-----服务码 0009-0021
	 * @param keyValue		密钥				Lnn	N
	 * @param algID			算法标识			Le2	N
	 * @param inData		输入数据			Le2	N
	 * @param indataLen		输入数据长度 		Le2	N
	 */
	public HisuTSSCAPIResult decDataWithKeyOutside(String  keyValue, 
			  									   String  algID, 
			  								       byte[]  inData, 
			  								       int indataLen) 	throws Exception{
		
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		
		HisuServiceFldPack	fldPack = new HisuServiceFldPack();
		
		String packageBuf = new String();
	    int offset = 0;
	    
	    packageBuf += appID; 
	    offset += appID.length();
	    packageBuf += "000090021"; 
	    offset += (3 + 2 +4);

	    // The count is 4: three text fields plus the binary inData field.
	    packageBuf += fldPack.printCStyle(3, 4); 
	    offset += 3;	    

	    
		String tmpBuf = fldPack.putFldIntoStr("keyZEKByLMK",
									keyValue,keyValue.getBytes(HisuDataCharacterSet.getCharSetName()).length); 
		
		packageBuf += tmpBuf; 
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;  
		
		// "0" selects decryption; this is the only request difference from encDataWithKeyOutside.
		tmpBuf = fldPack.putFldIntoStr("Encflag",
					"0","0".getBytes(HisuDataCharacterSet.getCharSetName()).length); 
		
		packageBuf += tmpBuf; 
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;  
		
		tmpBuf = fldPack.putFldIntoStr("algID",
					algID,algID.getBytes(HisuDataCharacterSet.getCharSetName()).length); 
		
		packageBuf += tmpBuf; 
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;  

		// inData stays as raw bytes appended after the text, so binary ciphertext is not altered
		// by charset conversion.
		byte[] tmpBitBuf = fldPack.putBitFldIntoStr("inData",inData,indataLen); 
	    
	    offset += indataLen; 	    
	    
	    byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length + tmpBitBuf.length];
	    
	    System.arraycopy(packageBuf.getBytes("GBK"),0,bitPackageBuf,0,packageBuf.getBytes("GBK").length);
	    System.arraycopy(tmpBitBuf,0,bitPackageBuf,packageBuf.getBytes("GBK").length,tmpBitBuf.length);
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

	    MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,bitPackageBuf.length);
	    // 解密结果不输出到日志
	    System.out.println(" decDataWithKeyOutside ::" + "ret = [" + ret.getRetCode() + "]");
	    int filedLen = 0;
	    // Only outData is read from the reply, and only on a positive retCode.
	    if(ret.getRetCode() > 0 ) {  
	    	String outData = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),"outData");
	    	result.setProperties("outData", outData);
	    }		
	    result.setErrCode(ret.getRetCode());
	    result.setErrMsg(ret.getRetErrMsg());
		
	    return result;
	}
	
	/**
	 * 功能：PIN转加密-----服务码 0003-001
	 * @param designID      设计Id
	 * @param nodeID        节点Id
	 * @param keyModelID    密钥模型Id
	 * @param designID01    目标设计Id
	 * @param nodeID01      目标节点Id
	 * @param keyModelID01  目标密钥模型Id
	 * @param keyByPK       公钥加密的ZEK
	 * @param checkValue    校验值
	 * @param dataByZEK     ZEK加密的数据
	 */
	public HisuTSSCAPIResult transPINFromKeyByPKToZEK(String  designID, 
			 									   String  nodeID, 
			 									   String  keyModelID, 
			 									   String  designID01, 
			 									   String  nodeID01, 
			 									   String  keyModelID01, 
			 									   String  keyByPK, 
			 									   String  checkValue, 
			 									   String  dataByZEK) throws Exception{
		
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		
		HisuServiceFldPack	fldPack = new HisuServiceFldPack();
		
		String packageBuf = new String();
	    int offset = 0;
	    
	    packageBuf += appID; 
	    offset += appID.length();
	    packageBuf += "000003001"; 
	    offset += (3 + 2 + 4);

	    // The count is 9: the source triple, the target triple, then zekByPK, checkValue and
	    // dataByZEK.
	    packageBuf += fldPack.printCStyle(3, 9); 
	    offset += 3;	    
	    
	    String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID,
	    		designID,designID.getBytes(HisuDataCharacterSet.getCharSetName()).length); 
	    packageBuf += tmpBuf; 
	    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;  
    
	    tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID,
	    		nodeID,nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length); 
	    packageBuf += tmpBuf; 
	    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;  
    
	    tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID,
	    		keyModelID,keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length); 
	    packageBuf += tmpBuf; 
	    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;  
    
	    // The target designID01, nodeID01 and keyModelID01 follow the source triple in the same
	    // order. Keep both triples in this sequence.
	    tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID01,
	    		designID01,designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length); 
	    packageBuf += tmpBuf; 
	    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;  
    
	    tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID01,
	    		nodeID01,nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length); 
	    packageBuf += tmpBuf; 
	    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;  
    

	    tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID01,
	    		keyModelID01,keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length); 
	    packageBuf += tmpBuf; 
	    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;  
		    
	    tmpBuf = fldPack.putFldIntoStr("zekByPK",
	    		keyByPK,keyByPK.getBytes(HisuDataCharacterSet.getCharSetName()).length); 
	    packageBuf += tmpBuf; 
	    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;  
    
	    tmpBuf = fldPack.putFldIntoStr("checkValue",
	    		checkValue,checkValue.getBytes(HisuDataCharacterSet.getCharSetName()).length); 
	    packageBuf += tmpBuf; 
	    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;  
    
	    tmpBuf = fldPack.putFldIntoStr("dataByZEK",
	    		dataByZEK,dataByZEK.getBytes(HisuDataCharacterSet.getCharSetName()).length); 
	    packageBuf += tmpBuf; 
	    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;  
    
	    byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
	    System.arraycopy(packageBuf.getBytes("GBK"),0,bitPackageBuf,0,packageBuf.getBytes("GBK").length);
    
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

	    MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,bitPackageBuf.length);
	    if(ret.getRetCode() > 0 ) {  
	    	// Only dataByDstZEK is read from the reply, and only on a positive retCode.
	    	String dataByDstZEK = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),"dataByDstZEK");
	    	result.setProperties("dataByDstZEK", dataByDstZEK);
	    }		
	    result.setErrCode(ret.getRetCode());
	    result.setErrMsg(ret.getRetErrMsg());
	    
	    return result;
	}
	
	/**
	 * 功能：PIN加密保护	-----服务码 0003-051
	 * @param designID      设计Id          Le2	N
	 * @param nodeID        节点Id          Le2	N
	 * @param keyModelID    密钥模型Id      Le2	N
	 * @param pinFormat     PIN格式         Le2	N
	 * @param accNo         用户帐号        Le2	N
	 * @param plainPin    明文PIN值         Le2	N
	 */
	public HisuTSSCAPIResult encryptPinByZPK_ZGC(String  designID, 
			 									   String  nodeID, 
			 									   String  keyModelID, 
			 									   String  pinFormat, 
			 									   String  accNo, 
			 									   String  plainPin)throws Exception{

		
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		
		HisuServiceFldPack	fldPack = new HisuServiceFldPack();
		
		String packageBuf = new String();
	    int offset = 0;
	    
	    packageBuf += appID; 
	    offset += appID.length();
	    packageBuf += "000003051"; 
	    offset += (3 + 2 + 4);

	    // The count is 6: designID, nodeID, keyModelID, pinFormat, accNo and plainPin.
	    packageBuf += fldPack.printCStyle(3, 6); 
	    offset += 3;	    
	    
	    String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID,
	    		designID,designID.getBytes(HisuDataCharacterSet.getCharSetName()).length); 
	    packageBuf += tmpBuf; 
	    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;  
    
	    tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID,
	    		nodeID,nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length); 
	    packageBuf += tmpBuf; 
	    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;  
    
	    tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID,
	    		keyModelID,keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length); 
	    packageBuf += tmpBuf; 
	    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;  
    
		    
	    // pinFormat uses a literal tag name, while the other fields in this call use
	    // HisuServiceFldTagDef constants.
	    tmpBuf = fldPack.putFldIntoStr("pinFormat",
	    		pinFormat,pinFormat.getBytes(HisuDataCharacterSet.getCharSetName()).length); 
	    packageBuf += tmpBuf; 
	    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;  
    
	    tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo,
	    		accNo,accNo.getBytes(HisuDataCharacterSet.getCharSetName()).length); 
	    packageBuf += tmpBuf; 
	    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;  
    
	    tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagPlainPin,
	    		plainPin,plainPin.getBytes(HisuDataCharacterSet.getCharSetName()).length); 
	    packageBuf += tmpBuf; 
	    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;  
    
	    byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
	    System.arraycopy(packageBuf.getBytes("GBK"),0,bitPackageBuf,0,packageBuf.getBytes("GBK").length);
    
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
	    MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,bitPackageBuf.length);
	    if(ret.getRetCode() > 0 ) {  
	    	// The encrypted PIN is returned through setCipherText rather than setProperties,
	    	// unlike the other calls.
	    	String ciperPin = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),HisuServiceFldTagDef.conPackFldTagCiperPin);
	    	result.setCipherText(ciperPin);
	    }
	    
	    result.setErrCode(ret.getRetCode());
	    result.setErrMsg(ret.getRetErrMsg());
	    
	    return result;
	}
}
