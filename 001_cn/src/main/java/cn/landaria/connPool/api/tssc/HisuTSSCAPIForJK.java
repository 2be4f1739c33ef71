/*
 * Builds text request packages for a remote service and sends them through HisuCommWithHsm. The
 * fields mark each request as encryption, CVV, key, MAC or PIN work. Every public method follows
 * the same path: it appends appID, a fixed nine-character code and a field count, then a run of
 * tagged fields made by HisuServiceFldPack.putFldIntoStr. It then sends the package and, when the
 * return code is positive, reads reply fields by tag into a new HisuTSSCAPIResultForJK. The only
 * state shared between calls is the configuration source and appID set by a constructor; each call
 * creates its own packer and its own HisuCommWithHsm. No method calls another, though some names
 * match across methods, such as keyValueByLmk, stored by applyRandomKeyByZmkJK and taken as input
 * by encryptDataByRandomKeyJK.
 */
package cn.landaria.connPool.api.tssc;

import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuLog;
import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.HisuServiceFldTagDef;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.socket.HisuCommWithHsm;

import java.util.ResourceBundle;

/**
 * Holds one appID and one configuration source for twelve independent request methods. Each method
 * returns a new result object; a non-positive service code is reported in the result's error code
 * rather than by an exception thrown from this class. No instance field is written after
 * construction.
 */
public class HisuTSSCAPIForJK {
	/**
	 * Shared by all instances; only verifyMacByKeyByZmkJK writes to it, and only to log a MAC
	 * mismatch.
	 */
	private static HisuLog logger 		= new HisuLog(HisuTSSCAPIForJK.class);
	/**
	 * Path handed to HisuCommWithHsm whenever loadConfigType is not 1; it stays null under the
	 * bundle constructor. Nothing here reads it; it is only passed along when a request is sent.
	 */
	private String confFile				= null;
	/**
	 * Set only by the bundle constructor and read only when loadConfigType is 1.
	 */
	private ResourceBundle resourceBundle = null;
	/**
	 * Prefix of every request package, appended as is with no padding or length check, so its
	 * length decides where the fixed code after it starts. A null appID is appended as the text
	 * null and then throws NullPointerException at appID.length(), so every method fails before
	 * sending.
	 */
	private String appID				= null;   
	/**
	 * Chooses the configuration source in every method: 1 means resourceBundle, any other value
	 * (the default 0 kept by the path constructor) means confFile.
	 */
	private int loadConfigType			= 0;
	/**
	 * 构造函数
	 * @param confFile
	 * @param appID
	 */
	public HisuTSSCAPIForJK( String confFile, String appID ){
		// Leaves loadConfigType at 0, which routes every request through the confFile form of the
		// HisuCommWithHsm constructor.
		this.confFile = confFile;
		this.appID = appID;
	}
	/**
	 * Every method then builds its HisuCommWithHsm from the bundle instead of confFile.
	 */
	public HisuTSSCAPIForJK( ResourceBundle resourceBundle, String appID ){
		// The value 1 is the only one the request methods test for; any other value would fall
		// back to the null confFile.
		loadConfigType = 1;
		this.resourceBundle = resourceBundle;
		this.appID = appID;
	}
	
	/**
	 * Sends a plain text to be encrypted under the node's ZEK and returns the cipher text. Eight
	 * fields go out in this order: device tag JK, nodeID, key model ZEK, data type flag 1,
	 * encryption mode 0, lenOfPlainText, plainText and sizeOfCipherText. The two int arguments are
	 * forwarded as printCStyle text and are not checked against plainText here.
	 */
	public HisuTSSCAPIResultForJK encryptDataBySpecKeyJK( 
		String nodeID, 
		int lenOfPlainText, 
		String plainText, 
		int sizeOfCipherText
	) 
	throws Exception{
		// A fresh result per call; its cipher text stays unset unless the reply code is positive.
		HisuTSSCAPIResultForJK result = new HisuTSSCAPIResultForJK();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		byte[] bitPackageBuf 	= null;
		// The package grows by string concatenation, so the order of the appends below is the
		// order of the fields in the sent package.
		String packageBuf 		= new String();
		int offset 				= 0;
		String tmpBuf			= null; 
		MyTcpIPResult ret 		= null;
		
		//Head, 应用编号
		packageBuf += appID;
		offset += appID.length();
	
		//date + channel + servicecode  data
		packageBuf += "000014021";
		// The fixed nine-character code just appended selects this request. Every method in this
		// class has its own code, except the MAC calculate and verify methods, which share one.
		offset += "000014021".length();
		
		//域个数字段(不含包头)，此为8
		tmpBuf = fldPack.printCStyle( 3, 8 );
		packageBuf += tmpBuf;
		offset += 3;
		
		//1.设备标签(M)
		//达标为： JK
		tmpBuf = "JK";
		// putFldIntoStr turns tag, value and length into the text appended next. The length passed
		// is the value's size in bytes under HisuDataCharacterSet's charset, not its char count,
		// so non-ASCII text is measured by its encoded size.
		tmpBuf = fldPack.putFldIntoStr( 
				HisuServiceFldTagDef.conPackFldTagDesignID,
				tmpBuf,
				tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length
		);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		
		//节点码(M)
		tmpBuf =nodeID;
		// A null nodeID throws NullPointerException at getBytes here, before any connection is
		// made; the same holds for every String argument across these methods.
		tmpBuf = fldPack.putFldIntoStr( 
				HisuServiceFldTagDef.confPackFldTagNodeID,
				tmpBuf,
				tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length
		);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		
		
		//密钥模型标识(M)
		tmpBuf = "ZEK";	
		tmpBuf = fldPack.putFldIntoStr( 
				HisuServiceFldTagDef.conPackFldTabKeyModelID,
				tmpBuf,
				tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length
		);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		
		//数据类型标志(M)
		tmpBuf = "1";
		tmpBuf = fldPack.putFldIntoStr( 
				HisuServiceFldTagDef.conPackFldTagDataTypeFlag,
				tmpBuf,
				tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length
		);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		
		//加密模式(M)
		tmpBuf = "0";
		tmpBuf = fldPack.putFldIntoStr( 
				HisuServiceFldTagDef.conPackFldTagEncMode,
				tmpBuf,
				tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length
		);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		
		//明文长度(M)
		tmpBuf = fldPack.printCStyle( 1, lenOfPlainText );
		// The integer is first turned into text by printCStyle, and that text's byte length, not
		// the integer itself, is the length given to putFldIntoStr.
		tmpBuf = fldPack.putFldIntoStr( 
				HisuServiceFldTagDef.conPackFldTagLenOfPlainText,
				tmpBuf,
				tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length
		);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		
		//明文(M)
		tmpBuf = plainText;
		// plainText's field length is its encoded byte count, taken independently of
		// lenOfPlainText; the two are sent side by side and not compared.
		tmpBuf = fldPack.putFldIntoStr( 
				HisuServiceFldTagDef.conPackFldTagPlainText,
				tmpBuf,
				tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length
		);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		
		//密文的大小(M)
		tmpBuf = fldPack.printCStyle( 1, sizeOfCipherText );
		tmpBuf = fldPack.putFldIntoStr( 
				HisuServiceFldTagDef.conPackFldTagSizeOfCipherText,
				tmpBuf,
				tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length
		);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
				
		//发送给HSM
		bitPackageBuf = new byte[ packageBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length ];
		System.arraycopy( packageBuf.getBytes( HisuDataCharacterSet.getCharSetName() ), 0, bitPackageBuf, 0, packageBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length );
		// A new HisuCommWithHsm is built on every call from the source the constructor chose;
		// nothing is kept between calls.
		HisuCommWithHsm comm = loadConfigType == 1 ? new HisuCommWithHsm( resourceBundle ) : new HisuCommWithHsm( confFile );
		// This method and the CVV and CVK methods send encoded bytes through
		// commWithHsmIn2BytesLenBytes; the other methods pass the String to
		// commWithHsmIn2BytesLen.
		ret = comm.commWithHsmIn2BytesLenBytes( bitPackageBuf, bitPackageBuf.length );
		// Only a positive return code leads to parsing. The code is handed to readFldFromStr
		// together with the reply string, and zero or negative codes skip parsing so that only the
		// code and message reach the result.
		if( ret.getRetCode() > 0 ){
			//密文(M)
			String cipherText = fldPack.readFldFromStr(
					ret.getRetStr(),
					ret.getRetCode(),
					HisuServiceFldTagDef.conPackFldTagCipherText
			);
			result.setCipherText( cipherText );		
		}
		// Set whether or not parsing happened, so callers read success or failure from the error
		// code on the returned object.
		result.setErrCode( ret.getRetCode() );
		result.setErrMsg( ret.getRetErrMsg() );
		return result;
	}

