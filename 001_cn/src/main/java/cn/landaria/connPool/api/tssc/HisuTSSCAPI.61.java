package cn.landaria.connPool.api.tssc;
import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.HisuServiceFldTagDef;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.socket.HisuCommWithHsm;
import java.util.ResourceBundle;

// Holds the connection settings and operations that build a request package,
// send it to the HSM and read PIN or hash fields from the reply.
public class HisuTSSCAPI {
	private String appID;

	/**
	 * Selects how HisuCommWithHsm is built: 1 uses resourceBundle, 2 the single ip and port, 3 the
	 * arrays, and anything else, including this default 0, confFile.
	 */
	private int loadConfigType=0;
	
	private String confFile;

	private ResourceBundle resourceBundle;	
	
	private String ip;
  private int port;
	private int connTimeOut;
	private int hsmMsgLen;
	/**
	 * Used only when loadConfigType is 2 or 3.
	 */
	private int connNum=10;
	private int connType=1;
	
	/**
	 * Read only when loadConfigType is 3.
	 */
	private String [] ipArray;
	private int [] portArray;
	private int [] hsmMsgLenArray;

	/**
	 * Sends ten tagged fields to the HSM and, on a positive return code, reads oldPin and newPin
	 * from the reply. appID and every String argument must be non-null: each is dereferenced for
	 * its length before anything is sent, so a null throws NullPointerException.
	 */
	public HisuTSSCAPIResult CalculateZJGBANKHostPin(String dstAlgMode,String designID,String nodeID,String keyModelID
			                            ,String designID01,String nodeID01,String keyModelID01
			                            ,String accNo,String ciperPin,String encMode) throws Exception{  
		HisuTSSCAPIResult result=new HisuTSSCAPIResult(); 
		HisuServiceFldPack fldPack=new HisuServiceFldPack();
		String packageBuf=new String();	
		int offset=0;
		packageBuf=new StringBuilder(String.valueOf(packageBuf)).append(appID).toString();
		offset+=appID.length();
		// Fixed nine-character code placed right after appID; offset adds 9 to match its length.
		packageBuf=new StringBuilder(String.valueOf(packageBuf)).append("000080191").toString();
		offset+=9;
		
		// The 10 is the number of fields appended below, so adding or removing a field means
		// changing it. offset assumes printCStyle(3, n) yields three characters.
		packageBuf=new StringBuilder(String.valueOf(packageBuf)).append(fldPack.printCStyle(3,10)).toString();//可变域
		offset+=3;
		
		// Field lengths are byte counts in HisuDataCharacterSet's charset, not character counts,
		// so a multibyte value is measured as encoded.
		String tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDstAlgMode, dstAlgMode,dstAlgMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);		
		packageBuf=new StringBuilder(String.valueOf(packageBuf)).append(tmpBuf).toString();
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID,designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);		
		packageBuf=new StringBuilder(String.valueOf(packageBuf)).append(tmpBuf).toString();
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID,nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);		
		packageBuf=new StringBuilder(String.valueOf(packageBuf)).append(tmpBuf).toString();
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);		
		packageBuf=new StringBuilder(String.valueOf(packageBuf)).append(tmpBuf).toString();
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID01, designID01,designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);		
		packageBuf=new StringBuilder(String.valueOf(packageBuf)).append(tmpBuf).toString();
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID01, nodeID01,nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);		
		packageBuf=new StringBuilder(String.valueOf(packageBuf)).append(tmpBuf).toString();
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID01, keyModelID01,keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);		
		packageBuf=new StringBuilder(String.valueOf(packageBuf)).append(tmpBuf).toString();
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo, accNo,accNo.getBytes(HisuDataCharacterSet.getCharSetName()).length);		
		packageBuf=new StringBuilder(String.valueOf(packageBuf)).append(tmpBuf).toString();
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagCiperPin, ciperPin,ciperPin.getBytes(HisuDataCharacterSet.getCharSetName()).length);		
		packageBuf=new StringBuilder(String.valueOf(packageBuf)).append(tmpBuf).toString();
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagEncMode, encMode,encMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);		
		packageBuf=new StringBuilder(String.valueOf(packageBuf)).append(tmpBuf).toString();
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// The assembled request is encoded as GBK before sending, and its byte length is passed on
		// with it.
		byte [] bitPackageBuf=new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0,bitPackageBuf,0,packageBuf.getBytes("GBK").length);
		HisuCommWithHsm comm = null;
		// A new HisuCommWithHsm is built on every call. loadConfigType picks the constructor, and
		// any value other than 1, 2 or 3, including the default 0, falls back to confFile.
		if (loadConfigType == 1) {
			comm = new HisuCommWithHsm(resourceBundle);
		} else if (loadConfigType == 2) {
			comm = new HisuCommWithHsm(this.ip, this.port, this.hsmMsgLen,this.connTimeOut ,this.connNum, this.connType);
		} else if (loadConfigType == 3) {
			// ipArray.length is passed as the count that goes with all three arrays.
			comm = new HisuCommWithHsm(this.ipArray, this.portArray, this.hsmMsgLenArray, this.ipArray.length, this.connTimeOut, this.connNum,
					this.connType);
		} else {
			comm = new HisuCommWithHsm(confFile);
		}
		
		MyTcpIPResult ret=comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		
		// The return code doubles as the reply length given to readFldFromStr. Reply fields are
		// read only when it is positive; otherwise the result carries just errCode and errMsg.
		if(ret.getRetCode()>0){
			String oldPin=fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),HisuServiceFldTagDef.conPackFldTagOldPin);  
			result.setProperties("oldPin",oldPin);			
			String newPin=fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),HisuServiceFldTagDef.conPackFldTagNewPin);
			result.setProperties("newPin",newPin);
		}
		// errCode and errMsg are set whether or not the call returned reply fields.
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());			
		return result;
	}
	/**
	 * Builds an eight-field request. prefData, paddingData, hashType and cipherData go out under
	 * literal tag names rather than HisuServiceFldTagDef constants, and the reply is read under
	 * the literal name "hashData".
	 */
	public HisuTSSCAPIResult GetHashWithX98PinCiper(String designID,String nodeID,String keyModelID
			    ,String prefData,String paddingData,String hashType
                ,String cipherData,String accNo) throws Exception{  
		HisuTSSCAPIResult result=new HisuTSSCAPIResult(); 
		HisuServiceFldPack fldPack=new HisuServiceFldPack();
		String packageBuf=new String();	
		int offset=0;
		packageBuf=new StringBuilder(String.valueOf(packageBuf)).append(appID).toString();
		offset+=appID.length();
		// Fixed nine-character code placed right after appID; offset adds 9 to match its length.
		packageBuf=new StringBuilder(String.valueOf(packageBuf)).append("000080211").toString();
		offset+=9;
		
		// The 8 counts the fields appended below and must change with them.
		packageBuf=new StringBuilder(String.valueOf(packageBuf)).append(fldPack.printCStyle(3,8)).toString();//可变域
		offset+=3;
		
		String tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID,designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);		
		packageBuf=new StringBuilder(String.valueOf(packageBuf)).append(tmpBuf).toString();
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID,nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);		
		packageBuf=new StringBuilder(String.valueOf(packageBuf)).append(tmpBuf).toString();
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);		
		packageBuf=new StringBuilder(String.valueOf(packageBuf)).append(tmpBuf).toString();
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf=fldPack.putFldIntoStr("prefData", prefData,prefData.getBytes(HisuDataCharacterSet.getCharSetName()).length);		
		packageBuf=new StringBuilder(String.valueOf(packageBuf)).append(tmpBuf).toString();
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf=fldPack.putFldIntoStr("paddingData", paddingData,paddingData.getBytes(HisuDataCharacterSet.getCharSetName()).length);	
		packageBuf=new StringBuilder(String.valueOf(packageBuf)).append(tmpBuf).toString();
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf=fldPack.putFldIntoStr("hashType", hashType,hashType.getBytes(HisuDataCharacterSet.getCharSetName()).length);		
		packageBuf=new StringBuilder(String.valueOf(packageBuf)).append(tmpBuf).toString();
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf=fldPack.putFldIntoStr("cipherData", cipherData,cipherData.getBytes(HisuDataCharacterSet.getCharSetName()).length);		
		packageBuf=new StringBuilder(String.valueOf(packageBuf)).append(tmpBuf).toString();
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo, accNo,accNo.getBytes(HisuDataCharacterSet.getCharSetName()).length);		
		packageBuf=new StringBuilder(String.valueOf(packageBuf)).append(tmpBuf).toString();
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		byte [] bitPackageBuf=new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0,bitPackageBuf,0,packageBuf.getBytes("GBK").length);
		HisuCommWithHsm comm = null;
		if (loadConfigType == 1) {
			comm = new HisuCommWithHsm(resourceBundle);
		} else if (loadConfigType == 2) {
			comm = new HisuCommWithHsm(this.ip, this.port, this.hsmMsgLen,this.connTimeOut ,this.connNum, this.connType);
		} else if (loadConfigType == 3) {
			comm = new HisuCommWithHsm(this.ipArray, this.portArray, this.hsmMsgLenArray, this.ipArray.length, this.connTimeOut, this.connNum,
					this.connType);
		} else {
			comm = new HisuCommWithHsm(confFile);
		}
		
		MyTcpIPResult ret=comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		
		// A positive code is read as the reply length; any other code leaves hashData unset.
		if(ret.getRetCode()>0){
			String hashData=fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),"hashData");  
			result.setProperties("hashData",hashData);			
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());			
		return result;
	}
	/**
	 * Sends the source designID, nodeID and keyModelID, the destination triple ending in 01,
	 * cipherText and accNo. Unlike the other calls, the returned PIN is stored through setCiperPin
	 * rather than setProperties.
	 */
	public HisuTSSCAPIResult transCharPinBlockFromSM2ToZPK(String designID,String nodeID,String keyModelID
			            ,String designID01,String nodeID01,String keyModelID01
			            ,String cipherText,String accNo) throws Exception{  
		HisuTSSCAPIResult result=new HisuTSSCAPIResult(); 
		HisuServiceFldPack fldPack=new HisuServiceFldPack();
		String packageBuf=new String();	
		int offset=0;
		packageBuf=new StringBuilder(String.valueOf(packageBuf)).append(appID).toString();
		offset+=appID.length();
		// Fixed nine-character code placed right after appID; offset adds 9 to match its length.
		packageBuf=new StringBuilder(String.valueOf(packageBuf)).append("000018031").toString();
		offset+=9;
		
		// The 8 counts the fields appended below and must change with them.
		packageBuf=new StringBuilder(String.valueOf(packageBuf)).append(fldPack.printCStyle(3,8)).toString();//可变域
		offset+=3;
		
		String tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID,designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);		
		packageBuf=new StringBuilder(String.valueOf(packageBuf)).append(tmpBuf).toString();
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID,nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);		
		packageBuf=new StringBuilder(String.valueOf(packageBuf)).append(tmpBuf).toString();
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);		
		packageBuf=new StringBuilder(String.valueOf(packageBuf)).append(tmpBuf).toString();
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;		
		
		/*
		 * 目的域
		 */
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID01, designID01,designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);		
		packageBuf=new StringBuilder(String.valueOf(packageBuf)).append(tmpBuf).toString();
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID01, nodeID01,nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);		
		packageBuf=new StringBuilder(String.valueOf(packageBuf)).append(tmpBuf).toString();
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID01, keyModelID01,keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);		
		packageBuf=new StringBuilder(String.valueOf(packageBuf)).append(tmpBuf).toString();
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagCipherText, cipherText,cipherText.getBytes(HisuDataCharacterSet.getCharSetName()).length);		
		packageBuf=new StringBuilder(String.valueOf(packageBuf)).append(tmpBuf).toString();
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo, accNo,accNo.getBytes(HisuDataCharacterSet.getCharSetName()).length);		
		packageBuf=new StringBuilder(String.valueOf(packageBuf)).append(tmpBuf).toString();
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		byte [] bitPackageBuf=new byte[packageBuf.getBytes("GBK").length];
		
		System.arraycopy(packageBuf.getBytes("GBK"), 0,bitPackageBuf,0,packageBuf.getBytes("GBK").length);
		
		HisuCommWithHsm comm = null;
		if (loadConfigType == 1) {
			comm = new HisuCommWithHsm(resourceBundle);
		} else if (loadConfigType == 2) {
			comm = new HisuCommWithHsm(this.ip, this.port, this.hsmMsgLen,this.connTimeOut ,this.connNum, this.connType);
		} else if (loadConfigType == 3) {
			comm = new HisuCommWithHsm(this.ipArray, this.portArray, this.hsmMsgLenArray, this.ipArray.length, this.connTimeOut, this.connNum,
					this.connType);
		} else {
			comm = new HisuCommWithHsm(confFile);
		}
		
		MyTcpIPResult ret=comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		
		// A positive code is read as the reply length; any other code leaves the PIN unset.
		if(ret.getRetCode()>0){
			String ciperPin=fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),HisuServiceFldTagDef.conPackFldTagCiperPin);
			result.setCiperPin(ciperPin);
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());			
		return result;
	}
}
