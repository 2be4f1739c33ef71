package cn.landaria.connPool.api.tssc;

import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.HisuServiceFldTagDef;
import cn.landaria.connPool.commons.HisuStrFunGrp;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.socket.HisuCommWithHsm;
import java.util.ResourceBundle;

/**
 * Each public method builds one request (appID, a nine-character header, a three-character field
 * count, then tagged fields), sends it through a HisuCommWithHsm chosen by loadConfigType, and
 * copies the response fields into a HisuTSSCAPIResult.
 */
public class HisuTSSCAPI {
	private String confFile;
	private ResourceBundle resourceBundle;
	private String appID;
	/**
	 * 0 (the default) reads settings from confFile, 1 from resourceBundle, 2 from the single
	 * ip/port fields, and 3 from the parallel ip/port/message-length arrays.
	 */
	private int loadConfigType = 0;
	private String ip;
	private int port;
	private int connTimeOut;
	private int hsmMsgLen;
	/**
	 * connNum and connType are passed only when loadConfigType is 2 or 3.
	 */
	private int connNum = 10;
	private int connType = 1;
	private String[] ipArray;
	private int[] portArray;
	private int[] hsmMsgLenArray;

	/**
	 * 
	 * <pre>
	 * Description: Decryption using the specified symmetric key
	 * </pre>
	 * 
	 * @param designID
	 *            Equipment Supplier ID
	 * @param nodeID
	 *            Node number
	 * @param keyModelID
	 *            Model number
	 * @param dataTypeFlag
	 *            Data type: 1. single-length key 2. Double-length key 3. Three-
	 *            length key
	 * @param encMode
	 *            Padding mode 1. PKCS5 Padding 2. Decrypt without padding
	 * @param IV
	 *            Initial value
	 * @param cipherText
	 *            Ciphertext
	 * @param base64
	 *            Whether to use Base64 encoding
	 * @return HisuTSSCAPIResult with the clear text field set
	 * @throws Exception
	 *             on encoding or communication errors
	 */
	public HisuTSSCAPIResult decryptDataBySpecKeyBase64(String designID,
			String nodeID, String keyModelID, int dataTypeFlag, int encMode,
			String IV, String cipherText, int base64) throws Exception {
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();

		String base641 = String.valueOf(base64);
		String packageBuf = new String();
		String tmpBuf;
		byte[] tmpByte;
		byte[] tmpBitBuf;
		int offset = 0;

		packageBuf += appID;
		offset += appID.length();
		packageBuf += "000014011";
		offset += 9;
		// The field count must equal the number of fields actually packed: six fixed fields, plus
		// IV when encMode is 1, plus the ciphertext gives 8; without IV it is 7.
		if (encMode == 1) {
			packageBuf += fldPack.printCStyle(3, 8);
		} else {
			packageBuf += fldPack.printCStyle(3, 7);
		}
		// The count is three characters wide, which is why offset advances by 3.
		offset += 3;
		// The length passed is the byte length in the configured character set, not the character
		// count, so multi-byte values are framed correctly.
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// The flag is sent as its decimal text, for example 1 becomes "1".
		tmpBuf = fldPack.putFldIntoStr("base64", base641, base641.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// The data type flag is formatted one character wide, so only single-digit values fit.
		String strDataTypeFlag = fldPack.printCStyle(1, dataTypeFlag);
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDataTypeFlag, strDataTypeFlag, strDataTypeFlag.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		String strEncMode = fldPack.printCStyle(1, encMode);
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagEncMode, strEncMode, strEncMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// An IV field is sent only for mode 1; other modes omit it, which matches the smaller
		// field count above.
		if (encMode == 1) {
			String strIV = IV;
			// A null IV is replaced by sixteen '0' characters.
			if (strIV == null) {
				strIV = "0000000000000000";
			}
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagIV, strIV, strIV.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		}
		
		// The ciphertext is packed as a byte field rather than a string field, so it is kept out
		// of packageBuf and appended after the GBK-encoded string part.
		tmpBitBuf = fldPack.putBitFldIntoStr(HisuServiceFldTagDef.conPackFldTagCipherText, cipherText.getBytes(), cipherText.length());
		offset += tmpBitBuf.length;

		// The string fields are encoded as GBK, and the byte field follows them unchanged.
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length + tmpBitBuf.length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
		System.arraycopy(tmpBitBuf, 0, bitPackageBuf, packageBuf.getBytes("GBK").length, tmpBitBuf.length);
		// A new HisuCommWithHsm is created on every call.
		HisuCommWithHsm comm = null;
		if (loadConfigType == 1){
			comm = new HisuCommWithHsm(resourceBundle);
		}else if(loadConfigType == 2){
			comm = new HisuCommWithHsm(ip,port,hsmMsgLen,connTimeOut, connNum, connType);
		}else if(loadConfigType == 3){
			// ipArray's length is used as the host count, so ipArray must be set whenever
			// loadConfigType is 3.
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum, connType);
		}else{
			comm = new HisuCommWithHsm(confFile);
		}
		// offset is the running total of all packed parts and is passed as the message length.
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,offset);
		// A positive return code means success. On any other code the plain text stays unset, but
		// the code and message are still copied.
		if (ret.getRetCode() > 0) {
			String plainText = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagClearText);
			// When base64 is 1, the returned clear text is Base64-decoded and the resulting bytes
			// are read as GBK text.
			if(base64 == 1){
				tmpByte = HisuStrFunGrp.base64Decode(plainText.getBytes());
				String tmpStr = new String(tmpByte, "gbk");
				plainText = tmpStr;
			}
			result.setPlainText(plainText);
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}
	
	/**
	 * <pre>
	 * Description: Reads the X.509 certificate data stored under a key
	 * </pre>
	 * @param designID  Equipment Supplier ID
	 * @param nodeID Node number
	 * @param keyModelID Model number
	 * @param keyIndex Key index
	 * @return HisuTSSCAPIResult with the "cerData" property set
	 */
	public HisuTSSCAPIResult readX509FileInfo(String designID, String nodeID,String keyModelID, int keyIndex) throws Exception{
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String keyIndex1 = String.valueOf(keyIndex);
		String packageBuf = new String();
		String tmpBuf;
		int offset = 0;
		
		packageBuf += appID;
		offset += appID.length();
		// Four fields follow: designID, nodeID, keyModelID and keyIndex.
		packageBuf += "000080141";
		offset += 9;
		packageBuf += fldPack.printCStyle(3, 4);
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
		
		// The key index is sent as decimal text, for example 5 becomes "5".
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex, keyIndex1, keyIndex1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
		HisuCommWithHsm comm = null;
		if (loadConfigType == 1){
			comm = new HisuCommWithHsm(resourceBundle);
		}else if(loadConfigType == 2){
			comm = new HisuCommWithHsm(ip,port,hsmMsgLen,connTimeOut, connNum, connType);
		}else if(loadConfigType == 3){
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum, connType);
		}else{
			comm = new HisuCommWithHsm(confFile);
		}
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		result.setErrCode(ret.getRetCode());
		// cerData is read only on a positive return code; otherwise only the code and message are
		// set.
		if(ret.getRetCode() > 0){
			String cerData = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), "cerData");
			result.setProperties("cerData", cerData);
		}
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}
	
	/**
	 * <pre>
	 * Description: Calculate the hash value of the data plus an X9.8 PIN cipher
	 * </pre>
	 * @param designID Equipment Supplier ID
	 * @param nodeID Node number
	 * @param keyModelID Model number
	 * @param prefData Prefix data
	 * @param paddingData Data to be filled
	 * @param hashType hash algorithm
	 * @param cipherData Ciphertext data
	 * @param accNo account number
	 * @return HisuTSSCAPIResult with the "lenofHash" and "hashData" properties set
	 */
	public HisuTSSCAPIResult getHashWithX98PinCiper(String designID, String nodeID,
			String keyModelID, String prefData, String paddingData, String hashType,
			String cipherData, String accNo) throws Exception{
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String packageBuf = new String();
		String tmpBuf;
		int offset = 0;
		
		packageBuf += appID;
		offset += appID.length();
		// Eight fields follow: designID, nodeID, keyModelID, prefData, paddingData, hashType,
		// cipherData and accNo.
		packageBuf += "000080211";
		offset += 9;
		packageBuf += fldPack.printCStyle(3, 8);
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
		
		tmpBuf = fldPack.putFldIntoStr("prefData", prefData, prefData.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr("paddingData", paddingData, paddingData.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr("hashType", hashType, hashType.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr("cipherData", cipherData, cipherData.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo, accNo, accNo.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
		
		HisuCommWithHsm comm = null;
		if (loadConfigType == 1){
			comm = new HisuCommWithHsm(resourceBundle);
		}else if(loadConfigType == 2){
			comm = new HisuCommWithHsm(ip,port,hsmMsgLen,connTimeOut, connNum, connType);
		}else if(loadConfigType == 3){
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum, connType);
		}else{
			comm = new HisuCommWithHsm(confFile);
		}
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		// Both the hash length and the hash value are read from the same response, and only on a
		// positive return code.
		if(ret.getRetCode() > 0){
			String lenofHash = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), "lenofHash");
			result.setProperties("lenofHash", lenofHash);
			String hashData = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), "hashData");
			result.setProperties("hashData", hashData);
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}
	
	/**
	 * <pre>
	 * Description: Translates a PIN cipher from a ZPK to a ZEK
	 * </pre>
	 * @return HisuTSSCAPIResult with the "DesciperPin" property set
	 */
	public HisuTSSCAPIResult transCiperPinFromZPKToZEK(String designID,
			String nodeID, String keyModelID, String designID01, String nodeID01,String keyModelID01,
			String accNo, String ciperPin) throws Exception{
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String packageBuf = new String();
		String tmpBuf;
		int offset = 0;
		
		packageBuf += appID;
		offset += appID.length();
		// Eight fields follow: the source key's designID, nodeID and keyModelID, the target key's
		// three IDs, then accNo and ciperPin.
		packageBuf += "000012201";
		offset += 9;
		packageBuf += fldPack.printCStyle(3, 8);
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
		
		// The "01" tags carry the second key's identifiers, so their order after the first key's
		// three fields must be kept.
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID01, designID01, designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID01, nodeID01, nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID01, keyModelID01, keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo, accNo, accNo.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagCiperPin, ciperPin, ciperPin.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
		
		HisuCommWithHsm comm = null;
		if (loadConfigType == 1){
			comm = new HisuCommWithHsm(resourceBundle);
		}else if(loadConfigType == 2){
			comm = new HisuCommWithHsm(ip,port,hsmMsgLen,connTimeOut, connNum, connType);
		}else if(loadConfigType == 3){
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum, connType);
		}else{
			comm = new HisuCommWithHsm(confFile);
		}
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		if(ret.getRetCode() > 0){
			// The translated PIN is read from the DesCiperPin tag and stored under the property
			// name "DesciperPin".
			String DesciperPin = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagDesCiperPin);
			result.setProperties("DesciperPin", DesciperPin);
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}
}