	/**
	 * Asks the service for a CVV computed with the node's CVK from account, expires and
	 * serviceCode. Eight fields are declared and eight are appended, counting serviceCode twice.
	 */
	public HisuTSSCAPIResultForJK calculateCVVBySpecKeyJK(
		String nodeID, 
		String account, 
		String expires, 
		String serviceCode,
		int sizeOfCVV
	) throws Exception{
		HisuTSSCAPIResultForJK result = new HisuTSSCAPIResultForJK();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		byte[] bitPackageBuf 	= null;
		String packageBuf 		= new String();
		int offset 				= 0;
		String tmpBuf			= null; 
		MyTcpIPResult ret 		= null;
		
		//Head, 应用编号
		packageBuf += appID;
		offset += appID.length();
	
		//date + channel + servicecode  data
		packageBuf += "000016011";
		offset += "000016011".length();
		
		//域个数字段(不含包头)，此为8
		tmpBuf = fldPack.printCStyle( 3, 8 );
		packageBuf += tmpBuf;
		offset += 3;
		
		//1.设备标签(M)
		//达标为： JK
		tmpBuf = "JK";
		tmpBuf = fldPack.putFldIntoStr( 
				HisuServiceFldTagDef.conPackFldTagDesignID,
				tmpBuf,
				tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length
		);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		
		//节点码(M)
		tmpBuf =nodeID;
		tmpBuf = fldPack.putFldIntoStr( 
				HisuServiceFldTagDef.confPackFldTagNodeID,
				tmpBuf,
				tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length
		);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		
		//密钥模型标识(M)
		tmpBuf = "CVK";	
		tmpBuf = fldPack.putFldIntoStr( 
				HisuServiceFldTagDef.conPackFldTabKeyModelID,
				tmpBuf,
				tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length
		);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		
		//帐号(O)
		tmpBuf = account;
		// Labelled optional, but appended unconditionally: a null account throws at getBytes, and
		// an empty one still reaches putFldIntoStr with length 0.
		tmpBuf = fldPack.putFldIntoStr( 
				HisuServiceFldTagDef.conPackFldTagAccount,
				tmpBuf,
				tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length
		);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
	   	
	   	//失效期(M)
		tmpBuf = expires;
		// expires is sent as given text, with no format or length check here.
		tmpBuf = fldPack.putFldIntoStr( 
				HisuServiceFldTagDef.conPackFldTagExpires,
				tmpBuf,
				tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length
		);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		
		//服务码(M)
		tmpBuf = serviceCode;
		tmpBuf = fldPack.putFldIntoStr( 
				HisuServiceFldTagDef.conPackFldTagServiceCode,
				tmpBuf,
				tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length
		);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		
		//服务码(M)，再次写入
		tmpBuf = serviceCode;
		// The same tag and value are appended a second time, and that copy is part of the declared
		// count of 8. Removing it without changing the count would make the count and the fields
		// disagree.
		tmpBuf = fldPack.putFldIntoStr( 
				HisuServiceFldTagDef.conPackFldTagServiceCode,
				tmpBuf,
				tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length
		);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		
		
		//CVV的大小(M)
		tmpBuf = fldPack.printCStyle( 1, sizeOfCVV );
		// sizeOfCVV goes out as printCStyle text under its own size tag.
		tmpBuf = fldPack.putFldIntoStr( 
				HisuServiceFldTagDef.conPackFldTagSizeOfCVV,
				tmpBuf,
				tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length
		);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		
		//发送给HSM
		bitPackageBuf = new byte[ packageBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length ];
		System.arraycopy( packageBuf.getBytes( HisuDataCharacterSet.getCharSetName() ), 0, bitPackageBuf, 0, packageBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length );
		HisuCommWithHsm comm = loadConfigType == 1 ? new HisuCommWithHsm( resourceBundle ) : new HisuCommWithHsm( confFile );
		ret = comm.commWithHsmIn2BytesLenBytes( bitPackageBuf, bitPackageBuf.length );
		// The CVV is read under conPackFldTagCardCVV, a tag not used by any request field in this
		// method.
		if( ret.getRetCode() > 0 ){
			//CVV
			String cvv = fldPack.readFldFromStr(
					ret.getRetStr(),
					ret.getRetCode(),
					HisuServiceFldTagDef.conPackFldTagCardCVV
			);
			result.setCVV( cvv );		
		}
		result.setErrCode( ret.getRetCode() );
		result.setErrMsg( ret.getRetErrMsg() );
		return result;
		
	}
	
