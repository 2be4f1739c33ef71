package cn.landaria.connPool.api.tssc;

import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuLog;
import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.HisuServiceFldTagDef;
import cn.landaria.connPool.commons.HisuStrFunGrp;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.socket.HisuCommWithHsm;
import java.util.ResourceBundle;
import org.bouncycastle.util.encoders.Base64;

/**
 * Client for the TSSC service. Each public method builds one request frame of tagged fields and
 * sends it through a new HisuCommWithHsm chosen by loadConfigType. It then copies reply fields and
 * the raw return code into a HisuTSSCAPIResult.
 */
public class HisuTSSCAPI {

	private static HisuLog logger = new HisuLog(HisuTSSCAPI.class);

	private String confFile;
	private ResourceBundle resourceBundle;
	private String appID;
	
	//1:read conf from property file;2.read conf from user input Ip,port;3.read conf from user input Ip/port arrays.
	private int 	loadConfigType=0;
	private String 	ip;
	private int 	port;
	private int 	connTimeOut;
	private int 	hsmMsgLen;
	/**
	 * Pool size and connection type are passed only to the IP/port constructors, that is
	 * loadConfigType 2 and 3. The resource bundle and conf file paths do not receive them.
	 */
	private int   connNum = 10;
	private int   connType = 1;
	
	private String[] ipArray;
	private int[]    portArray;
	private int[]    hsmMsgLenArray;
	
	/**
	 * Encrypts a plaintext given as a String. indataType decides how plainText is turned into the
	 * hex field before sending, and outdataType decides whether the returned cipher text is
	 * re-encoded as Base64.
	 */
	public HisuTSSCAPIResult encryptDataByPKSZBANK(
			
			String designID,	//1  请求方系统ID
			String nodeID,		//2　请求方系统节点ID
			String keyModelID,	//3加密密钥名称
			String keyIndex,	//4 ASC   加密密钥，支持索引模式与密钥明文模式
								//索引模式：1 - 3 字节的密钥索引号
								//密钥明文模式：“KEY：”+密钥密文+校验值(密钥密文和校验值之间加空格分隔)
								//1 - 3字节的密钥索引号  63 (“063”），表示取密钥名称为AAA63的密钥
								
			int indataType,		//0-原文的16进制形式 1-base64编码形式  
		
			String plainText,	//9 根据上一个字段indataType是按base64还是HEX来输出
								//含义：加密数据明文
								//base64编码形式(用字节5值1)，或者 原文的16进制形式(用字节5值0)
								//输出何种编码，需要在输出字段outdataType中指定
			String padMode,		//15 0-不补位  1 –Pboc填充 2 –Ansix9.23  3 – Iso9797p12 4 – Pkcs5
			int outdataType		//0-原文的16进制形式 1-base64编码形式  
			
			) throws Exception {
		
		HisuTSSCAPIResult result;
		result= new HisuTSSCAPIResult();
		
		HisuServiceFldPack fldPack;
		fldPack = new HisuServiceFldPack();
		
		String packageBuf;
		int offset;
		
		packageBuf = new String();
		offset = 0;
		
		String indataType1;
		indataType1=String.valueOf(indataType);
	
		// HEAD
		////////////////////////////////////////////////////////////
		packageBuf = packageBuf + appID; 
		// appID starts every frame. If appID is null, the concatenation above yields "null" and
		// this call throws before anything is sent.
		offset = offset + appID.length();
		
		packageBuf = packageBuf + "000014071";	//交易码
		offset = offset + 9;
		
		// The 7 equals the number of body fields appended below, so it must change whenever a
		// field is added or removed.
		packageBuf = packageBuf + fldPack.printCStyle(3, 7);
		offset = offset + 3;
		////////////////////////////////////////////////////////////
		
		// BODY
		//////////////////////////////////////////////////////////////////////////
		String tmpBuf; 
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, 
				designID,
				designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, 
				nodeID,  
				nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, 
				keyModelID,   
				keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);  
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex, 
				keyIndex,    
				keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr("indataType", 
				indataType1,  //表示输入报文数据编码类型 0-原文的16进制形式 1-base64编码形式 
				indataType1.getBytes(HisuDataCharacterSet.getCharSetName()).length);  
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		String tmpPlainText;
		tmpPlainText=plainText;
		byte[] tmpPlainTextbytes;	
		String str2HexStr;
		
