package cn.landaria.connPool.api.tssc;
import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.HisuServiceFldTagDef;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.socket.HisuCommWithHsm;
import java.util.ResourceBundle;

/**
 * Builds request packets and sends them through HisuCommWithHsm. Each packet is appID, a
 * 9-character service code, a 3-character field count and then tagged fields. Every method repeats
 * this layout, so keep them in step when one changes.
 */
public class HisuTSSCAPI {

	private String confFile;
	private ResourceBundle resourceBundle;

	private String appID;

	/**
	 * 0 is not matched by any branch, so by default confFile is used.
	 */
	private int loadConfigType = 0;

	//2种读取方式
	private String ip;
	private int port;
	private int connTimeOut;
	private int hsmMsgLen ;

	//连接池属性
	private int connNum = 10;
	/**
	 * connNum and connType are passed only when loadConfigType is 2 or 3.
	 */
	private int connType = 1;

	//3种读取方式
	private String[] ipArray;
	/**
	 * These arrays are read only when loadConfigType is 3, and ipArray must then be non-null.
	 */
	private int[] portArray;
	private int[] hsmMsgLenArray;

	/**
	 * Sends service 000080011 with the batch number, nodeModelID and the two sets of design, node
	 * and key model IDs. It returns keyValue and checkValue from the response when the return code
	 * is positive.
	 */
	public HisuTSSCAPIResult createKeyInstanceWithBatchNoThenExpZMKByZMK(String batchNo, String designID, String nodeID,
			String keyModelID,
			String nodeModelID, String designID01, String nodeID01, String keyModelID01) throws Exception {

		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		// Any null argument throws NullPointerException at its getBytes call, before anything is
		// sent.
		HisuServiceFldPack fldPack = new HisuServiceFldPack();

		//组包
		String packageBuf = new String();
		//第一步  写应用ID和9个字节的服务代码
		int offset = 0;
		// appID must be non-null. A null would be appended as "null" and then throw at
		// appID.length().
		packageBuf += appID;
		offset += appID.length();
		// The service code must stay exactly 9 characters, matching the 9 added to offset.
		packageBuf += "000080011";
		offset += 9;

		//第二步  写入微服务体域中的个数
		packageBuf += fldPack.printCStyle(3, 8);
		offset += 3;

		//第三步    写微服务体域
		String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagBatchNo,
				batchNo,
				batchNo.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		// The length given to putFldIntoStr is the value's byte count, not its char count. For
		// example, two Chinese characters are 2 chars but 4 bytes in GBK.
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID,
				designID,
				designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID,
				nodeID,
				nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID,
				keyModelID,
				keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeModelID,
				nodeModelID,
				nodeModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID01,
				designID01,
				designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID01,
				nodeID01,
				nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID01,
				keyModelID01,
				keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		//与HSM进行通讯
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);

		HisuCommWithHsm comm = null;