	/**
	 * Requests the node's CVK together with its check value. Five fields go out: device tag,
	 * nodeID, key model CVK, sizeOfCVK and sizeOfCheckValue.
	 */
	public HisuTSSCAPIResultForJK getCVKBySpecKeyJK(
		String nodeID, 
		int sizeOfCVK, 
		int sizeOfCheckValue
	) throws Exception{
		HisuTSSCAPIResultForJK result = new HisuTSSCAPIResultForJK();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		byte[] bitPackageBuf 	= null;
		String packageBuf 		= new String();
		int offset 				= 0;
		String tmpBuf			= null; 
		MyTcpIPResult ret 		= null;
		
		//Head, 应用编号
		packageBuf += appID;
		offset += appID.length();
	
		//date + channel + servicecode  data
		packageBuf += "000011141";
		offset += "000011141".length();
		
		//域个数字段(不含包头)，此为5
		tmpBuf = fldPack.printCStyle( 3, 5 );
		packageBuf += tmpBuf;
		offset += 3;
		
		//1.设备标签(M)
		//达标为： JK
		tmpBuf = "JK";
		tmpBuf = fldPack.putFldIntoStr( 
				HisuServiceFldTagDef.conPackFldTagDesignID,
				tmpBuf,
				tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length
		);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		
		//节点码(M)
		tmpBuf =nodeID;
		tmpBuf = fldPack.putFldIntoStr( 
				HisuServiceFldTagDef.confPackFldTagNodeID,
				tmpBuf,
				tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length
		);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		
		//密钥模型标识(M)
		tmpBuf = "CVK";	
		tmpBuf = fldPack.putFldIntoStr( 
				HisuServiceFldTagDef.conPackFldTabKeyModelID,
				tmpBuf,
				tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length
		);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		
		//CVK的大小(M)
		tmpBuf = fldPack.printCStyle( 1, sizeOfCVK );
		// sizeOfCVK and sizeOfCheckValue are forwarded as printCStyle text with no range check, so
		// zero or negative values are sent unchanged.
		tmpBuf = fldPack.putFldIntoStr( 
				HisuServiceFldTagDef.conPackFldTagSizeOfCVK,
				tmpBuf,
				tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length
		);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		
		//校验值的大小(M)
		tmpBuf = fldPack.printCStyle( 1, sizeOfCheckValue );
		tmpBuf = fldPack.putFldIntoStr( 
				HisuServiceFldTagDef.conPackFldTagSizeOfCheckValue,
				tmpBuf,
				tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length
		);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		
		//发送给HSM
		bitPackageBuf = new byte[ packageBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length ];
		System.arraycopy( packageBuf.getBytes( HisuDataCharacterSet.getCharSetName() ), 0, bitPackageBuf, 0, packageBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length );
		HisuCommWithHsm comm = loadConfigType == 1 ? new HisuCommWithHsm( resourceBundle ) : new HisuCommWithHsm( confFile );
		ret = comm.commWithHsmIn2BytesLenBytes( bitPackageBuf, bitPackageBuf.length );
		// Two values are taken from the same reply, each looked up by its own tag, the CVK first
		// and then the check value.
		if( ret.getRetCode() > 0 ){
			//CVK(M)
			String cvk = fldPack.readFldFromStr(
					ret.getRetStr(),
					ret.getRetCode(),
					HisuServiceFldTagDef.conPackFldTagCVK
			);
			result.setCvk( cvk );
			//校验值(M)
			String checkValue = fldPack.readFldFromStr(
					ret.getRetStr(),
					ret.getRetCode(),
					HisuServiceFldTagDef.conPackFldTagCheckValue
			);		
			result.setCheckValue( checkValue );
		}
		result.setErrCode( ret.getRetCode() );
		result.setErrMsg( ret.getRetErrMsg() );
		return result;
		
	}
	
	/**
	 * Requests a key and gets back three values: the key under the node's ZMK, the same key under
	 * the LMK, and a check value. Nine fields go out: device tag, nodeID, key model ZMK, keyLen,
	 * key type 00A, a second ZMK key model under the 01 tag, and three size fields.
	 */
	public HisuTSSCAPIResultForJK applyRandomKeyByZmkJK(
		String nodeID,
		int keyLen,
		int sizeOfKeyValue,
		int sizeOfKeyValueByLmk,
		int sizeOfCheckValue
	) throws Exception{
		HisuTSSCAPIResultForJK result = new HisuTSSCAPIResultForJK();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		// No byte array here; the String package is passed straight to commWithHsmIn2BytesLen
		// below.
		String packageBuf 		= new String();
		int offset 				= 0;
		String tmpBuf			= null; 
		MyTcpIPResult ret 		= null;
		
		//Head, 应用编号
		packageBuf += appID;
		offset += appID.length();
	
		//date + channel + servicecode  data
		packageBuf += "000011101";
		offset += "000011101".length();
		
		//域个数字段(不含包头)，此为9
		tmpBuf = fldPack.printCStyle( 3, 9 );
		packageBuf += tmpBuf;
		offset += 3;
		
		
		//1.设备标签(M)
		//达标为： JK
		tmpBuf = "JK";
		tmpBuf = fldPack.putFldIntoStr( 
				HisuServiceFldTagDef.conPackFldTagDesignID,
				tmpBuf,
				tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length
		);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		
		//节点码(M)
		tmpBuf =nodeID;
		tmpBuf = fldPack.putFldIntoStr( 
				HisuServiceFldTagDef.confPackFldTagNodeID,
				tmpBuf,
				tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length
		);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		
		//密钥模型标识(M)
		//ZMK（区域主控密钥）
		tmpBuf = "ZMK";	
		tmpBuf = fldPack.putFldIntoStr( 
				HisuServiceFldTagDef.conPackFldTabKeyModelID,
				tmpBuf,
				tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length
		);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		

		//密钥长度(M)
		tmpBuf = fldPack.printCStyle( 1, keyLen );
		// keyLen is sent as printCStyle text with no range check, so any int, including zero or a
		// negative, is forwarded.
		tmpBuf = fldPack.putFldIntoStr( 
				HisuServiceFldTagDef.conPackFldTagKeyLen,
				tmpBuf,
				tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length
		);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		
		//密钥类型(M)
		tmpBuf = "00A";	
		tmpBuf = fldPack.putFldIntoStr( 
				HisuServiceFldTagDef.conPackFldTagKeyType,
				tmpBuf,
				tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length
		);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		
		
		//密钥模型标识(M)
		//ZMK（区域主控密钥）
		tmpBuf = "ZMK";	
		// ZMK is written twice, once under conPackFldTabKeyModelID and again under
		// conPackFldTabKeyModelID01, and both copies count toward the nine fields.
		tmpBuf = fldPack.putFldIntoStr( 
				HisuServiceFldTagDef.conPackFldTabKeyModelID01,
				tmpBuf,
				tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length
		);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		
		//ZMK加密的密钥分量的大小(M)
		tmpBuf = fldPack.printCStyle( 1, sizeOfKeyValue );
		tmpBuf = fldPack.putFldIntoStr( 
				HisuServiceFldTagDef.conPackFldTagSizeOfKeyValue,
				tmpBuf,
				tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length
		);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		
		//用LMK加密的密钥分量的大小(M)
		tmpBuf = fldPack.printCStyle( 1, sizeOfKeyValueByLmk );
		tmpBuf = fldPack.putFldIntoStr( 
				HisuServiceFldTagDef.conPackFldTagSizeOfKeyValueByLmk,
				tmpBuf,
				tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length
		);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		
		//校验值的大小(M)
		tmpBuf = fldPack.printCStyle( 1, sizeOfCheckValue );
		tmpBuf = fldPack.putFldIntoStr( 
				HisuServiceFldTagDef.conPackFldTagSizeOfCheckValue,
				tmpBuf,
				tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length
		);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		
		//发送给HSM
		HisuCommWithHsm comm = loadConfigType == 1 ? new HisuCommWithHsm( resourceBundle ) : new HisuCommWithHsm( confFile );
		ret = comm.commWithHsmIn2BytesLen( packageBuf );
		// Three values are read on success, and each setter receives whatever readFldFromStr
		// returns for its tag.
		if( ret.getRetCode() > 0 ){
			//用ZMK加密密钥分量
			String keyValue = fldPack.readFldFromStr(
					ret.getRetStr(),
					ret.getRetCode(),
					HisuServiceFldTagDef.conPackFldTagKeyValue
			);
			result.setKeyValue( keyValue );
			
			//用LMK加密密钥分量
			String keyValueByLmk = fldPack.readFldFromStr(
					ret.getRetStr(),
					ret.getRetCode(),
					HisuServiceFldTagDef.conPackFldTagKeyValueByLmk
			);
			// This value is stored with setKeyValueByLmk; the same name is the keyValueByLmk
			// parameter of encryptDataByRandomKeyJK.
			result.setKeyValueByLmk( keyValueByLmk );
			
			
			//校验值(M)
			String checkValue = fldPack.readFldFromStr(
					ret.getRetStr(),
					ret.getRetCode(),
					HisuServiceFldTagDef.conPackFldTagCheckValue
			);		
			result.setCheckValue( checkValue );
		}
		result.setErrCode( ret.getRetCode() );
		result.setErrMsg( ret.getRetErrMsg() );
		return result;
		
	}
	
