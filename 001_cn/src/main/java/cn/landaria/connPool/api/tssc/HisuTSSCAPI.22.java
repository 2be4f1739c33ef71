package cn.landaria.connPool.api.tssc;
import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.HisuServiceFldTagDef;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.socket.HisuCommWithHsm;
import java.util.ResourceBundle;

/**
 * Builds request packages for key and PIN transformation services, sends
 * each one to the HSM, and copies the relevant response fields into a result.
 */
public class HisuTSSCAPI {

	private String confFile;
	private ResourceBundle resourceBundle;
	private String appID;
	/** 1: resource bundle, 2: single host, 3: host arrays, otherwise the config file. */
	private int loadConfigType = 0;
	private String ip;
	private int port;
	private int connTimeOut;
	private int hsmMsgLen;
	/**
	 * connNum and connType are passed only in modes 2 and 3. Unless changed, they are 10 and 1.
	 */
	private int connNum = 10;
	private int connType = 1;
	private String[] ipArray;
	private int[] portArray;
	private int[] hsmMsgLenArray;

	/**
	 * Applies for a key protected by the given public key (service 000002721),
	 * using three design/node/key model triples. The result carries
	 * "keyValue", "checkValue", "termNo" and "keyValuebyYL".
	 */
	public HisuTSSCAPIResult applyKeyByPKPosp(
		    String designID ,String nodeID, String keyModelID,String designID01 ,String nodeID01, String keyModelID01,String designID02 ,String nodeID02, String keyModelID02,String keyByPK ) throws Exception{
		HisuTSSCAPIResult result	 	= new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack 		= new HisuServiceFldPack();
		String packageBuf 				= new String();
		int 	offset					= 0;
		
		String tmpBuf					= null;
		
		// The package is laid out as appID, the 9-character service code, a 3-character field
		// count, then the tagged fields in the order below. A null appID or null argument throws
		// NullPointerException before anything is sent.
		packageBuf += appID ;
		offset += appID.length();
		
		packageBuf += "000002721" ;
		offset += 9;
		
		// The count must equal the number of putFldIntoStr calls that follow. Here that is three
		// design/node/key triples plus keyByPK, so 10. Adding or dropping a field means changing
		// this number.
		packageBuf += fldPack.printCStyle(3,10);
		offset += 3;
		// Each field length is the byte count in HisuDataCharacterSet's charset, not
		// String.length(). A character that encodes to two bytes therefore adds 2.
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagDesignID , designID , designID.getBytes(HisuDataCharacterSet.getCharSetName()).length );
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.confPackFldTagNodeID , nodeID , nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length );
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTabKeyModelID , keyModelID , keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length );
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagDesignID01 , designID01 , designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length );
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.confPackFldTagNodeID01 , nodeID01 , nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length );
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTabKeyModelID01 , keyModelID01 , keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length );
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagDesignID02 , designID02 , designID02.getBytes(HisuDataCharacterSet.getCharSetName()).length );
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.confPackFldTagNodeID02 , nodeID02 , nodeID02.getBytes(HisuDataCharacterSet.getCharSetName()).length );
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// This tag is the literal "keyModelID02", not a HisuServiceFldTagDef constant, so its
		// spelling is exactly what goes on the wire.
		tmpBuf = fldPack.putFldIntoStr( "keyModelID02" , keyModelID02 , keyModelID02.getBytes(HisuDataCharacterSet.getCharSetName()).length );
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagKeyByPK , keyByPK , keyByPK.getBytes(HisuDataCharacterSet.getCharSetName()).length );
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
			
		// The whole package goes out as its GBK bytes.
		byte[] bitPackageBuf 			= new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"),0,bitPackageBuf,0,packageBuf.getBytes("GBK").length);
		
		HisuCommWithHsm comm 			= null;
		// A new HisuCommWithHsm is built on every call, chosen by loadConfigType. Mode 3 needs
		// ipArray set, because its length is passed as the host count.
		if ( loadConfigType == 1 ) {
			comm = new HisuCommWithHsm( resourceBundle );
		} else if ( loadConfigType == 2 ) {
			comm = new HisuCommWithHsm( ip , port , hsmMsgLen , connTimeOut , connNum, connType );
		} else if ( loadConfigType == 3 ) {
			comm = new HisuCommWithHsm( ipArray , portArray , hsmMsgLenArray, ipArray.length , connTimeOut , connNum, connType );
		} else {
			comm = new HisuCommWithHsm( confFile );
		}
		MyTcpIPResult ret 				= comm.commWithHsmIn2BytesLenBytes( bitPackageBuf , bitPackageBuf.length );
		// A positive return code is passed to readFldFromStr as the response length. Zero or
		// negative skips parsing, so the result then holds no properties, only errCode and errMsg.
		if ( ret.getRetCode() > 0 ){
			String keyValue = fldPack.readFldFromStr( ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagKeyValue );
			result.setProperties("keyValue", keyValue);
			
			String checkValue = fldPack.readFldFromStr( ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagCheckValue );
			result.setProperties( "checkValue", checkValue );
			// The tags "termNo" and "keyValueYL" are literals, not HisuServiceFldTagDef constants.
			String termNo = fldPack.readFldFromStr( ret.getRetStr(), ret.getRetCode(), "termNo" );
			result.setProperties( "termNo", termNo );
			String keyValueYL = fldPack.readFldFromStr( ret.getRetStr(), ret.getRetCode(), "keyValueYL" );
			// The response tag is "keyValueYL", but the property is stored as "keyValuebyYL",
			// which is the name callers must read.
			result.setProperties( "keyValuebyYL", keyValueYL );
		}
		// errCode is set on every path, including failures. A value above zero means the response
		// was parsed and its properties were filled.
		result.setErrCode( ret.getRetCode() );
		result.setErrMsg( ret.getRetErrMsg() );
		
		return result;	
	}	

	/** 
	 * Translates a character PIN encrypted under a public key into one
	 * encrypted under a ZPK (service 000002731). The result carries "ciperPin".
	 */
	public HisuTSSCAPIResult hisuTransSZBANKCharsPinFromPKToZPK(
			String designID ,String nodeID, String keyModelID,String designID01 ,String nodeID01, String keyModelID01,String accNo, String cipherText  
			) throws Exception{
		HisuTSSCAPIResult result	 	= new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack 		= new HisuServiceFldPack();
		String packageBuf 				= new String();
		int 	offset					= 0;
		
		String tmpBuf					= null;
		
		packageBuf += appID ;
		offset += appID.length();
		
		packageBuf += "000002731" ;
		offset += 9;
		
		// 8 fields follow: two design/node/key triples, then accNo and cipherText. Change the
		// count if the field list changes.
		packageBuf += fldPack.printCStyle(3,8);
		offset += 3;
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagDesignID , designID , designID.getBytes(HisuDataCharacterSet.getCharSetName()).length );
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.confPackFldTagNodeID , nodeID , nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length );
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTabKeyModelID , keyModelID , keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length );
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagDesignID01 , designID01 , designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length );
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.confPackFldTagNodeID01 , nodeID01 , nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length );
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTabKeyModelID01 , keyModelID01 , keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length );
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagAccNo , accNo , accNo.getBytes(HisuDataCharacterSet.getCharSetName()).length );
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagCipherText , cipherText , cipherText.getBytes(HisuDataCharacterSet.getCharSetName()).length );
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
			
		byte[] bitPackageBuf 			= new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"),0,bitPackageBuf,0,packageBuf.getBytes("GBK").length);
		
		HisuCommWithHsm comm 			= null;
		if ( loadConfigType == 1 ) {
			comm = new HisuCommWithHsm( resourceBundle );
		} else if ( loadConfigType == 2 ) {
			comm = new HisuCommWithHsm( ip , port , hsmMsgLen , connTimeOut , connNum, connType );
		} else if ( loadConfigType == 3 ) {
			comm = new HisuCommWithHsm( ipArray , portArray , hsmMsgLenArray, ipArray.length , connTimeOut , connNum, connType );
		} else {
			comm = new HisuCommWithHsm( confFile );
		}
		// Connection choice and response handling are the same as in applyKeyByPKPosp. Only
		// "ciperPin" is read back.
		MyTcpIPResult ret 				= comm.commWithHsmIn2BytesLenBytes( bitPackageBuf , bitPackageBuf.length );
		// With a return code of zero or below, "ciperPin" is never set.
		if ( ret.getRetCode() > 0 ){
			String data = fldPack.readFldFromStr( ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagCiperPin );
			result.setProperties("ciperPin", data);
		}
		result.setErrCode( ret.getRetCode() );
		result.setErrMsg( ret.getRetErrMsg() );
		
		return result;	
	}	

	/** 
	 * Translates a character PIN from one ZPK to another
	 * (service 000002741). The result carries "ciperPin".
	 */
	public HisuTSSCAPIResult hisuTransSZBANKCharsPinFromZPKToZPK(
			String designID ,String nodeID, String keyModelID,String designID01 ,String nodeID01, String keyModelID01,String accNo, String cipherText  
			) throws Exception{
		HisuTSSCAPIResult result	 	= new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack 		= new HisuServiceFldPack();
		String packageBuf 				= new String();
		int 	offset					= 0;
		
		String tmpBuf					= null;
		
		packageBuf += appID ;
		offset += appID.length();
		
		// Apart from this service code, the package matches the one for 000002731: same 8 fields
		// in the same order.
		packageBuf += "000002741" ;
		offset += 9;
		
		// 8 fields follow: two triples, accNo and cipherText.
		packageBuf += fldPack.printCStyle(3,8);
		offset += 3;
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagDesignID , designID , designID.getBytes(HisuDataCharacterSet.getCharSetName()).length );
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.confPackFldTagNodeID , nodeID , nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length );
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTabKeyModelID , keyModelID , keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length );
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagDesignID01 , designID01 , designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length );
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.confPackFldTagNodeID01 , nodeID01 , nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length );
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTabKeyModelID01 , keyModelID01 , keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length );
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagAccNo , accNo , accNo.getBytes(HisuDataCharacterSet.getCharSetName()).length );
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagCipherText , cipherText , cipherText.getBytes(HisuDataCharacterSet.getCharSetName()).length );
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
			
		byte[] bitPackageBuf 			= new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"),0,bitPackageBuf,0,packageBuf.getBytes("GBK").length);
		
		HisuCommWithHsm comm 			= null;
		if ( loadConfigType == 1 ) {
			comm = new HisuCommWithHsm( resourceBundle );
		} else if ( loadConfigType == 2 ) {
			comm = new HisuCommWithHsm( ip , port , hsmMsgLen , connTimeOut , connNum, connType );
		} else if ( loadConfigType == 3 ) {
			comm = new HisuCommWithHsm( ipArray , portArray , hsmMsgLenArray, ipArray.length , connTimeOut , connNum, connType );
		} else {
			comm = new HisuCommWithHsm( confFile );
		}
		MyTcpIPResult ret 				= comm.commWithHsmIn2BytesLenBytes( bitPackageBuf , bitPackageBuf.length );
		// With a return code of zero or below, "ciperPin" is never set and only errCode and errMsg
		// describe the outcome.
		if ( ret.getRetCode() > 0 ){
			String data = fldPack.readFldFromStr( ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagCiperPin );
			result.setProperties("ciperPin", data);
		}
		result.setErrCode( ret.getRetCode() );
		result.setErrMsg( ret.getRetErrMsg() );
		
		return result;	
	}	

	/** 
	 * Translates a PIN encrypted under a ZPK for the core system
	 * (service 000002751). The result carries "ciperPin".
	 */
	public HisuTSSCAPIResult hisuTransPinFromZPKToCoreForNCBANK( 
		String designID ,String nodeID, String keyModelID, 
		String accNo, String cipherText, String accNo01
		) throws Exception {
		HisuTSSCAPIResult result	 	= new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack 		= new HisuServiceFldPack();
		String packageBuf 				= new String();
		int 	offset					= 0;
		
		String tmpBuf					= null;
		
		packageBuf += appID ;
		offset += appID.length();
		
		// This package carries one design/node/key triple instead of two, and adds accNo01 after
		// cipherText.
		packageBuf += "000002751" ;
		offset += 9;
		
		// 6 fields follow: one triple, accNo, cipherText and accNo01. The count must track any
		// change to that list.
		packageBuf += fldPack.printCStyle(3,6);
		offset += 3;
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagDesignID , designID , designID.getBytes(HisuDataCharacterSet.getCharSetName()).length );
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.confPackFldTagNodeID , nodeID , nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length );
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTabKeyModelID , keyModelID , keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length );
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagAccNo , accNo , accNo.getBytes(HisuDataCharacterSet.getCharSetName()).length );
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagCipherText , cipherText , cipherText.getBytes(HisuDataCharacterSet.getCharSetName()).length );
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// accNo01 is sent last, after cipherText, and is measured in bytes like the other fields.
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagAccNo01 , accNo01 , accNo01.getBytes(HisuDataCharacterSet.getCharSetName()).length );
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
			
		byte[] bitPackageBuf 			= new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"),0,bitPackageBuf,0,packageBuf.getBytes("GBK").length);
		
		HisuCommWithHsm comm 			= null;
		if ( loadConfigType == 1 ) {
			comm = new HisuCommWithHsm( resourceBundle );
		} else if ( loadConfigType == 2 ) {
			comm = new HisuCommWithHsm( ip , port , hsmMsgLen , connTimeOut , connNum, connType );
		} else if ( loadConfigType == 3 ) {
			comm = new HisuCommWithHsm( ipArray , portArray , hsmMsgLenArray, ipArray.length , connTimeOut , connNum, connType );
		} else {
			comm = new HisuCommWithHsm( confFile );
		}
		MyTcpIPResult ret 				= comm.commWithHsmIn2BytesLenBytes( bitPackageBuf , bitPackageBuf.length );
		// As in the other methods, the field is read only when the return code is positive.
		// Otherwise the result carries only errCode and errMsg.
		if ( ret.getRetCode() > 0 ){
			String cipher = fldPack.readFldFromStr( ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagCiperPin );
			result.setProperties("ciperPin", cipher);
		}
		result.setErrCode( ret.getRetCode() );
		result.setErrMsg( ret.getRetErrMsg() );
		
		return result;	
	}	
}
