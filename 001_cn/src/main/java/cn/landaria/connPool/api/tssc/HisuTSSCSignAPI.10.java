package cn.landaria.connPool.api.tssc;
import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.HisuServiceFldTagDef;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.socket.HisuCommWithHsm;
import java.util.ResourceBundle;

/**
 * Sends signing and envelope requests to the HSM through HisuCommWithHsm. Each request is appID, a
 * 9-character function ID, a 3-digit field count and then tagged fields, so the count must equal
 * the number of fields appended.
 */
public class HisuTSSCSignAPI {
	private String confFile;
	private ResourceBundle resourceBundle;
	private String appID;
	/**
	 * Any value other than 1, 2 or 3, including this default 0, makes every call connect through
	 * confFile.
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
	 * Verifies an attached PKCS7 message and returns the certificate DN and SN on success.
	 */
	public HisuTSSCSignAPIResult attachVerifySign(String PKCS7Msg,String operID,String designID,String nodeID,String keyModelID) throws Exception { 
		HisuTSSCSignAPIResult result = new HisuTSSCSignAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String packageBuf=new String();
		//import para and public deal
		int offset=0;
		
		//app id as external flag
		packageBuf+=this.appID;
		// The header is appID, the function ID and the field count; with a 4-character appID the
		// first field starts after 4 + 9 + 3 = 16 characters.
		offset+=this.appID.length();
		
		//functionID
		packageBuf+="000090081";
		offset+=9;		
	    // A null operID throws here. Any value other than "0000" sends five fields, so designID,
	    // nodeID and keyModelID must then be non-null.
	    if(operID.equals("0000")){
	    	//field count
			packageBuf+=fldPack.printCStyle(3, 2);//3 digits, 2 fields
			offset+=3;
			//input and out put para
			//input flag
			String tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagPKCS7Msg, PKCS7Msg,PKCS7Msg.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf+=tmpBuf;
			offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			
			tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagOperID, operID,operID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf+=tmpBuf;
			offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
	    }
	    else
	    {
	    	//field count
			packageBuf+=fldPack.printCStyle(3, 5);//3 digits, 5 fields
			offset+=3;
			//input and out put para
			//input flag
			String tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagPKCS7Msg, PKCS7Msg,PKCS7Msg.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf+=tmpBuf;
			offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagOperID, operID,operID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf+=tmpBuf;
			offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID,designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf+=tmpBuf;
			offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID,nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf+=tmpBuf;
			offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf+=tmpBuf;
			offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
	    }
	  	
		// The whole request is encoded as GBK here, whatever charset was used to measure the field
		// lengths.
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0,packageBuf.getBytes("GBK").length);
		MyTcpIPResult ret=null;
		HisuCommWithHsm comm =null;
		// A new HisuCommWithHsm is built on every call. Type 3 passes ipArray.length as the host
		// count, so ipArray must be set.
		if(this.loadConfigType==1)
			comm=new HisuCommWithHsm(this.resourceBundle);
		else if(this.loadConfigType==2)
			comm=new HisuCommWithHsm(this.ip,this.port,this.hsmMsgLen,this.connTimeOut,this.connNum,this.connType);
		else if(this.loadConfigType==3)
			comm=new HisuCommWithHsm(this.ipArray,this.portArray,this.hsmMsgLenArray,this.ipArray.length,this.connTimeOut,this.connNum,this.connType);
		else
			comm=new HisuCommWithHsm(this.confFile);		
		
