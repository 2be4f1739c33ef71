package cn.landaria.connPool.api.tssc;
import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.HisuServiceFldTagDef;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.socket.HisuCommWithHsm;
import java.util.ResourceBundle;

/**
 * Builds tagged-field request packages for the HSM service and sends each through a new
 * HisuCommWithHsm. The connection source is chosen by loadConfigType.
 */
public class HisuTSSCAPI 
{
	private String confFile;
	private ResourceBundle resourceBundle;
	private String appID ;
	/**
	 * 1 uses resourceBundle, 2 uses ip/port/hsmMsgLen/connTimeOut, 3 uses the three arrays, and
	 * any other value uses confFile. The default 0 therefore reads confFile.
	 */
	private int loadConfigType=0;
	private String ip;
	private int port;
	private int connTimeOut;
	private int hsmMsgLen;
	
	/**
	 * connNum and connType reach HisuCommWithHsm only when loadConfigType is 2 or 3.
	 */
	private int connNum=10;
	private int connType=1;
	
	/**
	 * These are read only when loadConfigType is 3. ipArray.length is passed as the entry count,
	 * so portArray and hsmMsgLenArray are indexed against that length.
	 */
	private String[] ipArray ; 
	private int[] portArray ; 
	private int[] hsmMsgLenArray ; 
	
	
	/**
     * 将文件密钥转往转加密机专用密钥
     * @param designID  文件密钥点阵
     * @param nodeID    文件密钥节点
     * @param keyModelID 文件密钥密钥模型ID
     * @param keyIndex  文件密钥密钥序号
     * @param UDKGene   文件密钥用户分散因子
     * @param SKGene    文件密钥会话密钥分散因子
     * @param SKMode    文件密钥会话密钥模式
     * @param srcMode   文件密钥加密算法
     * @param srcIV     原始密钥加密向量
     * @param cipherText 文件密钥密文
     * @param designID01 特殊密钥点阵
     * @param nodeID01   特殊密钥节点
     * @param keyModelID01   特殊密钥密钥模型ID
     * @param keyIndex01    特殊密钥密钥序号
     * @param UDKGene01     特殊密钥用户分散因子
     * @param SKGene01     特殊密钥会话密钥分散因子
     * @param SKMode01     特殊密钥会话密钥模式
     * @param dstMode   TEK加密算法
     * @param dstIV    TEK加密向量
     * @return
     * @throws Exception 任何错误均抛出一个异常
     */
    public HisuTSSCAPIResult  universalEncryptFromSessionKeyAToKeyB(
        String designID,
        String nodeID,
        String keyModelID,
        String keyIndex,
        String UDKGene,
        String SKGene,
        String SKMode,
        String srcMode,
        String srcIV,
        String cipherText,
        String  designID01,
        String   nodeID01,
        String   keyModelID01,
        String    keyIndex01,
        String     UDKGene01,
        String     SKGene01,
        String    SKMode01,
        String   dstMode,
        String    dstIV
    )throws Exception
    {
    	HisuTSSCAPIResult result=new HisuTSSCAPIResult();
		HisuServiceFldPack  fldPack=new HisuServiceFldPack();
		String tmpBuf = "";
		String packageBuf = new String() ;
		int offset=0;
		
		// Header layout: appID, then the 9-character service code, then the field count as 3
		// characters. offset advances by 9 and 3 to match.
		packageBuf=packageBuf +appID ;
		offset+=appID.length();
		packageBuf=packageBuf+"000002561";
		offset+=9;
		// 19 is the number of fields appended below: 10 for the file key and 9 for the special key
		// and destination. Adding or removing a field means changing this count.
		packageBuf=packageBuf+fldPack.printCStyle(3, 19);
		offset+=3;
		tmpBuf ="";

		// Every parameter must be non-null, since getBytes is called on each one. A null throws
		// NullPointerException before anything is sent. The length passed is the byte count in
		// HisuDataCharacterSet's charset, not the character count.
		tmpBuf=fldPack.putFldIntoStrAllowBlank(HisuServiceFldTagDef.conPackFldTagDesignID, designID,designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf=packageBuf+tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf=fldPack.putFldIntoStrAllowBlank(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID,nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf=packageBuf+tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf=fldPack.putFldIntoStrAllowBlank(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf=packageBuf+tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf=fldPack.putFldIntoStrAllowBlank(HisuServiceFldTagDef.conPackFldTagKeyIndex, keyIndex,keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf=packageBuf+tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf=fldPack.putFldIntoStrAllowBlank(HisuServiceFldTagDef.conPackFldTagUDKGene, UDKGene,UDKGene.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf=packageBuf+tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf=fldPack.putFldIntoStrAllowBlank(HisuServiceFldTagDef.conPackFldTagSKGene, SKGene,SKGene.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf=packageBuf+tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf=fldPack.putFldIntoStrAllowBlank(HisuServiceFldTagDef.conPackFldTagSKMode, SKMode,SKMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf=packageBuf+tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf=fldPack.putFldIntoStrAllowBlank(HisuServiceFldTagDef.conPackFldTagSrcMode, srcMode,srcMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf=packageBuf+tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf=fldPack.putFldIntoStrAllowBlank(HisuServiceFldTagDef.conPackFldTagSrcIV, srcIV,srcIV.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf=packageBuf+tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf=fldPack.putFldIntoStrAllowBlank(HisuServiceFldTagDef.conPackFldTagCipherText, cipherText,cipherText.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf=packageBuf+tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf=fldPack.putFldIntoStrAllowBlank(HisuServiceFldTagDef.conPackFldTagDesignID01, designID01,designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf=packageBuf+tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf=fldPack.putFldIntoStrAllowBlank(HisuServiceFldTagDef.confPackFldTagNodeID01, nodeID01,nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf=packageBuf+tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf=fldPack.putFldIntoStrAllowBlank(HisuServiceFldTagDef.conPackFldTabKeyModelID01, keyModelID01,keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf=packageBuf+tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf=fldPack.putFldIntoStrAllowBlank(HisuServiceFldTagDef.conPackFldTagKeyIndex01, keyIndex01,keyIndex01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf=packageBuf+tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf=fldPack.putFldIntoStrAllowBlank(HisuServiceFldTagDef.conPackFldTagUDKGene01, UDKGene01,UDKGene01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf=packageBuf+tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf=fldPack.putFldIntoStrAllowBlank(HisuServiceFldTagDef.conPackFldTagSKGene01, SKGene01,SKGene01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf=packageBuf+tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf=fldPack.putFldIntoStrAllowBlank(HisuServiceFldTagDef.conPackFldTagSKMode01, SKMode01,SKMode01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf=packageBuf+tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf=fldPack.putFldIntoStrAllowBlank(HisuServiceFldTagDef.conPackFldTagDstMode, dstMode,dstMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf=packageBuf+tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf=fldPack.putFldIntoStrAllowBlank(HisuServiceFldTagDef.conPackFldTagDstIV, dstIV,dstIV.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf=packageBuf+tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//通讯
		HisuCommWithHsm comm =null;
		// A new HisuCommWithHsm is built on every call from whichever configuration loadConfigType
		// selects.
		if(loadConfigType==1){//表示从resourceBundle来配置
			comm=new HisuCommWithHsm(resourceBundle);
		}else if(loadConfigType==2){//表示从ip,port,hsmMsgLen,connTimeOut来配置
			comm=new HisuCommWithHsm(ip,port,hsmMsgLen,connTimeOut,connNum,connType);
		}else if(loadConfigType==3){
			comm=new HisuCommWithHsm(ipArray,portArray,hsmMsgLenArray,ipArray.length,connTimeOut,connNum,connType);
		}
		else{
			
			comm=new HisuCommWithHsm(confFile);
		}
		// The bytes sent are GBK-encoded, but field lengths above were counted in
		// HisuDataCharacterSet's charset. The two agree only when that charset encodes the values
		// to the same bytes.
		byte[] bitPackageBuf=new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
		
		MyTcpIPResult ret=comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
	
		// A positive retCode is passed to readFldFromStr as the response length. Otherwise
		// cipherText stays unset and only errCode and errMsg carry the outcome.
		if(ret.getRetCode()>0){
			String respCipherText = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagCipherText);
			result.setCipherText(respCipherText);
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}
	
	 /*通用加解密
     */
    /**
     * 用会话密钥加密数据
     * 将加密明文数据，获取到的加密密文，告诉明文加密、密文解密对称性算法相关配置选项，以及算法相关参数，如算法IV。
     * @param designID  密钥点阵
     * @param nodeID    节点
     * @param keyModelID 密钥模型ID
     * @param keyIndex  密钥序号
     * @param UDKGene   密钥用户分散因子 16进制表示
     * @param SKGene    密钥会话密钥分散因子 16进制表示
     * @param encMode   加密算法
     * @param IV        IV算法向量
     * @param plainText  明文
     * @return
     * @throws Exception 任何错误均抛出一个异常
     */
    public  HisuTSSCAPIResult universalEncryptDataBySessionKey(
         String designID,
         String nodeID,
         String keyModelID,
         String keyIndex,
         String UDKGene,
         String SKGene,
         String encMode, //算法
         String IV,
         String plainText
    )throws Exception
    {
    	
    	HisuTSSCAPIResult result =new HisuTSSCAPIResult();
		HisuServiceFldPack  fldPack=new HisuServiceFldPack();
		String tmpBuf = "";
		String packageBuf = new String() ;
		int offset=0;
		
		packageBuf=packageBuf +appID ;
		offset+=appID.length();
		// This service code differs from the one in universalEncryptFromSessionKeyAToKeyB. The
		// header layout is the same.
		packageBuf=packageBuf+"000002491";
		offset+=9;
		//按加密算法确定字段数, 01和03需带IV
		if("01".equals(encMode) || "03".equals(encMode)){
			 // The count covers designID, nodeID, keyModelID, keyIndex, UDKGene, SKGene, encMode
			 // and plainText, giving 8. The IV field makes it 9. It must stay in step with the IV
			 // condition further down.
			 packageBuf=packageBuf+fldPack.printCStyle(3, 9);
		}else{
			 packageBuf=packageBuf+fldPack.printCStyle(3, 8);
		}
		offset+=3;
		// putFldIntoStr is used here instead of the AllowBlank variant. That is why empty UDKGene
		// and SKGene are written by hand below rather than through this call.
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID,designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf=packageBuf+tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID,nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf=packageBuf+tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf=packageBuf+tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex, keyIndex,keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf=packageBuf+tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//UDKGene可选
		if(UDKGene.length()!=0){
			tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagUDKGene, UDKGene,UDKGene.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf=packageBuf+tmpBuf;
			offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		}else{
			// Hand-built empty field: the tag length as 4 characters, the tag, then a length of 0
			// as 4 characters, with no value bytes following.
			packageBuf=packageBuf+fldPack.printCStyle(4, HisuServiceFldTagDef.conPackFldTagUDKGene.length())
			                  +HisuServiceFldTagDef.conPackFldTagUDKGene
			                  +fldPack.printCStyle(4, 0)
			                  +UDKGene;
		}
		
		//SKGene可选
		if(SKGene.length()!=0){
			tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagSKGene, SKGene,SKGene.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf=packageBuf+tmpBuf;
			offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		}else{
			// Same empty-field layout as UDKGene. SKGene must also be non-null.
			packageBuf=packageBuf+fldPack.printCStyle(4, HisuServiceFldTagDef.conPackFldTagSKGene.length())
		                      +HisuServiceFldTagDef.conPackFldTagSKGene
		                      +fldPack.printCStyle(4, 0)
		                      +SKGene;
		}
		
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagEncMode, encMode,encMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf=packageBuf+tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// IV is read only for modes "01" and "03". For any other encMode it is not touched and may
		// be null.
		if("01".equals(encMode) || "03".equals(encMode)){
			tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagIV, IV,IV.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf=packageBuf+tmpBuf;
			offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		}
		
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagPlainText, plainText,plainText.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf=packageBuf+tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//通讯
		byte[] bitPackageBuf=new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
		
		// Here the package is encoded before the connection is chosen. The order has no effect,
		// since neither step depends on the other.
		HisuCommWithHsm comm =null;
		if(loadConfigType==1){//表示从resourceBundle来配置
			comm=new HisuCommWithHsm(resourceBundle);
		}else if(loadConfigType==2){//表示从ip,port,hsmMsgLen,connTimeOut来配置
			comm=new HisuCommWithHsm(ip,port,hsmMsgLen,connTimeOut,connNum,connType);
		}else if(loadConfigType==3){
			comm=new HisuCommWithHsm(ipArray,portArray,hsmMsgLenArray,ipArray.length,connTimeOut,connNum,connType);
		}else{
			comm=new HisuCommWithHsm(confFile);
		}
		
		MyTcpIPResult ret=comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		
		// errCode is copied even when retCode is zero or negative. cipherText is set only for a
		// positive retCode.
		result.setErrCode(ret.getRetCode());
		if(ret.getRetCode()>0){
			String cipherText = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagCipherText);
			result.setCipherText(cipherText);
		}
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;	
    }

}