	/**
	 * Encrypts plainText under a key the caller passes in as keyValueByLmk, rather than under a
	 * key named by a key model. Seven fields go out, and unlike most methods here no device tag JK
	 * and no key model identifier are sent.
	 */
	public HisuTSSCAPIResultForJK encryptDataByRandomKeyJK( 
		String nodeID, 
		String keyValueByLmk, 
		int lenOfPlainText, 
		String plainText, 
		int sizeOfCipherText) throws Exception{
		HisuTSSCAPIResultForJK result = new HisuTSSCAPIResultForJK();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String packageBuf 		= new String();
		int offset 				= 0;
		String tmpBuf			= null; 
		MyTcpIPResult ret 		= null;
		
		//Head, 应用编号
		packageBuf += appID;
		offset += appID.length();
	
		//date + channel + servicecode  data
		packageBuf += "000014051";
		offset += "000014051".length();
		
		//域个数字段(不含包头)，此为7
		tmpBuf = fldPack.printCStyle( 3, 7 );
		packageBuf += tmpBuf;
		offset += 3;

		//节点码(M)
		tmpBuf =nodeID;
		tmpBuf = fldPack.putFldIntoStr( 
				HisuServiceFldTagDef.confPackFldTagNodeID,
				tmpBuf,
				tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length
		);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		
		
		//LMK加密的密钥分量(M)		
		tmpBuf = keyValueByLmk;	
		// The caller's key goes in under conPackFldTagKeyValueByLmk, the tag applyRandomKeyByZmkJK
		// reads its LMK value from.
		tmpBuf = fldPack.putFldIntoStr( 
				HisuServiceFldTagDef.conPackFldTagKeyValueByLmk,
				tmpBuf,
				tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length
		);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
			
		//数据类型标志(M)
		tmpBuf = "1";
		// The data type flag and encryption mode carry the same fixed values, 1 and 0, as in
		// encryptDataBySpecKeyJK.
		tmpBuf = fldPack.putFldIntoStr( 
				HisuServiceFldTagDef.conPackFldTagDataTypeFlag,
				tmpBuf,
				tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length
		);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		
		//加密模式(M)
		tmpBuf = "0";
		tmpBuf = fldPack.putFldIntoStr( 
				HisuServiceFldTagDef.conPackFldTagEncMode,
				tmpBuf,
				tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length
		);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		
		//明文长度(M)
		tmpBuf = fldPack.printCStyle( 1, lenOfPlainText );
		tmpBuf = fldPack.putFldIntoStr( 
				HisuServiceFldTagDef.conPackFldTagLenOfPlainText,
				tmpBuf,
				tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length
		);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		
		//明文(M)
		tmpBuf = plainText;
		tmpBuf = fldPack.putFldIntoStr( 
				HisuServiceFldTagDef.conPackFldTagPlainText,
				tmpBuf,
				tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length
		);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		
		//密文的大小(M)
		tmpBuf = fldPack.printCStyle( 1, sizeOfCipherText );
		tmpBuf = fldPack.putFldIntoStr( 
				HisuServiceFldTagDef.conPackFldTagSizeOfCipherText,
				tmpBuf,
				tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length
		);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		
		//发送给HSM
		HisuCommWithHsm comm = loadConfigType == 1 ? new HisuCommWithHsm( resourceBundle ) : new HisuCommWithHsm( confFile );
		ret = comm.commWithHsmIn2BytesLen( packageBuf );
		// Only the cipher text is read back; any failure shows up in errCode alone.
		if( ret.getRetCode() > 0 ){
			//密文(M)
			String cipherText = fldPack.readFldFromStr(
					ret.getRetStr(),
					ret.getRetCode(),
					HisuServiceFldTagDef.conPackFldTagCipherText
			);
			result.setCipherText( cipherText );	
		}
		result.setErrCode( ret.getRetCode() );
		result.setErrMsg( ret.getRetErrMsg() );
		return result;
		
	}
	
	/**
	 * 密钥奇偶校验
	 * @param nodeID
	 * @param keyValue
	 * @param sizeOfBuf
	 * @return
	 */
	public HisuTSSCAPIResultForJK keyEvenOddCheckJK(
		String nodeID,
		String keyValue,
		int sizeOfBuf
	) throws Exception{
		// Only three fields go out, nodeID, keyValue and sizeOfBuf, with no device tag or key
		// model. That makes this the smallest package in the class.
		HisuTSSCAPIResultForJK result = new HisuTSSCAPIResultForJK();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String packageBuf 		= new String();
		int offset 				= 0;
		String tmpBuf			= null; 
		MyTcpIPResult ret 		= null;
		
		//Head, 应用编号
		packageBuf += appID;
		offset += appID.length();
	
		//date + channel + servicecode  data
		packageBuf += "000011111";
		offset += "000011111".length();
		
		//域个数字段(不含包头)，此为3
		tmpBuf = fldPack.printCStyle( 3, 3 );
		packageBuf += tmpBuf;
		offset += 3;
		

		//节点码(M)
		tmpBuf =nodeID;
		tmpBuf = fldPack.putFldIntoStr( 
				HisuServiceFldTagDef.confPackFldTagNodeID,
				tmpBuf,
				tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length
		);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		
		//密钥分量(M)
		tmpBuf =keyValue;
		tmpBuf = fldPack.putFldIntoStr( 
				HisuServiceFldTagDef.conPackFldTagKeyValue,
				tmpBuf,
				tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length
		);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		
		//缓冲区长度(M)
		tmpBuf = 	fldPack.printCStyle( 1, sizeOfBuf );
		// sizeOfBuf is forwarded as printCStyle text without any comparison to keyValue's length.
		tmpBuf = fldPack.putFldIntoStr( 
				HisuServiceFldTagDef.conPackFldTagSizeOfBuf,
				tmpBuf,
				tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length
		);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		
		//发送给HSM
		HisuCommWithHsm comm = loadConfigType == 1 ? new HisuCommWithHsm( resourceBundle ) : new HisuCommWithHsm( confFile );
		ret = comm.commWithHsmIn2BytesLen( packageBuf );
		// The result is read under conPackFldTagKeyValueChecked, not under the keyValue tag used
		// in the request.
		if( ret.getRetCode() > 0 ){
			//校验后的密钥分量
			String keyValueChecked = fldPack.readFldFromStr(
					ret.getRetStr(),
					ret.getRetCode(),
					HisuServiceFldTagDef.conPackFldTagKeyValueChecked
			);
			result.setKeyValueChecked( keyValueChecked );
		}
		result.setErrCode( ret.getRetCode() );
		result.setErrMsg( ret.getRetErrMsg() );
		return result;
		
	}
	
	
	
