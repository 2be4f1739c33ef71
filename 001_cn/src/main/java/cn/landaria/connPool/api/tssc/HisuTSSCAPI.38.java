package cn.landaria.connPool.api.tssc;
import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.HisuServiceFldTagDef;
import cn.landaria.connPool.commons.HisuStrFunGrp;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.socket.HisuCommWithHsm;
import cn.landaria.connPool.socket.HisuCommWithHsmForSZT;
import java.util.ResourceBundle;

/**
 * Each call builds one service package of tagged fields, headed by appID, a 9-character function
 * code and a 3-digit field count. The package is sent to the HSM over a connection chosen by
 * loadConfigType, and the reply fields are copied into a HisuTSSCAPIResult.
 */
public class HisuTSSCAPI {
	private String confFile 		= null;
	private ResourceBundle resourceBundle	= null;
	private String appID;

	/**
	 * Only 1, 2 and 3 select other sources. Every other value, including the default 0, uses
	 * confFile.
	 */
	private int loadConfigType 		= 0;		//0=从配置文件获取配置信息; 1=传入ResourceBundle
												//2=传入加密机IP,PORT参数
												//3=传入加密机IP,PORT数组参数
	private String ip;
    private int port;
    private int connTimeOut;
    private int hsmMsgLen;
    private int connNum = 10;
    private int connType = 1;
    private String[] ipArray;
    private int[] portArray;
    private int[] hsmMsgLenArray;	
	/**
	 * 用途:	用一个已知的密钥加密另一个密钥
	 * @param designID				加密密钥业务密钥索引
	 * @param nodeID				加密密钥节点号
	 * @param keyModelID			加密密钥索引
	 * @param kekDispData   		加密密钥数据分散因子（HEX）
	 * @param designID01			被加密密钥业务密钥索引
	 * @param nodeID01				被加密密钥节点号
	 * @param keyModelID01			被加密密钥索引
	 * @param dispData				密钥数据分散因子( HEX )		
	 * @param lenKeyHead			密钥头信息长度
	 * @param keyHead				密钥头信息
	 * @param extendAlg				扩展算法
	 * @param lenKeyTail			密钥尾信息长度
	 * @param keyTail				密钥尾信息
	 * @param lenCmdHead			命令头信息长度
	 * @param cmdHead				命令头信息
	 * @param lenRand				随机数长度
	 * @param randData				随机数
	 * @param IV					初始向量
	 * @return						成功代码=加密密钥数据，加密数据MAC；失败代码
	 * @exception Exception						抛出异常
	 */
	public HisuTSSCAPIResult EncyptByExportKey(String designID, String nodeID, String keyModelID, String kekDispData,
			 String designID01, String nodeID01, String keyModelID01, String dispData, int lenKeyHead, String keyHead,
			 String extendAlg, int lenKeyTail, String keyTail, int lenCmdHead, String cmdHead, int lenRand,
			 String randData, String IV) throws Exception{ 
		
	
		HisuTSSCAPIResult result			= new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack 			= new HisuServiceFldPack();	
		String 	packageBuf			= new String();
		int 	offset = 0;
		// appID must be non-null because appID.length() throws otherwise. Every String argument
		// must likewise be non-null, including ones meant to be sent empty, since each is read
		// with length() or getBytes().
		packageBuf += appID;
		offset += appID.length();
		packageBuf += "000040141";
		offset += 9;
		
		String tmpBuf = "";
		
		// The declared field count must equal the fields appended below: 18, with empty ones
		// included. Adding or removing a field means changing this number.
		packageBuf += fldPack.printCStyle(3,18);//field number
		offset +=3;
		
		// The length passed is the byte length in the configured charset, not the character count.
		// The two differ for multi-byte text.
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID,designID , designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, 
									   nodeID,nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		if(kekDispData.length() != 0){
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyDispData,kekDispData,kekDispData.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf; 
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		}else{
			// An empty value is still sent, as the tag with a zero value length written by hand,
			// and it still counts toward the 18 fields.
			packageBuf += fldPack.printCStyle(4,HisuServiceFldTagDef.conPackFldTagKeyDispData.length()) 
				+              HisuServiceFldTagDef.conPackFldTagKeyDispData
			           +       fldPack.printCStyle(4,0) 
			           +       kekDispData;
		}
	
		// The length fields are sent as decimal text and are never compared with keyHead, keyTail,
		// cmdHead or randData. The caller must keep each pair consistent.
		tmpBuf = fldPack.putFldIntoStr("lenKeyHead",lenKeyHead+"",(lenKeyHead+"").getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
	
		if(keyHead.length() != 0){
			tmpBuf = fldPack.putFldIntoStr("keyHead",keyHead,keyHead.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf; 
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		}else{
			packageBuf += fldPack.printCStyle(4,"keyHead".length()) 
				+              "keyHead"
			           +       fldPack.printCStyle(4,0) 
			           +       keyHead;			
		}		
		
		if(extendAlg.length() != 0){
			tmpBuf = fldPack.putFldIntoStr("extendAlg",extendAlg,extendAlg.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf; 
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;	
		}else{
			packageBuf += fldPack.printCStyle(4,"extendAlg".length()) 
				+              "extendAlg"
			           +       fldPack.printCStyle(4,0) 
			           +       extendAlg;
		}		
		if(new String(lenKeyTail+"").length() != 0){
		tmpBuf = fldPack.putFldIntoStr("lenKeyTail",lenKeyTail+"",(lenKeyTail+"").getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		}else{
			packageBuf += fldPack.printCStyle(4,"lenKeyTail".length()) 
				+              "lenKeyTail"
			           +       fldPack.printCStyle(4,0) 
			           +       lenKeyTail;
		}
		
		if(keyTail.length() != 0){
			tmpBuf = fldPack.putFldIntoStr("keyTail",keyTail,keyTail.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf; 
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		}else{
			packageBuf += fldPack.printCStyle(4,"keyTail".length()) 
				+              "keyTail"
			           +       fldPack.printCStyle(4,0) 
			           +       keyTail;			
		}		
		
		tmpBuf = fldPack.putFldIntoStr("lenCmdHead",new String(lenCmdHead+""),(lenCmdHead+"").getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		if(cmdHead.length() != 0){
			tmpBuf = fldPack.putFldIntoStr("cmdHead",cmdHead,cmdHead.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf; 
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		}else{
			packageBuf += fldPack.printCStyle(4,"cmdHead".length()) 
				+              "cmdHead"
			           +       fldPack.printCStyle(4,0) 
			           +       cmdHead;			
		}			
		
		tmpBuf = fldPack.putFldIntoStr("lenRand",new Integer(lenRand).toString(),new Integer(lenRand).toString().getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		if(randData.length() != 0){
			tmpBuf = fldPack.putFldIntoStr("randData",randData,randData.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf; 
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		}else{
			packageBuf += fldPack.printCStyle(4,"randData".length()) 
				+              "randData"
			           +       fldPack.printCStyle(4,0) 
			           +       randData;			
		}

		tmpBuf = fldPack.putFldIntoStr("IV",IV,IV.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID01,designID01,designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;	

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID01,nodeID01,nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;		
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID01,keyModelID01,keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;	
		
		if(dispData.length() != 0){
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDispData,dispData,dispData.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf; 
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		}else{
			packageBuf += fldPack.printCStyle(4,HisuServiceFldTagDef.conPackFldTagDispData.length()) 
				+              HisuServiceFldTagDef.conPackFldTagDispData
			           +       fldPack.printCStyle(4,0) 
			           +       dispData;
		}	
		// Field lengths were counted with HisuDataCharacterSet's charset, but the package is sent
		// as GBK. Every value must encode to the same number of bytes in both, or the declared
		// lengths will not match the bytes sent.
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"),0,bitPackageBuf,0,packageBuf.getBytes("GBK").length);
		
		// A new connection object is built on every call. Any loadConfigType other than 1, 2 or 3
		// falls back to confFile. Type 3 takes its count from ipArray, so ipArray must be
		// non-null.
		HisuCommWithHsm comm = null;
		if(loadConfigType == 1){
			comm = new HisuCommWithHsm(resourceBundle);
		}else if(loadConfigType == 2){
			comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut,connNum,connType);
		}else if(loadConfigType == 3){
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut,connNum,connType);
		}else{
      	   comm = new HisuCommWithHsm(confFile);
		}
		
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		result.setErrCode(ret.getRetCode());	
		// Fields are read only for a positive return code. The code is also handed to
		// readFldFromStr as the reply length.
		if(ret.getRetCode()>0){
			String cipherText = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),HisuServiceFldTagDef.conPackFldTagCipherText);
			result.setProperties("cipherText", cipherText);
			
			String MAC = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),"MAC");				
			result.setProperties("MAC", MAC);
		}
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}

	/**
	 * 用途:	用专用密钥进行杂凑运算后做RSA私钥签名
	 * @param designID			业务密钥索引
	 * @param nodeID			密钥节点号
	 * @param keyModelID		密钥索引
	 * @param index				加密机内密钥索引，小于0时走业务报文方式
	 * @param digestMode		数据杂凑方式
	 * @param lenOfsignData 	签名数据长度 
	 * @param signData			待签名数据(hex) 
	 * @return                   签名数据(hex)
	 * @exception Exception		
	 */
	public HisuTSSCAPIResult rsaGenSignBySpecVK(String designID, String nodeID, String keyModelID, int index,
			int digestMode, int lenOfsignData, String signData) throws Exception{
		HisuTSSCAPIResult result			= new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack 			= new HisuServiceFldPack();	

		String 	packageBuf			= new String();
		int 	offset = 0;
		String  hsmApp = "";
		// A non-negative index selects a raw HSM command on the key at that index, and designID,
		// nodeID, keyModelID and digestMode are then not sent. A negative index builds a business
		// package with function code 000015031 instead.
		if(index >= 0)
		{
			hsmApp = "TMZF";
		}else{
        	packageBuf += appID;
        	offset += appID.length();
			packageBuf += "000015031";
			offset += 9;
			// The count 5 matches the designID, nodeID, keyModelID, digestMode and signData fields
			// appended in the else branch below.
			packageBuf += fldPack.printCStyle(3,5);
			offset += 3;
		}
        String tmpBuf = "";

        byte[] bitPackageBuf =null;
        if(hsmApp.equals("TMZF"))
		{
				String digest = new String();
//--被签数据，前加SHA-1 DigestInfo前缀
				digest = "3021300906052B0E03021A05000414" + signData;
				byte[] bcdCipher = HisuStrFunGrp.aschex_to_bcdhex(digest);
				// The key index is written 2 wide.
				String strIndex = fldPack.printCStyle(2,index);
				// The 30 added hex characters are the 15-byte DigestInfo prefix, so the length is
				// in bytes of prefix plus data. For example, lenOfsignData 40 (a 20-byte SHA-1
				// hash in hex) gives (40+30)/2 = 35. lenOfsignData must be the hex-character
				// length of signData.
				String strlenOfsignData = fldPack.printCStyle(4,(lenOfsignData+30)/2);
				packageBuf = "371"+strIndex +strlenOfsignData;
        	    // The command header is "371" plus a 2-wide index plus a 4-wide length, which is
        	    // the 9 counted here. offset is still 0 on this path, so with the 35-byte example
        	    // the buffer is 44 bytes.
        	    offset += 9 + bcdCipher.length;
    	        bitPackageBuf = new byte[offset];
	            System.arraycopy(packageBuf.getBytes("GBK"),0,bitPackageBuf,0,packageBuf.getBytes("GBK").length);
	            System.arraycopy(bcdCipher,0,bitPackageBuf,packageBuf.getBytes("GBK").length,bcdCipher.length);
		}else{
	//--业务密钥索引
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID,designID,designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);	
			packageBuf += tmpBuf; 
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
	
	//--密钥节点号
	    	tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID,nodeID,nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf; 
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

	//-- 密钥索引	
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID,
										keyModelID,keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf; 
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
	//--杂凑方式
			String strDigestMode = String.valueOf(digestMode);
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDigestMode,strDigestMode,strDigestMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf; 
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
	
	//--待签名数据	
			byte[] bitBuf = fldPack.putBitFldIntoStr("signData",HisuStrFunGrp.aschex_to_bcdhex(signData),HisuStrFunGrp.aschex_to_bcdhex(signData).length);
			bitPackageBuf = new byte[packageBuf.getBytes("GBK").length + bitBuf.length];
			System.arraycopy(packageBuf.getBytes("GBK"),0,bitPackageBuf,0,packageBuf.getBytes("GBK").length);
			System.arraycopy(bitBuf,0,bitPackageBuf,packageBuf.getBytes("GBK").length,bitBuf.length);
		}

		if(hsmApp.equals("TMZF"))
		{
			HisuCommWithHsmForSZT comm = null;
			// This path ignores loadConfigType and the configured port. It always connects to the
			// ip field on port 28888, so ip, hsmMsgLen and the timeout fields must be set even
			// when another config type is in use.
			comm = new HisuCommWithHsmForSZT(ip,28888, hsmMsgLen, connTimeOut,connNum,connType);
			MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytesForJCE(bitPackageBuf.length,bitPackageBuf);
			result.setErrCode(ret.getRetCode());
			if(ret.getRetCode()>=0){
				String sign = new String();
				// The first 16 characters of the reply are skipped and the rest is taken as the
				// signature. A reply shorter than 16 characters throws here.
				sign = ret.getRetStr().substring(16);
			    System.out.println("amount = [" + sign + "]" );
				result.setProperties("sign", sign);
			}
			result.setErrMsg(ret.getRetErrMsg());
			return result;
 		}
		else{
			HisuCommWithHsm comm = null;
			if(loadConfigType == 1){
				comm = new HisuCommWithHsm(resourceBundle);
			}else if(loadConfigType == 2){
	    		comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut,connNum,connType);
			}else if(loadConfigType == 3){
	    		comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut,connNum,connType);
			}else{
		               comm = new HisuCommWithHsm(confFile);
		    }
			MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,bitPackageBuf.length);
			result.setErrCode(ret.getRetCode());
			// Unlike the other methods, a zero return code is also treated as success here before
			// the sign field is read.
			if(ret.getRetCode()>=0){
				String sign = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),HisuServiceFldTagDef.conPackFldTagSign);
				result.setProperties("sign", sign);
			}
			result.setErrMsg(ret.getRetErrMsg());	
	
