package cn.landaria.connPool.api.tssc;
import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.HisuServiceFldTagDef;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.socket.HisuCommWithHsm;
import java.util.ResourceBundle;

/**
 * Each call builds one request as appID, a 9-character transaction code, a 3-character field
 * count, then tag-length-value fields. It opens a new HisuCommWithHsm from the fields below and
 * copies the return code and message into the result.
 */
public class HisuTSSCAPI {
	private String confFile; //加密机地址和密钥参数的配置文件
	private ResourceBundle resourceBundle;
	private String appID;
	private int loadConfigType = 0; //1:使用资源包 2:单地址 3:多地址 其他:使用配置文件
	private String ip;
	private int port;
	private int connTimeOut;
	private int hsmMsgLen;
	/**
	 * Used only when loadConfigType is 2 or 3.
	 */
	private int connNum = 10;
	private int connType = 1;
	private String[] ipArray; //多地址
	private int[] portArray;
	private int[] hsmMsgLenArray;
	
	public HisuTSSCAPIResult verifyTC(String designID, String nodeID, String keyModelID, String keyIndex, 
			String UDKGene, String SKGene, String dataToTC, String TC) throws Exception {
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		
		//转报文
		String packageBuf = new String();
		int offset = 0;
		
		// The header is appID, then the code, then the count. For example, a 4-character appID
		// gives 4 + 9 + 3 = 16 characters before the first field. appID must be set, because the
		// length call throws on null.
		packageBuf += appID;
		offset += appID.length();
		packageBuf += "000019011"; //9位交易码
		offset += 9;
		// The 8 equals the number of fields appended below. Methods with 5 or 10 fields pass 5 or
		// 10, so change this count whenever a field is added or removed.
		packageBuf += fldPack.printCStyle(3, 8);
		offset += 3;
		
		String tmpBuf;
		//TL+V
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, 
				designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, 
				nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, 
				keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex, keyIndex, 
				keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagUDKGene, UDKGene, 
				UDKGene.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagSKGene, SKGene, 
				SKGene.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDataToTC, dataToTC, 
				dataToTC.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagTC, TC, 
				TC.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//转为GBK字节后与加密机通信
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, 
				packageBuf.getBytes("GBK").length);
		
