package cn.landaria.connPool.api.tssc;
import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.HisuServiceFldTagDef;
import cn.landaria.connPool.commons.HisuStrFunGrp;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.socket.HisuCommWithHsm;
import java.util.ResourceBundle;

/**
 * Builds request packets for key storage, RSA key application, RSA-based key application and
 * data encryption, sends them to the HSM, and wraps the reply.
 */
public class HisuTSSCAPI {
	private String confFile = null;
	private ResourceBundle resourceBundle = null;
	private String appID = null;

	// if loadConfig==1,property is loaded by resourceBundle
	// if loadConfig==2,property is loaded by ipPort method
	// if loadConfig==3,property is loaded from the ip/port arrays
	// otherwise,property is loaded from confFile
	private int loadConfigType = 0;

	// This is for loadConfig==2
	private String ip = null;
	private int port = 0;
	private int hsmMsgLen = 0;
	private int connTimeOut = 0;

	private int connNum=10;
	private int connType=1;
	
	// Used when loadConfig==3 (multiple HSM instances)
	private String[] ipArray = null;
	private int[] portArray = null;
	private int[] hsmMsgLenArray = null;

	// Stores a key whose ciphertext is encrypted under an upper-level master key.
	// @param designID  design ID
	// @param nodeID  node ID (the unique ID that distinguishes this node within the design)
	// @param keyModelID  Key model ID used in the design. For example, zone encryption key ZPK
	// @param designID01  designID01
	// @param nodeID01  nodeID01
	// @param keyModelID01  keyModelID01
	// @param keyValue  The key's ciphertext, encrypted by the upper-level master key
	// @param checkValue  The key's check value
	// Output: errCode, errMsg
	public HisuTSSCAPIResult storeKeyByZMK(String designID, String nodeID, String keyModelID, String designID01,
			String nodeID01, String keyModelID01, String keyValue, String checkValue)
			throws Exception {

		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();

		String packageBuf = new String();
		int offset = 0;
		packageBuf += appID;
		offset += appID.length();
		packageBuf += "000011061";
		offset += 9;
		packageBuf += fldPack.printCStyle(3, 8);
		offset += 3;
		String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID,
				designID, designID.getBytes(HisuDataCharacterSet
						.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID
						.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,
				keyModelID.getBytes(HisuDataCharacterSet.getCharSetName())
						.length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagDesignID01, designID01,
				designID01.getBytes(HisuDataCharacterSet.getCharSetName())
						.length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.confPackFldTagNodeID01, nodeID01, nodeID01
						.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTabKeyModelID01, keyModelID01,
				keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName())
						.length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagKeyValue, keyValue, keyValue
						.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagCheckValue, checkValue,
				checkValue.getBytes(HisuDataCharacterSet.getCharSetName())
						.length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];

