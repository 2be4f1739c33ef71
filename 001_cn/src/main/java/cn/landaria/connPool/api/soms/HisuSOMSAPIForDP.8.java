package cn.landaria.connPool.api.soms;

import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.HisuServiceFldTagDef;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.socket.HisuCommWithHsm;

import java.util.ResourceBundle;

/**
 * Client for three HSM services. Each call builds a text request, opens a new HisuCommWithHsm in
 * the mode set by loadConfigType, and copies the reply fields into a HisuSOMSAPIResultForDP.
 */
public class HisuSOMSAPIForDP {
	private String confFile;
	private ResourceBundle resourceBundle;

	private String appID;
	private int loadConfigType = 0; // 0表示从本地配置文件读 1表示从ResourceBundle读
									// 2表示客户端直接配置
									// ,3表示从HSM IP列表配置
	
	private String serverIP;
	/**
	 * Used only when loadConfigType is 2, together with serverIP, hsmMsgLen, timeOut, connNum and
	 * connType.
	 */
	private int serverPort;
	private int timeOut;
	private int hsmMsgLen;
	
	private int connNum = 10;
	private int connType = 1;
	
	/**
	 * Used only when loadConfigType is 3. ipArray.length is passed as the host count, so ipArray
	 * must not be null in that mode.
	 */
	private String[] ipArray;
	private int[] portArray;
	private int[] hsmMsgLenArray;

