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
 * Builds signing requests as tagged fields, sends each over a new HisuCommWithHsm connection and
 * returns the sign field from the reply. Every method starts with appID, the fixed text
 * "000090051" and a 3-character value from printCStyle.
 */
public class HisuTSSCSignAPI {
	private String confFile = null;
	
	private ResourceBundle resourceBundle = null;
	
	private String appID = null;
	private int loadConfigType = 0; //0:通过配置文件  1:通过ResourceBundle  2:通过ip和port配置
	
	private String ip = null;
	private int port;
	private int connTimeOut;
	private int hsmMsgLen;
	private int connNum = 10; //连接数
	private int connType = 1;
	
	/**
	 * These three arrays are read only when loadConfigType is 3 and are indexed together, with
	 * ipArray.length as the host count, so they must have the same length.
	 */
	private String[] ipArray = null;
	private int[] portArray = null;
	private int[] hsmMsgLenArray = null;
	
	
	/**
	 * The signer is selected by designID, nodeID and keyModelID, and nameType "0" marks that mode.
	 * The second argument to printCStyle is 7, and seven tagged fields follow in both branches, so
	 * adding or removing a field means changing that number.
	 */
	public HisuTSSCSignAPIResult detachSign(String designID,
			String nodeID, String keyModelID, int digestMode, byte[] dataToSign, int lenOfSignData) throws Exception {
		
		HisuTSSCSignAPIResult result = new HisuTSSCSignAPIResult();  

		HisuServiceFldPack fldPack=new HisuServiceFldPack();
		
		int offset;
		String digestMode1 = String.valueOf(digestMode);
		String tmplenOfSignData = String.valueOf(lenOfSignData);
		String tempDataToSign = new String(dataToSign);
		
		String nameType = "0";
		
		String packageBuf = new String();
		offset = 0;
		packageBuf += appID; offset += appID.length();
		packageBuf += "000090051"; offset += 9;
		packageBuf += fldPack.printCStyle(3, 7); offset += 3;
		
		String tmpBuf;
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDigestMode, digestMode1, digestMode1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		HisuAPIUtil apitool=new HisuAPIUtil();
		// large data is hashed locally and only the digest is sent
		if(dataToSign.length<1984){
			String isSignDigest = "0";
			tmpBuf = fldPack.putFldIntoStr("isSignDigest", isSignDigest, isSignDigest.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf; offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		}else{
			
			String isSignDigest = "1";
			tmpBuf = fldPack.putFldIntoStr("isSignDigest", isSignDigest, isSignDigest.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf; offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;	
			
			// This is a separate round trip made before the sign request. Its keyAlg decides which
			// hash is used, and its PK is needed because the SM3 digest takes the public key as
			// input.
			HisuTSSCSignAPIResult pkret = downloadPKandCertificate(designID, nodeID, keyModelID, -1);
			String keyAlg = pkret.getProperties("keyAlg");
			String PK = pkret.getProperties("PK");
			
			if(keyAlg.equals("0")){
				// digestMode 1 selects SHA1 and 3 selects SHA256. Any other mode falls back to
				// SHA1. When keyAlg is "1", digestMode does not affect the digest.
				if(digestMode == 1){
					String SHA1 = HashArithmetic.SHA1(dataToSign);  
					tmpBuf = fldPack.putFldIntoStr("digest", SHA1, SHA1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
					packageBuf += tmpBuf; offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
				}else if(digestMode == 3){
					String SHA256 = HashArithmetic.SHA256(dataToSign);  
					tmpBuf = fldPack.putFldIntoStr("digest", SHA256, SHA256.getBytes(HisuDataCharacterSet.getCharSetName()).length);
					packageBuf += tmpBuf; offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
				}else{
					String SHA1 = HashArithmetic.SHA1(dataToSign);  
					tmpBuf = fldPack.putFldIntoStr("digest", SHA1, SHA1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
					packageBuf += tmpBuf; offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;				
				}
			}else if(keyAlg.equals("1")){
				String sm3 = HashArithmetic.SM3(dataToSign, PK);
				tmpBuf = fldPack.putFldIntoStr("digest", sm3, sm3.getBytes(HisuDataCharacterSet.getCharSetName()).length);
				packageBuf += tmpBuf; offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			}
		}
		
		tmpBuf = fldPack.putFldIntoStr("nameType", nameType, nameType.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;	
		byte[] bitPackageBuf;
		// The data field is built as bytes and appended after the encoded text header, so the raw
		// bytes reach the request unchanged and are never turned into a String.
		if(dataToSign.length<1984){
			byte[] tmpBitBuf;
			tmpBitBuf = fldPack.putBitFldIntoStr(HisuServiceFldTagDef.confPackFldTagDataToSign, dataToSign, lenOfSignData);
			offset += tmpBitBuf.length;
			
			bitPackageBuf = new byte[(packageBuf.getBytes("GBK")).length+tmpBitBuf.length];
			System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, (packageBuf.getBytes("GBK")).length); 
			System.arraycopy(tmpBitBuf, 0, bitPackageBuf, (packageBuf.getBytes("GBK")).length, tmpBitBuf.length);  
		}else{		
			bitPackageBuf = new byte[(packageBuf.getBytes("GBK")).length];
			System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, (packageBuf.getBytes("GBK")).length); 
		}
		
		HisuCommWithHsm comm = null;		
		// Types 1, 2 and 3 pick a bundle, a single host or a host list. Any other value falls back
		// to confFile.
		if(loadConfigType == 1){
			comm = new HisuCommWithHsm(resourceBundle);
		}else if(loadConfigType == 2){
			comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
		}else if(loadConfigType == 3){
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum, connType);
		}else{
			comm = new HisuCommWithHsm(confFile);
		}
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		
		// A positive return code serves both as the success test and as the length of the reply to
		// parse. Otherwise sign stays unset, and callers read errCode and errMsg.
		if(ret.getRetCode()>0){
	        String sign=fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagPKCS7Msg);
	        result.setSign(sign);
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
		
	}
	
	

	/**
	 * This takes a digest the caller has already computed, so no key lookup is needed.
	 * isSignDigest is always "1", and seven fields follow, matching the 7 given to printCStyle.
	 */
	public HisuTSSCSignAPIResult detachSignHash(String designID,
			String nodeID, String keyModelID, int digestMode, String digest) throws Exception {
		
		HisuTSSCSignAPIResult result = new HisuTSSCSignAPIResult();  

		HisuServiceFldPack fldPack=new HisuServiceFldPack();
		
		int offset;
		String digestMode1 = String.valueOf(digestMode);
		
		String nameType = "0";
		
		String packageBuf = new String();
		offset = 0;
		packageBuf += appID; offset += appID.length();
		packageBuf += "000090051"; offset += 9;
		packageBuf += fldPack.printCStyle(3, 7); offset += 3;
		
		String tmpBuf;
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDigestMode, digestMode1, digestMode1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// base64 digest is converted to hex before being sent
		String digest16H = HisuStrFunGrp.bcdhex_to_aschex(HisuStrFunGrp.base64Decode(digest.getBytes()));
		
		tmpBuf = fldPack.putFldIntoStr("digest", digest16H, digest16H.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
			
		String isSignDigest = "1";
		tmpBuf = fldPack.putFldIntoStr("isSignDigest", isSignDigest, isSignDigest.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;	
		
		tmpBuf = fldPack.putFldIntoStr("nameType", nameType, nameType.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;	
			
		byte[] bitPackageBuf = new byte[(packageBuf.getBytes("GBK")).length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, (packageBuf.getBytes("GBK")).length); 
		
		
		HisuCommWithHsm comm = null;		
		if(loadConfigType == 1){
			comm = new HisuCommWithHsm(resourceBundle);
		}else if(loadConfigType == 2){
			comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
		}else if(loadConfigType == 3){
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum, connType);
		}else{
			comm = new HisuCommWithHsm(confFile);
		}
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		
		if(ret.getRetCode()>0){
	        String sign=fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagPKCS7Msg);
	        result.setSign(sign);
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
		
	}
	
	

	
	/**
	 * The signer is selected by DN alone, and nameType "1" marks that mode. Four fields follow in
	 * both branches, matching the 4 given to printCStyle.
	 */
	public HisuTSSCSignAPIResult detachSignByDN(String DN, byte[] dataToSign, int lenOfSignData) throws Exception {
		
		HisuTSSCSignAPIResult result = new HisuTSSCSignAPIResult();  
		
		HisuServiceFldPack fldPack=new HisuServiceFldPack();
		
		int offset;
		String strLenOfSignData = String.valueOf(lenOfSignData);
		String strDataToSign = new String(dataToSign);
		
		String nameType = "1";

		
		String packageBuf = new String();
		offset = 0;
		packageBuf += appID; offset += appID.length();
		packageBuf += "000090051"; offset += 9;
		packageBuf += fldPack.printCStyle(3, 4); offset += 3;
		
		String tmpBuf;		
		// Field lengths are byte counts in the configured character set, not char counts, so a
		// multi-byte DN still gets the right length.
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagDN, DN, DN.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		HisuAPIUtil apitool=new HisuAPIUtil();
		// large data is hashed locally and only the digest is sent
		if(dataToSign.length<1984){
			// Unlike detachSign, small data goes in as a text field built from the platform's
			// default decoding of the bytes, placed before isSignDigest.
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagDataToSign, strDataToSign, lenOfSignData);
			packageBuf += tmpBuf; offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			String isSignDigest = "0";
			tmpBuf = fldPack.putFldIntoStr("isSignDigest", isSignDigest, isSignDigest.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf; offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		}else{
			
			String isSignDigest = "1";
			tmpBuf = fldPack.putFldIntoStr("isSignDigest", isSignDigest, isSignDigest.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf; offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;	
			
			HisuTSSCSignAPIResult pkret = downloadPKandCertificateByDN(DN);
			String keyAlg = pkret.getProperties("keyAlg");
			String PK = pkret.getProperties("PK");
			
			// Only SHA1 is used for keyAlg "0" here, because this method takes no digestMode.
			if(keyAlg.equals("0")){
				String SHA1 = HashArithmetic.SHA1(dataToSign);  
				tmpBuf = fldPack.putFldIntoStr("digest", SHA1, SHA1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
				packageBuf += tmpBuf; offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			}else if(keyAlg.equals("1")){
				String sm3 = HashArithmetic.SM3(dataToSign, PK);
				tmpBuf = fldPack.putFldIntoStr("digest", sm3, sm3.getBytes(HisuDataCharacterSet.getCharSetName()).length);
				packageBuf += tmpBuf; offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			}
		}
		
		tmpBuf = fldPack.putFldIntoStr("nameType", nameType, nameType.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;	
			
		byte[] bitPackageBuf = new byte[(packageBuf.getBytes("GBK")).length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, (packageBuf.getBytes("GBK")).length); 
		
		HisuCommWithHsm comm = null;		
		if(loadConfigType == 1){
			comm = new HisuCommWithHsm(resourceBundle);
		}else if(loadConfigType == 2){
			comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
		}else if(loadConfigType == 3){
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum, connType);
		}else{
			comm = new HisuCommWithHsm(confFile);
		}
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		
		if(ret.getRetCode()>0){
	        String sign=fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagPKCS7Msg);
	        result.setSign(sign);
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
		
	}
	
	

}
