package cn.landaria.connPool.api.tssc;
import cn.landaria.connPool.api.softwareAlgorithm.sm.SM4;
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

/**
 * Builds request packets for the HSM service, sends each one over a fresh HisuCommWithHsm, and
 * copies the reply fields into HisuTSSCAPIResult. Negative error codes mean failure.
 */
public class HisuTSSCAPI{ 
	private static HisuLog logger=new HisuLog(HisuTSSCAPI.class);
	/**
	 * 0 selects the confFile configuration; 1, 2 and 3 select the other connection sources in each
	 * call.
	 */
	private int loadConfigType = 0;
	private String confFile;
	private ResourceBundle resourceBundle;
	private String appID;
	private String ip;
	private int port;
	private int connTimeOut;
	private int hsmMsgLen;
	private int connNum = 10;
	private int connType = 1;
	private String[] ipArray;
	private int[] portArray;
	private int[] hsmMsgLenArray;
	public HisuTSSCAPIResult onlineBankTransPinBlockFromZPKToMD5(String designID,
			String nodeID,String keyModelID, String accNo, String ciperPin, String salt) throws Exception {
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String packageBuf=new String();
		int offset = 0;
		// 包头
		packageBuf += appID;
		offset += appID.length();
		packageBuf += "000003751";
		offset += 9;
		// The value 6 is formatted into 3 characters, and exactly six fields are appended below.
		// Adding or removing a field means changing this value.
		packageBuf += fldPack.printCStyle(3, 6);
		offset += 3;
		String tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagDesignID, designID,designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.confPackFldTagNodeID, nodeID,nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagAccNo, accNo,accNo.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagCiperPin, ciperPin,ciperPin.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(
				"salt", salt,salt.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0,
				packageBuf.getBytes("GBK").length);
		HisuCommWithHsm comm = null;
		// A new connection object is built on every call. Mode 1 reads resourceBundle, mode 2 uses
		// a single ip/port, and mode 3 uses the arrays with ipArray.length hosts. Any other value,
		// including the default 0, reads confFile.
		if (loadConfigType == 1){
			comm = new HisuCommWithHsm(resourceBundle);
		} else if (loadConfigType == 2){
			comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut,connNum,  connType);
		} else if (loadConfigType == 3){
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut,connNum, connType);
		} else {
			comm = new HisuCommWithHsm(confFile);
		}
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,bitPackageBuf.length);
		// Only a positive return code is parsed. The code is also passed as the length of the
		// reply string when the field is read.
		if(ret.getRetCode()>0){
			String MD5 = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), "MD5");
			result.setProperties("MD5", MD5);
		}
		// The raw return code is passed through. On success it is positive, so callers must not
		// treat non-zero as failure.
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}
	
	//软件SM4加密PIN
	public HisuTSSCAPIResult encryptPinBySoftSM4SZS(String keyValue, String accNo, String plainPin) throws Exception {
		String xor1="";
		String xor2="";
		String xorRet="";
		int pos=-1;
		String F = "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF";
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		byte[] keyBytes = HisuStrFunGrp.aschex_to_bcdhex(keyValue);
		// The checks run in a fixed order: PIN length, PIN digits, account length, account digits.
		// Only the first failure is reported, and no ciphertext is set on any failure.
		if(plainPin.length()>12 || plainPin.length()<4)
		{
			logger.error("密码明文长度["+plainPin.length()+"]不是[4~12]位！！");
			result.setErrCode(-1);
			result.setErrMsg("密码明文长度错误");
			return result;
		}
		if(!HisuStrFunGrp.isNumeric(plainPin))
		{
			logger.error("密码明文必须为全数字！！");
			result.setErrCode(-2);
			result.setErrMsg("密码明文不是全数字");
			return result;
		}
		if(accNo.length()>35 || accNo.length()<12)
		{
			logger.error("账号长度["+accNo.length()+"]不是[12~35]位！！");
			result.setErrCode(-3);
			result.setErrMsg("账号长度错误");
			return result;
		}
		if(!HisuStrFunGrp.isNumeric(accNo))
		{
			logger.error("账号必须为全数字！！");
			result.setErrCode(-4);
			result.setErrMsg("账号不是全数字");
			return result;
		}
		// For a 12-digit account the whole number is used; otherwise the 12 digits just before the
		// last digit are taken. For a 16-digit account pos is 3, so substring(3,15) drops the
		// first three digits and the final one. xor1 is then 20 zeros plus 12 digits, 32 hex
		// chars.
		if(accNo.length()==12)xor1="00000000000000000000"+accNo;
		else{
			pos=accNo.length()-13;
			xor1="00000000000000000000"+accNo.substring(pos, pos+12);
		}
	    //PW值以F补齐
	    xor2=String.format("%02d%s%s", plainPin.length(),plainPin,F.substring(14-plainPin.length()));
	    //pin与账号异或
	    xorRet = HisuStrFunGrp.xorOperAscHex(xor1, xor2);
	    byte outData[] = new byte[16];
	    SM4 sm4 = new SM4();
	    int inlen = 16;
	    final int ENCRYPT = 1;
	    // SM4 works on one 16-byte block, so xorRet must decode to exactly 16 bytes, i.e. 32 hex
	    // chars. keyValue is hex and is decoded the same way at the top of the method.
	    sm4.sms4(HisuStrFunGrp.aschex_to_bcdhex(xorRet), inlen, keyBytes, outData, ENCRYPT);
		result.setCipherText(HisuStrFunGrp.bcdhex_to_aschex(outData));
		// errCode carries the hex cipher length, 32 for one block. A positive code marks success
		// here, matching the HSM calls below. The validation failures above return -1 to -4 before
		// any encryption.
		result.setErrCode(result.getCipherText().length());
		return result;
	}
	
	public HisuTSSCAPIResult getSpecPK(String designID,String nodeID,String keyModelID,int keyIndex) throws Exception
	{
		HisuTSSCAPIResult result=new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack=new HisuServiceFldPack();
		StringBuffer packageBuf=new StringBuffer();
		packageBuf.append(appID);
		HisuTSSCAPIUtil.addOperationId(239, packageBuf);
		HisuTSSCAPIUtil.addRequestNo(packageBuf);
		// The argument count must match the number of addArgument calls that follow, four here.
		HisuTSSCAPIUtil.addArgumentsNum(4, packageBuf);
		HisuTSSCAPIUtil.addArgument("designID", designID, packageBuf);
		HisuTSSCAPIUtil.addArgument("nodeID", nodeID, packageBuf);
		HisuTSSCAPIUtil.addArgument("keyModelID", keyModelID, packageBuf);
		HisuTSSCAPIUtil.addArgument("keyIndex", keyIndex, packageBuf);

		byte[] bitPackageBuf = new byte[packageBuf.toString().getBytes("GBK").length];
		System.arraycopy(packageBuf.toString().getBytes("GBK"), 0, bitPackageBuf, 0,
				packageBuf.toString().getBytes("GBK").length);
		HisuCommWithHsm comm = null;
		if (loadConfigType == 1){
			comm = new HisuCommWithHsm(resourceBundle);
		} else if (loadConfigType == 2){
			comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut,connNum,  connType);
		} else if (loadConfigType == 3){
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut,connNum, connType);
		} else {
			comm = new HisuCommWithHsm(confFile);
		}
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,bitPackageBuf.length);
		// Here a return code of 0 is also parsed. The reply is read for the PKByDER field.
		if(ret.getRetCode()>=0){
			String PKByDER = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), "PKByDER");
			result.setProperties("PKByDER",PKByDER);
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}

	public HisuTSSCAPIResult unionpayGenSignByVK(String designID,String nodeID,String keyModelID,int digestMode,String userID,byte[] signData) throws Exception
	{
		HisuTSSCAPIResult result=new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack=new HisuServiceFldPack();
		HisuAPIUtil hau = new HisuAPIUtil();
		hau.addArgument("designID", designID);
		hau.addArgument("nodeID", nodeID);
		hau.addArgument("keyModelID", keyModelID);
		hau.addArgument("digestMode", digestMode);
		hau.addArgument("keyIndex", 1);
		hau.addArgument("userID", userID);

		String hashData = signData.toString();
		// With digestMode 1 the data is hashed with SHA-256 twice, and the second pass hashes the
		// 32 raw bytes of the first digest, not its hex text. With digestMode 2 a single SM3 hash
		// is used.
		if(digestMode == 1)
		{
			String SHA256 = HashArithmetic.SHA256(signData);
			hashData = HashArithmetic.SHA256(HisuStrFunGrp.aschex_to_bcdhex(SHA256));
			logger.debug("SHA256="+hashData);
		}else if(digestMode == 2)
		{
			hashData = HashArithmetic.SM3(signData);
			logger.debug("tmpSM3="+hashData);
		}
		// The hex digest is converted to raw bytes before sending, so the device receives the
		// digest and not the message.
		byte[] bitSigData = HisuStrFunGrp.aschex_to_bcdhex(hashData);
		hau.addArgument("signData", bitSigData);

		// The header goes on after all arguments have been added, with operation 1503. keyIndex is
		// always 1 in this call.
		hau.addArgumentHeader(appID, 1503);
		byte[] bitPackageBuf = hau.getB();

		HisuCommWithHsm comm = null;
		if (loadConfigType == 1){
			comm = new HisuCommWithHsm(resourceBundle);
		} else if (loadConfigType == 2){
			comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut,connNum,  connType);
		} else if (loadConfigType == 3){
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut,connNum, connType);
		} else {
			comm = new HisuCommWithHsm(confFile);
		}
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,bitPackageBuf.length);
		if(ret.getRetCode()>=0){
			String sign = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), "sign");
			// The device returns the signature as hex. It is converted to bytes and then to
			// Base64, and stored both as the "sign" property and in the sign field.
			String base64Str = HisuStrFunGrp.base64Encode(HisuStrFunGrp.aschex_to_bcdhex(sign));
			result.setProperties("sign",base64Str);
			result.setSign(base64Str);
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}
	
	public HisuTSSCAPIResult unionpayVerySignByPK(String designID,String nodeID,String keyModelID,int digestMode,String userID,byte[] signData,String sign) throws Exception
	{
		HisuTSSCAPIResult result=new HisuTSSCAPIResult();
		HisuAPIUtil hau = new HisuAPIUtil();
		hau.addArgument("designID", designID);
		hau.addArgument("nodeID", nodeID);
		hau.addArgument("keyModelID", keyModelID);
		hau.addArgument("digestMode", digestMode);
		hau.addArgument("keyIndex", 1);
		hau.addArgument("userID", userID);

		String hashData = signData.toString();
		if(digestMode == 1)
		{
			String SHA256 = HashArithmetic.SHA256(signData);
			hashData = HashArithmetic.SHA256(HisuStrFunGrp.aschex_to_bcdhex(SHA256));
			logger.debug("SHA256="+hashData);
		}else if(digestMode == 2)
		{
			hashData = HashArithmetic.SM3(signData);
			logger.debug("tmpSM3="+hashData);
		}
		byte[] bitSigData = HisuStrFunGrp.aschex_to_bcdhex(hashData);
		hau.addArgument("signData", bitSigData);
		
		// The caller supplies the signature in Base64, but it is sent to the device as hex. This
		// reverses the conversion done in unionpayGenSignByVK.
		byte[] bitSign = HisuStrFunGrp.base64Decode(sign.getBytes());
		String ascSign = HisuStrFunGrp.bcdhex_to_aschex(bitSign);
		hau.addArgument("sign", ascSign);

		hau.addArgumentHeader(appID, 1504);
		byte[] bitPackageBuf = hau.getB();

		HisuCommWithHsm comm = null;
		if (loadConfigType == 1){
			comm = new HisuCommWithHsm(resourceBundle);
		} else if (loadConfigType == 2){
			comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut,connNum,  connType);
		} else if (loadConfigType == 3){
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut,connNum, connType);
		} else {
			comm = new HisuCommWithHsm(confFile);
		}
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,bitPackageBuf.length);
		// Any non-negative return is turned into errCode 0. Unlike the other calls, the response
		// length is not passed to the caller, and no field is read from the reply.
		if(ret.getRetCode()>=0){
			result.setErrCode(0);
		}
		else
			result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}
	
	public HisuTSSCAPIResult unionPayPKEncryptZEKAndZEKEncryptData(String designID,String nodeID,String keyModelID,String keyIndex,String clearText,String encMode,String IV) throws Exception
	{
		// Delegates with keyPadFlag 0, so the returned key gets no prefix byte.
		return unionPayPKEncryptZEKAndZEKEncryptData(designID,nodeID,keyModelID,keyIndex,clearText,encMode,IV,0);
	}
	
	public HisuTSSCAPIResult unionPayPKEncryptZEKAndZEKEncryptData(String designID,String nodeID,String keyModelID,String keyIndex,String clearText,String encMode,String IV,int keyPadFlag) throws Exception
	{
		HisuTSSCAPIResult result=new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack=new HisuServiceFldPack();
		HisuAPIUtil hau = new HisuAPIUtil();
		hau.addArgument("designID", designID);
		hau.addArgument("nodeID", nodeID);
		hau.addArgument("keyModelID", keyModelID);
		hau.addArgument("keyIndex", keyIndex);
		hau.addArgument("clearText", clearText);
		hau.addArgument("encMode", encMode);
		hau.addArgument("IV", IV);

		// Both the String and the byte[] clearText versions use operation 388 and read back the
		// same three reply fields.
		hau.addArgumentHeader(appID, 388);
		byte[] bitPackageBuf = hau.getB();

		HisuCommWithHsm comm = null;
		if (loadConfigType == 1){
			comm = new HisuCommWithHsm(resourceBundle);
		} else if (loadConfigType == 2){
			comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut,connNum,  connType);
		} else if (loadConfigType == 3){
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut,connNum, connType);
		} else {
			comm = new HisuCommWithHsm(confFile);
		}
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,bitPackageBuf.length);
		if(ret.getRetCode()>=0){
			String cipherText = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), "cipherText");
			// The cipher text and key come back as hex and are returned Base64 encoded. checkValue
			// is returned unchanged.
			String base64Str = HisuStrFunGrp.base64Encode(HisuStrFunGrp.aschex_to_bcdhex(cipherText));
			result.setCipherText(base64Str);
			String keyValue = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), "keyValue");
			// Only keyPadFlag 1 changes the key: it prepends the byte 0x04 before Base64 encoding.
			// Every other value, including the 0 used by the short overloads, leaves the returned
			// key as is.
			if(keyPadFlag == 1)
			{
				keyValue = "04" + keyValue;
			}
			base64Str = HisuStrFunGrp.base64Encode(HisuStrFunGrp.aschex_to_bcdhex(keyValue));
			result.setKeyValue(base64Str);
			String checkValue = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), "checkValue");
			result.setCheckValue(checkValue);
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}
	
	public HisuTSSCAPIResult unionPayPKEncryptZEKAndZEKEncryptData(String designID,String nodeID,String keyModelID,String keyIndex,byte[] clearText,String encMode,String IV) throws Exception
	{
		return unionPayPKEncryptZEKAndZEKEncryptData(designID,nodeID,keyModelID,keyIndex,clearText,encMode,IV,0);
	}
	
	public HisuTSSCAPIResult unionPayPKEncryptZEKAndZEKEncryptData(String designID,String nodeID,String keyModelID,String keyIndex,byte[] clearText,String encMode,String IV,int keyPadFlag) throws Exception
	{
		HisuTSSCAPIResult result=new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack=new HisuServiceFldPack();
		HisuAPIUtil hau = new HisuAPIUtil();
		hau.addArgument("designID", designID);
		hau.addArgument("nodeID", nodeID);
		hau.addArgument("keyModelID", keyModelID);
		hau.addArgument("keyIndex", keyIndex);
		hau.addArgument("clearText", clearText);
		hau.addArgument("encMode", encMode);
		hau.addArgument("IV", IV);

		hau.addArgumentHeader(appID, 388);
		byte[] bitPackageBuf = hau.getB();

		HisuCommWithHsm comm = null;
		if (loadConfigType == 1){
			comm = new HisuCommWithHsm(resourceBundle);
		} else if (loadConfigType == 2){
			comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut,connNum,  connType);
		} else if (loadConfigType == 3){
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut,connNum, connType);
		} else {
			comm = new HisuCommWithHsm(confFile);
		}
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,bitPackageBuf.length);
		if(ret.getRetCode()>=0){
			String cipherText = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), "cipherText");
			String base64Str = HisuStrFunGrp.base64Encode(HisuStrFunGrp.aschex_to_bcdhex(cipherText));
			result.setCipherText(base64Str);
			String keyValue = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), "keyValue");
			if(keyPadFlag == 1){keyValue = "04" + keyValue;}
			base64Str = HisuStrFunGrp.base64Encode(HisuStrFunGrp.aschex_to_bcdhex(keyValue));
			result.setKeyValue(base64Str);
			String checkValue = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), "checkValue");
			result.setCheckValue(checkValue);
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}

}