		// With 1, plainText must be Base64; it is decoded and turned into the hex text field.
		if (indataType==1){
			Base64 base64;
			base64 = new Base64();
			tmpPlainTextbytes=base64.decode(plainText);
			tmpPlainText=HisuStrFunGrp.bcdhex_to_aschex(tmpPlainTextbytes);
		}
		// With 0, the text goes through str2HexStr. Any value other than 0 or 1 sends plainText
		// exactly as given.
		if (indataType==0){
			str2HexStr=str2HexStr(tmpPlainText);
			tmpPlainText=str2HexStr;
		} 
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagPlainText,
				tmpPlainText,
				tmpPlainText.getBytes(HisuDataCharacterSet.getCharSetName()).length);	//不定长
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr("padMode",  
				padMode,	 
				padMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);    
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//////////////////////////////////////////////////////////////////////////

		byte[] bitPackageBuf;
		// Field lengths above are counted in the configured charset, but the frame is sent as GBK
		// bytes. Both charsets must give the same byte count for every field's text.
		bitPackageBuf = new byte[packageBuf.getBytes("GBK").length]; 
	 
		System.arraycopy(packageBuf.getBytes("GBK"),0,bitPackageBuf,0, packageBuf.getBytes("GBK").length);

		// COMMUNICATION 
		HisuCommWithHsm comm = null;
		// Every value not handled here, including the default 0, falls through to the conf file
		// branch.
		if(loadConfigType==1){
			comm = new HisuCommWithHsm(resourceBundle);
		}else if(loadConfigType==2){
		    comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut,connNum,connType);
		}else if(loadConfigType==3){
		    // ipArray.length is passed as the server count, so portArray and hsmMsgLenArray are
		    // expected to line up with ipArray index by index.
		    comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut,connNum,connType);	
		}else{
			comm = new HisuCommWithHsm(confFile);
		}
		
		MyTcpIPResult ret;
		ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		
		// RESULT
		if (ret.getRetCode() > 0) {
			
			String cipherText;
			
			// A positive return code is used as the reply length for field lookup. Zero or
			// negative skips parsing, and no cipher text is set.
			cipherText = fldPack.readFldFromStr(ret.getRetStr(), 
					                            ret.getRetCode(), 
					                            HisuServiceFldTagDef.conPackFldTagCipherText);
			result.setCipherText(cipherText);
			result.setProperties("cipherText", cipherText);
			
			// Any other outdataType leaves the cipher text exactly as the reply carried it.
			if(outdataType==1){
				Base64 base64;
				String tmp;
				base64 = new Base64();
				
				tmp=new String(base64.encode(HisuStrFunGrp.aschex_to_bcdhex(cipherText)));
				
				result.setCipherText(tmp);
				result.setProperties("cipherText", tmp);
			}	
		}
			
		// errCode always receives the raw return code, so on success it holds the positive value
		// used above as the reply length.
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());

		return result;
	}

	
	
	/**
	 * Byte-array form of the call above. It builds the same frame with the same transaction code
	 * and field count. It differs only in how plainText is read and how its length is counted.
	 */
	public HisuTSSCAPIResult encryptDataByPKSZBANK(	
			String designID,	//1  请求方系统ID
			String nodeID,		//2　请求方系统节点ID
			String keyModelID,	//3加密密钥名称
			String keyIndex,	//4 ASC   加密密钥，支持索引模式与密钥明文模式
								//索引模式：1 - 3 字节的密钥索引号
								//密钥明文模式：“KEY：”+密钥密文+校验值(密钥密文和校验值之间加空格分隔)
								//1 - 3字节的密钥索引号  63 (“063”），表示取密钥名称为AAA63的密钥
			int indataType,		//0-原文的16进制形式 1-base64编码形式  
			byte[] plainText,	//9 根据上一个字段indataType是按base64还是HEX来输出
								//含义：加密数据明文
								//base64编码形式(用字节5值1)，或者 原文的16进制形式(用字节5值0)
								//输出何种编码，需要在输出字段outdataType中指定
			String padMode,		//15 0-不补位  1 –Pboc填充 2 –Ansix9.23  3 – Iso9797p12 4 – Pkcs5
			int outdataType		//0-原文的16进制形式 1-base64编码形式  
			) throws Exception {
		
		HisuTSSCAPIResult result;
		result= new HisuTSSCAPIResult();
		
		HisuServiceFldPack fldPack;
		fldPack = new HisuServiceFldPack();
		
		String packageBuf;
		int offset;
		
		packageBuf = new String();
		offset = 0;
		
		String indataType1;
		indataType1=String.valueOf(indataType);
	
		// HEAD
		////////////////////////////////////////////////////////////
		packageBuf = packageBuf + appID; 
		offset = offset + appID.length();
		
		packageBuf = packageBuf + "000014071";	//交易码
		offset = offset + 9;
		
		packageBuf = packageBuf + fldPack.printCStyle(3, 7);
		offset = offset + 3;
		////////////////////////////////////////////////////////////
		
		// BODY
		//////////////////////////////////////////////////////////////////////////
		String tmpBuf; 
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, 
				designID,
				designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, 
				nodeID,  
				nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, 
				keyModelID,   
				keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);  
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex, 
				keyIndex,    
				keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr("indataType", 
				indataType1,  //表示输入报文数据编码类型 0-原文的16进制形式 1-base64编码形式 
				indataType1.getBytes(HisuDataCharacterSet.getCharSetName()).length);  
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		
		String tmpPlainText;
		// This String uses the platform default charset. It feeds the indataType 0 path, the
		// pass-through case and the debug log, but not the Base64 path.
		tmpPlainText=new String(plainText);
		
		logger.debug("tmpPlainText.length="+tmpPlainText.length());
		
		
		
		byte[] tmpPlainTextbytes;	
		String str2HexStr;
		
		if (indataType==1){
			Base64 base64;
			base64 = new Base64();
			// The Base64 path decodes the raw byte array directly, not the String built above.
			tmpPlainTextbytes=base64.decode(plainText);
			tmpPlainText=HisuStrFunGrp.bcdhex_to_aschex(tmpPlainTextbytes);
		}
		if (indataType==0){
			str2HexStr=str2HexStr(tmpPlainText);
			tmpPlainText=str2HexStr;
		} 
	
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagPlainText,
				tmpPlainText,
				tmpPlainText.getBytes().length);	//不定长
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes().length;
		
		tmpBuf = fldPack.putFldIntoStr("padMode",  
				padMode,	 
				padMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);    
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//////////////////////////////////////////////////////////////////////////

		byte[] bitPackageBuf;
		bitPackageBuf = new byte[packageBuf.getBytes("GBK").length]; 
	 
		System.arraycopy(packageBuf.getBytes("GBK"),0,bitPackageBuf,0, packageBuf.getBytes("GBK").length);

		// COMMUNICATION 
		HisuCommWithHsm comm = null;
		if(loadConfigType==1){
			comm = new HisuCommWithHsm(resourceBundle);
		}else if(loadConfigType==2){
		    comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut,connNum,connType);
		}else if(loadConfigType==3){
		    comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut,connNum,connType);	
		}else{
			comm = new HisuCommWithHsm(confFile);
		}
		MyTcpIPResult ret;
		ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		
		// RESULT
		if (ret.getRetCode() > 0) {
			
			String cipherText;
			
			cipherText = fldPack.readFldFromStr(ret.getRetStr(), 
					                            ret.getRetCode(), 
					                            HisuServiceFldTagDef.conPackFldTagCipherText);
			
			result.setCipherText(cipherText);
			result.setProperties("cipherText", cipherText);
			
			if(outdataType==1){
				Base64 base64;
				String tmp;
				base64 = new Base64();
				
				tmp=new String(base64.encode(HisuStrFunGrp.aschex_to_bcdhex(cipherText)));
				
				result.setCipherText(tmp);
				result.setProperties("cipherText", tmp);
	
			}	

		}
			
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());

		return result;
	}

	
	/**
	 * Sends transaction 000080101 with six fields: the requester pair, the key name, a second
	 * designID/nodeID pair and cipherText. On a positive return code, keyValue and checkValue are
	 * read from the reply.
	 */
	public HisuTSSCAPIResult tsscResetKey(
			String designID,	
			String nodeID,
			String keyModelID,
			String designID01,
			String nodeID01,
			String cipherText
			) throws Exception {
		
		HisuTSSCAPIResult result;
		result= new HisuTSSCAPIResult();
		
		HisuServiceFldPack fldPack;
		fldPack = new HisuServiceFldPack();
		
		String packageBuf;
		int offset;
		
		packageBuf = new String();
		offset = 0;
		
		// HEAD
		////////////////////////////////////////////////////////////
		packageBuf = packageBuf + appID; 
		offset = offset + appID.length();
		
		packageBuf = packageBuf + "000080101";	//交易码
		offset = offset + 9;
		
		// The 6 matches the six body fields appended below.
		packageBuf = packageBuf + fldPack.printCStyle(3, 6);
		offset = offset + 3;
		////////////////////////////////////////////////////////////
		
		// BODY
		//////////////////////////////////////////////////////////////////////////
		String tmpBuf; 
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, 
				designID,
				designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, 
				nodeID,  
				nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
				
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, 
				keyModelID,   
				keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID01, 
				designID01,  
				designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID01, 
				nodeID01,   
				nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagCipherText, 
				cipherText,   
				cipherText.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//////////////////////////////////////////////////////////////////////////

		byte[] bitPackageBuf;
		bitPackageBuf = new byte[packageBuf.getBytes("GBK").length]; 
	 
		System.arraycopy(packageBuf.getBytes("GBK"),0,bitPackageBuf,0, packageBuf.getBytes("GBK").length);

		// COMMUNICATION 
		HisuCommWithHsm comm = null;
		if(loadConfigType==1){
			comm = new HisuCommWithHsm(resourceBundle);
		}else if(loadConfigType==2){
		    comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut,connNum,connType);
		}else if(loadConfigType==3){
		    comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut,connNum,connType);	
		}else{
			comm = new HisuCommWithHsm(confFile);
		}
		MyTcpIPResult ret;
		ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		
		// RESULT
		if (ret.getRetCode() > 0) {
			
			String keyValue;
			// Both reply fields are looked up in the same reply string and length. A tag missing
			// from the reply yields whatever readFldFromStr returns for it.
			keyValue = fldPack.readFldFromStr(ret.getRetStr(), 
					                            ret.getRetCode(), 
					                            HisuServiceFldTagDef.conPackFldTagKeyValue		);
			result.setKeyValue(keyValue);
			result.setProperties("keyValue", keyValue);
			
			
			String checkValue;
			checkValue = fldPack.readFldFromStr(ret.getRetStr(), 
					                            ret.getRetCode(), 
					                            HisuServiceFldTagDef.conPackFldTagCheckValue		);
			result.setCheckValue(checkValue);
			result.setProperties("checkValue", checkValue);
			
		}
			
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());

		return result;
}
	
	
	
	/**
	 * Sends transaction 000080111 to store a key from certificate data. Only the return code and
	 * message come back; no reply fields are parsed.
	 */
	public HisuTSSCAPIResult tsscStoreKeyByCerFile(
            String designID,	//1  请求方系统ID
            String nodeID,		//2　请求方系统节点ID
            String keyModelID,	//3　加密密钥名称
            int  keyIndex,		//4 ASC   加密密钥，支持索引模式与密钥明文模式
			String cerData)		//9. 证书数据
                        
			throws Exception {
			
			HisuTSSCAPIResult result;
			result= new HisuTSSCAPIResult();
	
			HisuServiceFldPack fldPack;
			fldPack = new HisuServiceFldPack();
			
			String keyIndex1;
			// The index is sent as plain decimal with no zero padding. For example, 63 becomes
			// "63", not "063", and -1 becomes "-1".
			keyIndex1=String.valueOf(keyIndex);
	
			String packageBuf;
			int offset;    
	
			packageBuf = new String();
			offset = 0;
	
			// HEAD
			packageBuf = packageBuf + appID;
			offset = offset + appID.length();
	
			packageBuf = packageBuf + "000080111";
			offset = offset + 9;
	
			// The 5 matches the five body fields appended below.
			packageBuf = packageBuf + fldPack.printCStyle(3, 5);
			offset = offset + 3;
	
			// BODY
			String tmpBuf;
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID,
					designID, 
					designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf = packageBuf + tmpBuf;
			offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
	
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID,
					nodeID, 
					nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf = packageBuf + tmpBuf;
			offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
	
			tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTabKeyModelID, 
					keyModelID,   
					keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf = packageBuf + tmpBuf;
			offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex,
					keyIndex1, 
					keyIndex1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf = packageBuf + tmpBuf;
			offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;    
	
			// The tag here is the literal "cerData", not a HisuServiceFldTagDef constant. cerData
			// is sent as given, and a null value throws before sending.
			tmpBuf = fldPack.putFldIntoStr("cerData", 
					cerData, 
					cerData.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf = packageBuf + tmpBuf;
			offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
			// TAIL       
			//////////////////////////////////////////////////////////////////////////// 
	
			byte[] bitPackageBuf;
			bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		 
			System.arraycopy(packageBuf.getBytes("GBK"),0,bitPackageBuf,0, packageBuf.getBytes("GBK").length);
			
			HisuCommWithHsm comm = null;
			if(loadConfigType==1){
				comm = new HisuCommWithHsm(resourceBundle);
			}else if(loadConfigType==2){
			    comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut,connNum,connType);
			}else if(loadConfigType==3){
			    comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut,connNum,connType);	
			}else{
				comm = new HisuCommWithHsm(confFile);
			}
			
			MyTcpIPResult ret;
			ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
	
			// RESULT
			result.setErrCode(ret.getRetCode());
			result.setErrMsg(ret.getRetErrMsg());             
             
			return result;
	}    
	
}
