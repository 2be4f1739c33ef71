package cn.landaria.connPool.api.tssc;
import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuLog;
import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.HisuServiceFldTagDef;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.socket.HisuCommWithHsm;
import java.util.ResourceBundle;

/**
 * Builds tagged request packets and sends them through HisuCommWithHsm. loadConfigType chooses
 * which of the configuration fields the connection is built from.
 */
public class HisuTSSCAPI {

	private static HisuLog logger = new HisuLog(HisuTSSCAPI.class);
	
	private String confFile;
	private ResourceBundle resourceBundle;
	private String appID;
	private int loadConfigType = 0;
	private String ip;
	private int port;
	private int connTimeOut;
	private int hsmMsgLen;
	/**
	 * Pool size and connection type are passed only for loadConfigType 2 and 3.
	 */
	private int connNum = 10;
	private int connType = 1;
	private String [] ipArray;
	private int [] portArray;
	private int [] hsmMsgLenArray;
	
	public HisuTSSCAPIResult genICCScript(String designID, String nodeID, String keyModelID, String keyIndex, 
			String UDKGene, String SKGene, String ARQC,	String balance) throws Exception {
		
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		
		String strEncMode = new String();
		// The IV is a constant of 16 zero characters sent with every request.
		String IV = new String("0000000000000000");
		
		int bala = 0;
		// Throws NumberFormatException for null, non-numeric or out-of-int-range input, before
		// anything is sent.
		bala = Integer.parseInt(balance);	
		
		// Fixed prefix, then SKGene padded or cut to 4 chars, ARQC to 16, balance zero-padded to
		// 12 digits. For example, SKGene "12", ARQC "1122334455667788" and balance "1500" give
		// "04DA9F790A12  1122334455667788000000001500", which is 42 chars.
		String dataToMAC = String.format("04DA9F790A%-4.4s%-16.16s%012d", SKGene,ARQC,bala);
		logger.debug("dataToMAC = " + "[" + dataToMAC + "]");
		
		String packageBuf = new String();
		int offset = 0;
		
		// appID must be non-null. Its length is counted in chars, unlike the fields, which are
		// counted in bytes.
		packageBuf += appID;
		offset += appID.length();
		
		// A fixed 9-char header follows appID, matching the offset step of 9.
		packageBuf += "000019041";
		offset += 9;
		
		// The second argument equals the number of fields appended below (nine here), and offset
		// advances by 3 for it. Adding or dropping a field means changing this count as well.
		packageBuf += fldPack.printCStyle(3, 9);
		offset += 3;
		
		String tmpBuf = new String();
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, 
		 designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, 
		 nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, 
		 keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex, 
		 keyIndex, keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagUDKGene, 
		 UDKGene, UDKGene.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagSKGene, 
		 SKGene, SKGene.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		strEncMode = fldPack.printCStyle(1, 0);
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagEncMode, 
		 strEncMode, strEncMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagIV, 
		 IV, IV.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDataToMAC, 
		 dataToMAC, dataToMAC.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// The packet bytes are produced with GBK, while the field lengths above are measured with
		// HisuDataCharacterSet's charset.
		byte [] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0,
	            packageBuf.getBytes("GBK").length);
		
