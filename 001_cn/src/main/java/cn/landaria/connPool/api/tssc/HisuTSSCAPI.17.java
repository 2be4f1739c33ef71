package cn.landaria.connPool.api.tssc;
import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.HisuServiceFldTagDef;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.socket.HisuCommWithHsm;
import java.util.ResourceBundle;

/**
 * Builds tagged-field request packages, each prefixed by appID and a nine-character code, and
 * sends them through HisuCommWithHsm over a connection chosen by loadConfigType.
 */
public class HisuTSSCAPI {
	private String confFile;
	private ResourceBundle resourceBundle;
	private String appID;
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
	
	//IC卡PIN加密
	public HisuTSSCAPIResult encryptICCPIN(String designID, String nodeID, String keyModelID, String keyIndex, String UDKGene, 
											String SKGene, int encMode, String IV, String plainText) throws Exception {
		// Every String argument except IV is required, because a null one fails at getBytes with a
		// NullPointerException.
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		
		String strEncMode = new String();
		String packageBuf = new String();
		int offset = 0;
		
		// appID must be set before any call, because a null appID throws at the length call below.
		packageBuf += this.appID; 
		offset += this.appID.length();
		
		packageBuf += "000019051";
		offset += 9;
		
		packageBuf += fldPack.printCStyle(3, 8);
		offset += 3;
		
		String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex, keyIndex, keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagUDKGene, UDKGene, UDKGene.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagSKGene, SKGene, SKGene.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		strEncMode = fldPack.printCStyle(1, encMode);
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagEncMode, strEncMode, strEncMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// A null or empty IV adds no IV field at all, rather than an empty one.
		if (IV != null && IV.length() > 0 ) {
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagIV, IV, IV.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		}
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagPlainText, plainText, plainText.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// The package is sent as GBK bytes, while every field length above is measured in
		// HisuDataCharacterSet's charset. The two must name the same encoding, or the lengths
		// written into the fields will not match the bytes sent.
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
		
		// A new connection object is built on every call. loadConfigType 1 uses the resource
		// bundle, 2 uses a single host and port, and 3 uses the host and port arrays with
		// ipArray.length as the host count. Any other value, including the default 0, uses the
		// configuration file.
		HisuCommWithHsm comm = null;
		if( this.loadConfigType == 1 )
			comm = new HisuCommWithHsm(this.resourceBundle);
		else if( this.loadConfigType == 2 )
			comm = new HisuCommWithHsm(this.ip,this.port,this.hsmMsgLen,this.connTimeOut,this.connNum,this.connType);
		else if(this.loadConfigType ==3 )
			comm = new HisuCommWithHsm(this.ipArray,this.portArray,this.hsmMsgLenArray,this.ipArray.length,this.connTimeOut,this.connNum,this.connType);
		else
			comm = new HisuCommWithHsm(this.confFile);
		
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		// A positive return code is passed on as the response length when the result field is
		// read. Zero or below leaves the PIN block unset, and errCode receives the same value
		// either way.
		if (ret.getRetCode() > 0) {
			String retdata = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagCipherText);
			result.setPinBlock(retdata);
		}
		
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
	}
	