		// Type 1 builds from the resource bundle, 2 from one address, and 3 from the address
		// arrays. Any other value, including the default 0, uses confFile. Only types 2 and 3 use
		// connTimeOut, connNum and connType.
		HisuCommWithHsm comm = null;
		if(loadConfigType == 1) {
			comm = new HisuCommWithHsm(resourceBundle);
		}
		else if(loadConfigType == 2) {
			comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
		}
		else if(loadConfigType == 3) {
			// The address count is taken from ipArray.length, so ipArray must be set before a type
			// 3 call.
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum, connType);
		}
		else {
			comm = new HisuCommWithHsm(confFile);
		}
		// The return code is copied unchanged, so callers see whatever sign and value the device
		// exchange produced.
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		
		// Only the status is returned, and no reply fields are read for this transaction.
		return result;
	}
	
	public HisuTSSCAPIResult verifyTCForSZYH(String designID, String nodeID, String keyModelID, String keyIndex, 
			String UDKGene, String SKGene, String dataToTC, String TC) throws Exception {
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		
		//转报文
		String packageBuf = new String();
		int offset = 0;
		
		packageBuf += appID;
		offset += appID.length();
		// This request carries the same eight fields in the same order as verifyTC. Only the
		// transaction code differs.
		packageBuf += "000080211"; //9位交易码
		offset += 9;
		packageBuf += fldPack.printCStyle(3, 8);
		offset += 3;
		
		String tmpBuf;
		//TL+V
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, 
				designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, 
				nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, 
				keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex, keyIndex, 
				keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagUDKGene, UDKGene, 
				UDKGene.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagSKGene, SKGene, 
				SKGene.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDataToTC, dataToTC, 
				dataToTC.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagTC, TC, 
				TC.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//转为GBK字节后与加密机通信
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, 
				packageBuf.getBytes("GBK").length);
		
		HisuCommWithHsm comm = null;
		if(loadConfigType == 1) {
			comm = new HisuCommWithHsm(resourceBundle);
		}
		else if(loadConfigType == 2) {
			comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
		}
		else if(loadConfigType == 3) {
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum, connType);
		}
		else {
			comm = new HisuCommWithHsm(confFile);
		}
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
	}
	
	/**
	 * 深圳银行业计算密码密钥-加密pin
	 * */
	public HisuTSSCAPIResult calculateSZBANKPinByPVK(String designID, String nodeID, String keyModelID, 
			String accNo, String plainPin) throws Exception {
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		
		//转报文
		String packageBuf = new String();
		int offset = 0;
		
		packageBuf += appID;
		offset += appID.length();
		packageBuf += "000080151"; //9位交易码
		offset += 9;
		// Five fields follow, and the count must match them.
		packageBuf += fldPack.printCStyle(3, 5);
		offset += 3;
		
		String tmpBuf;
		//TL+V
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, 
				designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, 
				nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, 
				keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo, accNo, 
				accNo.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagPlainPin, plainPin, 
				plainPin.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//转为GBK字节后与加密机通信
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, 
				packageBuf.getBytes("GBK").length);
		
		HisuCommWithHsm comm = null;
		if(loadConfigType == 1) {
			comm = new HisuCommWithHsm(resourceBundle);
		}
		else if(loadConfigType == 2) {
			comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
		}
		else if(loadConfigType == 3) {
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum, connType);
		}
		else {
			comm = new HisuCommWithHsm(confFile);
		}
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		result.setErrCode(ret.getRetCode());
		// A positive return code is passed to readFldFromStr as the reply length, so reply fields
		// are parsed only in that case. A zero or negative code leaves pinOffset unset, but
		// errCode and errMsg are still copied.
		if(ret.getRetCode() > 0) {
			//errcode>0
			String pinOffset = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), 
					HisuServiceFldTagDef.conPackFldTagPinOffset);
			result.setProperties("pinOffset", pinOffset);
		}
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
	}
	
	
	/**
	 * 主机口令数据重新加密
	 * */
	public HisuTSSCAPIResult calculateSZBANKHostPin(String dstAlgMode, String designID, String nodeID, String keyModelID,
			String designID01, String nodeID01, String keyModelID01, String accNo, String cipherPin,
			String encMode) throws Exception {
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		
		//转报文
		String packageBuf = new String();
		int offset = 0;
		
		packageBuf += appID;
		offset += appID.length();
		packageBuf += "000080191"; //9位交易码
		offset += 9;
		// Ten fields follow, with dstAlgMode first, and the count must match them.
		packageBuf += fldPack.printCStyle(3, 10);
		offset += 3;
		
		String tmpBuf;
		//TL+V
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDstAlgMode, dstAlgMode, 
				dstAlgMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, 
				designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, 
				nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, 
				keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID01, designID01, 
				designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID01, nodeID01, 
				nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID01, keyModelID01, 
				keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo, accNo, 
				accNo.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagCiperPin, cipherPin, 
				cipherPin.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagEncMode, encMode, 
				encMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//转为GBK字节后与加密机通信
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, 
				packageBuf.getBytes("GBK").length);
		
		HisuCommWithHsm comm = null;
		if(loadConfigType == 1) {
			comm = new HisuCommWithHsm(resourceBundle);
		}
		else if(loadConfigType == 2) {
			comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
		}
		else if(loadConfigType == 3) {
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum, connType);
		}
		else {
			comm = new HisuCommWithHsm(confFile);
		}
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		result.setErrCode(ret.getRetCode());
		// Reply fields are read only on a positive return code, which also serves as the length of
		// the reply string.
		if(ret.getRetCode() > 0) {
			//errcode>0
			if(dstAlgMode.equals("1")) {
				result.setProperties("oldPin", null); //dstAlgMode为1时不返回oldPin
			}
			else {
				String oldPin = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), 
						HisuServiceFldTagDef.conPackFldTagOldPin);
				result.setProperties("oldPin", oldPin);
			}
			String newPin = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), 
					HisuServiceFldTagDef.conPackFldTagNewPin);
			result.setProperties("newPin", newPin);
		}
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
	}
	
}
