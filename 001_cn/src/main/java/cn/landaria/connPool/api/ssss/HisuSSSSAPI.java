/*
 * Wraps five HSM key services behind methods that each build a request string from the caller's
 * identifiers, send it through a HisuCommWithHsm created for that call, and copy the reply into a
 * new HisuTSSCAPIResult. Which HisuCommWithHsm constructor each call uses depends on
 * loadConfigType, which only the constructors set. No field changes after construction, so the
 * request methods can be called in any order. Three methods (applyKeyByZMK, applyZMKByZMK,
 * createKeyInstanceWithBatchNoThenExpZMKByZMK) read key and check-value fields from a successful
 * reply. The other two (storeKeyByZMK, createKeyInstanceWithBatchNoThenStoreZMKByZMK) return only
 * the code and message.
 */
package cn.landaria.connPool.api.ssss;

import cn.landaria.connPool.api.tssc.HisuTSSCAPIResult;
import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuLog;
import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.HisuServiceFldTagDef;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.socket.HisuCommWithHsm;

import java.util.ResourceBundle;

/**
 * Client for key operations on the HSM. Each request method builds one text packet: appID, a
 * 9-character service code, a 3-character field count, then tagged fields from HisuServiceFldPack.
 * It sends the packet through HisuCommWithHsm and copies the outcome into a HisuTSSCAPIResult.
 */
public class HisuSSSSAPI {

	private static HisuLog logger = new HisuLog(HisuSSSSAPI.class);
	/**
	 * Used only when loadConfigType is 0; the ResourceBundle constructor leaves it null.
	 */
	private String confFile;
	/**
	 * Written at the start of every packet. If it is null, the request methods append the text
	 * "null" and then throw NullPointerException at appID.length(), before anything is sent.
	 */
	private String appID;
	private ResourceBundle resourceBundle;
	//0:按confFile加载; 1:按resourceBundle加载
	private int loadConfigType = 0;

	/**
	 * Leaves loadConfigType at 0 and resourceBundle null, so every request builds HisuCommWithHsm
	 * from confFile.
	 */
	public HisuSSSSAPI (String confFile, String appID) {
		this.confFile = confFile;
		this.appID = appID;
	}

	/**
	 * Mode 1: every request method hands this bundle to a new HisuCommWithHsm, so it holds the
	 * connection settings for all calls.
	 */
	public HisuSSSSAPI (ResourceBundle resourceBundle, String appID) {
		this.resourceBundle = resourceBundle;
		// The request methods test for exactly 1, so this value alone selects the bundle-based
		// HisuCommWithHsm constructor.
		loadConfigType = 1;
		this.appID = appID;
	}