	/**
	 * 密钥变换
	 * @param nodeID
	 * @param nodeID01
	 * @param tmkByZmk
	 * @param keyByZmk
	 * @param sizeOfBuf
	 * @return
	 */
	public HisuTSSCAPIResultForJK transKeyFromZmkToTmkJK(
		String nodeID,
		String nodeID01,
		String tmkByZmk,
		String keyByZmk,
		int sizeOfBuf
	) throws Exception{
		// Nine fields go out in this order. First comes a block of device tag, nodeID and ZMK.
		// Next come the same three under the 01 tags, with nodeID01. Last are tmkByZmk, keyByZmk
		// and sizeOfBuf.
		HisuTSSCAPIResultForJK result = new HisuTSSCAPIResultForJK();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String packageBuf 		= new String();
		int offset 				= 0;
		String tmpBuf			= null; 
		MyTcpIPResult ret 		= null;
		
		//Head, 应用编号
		packageBuf += appID;
		offset += appID.length();
	
		//date + channel + servicecode  data
		packageBuf += "000011121";
		offset += "000011121".length();
		
		//域个数字段(不含包头)，此为9
		tmpBuf = fldPack.printCStyle( 3, 9 );
		packageBuf += tmpBuf;
		offset += 3;
		
		//1.设备标签(M)
		//达标为： JK
		tmpBuf = "JK";
		tmpBuf = fldPack.putFldIntoStr( 
				HisuServiceFldTagDef.conPackFldTagDesignID,
				tmpBuf,
				tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length
		);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		
		//节点码(M)
		tmpBuf =nodeID;
		tmpBuf = fldPack.putFldIntoStr( 
				HisuServiceFldTagDef.confPackFldTagNodeID,
				tmpBuf,
				tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length
		);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		
		//密钥模型标识(M)
		tmpBuf = "ZMK";	
		tmpBuf = fldPack.putFldIntoStr( 
				HisuServiceFldTagDef.conPackFldTabKeyModelID,
				tmpBuf,
				tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length
		);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		
		
		//1.设备标签(M)
		//达标为： JK
		tmpBuf = "JK";
		// The 01 tags keep the second node's device tag, node code and key model apart from the
		// first block's fields.
		tmpBuf = fldPack.putFldIntoStr( 
				HisuServiceFldTagDef.conPackFldTagDesignID01,
				tmpBuf,
				tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length
		);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		
		//节点码(M)
		tmpBuf =nodeID01;
		tmpBuf = fldPack.putFldIntoStr( 
				HisuServiceFldTagDef.confPackFldTagNodeID01,
				tmpBuf,
				tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length
		);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;

		//密钥模型标识(M)
		tmpBuf = "ZMK";	
		tmpBuf = fldPack.putFldIntoStr( 
				HisuServiceFldTagDef.conPackFldTabKeyModelID01,
				tmpBuf,
				tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length
		);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		
		//TMK 使用 ZMK加密的密钥分量(M)		
		tmpBuf = tmkByZmk;	
		// tmkByZmk and keyByZmk are both caller-supplied text placed after the two node blocks;
		// neither is checked here.
		tmpBuf = fldPack.putFldIntoStr( 
				HisuServiceFldTagDef.conPackFldTagTmkByZmk,
				tmpBuf,
				tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length
		);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		
		//密钥分量使用ZMK加密(M)		
		tmpBuf = keyByZmk;	
		tmpBuf = fldPack.putFldIntoStr( 
				HisuServiceFldTagDef.conPackFldTagKeyByZmk,
				tmpBuf,
				tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length
		);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		
		//缓冲区长度(M)
		tmpBuf = 	fldPack.printCStyle( 1, sizeOfBuf );
		tmpBuf = fldPack.putFldIntoStr( 
				HisuServiceFldTagDef.conPackFldTagSizeOfBuf,
				tmpBuf,
				tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length
		);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		
		//发送给HSM
		HisuCommWithHsm comm = loadConfigType == 1 ? new HisuCommWithHsm( resourceBundle ) : new HisuCommWithHsm( confFile );
		ret = comm.commWithHsmIn2BytesLen( packageBuf );
		// Only the key under the TMK is read back, under conPackFldTagKeyByTmk.
		if( ret.getRetCode() > 0 ){
			//密钥分量使用TMK加密
			String keyByTmk = fldPack.readFldFromStr(
					ret.getRetStr(),
					ret.getRetCode(),
					HisuServiceFldTagDef.conPackFldTagKeyByTmk
			);
			result.setKeyByTmk( keyByTmk );
		}
		result.setErrCode( ret.getRetCode() );
		result.setErrMsg( ret.getRetErrMsg() );
		return result;
		
	}
	
	
	/**
	 * 生成输出密钥
	 * @param keyLen
	 * @param nodeID
	 * @param nodeID01
	 * @param tmkByZmk
	 * @param sizeOfKey
	 * @param sizeOfCheckValue
	 * @param sizeOfKey01
	 * @param sizeOfCheckValue01
	 * @return
	 */
	public HisuTSSCAPIResultForJK genDoubleKeysOutPutByZmkAndTmkJK(
		int keyLen,
		String nodeID,
		String nodeID01,
		String tmkByZmk,
		int sizeOfKey,
		int sizeOfCheckValue,
		int sizeOfKey01,
		int sizeOfCheckValue01
	) throws Exception{
		// Asks for two keys in one request, of key types 001 and 008, and reads each back under
		// ZMK and TMK with a check value. Fourteen fields go out: keyLen, the two key types, two
		// node blocks of device tag, node code and ZMK key model, tmkByZmk, and four size fields.
		HisuTSSCAPIResultForJK result = new HisuTSSCAPIResultForJK();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String packageBuf 		= new String();
		int offset 				= 0;
		String tmpBuf			= null; 
		MyTcpIPResult ret 		= null;
		
		//Head, 应用编号
		packageBuf += appID;
		offset += appID.length();
	
		//date + channel + servicecode  data
		packageBuf += "000011131";
		offset += "000011131".length();
		
		//域个数字段(不含包头)，此为14
		tmpBuf = fldPack.printCStyle( 3, 14 );
		packageBuf += tmpBuf;
		offset += 3;
		
		//密钥长度(M)
		tmpBuf = fldPack.printCStyle( 1, keyLen );
		// Here the key length and the two key types come before the device tag, so the field order
		// differs from the usual start of device tag, node code and key model.
		tmpBuf = fldPack.putFldIntoStr( 
				HisuServiceFldTagDef.conPackFldTagKeyLen,
				tmpBuf,
				tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length
		);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		
		//密钥类型(M, 第一组）
		tmpBuf = "001";	
		tmpBuf = fldPack.putFldIntoStr( 
				HisuServiceFldTagDef.conPackFldTagKeyType,
				tmpBuf,
				tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length
		);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		
		
		//密钥类型(M, 第二组）
		tmpBuf = "008";	
		tmpBuf = fldPack.putFldIntoStr( 
				HisuServiceFldTagDef.conPackFldTagKeyType01,
				tmpBuf,
				tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length
		);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		
		//1.设备标签(M) 第一节点
		//达标为： JK
		tmpBuf = "JK";
		tmpBuf = fldPack.putFldIntoStr( 
				HisuServiceFldTagDef.conPackFldTagDesignID,
				tmpBuf,
				tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length
		);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		
		//节点码(M)
		tmpBuf =nodeID;
		tmpBuf = fldPack.putFldIntoStr( 
				HisuServiceFldTagDef.confPackFldTagNodeID,
				tmpBuf,
				tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length
		);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		
		//密钥模型标识(M)
		tmpBuf = "ZMK";	
		tmpBuf = fldPack.putFldIntoStr( 
				HisuServiceFldTagDef.conPackFldTabKeyModelID,
				tmpBuf,
				tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length
		);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		
		
		//1.设备标签(M) 第二节点
		//达标为： JK
		tmpBuf = "JK";
		tmpBuf = fldPack.putFldIntoStr( 
				HisuServiceFldTagDef.conPackFldTagDesignID01,
				tmpBuf,
				tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length
		);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		
		//节点码(M)
		tmpBuf =nodeID01;
		tmpBuf = fldPack.putFldIntoStr( 
				HisuServiceFldTagDef.confPackFldTagNodeID01,
				tmpBuf,
				tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length
		);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;

		//密钥模型标识(M)
		tmpBuf = "ZMK";	
		tmpBuf = fldPack.putFldIntoStr( 
				HisuServiceFldTagDef.conPackFldTabKeyModelID01,
				tmpBuf,
				tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length
		);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		
		//TMK 使用 ZMK加密的密钥分量(M)		
		tmpBuf = tmkByZmk;	
		tmpBuf = fldPack.putFldIntoStr( 
				HisuServiceFldTagDef.conPackFldTagTmkByZmk,
				tmpBuf,
				tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length
		);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		

		//ZMK加密密钥分量缓冲区长度(M)
		tmpBuf = 	fldPack.printCStyle( 1, sizeOfKey );
		// The first key set's sizes use the plain tags and the second set's use the 01 tags, in
		// the order sizeOfKey, sizeOfCheckValue, sizeOfKey01, sizeOfCheckValue01.
		tmpBuf = fldPack.putFldIntoStr( 
				HisuServiceFldTagDef.conPackFldTagSizeOfKey,
				tmpBuf,
				tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length
		);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		
		
		//校验值缓冲区长度(M)
		tmpBuf = 	fldPack.printCStyle( 1, sizeOfCheckValue );
		tmpBuf = fldPack.putFldIntoStr( 
				HisuServiceFldTagDef.conPackFldTagSizeOfCheckValue,
				tmpBuf,
				tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length
		);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		
		//ZMK加密密钥分量缓冲区长度(M)
		tmpBuf = 	fldPack.printCStyle( 1, sizeOfKey01 );
		tmpBuf = fldPack.putFldIntoStr( 
				HisuServiceFldTagDef.conPackFldTagSizeOfKey01,
				tmpBuf,
				tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length
		);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		
		
		//校验值缓冲区长度(M)
		tmpBuf = 	fldPack.printCStyle( 1, sizeOfCheckValue01 );
		tmpBuf = fldPack.putFldIntoStr( 
				HisuServiceFldTagDef.conPackFldTagSizeOfCheckValue01,
				tmpBuf,
				tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length
		);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		
		//发送给HSM
		HisuCommWithHsm comm = loadConfigType == 1 ? new HisuCommWithHsm( resourceBundle ) : new HisuCommWithHsm( confFile );
		ret = comm.commWithHsmIn2BytesLen( packageBuf );
		// Six values are read, three per key set. The check values go to setKeyCheckValue and
		// setKeyCheckValue01, not to setCheckValue as in the other methods.
		if( ret.getRetCode() > 0 ){
			String keyByZmk = fldPack.readFldFromStr(
					ret.getRetStr(),
					ret.getRetCode(),
					HisuServiceFldTagDef.conPackFldTagKeyByZmk
			);
			result.setKeyByZmk( keyByZmk );
			
			String keyByTmk = fldPack.readFldFromStr(
					ret.getRetStr(),
					ret.getRetCode(),
					HisuServiceFldTagDef.conPackFldTagKeyByTmk
			);
			result.setKeyByTmk( keyByTmk );			
			
			String keyCheckValue = fldPack.readFldFromStr(
					ret.getRetStr(),
					ret.getRetCode(),
					HisuServiceFldTagDef.conPackFldTagCheckValue
			);
			result.setKeyCheckValue( keyCheckValue );
			
			// The second key set is read with the 01 tags, matching how its sizes were tagged in
			// the request.
			String keyByZmk01 = fldPack.readFldFromStr(
					ret.getRetStr(),
					ret.getRetCode(),
					HisuServiceFldTagDef.conPackFldTagKeyByZmk01
			);
			result.setKeyByZmk01( keyByZmk01 );
			
			String keyByTmk01 = fldPack.readFldFromStr(
					ret.getRetStr(),
					ret.getRetCode(),
					HisuServiceFldTagDef.conPackFldTagKeyByTmk01
			);
			result.setKeyByTmk01( keyByTmk01 );			
			
			String keyCheckValue01 = fldPack.readFldFromStr(
					ret.getRetStr(),
					ret.getRetCode(),
					HisuServiceFldTagDef.conPackFldTagCheckValue01
			);
			result.setKeyCheckValue01( keyCheckValue01 );
			
		}
		result.setErrCode( ret.getRetCode() );
		result.setErrMsg( ret.getRetErrMsg() );
		return result;
		
	}
	
	
	/**
	 * 计算MAC
	 * @param nodeID
	 * @param keyByZMK
	 * @param lenOfDataToMAC
	 * @param dataToMAC
	 * @param sizeOfMAC
	 * @return
	 */
	public HisuTSSCAPIResultForJK calculateMacByKeyByZmkJK(
		String nodeID,
		String keyByZMK,
		int lenOfDataToMAC,
		String dataToMAC,
		int sizeOfMAC
	) throws Exception{
		// Computes a MAC over dataToMAC under a key the caller supplies as keyByZMK, with the
		// node's ZMK as key model. Seven fields go out: device tag, nodeID, ZMK, keyByZMK,
		// lenOfDataToMAC, dataToMAC and sizeOfMAC.
		HisuTSSCAPIResultForJK result = new HisuTSSCAPIResultForJK();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String packageBuf 		= new String();
		int offset 				= 0;
		String tmpBuf			= null; 
		MyTcpIPResult ret 		= null;
		
		//Head, 应用编号
		packageBuf += appID;
		offset += appID.length();
	
		//date + channel + servicecode  data
		packageBuf += "000013051";
		// This code is the same one verifyMacByKeyByZmkJK sends; the two requests differ only in
		// their seventh field, sizeOfMAC here and the expected MAC there.
		offset += "000013051".length();
		
		//域个数字段(不含包头)，此为7
		tmpBuf = fldPack.printCStyle( 3, 7 );
		packageBuf += tmpBuf;
		offset += 3;
		
		//1.设备标签(M)
		//达标为： JK
		tmpBuf = "JK";
		tmpBuf = fldPack.putFldIntoStr( 
				HisuServiceFldTagDef.conPackFldTagDesignID,
				tmpBuf,
				tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length
		);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		
		//节点码(M)
		tmpBuf =nodeID;
		tmpBuf = fldPack.putFldIntoStr( 
				HisuServiceFldTagDef.confPackFldTagNodeID,
				tmpBuf,
				tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length
		);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;

		//密钥模型标识(M)
		tmpBuf = "ZMK";	
		tmpBuf = fldPack.putFldIntoStr( 
				HisuServiceFldTagDef.conPackFldTabKeyModelID,
				tmpBuf,
				tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length
		);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		
		//ZMK 加密的密钥分量(M)		
		tmpBuf = keyByZMK;	
		tmpBuf = fldPack.putFldIntoStr( 
				HisuServiceFldTagDef.conPackFldTagKeyByZmk,
				tmpBuf,
				tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length
		);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		
		//待做MAC数据的长度(M)
		tmpBuf = fldPack.printCStyle( 1, lenOfDataToMAC );
		// lenOfDataToMAC is sent as given and is not compared with dataToMAC, whose own field
		// length is its encoded byte count.
		tmpBuf = fldPack.putFldIntoStr( 
				HisuServiceFldTagDef.conPackFldTagLenOfDataToMAC,
				tmpBuf,
				tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length
		);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		
		//待做MAC数据(M)
		tmpBuf = dataToMAC;
		tmpBuf = fldPack.putFldIntoStr( 
				HisuServiceFldTagDef.conPackFldTagDataToMAC,
				tmpBuf,
				tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length
		);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;

		//MAC缓冲区长度(M)
		tmpBuf = 	fldPack.printCStyle( 1, sizeOfMAC );
		tmpBuf = fldPack.putFldIntoStr( 
				HisuServiceFldTagDef.conPackFldTagSizeOfMAC,
				tmpBuf,
				tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length
		);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		
		//发送给HSM
		HisuCommWithHsm comm = loadConfigType == 1 ? new HisuCommWithHsm( resourceBundle ) : new HisuCommWithHsm( confFile );
		ret = comm.commWithHsmIn2BytesLen( packageBuf );
		// The MAC is returned as read, with no comparison on this side.
		if( ret.getRetCode() > 0 ){
			String mac = fldPack.readFldFromStr(
					ret.getRetStr(),
					ret.getRetCode(),
					HisuServiceFldTagDef.conPackFldTagMac
			);
			result.setMAC( mac );
		}
		result.setErrCode( ret.getRetCode() );
		result.setErrMsg( ret.getRetErrMsg() );
		return result;
		
	}

	
	/**
	 * 核对MAC
	 * 	
	 * @param nodeID
	 * @param keyByZMK
	 * @param lenOfDataToMAC
	 * @param dataToMAC
	 * @param mac
	 * @return
	 */
	public HisuTSSCAPIResultForJK verifyMacByKeyByZmkJK(
		String nodeID,
		String keyByZMK,
		int lenOfDataToMAC,
		String dataToMAC,
		String mac
	) throws Exception{
		// Sends the same request as the MAC calculation but with the expected MAC as the seventh
		// field, then compares the returned MAC here.
		HisuTSSCAPIResultForJK result = new HisuTSSCAPIResultForJK();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String packageBuf 		= new String();
		int offset 				= 0;
		String tmpBuf			= null; 
		MyTcpIPResult ret 		= null;
		
		//Head, 应用编号
		packageBuf += appID;
		offset += appID.length();
	
		//date + channel + servicecode  data
		packageBuf += "000013051";
		offset += "000013051".length();
		
		//域个数字段(不含包头)，此为7
		tmpBuf = fldPack.printCStyle( 3, 7 );
		packageBuf += tmpBuf;
		offset += 3;
		
		//1.设备标签(M)
		//达标为： JK
		tmpBuf = "JK";
		tmpBuf = fldPack.putFldIntoStr( 
				HisuServiceFldTagDef.conPackFldTagDesignID,
				tmpBuf,
				tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length
		);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		
		//节点码(M)
		tmpBuf =nodeID;
		tmpBuf = fldPack.putFldIntoStr( 
				HisuServiceFldTagDef.confPackFldTagNodeID,
				tmpBuf,
				tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length
		);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;

		//密钥模型标识(M)
		tmpBuf = "ZMK";	
		tmpBuf = fldPack.putFldIntoStr( 
				HisuServiceFldTagDef.conPackFldTabKeyModelID,
				tmpBuf,
				tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length
		);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		
		//ZMK 加密的密钥分量(M)		
		tmpBuf = keyByZMK;	
		tmpBuf = fldPack.putFldIntoStr( 
				HisuServiceFldTagDef.conPackFldTagKeyByZmk,
				tmpBuf,
				tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length
		);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		
		//待核对MAC数据的长度(M)
		tmpBuf = fldPack.printCStyle( 1, lenOfDataToMAC );
		tmpBuf = fldPack.putFldIntoStr( 
				HisuServiceFldTagDef.conPackFldTagLenOfDataToMAC,
				tmpBuf,
				tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length
		);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		
		//待核对MAC数据(M)
		tmpBuf = dataToMAC;
		tmpBuf = fldPack.putFldIntoStr( 
				HisuServiceFldTagDef.conPackFldTagDataToMAC,
				tmpBuf,
				tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length
		);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;

		//MAC(M)
		tmpBuf = mac;
		// A null mac throws NullPointerException at getBytes here, before anything is sent, so the
		// later length check never sees null.
		tmpBuf = fldPack.putFldIntoStr( 
				HisuServiceFldTagDef.conPackFldTagMac,
				tmpBuf,
				tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length
		);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		
		//发送给HSM
		HisuCommWithHsm comm = loadConfigType == 1 ? new HisuCommWithHsm( resourceBundle ) : new HisuCommWithHsm( confFile );
		ret = comm.commWithHsmIn2BytesLen( packageBuf );
		// The service calculates the MAC; it is compared here with the one given, as the
		// HisuTSSCAPI verify methods do.
		if( ret.getRetCode() > 0 ){
			// calMAC is read under the same tag the request used for mac.
			String calMAC = fldPack.readFldFromStr(
					ret.getRetStr(),
					ret.getRetCode(),
					HisuServiceFldTagDef.conPackFldTagMac
			);
			// Passes only when mac is non-empty and calMAC begins with it, so a shorter mac
			// matches as a prefix. With calMAC ABCD1234, mac ABCD passes, while ABCE or an empty
			// mac fails. Any mac longer than calMAC fails.
			if( mac.length() == 0 || !calMAC.startsWith( mac ) ){
				logger.error( "calMAC = [" + calMAC + "] not equal MAC = [" + mac + "]" );
				// Replaces the positive code with -10324 so the mismatch reaches the caller
				// through errCode; errMsg is still copied from ret below.
				ret.setRetCode( -10324 );
			}
		}
		// When the reply code was not positive no comparison runs and the service's own code is
		// returned.
		result.setErrCode( ret.getRetCode() );
		result.setErrMsg( ret.getRetErrMsg() );
		return result;
		
	}
	
	
	/**
	 * PIN码转加密
	 * @param nodeID
	 * @param zpkByZmk
	 * @param nodeID01
	 * @param srcPinBlock
	 * @param sizeOfBuf
	 * @return
	 */
	public HisuTSSCAPIResultForJK transPinFromZpkByZmkToZpkJK(
		String nodeID,
		String zpkByZmk,
		String nodeID01,
		String srcPinBlock,
		int sizeOfBuf
	) throws Exception{
		// Nine fields go out in this order. First comes a block of device tag, nodeID, ZMK and
		// zpkByZmk. Next are the device tag, nodeID01 and ZPK under the 01 tags. Last are
		// srcPinBlock and sizeOfBuf.
		HisuTSSCAPIResultForJK result = new HisuTSSCAPIResultForJK();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String packageBuf 		= new String();
		int offset 				= 0;
		String tmpBuf			= null; 
		MyTcpIPResult ret 		= null;
		
		//Head, 应用编号
		packageBuf += appID;
		offset += appID.length();
	
		//date + channel + servicecode  data
		packageBuf += "000012101";
		offset += "000012101".length();
		
		//域个数字段(不含包头)，此为9
		tmpBuf = fldPack.printCStyle( 3, 9 );
		packageBuf += tmpBuf;
		offset += 3;
		
		//1.设备标签(M)
		//达标为： JK
		tmpBuf = "JK";
		tmpBuf = fldPack.putFldIntoStr( 
				HisuServiceFldTagDef.conPackFldTagDesignID,
				tmpBuf,
				tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length
		);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		
		//节点码(M)
		tmpBuf =nodeID;
		tmpBuf = fldPack.putFldIntoStr( 
				HisuServiceFldTagDef.confPackFldTagNodeID,
				tmpBuf,
				tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length
		);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		
		//密钥模型标识(M)
		tmpBuf = "ZMK";	
		tmpBuf = fldPack.putFldIntoStr( 
				HisuServiceFldTagDef.conPackFldTabKeyModelID,
				tmpBuf,
				tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length
		);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		
		//使用ZMK加密的ZPK密钥分量(M)
		tmpBuf = zpkByZmk;
		// zpkByZmk sits after the first node block's ZMK key model and before the second node
		// block.
		tmpBuf = fldPack.putFldIntoStr( 
				HisuServiceFldTagDef.conPackFldTagZpkByZmk,
				tmpBuf,
				tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length
		);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;


		//1.设备标签(M)
		//达标为： JK
		tmpBuf = "JK";
		tmpBuf = fldPack.putFldIntoStr( 
				HisuServiceFldTagDef.conPackFldTagDesignID01,
				tmpBuf,
				tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length
		);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		
		//节点码(M)
		tmpBuf =nodeID01;
		tmpBuf = fldPack.putFldIntoStr( 
				HisuServiceFldTagDef.confPackFldTagNodeID01,
				tmpBuf,
				tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length
		);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;

		//密钥模型标识(M)
		tmpBuf = "ZPK";	
		// The second key model is ZPK while the first is ZMK; transPinFromZpkToZpkJK uses ZPK for
		// both blocks.
		tmpBuf = fldPack.putFldIntoStr( 
				HisuServiceFldTagDef.conPackFldTabKeyModelID01,
				tmpBuf,
				tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length
		);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		
		//转加密前的PIN(M)		
		tmpBuf = srcPinBlock;	
		// srcPinBlock is sent as given text with no length or format check here.
		tmpBuf = fldPack.putFldIntoStr( 
				HisuServiceFldTagDef.conPackFldTagSrcPinBlock,
				tmpBuf,
				tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length
		);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		
		//缓冲区长度(M)
		tmpBuf = fldPack.printCStyle( 1, sizeOfBuf);
		tmpBuf = fldPack.putFldIntoStr( 
				HisuServiceFldTagDef.conPackFldTagSizeOfBuf,
				tmpBuf,
				tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length
		);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		
		//发送给HSM
		HisuCommWithHsm comm = loadConfigType == 1 ? new HisuCommWithHsm( resourceBundle ) : new HisuCommWithHsm( confFile );
		ret = comm.commWithHsmIn2BytesLen( packageBuf );
		// Only the resulting PIN block is read back.
		if( ret.getRetCode() > 0 ){
			String dstPinBlock = fldPack.readFldFromStr(
					ret.getRetStr(),
					ret.getRetCode(),
					HisuServiceFldTagDef.conPackFldTagDstPinBlock
			);
			result.setDstPinBlock( dstPinBlock );
		}
		result.setErrCode( ret.getRetCode() );
		result.setErrMsg( ret.getRetErrMsg() );
		return result;
		
	}
	
