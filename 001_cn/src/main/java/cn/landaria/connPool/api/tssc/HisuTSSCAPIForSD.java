/*
 * Wraps a set of numbered HSM service calls. Each public method builds one text request, sends it,
 * and copies named reply fields into a HisuTSSCAPIResult. Every method takes the same path: it
 * appends the stored appID, an operation code from 9001 to 9013, a request number and an argument
 * count to a StringBuffer, then adds name/value arguments through HisuTSSCAPIUtil. The text is
 * encoded as GBK bytes and sent through a HisuCommWithHsm built fresh for that call from the
 * settings chosen by loadConfigType. When the reply code is zero or above, output fields are read
 * with HisuServiceFldPack; the code and error message are copied into the result in every case.
 */
package cn.landaria.connPool.api.tssc;

import cn.landaria.connPool.commons.HisuLog;
import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.socket.HisuCommWithHsm;

import java.util.ResourceBundle;

/**
 * Holds one connection configuration for all calls; the methods only read these fields and none of
 * them changes them.
 */
public class HisuTSSCAPIForSD {
	private static HisuLog logger = new HisuLog(HisuTSSCAPI.class);
	
	/**
	 * Configuration file path, used by the final else branch, which catches loadConfigType 0 and
	 * any other value besides 1, 2 and 3.
	 */
	private String confFile ; 
	/**
	 * ResourceBundle source, read only when loadConfigType is 1.
	 */
	private ResourceBundle resourceBundle;
	/**
	 * Written first in every request. A null appID is appended as the text "null" by
	 * StringBuffer.append, so the request is still sent.
	 */
	private String appID;
	/**
	 * Checked anew inside each method rather than once at construction; the constructor sets it to
	 * 2.
	 */
	private int    loadConfigType = 0;// 0-使用配置文件 1-使用ResourceBundle
									  //2-与HSM保持连接池连接以及设置接收缓冲区长度
									  //3-与多台HSM保持连接池连接以及设置接收缓冲区长度
	private String ip;
	/**
	 * Mode 2 settings, passed together with ip to HisuCommWithHsm; the constructor javadoc
	 * describes hsmMsgLen as the reply buffer length.
	 */
	private int port;
	private int connTimeOut;
	private int hsmMsgLen;
	/**
	 * The defaults 10 and 1 apply only until a constructor assigns these fields; the constructor
	 * below replaces both with the caller's values.
	 */
	private int connNum = 10;
	private int connType = 1;
	/**
	 * Used only in mode 3, where ipArray.length is passed as a count alongside all three arrays; a
	 * null ipArray makes that branch throw NullPointerException before any HisuCommWithHsm is
	 * built.
	 */
	private String[] ipArray;
	private int[] portArray;
	private int[] hsmMsgLenArray;
	
	/**
	 * @param String ip			H6H中IP
	 * @param int port			H6H中Port
	 * @param int connTimeOut	连接超时时间
	 * @param int connNum		连接池连接数量
	 * @param int connType		连接类型
	 * @param int hsmMsgLen		返回报文缓冲区长度
	 * @param String appID		应用ID
	 */
	public HisuTSSCAPIForSD(String ip, int port, int connTimeOut, int hsmMsgLen, int connNum, int connType, String appID){
		// Stores every setting exactly as given, with no range or null checks, so zero or negative
		// timeouts and counts reach HisuCommWithHsm unchanged. The mode is fixed at 2, so each
		// call connects using ip and port.
		this.ip = ip ;
		this.port = port;
		this.connTimeOut = connTimeOut;
		this.hsmMsgLen = hsmMsgLen;
		this.connNum = connNum ;
		this.connType = connType ;
		this.appID = appID;
		this.loadConfigType = 2 ;
	}	
	
