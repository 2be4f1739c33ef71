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
import org.bouncycastle.util.encoders.Base64;

/**
 * Client for signature verification and public/private key encryption through an HSM connection.
 * Each call builds its own request and opens a connection chosen by loadConfigType.
 */
public class HisuTSSCAPI {

	private String confFile;
	private ResourceBundle resourceBundle;
	private String appID;
	/**
	 * 0 (the default) and any value other than 1, 2 or 3 make every call build its connection from
	 * confFile.
	 */
	private int loadConfigType=0;
	private String ip;
	private int port;
	private int connTimeOut;
	private int hsmMsgLen;
	private int connNum=10;
	private int connType=1;
	private String[] ipArray;
	private int[] portArray;
	private int[] hsmMsgLenArray;
	private int connSleepTime=1;

	
	/**
	 * Only the error code and message of the reply are returned; no reply fields are read.
	 */
	public HisuTSSCAPIResult universallyVerifySignBySpecPK(String designID,String nodeID,String keyModelID,int digestMode,int base64Mode,int preDealMode,String userID,byte[] signData,int lenOfSignData,String sign) throws Exception {
	
		HisuTSSCAPIResult result =new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack=new HisuServiceFldPack();
		
		// Request layout: appID, a 9-character code, a 3-character field count, then tagged
		// fields. The binary signData field, when present, goes last.
		String packageBuf=new String();
		int offset=0;
		packageBuf+=appID;
		offset+=appID.length();
		packageBuf+="000015041";
		offset+=9;
		
		
		// The field count must match the fields appended below: 9 when userID is present, else 8.
		if(userID!=null&&userID.length()>0) 
			packageBuf+=fldPack.printCStyle(3, 9);
		else packageBuf+=fldPack.printCStyle(3, 8);
		offset+=3;		
		
		String tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID,designID,designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID,nodeID,nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID,keyModelID,keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		String strDigestMode =String.valueOf(digestMode);
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDigestMode,strDigestMode,strDigestMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// Always 0, because the signature is converted to hex below whatever base64Mode says.
		String strBase64Mode =String.valueOf(0);
		tmpBuf=fldPack.putFldIntoStr("codingMode",strBase64Mode,strBase64Mode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		String signHex="";
		// Mode 1 decodes with Bouncy Castle and mode 2 with Commons Codec. Any other value means
		// sign is already hex and is sent unchanged.
		if(base64Mode==1)
		{
			Base64 b64=new Base64();
			signHex=new String(HisuStrFunGrp.bcdhex_to_aschex(b64.decode(sign)));
		}else if (base64Mode==2) {
			org.apache.commons.codec.binary.Base64 b64=new org.apache.commons.codec.binary.Base64();
			signHex=new String(HisuStrFunGrp.bcdhex_to_aschex(b64.decodeBase64(sign)));
		}
		else {
			signHex=sign;
		}
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagSign,signHex,signHex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		if(userID!=null&&userID.length()>0) {
			tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagUserID,userID,userID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf+=tmpBuf;
			offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		}		
	
		byte[] bitSignData;
		// With preDealMode 1 the data is hashed here: digestMode 1 uses SHA-1, 6 uses SHA-256, and
		// 2 or any other value uses SM3. The result is a 20- or 32-byte digest, so it always takes
		// the short branch below.
		if(preDealMode==1) {
			if (digestMode==1) {
				String SHA1=HashArithmetic.SHA1(signData);
				bitSignData=HisuStrFunGrp.aschex_to_bcdhex(SHA1);
			}else if (digestMode==6) {
				String SHA256=HashArithmetic.SHA256(signData);
				bitSignData=HisuStrFunGrp.aschex_to_bcdhex(SHA256);
			}else if (digestMode==2) {
				String SM3=HashArithmetic.SM3(signData);
				bitSignData=HisuStrFunGrp.aschex_to_bcdhex(SM3);
			}else {
				String SM3=HashArithmetic.SM3(signData);
				bitSignData=HisuStrFunGrp.aschex_to_bcdhex(SM3);
			}
		}else {
			// Copied so the caller's array is not the one packed into the request.
			bitSignData = new byte[signData.length];
			System.arraycopy(signData, 0, bitSignData, 0, signData.length);	
		}
		
		HisuAPIUtil util=new HisuAPIUtil();
		// Short data is sent as is; long data is digested here and only the digest is sent
		if (bitSignData.length<1984)
		{
			String isSignDigest ="0";
			tmpBuf=fldPack.putFldIntoStr("digestFlag",isSignDigest,isSignDigest.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf+=tmpBuf;
			offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		}else{
			String isSignDigest ="1";
			tmpBuf=fldPack.putFldIntoStr("digestFlag",isSignDigest,isSignDigest.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf+=tmpBuf;
			offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

			// The digest algorithm depends on the key type stored for this key model, so the key
			// is fetched first. This costs an extra round trip before the verify request.
			HisuTSSCAPIResult pkret = downRSAKey(designID,nodeID,keyModelID);
			String keyAlg = pkret.getKeyAlg();
			String PK = pkret.getKeyValue();
			// For key type "0", every digestMode except 6 falls back to SHA-1. For type "1", SM3
			// is computed together with the public key value. Any other type adds no signData
			// field.
			if (keyAlg.equals("0")) {
				if (digestMode==1  ) {				
					String SHA1=HashArithmetic.SHA1(bitSignData);
					tmpBuf=fldPack.putFldIntoStr("signData",SHA1,SHA1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
					packageBuf+=tmpBuf;
					offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
				}else if (digestMode == 6 ) {	
					String SHA256=HashArithmetic.SHA256(bitSignData);
					tmpBuf=fldPack.putFldIntoStr("signData",SHA256,SHA256.getBytes(HisuDataCharacterSet.getCharSetName()).length);
					packageBuf+=tmpBuf;
					offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
				}else {		
					String SHA1=HashArithmetic.SHA1(bitSignData);
					tmpBuf=fldPack.putFldIntoStr("signData",SHA1,SHA1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
					packageBuf+=tmpBuf;
					offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
				}
			}else if (keyAlg.equals("1")) {
				String sm3 = HashArithmetic.SM3(bitSignData, PK);
				tmpBuf=fldPack.putFldIntoStr("signData",sm3,sm3.getBytes(HisuDataCharacterSet.getCharSetName()).length);
				packageBuf+=tmpBuf;
				offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			}
		}

		byte[] bitPackageBuf =null;
		// This must use the same 1984 test as the digestFlag above, so that the flag and the form
		// of signData agree.
		if (bitSignData.length<1984)
		{
			byte[] tmpBitBuf=fldPack.putBitFldIntoStr("signData",bitSignData,bitSignData.length);
			offset+=tmpBitBuf.length;
			// Text fields are encoded as GBK here. The binary field is then appended raw after
			// them, which is why it must be the final field.
			bitPackageBuf=new byte[packageBuf.getBytes("GBK").length+tmpBitBuf.length];
			System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
			System.arraycopy(tmpBitBuf, 0, bitPackageBuf, packageBuf.getBytes("GBK").length, tmpBitBuf.length);	
		}else
		{
			bitPackageBuf=new byte[packageBuf.getBytes("GBK").length]; 
			System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
		}
	
		HisuCommWithHsm comm=null;
		// 1 uses the resource bundle, 2 a single ip/port, and 3 the address arrays with
		// ipArray.length as the entry count.
		if(loadConfigType==1) comm=new HisuCommWithHsm(this.resourceBundle);
		else if(loadConfigType==2)  comm =new HisuCommWithHsm(ip,port,hsmMsgLen,connTimeOut,connNum,connType);
		else if(loadConfigType==3) comm =new HisuCommWithHsm(ipArray,portArray,hsmMsgLenArray,ipArray.length,connTimeOut,connNum,connType);
		else comm =new HisuCommWithHsm(confFile);

		// Only this method applies connSleepTime to the connection.
		comm.setConnSleepTime(connSleepTime);
		MyTcpIPResult ret =comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);

		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		
		return result ;
	
	}
	
	
	public HisuTSSCAPIResult encryptDataByPK(String designID,String nodeID,String keyModelID,String keyIndex,int indataType,String plainText,String padMode,int outdataType) throws Exception {
		
		HisuTSSCAPIResult result =new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack=new HisuServiceFldPack();
		
		String packageBuf=new String();
		int offset=0;
		packageBuf+=appID;
		offset+=appID.length();
		packageBuf+="000014071";
		offset+=9;
		// Six fields: designID, nodeID, keyModelID, keyIndex, plainText and padMode.
		packageBuf+=fldPack.printCStyle(3,6);
		offset+=3;

		String tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID,designID,designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID,nodeID,nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID,keyModelID,keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex,keyIndex,keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		String tmpPlainText=plainText;
		// indataType 1 means plainText is Base64. It is decoded and re-encoded as hex before
		// sending; otherwise it is sent as given.
		if(indataType==1)
		{
			Base64 b64=new Base64();
			byte[] tmpPlainTextbytes=b64.decode(plainText);
			tmpPlainText=HisuStrFunGrp.bcdhex_to_aschex(tmpPlainTextbytes);
		}
		

		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagPlainText,tmpPlainText,tmpPlainText.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		
		tmpBuf=fldPack.putFldIntoStr("padMode",padMode,padMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		
		byte[] bitPackageBuf =null;
		
		bitPackageBuf=new byte[packageBuf.getBytes("GBK").length]; 
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
		
		
		HisuCommWithHsm comm=null;
		if(loadConfigType==1) comm=new HisuCommWithHsm(this.resourceBundle);
		else if(loadConfigType==2)  comm =new HisuCommWithHsm(ip,port,hsmMsgLen,connTimeOut,connNum,connType);
		else if(loadConfigType==3) comm =new HisuCommWithHsm(ipArray,portArray,hsmMsgLenArray,ipArray.length,connTimeOut,connNum,connType);
		else comm =new HisuCommWithHsm(confFile);
		
		MyTcpIPResult ret =comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		
		// The positive return code is passed to readFldFromStr as the reply length. Zero or
		// negative codes skip parsing and leave the cipher text unset.
		if (ret.getRetCode()>0)
		{
			String cipherText=fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagCipherText);
			result.setCipherText(cipherText);	
			result.setProperties("cipherText", cipherText);
			// The device returns hex. With outdataType 1 it is converted to bytes and then Base64,
			// replacing both the field and the property set just above.
			if(outdataType==1)
			{
				Base64 b64=new Base64();
				String tmp=new String(b64.encode(HisuStrFunGrp.aschex_to_bcdhex(cipherText)));
				result.setCipherText(tmp);
				result.setProperties("cipherText", tmp);
			}
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		
		return result ;

	}
	
	
	public HisuTSSCAPIResult decryptDataByVKBytes(String designID,String nodeID,String keyModelID,String keyIndex,byte[] cipherText,int lenOfCipherText) throws Exception {
		
		HisuTSSCAPIResult result =new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack=new HisuServiceFldPack();
		
		String packageBuf=new String();
		int offset=0;
		packageBuf+=appID;
		offset+=appID.length();
		packageBuf+="000014081";
		offset+=9;
		// Five fields, with the binary cipher text appended last after the GBK text part.
		packageBuf+=fldPack.printCStyle(3,5);
		offset+=3;

		String tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID,designID,designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID,nodeID,nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID,keyModelID,keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex,keyIndex,keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// Only lenOfCipherText bytes are declared for the field, so the caller must keep it
		// consistent with the array.
		byte[] tmpBitBuf=fldPack.putBitFldIntoStr(HisuServiceFldTagDef.conPackFldTagCipherText,cipherText,lenOfCipherText);
		offset+=tmpBitBuf.length;
		byte[] bitPackageBuf=new byte[packageBuf.getBytes("GBK").length+tmpBitBuf.length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
		System.arraycopy(tmpBitBuf, 0, bitPackageBuf, packageBuf.getBytes("GBK").length, tmpBitBuf.length);	

		HisuCommWithHsm comm=null;
		if(loadConfigType==1) comm=new HisuCommWithHsm(this.resourceBundle);
		else if(loadConfigType==2)  comm =new HisuCommWithHsm(ip,port,hsmMsgLen,connTimeOut,connNum,connType);
		else if(loadConfigType==3) comm =new HisuCommWithHsm(ipArray,portArray,hsmMsgLenArray,ipArray.length,connTimeOut,connNum,connType);
		else comm =new HisuCommWithHsm(confFile);
		
		MyTcpIPResult ret =comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		
		if (ret.getRetCode()>0)
		{
			// The clear text is returned as read from the reply, with no Base64 or hex conversion.
			String clearText=fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagClearText);
			result.setClearText(clearText);
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());		
		return result ;
	}

	
	
}
