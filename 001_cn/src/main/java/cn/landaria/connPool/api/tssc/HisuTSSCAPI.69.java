package cn.landaria.connPool.api.tssc;
import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.HisuServiceFldTagDef;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.commons.hashutil.HashArithmetic;
import cn.landaria.connPool.socket.HisuCommWithHsm;
import java.util.ResourceBundle;

/**
 * Each public method builds one tagged field package (appID, a fixed 9-character header, a service
 * code, then named fields) and sends it over the HSM connection pool chosen by loadConfigType.
 */
public class HisuTSSCAPI
{
	private String	confFile;
	private ResourceBundle	resourceBundle;

	//应用ID
	private String	appID;
	//连接池配置信息读取方式
	private int		loadConfigType 	= 0;
	//0--以文件为读取方式
	//1--以内存对象为读取方式
	//2--以单个IP、端口为读取方式
	//3--以IP、端口数组为读取方式


	//连接池配置信息
	private String	ip;
	private int		port;
	private int		connTimeOut;
	private int		hsmMsgLen;
	/**
	 * connNum and connType defaults are used only when loadConfigType is 2 or 3.
	 */
	private int		connNum 	= 10;
	private int		connType 	= 1;

	private String [] ipArray;
	private int [] portArray;
	private int [] hsmMsgLenArray;
	

	/**
	 * 转授权验证P7包
	 * @param designID        用户ID
	 * @param nodeID          节点ID
	 * @param keyModelID      密钥模型ID
	 * @param signData(原文)  用户签名数据
	 * @param PKCS7Msg(密文)  PKCS7Msg
	 * @return HisuTSSCAPIResult
	 */
	public HisuTSSCAPIResult verifyPKCS7MsgNonCert(String designID,String nodeID,String keyModelID,String signData, String PKCS7Msg) throws Exception
	{		
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String packageBuf = new String();
		int offset = 0;

		packageBuf += this.appID;
		// appID must be set. A null appID would be appended as the text "null", but this line
		// throws NullPointerException first.
		offset += this.appID.length();
		packageBuf += "000020171";
		offset += 9;

		//TSC服务码
		int serv_code = 3;
		packageBuf 	+= fldPack.printCStyle(serv_code,5); 
		offset += 3;
		String tmpBuf = null;
		
		// A null designID, nodeID, keyModelID, signData or PKCS7Msg throws NullPointerException
		// while its length is taken.
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID
				, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf +=tmpBuf;
		// Each field length is measured in HisuDataCharacterSet bytes, but the whole package is
		// later encoded as GBK. For non-ASCII values the embedded lengths match the sent bytes
		// only when those encodings give the same byte counts.
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID
				, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf +=tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID
				, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf +=tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagSignData, signData
				, signData.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf +=tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;


		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagPKCS7Msg, PKCS7Msg
				, PKCS7Msg.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf +=tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//转换成二进制
				
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);

		//发送到连接池
		HisuCommWithHsm comm = null; 

		// A new HisuCommWithHsm is created on every call. Any loadConfigType other than 1, 2 or 3,
		// including the default 0, falls through to confFile.
		if(loadConfigType == 1)
		{
			comm = new HisuCommWithHsm(resourceBundle);
		}
		else if(loadConfigType == 2)
		{
			comm = new HisuCommWithHsm(ip
					,port
					,hsmMsgLen
					,connTimeOut
					,connNum
					,connType);
		}
		else if(loadConfigType == 3)
		{
			// ipArray.length is passed as the entry count, so ipArray must be non-null when
			// loadConfigType is 3.
			comm = new HisuCommWithHsm(ipArray
					,portArray
					,hsmMsgLenArray
					,ipArray.length
					,connTimeOut
					,connNum
					,connType);
		}
		else
		{
			comm = new HisuCommWithHsm(confFile);
		}