// PBOC1.0市场所使用的密钥体制的卡片数据加密
	public HisuTSSCAPIResult encryptDataBySpecKeyOfPBOC10(String designID, String nodeID, String keyModelID, String keyIndex, int secuMode, String encMode, 
															int dispTimes, String dispData, String SKGene, String plainText) throws Exception {
		// designID, nodeID, keyModelID, keyIndex, encMode and plainText must be non-null. dispData
		// and SKGene are required only in the cases handled further down.
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		
		String packageBuf = new String();
		int offset = 0;
		String tmpBuf;
		
		packageBuf += this.appID; 
		offset += this.appID.length();
		
		packageBuf += "000030011";
		offset += 9;
		
		// secuMode is checked before dispTimes here, so secuMode 6 or 8 selects 10 whatever
		// dispTimes is. The decrypt request instead needs both dispTimes above zero and secuMode 7
		// or 9 for 10.
		if (secuMode == 6 || secuMode == 8) packageBuf += fldPack.printCStyle(3, 10);
		else	{
			if (dispTimes > 0) packageBuf += fldPack.printCStyle(3, 9);
			else packageBuf += fldPack.printCStyle(3, 8);
		}
		offset += 3;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex, keyIndex, keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		String strSecuMode = fldPack.printCStyle(1, secuMode);
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagSecuMode, strSecuMode, strSecuMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagEncMode, encMode, encMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		String strDispTimes = fldPack.printCStyle(1, dispTimes);
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDispTimes, strDispTimes, strDispTimes.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// dispData and SKGene are read only inside this branch, so either may be null when
		// dispTimes is zero. SKGene may also be null when secuMode is neither 6 nor 8.
		if (dispTimes > 0 ) {
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDispData, dispData, dispData.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			
			if (secuMode == 6 || secuMode == 8) {
				tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagSKGene, SKGene, SKGene.getBytes(HisuDataCharacterSet.getCharSetName()).length);
				packageBuf += tmpBuf;
				offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			}
		}

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagPlainText, plainText, plainText.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
		
		HisuCommWithHsm comm = null;
		if( this.loadConfigType == 1 )
			comm = new HisuCommWithHsm(this.resourceBundle);
		else if( this.loadConfigType == 2 )
			comm = new HisuCommWithHsm(this.ip,this.port,this.hsmMsgLen,this.connTimeOut,this.connNum,this.connType);
		else if(this.loadConfigType ==3 )
			comm = new HisuCommWithHsm(this.ipArray,this.portArray,this.hsmMsgLenArray,this.ipArray.length,this.connTimeOut,this.connNum,this.connType);
		else
			comm = new HisuCommWithHsm(this.confFile);
		
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		// The ciphertext is filled only for a positive return code, which also serves as the
		// response length.
		if (ret.getRetCode() > 0) {
			String cipherText = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagCipherText);
			result.setCipherText(cipherText);
		}
		
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
	}
	
	//PBOC1.0市场所使用的密钥体制的卡片数据解密
	public HisuTSSCAPIResult decryptDataBySpecKeyOfPBOC10  (String designID, String nodeID, String keyModelID, String keyIndex, int secuMode, 
																String encMode, int dispTimes, String dispData, String SKGene, String cipherText	) throws Exception {
		// Same layout as the encrypt request, with cipherText sent in place of plainText and the
		// plain text read back from the response.
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		
		String packageBuf = new String();
		int offset = 0;
		String tmpBuf;

		packageBuf += this.appID; 
		offset += this.appID.length();
		
		packageBuf += "000030021";
		offset += 9;
		
		// The value written is the count of tagged fields appended below: eight always, plus
		// dispData when dispTimes is above zero, plus SKGene when in addition secuMode is 7 or 9.
		if (dispTimes > 0 && (secuMode == 7 || secuMode == 9)) packageBuf += fldPack.printCStyle(3, 10);
		else if (dispTimes > 0) packageBuf += fldPack.printCStyle(3, 9);
		else packageBuf += fldPack.printCStyle(3, 8);
		offset += 3;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex, keyIndex, keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		String strSecuMode = fldPack.printCStyle(1, secuMode);
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagSecuMode, strSecuMode, strSecuMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagEncMode, encMode, encMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		String strDispTimes = fldPack.printCStyle(1, dispTimes);
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDispTimes, strDispTimes, strDispTimes.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// dispData and SKGene are read only here, so either may be null when dispTimes is zero.
		// SKGene may also be null when secuMode is neither 7 nor 9.
		if (dispTimes > 0 ) {
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDispData, dispData, dispData.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			
			if (secuMode == 7 || secuMode == 9) {
				tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagSKGene, SKGene, SKGene.getBytes(HisuDataCharacterSet.getCharSetName()).length);
				packageBuf += tmpBuf;
				offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			}
		}

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagCipherText, cipherText, cipherText.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
		
		HisuCommWithHsm comm = null;
		if( this.loadConfigType == 1 )
			comm = new HisuCommWithHsm(this.resourceBundle);
		else if( this.loadConfigType == 2 )
			comm = new HisuCommWithHsm(this.ip,this.port,this.hsmMsgLen,this.connTimeOut,this.connNum,this.connType);
		else if(this.loadConfigType ==3 )
			comm = new HisuCommWithHsm(this.ipArray,this.portArray,this.hsmMsgLenArray,this.ipArray.length,this.connTimeOut,this.connNum,this.connType);
		else
			comm = new HisuCommWithHsm(this.confFile);
		
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		// The plain text is filled only for a positive return code, which also serves as the
		// response length.
		if (ret.getRetCode() > 0) {
			String plainText = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagPlainText);
			result.setPlainText(plainText);
		}
		
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
	}

}