		// A new connection object is built on every call. Types 1, 2 and 3 pick the bundle,
		// single-host and multi-host constructors. Any other value, including the default 0, falls
		// back to confFile.
		HisuCommWithHsm comm = null;
		if (loadConfigType == 1) {
			comm = new HisuCommWithHsm(resourceBundle);
		} else if (loadConfigType == 2) {
			comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, 
		     connNum, connType);
		} else if (loadConfigType == 3) {
			// The host count is taken from ipArray's length.
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, 
		     ipArray.length, connTimeOut, connNum, connType);
		} else {
			comm = new HisuCommWithHsm(confFile);
		}
		
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		// A positive return code is used as the response length for the field lookup. A zero or
		// negative code leaves the script unset.
		if (ret.getRetCode() > 0) {
			String MAC = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), 
			 HisuServiceFldTagDef.conPackFldTagMAC);
			// The balance again uses 12 digits, and only the first 8 chars of the MAC are kept,
			// space-padded if shorter. With bala 1500 and MAC "A1B2C3D4E5", the tail is
			// "000000001500A1B2C3D400".
			String iccScript = String.format("72199F180400000001861004DA9F790A%012d%-8.8s00", 
			 bala, MAC);
			result.setIccScript(iccScript);
		}
		
		// The raw return code is copied even on success, so callers see a positive value there
		// rather than zero.
		result.setErrCode(ret.getRetCode());	
		result.setErrMsg(ret.getRetErrMsg());	
		
		return result;
	}
	
	
	/**
	 * @param appFlag index (0 to 4) of the tag written into the script; for 3 the balance is taken as 0
	 */
	public HisuTSSCAPIResult genICCScript(String designID, String nodeID, String keyModelID, String keyIndex, int appFlag,
			String UDKGene, String SKGene, String ARQC,	String balance) throws Exception {
		
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		
		String strEncMode = new String();
		String IV = new String("0000000000000000");
		
		int bala = 0;
		// Only 3 skips parsing, so balance may then be null or non-numeric. A value outside 0 to 4
		// leaves bala at 0 and then fails at the appParam lookup with
		// ArrayIndexOutOfBoundsException.
		switch (appFlag) {
		case 0:
		case 1: 
		case 2: 
		case 4: 
			bala = Integer.parseInt(balance);
			break;
		case 3: 
			bala = 0;
			break;
		}
		
		// Indexed by appFlag. Flags 0 and 3 both map to "9F77", so they differ only in the balance
		// written.
		String [] appParam = {"9F77","9F78","9F6D","9F77","9F79"};
		
		String dataToMAC = new String();
		// Same layout as the single-tag variant, with the tag taken from appParam. appFlag 2
		// starts the string with "04DA9F6D0A".
		dataToMAC = String.format("04DA%s0A%-4.4s%-16.16s%012d", appParam[appFlag], SKGene, ARQC, bala);
		
		logger.debug("dataToMAC = " + "[" + dataToMAC + "]");
		
		String packageBuf = new String();
		int offset = 0;
		
		packageBuf += appID;
		offset += appID.length();
		
		packageBuf += "000019041";
		offset += 9;
		
		packageBuf += fldPack.printCStyle(3, 9);
		offset += 3;
		
		String tmpBuf = new String();
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, 
		 designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		 
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, 
		 nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
	
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, 
		 keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex, 
		 keyIndex, keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagUDKGene, 
		 UDKGene, UDKGene.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagSKGene, 
		 SKGene, SKGene.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		strEncMode = fldPack.printCStyle(1, 0);
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagEncMode, 
		 strEncMode, strEncMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagIV, 
		 IV, IV.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDataToMAC, 
		 dataToMAC, dataToMAC.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		byte [] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0,
	            packageBuf.getBytes("GBK").length);
	
		HisuCommWithHsm comm = null;
		if (loadConfigType == 1) {
			comm = new HisuCommWithHsm(resourceBundle);
		} else if (loadConfigType == 2) {
			comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, 
		     connNum, connType);
		} else if (loadConfigType == 3) {
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, 
		     ipArray.length, connTimeOut, connNum, connType);
		} else {
			comm = new HisuCommWithHsm(confFile);
		}
	
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		if (ret.getRetCode() > 0) {
			String MAC = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), 
			 HisuServiceFldTagDef.conPackFldTagMAC);
			String iccScript = String.format("72199F180400000001861004DA%s0A%012d%-8.8s00", 
			 appParam[appFlag], bala, MAC);
			logger.debug("iccScript = " + "[" + iccScript + "]");
			result.setIccScript(iccScript);
		}
		
		result.setErrCode(ret.getRetCode());	
		result.setErrMsg(ret.getRetErrMsg());	
		
		return result;
	}
	
	@Deprecated
	public HisuTSSCAPIResult HisuCheckICCardVerifyValue(String designID, String nodeID, String keyModelID, 
			String keyIndex, String accNo, String certExpires, String serviceCode, 
			String cardVerifyValue) throws Exception {
		
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		
		String packageBuf = new String();
		int offset = 0;
		
		packageBuf += appID;
		offset += appID.length();
		
		packageBuf += "000004161";
		offset += 9;
		
		// Eight fields follow this count, so the value must stay in step with them.
		packageBuf += fldPack.printCStyle(3, 8);
		offset += 3;
		
		String tmpBuf = new String();
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, 
		 designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, 
		 nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, 
		 keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex, 
		 keyIndex, keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo, 
		 accNo, accNo.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagCertExpires, 
		 certExpires, certExpires.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagServiceCode, 
		 serviceCode, serviceCode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// This field's tag is a literal string, not a HisuServiceFldTagDef constant.
		tmpBuf = fldPack.putFldIntoStr("CardVerifyValue", 
		 cardVerifyValue, cardVerifyValue.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		byte [] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0,
	            packageBuf.getBytes("GBK").length);
		
		HisuCommWithHsm comm = null;
		if (loadConfigType == 1) {
			comm = new HisuCommWithHsm(resourceBundle);
		} else if (loadConfigType == 2) {
			comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
		} else if (loadConfigType == 3) {
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, 
		     connNum, connType);
		} else {
			comm = new HisuCommWithHsm(confFile);
		}
		
		// No script is built here; only the return code and message reach the caller.
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		
		result.setErrCode(ret.getRetCode());	
		result.setErrMsg(ret.getRetErrMsg());	
		
		return result;
	}
	
}
