package cn.landaria.connPool.api.tssc;

import cn.landaria.connPool.commons.HisuAPIUtil;
import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.HisuServiceFldTagDef;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.commons.hashutil.HashArithmetic;
import cn.landaria.connPool.socket.HisuCommWithHsm;
import java.security.cert.X509Certificate;
import java.util.ResourceBundle;
import org.bouncycastle.util.encoders.Base64;

/**
 * 本类是电子签章服务API，提供了签章、验签等功能
 */
public class HisuTSSCSignAPI {
	//HSM的ip地址
	private String ip; 
	//HSM的服务监听端口
	private int port;
	//设备的连接超时设定
	private int connTimeOut = 0;
	//HSM的报文存放域的长度
	private int hsmMsgLen;
	//连接池的最大连接数设定
	private int connNum = 10;
	//连接类型
	private int connType=1;
	/**
	 * Used only when loadConfigType is 1.
	 */
	private ResourceBundle resourceBundle;
	//配置文件的路径
	private String confFile;
	//应用编号
	private String appID;
	//这个标签说明了本次调用使用内部读取配置文件的方式，还是使用外部配置信息的方式
    private int loadConfigType = 0;
    /**
     * Used only when loadConfigType is 3, and indexed together with portArray and hsmMsgLenArray.
     */
    private String ipArray[];
    private int portArray[];
    private int hsmMsgLenArray[];
    
	/**
	 * 对证书链数据进行验证，检查其是否有效
	 * @param certID 证书链的ID号
	 * @return 返回结果中带有签名标识
	 * @throws Exception 抛出的异常信息
	 */
	public HisuTSSCSignAPIResult checkCertChain(String certID) throws Exception {
		// Sends appID, the 9-character command code, a 3-character field count and one certID
		// field. SIGN_FLAG is only filled when the return code is positive. Otherwise only errCode
		// and errMsg are set.
		HisuTSSCSignAPIResult result = new HisuTSSCSignAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String packageBuf = new String();
		int offset = 0;
		// appID must be set before any request method is called. A null appID fails at length() on
		// the next line.
		packageBuf += appID;
		offset += appID.length();
		// 指令编号固定
		packageBuf += "000020091";
		offset += 9;
		// 域个数
		packageBuf += fldPack.printCStyle(3, 1);
		offset += 3;

		String tmpBuf = "";
		// 组装域TAG，到域中
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagCertID, certID, certID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);