		ret=comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		// A positive return code is used as the length of the reply string, and output fields are
		// read only then. A return code of zero or below leaves them unset.
		if(ret.getRetCode()>0)
		{
			String DN = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),HisuServiceFldTagDef.confPackFldTagDN);
			result.setCertDN(DN);
			String SN = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),HisuServiceFldTagDef.confPackFldTagSN);	
			result.setCertSN(SN);
		}
		// errCode holds the raw return code even on success, so a successful call gives a positive
		// value rather than zero.
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());	
		return result;		
	}
	
	/**
	 * Builds an envelope for the recipient named by design, node and key model IDs, and returns
	 * cipherData on success.
	 */
	public HisuTSSCSignAPIResult makeEnvelope(String designID,String nodeID,String keyModelID,int encFlag,byte[] plainData,int lenOfPlainData) throws Exception { 
		HisuTSSCSignAPIResult result = new HisuTSSCSignAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String encFlag1=String.valueOf(encFlag);
		String lenOfPlainData1=String.valueOf(lenOfPlainData);
		// The bytes are decoded with the platform default charset.
		String plainData1=new String(plainData);
		// nameType 0 goes with design/node/key-model addressing. The DN variant sends 1 and the SN
		// variant sends 2.
		String nameType="0";	
		
		String packageBuf=new String();
		//import para and public deal
		int offset=0;
		
		//app id as external flag
		packageBuf+=this.appID;
		offset+=this.appID.length();
		
		//functionID
		packageBuf+="000090091";
		// 000090091 is also used by makeEnvelopeByDN and makeEnvelopeBySN, and only nameType and
		// the address fields differ.
		offset+=9;
		
		//field count
		packageBuf+=fldPack.printCStyle(3, 6);//3 digits
		offset+=3;
		
		//input and out put para
		//input flag
		String tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID,designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID,nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagEncFlag, encFlag1,encFlag1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// The declared length is lenOfPlainData from the caller, not measured from plainData1, so
		// it must match the bytes supplied.
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagPlainData, plainData1,lenOfPlainData);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf=fldPack.putFldIntoStr("nameType", nameType,nameType.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0,packageBuf.getBytes("GBK").length);
		MyTcpIPResult ret=null;
		HisuCommWithHsm comm =null;
		if(this.loadConfigType==1)
			comm=new HisuCommWithHsm(this.resourceBundle);
		else if(this.loadConfigType==2)
			comm=new HisuCommWithHsm(this.ip,this.port,this.hsmMsgLen,this.connTimeOut,this.connNum,this.connType);
		else if(this.loadConfigType==3)
			comm=new HisuCommWithHsm(this.ipArray,this.portArray,this.hsmMsgLenArray,this.ipArray.length,this.connTimeOut,this.connNum,this.connType);
		else
			comm=new HisuCommWithHsm(this.confFile);		
		
		ret=comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		if(ret.getRetCode()>0)
		{
			String cipherData = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),HisuServiceFldTagDef.confPackFldTagCipherData);
			result.setCipherData(cipherData);
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());	
		return result;		
	}
	
	/**
	 * Builds an envelope for the recipient named by certificate DN, and returns cipherData on
	 * success.
	 */
	public HisuTSSCSignAPIResult makeEnvelopeByDN(String DN,int encFlag,byte[] plainData,int lenOfPlainData) throws Exception { 
		HisuTSSCSignAPIResult result = new HisuTSSCSignAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String encFlag1=String.valueOf(encFlag);
		String lenOfPlainData1=String.valueOf(lenOfPlainData);
		String plainData1=new String(plainData);
		// nameType 1 marks the DN field as the recipient's address.
		String nameType="1";	
		
		String packageBuf=new String();
		//import para and public deal
		int offset=0;
		
		//app id as external flag
		packageBuf+=this.appID;
		offset+=this.appID.length();
		
		//functionID
		packageBuf+="000090091";
		offset+=9;
		
		//field count
		packageBuf+=fldPack.printCStyle(3, 4);//3 digits
		offset+=3;
		
		//input and out put para
		//input flag
		String tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagDN, DN,DN.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagEncFlag, encFlag1,encFlag1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// As in makeEnvelope, the caller's lenOfPlainData is sent as the length.
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagPlainData, plainData1,lenOfPlainData);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf=fldPack.putFldIntoStr("nameType", nameType,nameType.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0,packageBuf.getBytes("GBK").length);
		MyTcpIPResult ret=null;
		HisuCommWithHsm comm =null;
		if(this.loadConfigType==1)
			comm=new HisuCommWithHsm(this.resourceBundle);
		else if(this.loadConfigType==2)
			comm=new HisuCommWithHsm(this.ip,this.port,this.hsmMsgLen,this.connTimeOut,this.connNum,this.connType);
		else if(this.loadConfigType==3)
			comm=new HisuCommWithHsm(this.ipArray,this.portArray,this.hsmMsgLenArray,this.ipArray.length,this.connTimeOut,this.connNum,this.connType);
		else
			comm=new HisuCommWithHsm(this.confFile);		
		
		ret=comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		if(ret.getRetCode()>0)
		{
			String cipherData = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),HisuServiceFldTagDef.confPackFldTagCipherData);
			result.setCipherData(cipherData);
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());	
		return result;	
	}
	
	/**
	 * Builds an envelope for the recipient named by certificate SN, and returns cipherData on
	 * success.
	 */
	public HisuTSSCSignAPIResult makeEnvelopeBySN(String SN,int encFlag,byte[] plainData,int lenOfPlainData) throws Exception {
		HisuTSSCSignAPIResult result = new HisuTSSCSignAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String encFlag1=String.valueOf(encFlag);
		String lenOfPlainData1=String.valueOf(lenOfPlainData);
		String plainData1=new String(plainData);
		// nameType 2 marks the SN field as the recipient's address.
		String nameType="2";	
		
		String packageBuf=new String();
		//import para and public deal
		int offset=0;
		
		//app id as external flag
		packageBuf+=this.appID;
		offset+=this.appID.length();
		
		//functionID
		packageBuf+="000090091";
		offset+=9;
		
		//field count
		packageBuf+=fldPack.printCStyle(3, 4);//3 digits
		offset+=3;
		
		//input and out put para
		//input flag
		String tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagSN, SN,SN.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagEncFlag, encFlag1,encFlag1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// As in makeEnvelope, the caller's lenOfPlainData is sent as the length.
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagPlainData, plainData1,lenOfPlainData);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf=fldPack.putFldIntoStr("nameType", nameType,nameType.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0,packageBuf.getBytes("GBK").length);
		MyTcpIPResult ret=null;
		HisuCommWithHsm comm =null;
		if(this.loadConfigType==1)
			comm=new HisuCommWithHsm(this.resourceBundle);
		else if(this.loadConfigType==2)
			comm=new HisuCommWithHsm(this.ip,this.port,this.hsmMsgLen,this.connTimeOut,this.connNum,this.connType);
		else if(this.loadConfigType==3)
			comm=new HisuCommWithHsm(this.ipArray,this.portArray,this.hsmMsgLenArray,this.ipArray.length,this.connTimeOut,this.connNum,this.connType);
		else
			comm=new HisuCommWithHsm(this.confFile);		
		
		ret=comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		if(ret.getRetCode()>0)
		{
			String cipherData = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),HisuServiceFldTagDef.confPackFldTagCipherData);
			result.setCipherData(cipherData);
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());	
		return result;		
	}
	
	/**
	 * Opens an envelope using the key named by design, node and key model IDs, and returns the
	 * plain data as a string on success.
	 */
	public HisuTSSCSignAPIResult decryptEnvelope(String designID,String nodeID,String keyModelID,String cipherData) throws Exception { 
		HisuTSSCSignAPIResult result = new HisuTSSCSignAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String nameType="0";	
		
		String packageBuf=new String();
		//import para and public deal
		int offset=0;
		
		//app id as external flag
		packageBuf+=this.appID;
		offset+=this.appID.length();
		
		//functionID
		packageBuf+="000090101";
		offset+=9;
		
		//field count
		packageBuf+=fldPack.printCStyle(3, 5);//3 digits
		offset+=3;
		
		//input and out put para
		//input flag
		String tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID,designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID,nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// cipherData is sent as the string returned by the envelope calls, with its length
		// measured in charset bytes.
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagCipherData, cipherData,cipherData.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf=fldPack.putFldIntoStr("nameType", nameType,nameType.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0,packageBuf.getBytes("GBK").length);
		MyTcpIPResult ret=null;
		HisuCommWithHsm comm =null;
		if(this.loadConfigType==1)
			comm=new HisuCommWithHsm(this.resourceBundle);
		else if(this.loadConfigType==2)
			comm=new HisuCommWithHsm(this.ip,this.port,this.hsmMsgLen,this.connTimeOut,this.connNum,this.connType);
		else if(this.loadConfigType==3)
			comm=new HisuCommWithHsm(this.ipArray,this.portArray,this.hsmMsgLenArray,this.ipArray.length,this.connTimeOut,this.connNum,this.connType);
		else
			comm=new HisuCommWithHsm(this.confFile);		
		
		ret=comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		if(ret.getRetCode()>0)
		{
			String plainData = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),HisuServiceFldTagDef.confPackFldTagPlainData);
			result.setPlainData(plainData);
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());	
		return result;		
	}
	
}
