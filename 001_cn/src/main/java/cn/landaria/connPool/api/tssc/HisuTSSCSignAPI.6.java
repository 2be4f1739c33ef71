package cn.landaria.connPool.api.tssc;

import cn.landaria.connPool.commons.HisuAPIUtil;
import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.HisuServiceFldTagDef;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.commons.hashutil.HashArithmetic;
import cn.landaria.connPool.socket.HisuCommWithHsm;
import java.util.ResourceBundle;

/**
 * Builds request packets for the cryptographic service and sends them through HisuCommWithHsm.
 * Each packet is the appID, a 9-character service code, a 3-digit field count and then tagged
 * fields.
 */
public class HisuTSSCSignAPI {
	private String confFile;
	private ResourceBundle resourceBundle;
	private String appID;

	//配置文件加载方式
	private int loadConfigType = 0;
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
	 * Verifies a signature against the certificate named by DN. nameType "1" tells the service
	 * that the identity field is a DN.
	 */
	public HisuTSSCSignAPIResult rawVerifySignByDN(String DN,int digestMode,int derCodeMode,
			int base64CodeMode,String sign,
			byte[] dataToSign,int lenOfSignData) throws Exception {
		
		//定义返回对象,封装返回的错误码和错误信息
		HisuTSSCSignAPIResult result = new HisuTSSCSignAPIResult();
		
		//定义包格式处理对象
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		//定义域变量
		String digestMode1 = String.valueOf( digestMode );
		String derCodeMode1 = String.valueOf( derCodeMode );
		String base64CodeMode1 = String.valueOf(base64CodeMode);
		String lenOfSignData1 = String.valueOf( lenOfSignData );
		String dataToSign1 = new String(dataToSign);
		String nameType = "1";
		
		
		//组包
		//定义包
		String packageBuf = new String();
		int offset = 0;
		//填写应用标识
		packageBuf += appID;
		// appID is read with length(), so it must be set before any call, or a
		// NullPointerException is thrown here.
		offset += appID.length();
		//填写服务标识
		packageBuf += "000090021";
		offset += 9;
		//填写域个数
		String tmpBuf = fldPack.printCStyle( 3, 8 );
		packageBuf += tmpBuf;
		offset += 3;
		//域tagDN
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.confPackFldTagDN, DN, DN.getBytes( HisuDataCharacterSet.getCharSetName() ).length );
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		//域tagDigestMode
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagDigestMode, digestMode1, digestMode1.getBytes( HisuDataCharacterSet.getCharSetName() ).length );
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		//域tagDERCodeMode
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.confPackFldTagDerCodeMode, derCodeMode1, derCodeMode1.getBytes( HisuDataCharacterSet.getCharSetName() ).length );
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		//域tagBase64CodeMode
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.confPackFldTagBase64CodeMode, base64CodeMode1, base64CodeMode1.getBytes( HisuDataCharacterSet.getCharSetName() ).length );
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		//根据待签名数据大小来决定是否需要进行Hash运算
		HisuAPIUtil apiUtil = new HisuAPIUtil();
		// The cut-off is 1984 bytes. For example, 1983 bytes of data are sent as they are with
		// isSignDigest "0". 1984 bytes or more are hashed locally and only the digest is sent,
		// with isSignDigest "1".
		if( dataToSign.length < 1984 ){
			//就直接将待签数据上送
			//填入DataToSign
			tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.confPackFldTagDataToSign, dataToSign1, lenOfSignData );
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
			
			String isSignDigest = "0";
			tmpBuf = fldPack.putFldIntoStr( "isSignDigest", isSignDigest, isSignDigest.getBytes( HisuDataCharacterSet.getCharSetName() ).length );
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
			
		}
		else{
			//先对待签数据进行digest运算，将结果填入digest域
			String isSignDigest = "1";
			tmpBuf = fldPack.putFldIntoStr( "isSignDigest", isSignDigest, isSignDigest.getBytes( HisuDataCharacterSet.getCharSetName() ).length );
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
			
			// Large data costs an extra round trip first, to fetch the key algorithm and public
			// key registered for this DN.
			HisuTSSCSignAPIResult pkret = downloadPKandCertificateByDN( DN );
			String keyAlg = pkret.getProperties("keyAlg");
			String PK = pkret.getProperties("PK");
			// keyAlg "0" selects a SHA-1 digest. keyAlg "1" selects an SM3 digest that also takes
			// the fetched PK.
			if( keyAlg.equals("0") ){
				//RSA
				String SHA1 = HashArithmetic.SHA1( dataToSign );
				//填入digest域
				tmpBuf = fldPack.putFldIntoStr( "digest", SHA1, SHA1.getBytes( HisuDataCharacterSet.getCharSetName() ).length );
				packageBuf += tmpBuf;
				offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
			}
			else if( keyAlg.equals("1") ){
				//SM2
				String sm3 = HashArithmetic.SM3( dataToSign, PK );
				//填入digest域
				tmpBuf = fldPack.putFldIntoStr( "digest", sm3, sm3.getBytes( HisuDataCharacterSet.getCharSetName() ).length );
				packageBuf += tmpBuf;
				offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
			}
		}
		
		//域tagSign
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagSign, sign, sign.getBytes( HisuDataCharacterSet.getCharSetName() ).length );
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		//域NameType
		tmpBuf = fldPack.putFldIntoStr( "nameType", nameType, nameType.getBytes( HisuDataCharacterSet.getCharSetName() ).length );
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		
		//由于字符串里有可能含有二进制数据(如果待签数据为二进制数据),而字符串和byte[]之间的转换有可能出现错误,
		//会丢掉某些二进制字符(普通字节),所以需要另起一个packageBuf来进行拷贝
		byte[] bitPackageBuf = new byte[packageBuf.getBytes( "GBK" ).length];
		System.arraycopy(packageBuf.getBytes( "GBK" ),
				0,bitPackageBuf,0,packageBuf.getBytes( "GBK" ).length);
		
		//与密码机交互,获取ret
		HisuCommWithHsm comm = null;
		// loadConfigType picks the connection source: 1 uses the resource bundle, 2 a single
		// ip/port, and 3 the host arrays. Any other value, including the default 0, uses confFile.
		// A new HisuCommWithHsm is created on every call.
		if( loadConfigType == 1 ){
			comm = new HisuCommWithHsm( resourceBundle );
		}
		else if( loadConfigType == 2 ){
			comm = new HisuCommWithHsm( ip, port, hsmMsgLen, connTimeOut, connNum, connType );
		}
		else if( loadConfigType == 3 ){
			// ipArray.length is passed as the host count, so portArray and hsmMsgLenArray need at
			// least as many entries.
			comm = new HisuCommWithHsm( ipArray, portArray ,hsmMsgLenArray, ipArray.length, connTimeOut, connNum, connType );
		}
		else{
			comm = new HisuCommWithHsm( confFile );
		}
		// Only the return code and message are passed back; the verify methods read no fields from
		// the reply.
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes( bitPackageBuf , bitPackageBuf.length );
		
		//封装错误码和错误信息
		result.setErrCode( ret.getRetCode() );
		result.setErrMsg( ret.getRetErrMsg() );
	
		return result;
	}
	
	/**
	 * Same packet as rawVerifySignByDN, except that the identity field is the certificate SN and
	 * nameType is "2".
	 */
	public HisuTSSCSignAPIResult rawVerifySignBySN(String SN,int digestMode,int derCodeMode,
			int base64CodeMode,String sign,
			byte[] dataToSign,int lenOfSignData) throws Exception {
		//定义返回对象,封装返回的错误码和错误信息
		HisuTSSCSignAPIResult result = new HisuTSSCSignAPIResult();
		
		//定义包格式处理对象
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		//定义域变量
		String digestMode1 = String.valueOf( digestMode );
		String derCodeMode1 = String.valueOf( derCodeMode );
		String base64CodeMode1 = String.valueOf(base64CodeMode);
		String lenOfSignData1 = String.valueOf( lenOfSignData );
		String dataToSign1 = new String(dataToSign);
		String nameType = "2";
		
		
		//组包
		//定义包
		String packageBuf = new String();
		int offset = 0;
		//填写应用标识
		packageBuf += appID;
		offset += appID.length();
		//填写服务标识
		packageBuf += "000090021";
		offset += 9;
		//填写域个数
		String tmpBuf = fldPack.printCStyle( 3, 8 );
		packageBuf += tmpBuf;
		offset += 3;
		//域tagSN
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.confPackFldTagSN, SN, SN.getBytes( HisuDataCharacterSet.getCharSetName() ).length );
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		//域tagDigestMode
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagDigestMode, digestMode1, digestMode1.getBytes( HisuDataCharacterSet.getCharSetName() ).length );
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		//域tagDERCodeMode
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.confPackFldTagDerCodeMode, derCodeMode1, derCodeMode1.getBytes( HisuDataCharacterSet.getCharSetName() ).length );
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		//域tagBase64CodeMode
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.confPackFldTagBase64CodeMode, base64CodeMode1, base64CodeMode1.getBytes( HisuDataCharacterSet.getCharSetName() ).length );
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		//根据待签名数据大小来决定是否需要进行Hash运算
		HisuAPIUtil apiUtil = new HisuAPIUtil();
		if( dataToSign.length < 1984 ){
			//就直接将待签数据上送
			//填入DataToSign
			tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.confPackFldTagDataToSign, dataToSign1, lenOfSignData );
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
			
			String isSignDigest = "0";
			tmpBuf = fldPack.putFldIntoStr( "isSignDigest", isSignDigest, isSignDigest.getBytes( HisuDataCharacterSet.getCharSetName() ).length );
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
			
		}
		else{
			//先对待签数据进行digest运算，将结果填入digest域
			String isSignDigest = "1";
			tmpBuf = fldPack.putFldIntoStr( "isSignDigest", isSignDigest, isSignDigest.getBytes( HisuDataCharacterSet.getCharSetName() ).length );
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
			
			HisuTSSCSignAPIResult pkret = downloadPKandCertificateBySN( SN );
			String keyAlg = pkret.getProperties("keyAlg");
			String PK = pkret.getProperties("PK"); 
			if( keyAlg.equals("0") ){
				//RSA
				String SHA1 = HashArithmetic.SHA1( dataToSign );
				//填入digest域
				tmpBuf = fldPack.putFldIntoStr( "digest", SHA1, SHA1.getBytes( HisuDataCharacterSet.getCharSetName() ).length );
				packageBuf += tmpBuf;
				offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
			}
			else if( keyAlg.equals("1") ){
				//SM2
				String sm3 = HashArithmetic.SM3( dataToSign, PK );
				//填入digest域
				tmpBuf = fldPack.putFldIntoStr( "digest", sm3, sm3.getBytes( HisuDataCharacterSet.getCharSetName() ).length );
				packageBuf += tmpBuf;
				offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
			}
			
		}
		
		//域tagSign
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagSign, sign, sign.getBytes( HisuDataCharacterSet.getCharSetName() ).length );
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		//域NameType
		tmpBuf = fldPack.putFldIntoStr( "nameType", nameType, nameType.getBytes( HisuDataCharacterSet.getCharSetName() ).length );
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		
		//由于字符串里有可能含有二进制数据(如果待签数据为二进制数据),而字符串和byte[]之间的转换有可能出现错误,
		//会丢掉某些二进制字符(普通字节),所以需要另起一个packageBuf来进行拷贝
		byte[] bitPackageBuf = new byte[packageBuf.getBytes( "GBK" ).length];
		System.arraycopy(packageBuf.getBytes( "GBK" ),
				0,bitPackageBuf,0,packageBuf.getBytes( "GBK" ).length);
		
		//与密码机交互,获取ret
		HisuCommWithHsm comm = null;
		if( loadConfigType == 1 ){
			comm = new HisuCommWithHsm( resourceBundle );
		}
		else if( loadConfigType == 2 ){
			comm = new HisuCommWithHsm( ip, port, hsmMsgLen, connTimeOut, connNum, connType );
		}
		else if( loadConfigType == 3 ){
			comm = new HisuCommWithHsm( ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum, connType );
		}
		else{
			comm = new HisuCommWithHsm( confFile );
		}
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes( bitPackageBuf , bitPackageBuf.length );
		
		//封装错误码和错误信息
		result.setErrCode( ret.getRetCode() );
		result.setErrMsg( ret.getRetErrMsg() );
	
		return result;
	}
	
	
	/**
	 * Verifies against a DER public key supplied by the caller, using service code 000090041. The
	 * data is always sent in full, whatever its size, and is never hashed locally.
	 */
	public HisuTSSCSignAPIResult rawVerifySign(String derPK,int digestMode,int derCodeMode,
			int base64CodeMode,String sign,
			byte[] dataToSign,int lenOfSignData) throws Exception {
		//定义返回对象,封装返回的错误码和错误信息
		HisuTSSCSignAPIResult result = new HisuTSSCSignAPIResult();
		
		//定义包格式处理对象
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		//定义域变量
		String digestMode1 = String.valueOf( digestMode );
		String derCodeMode1 = String.valueOf( derCodeMode );
		String base64CodeMode1 = String.valueOf(base64CodeMode);
		
		//组包
		//定义包
		String packageBuf = new String();
		int offset = 0;
		//填写应用标识
		packageBuf += appID;
		offset += appID.length();
		//填写服务标识
		packageBuf += "000090041";
		offset += 9;
		//填写域个数
		String tmpBuf = fldPack.printCStyle( 3, 6 );
		packageBuf += tmpBuf;
		offset += 3;
		//域tagDerPK
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.confPackFldTagDerPK, derPK, derPK.getBytes( HisuDataCharacterSet.getCharSetName() ).length );
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		//域tagDigestMode
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagDigestMode, digestMode1, digestMode1.getBytes( HisuDataCharacterSet.getCharSetName() ).length );
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		//域tagDERCodeMode
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.confPackFldTagDerCodeMode, derCodeMode1, derCodeMode1.getBytes( HisuDataCharacterSet.getCharSetName() ).length );
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		//域tagBase64CodeMode
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.confPackFldTagBase64CodeMode, base64CodeMode1, base64CodeMode1.getBytes( HisuDataCharacterSet.getCharSetName() ).length );
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		//域tagSign
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagSign, sign, sign.getBytes( HisuDataCharacterSet.getCharSetName() ).length );
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		//域tagDataToSign
		byte[] tmpBitBuf = fldPack.putBitFldIntoStr( HisuServiceFldTagDef.confPackFldTagDataToSign, dataToSign, lenOfSignData );
		offset += tmpBitBuf.length;
		
		//由于字符串里有可能含有二进制数据(如果待签数据为二进制数据),而字符串和byte[]之间的转换有可能出现错误,
		//会丢掉某些二进制字符(普通字节),所以需要另起一个packageBuf来进行拷贝
		byte[] bitPackageBuf = new byte[packageBuf.getBytes( "GBK" ).length + tmpBitBuf.length];
		System.arraycopy(packageBuf.getBytes( "GBK" ),
				0,bitPackageBuf,0,packageBuf.getBytes( "GBK" ).length);
		System.arraycopy(tmpBitBuf, 
				0, bitPackageBuf, packageBuf.getBytes( "GBK" ).length, tmpBitBuf.length);
		
		//与密码机交互,获取ret
		HisuCommWithHsm comm = null;
		if( loadConfigType == 1 ){
			comm = new HisuCommWithHsm( resourceBundle );
		}
		else if( loadConfigType == 2 ){
			comm = new HisuCommWithHsm( ip, port, hsmMsgLen, connTimeOut, connNum, connType );
		}
		else if( loadConfigType == 3 ){
			comm = new HisuCommWithHsm( ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum, connType );
		}
		else{
			comm = new HisuCommWithHsm( confFile );
		}
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes( bitPackageBuf , bitPackageBuf.length );
		
		//封装错误码和错误信息
		result.setErrCode( ret.getRetCode() );
		result.setErrMsg( ret.getRetErrMsg() );
	
		return result;
	}
	
	/**
	 * Asks the service (code 000090031) to digest the data and returns the value in
	 * result.getDigest().
	 */
	public HisuTSSCSignAPIResult digest(
			int digestMode,byte[] dataToSign,int lenOfSignData) throws Exception {
		//定义返回对象,封装返回的错误码和错误信息
		HisuTSSCSignAPIResult result = new HisuTSSCSignAPIResult();
		
		//定义包格式处理对象
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		//定义域变量
		String digestMode1 = String.valueOf( digestMode );
		String lenOfSignData1 = String.valueOf( lenOfSignData );
		String dataToSign1 = new String(dataToSign);
		
		//组包
		//定义包
		String packageBuf = new String();
		int offset = 0;
		//填写应用标识
		packageBuf += appID;
		offset += appID.length();
		//填写服务标识
		packageBuf += "000090031";
		offset += 9;
		//填写域个数
		String tmpBuf = fldPack.printCStyle( 3, 2 );
		packageBuf += tmpBuf;
		offset += 3;
		//域tagDigestMode
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagDigestMode, digestMode1, digestMode1.getBytes( HisuDataCharacterSet.getCharSetName() ).length );
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName() ).length;
		
		//域tagDataToSign
		byte[] tmpBitBuf = fldPack.putBitFldIntoStr( HisuServiceFldTagDef.confPackFldTagDataToSign, dataToSign, lenOfSignData );
		offset += tmpBitBuf.length;
		
		//由于字符串里有可能含有二进制数据(如果待签数据为二进制数据),而字符串和byte[]之间的转换有可能出现错误,
		//会丢掉某些二进制字符(普通字节),所以需要另起一个packageBuf来进行拷贝
		byte[] bitPackageBuf = new byte[packageBuf.getBytes( "GBK" ).length + tmpBitBuf.length];
		System.arraycopy(packageBuf.getBytes( "GBK" ),
				0,bitPackageBuf,0,packageBuf.getBytes( "GBK" ).length);
		System.arraycopy(tmpBitBuf, 
				0, bitPackageBuf, packageBuf.getBytes( "GBK" ).length, tmpBitBuf.length);
		
		//与密码机交互,获取ret
		HisuCommWithHsm comm = null;
		if( loadConfigType == 1 ){
			comm = new HisuCommWithHsm( resourceBundle );
		}
		else if( loadConfigType == 2 ){
			comm = new HisuCommWithHsm( ip, port, hsmMsgLen, connTimeOut, connNum, connType );
		}
		else if( loadConfigType == 3 ){
			comm = new HisuCommWithHsm( ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum, connType );
		}
		else{
			comm = new HisuCommWithHsm( confFile );
		}
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes( bitPackageBuf , bitPackageBuf.length );
		
		// A positive return code means success and is also the length of the reply string passed
		// to readFldFromStr. On zero or a negative code the digest is left unset.
		if( ret.getRetCode() > 0 ){
			//摘要成功，读取摘要值
			String digest = fldPack.readFldFromStr( ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagDigest );
			result.setDigest(digest);
		}
		
		//封装错误码和错误信息
		result.setErrCode( ret.getRetCode() );
		result.setErrMsg( ret.getRetErrMsg() );
	
		return result;
	}
}