		HisuCommWithHsm comm = null;
		// A new HisuCommWithHsm is built on every call. loadConfigType 1 uses resourceBundle, 2
		// uses the single ip and port, and 3 uses the arrays. Any other value, including the
		// default 0, falls back to confFile.
		if(loadConfigType == 1){   //读取配置文件的连接方式
			comm = new HisuCommWithHsm(resourceBundle);
		}
		else if(loadConfigType == 2){  //使用API内部参数定义的单连接方式
			comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
		}
		else if(loadConfigType == 3){  //用户定义参数的自定义集群连接方式
			// ipArray.length is passed as the node count, so portArray and hsmMsgLenArray need at
			// least that many entries.
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum, connType);
		}	
		else{                          //我们自带配置文件的连接方式
			comm = new HisuCommWithHsm(confFile);
		}
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		if (ret.getRetCode() > 0) {
			// The return code doubles as the length of the returned string when it is positive.
			String SIGN_FLAG = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.confPackFldTagSIGN_FLAG);
			result.setSIGN_FLAG(SIGN_FLAG);
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}
	/**
	 * @param signedMsg 需要验证的签名信息
	 * @param flag 验证的模式
	 * @return 验签结果
	 * @throws Exception 抛出的异常信息
	 */
	public HisuTSSCSignAPIResult verifyAttachedSign(String signedMsg, int flag) throws Exception {
		// Only errCode and errMsg carry the verification outcome, because no field is read back
		// from the reply. The field count is 2: signedMsg and flag.
		HisuTSSCSignAPIResult result = new HisuTSSCSignAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String packageBuf = new String();
		int offset = 0;
		// 应用编号
		packageBuf += appID;
		offset += appID.length();
		// 指令编号固定
		packageBuf += "000020101";
		offset += 9;
		// 域个数
		packageBuf += fldPack.printCStyle(3, 2);
		offset += 3;

		String tmpBuf = "";
		// 组装域TAG，到域中
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagSignedMsg, signedMsg, signedMsg.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// 组装域TAG，到域中
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagFlag, String.valueOf(flag), String.valueOf(flag).getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
		
		HisuCommWithHsm comm = null;
		if(loadConfigType == 1){   //读取配置文件的连接方式
			comm = new HisuCommWithHsm(resourceBundle);
		}
		else if(loadConfigType == 2){  //使用API内部参数定义的单连接方式
			comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
		}
		else if(loadConfigType == 3){  //用户定义参数的自定义集群连接方式
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum, connType);
		}	
		else{                          //我们自带配置文件的连接方式
			comm = new HisuCommWithHsm(confFile);
		}
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}
	/**
	 * 
	 * @param plainText 签名的明文
	 * @param signedMsg 待验证签名信息的内容
	 * @param flag 验证的模式
	 * @return 分离式验签结果
	 * @throws Exception
	 */
	public HisuTSSCSignAPIResult verifyDetachedSign(byte[] plainText, String signedMsg, int flag) throws Exception {
		HisuTSSCSignAPIResult result = new HisuTSSCSignAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		// plainText is decoded with the platform default charset, so the bytes that reach the HSM
		// depend on that charset.
		String text = new String(plainText);
		String packageBuf = new String();
		int offset = 0;
		// 应用编号
		packageBuf += appID;
		offset += appID.length();
		// 指令编号固定
		packageBuf += "000020041";
		offset += 9;
		// 域个数
		packageBuf += fldPack.printCStyle(3, 3);
		offset += 3;

		String tmpBuf = "";
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagPlainText, text, text.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// 组装域TAG，到域中
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagSignedMsg, signedMsg, signedMsg.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// 组装域TAG，到域中
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagFlag, String.valueOf(flag), String.valueOf(flag).getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
		
		HisuCommWithHsm comm = null;
		if(loadConfigType == 1){   //读取配置文件的连接方式
			comm = new HisuCommWithHsm(resourceBundle);
		}
		else if(loadConfigType == 2){  //使用API内部参数定义的单连接方式
			comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
		}
		else if(loadConfigType == 3){  //用户定义参数的自定义集群连接方式
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum, connType);
		}	
		else{                          //我们自带配置文件的连接方式
			comm = new HisuCommWithHsm(confFile);
		}
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}
	/**
	 * 
	 * @param plainText 签名的明文
	 * @param signedMsg 待验证签名信息的内容
	 * @param cert 匹配的证书
	 * @param flag 验证的模式
	 * @return 验签结果，原文、签名值与证书独立传入
	 * @throws Exception
	 */
	public HisuTSSCSignAPIResult verifyRawSign(byte[] plainText, String signedMsg, X509Certificate cert, int flag) throws Exception {
		HisuTSSCSignAPIResult result = new HisuTSSCSignAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		// The certificate is sent as Base64 of its DER encoding, which keeps the field plain ASCII
		// text. getEncoded can throw CertificateEncodingException.
		byte[] encode = Base64.encode(cert.getEncoded());
		String certString = new String(encode);
		String text = new String(plainText);
		String packageBuf = new String();
		int offset = 0;
		// 应用编号
		packageBuf += appID;
		offset += appID.length();
		// 指令编号固定
		packageBuf += "000020021";
		offset += 9;
		// 域个数
		packageBuf += fldPack.printCStyle(3, 4);
		offset += 3;

		String tmpBuf = "";
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagPlainText, text, text.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// 组装域TAG，到域中
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagSignedMsg, signedMsg, signedMsg.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// 组装域TAG，到域中
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagCert, certString, certString.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// 组装域TAG，到域中
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagFlag, String.valueOf(flag), String.valueOf(flag).getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
		
		HisuCommWithHsm comm = null;
		if(loadConfigType == 1){   //读取配置文件的连接方式
			comm = new HisuCommWithHsm(resourceBundle);
		}
		else if(loadConfigType == 2){  //使用API内部参数定义的单连接方式
			comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
		}
		else if(loadConfigType == 3){  //用户定义参数的自定义集群连接方式
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum, connType);
		}	
		else{                          //我们自带配置文件的连接方式
			comm = new HisuCommWithHsm(confFile);
		}
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;	
	}
	/**
	 * @param designID 客户的业务编号
	 * @param nodeID 客户的机构分支号
	 * @param keyModelID 密钥模板ID
	 * @param digestMode 摘要算法
	 * @param derCodeMode 数字证书Der编码方式
	 * @param base64CodeMode 签名结果Base64编码方式
	 * @param dataToSign 待签名数据
	 * @param lenOfSignData dataToSign的长度
	 * @return 签名结果
	 * @exception Exception 抛出的异常信息
	 */
	public HisuTSSCSignAPIResult rawSign(String designID, String nodeID, String keyModelID, int digestMode, int derCodeMode, int base64CodeMode,
			byte[] dataToSign, int lenOfSignData) throws Exception {
		// Signs through the HSM. The signature is read back only when the return code is positive.
		// Otherwise errCode and errMsg describe the failure.
		HisuTSSCSignAPIResult result = new HisuTSSCSignAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String digestMode1 = String.valueOf(digestMode);
		String derCodeMode1 = String.valueOf(derCodeMode);
		String base64CodeMode1 = String.valueOf(base64CodeMode);
		// 名称类型固定为0
		String nameType = "0";
		String packageBuf = new String();
		int offset = 0;
		// 应用编号
		packageBuf += appID;
		offset += appID.length();
		// 指令编号固定
		packageBuf += "000090011";
		offset += 9;
		// 域个数
		packageBuf += fldPack.printCStyle(3, 9);
		offset += 3;

		String tmpBuf = "";
		// 组装域TAG，到域中
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// 组装域TAG，到域中
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// 组装域TAG，到域中
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// 组装域TAG，到域中
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDigestMode, digestMode1, digestMode1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// 组装域TAG，到域中
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagDerCodeMode, derCodeMode1, derCodeMode1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// 组装域TAG，到域中
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagBase64CodeMode, base64CodeMode1, base64CodeMode1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		new HisuAPIUtil();
		// 数据长度不小于1984时，只发送本地计算的摘要而不发送原数据
		if (dataToSign.length < 1984) {
			String isSignDigest = "0";
			// 组装域TAG，到域中
			tmpBuf = fldPack.putFldIntoStr("isSignDigest", isSignDigest, isSignDigest.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		} else {
			String isSignDigest = "1";
			// 组装域TAG，到域中
			tmpBuf = fldPack.putFldIntoStr("isSignDigest", isSignDigest, isSignDigest.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			// The long path makes an extra HSM round trip before signing, to learn keyAlg and PK
			// for the same designID, nodeID and keyModelID. A failure there surfaces here as an
			// exception or a missing property, not as an error code.
			HisuTSSCSignAPIResult pkret=downloadPKandCertificate(designID, nodeID, keyModelID, -1);
			String keyAlg = pkret.getProperties("keyAlg");
			String PK=pkret.getProperties("PK");
			//keyAlg为0时选择SHA1或SHA256运算
			if (keyAlg.equals("0")) {
				if (digestMode==1) {
					String SHA1 = HashArithmetic.SHA1(dataToSign);
					// 填充摘要域
					tmpBuf = fldPack.putFldIntoStr("digest", SHA1, SHA1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
					packageBuf += tmpBuf;
					offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
				}
				else if (digestMode==3) {
					String SHA256 = HashArithmetic.SHA256(dataToSign);
					// 填充摘要域
					tmpBuf = fldPack.putFldIntoStr("digest", SHA256, SHA256.getBytes(HisuDataCharacterSet.getCharSetName()).length);
					packageBuf += tmpBuf;
					offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
				}
				else {
					String SHA1 = HashArithmetic.SHA1(dataToSign);
					// 填充摘要域
					tmpBuf = fldPack.putFldIntoStr("digest", SHA1, SHA1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
					packageBuf += tmpBuf;
					offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
				}
			}
			//选择SM3运算
			else if (keyAlg.equals("1")) {
				String sm3 = HashArithmetic.SM3(dataToSign, PK);
				// 填充摘要域
				tmpBuf = fldPack.putFldIntoStr("digest", sm3, sm3.getBytes(HisuDataCharacterSet.getCharSetName()).length);
				packageBuf += tmpBuf;
				offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			}
		}
		// nameType is appended on both paths, after the digest and before the binary data.
		tmpBuf = fldPack.putFldIntoStr("nameType", nameType, nameType.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		byte[] bitPackageBuf;
		if (dataToSign.length < 1984) {
			// The binary field is converted to bytes separately and appended after the GBK text,
			// so it must stay the last field. Any text field added later would land in front of it
			// in the byte order. Its length is taken from lenOfSignData, not from the array.
			byte[] tmpBitBuf = fldPack.putBitFldIntoStr(HisuServiceFldTagDef.confPackFldTagDataToSign, dataToSign, lenOfSignData);
			offset += tmpBitBuf.length;
			// 申请报文内存
			bitPackageBuf = new byte[packageBuf.getBytes("GBK").length + tmpBitBuf.length];
			// 复制报文
			System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
			// 复制位报文
			System.arraycopy(tmpBitBuf, 0, bitPackageBuf, packageBuf.getBytes("GBK").length, tmpBitBuf.length);
		} else {
			bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
			// 复制报文
			System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
		}
		
		HisuCommWithHsm comm = null;
		if(loadConfigType == 1){   //读取配置文件的连接方式
			comm = new HisuCommWithHsm(resourceBundle);
		}
		else if(loadConfigType == 2){  //使用API内部参数定义的单连接方式
			comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
		}
		else if(loadConfigType == 3){  //用户定义参数的自定义集群连接方式
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum, connType);
		}	
		else{                          //我们自带配置文件的连接方式
			comm = new HisuCommWithHsm(confFile);
		}
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		if (ret.getRetCode() > 0) {
			// The sign field is read from the reply using the positive return code as its length.
			String sign = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagSign);
			result.setSign(sign);
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}
}
