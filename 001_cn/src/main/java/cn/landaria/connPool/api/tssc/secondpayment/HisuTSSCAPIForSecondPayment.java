/*
 * Wraps a hardware security module's signing service: each public method packs its inputs as named
 * arguments, sends one request through a freshly built HisuCommWithHsm, and copies the return
 * code, error text and any named reply fields into a HisuTSSCAPIResult. The signing and verifying
 * methods either send the data itself or, when it is long or the caller asks, send a locally
 * computed SHA-1, SHA-256 or SM3 digest instead. To choose that digest they first query
 * hisuUniversalGetCertInfo or downRSAKey, so one request can cost two exchanges with the module.
 * Which HisuCommWithHsm constructor runs is decided by loadConfigType, which the only constructor
 * fixes at 2 together with the host, port and pool settings. After construction the instance
 * fields are only read, and every call builds its own packer, parser and result objects.
 */
package cn.landaria.connPool.api.tssc.secondpayment;

import cn.landaria.connPool.api.tssc.HisuTSSCAPIResult;
import cn.landaria.connPool.api.tssc.HisuTSSCAPIUtil;
import cn.landaria.connPool.commons.HisuAPIUtil;
import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuLog;
import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.HisuServiceFldTagDef;
import cn.landaria.connPool.commons.HisuStrFunGrp;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.commons.hashutil.HashArithmetic;
import cn.landaria.connPool.socket.HisuCommWithHsm;

import java.util.ResourceBundle;

import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;

/**
 * 电子二次支付加密机连接封装库。
 *
 */
public class HisuTSSCAPIForSecondPayment {
	
	private static HisuLog logger = new HisuLog(HisuTSSCAPIForSecondPayment.class);

	/**
	 * Configuration file path handed to HisuCommWithHsm whenever loadConfigType is anything other
	 * than 1, 2 or 3.
	 */
	private String confFile;

	/**
	 * Source of connection settings when loadConfigType is 1.
	 */
	private ResourceBundle resourceBundle;
	
	/**
	 * First element of every request: appended first in the text-built packets, and passed to
	 * addArgumentHeader in the HisuAPIUtil-built ones.
	 */
	private String appID;
	
	/**
	 * Selects the connection constructor in every request: 1 uses resourceBundle, 2 the
	 * single-host fields, 3 the address arrays, and any other value, including this default 0,
	 * uses confFile.
	 */
	private int loadConfigType = 0;

	/**
	 * Single-host settings, read only in the loadConfigType 2 branch, where they are passed as ip,
	 * port, hsmMsgLen, connTimeOut and then the pool settings.
	 */
	private String ip;

	private int port;

	private int connTimeOut;

	private int hsmMsgLen;

	/**
	 * Pool size and type defaults; the constructor overwrites both, and both are passed in the
	 * single-host and array branches.
	 */
	private int connNum = 10;

	private int connType = 1;

	/**
	 * Read only when loadConfigType is 3; ipArray.length is passed as the host count, together
	 * with portArray and hsmMsgLenArray.
	 */
	private String[] ipArray;

	private int[] portArray;

	private int[] hsmMsgLenArray;
	
	/**
	 * Strict threshold: a 1983-byte signData is still sent raw with isSignDigest 0, while 1984
	 * bytes or more switches to a locally computed digest and adds a certificate-info request
	 * before the main one.
	 */
	private final static int CONMAXSIZETODIGEST = 1984;//签名数据长度达到此值时改为上送摘要

	
	/**
	 * 使用IP地址、端口号等连接参数建立压缩加密机连接封装对象。
	 * @param ip 加密机IP地址
	 * @param port 加密机端口号
	 * @param connTimeOut 加密机连接超时时间
	 * @param hsmMsgLen 加密机报文长度参数
	 * @param connNum 连接池连接个数
	 * @param connType 连接池连接类型
	 * @param appID 	应用ID
	 */
	public HisuTSSCAPIForSecondPayment(String ip, int port, int connTimeOut,
			int hsmMsgLen, int connNum, int connType, String appID) {
		// Keeps the connection and pool settings and the application ID; loadConfigType is set to
		// 2, so every request from this instance takes the single-host HisuCommWithHsm
		// constructor.
		this.ip = ip;
		this.port = port;
		this.connTimeOut = connTimeOut;
		this.hsmMsgLen = hsmMsgLen;
		this.connNum = connNum;
		this.connType = connType;
		this.appID = appID;
		loadConfigType = 2;
	}
	
	/**
	 * Hashes every byte of data from offset 0 with the BouncyCastle SHA-256 engine, whatever
	 * lenOfData says, and returns the raw digest bytes.
	 */
	public byte[] calcHash256Digest(byte[] data, int lenOfData) {

		SHA256Digest digest = new SHA256Digest();
		digest.reset();
		digest.update(data, 0, data.length);
		// getDigestSize sizes the output buffer: 32 bytes for SHA-256 here, 20 for SHA-1 in
		// calcHash1Digest.
		byte[] dresult = new byte[digest.getDigestSize()];
		digest.doFinal(dresult, 0);
		return dresult;
	}

	/**
	 * SHA-1 counterpart of calcHash256Digest: the whole array is hashed and a 20-byte digest
	 * returned.
	 */
	public byte[] calcHash1Digest(byte[] data, int lenOfData) {

		SHA1Digest digest = new SHA1Digest();
		digest.reset();
		digest.update(data, 0, data.length);
		byte[] dresult = new byte[digest.getDigestSize()];
		digest.doFinal(dresult, 0);
		return dresult;
	}
	
	/**
	 * 获取证书信息
	 * @param designID 设计方ID
	 * @param nodeID 业务节点ID
	 * @param keyModelID 密钥模型ID
	 * @return
	 * @throws Exception
	 */
	public HisuTSSCAPIResult hisuUniversalGetCertInfo(String designID,String nodeID,String keyModelID)
	    throws Exception{
		
		// Unlike the HisuAPIUtil-based methods, this request is built as text in a fixed order:
		// appID, operation code 2006, a request number, the argument count, then the named
		// arguments.
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		
		
		StringBuffer packageBuf = new StringBuffer();
		
		packageBuf.append(appID);
		
		
		// The operation code must follow appID directly, because it is appended to the same buffer
		// right after it.
		HisuTSSCAPIUtil.addOperationId(2006, packageBuf);

		//请求编号
		HisuTSSCAPIUtil.addRequestNo(packageBuf);

		//参数个数
		HisuTSSCAPIUtil.addArgumentsNum(3, packageBuf);
		
		//参数名称1 
		HisuTSSCAPIUtil.addArgument("designID", designID, packageBuf);
		
		//参数名称2 
		HisuTSSCAPIUtil.addArgument("nodeID", nodeID, packageBuf);
				
		//参数名称3 
		HisuTSSCAPIUtil.addArgument("keyModelID", keyModelID, packageBuf);
		
		
		// Encodes the packet text as GBK and copies the bytes into an array of the same length;
		// that array and its length are exactly what is sent.
		byte bitPackageBuf[] = new byte[packageBuf.toString().getBytes("GBK").length]; 
		System.arraycopy(packageBuf.toString().getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.toString().getBytes("GBK").length); 
		
		// A new HisuCommWithHsm is built on every call and chosen by loadConfigType; with the
		// shown constructor the second branch is always the one taken.
		HisuCommWithHsm comm = null ;
		if(loadConfigType == 1){
			comm = new HisuCommWithHsm(this.resourceBundle);
		}else if(loadConfigType == 2){
			comm = new HisuCommWithHsm(this.ip, this.port, this.hsmMsgLen,
				    this.connTimeOut, this.connNum, this.connType);
		}else if(loadConfigType == 3){
			comm = new HisuCommWithHsm(this.ipArray, this.portArray, this.hsmMsgLenArray, this.ipArray.length,this.connTimeOut, this.connNum, this.connType);
		}else{
			comm = new HisuCommWithHsm(this.confFile);
		}
		
		// Sends the bytes and waits for the reply; a negative return code marks failure, and any
		// other value lets the reply fields be read.
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,bitPackageBuf.length);
		