	/**
	 * 
	 * @param designID 设计方ID
	 * @param nodeID 参与方ID
	 * @param keyModelID 密钥模ID
	 * @param nodeID01 参与方1ID
	 * @param keyModelID01 参与方密钥模ID
	 * @throws Exception
	 */
	public HisuTSSCAPIResult applyKeyByZMK(String designID, String nodeID, String keyModelID, String nodeID01, String keyModelID01) throws Exception {
		// A fresh result and field packer are made per call, so no packing state carries over
		// between requests.
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();

		//组业务特征
		String packageBuf = new String();
		int offset = 0;
		// The packet starts with appID, then the service code. For example, with appID "APP1" the
		// packet begins "APP1000011041", and the field count follows at character 14.
		packageBuf += appID;
		offset += appID.length();
		// Fixed service code for this request, sent as given. It must stay exactly 9 characters,
		// because the field count and tags are expected right after it.
		packageBuf += "000011041";
		offset += 9;

		//将域个数转换为字符串
		packageBuf += fldPack.printCStyle(3, 5);
		// The count 5 matches the five putFldIntoStr calls below (designID, nodeID, keyModelID,
		// nodeID01, keyModelID01). Adding or removing a field means changing this number as well.
		offset += 3;

		//设计方代码
		String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		// The length passed to putFldIntoStr is the value's byte count in HisuDataCharacterSet's
		// charset, not its character count, so a multi-byte character adds more than 1. A null
		// argument throws NullPointerException here, before any connection is made.
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		//参与方代码
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		//密钥模代码
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		//参与方代码
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID01, nodeID01, nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		//密钥模代码
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID01, keyModelID01, keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//开始与加密机交互
		HisuCommWithHsm comm = loadConfigType == 1 ? new HisuCommWithHsm(resourceBundle) : new HisuCommWithHsm(confFile);
		// Each call builds its own HisuCommWithHsm with the settings chosen at construction, then
		// sends the whole packet string.
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLen(packageBuf);	
		//返回数据
		if (ret.getRetCode() > 0) {
			// Only a positive return code counts as success. That code is also passed to
			// readFldFromStr along with the reply string. On zero or a negative code, keyValue and
			// checkValue in the result stay unset.
			String keyValue = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagKeyValue);
			result.setKeyValue(keyValue);
			String checkValue = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagCheckValue);
			result.setCheckValue(checkValue);
		}
		// The code and message are copied whether or not the call succeeded, so callers must check
		// errCode before trusting the key fields.
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
	}
	
	/**
	 * 
	 * @param designID 设计方代码
	 * @param nodeID 参与方代码
	 * @param keyModelID 密钥模代码
	 * @throws Exception 
	 */
	public HisuTSSCAPIResult applyZMKByZMK(String designID, String nodeID, String keyModelID) throws Exception {
		// Same flow as applyKeyByZMK, but with only one designer/node/key-model triple and a
		// different service code.
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();

		//组业务特征
		String packageBuf = new String();
		int offset = 0;
		packageBuf += appID;
		offset += appID.length();
		// Service code for this request; it keeps the 9-character width the packet layout depends
		// on.
		packageBuf += "000011021";
		offset += 9;

		//将域个数转换为字符串
		packageBuf += fldPack.printCStyle(3, 3);
		// Three fields follow (designID, nodeID, keyModelID), so the count is 3.
		offset += 3;

		//设计方代码
		String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		//参与方代码
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		//密钥模代码
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//开始与加密机交互
		HisuCommWithHsm comm = loadConfigType == 1 ? new HisuCommWithHsm(resourceBundle) : new HisuCommWithHsm(confFile);
		// The reply is sent back through the same send method as the other requests, with a
		// connection built for this call only.
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLen(packageBuf);
		//返回数据
		if (ret.getRetCode() > 0) {
			// As in applyKeyByZMK, the key and check value are read only when the return code is
			// positive.
			String keyValue = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagKeyValue);
			result.setKeyValue(keyValue);
			String checkValue = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagCheckValue);
			result.setCheckValue(checkValue);
		}
		// Set on every path, including failures where no fields were read.
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		
		
		return result;
	}
	
	/**
	 * 
	 * @param designID 设计方代码
	 * @param nodeID 参与方代码
	 * @param keyModelID 密钥模代码
	 * @param designID01 设计方1代码
	 * @param nodeID01 参与方1代码
	 * @param keyModelID01 密钥模1代码
	 * @param keyValue 加密后密钥
	 * @param checkValue 校验值
	 * @throws Exception
	 */
	public HisuTSSCAPIResult storeKeyByZMK(String designID, String nodeID, String keyModelID, String designID01, String nodeID01, String keyModelID01, String keyValue, String checkValue) throws Exception {
		// Sends a key and its check value to the HSM together with two sets of designer, node and
		// key-model identifiers. No data fields are read back.
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();

		//组业务特征
		String packageBuf = new String();
		int offset = 0;
		packageBuf += appID;
		offset += appID.length();
		// Service code for the store request; fixed at 9 characters like the others.
		packageBuf += "000011061";
		offset += 9;

		//将域个数转换为字符串
		packageBuf += fldPack.printCStyle(3, 8);
		// The count of 8 set just above covers six identifier fields plus keyValue and checkValue,
		// in the order appended below. The count and the appends must stay in step.
		offset += 3;

		//设计方代码
		String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		//参与方代码
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		//密钥模代码
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		//设计方1代码
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID01, designID01, designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//参与方代码
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID01, nodeID01, nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//密钥模代码
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID01, keyModelID01, keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//密钥
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyValue, keyValue, keyValue.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		// keyValue is sent as given, and its length is measured in charset bytes like every other
		// field. A null keyValue or checkValue throws NullPointerException before sending.
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//密钥校验值
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagCheckValue, checkValue, checkValue.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//开始与加密机交互
		HisuCommWithHsm comm = loadConfigType == 1 ? new HisuCommWithHsm(resourceBundle) : new HisuCommWithHsm(confFile);
		// The reply string is not parsed here. Only the return code and message reach the caller,
		// so a positive errCode is the only sign that the store succeeded.
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLen(packageBuf);
		//返回数据
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());

		return result;
	}

	/**
	 * Sends a batch number first, then the first designer/node/key-model triple, a node model ID,
	 * and the second triple: eight fields in all. On a positive return code, the returned key and
	 * check value are read into the result.
	 */
	public HisuTSSCAPIResult createKeyInstanceWithBatchNoThenExpZMKByZMK(String batchNo, String designID, String nodeID, String keyModelID, String nodeModelID, String designID01, String nodeID01, String keyModelID01) throws Exception {
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();

		//组业务特征
		String packageBuf = new String();
		int offset = 0;
		packageBuf += appID;
		offset += appID.length();
		// Service code for this batch request; it keeps the fixed 9-character width.
		packageBuf += "000080011";
		offset += 9;

		//将域个数转换为字符串
		packageBuf += fldPack.printCStyle(3, 8);
		// Eight fields: batchNo, designID, nodeID, keyModelID, nodeModelID, designID01, nodeID01,
		// keyModelID01.
		offset += 3;
		
		//批次号
		String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagBatchNo, batchNo, batchNo.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		// batchNo is the first tagged field in this request, ahead of the identifiers.
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//设计方代码
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		//参与方代码
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		//密钥模代码
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		//参与方模版
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeModelID, nodeModelID, nodeModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		// nodeModelID appears only in the two batch requests. It sits between the first key-model
		// ID and the second designer ID.
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//设计方1代码
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID01, designID01, designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//参与方代码
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID01, nodeID01, nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//密钥模代码
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID01, keyModelID01, keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//开始与加密机交互
		HisuCommWithHsm comm = loadConfigType == 1 ? new HisuCommWithHsm(resourceBundle) : new HisuCommWithHsm(confFile);
		// Sent through the same send method as the other requests, on a connection built for this
		// call.
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLen(packageBuf);	
		//返回数据
		if (ret.getRetCode() > 0) {
			// Read only when the return code is positive; otherwise the result holds just the code
			// and message.
			String keyValue = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagKeyValue);
			result.setKeyValue(keyValue);
			String checkValue = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagCheckValue);
			result.setCheckValue(checkValue);
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}
	
	/**
	 * Carries the same eight fields as the batch export request plus keyValue and checkValue, ten
	 * in all. Like storeKeyByZMK, it returns only the code and message.
	 */
	public HisuTSSCAPIResult createKeyInstanceWithBatchNoThenStoreZMKByZMK(String batchNo, String designID, String nodeID, String keyModelID, String nodeModelID, String designID01, String nodeID01, String keyModelID01, String keyValue, String checkValue) throws Exception {
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();

		//组业务特征
		String packageBuf = new String();
		int offset = 0;
		packageBuf += appID;
		offset += appID.length();
		// Service code for the batch store request, fixed at 9 characters.
		packageBuf += "000080021";
		offset += 9;

		//将域个数转换为字符串
		packageBuf += fldPack.printCStyle(3, 10);
		// Ten fields: the eight from the batch export request, then keyValue and checkValue, in
		// that order.
		offset += 3;
		
		//批次号
		String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagBatchNo, batchNo, batchNo.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//设计方代码
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		//参与方代码
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		//密钥模代码
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		//参与方模版
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeModelID, nodeModelID, nodeModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//设计方1代码
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID01, designID01, designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//参与方代码
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID01, nodeID01, nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//密钥模代码
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID01, keyModelID01, keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//密钥
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyValue, keyValue, keyValue.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		// The key and its check value come last, after all identifier fields.
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//密钥校验值
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagCheckValue, checkValue, checkValue.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//开始与加密机交互
		HisuCommWithHsm comm = loadConfigType == 1 ? new HisuCommWithHsm(resourceBundle) : new HisuCommWithHsm(confFile);
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLen(packageBuf);	
		// No reply fields are parsed. The caller judges the outcome from errCode and errMsg alone.
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}
	
	public static void main(String []args)
	{
	}
}
