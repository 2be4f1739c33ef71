package cn.landaria.connPool.api.tssc;

import cn.landaria.connPool.commons.HisuAPIUtil;
import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.HisuServiceFldTagDef;
import cn.landaria.connPool.commons.HisuStrFunGrp;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.commons.hashutil.HashArithmetic;
import cn.landaria.connPool.socket.HisuCommWithHsm;
import java.util.ResourceBundle;

/**
 * Builds tagged-field request messages for signature verification and sends them to the cipher
 * machine. loadConfigType decides how each call sets up its connection.
 */
public class HisuTSSCSignAPI {
	/**
	 * Read only when loadConfigType is not 1, 2 or 3.
	 */
	private String confFile;

	/**
	 * Read only when loadConfigType is 1.
	 */
	private ResourceBundle resourceBundle;

	/**
	 * Written first into every request header. A null appID would be appended as the text "null".
	 */
	private String appID;

	// 加载配置文件方式选择
	// 若loadConfigType = 1, 通过ResourceBundle加载配置
	// 若loadConfigType = 2, 通过单IP、端口加载配置
	// 若loadConfigType = 3, 通过多IP、端口加载配置
	// 若loadConfigType = 其余，通过配置文件加载配置
	private int loadConfigType = 0;
	// 密码机IP地址
	private String ip;
	// 密码机端口
	private int port;
	// 超时时间
	private int connTimeOut;
	/**
	 * Used only when loadConfigType is 2.
	 */
	private int hsmMsgLen;// 密码机报文长度格式
	/**
	 * The connection count and type apply only to loadConfigType 2 and 3.
	 */
	private int connNum = 10;
	private int connType = 1;
	// 密码机IP地址多地址列表
	private String[] ipArray;
	// 密码机端口多地址列表
	private int[] portArray;
	// 密码机长度格式多地址列表
	private int[] hsmMsgLenArray;

