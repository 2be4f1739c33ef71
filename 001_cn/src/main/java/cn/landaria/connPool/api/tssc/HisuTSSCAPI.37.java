package cn.landaria.connPool.api.tssc;
import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.HisuServiceFldTagDef;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.socket.HisuCommWithHsm;
import java.util.ResourceBundle;

/**
 * Builds and sends HSM service requests. Each request is appID, a 9-character function code, a
 * 3-character field count, then tagged fields. The whole request is sent through
 * commWithHsmIn2BytesLenBytes.
 */
public class HisuTSSCAPI {
	
	private String confFile;
	private ResourceBundle resourceBundle;
	private String appID;
	
	/**
	 * Only values 1, 2 and 3 have their own branch. Any other value falls through to confFile.
	 */
	private int loadConfigType = 0;		//0 or other: use configuration file  1 use ResourceBundle 2 use parameters 3 use multiple parameters

	private String ip;					//no use configuration file use IP
	private int port;

	private int connTimeOut;
	private int hsmMsgLen;
	
	/**
	 * These defaults are passed on only when loadConfigType is 2 or 3.
	 */
	private int connNum = 10;
	private int connType = 1;
	
	private String[] ipArray;
	private int[] portArray;
	private int[] hsmMsgLenArray;

	/**
	 * 计算摘要(HASH算法)
	 * @param hashID，参考算法编码
	 * @param DigestData，待计算摘要的数据
	 * @param userID，用户信息，可为空
	 * @param PK，用户公钥数据，可为空
	 * @return HisuTSSCAPIResult
	 */
	public HisuTSSCAPIResult caculateHASH(String hashID, String DigestData, String userID, String PK) throws Exception {
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String packageBuf = new String();
		int offset = 0;
		// app id
		packageBuf += appID;
		offset += appID.length();
		//fun code
		packageBuf += "000040221";
		offset += 9;
		// 域个数
		packageBuf += fldPack.printCStyle(3, 4);
		offset += 3;
		String tmpBuf;
		// Field lengths are byte counts in the HisuDataCharacterSet charset, not character counts.
		// A character that encodes to several bytes adds that many to the length.
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagHashID, hashID, hashID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagPlainText, DigestData, DigestData.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// 用户信息
		if (userID.length() != 0) {
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagUserID, userID, userID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		} else {
			// An empty user ID still takes a slot. The slot is the 4-character tag length, the
			// tag, a 4-character zero length and no value, so the count of 4 above stays true.
			packageBuf += fldPack.printCStyle(4, HisuServiceFldTagDef.conPackFldTagUserID.length()) + HisuServiceFldTagDef.conPackFldTagUserID + fldPack.printCStyle(4, 0) + userID;
		}	
		
		// PK
		if (PK.length() != 0) {
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagPK, PK, PK.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		} else {
			packageBuf += fldPack.printCStyle(4, HisuServiceFldTagDef.conPackFldTagPK.length()) + HisuServiceFldTagDef.conPackFldTagPK + fldPack.printCStyle(4, 0) + PK;
		}
		// 调用通信功能
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
		
		HisuCommWithHsm comm = null;
		// A new HisuCommWithHsm is built on every call. With type 3, ipArray must be non-null,
		// since its length is passed as the host count.
		if(this.loadConfigType == 1) {
			// 使用ResoucebBundle
			comm = new HisuCommWithHsm(resourceBundle);
		} else if (this.loadConfigType == 2) {
			// 使用参数
			comm = new HisuCommWithHsm(this.ip, this.port, this.hsmMsgLen, this.connTimeOut, this.connNum, this.connType);
		} else if (this.loadConfigType == 3) {
			// 使用多参数
			comm = new HisuCommWithHsm(this.ipArray, this.portArray, this.hsmMsgLenArray, this.ipArray.length, this.connTimeOut, this.connNum, this.connType);
		} else {
			// 其他为使用配置文件
			comm = new HisuCommWithHsm(confFile);
		}
		MyTcpIPResult ret;
		ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		result.setErrCode(ret.getRetCode());
		// A positive return code is passed to readFldFromStr as the reply length. Zero or below
		// leaves the digest property unset, so callers must check errCode first.
		if (ret.getRetCode() > 0) {
			String digest = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagDigest);
			result.setProperties("digest", digest);
		}
		// The error message is copied whatever the return code is.
		result.setErrMsg(ret.getRetErrMsg());
		return result;
		
	}
	
	/**
	 * 检验算法密钥分量或明文密钥版本
	 * @param designID，实施方案编码
	 * @param nodeID，节点ID
	 * @param keyModelID，密钥模型ID
	 * @param mac，密钥模型密钥密文或组合密钥分量明文密钥密文MAC值
	 * @param keyVersion，明文密钥或组合密钥分量明文密钥版本号
	 * @return HisuTSSCAPIResult
	 */
	public HisuTSSCAPIResult checkKeyVersion (String designID, String nodeID, String keyModelID, String mac, String keyVersion) throws Exception {
		
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String packageBuf = new String();
		int offset = 0;
		// app id
		packageBuf += appID;
		offset += appID.length();
		//fun code
		packageBuf += "000040011";
		offset += 9;
		
		// Five fields follow: design ID, node ID, key model ID, MAC and key version.
		packageBuf += fldPack.printCStyle(3, 5);
		offset += 3;
		
		String tmpBuf;
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// 节点ID不定长的情况
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//密钥模型ID
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//密钥密文或组合密钥密文MAC值
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagMac, mac, mac.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//密钥版本号
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyVersion, keyVersion, keyVersion.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// 调用通信功能
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
		
		HisuCommWithHsm comm = null;
		if(this.loadConfigType == 1) {
			// 使用ResoucebBundle
			comm = new HisuCommWithHsm(resourceBundle);
		} else if (this.loadConfigType == 2) {
			// 使用参数
			comm = new HisuCommWithHsm(this.ip, this.port, this.hsmMsgLen, this.connTimeOut, this.connNum, this.connType);
		} else if (this.loadConfigType == 3) {
			// 使用多参数
			comm = new HisuCommWithHsm(this.ipArray, this.portArray, this.hsmMsgLenArray, this.ipArray.length, this.connTimeOut, this.connNum, this.connType);
		} else {
			// 其他为使用配置文件
			comm = new HisuCommWithHsm(confFile);
		}

		MyTcpIPResult ret;
		ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		// No reply field is read here. The caller gets only errCode and errMsg.
		result.setErrCode(ret.getRetCode());
		ret.getRetCode();
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}
	
	/**
	 * RSA密钥分量密钥集下载
	 * @param designID，实施方案编码
	 * @param nodeID，节点ID
	 * @param keyModelID，密钥模型ID
	 * @param nodeID02，节点ID02
	 * @param designID01，专用方案编码，可为空
	 * @param nodeID01，节点ID01，可为空
	 * @param keyModelID01，专用方案密钥模型ID，可为空
	 * @param ESAM，ESAM设备号
	 * @return HisuTSSCAPIResult
	 */
	public HisuTSSCAPIResult rsaGenPosworkKey(String designID, String nodeID, String keyModelID, String nodeID02, String designID01, String nodeID01, String keyModelID01, String ESAM) throws Exception {
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String packageBuf = new String();
		int offset = 0;
		// app id
		packageBuf += appID;
		offset += appID.length();
		//fun code
		packageBuf += "000040191";
		offset += 9;
		
		// Eight fields follow. This includes designID01, nodeID01 and keyModelID01, which are
		// still written as empty slots when blank.
		packageBuf += fldPack.printCStyle(3, 8);
		offset += 3;
		
		String tmpBuf;
		// DesignID
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//nodeID
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		//密钥模型ID
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// nodeID02
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID02, nodeID02, nodeID02.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// designID01，为空时只写入空域
		if (designID01.length() != 0) {
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID01, designID01, designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		} else {
			// An empty optional ID keeps its slot with a zero length, so the count of 8 holds.
			// These optional IDs must be "" rather than null to reach this branch.
			packageBuf += fldPack.printCStyle(4, HisuServiceFldTagDef.conPackFldTagDesignID01.length()) + HisuServiceFldTagDef.conPackFldTagDesignID01 + fldPack.printCStyle(4, 0) + designID01;
		}
		//nodeID01
		if (nodeID01.length() != 0) {
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID01, nodeID01, nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		} else {
			packageBuf += fldPack.printCStyle(4, HisuServiceFldTagDef.confPackFldTagNodeID01.length()) + HisuServiceFldTagDef.confPackFldTagNodeID01 + fldPack.printCStyle(4, 0) + nodeID01;
		}
		//keyModelID01
		if (keyModelID01.length() != 0) {
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID01, keyModelID01, keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		} else {
			packageBuf += fldPack.printCStyle(4, HisuServiceFldTagDef.conPackFldTabKeyModelID01.length()) + HisuServiceFldTagDef.conPackFldTabKeyModelID01 + fldPack.printCStyle(4, 0) + keyModelID01;
		}
		// ESAM 序列号
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagSerialNO, ESAM, ESAM.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
	
		// 调用通信功能
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
		HisuCommWithHsm comm=null;
		if(this.loadConfigType == 1) {
			// 使用ResoucebBundle
			comm = new HisuCommWithHsm(resourceBundle);
		} else if (this.loadConfigType == 2) {
			// 使用参数
			comm = new HisuCommWithHsm(this.ip, this.port, this.hsmMsgLen, this.connTimeOut, this.connNum, this.connType);
		} else if (this.loadConfigType == 3) {
			// 使用多参数
			comm = new HisuCommWithHsm(this.ipArray, this.portArray, this.hsmMsgLenArray, this.ipArray.length, this.connTimeOut, this.connNum, this.connType);
		} else {
			// 其他为使用配置文件
			comm = new HisuCommWithHsm(confFile);
		}
		MyTcpIPResult ret;
		
		ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		result.setErrCode(ret.getRetCode());
		// As with the digest, a positive code is the reply length. Otherwise ciphertext is not
		// set.
		if (ret.getRetCode() > 0) {
			String ciphertext = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagCipherText);
			result.setProperties("ciphertext", ciphertext);;
		}
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	
	}
	
}
