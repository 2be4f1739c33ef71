package cn.landaria.connPool.api.soms;

import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.HisuServiceFldTagDef;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.socket.HisuCommWithHsm;

import java.util.ResourceBundle;

/**
 * Builds request packets for the DP key operations, sends them through the
 * HSM communication object, and fills a result object from the reply.
 */
public class HisuSOMSAPIForDP {
    private String confFile; 
    private ResourceBundle resourceBundle; 
    private String appID;
    /**
     * Only 1, 2 and 3 select a constructor; any other value falls through to the confFile
     * constructor.
     */
    private int loadConfigType = 0; //0初始化按文件路径  1按ResourceBundle  2从参数中传入  3从参数中传入多组地址
    private String serverIP;
    private int    serverPort;
    private int    timeOut;
    private int    hsmMsgLen;
    /**
     * connNum and connType are passed only in modes 2 and 3; the other modes ignore these
     * defaults.
     */
    private int    connNum     = 10;
    private int    connType    = 1;
    
    private String[] ipArray; 
    private int[] portArray; 
    private int[] hsmMsgLenArray;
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
    public HisuSOMSAPIResultForDP universalEncryptFromSessionKeyAToKeyB( 
    	String  designID  , String  nodeID  , String  keyModelID  , String  keyIndex    ,
    	String  UDKGene   , String  SKGene  , String  SKMode      , String  srcMode      ,
    	String  srcIV     , String  cipherText, String  designID01   , String  nodeID01 , 
    	String  keyModelID01, String  keyIndex01, String  UDKGene01 , String  SKGene01    , 
    	String  SKMode01    , String  dstMode   , String  dstIV ) throws Exception{
    	
    	HisuSOMSAPIResultForDP result = new HisuSOMSAPIResultForDP();
        HisuServiceFldPack fldPack = new HisuServiceFldPack();
        String packageBuf = new String("");
        //记录已写入的长度
        int offset = 0; 
        
        // This is a fixed 9-character ID for this operation, written right after appID and ahead
        // of the field count.
        String subTranID = "000002561";
        
        // appID must be set before any call. A null appID is appended as the text "null" and then
        // throws at length() on the next line.
        packageBuf += appID;
        offset += appID.length();
        
        packageBuf += subTranID;
        offset += subTranID.length();
        
        // Writes the field count as 3 characters. The 19 must match the number of fields appended
        // below, so adding or dropping a field means changing it too.
        packageBuf += fldPack.printCStyle(3, 19);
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
        // A new communication object is built on every call. Only 1, 2 and 3 are tested; every
        // other value, including the default 0, uses the confFile constructor.
        if(loadConfigType == 1) {
	    	comm = new HisuCommWithHsm(resourceBundle);
	    }else if(loadConfigType == 2){
	    	comm = new HisuCommWithHsm(serverIP,serverPort, hsmMsgLen, timeOut, connNum, connType);
	    }else if(loadConfigType == 3){
	    	// ipArray.length is passed as the address count, so ipArray must not be null when
	    	// loadConfigType is 3.
	    	comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, timeOut, connNum, connType);
	    } else{
	    	comm = new HisuCommWithHsm(confFile);
	    }
		
        // The packet is encoded in GBK, while the field lengths above were measured in
        // HisuDataCharacterSet's charset. The lengths written into the packet stay correct only
        // while both give the same byte counts for the data.
        byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,bitPackageBuf.length);
		
        // A positive return code is taken as the reply length and passed to readFldFromStr. On
        // zero or a negative code no field is read and cipherText stays unset.
        if(ret.getRetCode() > 0) { 
        	String respCipherText = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagCipherText);
        	result.setCipherText(respCipherText);
        }
        // The error code and message are set on every path, so errCode is the value to test before
        // using cipherText.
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
    public HisuSOMSAPIResultForDP universalCalculateDataMACByAllSessionKey( 
    	String  designID  , String  nodeID  , String  keyModelID  , String  keyIndex    ,
    	String  UDKGene   , String  SKGene  , String  SKMode      , String  IV      ,
    	byte[]  dataToMAC ) throws Exception{
    	// Each call builds its own result, field packer and packet, so no request state is kept in
    	// the object between calls.
    	HisuSOMSAPIResultForDP result = new HisuSOMSAPIResultForDP();
        HisuServiceFldPack fldPack = new HisuServiceFldPack();
        String packageBuf = new String("");
        //记录已写入的长度
        int offset = 0; 
        
        String subTranID = "000002571";
        
        packageBuf += appID;
        offset += appID.length();
        
        packageBuf += subTranID;
        offset += subTranID.length();
        
        // Nine fields follow: seven key fields, the IV, and the binary data field. The count must
        // change if any of them is added or removed.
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
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        
        //二进制数据字段，接在文本部分之后
        byte[] tmpBitBuf = fldPack.putBitFldIntoStr(HisuServiceFldTagDef.conPackFldTagDataToMAC,dataToMAC ,dataToMAC.length);
        // offset grows by the whole encoded binary field, tag included, not just by
        // dataToMAC.length.
        offset += tmpBitBuf.length;
        // The text part is encoded in GBK and the binary field is copied after it unchanged, so
        // the dataToMAC bytes never pass through a charset.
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
		
		// The length sent is offset, not bitPackageBuf.length. offset counts appID and subTranID
		// in characters but the fields in bytes, so the two agree only when appID is single-byte
		// and the field charset gives the same byte counts as GBK. For example, appID "AB" gives 2
		// + 9 + 3 = 14 before the first field.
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
    public HisuSOMSAPIResultForDP universalApplyKeyByZMK(
        	String  designID  	,String  nodeID  		,String  keyModelID  	,String  keyIndex    ,
        	String  designID01  ,String  nodeID01   	,String  keyModelID01  	,String  keyIndex01  ) throws Exception{
    	// This method writes eight fields and reads two, keyValue and checkValue, from a positive
    	// reply.
    	HisuSOMSAPIResultForDP result = new HisuSOMSAPIResultForDP();
        HisuServiceFldPack fldPack = new HisuServiceFldPack();
        String packageBuf = new String("");
        //记录已写入的长度
        int offset = 0; 
        
        String subTranID = "000002581";
        
        packageBuf += appID;
        offset += appID.length();
        
        packageBuf += subTranID;
        offset += subTranID.length();
        
        // Eight fields follow: four for the key-generation side and four for the key-application
        // side. All of them go through putFldIntoStr rather than the AllowBlank variant.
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
		
        // This request has no binary field, so the String packet is passed directly instead of a
        // byte array.
        MyTcpIPResult ret = comm.commWithHsmIn2BytesLen(packageBuf);
        
        // keyValue and checkValue are both read from the same reply, and only when the return code
        // is positive. Otherwise both stay unset and only errCode and errMsg are filled.
        if(ret.getRetCode() > 0) { 
        	String keyValue = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagKeyValue);
        	result.setKeyValue(keyValue);
        	
        	String checkValue = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagCheckValue);
        	result.setCheckValue(checkValue);
        }
        result.setErrCode(ret.getRetCode());
        result.setErrMsg(ret.getRetErrMsg());
        return result; 
    }
}