		// Only the return code and error message are copied back; other fields of the result keep
		// their defaults.
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,bitPackageBuf.length);

		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;		
	}
	
	/**
	 * 转授权验证P7包
	 * @param designID        用户ID
	 * @param nodeID          节点ID
	 * @param keyModelID      密钥模型ID
	 * @param signData(签名对象的摘要)  直接验签时不传入原文
	 * @param PKCS7Msg(密文)  PKCS7Msg
	 * @return HisuTSSCAPIResult
	 */
	public HisuTSSCAPIResult verifyPKCS7MsgNonCert(String designID,String nodeID,String keyModelID,byte[] signData, String PKCS7Msg) throws Exception
	{		
		// Same package as the String overload, except that SignData is carried as a binary field
		// at the end of the package.
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String packageBuf = new String();
		int offset = 0;

		packageBuf += this.appID;
		offset += this.appID.length();
		packageBuf += "000020171";
		offset += 9;

		//TSC服务码
		int serv_code = 3;
		packageBuf 	+= fldPack.printCStyle(serv_code,5); 
		offset += 3;
		String tmpBuf = null;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID
				, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf +=tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID
				, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf +=tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID
				, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf +=tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;


		//二进制数据填入
		byte[] tmpBitBuf = fldPack.putBitFldIntoStr(HisuServiceFldTagDef.conPackFldTagSignData, signData, signData.length);
		offset += tmpBitBuf.length;


		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagPKCS7Msg, PKCS7Msg
				, PKCS7Msg.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf +=tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		//转换成二进制
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length+tmpBitBuf.length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
		System.arraycopy(tmpBitBuf, 0, bitPackageBuf, packageBuf.getBytes("GBK").length, tmpBitBuf.length);

		//发送到连接池
		HisuCommWithHsm comm = null; 

		if(loadConfigType == 1)
		{
			comm = new HisuCommWithHsm(resourceBundle);
		}
		else if(loadConfigType == 2)
		{
			comm = new HisuCommWithHsm(ip
					,port
					,hsmMsgLen
					,connTimeOut
					,connNum
					,connType);
		}
		else if(loadConfigType == 3)
		{
			comm = new HisuCommWithHsm(ipArray
					,portArray
					,hsmMsgLenArray
					,ipArray.length
					,connTimeOut
					,connNum
					,connType);
		}
		else
		{
			comm = new HisuCommWithHsm(confFile);
		}

		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,bitPackageBuf.length);

		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;		
	}
	
	/**
	 * 转授权验证P7包
	 * @param designID        用户ID
	 * @param nodeID          节点ID
	 * @param keyModelID      密钥模型ID
	 * @param signData(原文)  签名原文
	 * @param PKCS7Msg(密文)  PKCS7Msg
	 * @param digestMode(摘要算法)  1-SHA1,2-SM3,3-SHA256
	 * @return HisuTSSCAPIResult
	 */
	public HisuTSSCAPIResult verifyPKCS7MsgNonCert(String designID,String nodeID,String keyModelID,byte[] signData, String PKCS7Msg, int digestMode) throws Exception
	{		
		// Small signData is verified directly; larger signData is replaced by a digest computed
		// here with digestMode.
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String packageBuf = new String();
		int offset = 0;

		packageBuf += this.appID;
		offset += this.appID.length();
		packageBuf += "000020171";
		offset += 9;

		//TSC服务码
		int serv_code = 3;
		int key_code = 8;
		// The second printCStyle argument differs per method: 5 in the first two overloads, 8 here
		// and 9 in verifyPKCS7MsgNonCertJNGJJ.
		packageBuf 	+= fldPack.printCStyle(serv_code,key_code); 
		offset += 3;
		String tmpBuf = null;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID
				, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf +=tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID
				, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf +=tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID
				, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf +=tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagPKCS7Msg, PKCS7Msg
				, PKCS7Msg.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf +=tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		
		//二进制数据填入
		byte[] tmpBitBuf = null;

		//小于1984字节，直接验签，不需判断摘要算法
		String digestData = "";
		// The threshold is 256*8-64 = 2048-64 = 1984 bytes, so 1983 bytes of signData are sent as
		// is and 1984 bytes switch to the digest path. Both branches emit IsSignDigest, DigestMode
		// and digestData in the same order; only the SignData content and the flag value differ.
		if(signData.length < (256*8-64))
		{	
			tmpBitBuf= fldPack.putBitFldIntoStr(HisuServiceFldTagDef.conPackFldTagSignData, signData, signData.length);
			offset += tmpBitBuf.length;
			//不需要摘要
			String isSignDigest = String.valueOf(0);	
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagIsSignDigest, isSignDigest
					, isSignDigest.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf +=tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			
			//摘要方式
			String strDigestMode = String.valueOf(digestMode);	
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDigestMode, strDigestMode
					, isSignDigest.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf +=tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			
			//摘要数据
			tmpBuf = fldPack.putFldIntoStr("digestData", digestData
					, digestData.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf +=tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			
		}
		else
		{
			//不小于1984字节，使用摘要验签
			tmpBitBuf = fldPack.putBitFldIntoStr(HisuServiceFldTagDef.conPackFldTagSignData, "".getBytes(), 0);
			offset += tmpBitBuf.length;
			//摘要
			String isSignDigest = String.valueOf(1);	
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagIsSignDigest, isSignDigest
					, isSignDigest.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf +=tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			
			//摘要方式
			String strDigestMode = String.valueOf(digestMode);	
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDigestMode, strDigestMode
					, isSignDigest.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf +=tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			
			//取公钥
			HisuTSSCAPIResult pkret = this.downRSAKey(designID, nodeID, keyModelID);
			// pkValue is used only by the SM3 branch, but the key is fetched for every digestMode.
			// A digestMode outside 1-3 leaves digestData as "", and an empty digest field is still
			// sent.
			String pkValue = pkret.getKeyValue();
			//生成摘要
			if(digestMode == 1)
				digestData = HashArithmetic.SHA1(signData);
			else if(digestMode == 2)
			{
				digestData = HashArithmetic.SM3(signData,pkValue);
			}
			else if(digestMode == 3)
			{
				digestData = HashArithmetic.SHA256(signData);
			}
				
			//摘要数据
			tmpBuf = fldPack.putFldIntoStr("digestData", digestData
					, digestData.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf +=tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;			
		}

		
		//转换成二进制
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length+tmpBitBuf.length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
		System.arraycopy(tmpBitBuf, 0, bitPackageBuf, packageBuf.getBytes("GBK").length, tmpBitBuf.length);

		//发送到连接池
		HisuCommWithHsm comm = null; 

		if(loadConfigType == 1)
		{
			comm = new HisuCommWithHsm(resourceBundle);
		}
		else if(loadConfigType == 2)
		{
			comm = new HisuCommWithHsm(ip
					,port
					,hsmMsgLen
					,connTimeOut
					,connNum
					,connType);
		}
		else if(loadConfigType == 3)
		{
			comm = new HisuCommWithHsm(ipArray
					,portArray
					,hsmMsgLenArray
					,ipArray.length
					,connTimeOut
					,connNum
					,connType);
		}
		else
		{
			comm = new HisuCommWithHsm(confFile);
		}

		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,bitPackageBuf.length);

		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;		
	}



	/**
	 * 转授权验证P7包
	 * @param designID        用户ID
	 * @param nodeID          节点ID
	 * @param keyModelID      密钥模型ID
	 * @param signData        需要验签的原文信息
	 * @param PKCS7Msg(密文)  PKCS7Msg
	 * @param digestMode(摘要算法)  1-SHA1,2-SM3,3-SHA256
	 * @return HisuTSSCAPIResult
	 */
	public HisuTSSCAPIResult verifyPKCS7MsgNonCertJNGJJ(String designID,String nodeID,String keyModelID,byte[] signData, String PKCS7Msg, int digestMode) throws Exception
	{		
		// Always sends a digest of signData in the SignData field, with SM3 digests given the
		// fixed prefix below, and marks the data as hex through isHexData.
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String packageBuf = new String();
		int offset = 0;

		packageBuf += this.appID;
		offset += this.appID.length();
		packageBuf += "000020171";
		offset += 9;

		//TSC服务码
		int serv_code = 3;
		int key_code = 9;
		packageBuf 	+= fldPack.printCStyle(serv_code,key_code); 
		offset += 3;
		String tmpBuf = null;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID
				, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf +=tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID
				, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf +=tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID
				, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf +=tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagPKCS7Msg, PKCS7Msg
				, PKCS7Msg.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf +=tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		
		byte[] tmpBitBuf = null;

		String digestData = "";
		
		//摘要是否已做 0-未做摘要 1-已做摘要
		String isSignDigest = String.valueOf(0);	
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagIsSignDigest, isSignDigest
				, isSignDigest.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf +=tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//摘要方式
		String strDigestMode = String.valueOf(digestMode);	
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDigestMode, strDigestMode
				, isSignDigest.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf +=tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		
		//取公钥
		HisuTSSCAPIResult pkret = this.downRSAKey(designID, nodeID, keyModelID);
		pkret.getKeyValue();
		//生成摘要
		if(digestMode == 1)
		{
			digestData = HashArithmetic.SHA1(signData);				
			// The field length here is the char count, while other fields use byte counts in the
			// configured charset. The two agree only for single-byte characters.
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagSignData, digestData
					, digestData.length());
			packageBuf +=tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		}
		else if(digestMode == 2)
		{
			digestData = HashArithmetic.SM3(signData);
			//摘要数据前增加SM3摘要的OID格式前缀
			String newSignData = "314C301906092A864886F70D010903310C060A2A811CCF550601040201302F06092A864886F70D01090431220420"+digestData;				
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagSignData, newSignData
					, newSignData.length());
			packageBuf +=tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;			
		}
		else if(digestMode == 3)
		{
			digestData = HashArithmetic.SHA256(signData);	
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagSignData, digestData
					, digestData.length());
			packageBuf +=tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		}

		//摘要数据
		tmpBuf = fldPack.putFldIntoStr("digestData", ""
				, 0);
		packageBuf +=tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;			
		
		
		//是否十六进制数据
		String isHexData = String.valueOf(1);	
		tmpBuf = fldPack.putFldIntoStr("isHexData", isHexData
				, isHexData.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf +=tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;			

		
		//转换成二进制
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);

		//发送到连接池
		HisuCommWithHsm comm = null; 

		if(loadConfigType == 1)
		{
			comm = new HisuCommWithHsm(resourceBundle);
		}
		else if(loadConfigType == 2)
		{
			comm = new HisuCommWithHsm(ip
					,port
					,hsmMsgLen
					,connTimeOut
					,connNum
					,connType);
		}
		else if(loadConfigType == 3)
		{
			comm = new HisuCommWithHsm(ipArray
					,portArray
					,hsmMsgLenArray
					,ipArray.length
					,connTimeOut
					,connNum
					,connType);
		}
		else
		{
			comm = new HisuCommWithHsm(confFile);
		}

		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,bitPackageBuf.length);

		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;		
	}

}
