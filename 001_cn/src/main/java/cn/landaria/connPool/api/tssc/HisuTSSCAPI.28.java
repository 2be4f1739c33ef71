package cn.landaria.connPool.api.tssc;

import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.HisuServiceFldTagDef;
import cn.landaria.connPool.commons.HisuStrFunGrp;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.socket.HisuCommWithHsm;
import java.util.ResourceBundle;
import org.bouncycastle.util.encoders.Base64;

// Builds request packages for encryption, decryption and signature verification, sends them to the
// HSM through a communication object, and reads the answer back into a result object.
public class HisuTSSCAPI {

	private String confFile;
	private ResourceBundle resourceBundle;
	private String appID;//Application ID-the unique mark of the business system
	//Selects how the HSM connection is configured: 1 resource bundle, 2 single host, 3 host list, otherwise config file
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

	//1 Encrypted by a specific public key
	public HisuTSSCAPIResult universallyEncryptDataByPK(String designID,String nodeID,String keyModelID,String keyIndex,
			int outdataType,byte []plainText,int lenOfPlainText)throws Exception{
		HisuTSSCAPIResult result=new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack=new HisuServiceFldPack();
		String packageBuf=new String();
		int offset=0;

		// Header is appID, then a 9-character service code, then the field count from printCStyle.
		// appID must be set: the += would append "null", but appID.length() would then throw.
		packageBuf+=this.appID;offset+=this.appID.length();
		packageBuf+="000014071";offset+=9;
		// The count passed here is the number of fields appended after it: designID, nodeID,
		// keyModelID, keyIndex and plainText make 5 for this service.
		packageBuf+=fldPack.printCStyle(3, 5);offset+=3;

		//Design ID
		String tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		// Lengths are byte lengths in the data character set, not char counts, so multi-byte text
		// is sized correctly. Every string argument must be non-null, since getBytes is called on
		// it.
		packageBuf+=tmpBuf;offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//Node identification
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//Key model ID
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//Key index
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex, keyIndex, keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		//Clear text
		byte[] tmpBitBuf=fldPack.putBitFldIntoStr(HisuServiceFldTagDef.conPackFldTagPlainText, plainText, lenOfPlainText);
		offset+=tmpBitBuf.length;

		// The text part is encoded as GBK and the binary plaintext field is copied in unchanged
		// right after it. Field order must stay as appended.
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length+tmpBitBuf.length];
		System.arraycopy(packageBuf.getBytes("GBK"),0,bitPackageBuf,0,packageBuf.getBytes("GBK").length);
		System.arraycopy(tmpBitBuf,0,bitPackageBuf,packageBuf.getBytes("GBK").length,tmpBitBuf.length);