	/**
	 * @Title: rawVerifySign
	 * @Description: 验证原始数据的数字签名
	 * @param designID           产品方系统编号
	 * @param nodeID             产品方系统节点
	 * @param keyModelID         密钥集
	 * @param digestMode         签名验签中的摘要算法类型
	 * @param derCodeMode        签名验签中的DER签名编码方式
	 * @param base64CodeMode     签名验签中的Base64编码方式
	 * @param sign               要校验的签名
	 * @param dataToSign         原始报文数据
	 * @param lenOfSignData      原始报文数据长度
	 * @return HisuTSSCSignAPIResult
	 * @throws Exception
	 */
	public HisuTSSCSignAPIResult rawVerifySign(String designID, String nodeID, String keyModelID, int digestMode,
			int derCodeMode, int base64CodeMode, String sign, byte[] dataToSign, int lenOfSignData) throws Exception {
		final HisuTSSCSignAPIResult result = new HisuTSSCSignAPIResult();
		// 实例化报文打包解包类
		final HisuServiceFldPack fldPack = new HisuServiceFldPack();
		// 请求报文体
		String conPackFldText;

		// The numeric modes are sent as decimal text, so for example digestMode 3 becomes "3".
		String digestMode1 = String.valueOf(digestMode);
		String derCodeMode1 = String.valueOf(derCodeMode);
		String base64codemode1 = String.valueOf(base64CodeMode);
		String nameType = "0";
		String packageBuf = new String();
		int dataLen = 0;

		// The header is appID, then the fixed 9-character code "000090021", then printCStyle(3,
		// 10), which is counted as 3 characters.
		packageBuf += appID;
		dataLen += appID.length();
		packageBuf += "000090021";
		dataLen += 9;
		packageBuf += fldPack.printCStyle(3, 10);
		dataLen += 3;

		// 请求报文体: 产品方系统编号
		conPackFldText = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID,
				designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += conPackFldText;
		dataLen += conPackFldText.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// 请求报文体: 产品方系统节点
		conPackFldText = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID,
				nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += conPackFldText;
		dataLen += conPackFldText.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// 请求报文体: 密钥集
		conPackFldText = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,
				keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += conPackFldText;
		dataLen += conPackFldText.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// 请求报文体: 签名验签中的摘要算法类型
		conPackFldText = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDigestMode, digestMode1,
				digestMode1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += conPackFldText;
		dataLen += conPackFldText.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// 请求报文体: 签名验签中的DER签名编码方式
		conPackFldText = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagDerCodeMode, derCodeMode1,
				derCodeMode1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += conPackFldText;
		dataLen += conPackFldText.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// 请求报文体: 签名验签中的Base64编码方式
		conPackFldText = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagBase64CodeMode, base64codemode1,
				base64codemode1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += conPackFldText;
		dataLen += conPackFldText.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		new HisuAPIUtil();

		// Data shorter than 1984 bytes is sent as plaintext with isSignDigest "0". Longer data is
		// hashed locally and only the digest is sent, with isSignDigest "1". The test uses
		// dataToSign.length, not lenOfSignData, and must stay identical to the one further down,
		// or the message would claim one mode and carry the other.
		if (dataToSign.length < 1984) {
			// 请求报文体: 填写是否明文签名
			String isSignDigest = "0";
			conPackFldText = fldPack.putFldIntoStr("isSignDigest", isSignDigest,
					isSignDigest.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += conPackFldText;
			dataLen += conPackFldText.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		} else {
			// 请求报文体: 填写是否明文签名
			String isSignDigest = "1";
			conPackFldText = fldPack.putFldIntoStr("isSignDigest", isSignDigest,
					isSignDigest.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += conPackFldText;
			dataLen += conPackFldText.getBytes(HisuDataCharacterSet.getCharSetName()).length;

			// 请求报文体: 填写摘要，摘要算法由公钥的算法类型决定
			HisuTSSCSignAPIResult pkret = downloadPKandCertificate(designID, nodeID, keyModelID, -1);
			String keyAlg = pkret.getProperties("keyAlg");
			String PK = pkret.getProperties("PK");

			// With keyAlg "0", digestMode 3 selects SHA-256 and every other digestMode falls back
			// to SHA-1. With keyAlg "1", SM3 is used with the public key mixed in. Any other
			// keyAlg adds no digest field at all.
			if (keyAlg.equals("0")) {
				if (digestMode == 1) {
					String SHA1 = HashArithmetic.SHA1(dataToSign);
					conPackFldText = fldPack.putFldIntoStr("digest", SHA1,
							SHA1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
					packageBuf += conPackFldText;
					dataLen += conPackFldText.getBytes(HisuDataCharacterSet.getCharSetName()).length;
				} else if (digestMode == 3) {
					String SHA256 = HashArithmetic.SHA256(dataToSign);
					conPackFldText = fldPack.putFldIntoStr("digest", SHA256,
							SHA256.getBytes(HisuDataCharacterSet.getCharSetName()).length);
					packageBuf += conPackFldText;
					dataLen += conPackFldText.getBytes(HisuDataCharacterSet.getCharSetName()).length;
				} else {
					String SHA1 = HashArithmetic.SHA1(dataToSign);
					conPackFldText = fldPack.putFldIntoStr("digest", SHA1,
							SHA1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
					packageBuf += conPackFldText;
					dataLen += conPackFldText.getBytes(HisuDataCharacterSet.getCharSetName()).length;
				}
			} else if (keyAlg.equals("1")) {
				String sm3 = HashArithmetic.SM3(dataToSign, PK);
				conPackFldText = fldPack.putFldIntoStr("digest", sm3,
						sm3.getBytes(HisuDataCharacterSet.getCharSetName()).length);
				packageBuf += conPackFldText;
				dataLen += conPackFldText.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			}
		}

		// 请求报文体: 填写签名密文
		conPackFldText = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagSign, sign,
				sign.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += conPackFldText;
		dataLen += conPackFldText.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// 请求报文体: 填写名称类型
		conPackFldText = fldPack.putFldIntoStr("nameType", nameType,
				nameType.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += conPackFldText;
		dataLen += conPackFldText.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// 原文小于1984字节时随报文发送原文，否则只发送上面填写的摘要
		byte[] bitPackageBuf;
		// This must test the same condition as the isSignDigest branch above, so that the
		// plaintext field is present exactly when isSignDigest is "0".
		if (dataToSign.length < 1984) {
			// 请求报文体: 填写原文
			byte[] tmpBitBuf = fldPack.putBitFldIntoStr(HisuServiceFldTagDef.confPackFldTagDataToSign, dataToSign,
					lenOfSignData);
			dataLen += tmpBitBuf.length;
			// The text part is encoded as GBK and the binary field is copied directly behind it.
			// The order of every field appended above is the wire layout, so it must not be
			// reordered.
			bitPackageBuf = new byte[packageBuf.getBytes("GBK").length + tmpBitBuf.length];
			System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
			System.arraycopy(tmpBitBuf, 0, bitPackageBuf, packageBuf.getBytes("GBK").length, tmpBitBuf.length);

		} else {
			bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
			System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
		}

		MyTcpIPResult ret;
		HisuCommWithHsm comm = null;

		// A new HisuCommWithHsm is created on every call. Types 1, 2 and 3 use the ResourceBundle,
		// a single ip/port, and the address arrays respectively. Any other value, including the
		// default 0, reads confFile.
		if (loadConfigType == 1) {
			// 根据ResourceBundle中的ip、port、超时时间初始化密码机连接池
			comm = new HisuCommWithHsm(resourceBundle);
		} else if (loadConfigType == 2) {
			comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
		} else if (loadConfigType == 3) {
			// The address count is taken from ipArray.length. portArray and hsmMsgLenArray are
			// passed alongside it.
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum,
					connType);
		} else {
			comm = new HisuCommWithHsm(confFile);
		}

		// Only the return code and error message from the reply are copied into the result. No
		// response fields are read.
		ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);

		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());

		return result;
	}

	/**
	 * @Title: rawVerifySignHash
	 * @Description: 根据摘要验证数字签名
	 * @param designID           产品方系统编号
	 * @param nodeID             产品方系统节点
	 * @param keyModelID         密钥集
	 * @param digestMode         签名验签中的摘要算法类型
	 * @param derCodeMode        签名验签中的DER签名编码方式
	 * @param base64CodeMode     签名验签中的Base64编码方式
	 * @param sign               要校验的签名
	 * @param digest             原始报文摘要(Base64编码)
	 * @return HisuTSSCSignAPIResult
	 * @throws Exception
	 */
	public HisuTSSCSignAPIResult rawVerifySignHash(String designID, String nodeID, String keyModelID, int digestMode,
			int derCodeMode, int base64CodeMode, String sign, String digest) throws Exception {
		final HisuTSSCSignAPIResult result = new HisuTSSCSignAPIResult();
		// 实例化报文打包解包类
		final HisuServiceFldPack fldPack = new HisuServiceFldPack();
		// 请求报文体
		String conPackFldText;

		String digestMode1 = String.valueOf(digestMode);
		String derCodeMode1 = String.valueOf(derCodeMode);
		String base64codemode1 = String.valueOf(base64CodeMode);
		String nameType = "0";
		String packageBuf = new String();
		int dataLen = 0;

		packageBuf += appID;
		dataLen += appID.length();
		packageBuf += "000090021";
		dataLen += 9;
		packageBuf += fldPack.printCStyle(3, 10);
		dataLen += 3;

		// 请求报文体: 产品方系统编号
		conPackFldText = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID,
				designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += conPackFldText;
		dataLen += conPackFldText.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// 请求报文体: 产品方系统节点
		conPackFldText = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID,
				nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += conPackFldText;
		dataLen += conPackFldText.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// 请求报文体: 密钥集
		conPackFldText = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,
				keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += conPackFldText;
		dataLen += conPackFldText.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// 请求报文体: 签名验签中的摘要算法类型
		conPackFldText = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDigestMode, digestMode1,
				digestMode1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += conPackFldText;
		dataLen += conPackFldText.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// 请求报文体: 签名验签中的DER签名编码方式
		conPackFldText = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagDerCodeMode, derCodeMode1,
				derCodeMode1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += conPackFldText;
		dataLen += conPackFldText.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// 请求报文体: 签名验签中的Base64编码方式
		conPackFldText = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagBase64CodeMode, base64codemode1,
				base64codemode1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += conPackFldText;
		dataLen += conPackFldText.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// 将base64编码的摘要值解码后转为16进制
		String digest16H = HisuStrFunGrp.bcdhex_to_aschex(HisuStrFunGrp.base64Decode(digest.getBytes()));
		conPackFldText = fldPack.putFldIntoStr("digest", digest16H,
				digest16H.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += conPackFldText;
		dataLen += conPackFldText.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// 请求报文体: 填写是否明文签名
		String isSignDigest = "1";
		conPackFldText = fldPack.putFldIntoStr("isSignDigest", isSignDigest,
				isSignDigest.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += conPackFldText;
		dataLen += conPackFldText.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// 请求报文体: 填写签名密文
		conPackFldText = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagSign, sign,
				sign.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += conPackFldText;
		dataLen += conPackFldText.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// 请求报文体: 填写名称类型
		conPackFldText = fldPack.putFldIntoStr("nameType", nameType,
				nameType.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += conPackFldText;
		dataLen += conPackFldText.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);

		MyTcpIPResult ret;
		HisuCommWithHsm comm = null;

		if (loadConfigType == 1) {
			// 根据ResourceBundle中的ip、port、超时时间初始化密码机连接池
			comm = new HisuCommWithHsm(resourceBundle);
		} else if (loadConfigType == 2) {
			comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
		} else if (loadConfigType == 3) {
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum,
					connType);
		} else {
			comm = new HisuCommWithHsm(confFile);
		}

		ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);

		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());

		return result;
	}
}