	/**
	 * PIN码转加密(奇偶校验）
	 * @param nodeID
	 * @param nodeID01
	 * @param srcPinBlock
	 * @param oddFlag
	 * @param sizeOfBuf
	 * @return
	 */
	public HisuTSSCAPIResultForJK transPinFromZpkToZpkJK(
		String nodeID,
		String nodeID01,
		String srcPinBlock,
		String oddFlag,
		int sizeOfBuf
	) throws Exception{
		// Close to transPinFromZpkByZmkToZpkJK, with three differences: both node blocks use key
		// model ZPK, no key value is passed in, and oddFlag takes the slot zpkByZmk had. The
		// fields still number nine.
		HisuTSSCAPIResultForJK result = new HisuTSSCAPIResultForJK();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String packageBuf 		= new String();
		int offset 				= 0;
		String tmpBuf			= null; 
		MyTcpIPResult ret 		= null;
		
		//Head, 应用编号
		packageBuf += appID;
		offset += appID.length();
	
		//date + channel + servicecode  data
		packageBuf += "000012111";
		offset += "000012111".length();
		
		//域个数字段(不含包头)，此为9
		tmpBuf = fldPack.printCStyle( 3, 9 );
		packageBuf += tmpBuf;
		offset += 3;
		
		//1.设备标签(M)
		//达标为： JK
		tmpBuf = "JK";
		tmpBuf = fldPack.putFldIntoStr( 
				HisuServiceFldTagDef.conPackFldTagDesignID,
				tmpBuf,
				tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length
		);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		
		//节点码(M)
		tmpBuf =nodeID;
		tmpBuf = fldPack.putFldIntoStr( 
				HisuServiceFldTagDef.confPackFldTagNodeID,
				tmpBuf,
				tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length
		);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		
		//密钥模型标识(M)
		tmpBuf = "ZPK";	
		tmpBuf = fldPack.putFldIntoStr( 
				HisuServiceFldTagDef.conPackFldTabKeyModelID,
				tmpBuf,
				tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length
		);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		
		//1.设备标签(M)
		//达标为： JK
		tmpBuf = "JK";
		tmpBuf = fldPack.putFldIntoStr( 
				HisuServiceFldTagDef.conPackFldTagDesignID01,
				tmpBuf,
				tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length
		);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		
		//节点码(M)
		tmpBuf =nodeID01;
		tmpBuf = fldPack.putFldIntoStr( 
				HisuServiceFldTagDef.confPackFldTagNodeID01,
				tmpBuf,
				tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length
		);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;

		//密钥模型标识(M)
		tmpBuf = "ZPK";	
		tmpBuf = fldPack.putFldIntoStr( 
				HisuServiceFldTagDef.conPackFldTabKeyModelID01,
				tmpBuf,
				tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length
		);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		
		//转加密前的PIN(M)		
		tmpBuf = srcPinBlock;	
		tmpBuf = fldPack.putFldIntoStr( 
				HisuServiceFldTagDef.conPackFldTagSrcPinBlock,
				tmpBuf,
				tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length
		);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		
		//奇校验标志(M)		
		tmpBuf = oddFlag;	
		// oddFlag is forwarded as given: a null flag throws at getBytes, and an empty one reaches
		// putFldIntoStr with length 0.
		tmpBuf = fldPack.putFldIntoStr( 
				HisuServiceFldTagDef.conPackFldTagOddFlag,
				tmpBuf,
				tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length
		);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		
		//缓冲区长度(M)
		tmpBuf = fldPack.printCStyle( 1, sizeOfBuf);
		tmpBuf = fldPack.putFldIntoStr( 
				HisuServiceFldTagDef.conPackFldTagSizeOfBuf,
				tmpBuf,
				tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length
		);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		
		//发送给HSM
		HisuCommWithHsm comm = loadConfigType == 1 ? new HisuCommWithHsm( resourceBundle ) : new HisuCommWithHsm( confFile );
		ret = comm.commWithHsmIn2BytesLen( packageBuf );
		// On success the PIN block is read under conPackFldTagDstPinBlock, the same tag the other
		// PIN method reads.
		if( ret.getRetCode() > 0 ){
			String dstPinBlock = fldPack.readFldFromStr(
					ret.getRetStr(),
					ret.getRetCode(),
					HisuServiceFldTagDef.conPackFldTagDstPinBlock
			);
			result.setDstPinBlock( dstPinBlock );
		}
		// As in every method here, the code and message are copied whether or not a PIN block was
		// read.
		result.setErrCode( ret.getRetCode() );
		result.setErrMsg( ret.getRetErrMsg() );
		return result;
		
	}
	
}