	/**
	 * @功能:		导出CHARPin密钥
	 * @param designID
	 * @param nodeID
	 * @param keyModelID
	 * @throws 		Exception
	 */
	public HisuTSSCAPIResult tsscExportKey(String designID, String nodeID, String keyModelID) throws Exception {
		// The result starts empty; keyValue and checkValue are added only when the reply code is
		// non-negative, so callers must check the error code before reading them.
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		//1、报文
		StringBuffer packageBuf = new StringBuffer ();
		//1.1 应用ID
		packageBuf.append(appID);
		
		//1.2 功能ID
		HisuTSSCAPIUtil.addOperationId(9001,packageBuf);
		//1.3 请求编号
		HisuTSSCAPIUtil.addRequestNo(packageBuf);
		//1.4 参数个数
		HisuTSSCAPIUtil.addArgumentsNum(3,packageBuf);
		//1.5 参数
		HisuTSSCAPIUtil.addArgument("designID",designID,packageBuf);
		// The count of 3 declared above must match the number of pairs appended here. Adding or
		// removing a pair means changing that count as well.
		HisuTSSCAPIUtil.addArgument("nodeID",nodeID,packageBuf);
		HisuTSSCAPIUtil.addArgument("keyModelID",keyModelID,packageBuf);
		
		// Encodes the finished message as GBK and copies it into an array of exactly that many
		// bytes. The length sent is a byte count, not a character count: 20 ASCII characters plus
		// 3 Chinese characters give 20 + 3×2 = 26 bytes. An unsupported charset name would raise
		// UnsupportedEncodingException, which the throws clause passes on.
		byte[] bitPackageBuf = new byte[packageBuf.toString().getBytes("GBK").length];
		System.arraycopy(packageBuf.toString().getBytes("GBK"),0,bitPackageBuf,0,packageBuf.toString().getBytes("GBK").length);
		
		//2、通讯
		HisuCommWithHsm comm = null;
		// Chooses the connection source on every call: 1 uses resourceBundle, 2 the single ip/port
		// settings, 3 the address arrays, and anything else confFile. A new HisuCommWithHsm is
		// built each time, so any field change takes effect on the next request.
		if (loadConfigType == 1) {
			comm = new HisuCommWithHsm(resourceBundle);
		} else if (loadConfigType == 2) {
			comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
		} else if(loadConfigType == 3) {
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum, connType);
		} else {
			comm = new HisuCommWithHsm(confFile);
		}
		// Sends the bytes together with their length. The returned code drives every later step,
		// and a negative value is treated as failure.
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		
		// Fields are read only for codes of zero or more. The reply text and the code are both
		// handed to readFldFromStr, which looks up each output by name.
		if(ret.getRetCode() >= 0) {
			//3 密钥值
			String keyValue = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),"keyValue");
			result.setProperties("keyValue", keyValue);
			//4 校验值
			String checkValue = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),"checkValue");
			result.setProperties("checkValue", checkValue);
		}
		// Code and message are copied whether or not the exchange succeeded, so a failed call
		// returns a result with only these two set.
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}
	
	/**
	 * @功能:		密码卡上打印导出密钥
	 * @param prtfmt
	 * @throws 		Exception
	 */
	public HisuTSSCAPIResult tsscPrintFormat(String prtfmt) throws Exception {
		// Sends operation 9002 with the single prtfmt argument. No HisuServiceFldPack is created
		// because nothing is read from the reply.
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		//1、报文
		StringBuffer packageBuf = new StringBuffer ();
		//1.1 应用ID
		packageBuf.append(appID);
		
		//1.2 功能ID
		HisuTSSCAPIUtil.addOperationId(9002,packageBuf);
		//1.3 请求编号
		HisuTSSCAPIUtil.addRequestNo(packageBuf);
		//1.4 参数个数
		HisuTSSCAPIUtil.addArgumentsNum(1,packageBuf);
		//1.5 参数
		HisuTSSCAPIUtil.addArgument("prtfmt",prtfmt,packageBuf);
		
		// Same GBK step as in tsscExportKey: the byte length, not prtfmt.length(), is what gets
		// sent, and it grows by two for each Chinese character.
		byte[] bitPackageBuf = new byte[packageBuf.toString().getBytes("GBK").length];
		System.arraycopy(packageBuf.toString().getBytes("GBK"),0,bitPackageBuf,0,packageBuf.toString().getBytes("GBK").length);
		
		//2、通讯
		HisuCommWithHsm comm = null;
		// This branch chain is repeated in every method, so a change to one copy does not reach
		// the others.
		if (loadConfigType == 1) {
			comm = new HisuCommWithHsm(resourceBundle);
		} else if (loadConfigType == 2) {
			comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
		} else if(loadConfigType == 3) {
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum, connType);
		} else {
			comm = new HisuCommWithHsm(confFile);
		}
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);		
		

		// Only the code and message are returned; the caller judges success from a non-negative
		// code.
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}
	
	/**
	 * @功能:		计算摘要
	 * @param digestMode
	 * @param digestData
	 * @throws 		Exception
	 */
	public HisuTSSCAPIResult tsscCalculateDigest(String digestMode, String digestData) throws Exception {
		// Operation 9003 sends digestMode and digestData as text; on success the result gains a
		// Digest property.
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		//1、报文
		StringBuffer packageBuf = new StringBuffer ();
		//1.1 应用ID
		packageBuf.append(appID);
		
		//1.2 功能ID
		HisuTSSCAPIUtil.addOperationId(9003,packageBuf);
		//1.3 请求编号
		HisuTSSCAPIUtil.addRequestNo(packageBuf);
		//1.4 参数个数
		HisuTSSCAPIUtil.addArgumentsNum(2,packageBuf);
		//1.5 参数
		HisuTSSCAPIUtil.addArgument("digestMode",digestMode,packageBuf);
		HisuTSSCAPIUtil.addArgument("digestData",digestData,packageBuf);
		
		byte[] bitPackageBuf = new byte[packageBuf.toString().getBytes("GBK").length];
		System.arraycopy(packageBuf.toString().getBytes("GBK"),0,bitPackageBuf,0,packageBuf.toString().getBytes("GBK").length);
		
		//2、通讯
		HisuCommWithHsm comm = null;
		if (loadConfigType == 1) {
			comm = new HisuCommWithHsm(resourceBundle);
		} else if (loadConfigType == 2) {
			comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
		} else if(loadConfigType == 3) {
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum, connType);
		} else {
			comm = new HisuCommWithHsm(confFile);
		}
		// digestData travels inside the GBK message, so its byte size, not its character count,
		// adds to the request length.
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		
		// The reply field and the result key are both "Digest" with a capital D, and callers must
		// use that exact key.
		if(ret.getRetCode() >= 0) {
			//3 摘要
			String digest = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),"Digest");
			result.setProperties("Digest", digest);
		}
		
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}

	/**
	 * @功能:		计算文件摘要
	 * @param digestMode
	 * @param fileName
	 * @throws 		Exception
	 */
	public HisuTSSCAPIResult tsscCalculateFileDigest(String digestMode, String fileName) throws Exception {
		// Operation 9004 sends the fileName string itself along with digestMode; no file is opened
		// or read by this method.
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		//1、报文
		StringBuffer packageBuf = new StringBuffer ();
		//1.1 应用ID
		packageBuf.append(appID);
		
		//1.2 功能ID
		HisuTSSCAPIUtil.addOperationId(9004,packageBuf);
		//1.3 请求编号
		HisuTSSCAPIUtil.addRequestNo(packageBuf);
		//1.4 参数个数
		HisuTSSCAPIUtil.addArgumentsNum(2,packageBuf);
		//1.5 参数
		HisuTSSCAPIUtil.addArgument("digestMode",digestMode,packageBuf);
		HisuTSSCAPIUtil.addArgument("fileName",fileName,packageBuf);
		
		byte[] bitPackageBuf = new byte[packageBuf.toString().getBytes("GBK").length];
		System.arraycopy(packageBuf.toString().getBytes("GBK"),0,bitPackageBuf,0,packageBuf.toString().getBytes("GBK").length);
		
		//2、通讯
		HisuCommWithHsm comm = null;
		if (loadConfigType == 1) {
			comm = new HisuCommWithHsm(resourceBundle);
		} else if (loadConfigType == 2) {
			comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
		} else if(loadConfigType == 3) {
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum, connType);
		} else {
			comm = new HisuCommWithHsm(confFile);
		}
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		
		// The local variable named Digest holds the reply field, and the result key matches
		// tsscCalculateDigest, so callers read both results the same way.
		if(ret.getRetCode() >= 0) {
			//3 摘要
			String Digest = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),"Digest");
			result.setProperties("Digest", Digest);
		}
		
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}
	
	/**
	 * @功能:		将PIN码密文从PK（TKEK）转换为EDK
	 * @param designID
	 * @param nodeID
	 * @param keyModelID  加密PIN密钥模型ID
	 * @param designID01
	 * @param nodeID01
	 * @param keyModelID01  EDK密钥模型ID
	 * @param algMode
	 * @param paddingFlag
	 * @param cipherText
	 * @throws 		Exception
	 */
	public HisuTSSCAPIResult tsscTransCHARPINFromPKToEDK(String designID, String nodeID, String keyModelID, String designID01, 
			String nodeID01, String keyModelID01, String algMode, String paddingFlag, String cipherText)throws Exception {
		// Operation 9005 takes nine arguments in a fixed order: the first key triple, then the
		// triple with the 01 suffix, then algMode, paddingFlag and cipherText.
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		//1、报文
		StringBuffer packageBuf = new StringBuffer ();
		//1.1 应用ID
		packageBuf.append(appID);
		
		//1.2 功能ID
		HisuTSSCAPIUtil.addOperationId(9005,packageBuf);//9005|个人密码翻译
		//1.3 请求编号
		HisuTSSCAPIUtil.addRequestNo(packageBuf);
		//1.4 参数个数
		HisuTSSCAPIUtil.addArgumentsNum(9,packageBuf);
		//1.5 参数
		HisuTSSCAPIUtil.addArgument("designID",designID,packageBuf);
		HisuTSSCAPIUtil.addArgument("nodeID",nodeID,packageBuf);
		HisuTSSCAPIUtil.addArgument("keyModelID",keyModelID,packageBuf);
		HisuTSSCAPIUtil.addArgument("designID01",designID01,packageBuf);
		HisuTSSCAPIUtil.addArgument("nodeID01",nodeID01,packageBuf);
		HisuTSSCAPIUtil.addArgument("keyModelID01",keyModelID01,packageBuf);
		HisuTSSCAPIUtil.addArgument("algMode",algMode,packageBuf);
		HisuTSSCAPIUtil.addArgument("paddingFlag",paddingFlag,packageBuf);
		HisuTSSCAPIUtil.addArgument("cipherText",cipherText,packageBuf);
		
		byte[] bitPackageBuf = new byte[packageBuf.toString().getBytes("GBK").length];
		System.arraycopy(packageBuf.toString().getBytes("GBK"),0,bitPackageBuf,0,packageBuf.toString().getBytes("GBK").length);
		
		//2、通讯
		HisuCommWithHsm comm = null;
		if (loadConfigType == 1) {
			comm = new HisuCommWithHsm(resourceBundle);
		} else if (loadConfigType == 2) {
			comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
		} else if(loadConfigType == 3) {
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum, connType);
		} else {
			comm = new HisuCommWithHsm(confFile);
		}
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		

		// On success the translated value is read from reply field ciperPin, spelt that way, and
		// stored under the same key.
		if(ret.getRetCode() >= 0) {
			//3 PIN密文
			String ciperPin = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),"ciperPin");
			result.setProperties("ciperPin", ciperPin);
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}
	
	/***
	 * 将PIN码密文从PK（TKEK）转换为EDK
	 * @param designID
	 * @param nodeID
	 * @param keyModelID
	 * @param designID01
	 * @param nodeID01
	 * @param keyModelID01  EDK密钥模型ID
	 * @param algMode
	 * @param paddingFlag
	 * @param cipherText
	 * @param accNo
	 * @return
	 * @throws Exception
	 */
	public HisuTSSCAPIResult tsscTransCHARPINFromPKToEDK(String designID, String nodeID, String keyModelID, String designID01, 
			String nodeID01, String keyModelID01, String algMode, String paddingFlag, String cipherText, String accNo)throws Exception {
		// This overload adds accNo, switches to operation 9007 and raises the count to 10. accNo
		// is appended last, after cipherText. Which overload a caller picks therefore decides
		// which operation runs.
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		//1、报文
		StringBuffer packageBuf = new StringBuffer ();
		//1.1 应用ID
		packageBuf.append(appID);
		
		//1.2 功能ID
		HisuTSSCAPIUtil.addOperationId(9007,packageBuf);
		//1.3 请求编号
		HisuTSSCAPIUtil.addRequestNo(packageBuf);
		//1.4 参数个数
		HisuTSSCAPIUtil.addArgumentsNum(10,packageBuf);
		//1.5 参数
		HisuTSSCAPIUtil.addArgument("designID",designID,packageBuf);
		HisuTSSCAPIUtil.addArgument("nodeID",nodeID,packageBuf);
		HisuTSSCAPIUtil.addArgument("keyModelID",keyModelID,packageBuf);
		HisuTSSCAPIUtil.addArgument("designID01",designID01,packageBuf);
		HisuTSSCAPIUtil.addArgument("nodeID01",nodeID01,packageBuf);
		HisuTSSCAPIUtil.addArgument("keyModelID01",keyModelID01,packageBuf);
		HisuTSSCAPIUtil.addArgument("algMode",algMode,packageBuf);
		HisuTSSCAPIUtil.addArgument("paddingFlag",paddingFlag,packageBuf);
		HisuTSSCAPIUtil.addArgument("cipherText",cipherText,packageBuf);
		HisuTSSCAPIUtil.addArgument("accNo",accNo,packageBuf);
		
		byte[] bitPackageBuf = new byte[packageBuf.toString().getBytes("GBK").length];
		System.arraycopy(packageBuf.toString().getBytes("GBK"),0,bitPackageBuf,0,packageBuf.toString().getBytes("GBK").length);
		
		//2、通讯
		HisuCommWithHsm comm = null;
		if (loadConfigType == 1) {
			comm = new HisuCommWithHsm(resourceBundle);
		} else if (loadConfigType == 2) {
			comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
		} else if(loadConfigType == 3) {
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum, connType);
		} else {
			comm = new HisuCommWithHsm(confFile);
		}
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);

		// Reads the same ciperPin field and key as the nine-argument form, so both overloads
		// return results of the same shape.
		if(ret.getRetCode() >= 0) {
			//3 PIN密文
			String ciperPin = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),"ciperPin");
			result.setProperties("ciperPin", ciperPin);
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}
	
	/**
	 * Operation 9006 sends both cipherText and ciperPin with the two key triples, ten arguments in
	 * all. No output field is read, so the outcome is carried only by the error code and message.
	 */
	public HisuTSSCAPIResult tsscVerifyCHARPINFromPKToEDK(String designID, String nodeID, String keyModelID, String designID01, 
			String nodeID01, String keyModelID01, String algMode, String paddingFlag, String cipherText, String ciperPin)throws Exception {
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		//1、报文
		StringBuffer packageBuf = new StringBuffer ();
		//1.1 应用ID
		packageBuf.append(appID);
		
		//1.2 功能ID
		HisuTSSCAPIUtil.addOperationId(9006,packageBuf);
		//1.3 请求编号
		HisuTSSCAPIUtil.addRequestNo(packageBuf);
		//1.4 参数个数
		HisuTSSCAPIUtil.addArgumentsNum(10,packageBuf);
		//1.5 参数
		HisuTSSCAPIUtil.addArgument("designID",designID,packageBuf);
		HisuTSSCAPIUtil.addArgument("nodeID",nodeID,packageBuf);
		HisuTSSCAPIUtil.addArgument("keyModelID",keyModelID,packageBuf);
		HisuTSSCAPIUtil.addArgument("designID01",designID01,packageBuf);
		HisuTSSCAPIUtil.addArgument("nodeID01",nodeID01,packageBuf);
		HisuTSSCAPIUtil.addArgument("keyModelID01",keyModelID01,packageBuf);
		HisuTSSCAPIUtil.addArgument("algMode",algMode,packageBuf);
		HisuTSSCAPIUtil.addArgument("paddingFlag",paddingFlag,packageBuf);
		HisuTSSCAPIUtil.addArgument("cipherText",cipherText,packageBuf);
		HisuTSSCAPIUtil.addArgument("ciperPin",ciperPin,packageBuf);
		// ciperPin is the last argument before encoding; this form sends no accNo.
		byte[] bitPackageBuf = new byte[packageBuf.toString().getBytes("GBK").length];
		System.arraycopy(packageBuf.toString().getBytes("GBK"),0,bitPackageBuf,0,packageBuf.toString().getBytes("GBK").length);
		
		//2、通讯
		HisuCommWithHsm comm = null;
		if (loadConfigType == 1) {
			comm = new HisuCommWithHsm(resourceBundle);
		} else if (loadConfigType == 2) {
			comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
		} else if(loadConfigType == 3) {
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum, connType);
		} else {
			comm = new HisuCommWithHsm(confFile);
		}
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		

		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}
	
	/**
	 * @param designID
	 * @param nodeID
	 * @param keyModelID
	 * @param designID01
	 * @param nodeID01
	 * @param keyModelID01  EDK密钥模型ID
	 * @param algMode
	 * @param paddingFlag
	 * @param cipherText
	 * @param ciperPin
	 * @param accNo
	 * @return
	 * @throws Exception
	 */
	public HisuTSSCAPIResult tsscVerifyCHARPINFromPKToEDK(String designID, String nodeID, String keyModelID, String designID01, 
			String nodeID01, String keyModelID01, String algMode, String paddingFlag, String cipherText, String ciperPin, String accNo)throws Exception {
		// Adds accNo as the eleventh argument and uses operation 9008 instead of 9006. Like the
		// ten-argument form, it returns only the code and message.
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		//1、报文
		StringBuffer packageBuf = new StringBuffer ();
		//1.1 应用ID
		packageBuf.append(appID);
		
		//1.2 功能ID
		HisuTSSCAPIUtil.addOperationId(9008,packageBuf);
		//1.3 请求编号
		HisuTSSCAPIUtil.addRequestNo(packageBuf);
		//1.4 参数个数
		HisuTSSCAPIUtil.addArgumentsNum(11,packageBuf);
		//1.5 参数
		HisuTSSCAPIUtil.addArgument("designID",designID,packageBuf);
		HisuTSSCAPIUtil.addArgument("nodeID",nodeID,packageBuf);
		HisuTSSCAPIUtil.addArgument("keyModelID",keyModelID,packageBuf);
		HisuTSSCAPIUtil.addArgument("designID01",designID01,packageBuf);
		HisuTSSCAPIUtil.addArgument("nodeID01",nodeID01,packageBuf);
		HisuTSSCAPIUtil.addArgument("keyModelID01",keyModelID01,packageBuf);
		HisuTSSCAPIUtil.addArgument("algMode",algMode,packageBuf);
		HisuTSSCAPIUtil.addArgument("paddingFlag",paddingFlag,packageBuf);
		HisuTSSCAPIUtil.addArgument("cipherText",cipherText,packageBuf);
		HisuTSSCAPIUtil.addArgument("ciperPin",ciperPin,packageBuf);
		HisuTSSCAPIUtil.addArgument("accNo",accNo,packageBuf);
		
		byte[] bitPackageBuf = new byte[packageBuf.toString().getBytes("GBK").length];
		System.arraycopy(packageBuf.toString().getBytes("GBK"),0,bitPackageBuf,0,packageBuf.toString().getBytes("GBK").length);
		
		//2、通讯
		HisuCommWithHsm comm = null;
		if (loadConfigType == 1) {
			comm = new HisuCommWithHsm(resourceBundle);
		} else if (loadConfigType == 2) {
			comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
		} else if(loadConfigType == 3) {
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum, connType);
		} else {
			comm = new HisuCommWithHsm(confFile);
		}
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		

		// The result carries no properties; a negative code and its message are all a caller gets
		// on failure.
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}
	
	/***
	 * 将PIN码密文从PK（TKEK）转换为另一个密钥模型下的PK（TKEK）
	 * @param designID
	 * @param nodeID
	 * @param keyModelID  PK密钥模型ID
	 * @param designID01
	 * @param nodeID01
	 * @param keyModelID01  PK密钥模型ID
	 * @param algMode
	 * @param paddingFlag
	 * @param ciperPin
	 * @param accNo
	 * @return
	 * @throws Exception
	 */
	public HisuTSSCAPIResult tsscTrnasPINFromPKToEDK(String designID, String nodeID, String keyModelID, String designID01, 
			String nodeID01, String keyModelID01, String algMode, String paddingFlag, String ciperPin,String accNo)throws Exception {
		// Operation 9009 takes an existing ciperPin plus accNo and two key triples, ten arguments;
		// ciperPin is appended before accNo, matching the parameter order.
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		//1、报文
		StringBuffer packageBuf = new StringBuffer ();
		//1.1 应用ID
		packageBuf.append(appID);
		
		//1.2 功能ID
		HisuTSSCAPIUtil.addOperationId(9009,packageBuf);
		//1.3 请求编号
		HisuTSSCAPIUtil.addRequestNo(packageBuf);
		//1.4 参数个数
		HisuTSSCAPIUtil.addArgumentsNum(10,packageBuf);
		//1.5 参数
		HisuTSSCAPIUtil.addArgument("designID",designID,packageBuf);
		HisuTSSCAPIUtil.addArgument("nodeID",nodeID,packageBuf);
		HisuTSSCAPIUtil.addArgument("keyModelID",keyModelID,packageBuf);
		HisuTSSCAPIUtil.addArgument("designID01",designID01,packageBuf);
		HisuTSSCAPIUtil.addArgument("nodeID01",nodeID01,packageBuf);
		HisuTSSCAPIUtil.addArgument("keyModelID01",keyModelID01,packageBuf);
		HisuTSSCAPIUtil.addArgument("algMode",algMode,packageBuf);
		HisuTSSCAPIUtil.addArgument("paddingFlag",paddingFlag,packageBuf);
		HisuTSSCAPIUtil.addArgument("ciperPin",ciperPin,packageBuf);
		HisuTSSCAPIUtil.addArgument("accNo",accNo,packageBuf);
		
		byte[] bitPackageBuf = new byte[packageBuf.toString().getBytes("GBK").length];
		System.arraycopy(packageBuf.toString().getBytes("GBK"),0,bitPackageBuf,0,packageBuf.toString().getBytes("GBK").length);
		
		//2、通讯
		HisuCommWithHsm comm = null;
		if (loadConfigType == 1) {
			comm = new HisuCommWithHsm(resourceBundle);
		} else if (loadConfigType == 2) {
			comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
		} else if(loadConfigType == 3) {
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum, connType);
		} else {
			comm = new HisuCommWithHsm(confFile);
		}
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		

		if(ret.getRetCode() >= 0) {
			//3 PIN密文
			String ciperPin01 = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),"ciperPin");
			result.setProperties("ciperPin", ciperPin01);
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}
	
	/***
	 * 将ZPK密钥模型下的PIN码密文转换为另一个EDK密钥模型下的EDK密文
	 * @param designID
	 * @param nodeID
	 * @param keyModelID    ZPK密钥模型ID
	 * @param designID01
	 * @param nodeID01
	 * @param keyModelID01  EDK密钥模型ID
	 * @param accNo
	 * @param ciperPin
	 * @return
	 * @throws Exception
	 */
	public HisuTSSCAPIResult tsscTransPINFromZPKToEDK(String designID, String nodeID, String keyModelID, String designID01, 
			String nodeID01, String keyModelID01, String accNo, String ciperPin)throws Exception {
		// Operation 9010 with eight arguments. The parameters arrive as accNo then ciperPin, but
		// the message appends ciperPin first and accNo last, so the order in the request differs
		// from the signature.
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		//1、报文
		StringBuffer packageBuf = new StringBuffer ();
		//1.1 应用ID
		packageBuf.append(appID);
		
		//1.2 功能ID
		HisuTSSCAPIUtil.addOperationId(9010,packageBuf);
		//1.3 请求编号
		HisuTSSCAPIUtil.addRequestNo(packageBuf);
		//1.4 参数个数
		HisuTSSCAPIUtil.addArgumentsNum(8,packageBuf);
		//1.5 参数
		HisuTSSCAPIUtil.addArgument("designID",designID,packageBuf);
		HisuTSSCAPIUtil.addArgument("nodeID",nodeID,packageBuf);
		HisuTSSCAPIUtil.addArgument("keyModelID",keyModelID,packageBuf);
		HisuTSSCAPIUtil.addArgument("designID01",designID01,packageBuf);
		HisuTSSCAPIUtil.addArgument("nodeID01",nodeID01,packageBuf);
		HisuTSSCAPIUtil.addArgument("keyModelID01",keyModelID01,packageBuf);
		// Swapping these two calls would change the request even though the count stays at 8.
		HisuTSSCAPIUtil.addArgument("ciperPin",ciperPin,packageBuf);
		HisuTSSCAPIUtil.addArgument("accNo",accNo,packageBuf);
		
		byte[] bitPackageBuf = new byte[packageBuf.toString().getBytes("GBK").length];
		System.arraycopy(packageBuf.toString().getBytes("GBK"),0,bitPackageBuf,0,packageBuf.toString().getBytes("GBK").length);
		
		//2、通讯
		HisuCommWithHsm comm = null;
		if (loadConfigType == 1) {
			comm = new HisuCommWithHsm(resourceBundle);
		} else if (loadConfigType == 2) {
			comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
		} else if(loadConfigType == 3) {
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum, connType);
		} else {
			comm = new HisuCommWithHsm(confFile);
		}
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		

		// Uses the same ciperPin01 naming as tsscTrnasPINFromPKToEDK, to avoid the same parameter
		// clash.
		if(ret.getRetCode() >= 0) {
			//3 PIN密文
			String ciperPin01 = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),"ciperPin");
			result.setProperties("ciperPin", ciperPin01);
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}
	
	/**
	 * 校验MAC后生成新的MAC
	 * @param designID
	 * @param nodeID
	 * @param keyModelID
	 * @param designID01
	 * @param nodeID01
	 * @param keyModelID01
	 * @param MAC
	 * @param macData
	 * @param macData1
	 * @return
	 * @throws Exception
	 */
	public HisuTSSCAPIResult tsscVerifyMACThenGenNewMAC(String designID, String nodeID, String keyModelID, String designID01, 
			String nodeID01, String keyModelID01, String MAC, String macData, String macData1)throws Exception {
		// Operation 9011 sends MAC, macData and macData1 after two key triples, nine arguments. On
		// success the reply field "mac" becomes the result property "mac".
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		//1、报文
		StringBuffer packageBuf = new StringBuffer ();
		//1.1 应用ID
		packageBuf.append(appID);
		
		//1.2 功能ID
		HisuTSSCAPIUtil.addOperationId(9011,packageBuf);
		//1.3 请求编号
		HisuTSSCAPIUtil.addRequestNo(packageBuf);
		//1.4 参数个数
		HisuTSSCAPIUtil.addArgumentsNum(9,packageBuf);
		//1.5 参数
		HisuTSSCAPIUtil.addArgument("designID",designID,packageBuf);
		HisuTSSCAPIUtil.addArgument("nodeID",nodeID,packageBuf);
		HisuTSSCAPIUtil.addArgument("keyModelID",keyModelID,packageBuf);
		HisuTSSCAPIUtil.addArgument("designID01",designID01,packageBuf);
		HisuTSSCAPIUtil.addArgument("nodeID01",nodeID01,packageBuf);
		HisuTSSCAPIUtil.addArgument("keyModelID01",keyModelID01,packageBuf);
		// The argument is named "MAC" in upper case, while the reply field read later is "mac" in
		// lower case; both spellings are fixed strings.
		HisuTSSCAPIUtil.addArgument("MAC",MAC,packageBuf);
		HisuTSSCAPIUtil.addArgument("macData",macData,packageBuf);
		HisuTSSCAPIUtil.addArgument("macData1",macData1,packageBuf);
		
		byte[] bitPackageBuf = new byte[packageBuf.toString().getBytes("GBK").length];
		System.arraycopy(packageBuf.toString().getBytes("GBK"),0,bitPackageBuf,0,packageBuf.toString().getBytes("GBK").length);
		
		//2、通讯
		HisuCommWithHsm comm = null;
		if (loadConfigType == 1) {
			comm = new HisuCommWithHsm(resourceBundle);
		} else if (loadConfigType == 2) {
			comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
		} else if(loadConfigType == 3) {
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum, connType);
		} else {
			comm = new HisuCommWithHsm(confFile);
		}
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		

		// A new mac is stored only for a non-negative code; otherwise the result holds just the
		// code and message.
		if(ret.getRetCode() >= 0) {
			//3 新MAC
			String mac = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),"mac");
			result.setProperties("mac", mac);
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}
	
	/**
	 * 生成个人密码密文且打印PIN码明文
	 * @param designID
	 * @param nodeID
	 * @param keyModelID
	 * @param pinLen
	 * @param accNo
	 * @param printGrp
	 * @return
	 * @throws Exception
	 */
	public HisuTSSCAPIResult tsscGenPINAndPrint(String designID, String nodeID, String keyModelID, int pinLen, String accNo, 
			 String printGrp)throws Exception {
		// Operation 9012 takes six arguments: the key triple, pinLen, accNo and printGrp. The
		// generated value comes back in reply field ciperPin.
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		//1、报文
		StringBuffer packageBuf = new StringBuffer ();
		//1.1 应用ID
		packageBuf.append(appID);
		
		//1.2 功能ID
		HisuTSSCAPIUtil.addOperationId(9012,packageBuf);
		//1.3 请求编号
		HisuTSSCAPIUtil.addRequestNo(packageBuf);
		//1.4 参数个数
		HisuTSSCAPIUtil.addArgumentsNum(6,packageBuf);
		//1.5 参数
		HisuTSSCAPIUtil.addArgument("designID",designID,packageBuf);
		HisuTSSCAPIUtil.addArgument("nodeID",nodeID,packageBuf);
		HisuTSSCAPIUtil.addArgument("keyModelID",keyModelID,packageBuf);
		// pinLen is passed as an int, so HisuTSSCAPIUtil produces its text form. A zero or
		// negative length is sent as given, since this method does not check it.
		HisuTSSCAPIUtil.addArgument("pinLen",pinLen,packageBuf);
		HisuTSSCAPIUtil.addArgument("accNo",accNo,packageBuf);
		HisuTSSCAPIUtil.addArgument("printGrp",printGrp,packageBuf);
		
		byte[] bitPackageBuf = new byte[packageBuf.toString().getBytes("GBK").length];
		System.arraycopy(packageBuf.toString().getBytes("GBK"),0,bitPackageBuf,0,packageBuf.toString().getBytes("GBK").length);
		
		//2、通讯
		HisuCommWithHsm comm = null;
		if (loadConfigType == 1) {
			comm = new HisuCommWithHsm(resourceBundle);
		} else if (loadConfigType == 2) {
			comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
		} else if(loadConfigType == 3) {
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum, connType);
		} else {
			comm = new HisuCommWithHsm(confFile);
		}
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		

		if(ret.getRetCode() >= 0) {
			//3 PIN密文
			String ciperPin = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),"ciperPin");
			result.setProperties("ciperPin", ciperPin);
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}
	
	/**
	 * 使用EDK加密数据
	 * @param designID
	 * @param nodeID
	 * @param keyModelID
	 * @param accNo
	 * @param algMode
	 * @return
	 * @throws Exception
	 */
	public HisuTSSCAPIResult tsscDataEncryptByEDK(String designID, String nodeID, String keyModelID, String accNo, String algMode)throws Exception {
		// Operation 9013 takes five arguments: the key triple, accNo and algMode. The reply field
		// cipherText becomes the result property of the same name.
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		//1、报文
		StringBuffer packageBuf = new StringBuffer ();
		//1.1 应用ID
		packageBuf.append(appID);
		
		//1.2 功能ID
		HisuTSSCAPIUtil.addOperationId(9013,packageBuf);
		//1.3 请求编号
		HisuTSSCAPIUtil.addRequestNo(packageBuf);
		//1.4 参数个数
		HisuTSSCAPIUtil.addArgumentsNum(5,packageBuf);
		//1.5 参数
		HisuTSSCAPIUtil.addArgument("designID",designID,packageBuf);
		HisuTSSCAPIUtil.addArgument("nodeID",nodeID,packageBuf);
		HisuTSSCAPIUtil.addArgument("keyModelID",keyModelID,packageBuf);
		HisuTSSCAPIUtil.addArgument("accNo",accNo,packageBuf);
		HisuTSSCAPIUtil.addArgument("algMode",algMode,packageBuf);
		
		byte[] bitPackageBuf = new byte[packageBuf.toString().getBytes("GBK").length];
		System.arraycopy(packageBuf.toString().getBytes("GBK"),0,bitPackageBuf,0,packageBuf.toString().getBytes("GBK").length);
		
		//2、通讯
		HisuCommWithHsm comm = null;
		if (loadConfigType == 1) {
			comm = new HisuCommWithHsm(resourceBundle);
		} else if (loadConfigType == 2) {
			comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
		} else if(loadConfigType == 3) {
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum, connType);
		} else {
			comm = new HisuCommWithHsm(confFile);
		}
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		

		// As in every method here, properties are filled only when the code is zero or above,
		// while the two lines after this block run in all cases.
		if(ret.getRetCode() >= 0) {
			//3 数据密文
			String cipherText = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),"cipherText");
			result.setProperties("cipherText", cipherText);
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}
}
