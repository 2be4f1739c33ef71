package cn.landaria.connPool.api.tssc;
import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.HisuServiceFldTagDef;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.socket.HisuCommWithHsm;
import java.util.ResourceBundle;

/**
 * <p>
 * description: 可信服务管理系统客户端JAVA版本API<br>
 */
public class HisuTSSCAPI {
  private String confFile;
  private ResourceBundle resourceBundle;
  private String appID;
  private int loadConfigType = 0;
  private String ip;
  private int port;
  private int connTimeOut;
  private int hsmMsgLen;
  /**
   * These defaults reach only the single-host and host-array constructors, types 2 and 3.
   */
  private int connNum = 10;
  private int connType = 1;
  private String[] ipArray;
  private int[] portArray;
  private int[] hsmMsgLenArray;
  
  /**
   * 终端信息同步及密钥激活接口
   * 本接口完成TIC采集的卡设备、受理终端等设备信息及加密信息同步到系统。同步完成后，可通过密钥激活接口活体特定终端的主密、工作密钥。
   * @param designID
   * @param nodeModelID
   * @param nodeID
   * @param keyModelID
   * @param designID01
   * @param nodeID01
   * @param keyModelID01
   * @param keyIndex
   * @param branchID
   * @return
   * @throws Exception
   */
  public HisuTSSCAPIResult synchTermInfoAndActiveKey(
      String designID,
      String nodeModelID,
      String nodeID,
      String keyModelID,
      String designID01,
      String nodeID01,
      String keyModelID01,
      String keyIndex,
      String branchID) throws Exception {
    HisuTSSCAPIResult result = new HisuTSSCAPIResult();
    HisuServiceFldPack fldPack = new HisuServiceFldPack();
    String packageBuf = new String();
    int offset = 0;
    // The request starts with appID, then a 9-character service code, then the field count, then
    // the tagged fields. appID must not be null, because appID.length() would throw.
    packageBuf += appID;
    offset += appID.length();
    packageBuf += "000011871";
    offset += 9;    
    // This is the field count sent in the header. It starts at 4 for the fields that are always
    // packed: designID, nodeModelID, nodeID and branchID. It grows by one for each optional value
    // that is non-null and non-empty, so passing only keyModelID gives 5. Each increment must use
    // the same test as its putFldIntoStr block below, or the count will not match the fields that
    // follow.
    int len=4;
    //2	厂商应用设计ID	designID	varchar2	50	N	用于收单系统与其他机构的交易隔离
    //3	节点型号ID	nodeModelID	varchar2	50	N	
    //4	节点ID	nodeID	varchar2	50	Y	用于收单系统与其他机构的交易隔离。
//当注册设备类型为密码机，本域可为空                   
    //5	主密钥模型ID	keyModelID	varchar2	50	Y	不填表示跳过此次密钥激活
    if (keyModelID!=null&&keyModelID.length()>0)
    	len++;
    //6	厂商应用设计ID	designID01	varchar2	50	Y	可为空
    if (designID01!=null&&designID01.length()>0)
    	len++;
    //7	节点ID	nodeID01	varchar2	50	Y	可为空
    if (nodeID01!=null&&nodeID01.length()>0)
    	len++;
    //8	主密钥模型ID	keyModelID01	varchar2	50	Y	不填表示跳过此次密钥激活
    if (keyModelID01!=null&&keyModelID01.length()>0)
    	len++;
    //9	KEY索引	keyIndex	varchar2	10	Y	主密钥加密时使用的Key索引，缺省0
    if (keyIndex!=null&&keyIndex.length()>0)
    	len++;
    //1	应用ID	appID	varchar2	10	N	全局唯一
    packageBuf += fldPack.printCStyle(3, len);
    // offset counts the field count as 3 characters wide.
    offset += 3;    
    String tmpBuf;
    // Each field carries its value length in bytes of the HisuDataCharacterSet charset, not in
    // chars. A value with multi-byte characters therefore gets a length larger than
    // value.length().
    tmpBuf = fldPack.putFldIntoStr(
        HisuServiceFldTagDef.conPackFldTagDesignID, 
        designID,
        designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
    packageBuf += tmpBuf;
    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length; 

    tmpBuf = fldPack.putFldIntoStr(
        HisuServiceFldTagDef.confPackFldTagNodeModelID, 
        nodeModelID,
        nodeModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
    packageBuf += tmpBuf;
    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length; 

    // nodeID is packed unconditionally, so even where the table allows it to be empty it must be
    // passed as "" rather than null. getBytes on null throws NullPointerException.
    tmpBuf = fldPack.putFldIntoStr(
        HisuServiceFldTagDef.confPackFldTagNodeID, 
        nodeID,
        nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
    packageBuf += tmpBuf;
    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;	

    if (keyModelID!=null&&keyModelID.length()>0){
    	tmpBuf = fldPack.putFldIntoStr(
	        HisuServiceFldTagDef.conPackFldTabKeyModelID, 
	        keyModelID,
	        keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
	    packageBuf += tmpBuf;
	    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;      
    }
    
    if (designID01!=null&&designID01.length()>0){
    	tmpBuf = fldPack.putFldIntoStr(
	        HisuServiceFldTagDef.conPackFldTagDesignID01, 
	        designID01,
	        designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
	    packageBuf += tmpBuf;
	    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;      
    }
    
    if (nodeID01!=null&&nodeID01.length()>0){
    	tmpBuf = fldPack.putFldIntoStr(
	        HisuServiceFldTagDef.confPackFldTagNodeID01, 
	        nodeID01,
	        nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
	    packageBuf += tmpBuf;
	    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;      
    }
    
    if (keyModelID01!=null&&keyModelID01.length()>0){
    	tmpBuf = fldPack.putFldIntoStr(
	        HisuServiceFldTagDef.conPackFldTabKeyModelID01, 
	        keyModelID01,
	        keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
	    packageBuf += tmpBuf;
	    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;      
    }
    
    if (keyIndex!=null&&keyIndex.length()>0){
    	tmpBuf = fldPack.putFldIntoStr(
	        HisuServiceFldTagDef.conPackFldTagKeyIndex, 
	        keyIndex,
	        keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
	    packageBuf += tmpBuf;
	    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;      
    }
    
    // branchID has no row in the table above, but it is always packed and is one of the initial 4
    // in the count. It must not be null.
    tmpBuf = fldPack.putFldIntoStr(
        HisuServiceFldTagDef.conPackFldTagBranchID, 
        branchID,
        branchID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
    packageBuf += tmpBuf;
    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;	        
    
    // The request is encoded as GBK, while field lengths were measured with HisuDataCharacterSet.
    // For non-ASCII values both charsets must give the same byte counts, or the lengths inside the
    // fields will not match the bytes sent.
    byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
    System.arraycopy(packageBuf.getBytes("GBK"), 0, 
        bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
    HisuCommWithHsm comm = null;
    // loadConfigType picks the connection source. 1 uses resourceBundle, 2 uses a single ip and
    // port, and 3 uses the parallel arrays with ipArray.length as the host count. Any other value,
    // including the default 0, uses confFile. A new HisuCommWithHsm is built on every call.
    if(loadConfigType == 1){
      comm = new HisuCommWithHsm(resourceBundle);
    }else if(loadConfigType == 2){
      comm = new HisuCommWithHsm(ip,port,hsmMsgLen,connTimeOut,connNum,connType);
    }else if(loadConfigType == 3){
      comm = new HisuCommWithHsm(ipArray,portArray,hsmMsgLenArray,ipArray.length,connTimeOut,connNum,connType);
    }else{
      comm = new HisuCommWithHsm(confFile);
    }
    
    MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(
        bitPackageBuf,bitPackageBuf.length);
    // Only the return code and message are passed back. No response fields are read for this
    // service.
    result.setErrCode(ret.getRetCode());
    result.setErrMsg(ret.getRetErrMsg());
    return result;
  }	  
  
  /**
   * PIN随机化处理
   * 对PIN进行机器无感知确保数据的随机化
   * @param designID
   * @param nodeID
   * @param keyModelID
   * @param lenOfKeyValue
   * @param encMode
   * @param accNo
   * @return
   * @throws Exception
   */
  public HisuTSSCAPIResult stochasticpPIN(
	      String designID,
	      String nodeID,
	      String keyModelID,
	      String lenOfKeyValue,
	      String encMode,
	      String accNo) throws Exception {
	    HisuTSSCAPIResult result = new HisuTSSCAPIResult();
	    HisuServiceFldPack fldPack = new HisuServiceFldPack();
	    String packageBuf = new String();
	    int offset = 0;
	    packageBuf += appID;
	    offset += appID.length();
	    packageBuf += "000040151";
	    offset += 9;    
	    // All six fields are packed unconditionally, and each value is measured with getBytes
	    // first, so none may be null.
	    int len=6;
	    //2	厂商应用设计ID	designID		50	N	
	    //3	节点ID	nodeID		50	N	
	    //4	主密钥模型ID	keyModelID		50	N	
	    //5	密钥长度	lenOfKeyValue		50	N	数字 取值8/16 明文密钥长度
	    //6	加密方案	encMode		1	N	0 客户分支行自己加密
			//															1 加密机加密 客户以随机化后的明文PIN数据
	    //7	账号	accNo		50	N	卡号或账号
	    //1	应用ID	appID	varchar2	10	N	全局唯一
	    packageBuf += fldPack.printCStyle(3, len);
	    offset += 3;    
	    String tmpBuf;
	    tmpBuf = fldPack.putFldIntoStr(
	        HisuServiceFldTagDef.conPackFldTagDesignID, 
	        designID,
	        designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
	    packageBuf += tmpBuf;
	    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length; 

	    tmpBuf = fldPack.putFldIntoStr(
	        HisuServiceFldTagDef.confPackFldTagNodeID, 
	        nodeID,
	        nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
	    packageBuf += tmpBuf;
	    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length; 

	    tmpBuf = fldPack.putFldIntoStr(
	        HisuServiceFldTagDef.conPackFldTabKeyModelID, 
	        keyModelID,
	        keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
	    packageBuf += tmpBuf;
	    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

	    tmpBuf = fldPack.putFldIntoStr(
	        HisuServiceFldTagDef.conPackFldTagLenOfKeyValue, 
	        lenOfKeyValue,
	        lenOfKeyValue.getBytes(HisuDataCharacterSet.getCharSetName()).length);
	    packageBuf += tmpBuf;
	    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

	    tmpBuf = fldPack.putFldIntoStr(
	        HisuServiceFldTagDef.conPackFldTagEncMode, 
	        encMode,
	        encMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
	    packageBuf += tmpBuf;
	    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
	    
	    tmpBuf = fldPack.putFldIntoStr(
	        HisuServiceFldTagDef.conPackFldTagAccNo, 
	        accNo,
	        accNo.getBytes(HisuDataCharacterSet.getCharSetName()).length);
	    packageBuf += tmpBuf;
	    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;	        
	        
	    byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
	    System.arraycopy(packageBuf.getBytes("GBK"), 0, 
	        bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
	    HisuCommWithHsm comm = null;
	    if(loadConfigType == 1){
	      comm = new HisuCommWithHsm(resourceBundle);
	    }else if(loadConfigType == 2){
	      comm = new HisuCommWithHsm(ip,port,hsmMsgLen,connTimeOut,connNum,connType);
	    }else if(loadConfigType == 3){
	      comm = new HisuCommWithHsm(ipArray,portArray,hsmMsgLenArray,ipArray.length,connTimeOut,connNum,connType);
	    }else{
	      comm = new HisuCommWithHsm(confFile);
	    }
	    
	    MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(
	        bitPackageBuf,bitPackageBuf.length);
	    result.setErrCode(ret.getRetCode());
	    // Response fields are parsed only when the return code is positive, and that code is also
	    // passed as the length of retStr. On zero or a negative code, cipherText and dstCipherText
	    // stay unset and only errCode and errMsg are filled.
	    if(ret.getRetCode()>0){
		    String cipherText = fldPack.readFldFromStr(
		    		ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagCipherText);
		    result.setCipherText(cipherText);
		    String dstCipherText = fldPack.readFldFromStr(
		    		ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagDstCipherText);
		    result.setDstCipherText(dstCipherText);
	    }
	    result.setErrMsg(ret.getRetErrMsg());
	    return result;
	  }
  
  /**
   * PIN验证
   * 	本接口用于验证PIN是否正确。
   * @param designID
   * @param nodeID
   * @param keyModelID
   * @param dstCipherText
   * @param encMode
   * @param accNo
   * @param lenOfKeyValue
   * @param cipherText
   * @return
   * @throws Exception
   */
  public HisuTSSCAPIResult verifyPin(
	      String designID,
	      String nodeID,
	      String keyModelID,
	      String dstCipherText,
	      String encMode,
	      String accNo,
	      String lenOfKeyValue,
	      String cipherText) throws Exception {
	    HisuTSSCAPIResult result = new HisuTSSCAPIResult();
	    HisuServiceFldPack fldPack = new HisuServiceFldPack();
	    String packageBuf = new String();
	    int offset = 0;
	    packageBuf += appID;
	    offset += appID.length();
	    packageBuf += "000040161";
	    offset += 9;    
	    // All eight fields are packed unconditionally. The table describes cipherText as possibly
	    // empty, but it must still be passed, as "" when absent. It is then sent as an empty field
	    // and still counted in the 8.
	    int len=8;
	    //2	厂商应用设计ID	designID		50	N	
	    //3	节点ID	nodeID		50	N	
	    //4	主密钥模型ID	keyModelID		50	N	
	    //5	密钥长度	lenOfKeyValue		50	N	数字 取值8/16 明文密钥长度
	    //6	加密方案	encMode		1	N	0 客户分支行自己加密
			//															1 加密机加密 客户以随机化后的明文PIN数据
	    //7	账号	accNo		50	N	卡号或账号
	    //8	PIN数据	cipherText		50	N 可为空，空时则由小机验证由dstCipherText数据  加密机加密时为新PIN数据密文
	    //9	密文数据保存Key Index	dstCipherText		50	N 新PIN数据的密文密钥保存于小机的Key Index
	    //1	应用ID	appID	varchar2	10	N	全局唯一
	    packageBuf += fldPack.printCStyle(3, len);
	    offset += 3;    
	    String tmpBuf;
	    tmpBuf = fldPack.putFldIntoStr(
	        HisuServiceFldTagDef.conPackFldTagDesignID, 
	        designID,
	        designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
	    packageBuf += tmpBuf;
	    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length; 

	    tmpBuf = fldPack.putFldIntoStr(
	        HisuServiceFldTagDef.confPackFldTagNodeID, 
	        nodeID,
	        nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
	    packageBuf += tmpBuf;
	    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length; 

	    tmpBuf = fldPack.putFldIntoStr(
	        HisuServiceFldTagDef.conPackFldTabKeyModelID, 
	        keyModelID,
	        keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
	    packageBuf += tmpBuf;
	    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
	    
	    // Packing order follows these calls, not the numbering in the table above. dstCipherText
	    // goes fourth, and lenOfKeyValue and cipherText come last.
	    tmpBuf = fldPack.putFldIntoStr(
	        HisuServiceFldTagDef.conPackFldTagDstCipherText, 
	        dstCipherText,
	        dstCipherText.getBytes(HisuDataCharacterSet.getCharSetName()).length);
	    packageBuf += tmpBuf;
	    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
	    
	    tmpBuf = fldPack.putFldIntoStr(
	        HisuServiceFldTagDef.conPackFldTagEncMode, 
	        encMode,
	        encMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
	    packageBuf += tmpBuf;
	    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
	    
	    tmpBuf = fldPack.putFldIntoStr(
	        HisuServiceFldTagDef.conPackFldTagAccNo, 
	        accNo,
	        accNo.getBytes(HisuDataCharacterSet.getCharSetName()).length);
	    packageBuf += tmpBuf;
	    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
	    
	    tmpBuf = fldPack.putFldIntoStr(
	        HisuServiceFldTagDef.conPackFldTagLenOfKeyValue, 
	        lenOfKeyValue,
	        lenOfKeyValue.getBytes(HisuDataCharacterSet.getCharSetName()).length);
	    packageBuf += tmpBuf;
	    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
	    
	    tmpBuf = fldPack.putFldIntoStr(
	        HisuServiceFldTagDef.conPackFldTagCipherText, 
	        cipherText,
	        cipherText.getBytes(HisuDataCharacterSet.getCharSetName()).length);
	    packageBuf += tmpBuf;
	    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;	        
	        
	    byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
	    System.arraycopy(packageBuf.getBytes("GBK"), 0, 
	        bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
	    HisuCommWithHsm comm = null;
	    if(loadConfigType == 1){
	      comm = new HisuCommWithHsm(resourceBundle);
	    }else if(loadConfigType == 2){
	      comm = new HisuCommWithHsm(ip,port,hsmMsgLen,connTimeOut,connNum,connType);
	    }else if(loadConfigType == 3){
	      comm = new HisuCommWithHsm(ipArray,portArray,hsmMsgLenArray,ipArray.length,connTimeOut,connNum,connType);
	    }else{
	      comm = new HisuCommWithHsm(confFile);
	    }
	    
	    MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(
	        bitPackageBuf,bitPackageBuf.length);
	    result.setErrCode(ret.getRetCode());
	    result.setErrMsg(ret.getRetErrMsg());
	    return result;
	  }  
  /**
   * PIN信息获取
   * 	成功时返回PIN数据密文（cipherText）。
   * @param designID
   * @param nodeID
   * @param keyModelID
   * @param dstCipherText
   * @param encMode
   * @param accNo
   * @return
   * @throws Exception
   */
  public HisuTSSCAPIResult inferPIN(
	      String designID,
	      String nodeID,
	      String keyModelID,
	      String dstCipherText,
	      String encMode,
	      String accNo) throws Exception {
	    HisuTSSCAPIResult result = new HisuTSSCAPIResult();
	    HisuServiceFldPack fldPack = new HisuServiceFldPack();
	    String packageBuf = new String();
	    int offset = 0;
	    packageBuf += appID;
	    offset += appID.length();
	    packageBuf += "000040171";
	    offset += 9;    
	    // All six fields are required and packed unconditionally. Here dstCipherText is sent in
	    // the fourth position, after keyModelID.
	    int len=6;
	    //2	厂商应用设计ID	designID		50	N	
	    //3	节点ID	nodeID		50	N	
	    //4	主密钥模型ID	keyModelID		50	N	
	    //5	PIN数据	dstCipherText		50	N Key Index
	    //6	加密方案	encMode		1	N	0 客户分支行自己加密
			//															1 加密机加密 客户以随机化后的明文PIN数据
	    //7	账号	accNo		50	N	卡号或账号
	    //1	应用ID	appID	varchar2	10	N	全局唯一
	    packageBuf += fldPack.printCStyle(3, len);
	    offset += 3;    
	    String tmpBuf;
	    tmpBuf = fldPack.putFldIntoStr(
	        HisuServiceFldTagDef.conPackFldTagDesignID, 
	        designID,
	        designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
	    packageBuf += tmpBuf;
	    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length; 

	    tmpBuf = fldPack.putFldIntoStr(
	        HisuServiceFldTagDef.confPackFldTagNodeID, 
	        nodeID,
	        nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
	    packageBuf += tmpBuf;
	    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length; 

	    tmpBuf = fldPack.putFldIntoStr(
	        HisuServiceFldTagDef.conPackFldTabKeyModelID, 
	        keyModelID,
	        keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
	    packageBuf += tmpBuf;
	    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
	    
	    tmpBuf = fldPack.putFldIntoStr(
	        HisuServiceFldTagDef.conPackFldTagDstCipherText, 
	        dstCipherText,
	        dstCipherText.getBytes(HisuDataCharacterSet.getCharSetName()).length);
	    packageBuf += tmpBuf;
	    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
	    
	    tmpBuf = fldPack.putFldIntoStr(
	        HisuServiceFldTagDef.conPackFldTagEncMode, 
	        encMode,
	        encMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
	    packageBuf += tmpBuf;
	    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
	    
	    tmpBuf = fldPack.putFldIntoStr(
	        HisuServiceFldTagDef.conPackFldTagAccNo, 
	        accNo,
	        accNo.getBytes(HisuDataCharacterSet.getCharSetName()).length);
	    packageBuf += tmpBuf;
	    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;	        
	        
	    byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
	    System.arraycopy(packageBuf.getBytes("GBK"), 0, 
	        bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
	    HisuCommWithHsm comm = null;
	    if(loadConfigType == 1){
	      comm = new HisuCommWithHsm(resourceBundle);
	    }else if(loadConfigType == 2){
	      comm = new HisuCommWithHsm(ip,port,hsmMsgLen,connTimeOut,connNum,connType);
	    }else if(loadConfigType == 3){
	      comm = new HisuCommWithHsm(ipArray,portArray,hsmMsgLenArray,ipArray.length,connTimeOut,connNum,connType);
	    }else{
	      comm = new HisuCommWithHsm(confFile);
	    }
	    
	    MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(
	        bitPackageBuf,bitPackageBuf.length);
	    result.setErrCode(ret.getRetCode());
	    // Only cipherText is read back, and only when the return code is positive. Otherwise it
	    // stays unset.
	    if(ret.getRetCode()>0){
		    String cipherText = fldPack.readFldFromStr(
		    		ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagCipherText);
		    result.setCipherText(cipherText);
	    }
	    result.setErrMsg(ret.getRetErrMsg());
	    return result;
	  }
  

  /**
   * 以固定的A卡参数调用fnAuthenA进行认证
   * @param expires
   * @param certExpires
   * @param plaintext
   * @return
   * @throws Exception
   */
  public HisuTSSCAPIResult fnAuthenACard(
      String ExtFlag,
      String MsgVerFlag,
      String expires,
      String certExpires,
      String plaintext) throws Exception {
    HisuTSSCAPIResult result = new HisuTSSCAPIResult();
    // The A-card identifiers are fixed literals here. The length passed is plaintext.length(), a
    // count of UTF-16 chars rather than the charset byte count used when packing fields elsewhere
    // in this class. plaintext must not be null.
    result = this.fnAuthenA("", "", "SZT", "ACard-TX", "XKMC","SZT", "ACard-CZ", "XKMC", "", "", "",expires, certExpires, plaintext, plaintext.length(),"");
    return result;
  }
  

}