		//Send and receive communications with the hsm service module
		HisuCommWithHsm comm=null;
		// A new communication object is built for every call from whichever configuration this
		// instance was loaded with.
		if(this.loadConfigType==1){
			comm=new HisuCommWithHsm(resourceBundle);
		}else if(this.loadConfigType==2){
			comm=new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut,connNum,this.connType);
		}else if(this.loadConfigType==3){
			// The host count is taken from ipArray.length, so ipArray must be non-null for this
			// mode.
			comm=new HisuCommWithHsm(this.ipArray,this.portArray,this.hsmMsgLenArray,this.ipArray.length,this.connTimeOut,this.connNum,this.connType);
		}else{
			comm=new HisuCommWithHsm(confFile);
		}

		// The request is sent with a 2-byte length prefix, handled by the communication object.
		MyTcpIPResult ret=comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		// A positive return code means success and is also the byte length of the reply, which is
		// why it is passed to readFldFromStr.
		if(ret.getRetCode()>0){
			String cipherText=fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagCipherText);
			result.setCipherText(cipherText);
			result.setProperties("cipherText", cipherText);

			// The HSM returns the ciphertext as hex text. Types 1 and 2 turn that hex into bytes
			// and re-encode them. Any other value keeps the hex text, e.g. 4 bytes come back as 8
			// hex characters.
			if(outdataType==1){//Base64
				new Base64();
				String tmp=new String(Base64.encode(HisuStrFunGrp.aschex_to_bcdhex(cipherText)));
				result.setCipherText(tmp);
				result.setProperties("cipherText", tmp);
			}
			if(outdataType==2){//URL-safe Base64
				new org.apache.commons.codec.binary.Base64();
				String tmp=new String(org.apache.commons.codec.binary.Base64.encodeBase64URLSafeString(HisuStrFunGrp.aschex_to_bcdhex(cipherText)));
				result.setCipherText(tmp);
				result.setProperties("cipherText", tmp);
			}
		}
		// This is set on failure too, so on success errCode holds the positive reply length, not
		// zero.
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}

	//2 Decrypt by a specific private key
	public HisuTSSCAPIResult universallyDecryptDataByVK(String designID,String nodeID,String keyModelID,String keyIndex,
			int indataType,String cipherText)throws Exception{
		HisuTSSCAPIResult result=new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack=new HisuServiceFldPack();
		String packageBuf=new String();
		int offset=0;

		String indataType1=String.valueOf(indataType);

		packageBuf+=this.appID;offset+=this.appID.length();
		packageBuf+="000014081";offset+=9;
		packageBuf+=fldPack.printCStyle(3, 5);offset+=3;

		//Design ID
		String tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//Node identification
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//Key model ID
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//Key index
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex, keyIndex, keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		//Convert the incoming ciphertext to hex text
		String tmpCipherText="";
		// The request always carries the ciphertext as hex text. Base64 input is decoded to bytes
		// and then printed as hex.
		if(indataType==1){//Base64
			new Base64();
			tmpCipherText=new String(HisuStrFunGrp.bcdhex_to_aschex(Base64.decode(cipherText)));
		}else if(indataType==2){//URL-safe Base64
			new org.apache.commons.codec.binary.Base64();
			tmpCipherText=new String(HisuStrFunGrp.bcdhex_to_aschex(org.apache.commons.codec.binary.Base64.decodeBase64(cipherText)));
		}else{
			// For any other indataType the ciphertext must already be hex text.
			tmpCipherText=cipherText;
		}

		//Ciphertext field
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagCipherText, tmpCipherText, tmpCipherText.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// indataType is also sent as its own field under the literal tag "indataType", after the
		// ciphertext field.
		tmpBuf=fldPack.putFldIntoStr("indataType", indataType1, indataType1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// This request has no binary field, so the package is just the GBK bytes of the text.
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"),0,bitPackageBuf,0,packageBuf.getBytes("GBK").length);

		//Send and receive communications with the hsm service module
		HisuCommWithHsm comm=null;
		if(this.loadConfigType==1){
			comm=new HisuCommWithHsm(resourceBundle);
		}else if(this.loadConfigType==2){
			comm=new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut,connNum,this.connType);
		}else if(this.loadConfigType==3){
			comm=new HisuCommWithHsm(this.ipArray,this.portArray,this.hsmMsgLenArray,this.ipArray.length,this.connTimeOut,this.connNum,this.connType);
		}else{
			comm=new HisuCommWithHsm(confFile);
		}

		MyTcpIPResult ret=comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		if(ret.getRetCode()>0){
			String clearText=fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagClearText);
			result.setClearText(clearText);
			result.setProperties("clearText", clearText);
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}

	//3 Upload the digital signature and check the validity
	public HisuTSSCAPIResult verifySignOfSpecUKey(String designID,String nodeID,String keyModelID,int digestMode,String signData,
			String sign,String tellerNo,int tellerRole,String featureCodes)throws Exception{
		HisuTSSCAPIResult result=new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack=new HisuServiceFldPack();
		String packageBuf=new String();
		int offset=0;

		packageBuf+=this.appID;offset+=this.appID.length();
		packageBuf+="000017011";offset+=9;
		// Nine fields follow: designID, nodeID, keyModelID, digestMode, signData, sign, tellerNo,
		// tellerRole and featureCodes.
		packageBuf+=fldPack.printCStyle(3, 9);offset+=3;

		//Design ID
		String tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//Node identification
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//Key model ID
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// Numeric parameters are sent as decimal text, e.g. digestMode 3 becomes the single byte
		// "3".
		String strDigestMode=String.valueOf(digestMode);//Digest algorithm
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDigestMode, strDigestMode, strDigestMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagSignData, signData, signData.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagSign, sign, sign.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagTellerNo, tellerNo, tellerNo.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		String strTellerRole=String.valueOf(tellerRole);
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagTellerRole, strTellerRole, strTellerRole.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagFeatureCodes, featureCodes, featureCodes.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"),0,bitPackageBuf,0,packageBuf.getBytes("GBK").length);

		//Send and receive communications with the hsm service module 
		HisuCommWithHsm comm=null;
		if(this.loadConfigType==1){
			comm=new HisuCommWithHsm(resourceBundle);
		}else if(this.loadConfigType==2){
			comm=new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut,connNum,this.connType);
		}else if(this.loadConfigType==3){
			comm=new HisuCommWithHsm(this.ipArray,this.portArray,this.hsmMsgLenArray,this.ipArray.length,this.connTimeOut,this.connNum,this.connType);
		}else{
			comm=new HisuCommWithHsm(confFile);
		}

		MyTcpIPResult ret=comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		// Only the return code is reported for verification. No reply fields or error message are
		// read, so callers must judge the result from errCode alone.
		result.setErrCode(ret.getRetCode());
		return result;
	}
}
