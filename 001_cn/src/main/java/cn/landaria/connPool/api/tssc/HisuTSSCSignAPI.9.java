package cn.landaria.connPool.api.tssc;

import cn.landaria.connPool.commons.HisuAPIUtil;
import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.HisuServiceFldTagDef;
import cn.landaria.connPool.commons.HisuStrFunGrp;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.socket.HisuCommWithHsm;
import java.util.ResourceBundle;

/**
 * Assembles signing and signature-verification requests, sends them to
 * the HSM and reads the results back.
 */
public class HisuTSSCSignAPI {
	private String confFile ;	//config file path
	private ResourceBundle resourceBundle ;	//the config file for HSM
	
	/**
	 * Every request body starts with this value; if it is still null, appID.length() throws
	 * NullPointerException before anything is sent.
	 */
	private String appID = null ;	//the appid
	
	//1: resource bundle, 2: single ip/port, 3: ip/port group, otherwise: config file path
	private int loadConfigType = 0 ;

	private String ip=null ;
	private int port ;
	private int connTimeOut ;
	private int hsmMsgLen ;
	/**
	 * connNum and connType reach the connection only when loadConfigType is 2 or 3; the resource
	 * bundle and config-file constructors take no such arguments.
	 */
	private int connNum = 10 ;
	private int connType = 1 ;
	
	private String[] ipArray ;
	private int[] portArray ;
	private int[] hsmMsgLenArray ;