		// digestMode and PK are copied into the result only on a non-negative code; the signing
		// and verifying methods read both when they hash the data themselves.
		if(ret.getRetCode() >= 0){
			
			//数字证书摘要类型
			String digestMode = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), 
					"digestMode");
			
			result.setProperties("digestMode", digestMode);
			
			//公钥信息
			String PK = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), 
					"PK");
			
			result.setProperties("PK", PK);
		}
		//报文解析结果对错判断
		result.setErrCode(ret.getRetCode());
		// Code and message are set on every path, so a caller checks getErrCode before trusting
		// the properties, which stay unset on failure.
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
	}
	
	/**
	 * 获取证书信息
	 * @param designID 设计方ID
	 * @param nodeID 业务节点ID
	 * @param keyModelID 密钥模型ID
	 * @param PKCS7Msg PKCS7Msg
	 * @return
	 * @throws Exception
	 */
	public HisuTSSCAPIResult hisuUniversalGetCertInfo(String designID,String nodeID,String keyModelID
			,String PKCS7Msg)
	    throws Exception{
		
		// Same query as the three-argument form, operation code 2006, with PKCS7Msg as a fourth
		// argument; hisuUniveralVerifyDetachedPKCS7 uses it so the signature travels with the
		// query.
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		
		
		StringBuffer packageBuf = new StringBuffer();
		
		packageBuf.append(appID);
		
		
		// The declared argument count that follows rises to 4 to match the extra PKCS7Msg
		// argument.
		HisuTSSCAPIUtil.addOperationId(2006, packageBuf);

		//请求编号
		HisuTSSCAPIUtil.addRequestNo(packageBuf);

		//参数个数
		HisuTSSCAPIUtil.addArgumentsNum(4, packageBuf);
		
		//参数名称1 designID
		HisuTSSCAPIUtil.addArgument("designID", designID, packageBuf);
		
		//参数名称2 nodeID
		HisuTSSCAPIUtil.addArgument("nodeID", nodeID, packageBuf);
		
		//参数名称3 keyModelID
		HisuTSSCAPIUtil.addArgument("keyModelID", keyModelID, packageBuf);
		
		//参数名称4 PKCS7Msg
		HisuTSSCAPIUtil.addArgument("PKCS7Msg", PKCS7Msg, packageBuf);
		
		
		byte bitPackageBuf[] = new byte[packageBuf.toString().getBytes("GBK").length]; 
		System.arraycopy(packageBuf.toString().getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.toString().getBytes("GBK").length); 
		
		HisuCommWithHsm comm = null ;
		if(loadConfigType == 1){
			comm = new HisuCommWithHsm(this.resourceBundle);
		}else if(loadConfigType == 2){
			comm = new HisuCommWithHsm(this.ip, this.port, this.hsmMsgLen,
				    this.connTimeOut, this.connNum, this.connType);
		}else if(loadConfigType == 3){
			comm = new HisuCommWithHsm(this.ipArray, this.portArray, this.hsmMsgLenArray, this.ipArray.length,this.connTimeOut, this.connNum, this.connType);
		}else{
			comm = new HisuCommWithHsm(this.confFile);
		}
		
		
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,bitPackageBuf.length);
		
		if(ret.getRetCode() >= 0){
			
			//数字证书摘要类型
			String digestMode = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), 
					"digestMode");
			
			result.setProperties("digestMode", digestMode);
			
			//公钥信息
			String PK = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), 
					"PK");
			
			result.setProperties("PK", PK);
		}
		//报文解析结果对错判断
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
	}
	
	
	/**
	 * 生成PKCS7格式签名
	 * @param designID 设计方ID
	 * @param nodeID 业务节点ID
	 * @param keyModelID 密钥模型ID
	 * @param signData 需要签名的数据包，原始数据
	 * @return
	 * @throws Exception
	 */
	public HisuTSSCAPIResult hisuUniveralGenDetachedPKCS7(String designID,String nodeID,String keyModelID,
			byte[] signData)
	    throws Exception{
		
		// Signs through operation 2001 and returns the PKCS7Msg field of the reply; the arguments
		// are collected by HisuAPIUtil in call order rather than as text.
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		
		
		
		HisuAPIUtil hau = new HisuAPIUtil();
		//参数名称1 designID
		hau.addArgument("designID", designID);
		
		//参数名称2 nodeID
		hau.addArgument("nodeID", nodeID);
		
		//参数名称3 keyModelID
		hau.addArgument("keyModelID", keyModelID);
		
		//参数4 isSignDigest
		if(signData.length < CONMAXSIZETODIGEST){
			//参数名称5 digestData
			hau.addArgument("isSignDigest", "0");
			// Raw path: signData goes in as bytes and both digest fields are sent empty, so the
			// SHA1 and SM3 keys are present either way.
			hau.addArgument("signData", signData);
			
			//参数名称6 SHA1
			hau.addArgument("SHA1", "");
			
			//参数名称7 SM3
			hau.addArgument("SM3", "");				
		}else{
			// Digest path: signData itself is not sent. Example: a 3000-byte payload is at least
			// 1984, so this branch runs and the certificate's digestMode decides which hash is
			// computed here.
			hau.addArgument("isSignDigest", "1");
			
			// Extra round trip to operation 2006; a negative code returns that cert-info result
			// directly, so the caller receives its error code and message instead of a signing
			// result.
			HisuTSSCAPIResult pkret = hisuUniversalGetCertInfo(designID, nodeID, keyModelID);
			if(pkret.getErrCode() < 0)
				return pkret;
			

			String digestMode = pkret.getProperties("digestMode");
			String PK = pkret.getProperties("PK");

			// digestMode 0 sends a SHA-1 hex string from HashArithmetic, 1 sends an SM3 value
			// computed with the public key PK; any other value adds neither SHA1 nor SM3.
			if(digestMode.equals("0")){
				
				String SHA1  = HashArithmetic.SHA1(signData);
				//参数名称5 SHA1
				hau.addArgument("SHA1", SHA1);
				
				//参数名称6 SM3
				hau.addArgument("SM3", "");
			}else if(digestMode.equals("1")){

				String sm3 = HashArithmetic.SM3(signData,PK);
				//参数名称5 SHA1
				hau.addArgument("SHA1", "");
				
				//参数名称6 SM3
				hau.addArgument("SM3", sm3);
			}
			
		}
		
		// The header carrying appID and operation 2001 is added after every argument, and only
		// then does getB produce the bytes to send.
		hau.addArgumentHeader(appID, 2001);
		
		byte bitPackageBuf[] = hau.getB();
		
		HisuCommWithHsm comm = null ;
		if(loadConfigType == 1){
			comm = new HisuCommWithHsm(this.resourceBundle);
		}else if(loadConfigType == 2){
			comm = new HisuCommWithHsm(this.ip, this.port, this.hsmMsgLen,
				    this.connTimeOut, this.connNum, this.connType);
		}else if(loadConfigType == 3){
			comm = new HisuCommWithHsm(this.ipArray, this.portArray, this.hsmMsgLenArray, this.ipArray.length,this.connTimeOut, this.connNum, this.connType);
		}else{
			comm = new HisuCommWithHsm(this.confFile);
		}
		
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,bitPackageBuf.length);
		
		// Only PKCS7Msg is taken from a successful reply.
		if(ret.getRetCode() >= 0){
			//PKCS7签名
			String PKCS7Msg = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), 
					"PKCS7Msg");
			
			result.setProperties("PKCS7Msg", PKCS7Msg);
		}
		//报文解析结果对错判断
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
	}
	
	
	/**
	 * PKCS7格式验签
	 * @param designID 设计方ID
	 * @param nodeID 业务节点ID
	 * @param keyModelID 密钥模型ID
	 * @param operID 业务相关信息，验证签名时的需要的业务相关信息
	 * @param signData 需要验签的数据包，原始数据
	 * @param PKCS7Msg 需要验签的PKCS签名
	 * @return	
	 * @throws Exception
	 */
	public HisuTSSCAPIResult hisuUniveralVerifyDetachedPKCS7(String designID,String nodeID,String keyModelID,
			String operID,byte[] signData,String PKCS7Msg)
	    throws Exception{
		
		// Verifies through operation 2002, sending operID and the signature ahead of the data or
		// digest group; a successful reply carries no fields, so the verdict is the error code
		// alone.
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		
		
		
		HisuAPIUtil hau = new HisuAPIUtil();

		
		//参数名称1 designID
		hau.addArgument("designID", designID);
		
		//参数名称2 nodeID
		hau.addArgument("nodeID", nodeID);
		
		//参数名称3 keyModelID
		hau.addArgument("keyModelID", keyModelID);
		
		//参数4 operID
		hau.addArgument("operID", operID);

		//参数5 PKCS7Msg
		hau.addArgument("PKCS7Msg", PKCS7Msg);
		
		//参数名称6 signData
		if(signData.length < CONMAXSIZETODIGEST){
			//参数名称7 digestData
			hau.addArgument("isSignDigest", "0");
			hau.addArgument("signData", signData);
			
			//参数名称8 SHA1
			hau.addArgument("SHA1", "");
			
			//参数名称9 SM3
			hau.addArgument("SM3", "");				
		}else{
			hau.addArgument("isSignDigest", "1");
			
			// Uses the four-argument cert-info query, passing the PKCS7 signature along, unlike
			// every other digest path here, which uses the three-argument form.
			HisuTSSCAPIResult pkret = hisuUniversalGetCertInfo(designID, nodeID, keyModelID,PKCS7Msg);
			if(pkret.getErrCode() < 0)
				return pkret;
			

			String digestMode = pkret.getProperties("digestMode");
			String PK = pkret.getProperties("PK");

			if(digestMode.equals("0")){
				
				String SHA1  = HashArithmetic.SHA1(signData);
				//参数名称7 SHA1
				hau.addArgument("SHA1", SHA1);
				
				//参数名称8 SM3
				hau.addArgument("SM3", "");
			}else if(digestMode.equals("1")){

				String sm3 = HashArithmetic.SM3(signData,PK);
				//参数名称7 SHA1
				hau.addArgument("SHA1", "");
				
				//参数名称8 SM3
				hau.addArgument("SM3", sm3);
			}
			
		}
		
		// Operation 2002 marks this as the detached PKCS7 verification request.
		hau.addArgumentHeader(appID, 2002);
		
		byte bitPackageBuf[] = hau.getB();
		
		HisuCommWithHsm comm = null ;
		if(loadConfigType == 1){
			comm = new HisuCommWithHsm(this.resourceBundle);
		}else if(loadConfigType == 2){
			comm = new HisuCommWithHsm(this.ip, this.port, this.hsmMsgLen,
				    this.connTimeOut, this.connNum, this.connType);
		}else if(loadConfigType == 3){
			comm = new HisuCommWithHsm(this.ipArray, this.portArray, this.hsmMsgLenArray, this.ipArray.length,this.connTimeOut, this.connNum, this.connType);
		}else{
			comm = new HisuCommWithHsm(this.confFile);
		}
		
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,bitPackageBuf.length);
		
		// The success branch is empty: result holds only the code and message, and any negative
		// code means the check did not pass.
		if(ret.getRetCode() >= 0){
			// 执行成功
		}
		
		//报文解析结果对错判断
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
	}
	
	
	/**
	 * 数字签名（密钥加密）
	 * @param designID 设计方ID
	 * @param nodeID 业务节点ID
	 * @param keyModelID 密钥模型ID
	 * @param signData 需要签名的数据包，原始数据
	 * @return	
	 * @throws Exception
	 */
	public HisuTSSCAPIResult hisuUniveralGenDataSign(String designID,String nodeID,String keyModelID,
			byte[] signData)
	    throws Exception{
		
		// Operation 2003 with signType 0; the data-or-digest handling matches
		// hisuUniveralGenDetachedPKCS7, and the reply's sign field is returned.
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		
		
		
		HisuAPIUtil hau = new HisuAPIUtil();

		
		//参数名称1 designID
		hau.addArgument("designID", designID);
		
		//参数名称2 nodeID
		hau.addArgument("nodeID", nodeID);
		
		//参数名称3 keyModelID
		hau.addArgument("keyModelID", keyModelID);
		
		//参数名称4 signData
		if(signData.length < CONMAXSIZETODIGEST){
			//参数名称5 digestData
			hau.addArgument("isSignDigest", "0");
			hau.addArgument("signData", signData);
			
			//参数名称6 SHA1
			hau.addArgument("SHA1", "");
			
			//参数名称7 SM3
			hau.addArgument("SM3", "");				
		}else{
			hau.addArgument("isSignDigest", "1");
			
			// The cert-info lookup happens only for long data; short data never triggers the extra
			// exchange.
			HisuTSSCAPIResult pkret = hisuUniversalGetCertInfo(designID, nodeID, keyModelID);
			if(pkret.getErrCode() < 0)
				return pkret;
			

			String digestMode = pkret.getProperties("digestMode");
			String PK = pkret.getProperties("PK");

			if(digestMode.equals("0")){
				
				String SHA1  = HashArithmetic.SHA1(signData);
				//参数名称5 SHA1
				hau.addArgument("SHA1", SHA1);
				
				//参数名称6 SM3
				hau.addArgument("SM3", "");
			}else if(digestMode.equals("1")){

				String sm3 = HashArithmetic.SM3(signData,PK);
				//参数名称5 SHA1
				hau.addArgument("SHA1", "");
				
				//参数名称6 SM3
				hau.addArgument("SM3", sm3);
			}
			
		}
		
		//参数名称8 signType
		hau.addArgument("signType", "0");
		
		// signType is added after the digest group and before the header;
		// hisuUniveralGenRawDataSign sends the same operation code with signType 1.
		hau.addArgumentHeader(appID, 2003);
		
		byte bitPackageBuf[] = hau.getB();
		
		HisuCommWithHsm comm = null ;
		if(loadConfigType == 1){
			comm = new HisuCommWithHsm(this.resourceBundle);
		}else if(loadConfigType == 2){
			comm = new HisuCommWithHsm(this.ip, this.port, this.hsmMsgLen,
				    this.connTimeOut, this.connNum, this.connType);
		}else if(loadConfigType == 3){
			comm = new HisuCommWithHsm(this.ipArray, this.portArray, this.hsmMsgLenArray, this.ipArray.length,this.connTimeOut, this.connNum, this.connType);
		}else{
			comm = new HisuCommWithHsm(this.confFile);
		}
		
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,bitPackageBuf.length);
		// The sign field is read only on a non-negative code and stored under the key "sign".
		if(ret.getRetCode() >= 0){
			String sign = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), 
					"sign");
			result.setProperties("sign", sign);
		}
		//报文解析结果对错判断
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
	}
	
	/**
	 * 验签（密钥解密）
	 * @param designID 设计方ID
	 * @param nodeID 业务节点ID
	 * @param keyModelID 密钥模型ID
	 * @param sign 需要验签的签名
	 * @param signData 需要验签的数据包，原始数据
	 * @return	
	 * @throws Exception
	 */
	public HisuTSSCAPIResult hisuUniversalVerifyDataSign(String designID,String nodeID,String keyModelID,
			String sign,byte[] signData)
	    throws Exception{
		
		// Operation 2004 with signType 0: sign is sent before the data or digest fields, and the
		// outcome is reported only through the error code.
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		
		
		
		HisuAPIUtil hau = new HisuAPIUtil();

		
		//参数名称1 designID
		hau.addArgument("designID", designID);
		
		//参数名称2 nodeID
		hau.addArgument("nodeID", nodeID);
		
		//参数名称3 keyModelID
		hau.addArgument("keyModelID", keyModelID);

		//参数名称4 sign
		hau.addArgument("sign", sign);
		
		//参数名称5 signData
		if(signData.length < CONMAXSIZETODIGEST){
			//参数名称5 digestData
			hau.addArgument("isSignDigest", "0");
			hau.addArgument("signData", signData);
			
			//参数名称6 SHA1
			hau.addArgument("SHA1", "");
			
			//参数名称7 SM3
			hau.addArgument("SM3", "");				
		}else{
			hau.addArgument("isSignDigest", "1");
			
			// The digest mode comes from the key identifiers alone; the signature being checked
			// plays no part in choosing it.
			HisuTSSCAPIResult pkret = hisuUniversalGetCertInfo(designID, nodeID, keyModelID);
			if(pkret.getErrCode() < 0)
				return pkret;
			

			String digestMode = pkret.getProperties("digestMode");
			String PK = pkret.getProperties("PK");

			if(digestMode.equals("0")){
				
				String SHA1  = HashArithmetic.SHA1(signData);
				//参数名称6 SHA1
				hau.addArgument("SHA1", SHA1);
				
				//参数名称7 SM3
				hau.addArgument("SM3", "");
			}else if(digestMode.equals("1")){

				String sm3 = HashArithmetic.SM3(signData,PK);
				//参数名称6 SHA1
				hau.addArgument("SHA1", "");
				
				//参数名称7 SM3
				hau.addArgument("SM3", sm3);
			}
			
		}
		
		//参数名称8 signType
		hau.addArgument("signType", "0");
		
		hau.addArgumentHeader(appID, 2004);
		
		byte bitPackageBuf[] = hau.getB();
		
		HisuCommWithHsm comm = null ;
		if(loadConfigType == 1){
			comm = new HisuCommWithHsm(this.resourceBundle);
		}else if(loadConfigType == 2){
			comm = new HisuCommWithHsm(this.ip, this.port, this.hsmMsgLen,
				    this.connTimeOut, this.connNum, this.connType);
		}else if(loadConfigType == 3){
			comm = new HisuCommWithHsm(this.ipArray, this.portArray, this.hsmMsgLenArray, this.ipArray.length,this.connTimeOut, this.connNum, this.connType);
		}else{
			comm = new HisuCommWithHsm(this.confFile);
		}
		
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,bitPackageBuf.length);
		
		// Nothing is read from a successful reply; the error code is the whole answer.
		if(ret.getRetCode() >= 0){
			// 执行成功
		}
		
		//报文解析结果对错判断
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
	}
	
	
	/**
	 * 数字签名（公钥加密）
	 * @param designID 设计方ID
	 * @param nodeID 业务节点ID
	 * @param keyModelID 密钥模型ID
	 * @param signData 需要签名的数据包，原始数据
	 * @return	
	 * @throws Exception
	 */
	public HisuTSSCAPIResult hisuUniveralGenRawDataSign(String designID,String nodeID,String keyModelID,
			byte[] signData)
	    throws Exception{
		
		// Identical to hisuUniveralGenDataSign except that signType is 1; both use operation 2003,
		// so signType alone tells the module which kind of signing to do.
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		
		
		
		HisuAPIUtil hau = new HisuAPIUtil();

		
		//参数名称1 designID
		hau.addArgument("designID", designID);
		
		//参数名称2 nodeID
		hau.addArgument("nodeID", nodeID);
		
		//参数名称3 keyModelID
		hau.addArgument("keyModelID", keyModelID);
		
		//参数名称4 signData
		if(signData.length < CONMAXSIZETODIGEST){
			//参数名称5 digestData
			hau.addArgument("isSignDigest", "0");
			hau.addArgument("signData", signData);
			
			//参数名称6 SHA1
			hau.addArgument("SHA1", "");
			
			//参数名称7 SM3
			hau.addArgument("SM3", "");				
		}else{
			hau.addArgument("isSignDigest", "1");
			
			// Same cert-info lookup and early return as the other fixed-type methods when the data
			// is 1984 bytes or longer.
			HisuTSSCAPIResult pkret = hisuUniversalGetCertInfo(designID, nodeID, keyModelID);
			if(pkret.getErrCode() < 0)
				return pkret;
			

			String digestMode = pkret.getProperties("digestMode");
			String PK = pkret.getProperties("PK");

			if(digestMode.equals("0")){
				
				String SHA1  = HashArithmetic.SHA1(signData);
				//参数名称5 SHA1
				hau.addArgument("SHA1", SHA1);
				
				//参数名称6 SM3
				hau.addArgument("SM3", "");
			}else if(digestMode.equals("1")){
				

				String sm3 = HashArithmetic.SM3(signData,PK);
				//参数名称5 SHA1
				hau.addArgument("SHA1", "");
				
				//参数名称6 SM3
				hau.addArgument("SM3", sm3);
			}
			
		}
		
		//参数名称8 signType
		hau.addArgument("signType", "1");
		
		hau.addArgumentHeader(appID, 2003);
		
		byte bitPackageBuf[] = hau.getB();
		
		HisuCommWithHsm comm = null ;
		if(loadConfigType == 1){
			comm = new HisuCommWithHsm(this.resourceBundle);
		}else if(loadConfigType == 2){
			comm = new HisuCommWithHsm(this.ip, this.port, this.hsmMsgLen,
				    this.connTimeOut, this.connNum, this.connType);
		}else if(loadConfigType == 3){
			comm = new HisuCommWithHsm(this.ipArray, this.portArray, this.hsmMsgLenArray, this.ipArray.length,this.connTimeOut, this.connNum, this.connType);
		}else{
			comm = new HisuCommWithHsm(this.confFile);
		}
		
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,bitPackageBuf.length);
		
		if(ret.getRetCode() >= 0){
			//签名结果
			String sign = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), 
					"sign");
			
			result.setProperties("sign", sign);
		}
		//报文解析结果对错判断
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
	}
	
	/**
	 * 验签（证书加密）
	 * @param designID 设计方ID
	 * @param nodeID 业务节点ID
	 * @param keyModelID 密钥模型ID
	 * @param sign 需要验签的签名，DER编码格式的sign
	 * @param signData 需要验签的数据包，原始数据
	 * @return	
	 * @throws Exception
	 */
	public HisuTSSCAPIResult hisuUniversalVerifyRawDataSign(String designID,String nodeID,String keyModelID,
			String sign,byte[] signData)
	    throws Exception{
		
		// Counterpart of hisuUniversalVerifyDataSign with signType 1, also on operation 2004; sign
		// precedes the data or digest fields.
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		
		
		
		HisuAPIUtil hau = new HisuAPIUtil();

		
		//参数名称1 designID
		hau.addArgument("designID", designID);
		
		//参数名称2 nodeID
		hau.addArgument("nodeID", nodeID);
		
		//参数名称3 keyModelID
		hau.addArgument("keyModelID", keyModelID);

		//参数名称4 sign
		hau.addArgument("sign", sign);
		
		//参数名称5 signData
		if(signData.length < CONMAXSIZETODIGEST){
			//参数名称5 digestData
			hau.addArgument("isSignDigest", "0");
			hau.addArgument("signData", signData);
			
			//参数名称6 SHA1
			hau.addArgument("SHA1", "");
			
			//参数名称7 SM3
			hau.addArgument("SM3", "");				
		}else{
			hau.addArgument("isSignDigest", "1");
			
			HisuTSSCAPIResult pkret = hisuUniversalGetCertInfo(designID, nodeID, keyModelID);
			if(pkret.getErrCode() < 0)
				return pkret;
			
			String digestMode = pkret.getProperties("digestMode");
			String PK = pkret.getProperties("PK");

			if(digestMode.equals("0")){
				
				String SHA1  = HashArithmetic.SHA1(signData);
				//参数名称5 SHA1
				hau.addArgument("SHA1", SHA1);
				
				//参数名称6 SM3
				hau.addArgument("SM3", "");
			}else if(digestMode.equals("1")){

				String sm3 = HashArithmetic.SM3(signData,PK);
				//参数名称5 SHA1
				hau.addArgument("SHA1", "");
				
				//参数名称6 SM3
				hau.addArgument("SM3", sm3);
			}
			
		}
		//参数名称8 signType
		hau.addArgument("signType", "1");
	
		// Operation 2004 is shared with hisuUniversalVerifyDataSign; only the signType value
		// differs.
		hau.addArgumentHeader(appID, 2004);
		
		byte bitPackageBuf[] = hau.getB();
		
		HisuCommWithHsm comm = null ;
		if(loadConfigType == 1){
			comm = new HisuCommWithHsm(this.resourceBundle);
		}else if(loadConfigType == 2){
			comm = new HisuCommWithHsm(this.ip, this.port, this.hsmMsgLen,
				    this.connTimeOut, this.connNum, this.connType);
		}else if(loadConfigType == 3){
			comm = new HisuCommWithHsm(this.ipArray, this.portArray, this.hsmMsgLenArray, this.ipArray.length,this.connTimeOut, this.connNum, this.connType);
		}else{
			comm = new HisuCommWithHsm(this.confFile);
		}
		
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,bitPackageBuf.length);
		
		if(ret.getRetCode() >= 0){
			// 执行成功
		}
		
		//报文解析结果对错判断
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
	}
	
	
	/**
	 * 获取X509证书的DN和SN域
	 * @param designID 设计方ID
	 * @param nodeID 业务节点ID
	 * @param keyModelID 密钥模型ID
	 * @return
	 * @throws Exception
	 */
	public HisuTSSCAPIResult HisuUniversalGetX509CertInfo(String designID,String nodeID,String keyModelID)
	    throws Exception{
		
		// Sends a three-argument query with operation 2012 and returns the DN and SN fields;
		// unlike hisuUniversalGetCertInfo it is packed by HisuAPIUtil rather than as text.
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		
		HisuAPIUtil hau = new HisuAPIUtil();
		
		//参数名称1 designID
		hau.addArgument("designID", designID);
		
		//参数名称2 nodeID
		hau.addArgument("nodeID", nodeID);
		
		//参数名称3 keyModelID
		hau.addArgument("keyModelID", keyModelID);
		
		hau.addArgumentHeader(appID, 2012);
		
		byte bitPackageBuf[] = hau.getB();
		
		HisuCommWithHsm comm = null ;
		if(loadConfigType == 1){
			comm = new HisuCommWithHsm(this.resourceBundle);
		}else if(loadConfigType == 2){
			comm = new HisuCommWithHsm(this.ip, this.port, this.hsmMsgLen,
				    this.connTimeOut, this.connNum, this.connType);
		}else if(loadConfigType == 3){
			comm = new HisuCommWithHsm(this.ipArray, this.portArray, this.hsmMsgLenArray, this.ipArray.length,this.connTimeOut, this.connNum, this.connType);
		}else{
			comm = new HisuCommWithHsm(this.confFile);
		}
		
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,bitPackageBuf.length);
		
		// DN and SN are each read from the same reply and stored under their own keys.
		if(ret.getRetCode() >= 0){
			
			//DN域
			String dn = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), 
					"DN");
			
			result.setProperties("DN", dn);
			
			//SN域
			String sn = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), 
					"SN");
			
			result.setProperties("SN", sn);
		}
		//报文解析结果对错判断
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
	}
	
	
	/**
	 * 数字签名（密钥加密）时返回证书，扩展的结构化签名串中包含有DN和SN域的信息
	 * @param designID 设计方ID
	 * @param nodeID 业务节点ID
	 * @param keyModelID 密钥模型ID
	 * @param signData 需要签名的数据包，原始数据
	 * @return	
	 * @throws Exception
	 */
	public HisuTSSCAPIResult HisuUniveralGenSignAndX509(String designID,String nodeID,String keyModelID,
			byte[] signData)
	    throws Exception{
		
		// Operation 2013 sends no signType argument; a successful reply yields both certData and
		// sign.
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		
		
		
		HisuAPIUtil hau = new HisuAPIUtil();

		
		//参数名称1 designID
		hau.addArgument("designID", designID);
		
		//参数名称2 nodeID
		hau.addArgument("nodeID", nodeID);
		
		//参数名称3 keyModelID
		hau.addArgument("keyModelID", keyModelID);
		
		
		//参数名称4 signData
		if(signData.length < CONMAXSIZETODIGEST){
			//参数名称5 digestData
			hau.addArgument("isSignDigest", "0");
			hau.addArgument("signData", signData);
			
			//参数名称6 SHA1
			hau.addArgument("SHA1", "");
			
			//参数名称7 SM3
			hau.addArgument("SM3", "");				
		}else{
			hau.addArgument("isSignDigest", "1");
			
			HisuTSSCAPIResult pkret = hisuUniversalGetCertInfo(designID, nodeID, keyModelID);
			if(pkret.getErrCode() < 0)
				return pkret;
			

			String digestMode = pkret.getProperties("digestMode");
			String PK = pkret.getProperties("PK");

			if(digestMode.equals("0")){
				
				String SHA1  = HashArithmetic.SHA1(signData);
				//参数名称5 SHA1
				hau.addArgument("SHA1", SHA1);
				
				//参数名称6 SM3
				hau.addArgument("SM3", "");
			}else if(digestMode.equals("1")){

				String sm3 = HashArithmetic.SM3(signData,PK);
				//参数名称5 SHA1
				hau.addArgument("SHA1", "");
				
				//参数名称6 SM3
				hau.addArgument("SM3", sm3);
			}
			
		}
		
		
		hau.addArgumentHeader(appID, 2013);
		
		byte bitPackageBuf[] = hau.getB();
		
		HisuCommWithHsm comm = null ;
		if(loadConfigType == 1){
			comm = new HisuCommWithHsm(this.resourceBundle);
		}else if(loadConfigType == 2){
			comm = new HisuCommWithHsm(this.ip, this.port, this.hsmMsgLen,
				    this.connTimeOut, this.connNum, this.connType);
		}else if(loadConfigType == 3){
			comm = new HisuCommWithHsm(this.ipArray, this.portArray, this.hsmMsgLenArray, this.ipArray.length,this.connTimeOut, this.connNum, this.connType);
		}else{
			comm = new HisuCommWithHsm(this.confFile);
		}
		
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,bitPackageBuf.length);

		// Both certData and sign come from a single reply, and neither is read when the code is
		// negative.
		if(ret.getRetCode() >= 0){
			//数字证书
			String certData = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), 
					"certData");
			result.setProperties("certData", certData);
			
			//签名信息
			String sign = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), 
					"sign");
			result.setProperties("sign", sign);
		}
		//报文解析结果对错判断
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
	}
	
	/**
	 * 数字签名（证书解密）时传入，扩展的结构化签名串中包含有DN和SN域的信息。
	 * @param designID 设计方ID
	 * @param nodeID 业务节点ID
	 * @param keyModelID 密钥模型ID
	 * @param operID 业务相关信息，验证签名时的需要的业务相关信息
	 * @param signData 需要验签的数据包，原始数据
	 * @param sign 需要验签的签名，DER编码格式的sign
	 * @param certData 数字证书
	 * @return	
	 * @throws Exception
	 */
	public HisuTSSCAPIResult HisuUniveralVerifySignAndX509(String designID,String nodeID,String keyModelID,
			String operID,byte[] signData,String sign,String certData)
	    throws Exception{
		
		// Operation 2014: operID, certData and sign go ahead of the data or digest group, and
		// success is signalled only by the error code.
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		
		
		
		HisuAPIUtil hau = new HisuAPIUtil();

		
		//参数名称1 designID
		hau.addArgument("designID", designID);
		
		//参数名称2 nodeID
		hau.addArgument("nodeID", nodeID);
		
		//参数名称3 keyModelID
		hau.addArgument("keyModelID", keyModelID);
		
		//参数名称4 operID
		hau.addArgument("operID", operID);

		//参数名称5 certData
		hau.addArgument("certData", certData);
		
		//参数名称6 sign
		hau.addArgument("sign", sign);
	
		
		//参数名称7 signData
		if(signData.length < CONMAXSIZETODIGEST){
			//参数名称5 digestData
			hau.addArgument("isSignDigest", "0");
			hau.addArgument("signData", signData);
			
			//参数名称6 SHA1
			hau.addArgument("SHA1", "");
			
			//参数名称7 SM3
			hau.addArgument("SM3", "");				
		}else{
			hau.addArgument("isSignDigest", "1");
			
			// Uses the three-argument cert-info query, so the certData passed in has no effect on
			// which digest mode is chosen.
			HisuTSSCAPIResult pkret = hisuUniversalGetCertInfo(designID, nodeID, keyModelID);
			if(pkret.getErrCode() < 0)
				return pkret;
			

			String digestMode = pkret.getProperties("digestMode");
			String PK = pkret.getProperties("PK");

			if(digestMode.equals("0")){
				
				String SHA1  = HashArithmetic.SHA1(signData);
				//参数名称6 SHA1
				hau.addArgument("SHA1", SHA1);
				
				//参数名称7 SM3
				hau.addArgument("SM3", "");
			}else if(digestMode.equals("1")){

				String sm3 = HashArithmetic.SM3(signData,PK);
				//参数名称6 SHA1
				hau.addArgument("SHA1", "");
				
				//参数名称7 SM3
				hau.addArgument("SM3", sm3);
			}
			
		}
		
		hau.addArgumentHeader(appID, 2014);
		
		byte bitPackageBuf[] = hau.getB();
		
		HisuCommWithHsm comm = null ;
		if(loadConfigType == 1){
			comm = new HisuCommWithHsm(this.resourceBundle);
		}else if(loadConfigType == 2){
			comm = new HisuCommWithHsm(this.ip, this.port, this.hsmMsgLen,
				    this.connTimeOut, this.connNum, this.connType);
		}else if(loadConfigType == 3){
			comm = new HisuCommWithHsm(this.ipArray, this.portArray, this.hsmMsgLenArray, this.ipArray.length,this.connTimeOut, this.connNum, this.connType);
		}else{
			comm = new HisuCommWithHsm(this.confFile);
		}
		
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,bitPackageBuf.length);
		
		
		if(ret.getRetCode() >= 0){
			// 执行成功
		}
		
		
		//报文解析结果对错判断
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
		
		
	}
	
	
	/**
	 * Caller-controlled variant on operation 2015: isSignDigest 0 sends signData raw, 1 hashes it
	 * here, and any other value sends signData unchanged as the SM3 field with isSignDigest 1,
	 * treating it as an already computed value. signType is passed through as given.
	 */
	public HisuTSSCAPIResult hisuUniveralGenDataSign(String designID,String nodeID,String keyModelID,
			byte[] signData,String isSignDigest,String signType)
	    throws Exception{
		
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		
		
		
		HisuAPIUtil hau = new HisuAPIUtil();

		
		//参数名称1 designID
		hau.addArgument("designID", designID);
		
		//参数名称2 nodeID
		hau.addArgument("nodeID", nodeID);
		
		//参数名称3 keyModelID
		hau.addArgument("keyModelID", keyModelID);
		
		//参数名称4 isSignDigest
		if(isSignDigest.equals("0")){
			//参数名称5 digestData
			hau.addArgument("isSignDigest", "0");
			hau.addArgument("signData", signData);
			
			//参数名称6 SHA1
			hau.addArgument("SHA1", "");
			
			//参数名称7 SM3
			hau.addArgument("SM3", "");				
		}else if(isSignDigest.equals("1"))
		{
			hau.addArgument("isSignDigest", "1");
			
			// The cert-info query runs only when isSignDigest is 1; the raw and pass-through paths
			// send a single request.
			HisuTSSCAPIResult pkret = hisuUniversalGetCertInfo(designID, nodeID, keyModelID);
			

			if(pkret.getErrCode() < 0)
				return pkret;
			String digestMode = pkret.getProperties("digestMode");
			// The first two characters of PK are dropped before SM3 is computed, while the
			// fixed-type methods pass PK whole.
			String PK = pkret.getProperties("PK").substring(2);

			if(digestMode.equals("0")){
				
				// Mode 0 here hashes with SHA-256 through calcHash256Digest and sends the result
				// under the SHA1 key; bcdhex_to_aschex turns the digest bytes into text first.
				String SHA1  = HisuStrFunGrp.bcdhex_to_aschex(calcHash256Digest(signData,signData.length));

				//参数名称5 SHA1
				hau.addArgument("SHA1", SHA1);
				
				//参数名称6 SM3
				hau.addArgument("SM3", "");
			}else if(digestMode.equals("1")){

				String sm3 = HashArithmetic.SM3(signData,PK);
				//参数名称5 SHA1
				hau.addArgument("SHA1", "");
				
				//参数名称6 SM3
				hau.addArgument("SM3", sm3);
			}
			
		}else{
			// Pass-through path: no hashing and no cert-info request; signData itself is never
			// sent, it fills the SM3 field, and SHA1 stays empty.
			hau.addArgument("isSignDigest", "1");
			
			hau.addArgument("SHA1", "");
			hau.addArgument("SM3", signData);
		}
		
		//参数名称8 signType
		hau.addArgument("signType", signType);
		
		// Operation 2015 is used for every isSignDigest value; the signType argument is added just
		// before it.
		hau.addArgumentHeader(appID, 2015);
		
		byte bitPackageBuf[] = hau.getB();
		
		HisuCommWithHsm comm = null ;
		if(loadConfigType == 1){
			comm = new HisuCommWithHsm(this.resourceBundle);
		}else if(loadConfigType == 2){
			comm = new HisuCommWithHsm(this.ip, this.port, this.hsmMsgLen,
				    this.connTimeOut, this.connNum, this.connType);
		}else if(loadConfigType == 3){
			comm = new HisuCommWithHsm(this.ipArray, this.portArray, this.hsmMsgLenArray, this.ipArray.length,this.connTimeOut, this.connNum, this.connType);
		}else{
			comm = new HisuCommWithHsm(this.confFile);
		}
		
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,bitPackageBuf.length);
		
		if(ret.getRetCode() >= 0){
			//签名结果
			String sign = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), 
					"sign");
			
			result.setProperties("sign", sign);
		}
		//报文解析结果对错判断
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
	}
	
	/**
	 * Like the caller-controlled overload, but the hash is picked by digestAlg, which is also sent
	 * as an argument, and the key comes from downRSAKey instead of the cert-info query. The sign
	 * field is stored both as a property and through setSign.
	 */
	public HisuTSSCAPIResult hisuUniveralGenDataSignWithAlg(String designID,String nodeID,String keyModelID,
			byte[] signData,String isSignDigest,String signType,String digestAlg)
	    throws Exception{
		
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		
		
		
		HisuAPIUtil hau = new HisuAPIUtil();

		
		//参数名称1 designID
		hau.addArgument("designID", designID);
		
		//参数名称2 nodeID
		hau.addArgument("nodeID", nodeID);
		
		//参数名称3 keyModelID
		hau.addArgument("keyModelID", keyModelID);
		
		// digestAlg is added right after keyModelID and before isSignDigest, so it is present on
		// every path.
		hau.addArgument("digestAlg",digestAlg);
		//参数名称4 isSignDigest
		if(isSignDigest.equals("0")){
			//无传摘要取值（0）
			hau.addArgument("isSignDigest", "0");
			hau.addArgument("signData", signData);
			
			hau.addArgument("SHA1", "");
			hau.addArgument("SM3", "");				
		}else if(isSignDigest.equals("1"))
		{
			//传入摘要（1）
			hau.addArgument("isSignDigest", "1");
			
			// The key lookup runs for every digestAlg when isSignDigest is 1, although only the
			// SM3 branch uses PK; a negative code returns downRSAKey's result.
			HisuTSSCAPIResult pkret = downRSAKey(designID, nodeID, keyModelID);
			
			if(pkret.getErrCode() < 0)
				return pkret;

			// Drops the first two characters of the key value before it is used as PK.
			String PK = pkret.getKeyValue().substring(2);

			// digestAlg 1 selects SHA-1 (20 bytes), 2 selects SM3 with PK, and any other value, an
			// empty string included, falls back to SHA-256 (32 bytes); both SHA results go under
			// the SHA1 key.
			if(digestAlg.equals("1")){
				String SHA1  = HisuStrFunGrp.bcdhex_to_aschex(calcHash1Digest(signData,signData.length));

				hau.addArgument("SHA1", SHA1);
				hau.addArgument("SM3", "");
			}else if(digestAlg.equals("2")){

				String sm3 = HashArithmetic.SM3(signData,PK);
				//参数名称5 SHA1
				hau.addArgument("SHA1", "");
				
				//参数名称6 SM3
				hau.addArgument("SM3", sm3);
			}else{
				String SHA1  = HisuStrFunGrp.bcdhex_to_aschex(calcHash256Digest(signData,signData.length));
				hau.addArgument("SHA1", SHA1);
				hau.addArgument("SM3", "");
			}
			
		}else{
			// Same pass-through as the other overload: signData becomes the SM3 value and no key
			// lookup is made.
			hau.addArgument("isSignDigest", "1");
			
			hau.addArgument("SHA1", "");
			hau.addArgument("SM3", signData);
		}
		
		//参数名称8 signType
		hau.addArgument("signType", signType);
		
		hau.addArgumentHeader(appID, 2015);
		
		byte bitPackageBuf[] = hau.getB();
		
		HisuCommWithHsm comm = null ;
		if(loadConfigType == 1){
			comm = new HisuCommWithHsm(this.resourceBundle);
		}else if(loadConfigType == 2){
			comm = new HisuCommWithHsm(this.ip, this.port, this.hsmMsgLen,
				    this.connTimeOut, this.connNum, this.connType);
		}else if(loadConfigType == 3){
			comm = new HisuCommWithHsm(this.ipArray, this.portArray, this.hsmMsgLenArray, this.ipArray.length,this.connTimeOut, this.connNum, this.connType);
		}else{
			comm = new HisuCommWithHsm(this.confFile);
		}
		
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,bitPackageBuf.length);
		
		if(ret.getRetCode() >= 0){
			//签名结果
			String sign = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), 
					"sign");
			
			result.setProperties("sign", sign);
			// setSign keeps the signature in its own field as well, so callers can read it either
			// way.
			result.setSign(sign);
		}
		//报文解析结果对错判断
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
	}
	
	/**
	 * 验签（密钥解密）
	 * @param designID 设计方ID
	 * @param nodeID 业务节点ID
	 * @param keyModelID 密钥模型ID
	 * @param sign 需要验签的签名
	 * @param signData 需要验签的数据包，原始数据
	 * @return	
	 * @throws Exception
	 */
	public HisuTSSCAPIResult hisuUniversalVerifyDataSign(String designID,String nodeID,String keyModelID,
			String sign,byte[] signData,String isSignDigest,String signType)
	    throws Exception{
		
		// Operation 2016 with a caller-chosen signType. Here any isSignDigest other than 0 takes
		// the digest path, so unlike the signing overload there is no pass-through branch.
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		
		
		HisuAPIUtil hau = new HisuAPIUtil();

		
		//参数名称1 designID
		hau.addArgument("designID", designID);
		
		//参数名称2 nodeID
		hau.addArgument("nodeID", nodeID);
		
		//参数名称3 keyModelID
		hau.addArgument("keyModelID", keyModelID);
		
		//参数名称4 sign
		hau.addArgument("sign", sign);
		
		//参数名称4 isSignDigest
		if(isSignDigest.equals("0")){
			//参数名称5 digestData
			hau.addArgument("isSignDigest", "0");
			hau.addArgument("signData", signData);
			
			//参数名称6 SHA1
			hau.addArgument("SHA1", "");
			
			//参数名称7 SM3
			hau.addArgument("SM3", "");				
		}else{
			hau.addArgument("isSignDigest", "1");
			
			HisuTSSCAPIResult pkret = hisuUniversalGetCertInfo(designID, nodeID, keyModelID);
			

			if(pkret.getErrCode() < 0)
				return pkret;
			String digestMode = pkret.getProperties("digestMode");
			// As in the signing overload, the first two characters of PK are dropped before SM3.
			String PK = pkret.getProperties("PK").substring(2);

			if(digestMode.equals("0")){

				// Mode 0 sends a SHA-256 digest as text under the SHA1 key, matching what the
				// signing overload sends for the same data.
				String SHA1  = HisuStrFunGrp.bcdhex_to_aschex(calcHash256Digest(signData,signData.length));
				//参数名称6 SHA1
				hau.addArgument("SHA1", SHA1);
				
				//参数名称7 SM3
				hau.addArgument("SM3", "");
			}else if(digestMode.equals("1")){

				String sm3 = HashArithmetic.SM3(signData,PK);
				//参数名称6 SHA1
				hau.addArgument("SHA1", "");
				
				//参数名称7 SM3
				hau.addArgument("SM3", sm3);
			}
			
		}

		//参数名称8 signType
		hau.addArgument("signType", signType);
		
		// Operation 2016 pairs with 2015 from the caller-controlled signing methods.
		hau.addArgumentHeader(appID, 2016);
		
		byte bitPackageBuf[] = hau.getB();
		
		HisuCommWithHsm comm = null ;
		if(loadConfigType == 1){
			comm = new HisuCommWithHsm(this.resourceBundle);
		}else if(loadConfigType == 2){
			comm = new HisuCommWithHsm(this.ip, this.port, this.hsmMsgLen,
				    this.connTimeOut, this.connNum, this.connType);
		}else if(loadConfigType == 3){
			comm = new HisuCommWithHsm(this.ipArray, this.portArray, this.hsmMsgLenArray, this.ipArray.length,this.connTimeOut, this.connNum, this.connType);
		}else{
			comm = new HisuCommWithHsm(this.confFile);
		}
		
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,bitPackageBuf.length);
		
		
		// Nothing is read from a successful reply; only the code and message reach the caller.
		if(ret.getRetCode() >= 0){
			// 执行成功
		}
		
		
		//报文解析结果对错判断
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
		
	}
	
	//获取密钥值
	public HisuTSSCAPIResult downRSAKey(String designID,
			String nodeID, String keyModelID)
			throws Exception {

			// Builds its request by String concatenation rather than with either packer: appID, a
			// fixed nine-character code, the printCStyle(3,3) text, then three tagged fields, with
			// no request number.
			HisuTSSCAPIResult result = new HisuTSSCAPIResult();
			HisuServiceFldPack fldPack = new HisuServiceFldPack();
			
			String packageBuf = new String();
					
			int offset = 0; 
			packageBuf += appID;
			offset += appID.length(); 
			
			packageBuf += "000011841";
			offset +=9;
	
			packageBuf += fldPack.printCStyle(3,3);
			offset += 3;
			
			String tmpBuf ;			
			//设计方
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID,  
					designID,designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			// Each field is made by putFldIntoStr from its tag, its value and the value's byte
			// length in HisuDataCharacterSet's charset.
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length; 

			
			//业务节点
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, 
					nodeID,nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length; 
			
			//上送密钥模型ID
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, 
					keyModelID,keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

			// The finished text is encoded as GBK and copied into an array of the same length for
			// sending.
			byte bitPackageBuf[] = new byte[packageBuf.getBytes("GBK").length]; 
			System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length); 
					
			HisuCommWithHsm comm = null ;
			if(loadConfigType == 1){
				comm = new HisuCommWithHsm(this.resourceBundle);
			}else if(loadConfigType == 2){
				comm = new HisuCommWithHsm(this.ip, this.port, this.hsmMsgLen,
					    this.connTimeOut, this.connNum, this.connType);
			}else if(loadConfigType == 3){
				comm = new HisuCommWithHsm(this.ipArray, this.portArray, this.hsmMsgLenArray, this.ipArray.length,this.connTimeOut, this.connNum, this.connType);
			}else{
				comm = new HisuCommWithHsm(this.confFile);
			}
			
			// The same connection choice by loadConfigType as in every other request.
			MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,bitPackageBuf.length);
			
			// Unlike the other methods, a return code of exactly 0 does not read keyValue; only
			// positive codes do, and the code is still copied to the result either way.
			if(ret.getRetCode() > 0){
				
				String keyValue = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), 
						HisuServiceFldTagDef.conPackFldTagKeyValue);
				
				// Callers read this value with getKeyValue; hisuUniveralGenDataSignWithAlg drops
				// its first two characters.
				result.setKeyValue(keyValue);				
				
			}
			
			result.setErrCode(ret.getRetCode());
			result.setErrMsg(ret.getRetErrMsg());

			return result;
		}
}