		System
				.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0,
						packageBuf.getBytes("GBK").length);

		HisuCommWithHsm comm = null;
		if (loadConfigType == 1) {
			comm = new HisuCommWithHsm(resourceBundle);
		} else if (loadConfigType == 2) {
			comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut,connNum,connType);
		} else if(loadConfigType == 3) {
			comm =new HisuCommWithHsm(ipArray,portArray,hsmMsgLenArray,ipArray.length,connTimeOut,connNum,connType);
		}else {
			comm = new HisuCommWithHsm(confFile);
		}

		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,
				bitPackageBuf.length);

		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());

		return result;
	}

	// Get RSA asymmetric keys
	// keyModelID Key model ID
	// designID Design ID
	// nodeID Node ID (the unique ID that distinguishes this node within this design)
	// @param lenOfRSA - length of RSA public key
	// @return - public key string, error code, error information
	public HisuTSSCAPIResult applyRSA(String designID, String nodeID,
			String keyModelID, int lenOfRSA) throws Exception {

		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();

		String packageBuf = new String();
		int offset = 0;

		packageBuf += appID;
		offset += appID.length();
		packageBuf += "000015011";
		offset += 9;
		packageBuf += fldPack.printCStyle(3, 4);
		offset += 3;

		String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID,
				designID, designID.getBytes(HisuDataCharacterSet
						.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID
						.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,
				keyModelID.getBytes(HisuDataCharacterSet.getCharSetName())
						.length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// RSA public key length in character format
		// For example, if you want a 1024 bit public key length, this field is 1024
		String strLenOfRSA = fldPack.printCStyle(1, lenOfRSA);
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagLenOfRSA, strLenOfRSA,
				strLenOfRSA.getBytes(HisuDataCharacterSet.getCharSetName())
						.length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];

		System
				.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0,
						packageBuf.getBytes("GBK").length);

		HisuCommWithHsm comm = null;
		if (loadConfigType == 1) {
			comm = new HisuCommWithHsm(resourceBundle);
		} else if (loadConfigType == 2) {
			comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut,connNum,connType);
		} else if(loadConfigType == 3) {
			comm =new HisuCommWithHsm(ipArray,portArray,hsmMsgLenArray,ipArray.length,connTimeOut,connNum,connType);
		}else {
			comm = new HisuCommWithHsm(confFile);
		}

		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,
				bitPackageBuf.length);

		if (ret.getRetCode() > 0) {
			String pk = fldPack.readFldFromStr(ret.getRetStr(),
					ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagPK);
			result.setPK(pk);
		}

		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());

		return result;
	}

	// Apply a key by RSA: the key ciphertext is sent encrypted by the RSA public key.
	// @param designID  design ID
	// @param nodeID  node ID (the unique ID that distinguishes this node within the design)
	// @param keyModelID  Key model ID used in the design. For example, zone encryption key ZPK
	// @param designID01  designID01
	// @param nodeID01  nodeID01
	// @param keyModelID01  keyModelID01
	// @param keyByPK  Key ciphertext encrypted by RSA public key
	// Output: keyValue, checkValue, errCode, errMsg
	public HisuTSSCAPIResult applyZMKByRSA(String designID, String nodeID,
			String keyModelID, String designID01, String nodeID01,
			String keyModelID01, String keyByPK) throws Exception {

		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();

		String packageBuf = new String();
		int offset = 0;
		packageBuf += appID;
		offset += appID.length();
		packageBuf += "000011071";
		offset += 9;
		packageBuf += fldPack.printCStyle(3, 7);
		offset += 3;

		String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID,
				designID, designID.getBytes(HisuDataCharacterSet
						.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID
						.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,
				keyModelID.getBytes(HisuDataCharacterSet.getCharSetName())
						.length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagDesignID01, designID01,
				designID01.getBytes(HisuDataCharacterSet.getCharSetName())
						.length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.confPackFldTagNodeID01, nodeID01, nodeID01
						.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTabKeyModelID01, keyModelID01,
				keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName())
						.length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack
				.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyByPK,
						keyByPK, keyByPK.getBytes(HisuDataCharacterSet
								.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];

		System
				.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0,
						packageBuf.getBytes("GBK").length);

		HisuCommWithHsm comm = null;
		if (loadConfigType == 1) {
			comm = new HisuCommWithHsm(resourceBundle);
		} else if (loadConfigType == 2) {
			comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut,connNum,connType);
		} else if(loadConfigType == 3) {
			comm =new HisuCommWithHsm(ipArray,portArray,hsmMsgLenArray,ipArray.length,connTimeOut,connNum,connType);
		}else {
			comm = new HisuCommWithHsm(confFile);
		}

		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,
				bitPackageBuf.length);

		if (ret.getRetCode() > 0) {
			String keyValue = fldPack.readFldFromStr(ret.getRetStr(),
					ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagKeyValue);
			result.setKeyValue(keyValue);

			String checkValue = fldPack.readFldFromStr(ret.getRetStr(),
					ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagCheckValue);
			result.setCheckValue(checkValue);
		}

		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());

		return result;
	}

	// Encrypt the data using a specified key.
	// The plaintext is sent to the HSM in chunks of 1968 bytes.
	// @param designID  design ID
	// @param nodeID  node ID (the unique ID that distinguishes this node within the design)
	// @param keyModelID  Key model ID used in the design. For example, zone encryption key ZPK
	// @param dataTypeFlag  Data type flag
	//                       0: sent as type 2; the returned ASCII hex ciphertext is converted to binary
	//                       3: every chunk but the last is sent as type 2
	//                       other values are sent as given
	// @param encMode  0: ECB mode, 1: CBC mode
	// @param IV  CBC mode initial vector. ASCII format (can be null)
	// @param plainText  plaintext that needs to be encrypted
	// Output: Ciphertext, error code, error information
	public HisuTSSCAPIResult encryptDataBySpecKey(String designID,
			String nodeID, String keyModelID, int dataTypeFlag, int encMode,
			String IV, String plainText) throws Exception {

		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();

		int dataType = 0;
		if (dataTypeFlag == 0) {
			dataType = 2;
		} else {
			dataType = dataTypeFlag;
		}

		String packageBuf = new String();
		int offset = 0;
		packageBuf += appID;
		offset += appID.length();
		packageBuf += "000014021";
		offset += 9;

		if (encMode == 1) {
			packageBuf += fldPack.printCStyle(3, 7);
		} else {
			packageBuf += fldPack.printCStyle(3, 6);
		}
		offset += 3;

		String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID,
				designID, designID.getBytes(HisuDataCharacterSet
						.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID
						.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,
				keyModelID.getBytes(HisuDataCharacterSet.getCharSetName())
						.length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// 0-ECB mode, 1-CBC mode
		String strEncMode = fldPack.printCStyle(1, encMode);
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagEncMode, strEncMode, strEncMode
						.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		if (encMode == 1) {
			// ASCII format initial vector, all zeros when none is given
			String strIV = IV;
			if (strIV == null) {
				strIV = "0000000000000000";
			}
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagIV, strIV,
					strIV.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		}

		int fullNum = 1968;
		int loop = plainText.getBytes().length / fullNum;
		int mod = plainText.getBytes().length % fullNum;
		if (mod != 0) {
			loop++;
		}
		
		byte[] plainBytes = plainText.getBytes();

		int pos = 0;
		MyTcpIPResult ret = null;
		StringBuilder responseStr = new StringBuilder();
		for (int i = 0; i < loop; i++) {
			String tmpPackageBuf = packageBuf;
			if (i == loop - 1) {
				if (mod != 0) {
					fullNum = mod;
				}
			}

			int tmpDataType = dataType;
			if (i < loop - 1) {
				if (tmpDataType == 3) {
					tmpDataType = 2;
				}
			}

			int tmpOffset = offset;

			byte[] tmpPlainTextBitBuf = new byte[fullNum];
			System.arraycopy(plainBytes,pos,tmpPlainTextBitBuf,0,fullNum);
			pos +=1968;
			
			String strDataTypeFlag = fldPack.printCStyle(1,tmpDataType);
			tmpBuf = fldPack.putFldIntoStr(
					HisuServiceFldTagDef.conPackFldTagDataTypeFlag, strDataTypeFlag,
					strDataTypeFlag.getBytes(HisuDataCharacterSet.getCharSetName()).length);

			tmpPackageBuf += tmpBuf;
			tmpOffset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

			
			byte[] tmpBitBuf = fldPack.putBitFldIntoStr(
					HisuServiceFldTagDef.conPackFldTagClearText, tmpPlainTextBitBuf,
					tmpPlainTextBitBuf.length);
			tmpOffset += tmpBitBuf.length;

			byte[] bitPackageBuf = new byte[tmpPackageBuf.getBytes("GBK").length + tmpBitBuf.length];

			System.arraycopy(tmpPackageBuf.getBytes("GBK"), 0, bitPackageBuf, 0,
					tmpPackageBuf.getBytes("GBK").length);
			System.arraycopy(tmpBitBuf, 0, bitPackageBuf, tmpPackageBuf.getBytes("GBK").length, tmpBitBuf.length);

			HisuCommWithHsm comm = null;
			if (loadConfigType == 1) {
				comm = new HisuCommWithHsm(resourceBundle);
			} else if (loadConfigType == 2) {
				comm = new HisuCommWithHsm(ip, port,hsmMsgLen, connTimeOut,connNum,connType);
			} else if(loadConfigType == 3) {
				comm =new HisuCommWithHsm(ipArray,portArray,hsmMsgLenArray,ipArray.length,connTimeOut,connNum,connType);
			}else {
				comm = new HisuCommWithHsm(confFile);
			}
			
			ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, tmpOffset);
			
			if (ret.getRetCode() > 0) {
				String cipherText = fldPack.readFldFromStr(ret.getRetStr(),
						ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagCipherText);

				responseStr.append(cipherText);
			}
		}
		
		if (ret.getRetCode() > 0) {
			if (dataTypeFlag == 0) {
				result.setCipherText(new String(HisuStrFunGrp
						.aschex_to_bcdhex(responseStr.toString()),
						HisuDataCharacterSet.getCharSetName()));
			} else {
				result.setCipherText(responseStr.toString());
			}
		}

		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());

		return result;
	}


}
