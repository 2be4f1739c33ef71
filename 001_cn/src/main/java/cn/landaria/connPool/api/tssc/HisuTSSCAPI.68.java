package cn.landaria.connPool.api.tssc;

import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.HisuServiceFldTagDef;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.socket.HisuCommWithHsm;
import java.util.ResourceBundle;

/**
 * Each public method builds one text packet and sends it over a new HisuCommWithHsm. The packet
 * holds appID, a 9-character code, a count of the fields that follow, then the tagged fields. The
 * reply is copied into a HisuTSSCAPIResult.
 */
public class HisuTSSCAPI {

	private String confFile;
	private ResourceBundle resourceBundle;
	private String appID;
	/**
	 * With the default 0, every call builds its connection from confFile.
	 */
	private int loadConfigType = 0;
	private String ip;
	private int port;
	private int connTimeOut;
	private int hsmMsgLen;
	/**
	 * connNum and connType are only passed on when loadConfigType is 2 or 3.
	 */
	private int connNum = 10;
	private int connType = 1; 
	/**
	 * ipArray, portArray and hsmMsgLenArray are only used when loadConfigType is 3.
	 */
	private String[] ipArray;
	private int[] portArray;
	private int[] hsmMsgLenArray;


	/**
	 * Sends the source PIN block together with two sets of design, node and key model identifiers,
	 * algID, the two key halves, the PIN format and the account. Returns the PIN block read from
	 * the reply under conPackFldTagDesCiperPin. The field order below is the order on the wire.
	 */
	public HisuTSSCAPIResult transPinBlockFromCFCAToZPK(
			String designID,
			String nodeID,
			String keyModelID,
			String designID01,
            String nodeID01,
            String keyModelID01,
            String algID,
            String keyRight,
            String keyLeft,
            String PINFormat,
            String dstAccount,
            String srcPinBlock) throws Exception {
		
        HisuTSSCAPIResult result = new HisuTSSCAPIResult();
        HisuServiceFldPack fldPack = new HisuServiceFldPack();
        
        String packageBuf = new String();
        
        int offset = 0;
        // appID must be non-null. Appending it succeeds, but length() on the next line throws.
        packageBuf += appID;
        offset += appID.length();
        // This 9-character code is the only part of the packet that differs from
        // transCharPinBlockFromCFCAToZPK, which sends "000080411".
        packageBuf += "000080401";
        // The 12 matches the twelve fields appended below. Adding or removing a field means
        // changing this number too.
        packageBuf += fldPack.printCStyle(3, 12);
        offset += 12;
        // Each field carries its length in bytes of the HisuDataCharacterSet charset, not in
        // characters, e.g. a 16-digit account number gives 16. A null argument throws
        // NullPointerException here, before anything is sent.
        String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID,
                                              designID,
                                              designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        tmpBuf = fldPack.putFldIntoStr("algID", 
                                       algID, 
                                       algID.getBytes(HisuDataCharacterSet.getCharSetName()
                                       ).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        tmpBuf = fldPack.putFldIntoStr("keyRight", 
                                       keyRight, 
                                       keyRight.getBytes(HisuDataCharacterSet.getCharSetName()
                                       ).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        tmpBuf = fldPack.putFldIntoStr("keyLeft", 
                                       keyLeft, 
                                       keyLeft.getBytes(HisuDataCharacterSet.getCharSetName()
                                       ).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        
        tmpBuf = fldPack.putFldIntoStr("PINFormat", 
                                       PINFormat, 
                                       PINFormat.getBytes(HisuDataCharacterSet.getCharSetName()
                                       ).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, 
                                       nodeID, 
                                       nodeID.getBytes(HisuDataCharacterSet.getCharSetName()
                                       ).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, 
                                       keyModelID, 
                                       keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()
                                       ).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID01,
                                       designID01,
                                       designID01.getBytes(HisuDataCharacterSet.getCharSetName()
                                       ).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID01, 
                                       nodeID01, 
                                       nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()
                                       ).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID01, 
                                       keyModelID01, 
                                       keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()
                                       ).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
                
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo,
                                       dstAccount,
                                       dstAccount.getBytes(HisuDataCharacterSet.getCharSetName()
                                       ).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagCiperPin, 
                                       srcPinBlock, 
                                       srcPinBlock.getBytes(HisuDataCharacterSet.getCharSetName()
                                       ).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        
        // The finished packet is encoded with GBK. The field lengths above were counted in the
        // HisuDataCharacterSet charset.
        byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];

        System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, 
                         packageBuf.getBytes("GBK").length);


		
		// loadConfigType picks the constructor: 1 uses resourceBundle, 2 a single ip and port, and
		// 3 the address arrays. Any other value, including the default 0, uses confFile.
		HisuCommWithHsm comm = null;
		if(loadConfigType ==1 ){
			comm = new HisuCommWithHsm(resourceBundle);
		}else if(loadConfigType == 2){
			comm = new HisuCommWithHsm(ip,port,hsmMsgLen,connTimeOut,connNum, connType);
		}else if(loadConfigType == 3){
			// ipArray.length is passed as the address count, so ipArray must be non-null when
			// loadConfigType is 3.
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut,connNum, connType);
		}else{
			comm = new HisuCommWithHsm(confFile);
		}
		// The whole GBK byte array and its length are handed over in one call. Any exception it
		// raises propagates to the caller.
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,bitPackageBuf.length);
		
		// A positive return code is passed on as the reply length when reading the output PIN
		// block. For a zero or negative code the PIN block is never set on the result.
		if(ret.getRetCode()>0){
			String dstPinBlock = fldPack.readFldFromStr(ret.getRetStr(), 
												 ret.getRetCode(),
												 HisuServiceFldTagDef.conPackFldTagDesCiperPin);
			result.setPinBlock(dstPinBlock);
		}
		
		// The return code is copied unchanged, so a successful call leaves a positive value in
		// errCode, not zero.
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
	}

	/**
	 * Builds the same packet as transPinBlockFromCFCAToZPK under a different code and reads the
	 * reply the same way.
	 */
	public HisuTSSCAPIResult transCharPinBlockFromCFCAToZPK(
			String designID,
			String nodeID,
			String keyModelID,
			String designID01,
            String nodeID01,
            String keyModelID01,
            String algID,
            String keyRight,
            String keyLeft,
            String PINFormat,
            String dstAccount,
            String srcPinBlock) throws Exception {
		
        HisuTSSCAPIResult result = new HisuTSSCAPIResult();
        HisuServiceFldPack fldPack = new HisuServiceFldPack();
        
        String packageBuf = new String();
        
        int offset = 0;
        packageBuf += appID;
        offset += appID.length();
        // The fields and their order are the same as in transPinBlockFromCFCAToZPK; only this code
        // differs.
        packageBuf += "000080411";
        packageBuf += fldPack.printCStyle(3, 12);
        offset += 12;
        String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID,
                                              designID,
                                              designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        tmpBuf = fldPack.putFldIntoStr("algID", 
                                       algID, 
                                       algID.getBytes(HisuDataCharacterSet.getCharSetName()
                                       ).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        tmpBuf = fldPack.putFldIntoStr("keyRight", 
                                       keyRight, 
                                       keyRight.getBytes(HisuDataCharacterSet.getCharSetName()
                                       ).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        tmpBuf = fldPack.putFldIntoStr("keyLeft", 
                                       keyLeft, 
                                       keyLeft.getBytes(HisuDataCharacterSet.getCharSetName()
                                       ).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        
        tmpBuf = fldPack.putFldIntoStr("PINFormat", 
                                       PINFormat, 
                                       PINFormat.getBytes(HisuDataCharacterSet.getCharSetName()
                                       ).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, 
                                       nodeID, 
                                       nodeID.getBytes(HisuDataCharacterSet.getCharSetName()
                                       ).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, 
                                       keyModelID, 
                                       keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()
                                       ).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID01,
                                       designID01,
                                       designID01.getBytes(HisuDataCharacterSet.getCharSetName()
                                       ).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID01, 
                                       nodeID01, 
                                       nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()
                                       ).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID01, 
                                       keyModelID01, 
                                       keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()
                                       ).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
                
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo,
                                       dstAccount,
                                       dstAccount.getBytes(HisuDataCharacterSet.getCharSetName()
                                       ).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagCiperPin, 
                                       srcPinBlock, 
                                       srcPinBlock.getBytes(HisuDataCharacterSet.getCharSetName()
                                       ).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        
        byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];

        System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, 
                         packageBuf.getBytes("GBK").length);


		
		HisuCommWithHsm comm = null;
		if(loadConfigType ==1 ){
			comm = new HisuCommWithHsm(resourceBundle);
		}else if(loadConfigType == 2){
			comm = new HisuCommWithHsm(ip,port,hsmMsgLen,connTimeOut,connNum, connType);
		}else if(loadConfigType == 3){
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut,connNum, connType);
		}else{
			comm = new HisuCommWithHsm(confFile);
		}
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,bitPackageBuf.length);
		
		if(ret.getRetCode()>0){
			String dstPinBlock = fldPack.readFldFromStr(ret.getRetStr(), 
												 ret.getRetCode(),
												 HisuServiceFldTagDef.conPackFldTagDesCiperPin);
			result.setPinBlock(dstPinBlock);
		}
		
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
	}

	/**
	 * Sends the encrypted PIN and account, plus the weekPwd fields when weekPwdNum is positive.
	 * The outcome is reported only through errCode and errMsg.
	 */
	public HisuTSSCAPIResult checkWeekPasswdFromPinBlock(
			String designID,
			String nodeID,
			String keyModelID,
			String accNo,
            String ciperPin,
            int    weekPwdNum,
            int    weekPwdLen,
            String weekPwdStr) throws Exception{
		
        HisuTSSCAPIResult result = new HisuTSSCAPIResult();
        HisuServiceFldPack fldPack = new HisuServiceFldPack();
        
        String packageBuf = new String();
        
        int offset = 0;
        
        // Both counts are sent as decimal text, e.g. 4 becomes "4", one byte long.
        String weekPwdNumStr = String.valueOf(weekPwdNum);
        String weekPwdLenStr = String.valueOf(weekPwdLen);
        
        packageBuf += appID;
        offset += appID.length();
        packageBuf += "000080421";
        offset += 9;
        // The count must equal the number of fields that follow. It is 8 when weekPwdLen and
        // weekPwdStr are sent and 6 when they are left out.
        if(weekPwdNum >0){
        	packageBuf += fldPack.printCStyle(3, 8);
        }else{
        	packageBuf += fldPack.printCStyle(3, 6);
        }
        
        offset += 3;
        String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID,
                                              designID,
                                              designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, 
                                       nodeID, 
                                       nodeID.getBytes(HisuDataCharacterSet.getCharSetName()
                                       ).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, 
                                       keyModelID, 
                                       keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()
                                       ).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        
               
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo,
                                       accNo,
                                       accNo.getBytes(HisuDataCharacterSet.getCharSetName()
                                       ).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagCiperPin, 
        							ciperPin, 
        							ciperPin.getBytes(HisuDataCharacterSet.getCharSetName()
        							).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        tmpBuf = fldPack.putFldIntoStr("weekPwdNum", 
				weekPwdNumStr, 
				weekPwdNumStr.getBytes(HisuDataCharacterSet.getCharSetName()
				).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// weekPwdLen and weekPwdStr are sent only for a positive weekPwdNum. When weekPwdNum is
		// zero or negative, weekPwdStr is never read and may be null. A negative count is still
		// sent as text, e.g. -2 goes out as "-2".
		if(weekPwdNum > 0){
	        tmpBuf = fldPack.putFldIntoStr("weekPwdLen", 
        		weekPwdLenStr, 
        		weekPwdLenStr.getBytes(HisuDataCharacterSet.getCharSetName()
        		).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr("weekPwdStr", 
				weekPwdStr, 
				weekPwdStr.getBytes(HisuDataCharacterSet.getCharSetName()
				).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		}
        
        byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];

        System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, 
                         packageBuf.getBytes("GBK").length);


		
		HisuCommWithHsm comm = null;
		if(loadConfigType ==1 ){
			comm = new HisuCommWithHsm(resourceBundle);
		}else if(loadConfigType == 2){
			comm = new HisuCommWithHsm(ip,port,hsmMsgLen,connTimeOut,connNum, connType);
		}else if(loadConfigType == 3){
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut,connNum, connType);
		}else{
			comm = new HisuCommWithHsm(confFile);
		}
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,bitPackageBuf.length);
		
		
		// This request reads no field from the reply. The result carries only the code and the
		// message.
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;

	}
	
}