	/**
	 * @param designID DesignID of Input KEK, 2 byte「16进制表示」
	 * @param nodeID NodeID of Input KEK, 2 byte「16进制表示」
	 * @param keyModelID KeyModelID of In KEK 2 byte「16进制表示」　
	 * @param keyIndex KeyIndex of In KEK 4 byte 「16进制表示」
	 * @param designID01 Designated DesignID of output CK, 2 byte「16进制表示」
		* @param nodeID01 Designated NodeID of output CK, 2 byte「16进制表示」
		* @param keyModelID01 Designated ModelID of output CK, 2 byte「16进制表示」
		* @param keyIndex01 Designated KeyIndex of output CK, 4 byte 「16进制表示」
	 * @param UDKGene UDKGene, 48 byte「16进制表示」,UDK = SM4CT
	 * (KEK,UDKGene)
	 * @param encMode Encryption Mode of SM4 operations
	 * 0：local encryption mode
	 * 1：global encryption mode
	 */
	public HisuSOMSAPIResultForDP genICCUDKSM(String designID, String nodeID, String keyModelID,
			String keyIndex, String designID01, String nodeID01, String keyModelID01,
			String keyIndex01, String UDKGene, String encMode) throws Exception {

		HisuSOMSAPIResultForDP result = new HisuSOMSAPIResultForDP();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String tmpStr = new String();
		String packageBuf = new String();
		int offset = 0;
		// The request header is appID, a 9-character service code and a 3-character field count.
		// With a 4-character appID, for example, the first field starts at character 4 + 9 + 3 =
		// 16. A null appID throws NullPointerException here.
		packageBuf = packageBuf + appID;
		offset += appID.length();
		packageBuf = packageBuf + "000003111";
		offset += 9;
		// This count must match the number of fields appended below, 10 here. Adding or removing a
		// field means changing both.
		packageBuf = packageBuf + fldPack.printCStyle(3, 10); // 包内存在着10个域
		// Fields go in this fixed order. Each one's length is given in bytes of the
		// HisuDataCharacterSet charset, not in chars. Any null argument throws
		// NullPointerException.
		offset += 3;
		// --------------------------入参--------------------------
		tmpStr = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID,
				designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpStr;
		offset += tmpStr.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpStr = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID,
				nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpStr;
		offset += tmpStr.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpStr = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,
				keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpStr;
		offset += tmpStr.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpStr = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex, keyIndex,
				keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpStr;
		offset += tmpStr.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpStr = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID01, designID01,
				designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpStr;
		offset += tmpStr.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpStr = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID01, nodeID01,
				nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpStr;
		offset += tmpStr.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpStr = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID01, keyModelID01,
				keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpStr;
		offset += tmpStr.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpStr = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex01, keyIndex01,
				keyIndex01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpStr;
		offset += tmpStr.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpStr = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagUDKGene, UDKGene,
				UDKGene.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpStr;
		offset += tmpStr.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpStr = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagEncMode, encMode,
				encMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpStr;
		offset += tmpStr.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		HisuCommWithHsm comm = null;
		// Any loadConfigType other than 1, 2 or 3, including the default 0, falls through to
		// confFile. A new connection object is built on every call.
		if (loadConfigType == 1) {
			comm = new HisuCommWithHsm(this.resourceBundle);
		} else if (loadConfigType == 2) {
			comm = new HisuCommWithHsm(this.serverIP, this.serverPort,this.hsmMsgLen, this.timeOut,this.connNum,this.connType);
		}else if (loadConfigType == 3) {
			comm = new HisuCommWithHsm(this.ipArray, this.portArray,this.hsmMsgLenArray, this.ipArray.length, this.timeOut,this.connNum,this.connType);
		}  else {
			comm = new HisuCommWithHsm(this.confFile);
		}
		// The request goes out as GBK bytes, while the field lengths were counted in the
		// HisuDataCharacterSet charset. The two agree only when both encode the text to the same
		// bytes, as with ASCII hex digits.
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		// Output fields are read only on a positive code, which is passed to readFldFromStr along
		// with the reply. Otherwise the result's fields stay unset and only the code and message
		// report the outcome.
		if (ret.getRetCode() > 0) {
			// -------------------出参--------------------------
			String keyValueByKey = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagKeyValueByKey);
			result.setKeyValueByKey(keyValueByKey);
			String checkValue = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagCheckValue);
			result.setCheckValue(checkValue);
		}
		// errCode is set on both paths, so callers tell success apart by a positive value.
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}


	/**
	 * @param designID DesignID of Input CK, 2 byte「16进制表示」
	 * @param nodeID NodeID of Input CK, 2 byte「16进制表示」
	 * @param keyModelID KeyModelID of In CK 2 byte「16进制表示」　
	 * @param keyIndex KeyIndex of In CK 4 byte 「16进制表示」
	 * @return 
	 * IndexOfCFCAVK		2B，16進制表示
	 * CertData			0~1000B，16進制表示
	 * UnSignData			0~1000B，16進制表示
	 * SignData			0~256B，16進制表示
	 */
	public HisuSOMSAPIResultForDP getIssueBankCertificationSM(String designID, String nodeID, String keyModelID,
			String keyIndex) throws Exception{

		HisuSOMSAPIResultForDP result = new HisuSOMSAPIResultForDP();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String tmpStr = new String();
		String packageBuf = new String();
		int offset = 0;
		packageBuf = packageBuf + appID;
		offset += appID.length();
		// Service code for this request. The header layout is the same as in genICCUDKSM.
		packageBuf = packageBuf + "000003121";
		offset += 9;
		// Must match the four fields appended below.
		packageBuf = packageBuf + fldPack.printCStyle(3, 4); // 包内存在着4个域
		offset += 3;
		// --------------------------入参--------------------------
		tmpStr = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID,
				designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpStr;
		offset += tmpStr.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpStr = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID,
				nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpStr;
		offset += tmpStr.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpStr = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,
				keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpStr;
		offset += tmpStr.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpStr = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex, keyIndex,
				keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpStr;
		offset += tmpStr.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		HisuCommWithHsm comm = null;
		// The same mode selection as in genICCUDKSM. Values outside 1 to 3 use confFile.
		if (loadConfigType == 1) {
			comm = new HisuCommWithHsm(this.resourceBundle);
		} else if (loadConfigType == 2) {
			comm = new HisuCommWithHsm(this.serverIP, this.serverPort,this.hsmMsgLen, this.timeOut,this.connNum,this.connType);
		}else if (loadConfigType == 3) {
			comm = new HisuCommWithHsm(this.ipArray, this.portArray,this.hsmMsgLenArray, this.ipArray.length, this.timeOut,this.connNum,this.connType);
		}  else {
			comm = new HisuCommWithHsm(this.confFile);
		}
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		// On a non-positive code none of the four outputs is set. CertData and UnSignData may
		// legitimately be empty, per the ranges noted below.
		if (ret.getRetCode() > 0) {
			// -------------------出参－－长度－－参数描述--------------------------
			String indexOfCFCAVK = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagIndexOfCFCAVK);// 2B，16進制表示
			result.setIndexOfCFCAVK(indexOfCFCAVK);
			String certData = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagCertData);// 0~1000B，16進制表示
			result.setCertData(certData);
			String unSignData = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagUnSignData);// 0~1000B，16進制表示
			result.setUnSignData(unSignData);
			String signData = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagSignData);// 0~256B，16進制表示
			result.setSignData(signData);
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}

	/**
	 * @param designID DesignID of Output M, 2 byte「16进制表示」
	 * @param keyModelID KeyModelID of Output M, 2 byte「16进制表示」
	 * @param designID01 Issuer’s DesignID of in KEK, 2 byte「16进制表示」
	 * @param nodeID01 Issuer’s NodeID of in KEK, 2 byte「16进制表示」
	 * @param keyModelID01 Issuer’s KeyModelID of in KEK, 2 byte「16进制表示」
	 * @param keyIndex01 Issuer’s KeyIndex of in KEK, 4 byte 「16进制表示」
	 * @param encMode Encryption Mode of SM4 operations
	 * 0：local encryption mode
	 * 1：global encryption mode
	 */
	public HisuSOMSAPIResultForDP genICCSM2(String designID, String keyModelID, String designID01,
			String nodeID01, String keyModelID01, String keyIndex01, String encMode) throws Exception {

		HisuSOMSAPIResultForDP result = new HisuSOMSAPIResultForDP();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String tmpStr = new String();
		String packageBuf = new String();
		int offset = 0;
		packageBuf = packageBuf + appID;
		offset += appID.length();
		// Service code for this request. The header layout is the same as in genICCUDKSM.
		packageBuf = packageBuf + "000003131";
		offset += 9;
		// Must match the seven fields appended below. Only DesignID and KeyModelID describe the
		// output, with no NodeID or KeyIndex for it.
		packageBuf = packageBuf + fldPack.printCStyle(3, 7); // 包内存在着7个域
		offset += 3;
		// --------------------------入参--------------------------
		tmpStr = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID,
				designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpStr;
		offset += tmpStr.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpStr = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,
				keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpStr;
		offset += tmpStr.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpStr = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID01, designID01,
				designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpStr;
		offset += tmpStr.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpStr = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID01, nodeID01,
				nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpStr;
		offset += tmpStr.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpStr = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID01, keyModelID01,
				keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpStr;
		offset += tmpStr.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpStr = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex01, keyIndex01,
				keyIndex01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpStr;
		offset += tmpStr.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpStr = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagEncMode, encMode,
				encMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpStr;
		offset += tmpStr.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		HisuCommWithHsm comm = null;
		// The same mode selection as in genICCUDKSM. Values outside 1 to 3 use confFile.
		if (loadConfigType == 1) {
			comm = new HisuCommWithHsm(this.resourceBundle);
		} else if (loadConfigType == 2) {
			comm = new HisuCommWithHsm(this.serverIP, this.serverPort,this.hsmMsgLen, this.timeOut,this.connNum,this.connType);
		}else if (loadConfigType == 3) {
			comm = new HisuCommWithHsm(this.ipArray, this.portArray,this.hsmMsgLenArray, this.ipArray.length, this.timeOut,this.connNum,this.connType);
		}  else {
			comm = new HisuCommWithHsm(this.confFile);
		}
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		// VkByKEK and Pk are read only on a positive code. Otherwise they stay unset.
		if (ret.getRetCode() > 0) {
			// -------------------出参--------------------------
			String vkByKEK = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagVkByKEK);
			result.setVkByKEK(vkByKEK);
			String pk = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagPk);
			result.setPk(pk);
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}

}