	/**
	 * Sends a detached-signature verification request for a base64 digest and a PKCS7 message.
	 * With operID "0000" only five fields go out and nodeID and keyModelID are ignored; any other
	 * operID sends seven. On success the signer certificate's DN and SN are copied into the
	 * result, while errCode and errMsg are set in every case.
	 */
	public HisuTSSCSignAPIResult detachVerifySignHash(String digest, String PKCS7Msg,
													  String operID, String designID,
													  String nodeID, String keyModelID)
			throws Exception
	{
		HisuTSSCSignAPIResult result = new HisuTSSCSignAPIResult() ;
		HisuServiceFldPack fldPack=new HisuServiceFldPack();

		String packageBuf=new String(); //请求报文报体
		int offset=0;
		String tmpBuf=null;


		packageBuf += appID;
		offset += appID.length();

		// This fixed nine-character segment follows appID, so offset advances by its character
		// count, 9.
		packageBuf +="000090061";
		offset += 9;

		// operID must be non-null, or equals throws before the request is built.
		if (operID.equals("0000"))
		{
			//请求报文域个数( 3个字节)
			packageBuf += fldPack.printCStyle(3, 5);
			// The count written just above must equal the fields appended in this branch:
			// designID, operID, PKCS7Msg, isSignDigest and digest make five.
			offset+=3;
			// Only this branch packs designID with the blank-allowing call, so designID may be
			// empty when operID is "0000".
			tmpBuf = fldPack.
					putFldIntoStrAllowBlank(HisuServiceFldTagDef.conPackFldTagDesignID,
							designID, designID.getBytes( HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName()).length;

			//业务类型
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagOperID,
									operID,operID.getBytes( HisuDataCharacterSet.getCharSetName()).length
									);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName()).length;
			tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagPKCS7Msg,
					PKCS7Msg, PKCS7Msg.getBytes( HisuDataCharacterSet.getCharSetName()).length
			);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName()).length;
			
			new HisuAPIUtil();
			
			String isSignDigest = "1";
			tmpBuf = fldPack.putFldIntoStr("isSignDigest", isSignDigest,
					isSignDigest.getBytes( HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName()).length;

			// The digest arrives base64-encoded and is decoded before packing; for example, a
			// 44-character base64 string ending in one pad character decodes to 32 bytes.
			String digest16H = HisuStrFunGrp.bcdhex_to_aschex( HisuStrFunGrp.base64Decode(digest.getBytes())) ;
			tmpBuf = fldPack.putFldIntoStr("digest", digest16H,
					digest16H.getBytes( HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName()).length;
		}
		else
		{
			//请求报文域个数( 3个字节)
			packageBuf += fldPack.printCStyle(3, 7);
			// Seven fields follow here, adding nodeID and keyModelID to the five of the "0000"
			// branch; the count must change whenever a field is added or dropped.
			offset+=3;

			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID,
					designID, designID.getBytes( HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName()).length;

			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID,
					nodeID , nodeID.getBytes( HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName()).length;

			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID,
					keyModelID,
					keyModelID.getBytes( HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName()).length;

			//业务类型
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagOperID,
					operID,
					operID.getBytes( HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName()).length;

			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagPKCS7Msg,
					PKCS7Msg,
					PKCS7Msg.getBytes( HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName()).length;
			
			//isSignDigest
			String isSignDigest = "1" ;
			tmpBuf = fldPack.putFldIntoStr("isSignDigest", isSignDigest,
					isSignDigest.getBytes( HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName()).length;

			String digest16H = HisuStrFunGrp.bcdhex_to_aschex( HisuStrFunGrp.base64Decode(digest.getBytes()) ) ;
			tmpBuf = fldPack.putFldIntoStr("digest", digest16H,
					digest16H.getBytes( HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName()).length;
		}


		//请求报文缓冲字符串转字节串
		byte b_packageBuf[] = new byte[packageBuf.getBytes("GBK").length];
		// The HSM receives GBK bytes and their byte count, not the string length; a Chinese
		// character is one char but two GBK bytes. Field lengths above were measured in
		// HisuDataCharacterSet's charset, so that charset and GBK must agree for those lengths to
		// hold.
		System.arraycopy(packageBuf.getBytes("GBK"),
				0,
				b_packageBuf,
				0,
				packageBuf.getBytes("GBK").length);

		HisuCommWithHsm comm = null;

		// A new HisuCommWithHsm is built on every call from whichever source loadConfigType
		// selects; any value other than 1, 2 or 3 falls back to confFile.
		if ( loadConfigType == 1 ) {
			comm = new HisuCommWithHsm( resourceBundle ) ;
		} else if ( loadConfigType == 2 ){
			comm = new HisuCommWithHsm(ip,port,hsmMsgLen,connTimeOut,connNum,connType);
		} else if ( loadConfigType == 3 ) {
			// ipArray must be non-null here, since its length is passed as the group size
			// alongside portArray and hsmMsgLenArray.
			comm = new HisuCommWithHsm(ipArray,portArray,hsmMsgLenArray,ipArray.length,connTimeOut,connNum,connType);
		} else {
			comm = new HisuCommWithHsm( confFile ) ;
		}
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytesByGBK( b_packageBuf, b_packageBuf.length ) ;

		// A positive return code marks success and also serves as the length handed to the field
		// reader; zero or a negative code leaves DN and SN unset.
		if(ret.getRetCode()>0) //无错误
		{
			//证书DN和SN
			String DN = fldPack.readFldFromStrByGBK(ret.getRetStr(),
					ret.getRetCode(),
					HisuServiceFldTagDef.confPackFldTagDN
			);
			result.setCertDN(DN);
			String SN = fldPack.readFldFromStrByGBK(ret.getRetStr(),
					ret.getRetCode(),
					HisuServiceFldTagDef.confPackFldTagSN
			);
			result.setCertSN(SN);
		}

		//错误代码
		result.setErrCode(ret.getRetCode());
		//错误信息
		result.setErrMsg(ret.getRetErrMsg());

		return result;
	}


	/**
	 * 使用指定签名证书进行附加签名
	 * @param designID  签名证书号
	 * @param nodeID   节点号
	 * @param keyModelID   密钥模板号
	 * @param dataToSign   签名数据
	 * @param lenOfSignData  签名数据长度
	 * @return  返回数据对象HisuTSSCSignAPIResult,如errCode大于0表示签名成功，sign为附加签名结果,errCode小于0表示错误，errMsg为错误信息
	 * @throws Exception
	 */
	public HisuTSSCSignAPIResult attachSign(String designID,String nodeID,String keyModelID,byte[] dataToSign,int lenOfSignData)throws Exception{
		// Attached signing by signature certificate number, sending five fields. The dataToSign
		// field takes lenOfSignData as its length rather than measuring the decoded string, so the
		// caller's length must match the byte length of new String(dataToSign) in the packing
		// charset.
		HisuTSSCSignAPIResult result = new HisuTSSCSignAPIResult() ;
		HisuServiceFldPack fldPack=new HisuServiceFldPack();

		String tmp = String.valueOf(lenOfSignData);
		String dataToSign1;
		dataToSign1 =new String(dataToSign);

		//查找证书方式 0代表按签名证书号查找 1代表按DN查找 2代表按SN查找
		String nameType = "0";
		String packageBuf=new String(); //请求报文报体
		int offset=0;
		String tmpBuf=null;

		packageBuf += appID;
		offset += appID.length();

		packageBuf +="000090071";
		offset += 9;

		//请求报文域个数( 3个字节)
		packageBuf += fldPack.printCStyle(3, 5);
		// The five fields that follow are designID, nodeID, keyModelID, dataToSign and nameType;
		// the count must track them.
		offset+=3;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID,designID,designID.getBytes( HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID,nodeID,nodeID.getBytes( HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID,keyModelID,
				keyModelID.getBytes( HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagDataToSign, dataToSign1, lenOfSignData);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr("nameType", nameType, nameType.getBytes( HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName()).length;

		//请求报文缓冲字符串转字节串
		byte b_packageBuf[] = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"),
				0,
				b_packageBuf,
				0,
				packageBuf.getBytes("GBK").length);

		//新建HSM通信对象
		HisuCommWithHsm comm = null;
		if ( loadConfigType == 1 ) {
			comm = new HisuCommWithHsm( resourceBundle ) ;
		} else if ( loadConfigType == 2 ){
			comm = new HisuCommWithHsm(ip,port,hsmMsgLen,connTimeOut,connNum,connType);
		} else if ( loadConfigType == 3 ) {
			comm = new HisuCommWithHsm(ipArray,portArray,hsmMsgLenArray,ipArray.length,connTimeOut,connNum,connType);
		} else {
			comm = new HisuCommWithHsm( confFile ) ;
		}

		//执行HSM通信服务
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes( b_packageBuf, b_packageBuf.length ) ;

		// As in verification, a positive code is both the success flag and the response length;
		// only then is the attached PKCS7 signature stored in sign.
		if(ret.getRetCode()>0) //无错误
		{

			//解析公共包
			//附加签名结果
			String PKCS7Msg = fldPack.readFldFromStr(ret.getRetStr(),
					ret.getRetCode(),
					HisuServiceFldTagDef.conPackFldTagPKCS7Msg);
			result.setSign(PKCS7Msg);
		}

		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());

        return result;
    }

	/**
	 * 使用指定签名证书进行附加签名
	 * @param DN 签名证书DN
	 * @param dataToSign  签名原文
	 * @param lenOfSignData 签名原文长度
	 * @return 返回数据对象HisuTSSCSignAPIResult,如errCode大于0表示签名成功，sign为附加签名结果,errCode小于0表示错误，errMsg为错误信息
	 * @throws Exception
	 */
	public HisuTSSCSignAPIResult attachSignByDN(String DN,byte[] dataToSign,int lenOfSignData)throws Exception{
		// Same request as attachSign, but the certificate is looked up by DN, so only DN,
		// dataToSign and nameType are sent and the field count is 3.
		HisuTSSCSignAPIResult result = new HisuTSSCSignAPIResult() ;
		HisuServiceFldPack fldPack=new HisuServiceFldPack();

		String tmp = String.valueOf(lenOfSignData);
		String dataToSign1;
		dataToSign1 =new String(dataToSign);

		//查找证书方式 0代表按签名证书号查找 1代表按DN查找 2代表按SN查找
		String nameType = "1";
		String packageBuf=new String(); //请求报文报体
		int offset=0;
		String tmpBuf=null;

		packageBuf += appID;
		offset += appID.length();

		packageBuf +="000090071";
		offset += 9;



		//请求报文域个数( 3个字节)
		packageBuf += fldPack.printCStyle(3, 3);
		offset+=3;

		//签名证书dn
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagDN,DN,DN.getBytes( HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName()).length;

		//签名数据
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagDataToSign, dataToSign1, lenOfSignData);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName()).length;

		//查找证书方式
		tmpBuf = fldPack.putFldIntoStr("nameType", nameType, nameType.getBytes( HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName()).length;

		//请求报文缓冲字符串转字节串
		byte b_packageBuf[] = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"),
				0,
				b_packageBuf,
				0,
				packageBuf.getBytes("GBK").length);

		//新建HSM通信对象
		HisuCommWithHsm comm = null;
		if ( loadConfigType == 1 ) {
			comm = new HisuCommWithHsm( resourceBundle ) ;
		} else if ( loadConfigType == 2 ){
			comm = new HisuCommWithHsm(ip,port,hsmMsgLen,connTimeOut,connNum,connType);
		} else if ( loadConfigType == 3 ) {
			comm = new HisuCommWithHsm(ipArray,portArray,hsmMsgLenArray,ipArray.length,connTimeOut,connNum,connType);
		} else {
			comm = new HisuCommWithHsm( confFile ) ;
		}

		//执行HSM通信服务
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes( b_packageBuf, b_packageBuf.length ) ;

		if(ret.getRetCode()>0) //无错误
		{
			//解析公共包
			//附加签名结果
			String PKCS7Msg = fldPack.readFldFromStr(ret.getRetStr(),
					ret.getRetCode(),
					HisuServiceFldTagDef.conPackFldTagPKCS7Msg);
			result.setSign(PKCS7Msg);
		}


		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());

		return result;

	}


	/**
	 * 使用指定签名证书进行附加签名
	 * @param SN 签名证书SN
	 * @param dataToSign  签名原文
	 * @param lenOfSignData 签名原文长度
	 * @return 返回数据对象HisuTSSCSignAPIResult,如errCode大于0表示签名成功，sign为附加签名结果,errCode小于0表示错误，errMsg为错误信息
	 * @throws Exception
	 */
	public HisuTSSCSignAPIResult attachSignBySN(String SN,byte[] dataToSign,int lenOfSignData)throws Exception{
		// Same as attachSignByDN with the certificate looked up by SN; nameType must stay in step
		// with the SN field packed below.
		HisuTSSCSignAPIResult result = new HisuTSSCSignAPIResult() ;
		HisuServiceFldPack fldPack=new HisuServiceFldPack();

		String tmp = String.valueOf(lenOfSignData);
		String dataToSign1;
		dataToSign1 =new String(dataToSign);

		//查找证书方式 0代表按签名证书号查找 1代表按DN查找 2代表按SN查找
		String nameType = "2";
		String packageBuf=new String(); //请求报文报体
		int offset=0;
		String tmpBuf=null;

		packageBuf += appID;
		offset += appID.length();

		packageBuf += "000090071";
		offset += 9;

		//请求报文域个数( 3个字节)
		packageBuf += fldPack.printCStyle(3, 3);
		offset += 3;

		//签名证书SN
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagSN,SN,SN.getBytes( HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName()).length;

		//签名数据
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagDataToSign, dataToSign1, lenOfSignData);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName()).length;

		//查找证书方式
		tmpBuf = fldPack.putFldIntoStr("nameType", nameType, nameType.getBytes( HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes( HisuDataCharacterSet.getCharSetName()).length;

		//请求报文缓冲字符串转字节串
		byte b_packageBuf[] = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"),
				0,
				b_packageBuf,
				0,
				packageBuf.getBytes("GBK").length);
		//新建HSM通信对象
		HisuCommWithHsm comm = null;
		if ( loadConfigType == 1 ) {
			comm = new HisuCommWithHsm( resourceBundle ) ;
		} else if ( loadConfigType == 2 ){
			comm = new HisuCommWithHsm(ip,port,hsmMsgLen,connTimeOut,connNum,connType);
		} else if ( loadConfigType == 3 ) {
			comm = new HisuCommWithHsm(ipArray,portArray,hsmMsgLenArray,ipArray.length,connTimeOut,connNum,connType);
		} else {
			comm = new HisuCommWithHsm( confFile ) ;
		}

		//执行HSM通信服务
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes( b_packageBuf, b_packageBuf.length ) ;

		if(ret.getRetCode()>0) //无错误
		{
			//解析公共包
			//附加签名结果
			String PKCS7Msg = fldPack.readFldFromStr(ret.getRetStr(),
					ret.getRetCode(),
					HisuServiceFldTagDef.conPackFldTagPKCS7Msg);
			result.setSign(PKCS7Msg);
		}


		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());

		return result;

	}
}