			return result;
		}
		
	}

	/**
	 * 用途 ：导出公钥操作
	 * @param designID		业务密钥索引
	 * @param nodeID		密钥节点号
 	 * @param keyModelID	密钥索引
	 * @return				导出的公钥
	 * @exception Exception	抛出异常	
	 */
	public HisuTSSCAPIResult hisuSZBANKExpPK(String designID, String nodeID, String keyModelID) throws Exception{ 
		HisuTSSCAPIResult result			= new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack 			= new HisuServiceFldPack();	

		//组织导出公钥报文

		String 	packageBuf			= new String();
		int 	offset = 0;
		packageBuf += appID;
		offset += appID.length();
			// The function code and the field count of 3 below go together with the three
			// key-locating fields appended next.
			packageBuf += "000040181";
			offset += 9;
		
		String tmpBuf = "";


		packageBuf += fldPack.printCStyle(3,3);
		offset += 3;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID,designID , designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
	
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, 
					   nodeID,nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
	
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID,
							keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;		
	
	    byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
	    System.arraycopy(packageBuf.getBytes("GBK"),0,bitPackageBuf,0,packageBuf.getBytes("GBK").length);

		HisuCommWithHsm comm = null;
		if(loadConfigType == 1){
			comm = new HisuCommWithHsm(resourceBundle);
		}else if(loadConfigType == 2){
    		comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut,connNum,connType);
		}else if(loadConfigType == 3){
    		comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut,connNum,connType);
		}else{
	               comm = new HisuCommWithHsm(confFile);
	    }

		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,bitPackageBuf.length);
		result.setErrCode(ret.getRetCode());
		if(ret.getRetCode()>0){
			String pk = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),HisuServiceFldTagDef.conPackFldTagPK);
			result.setProperties("PK", pk);
			
			// 校验值可能不存在，读取失败时忽略
			try{
				String checkValue = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),HisuServiceFldTagDef.conPackFldTagCheckValue);
				result.setCheckValue(checkValue);
			}catch(Exception e){
				
			}
		}
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}
}