		// loadConfigType picks the connection source: 1 uses resourceBundle, 2 a single ip and
		// port, and 3 the arrays with ipArray.length as the host count. Any other value, including
		// the default 0, uses confFile. A new HisuCommWithHsm is built on every call.
		if (loadConfigType == 1) {
			comm = new HisuCommWithHsm(resourceBundle);
		} else if (loadConfigType == 2) {
			comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
		} else if (loadConfigType == 3) {
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum,
					connType);
		} else {
			comm = new HisuCommWithHsm(confFile);
		}

		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		// A positive return code is passed as the response length to readFldFromStr. On zero or a
		// negative code, keyValue and checkValue stay unset and only errCode and errMsg are
		// filled.
		if (ret.getRetCode() > 0) {
			String keyValue = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(),
					HisuServiceFldTagDef.conPackFldTagKeyValue);
			result.setKeyValue(keyValue);
			String checkValue = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(),
					HisuServiceFldTagDef.conPackFldTagCheckValue);
			result.setCheckValue(checkValue);
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());

		return result;
	}

	/**
	 * Sends service 000080021 with the same eight fields plus keyValue and checkValue. The result
	 * carries only errCode and errMsg.
	 */
	public HisuTSSCAPIResult createKeyInstanceWithBatchNoThenStoreZMKByZMK(String batchNo, String designID,
			String nodeID,
			String keyModelID,
			String nodeModelID, String designID01, String nodeID01, String keyModelID01,
			String keyValue, String checkValue) throws Exception {

		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();

		//组包
		String packageBuf = new String();
		//第一步  写应用ID和9个字节的服务代码
		int offset = 0;
		packageBuf += appID;
		offset += appID.length();
		packageBuf += "000080021";
		offset += 9;

		//第二步  写入微服务体域中的个数
		packageBuf += fldPack.printCStyle(3, 10);
		offset += 3;

		//第三步    写微服务体域
		String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagBatchNo,
				batchNo,
				batchNo.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID,
				designID,
				designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID,
				nodeID,
				nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID,
				keyModelID,
				keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeModelID,
				nodeModelID,
				nodeModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID01,
				designID01,
				designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID01,
				nodeID01,
				nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID01,
				keyModelID01,
				keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyValue,
				keyValue,
				keyValue.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagCheckValue,
				checkValue,
				checkValue.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		//与HSM进行通讯
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);

		HisuCommWithHsm comm = null;

		if (loadConfigType == 1) {
			comm = new HisuCommWithHsm(resourceBundle);
		} else if (loadConfigType == 2) {
			comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
		} else if (loadConfigType == 3) {
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum,
					connType);
		} else {
			comm = new HisuCommWithHsm(confFile);
		}

		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);

		// Only the return code and message are reported; the response body is not read.
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}

	/**
	 * Sends service 000011811 with two sets of design, node and key model IDs. The response is
	 * handled as in createKeyInstanceWithBatchNoThenExpZMKByZMK.
	 */
	public HisuTSSCAPIResult tsscGenKey(String designID, String nodeID, String keyModelID, String designID01,
			String nodeID01, String keyModelID01) throws Exception {

		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();

		//组包
		String packageBuf = new String();
		//第一步  写应用ID和9个字节的服务代码
		int offset = 0;
		packageBuf += appID;
		offset += appID.length();
		packageBuf += "000011811";
		offset += 9;

		//第二步  写入微服务体域中的个数
		packageBuf += fldPack.printCStyle(3, 6);
		offset += 3;

		//第三步    写微服务体域
		String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID,
				designID,
				designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID,
				nodeID,
				nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID,
				keyModelID,
				keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID01,
				designID01,
				designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID01,
				nodeID01,
				nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID01,
				keyModelID01,
				keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		//与HSM进行通讯
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);

		HisuCommWithHsm comm = null;

		if (loadConfigType == 1) {
			comm = new HisuCommWithHsm(resourceBundle);
		} else if (loadConfigType == 2) {
			comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
		} else if (loadConfigType == 3) {
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum,
					connType);
		} else {
			comm = new HisuCommWithHsm(confFile);
		}

		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);

		// Same rule as the ZMK export call: fields are read only when the return code is positive.
		if (ret.getRetCode() > 0) {
			String keyValue = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(),
					HisuServiceFldTagDef.conPackFldTagKeyValue);
			result.setKeyValue(keyValue);

			String checkValue = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(),
					HisuServiceFldTagDef.conPackFldTagCheckValue);
			result.setCheckValue(checkValue);
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());

		return result;
	}

	/**
	 * Sends service 000011821 with the six fields of tsscGenKey plus keyValue and checkValue. Only
	 * errCode and errMsg are returned.
	 */
	public HisuTSSCAPIResult tsscStoreKey(String designID, String nodeID, String keyModelID,
			String designID01, String nodeID01, String keyModelID01,
			String keyValue, String checkValue) throws Exception {

		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();

		//组包
		String packageBuf = new String();
		//第一步  写应用ID和9个字节的服务代码
		int offset = 0;
		packageBuf += appID;
		offset += appID.length();
		packageBuf += "000011821";
		offset += 9;

		//第二步  写入微服务体域中的个数
		packageBuf += fldPack.printCStyle(3, 8);
		offset += 3;

		//第三步    写微服务体域
		String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID,
				designID,
				designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID,
				nodeID,
				nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID,
				keyModelID,
				keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID01,
				designID01,
				designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID01,
				nodeID01,
				nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID01,
				keyModelID01,
				keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyValue,
				keyValue,
				keyValue.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagCheckValue,
				checkValue,
				checkValue.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		//与HSM进行通讯
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);

		HisuCommWithHsm comm = null;

		if (loadConfigType == 1) {
			comm = new HisuCommWithHsm(resourceBundle);
		} else if (loadConfigType == 2) {
			comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
		} else if (loadConfigType == 3) {
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum,
					connType);
		} else {
			comm = new HisuCommWithHsm(confFile);
		}

		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);

		// As in the other store call, the response body is not read.
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());

		return result;

	}

}
