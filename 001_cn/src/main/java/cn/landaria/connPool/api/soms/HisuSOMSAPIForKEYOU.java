/*
 * Builds IC-card key and certificate data and runs keyed encrypt, decrypt and re-encrypt calls,
 * all by calling HisuSOMSAPIForDP. That object is created fresh inside every public method from
 * this object's connection fields (serverIP, serverPort, timeOut, hsmMsgLen, connNum, connType,
 * appID), so those fields are the only state the methods share. The two UnionReqSecuFileFromKMS
 * overloads run the RSA path and the two HisuGetICCardKeyAndVerifyDataSM overloads run the SM
 * path. Each of these reads field names from ';' and '|' separated strings, makes a fixed sequence
 * of calls (three UDKs, KMU, bank certificate, card key pair, up to three card certificates, then
 * extension keys) and appends one "TAG=value" line per item. The int overloads write that text to
 * a file and return 0, while the HisuTSSCAPIResult overloads return it in respData. The remaining
 * methods split a dotted full key name and make one call each.
 */
package cn.landaria.connPool.api.soms;

import cn.landaria.connPool.api.smdp.HisuSMAPIResultForDP;
import cn.landaria.connPool.api.tssc.HisuTSSCAPIResult;
import cn.landaria.connPool.commons.HisuErrCodeDef;
import cn.landaria.connPool.commons.HisuLog;
import cn.landaria.connPool.commons.HisuStrFunGrp;

import java.io.FileWriter;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds the connection settings passed to every HisuSOMSAPIForDP it creates. It has no other
 * instance state, so calls on one object only share these values.
 */
public class HisuSOMSAPIForKEYOU {

	/**
	 * Host handed to HisuSOMSAPIForDP. It stays null when the appID-only constructor is used.
	 */
	public String serverIP = null;

	/**
	 * Port handed to HisuSOMSAPIForDP. It stays 0 unless a constructor that takes a port is used.
	 */
	public int serverPort = 0;

	/**
	 * Timeout value passed through unchanged to HisuSOMSAPIForDP; no unit is applied here.
	 */
	public int timeOut = 0;

	/**
	 * Application identifier passed as the last argument to every HisuSOMSAPIForDP constructor
	 * call.
	 */
	public String appID = null;

	/**
	 * Connection count handed to HisuSOMSAPIForDP. It defaults to 10 unless the five- or
	 * seven-argument constructor sets it.
	 */
	private int connNum = 10;

	/**
	 * Connection type handed to HisuSOMSAPIForDP. It defaults to 1 and only the seven-argument
	 * constructor changes it.
	 */
	private int connType = 1;

	/**
	 * Message length setting handed to HisuSOMSAPIForDP. It defaults to 0 and only the
	 * seven-argument constructor changes it.
	 */
	private int hsmMsgLen = 0;

	private static HisuLog logger = new HisuLog(HisuSOMSAPIForKEYOU.class);

	/**
	 * Sets host, port, timeout and appID, and keeps the defaults connNum 10, connType 1 and
	 * hsmMsgLen 0.
	 */
	public HisuSOMSAPIForKEYOU(String serverIP, int serverPort, int timeOut,
			String appID) {
		this.serverIP = serverIP;
		this.serverPort = serverPort;
		this.timeOut = timeOut;
		this.appID = appID;
	}

	/**
	 * Like the four-argument constructor, but also overrides connNum. hsmMsgLen stays 0 and
	 * connType stays 1.
	 */
	public HisuSOMSAPIForKEYOU(String serverIP, int serverPort, int timeOut,
			int connNum, String appID) {
		this.serverIP = serverIP;
		this.serverPort = serverPort;
		this.timeOut = timeOut;
		this.appID = appID;
		this.connNum = connNum;
	}

	/**
	 * Sets every connection field, so it is the only constructor that changes hsmMsgLen and
	 * connType from their defaults.
	 */
	public HisuSOMSAPIForKEYOU(String serverIP, int serverPort, int timeOut,
			int hsmMsgLen, int connNum, int connType, String appID) {
		this.serverIP = serverIP;
		this.serverPort = serverPort;
		this.timeOut = timeOut;
		this.appID = appID;
		this.hsmMsgLen = hsmMsgLen;
		this.connNum = connNum;
		this.connType = connType;
	}

	/**
	 * Sets only appID, leaving serverIP null and serverPort and timeOut 0. Those values are then
	 * passed as-is to HisuSOMSAPIForDP by every method.
	 */
	public HisuSOMSAPIForKEYOU(String appID) {
		this.appID = appID;
	}

	/**
	 * RSA path, file output. It parses key-owner and card strings, requests each key or
	 * certificate in a fixed order, and writes the collected "TAG=value" lines to fileName. It
	 * returns 0 on success. On failure it returns hisuErrCodeSOMSAPIParameter for a missing input
	 * field, hisuErrCodeSOMSAPIReturnNull for a null result, or the call's own negative errCode,
	 * and it writes no file on any of these paths. operationID and lenOfICCData are not read.
	 */
	public int UnionReqSecuFileFromKMS(String keyDesignID,
			String keyOwnerModelID, String version, String kekKeyOwner,
			String icAppKeyOwner, String operationID, String ICCData,
			int lenOfICCData, String fileName) throws Exception {
		// These locals are all overwritten before use. iccKeyModelID keeps the fixed model name
		// "icc", and resultStr accumulates the output lines in call order.
		String designID = "";
		String somsNodeID = "";
		String dpNodeID = "";
		String acKeyModelID = "";
		String acIndex = "";
		String encKeyModelID = "";
		String encIndex = "";
		String macKeyModelID = "";
		String macIndex = "";
		String kmuKeyModelID = "";
		String kmuIndex = "";
		String kekKeyModelID = "";
		String kekIndex = "";
		String bankCertModelID = "";
		String bankCertIndex = "";
		String iccKeyModelID = "icc";
		String UDKGene = "";
		String lengthOfRSA = "";
		String iccPAN = "";
		String PKByDER = "";
		String resultStr = "";

		// 分拆 keyDesignID
		designID = keyDesignID;
		// 分拆 icAppKeyOwner
		acKeyModelID = HisuStrFunGrp.readFldValueFromSpecFldName(icAppKeyOwner,
				"MDK_AC", ";");
		// A null return from readFldValueFromSpecFldName is treated as the field being absent.
		// MDK_AC, MDK_ENC, MDK_MAC, KMU and HoldBank must all be present in icAppKeyOwner before
		// any remote call is made.
		if (acKeyModelID == null) {
			logger.error("从字符串[" + icAppKeyOwner + "]中读取域+[MDK_AC]出错！！");
			return HisuErrCodeDef.hisuErrCodeSOMSAPIParameter;
		}
		encKeyModelID = HisuStrFunGrp.readFldValueFromSpecFldName(icAppKeyOwner,
				"MDK_ENC", ";");
		if (encKeyModelID == null) {
			logger.error("从字符串[" + icAppKeyOwner + "]中读取域+[MDK_ENC]出错！！");
			return HisuErrCodeDef.hisuErrCodeSOMSAPIParameter;
		}
		macKeyModelID = HisuStrFunGrp.readFldValueFromSpecFldName(icAppKeyOwner,
				"MDK_MAC", ";");
		if (macKeyModelID == null) {
			logger.error("从字符串[" + icAppKeyOwner + "]中读取域+[MDK_MAC]出错！！");
			return HisuErrCodeDef.hisuErrCodeSOMSAPIParameter;
		}
		kmuKeyModelID = HisuStrFunGrp.readFldValueFromSpecFldName(icAppKeyOwner,
				"KMU", ";");
		if (kmuKeyModelID == null) {
			logger
					.error("从字符串[" + icAppKeyOwner + "]中读取域+[KMU]出错！！");
			return HisuErrCodeDef.hisuErrCodeSOMSAPIParameter;
		}

		bankCertModelID = HisuStrFunGrp.readFldValueFromSpecFldName(
				icAppKeyOwner, "HoldBank", ";");
		if (bankCertModelID == null) {
			logger.error("从字符串[" + icAppKeyOwner + "]中读取域+[HoldBank]出错！！");
			return HisuErrCodeDef.hisuErrCodeSOMSAPIParameter;
		}

		// Optional extension-file key models come from icAppKeyOwner under names that join
		// "extFile" with the index passed through leftAddZero at width 2.
		String extFileStr = "extFile";
		LinkedHashMap<String, String> extFileMap = new LinkedHashMap<String, String>();
		// Tries at most 32 indexes, from 0 to 31. The scan stops at the first absent name, so an
		// entry after a gap is never read. For example, if indexes 00, 01 and 03 are present, only
		// 00 and 01 are collected. LinkedHashMap keeps them in index order for the output.
		for (int sfiIdx = 0; sfiIdx < 32; sfiIdx++) {
			String tmpName = extFileStr
					+ HisuStrFunGrp.leftAddZero(sfiIdx + "", 2);
			String value = "";
			value = HisuStrFunGrp.readFldValueFromSpecFldName(icAppKeyOwner,
					tmpName, ";");
			if (value == null) {
				break;
			} else {
				extFileMap.put(tmpName, value);
			}
		}

		// 分拆 kekKeyOwner
		kekKeyModelID = kekKeyOwner;
		// 分拆 keyOwner
		somsNodeID = HisuStrFunGrp.readFldValueFromSpecFldName(keyOwnerModelID,
				"NODEID", ";");
		// NODEID in keyOwnerModelID identifies the source node for every request. NODEID01 below
		// is the destination node used alongside the KEK.
		if (somsNodeID == null) {
			logger.error("从字符串[" + keyOwnerModelID + "]中读取域+[NODEID]出错！！");
			return HisuErrCodeDef.hisuErrCodeSOMSAPIParameter;
		}
		dpNodeID = HisuStrFunGrp.readFldValueFromSpecFldName(keyOwnerModelID,
				"NODEID01", ";");
		if (dpNodeID == null) {
			logger
					.error("从字符串[" + keyOwnerModelID + "]中读取域+[NODEID01]出错！！");
			return HisuErrCodeDef.hisuErrCodeSOMSAPIParameter;
		}

		// A single version string serves as the index for every key and for the bank certificate,
		// so all of them must exist at that same version.
		acIndex = version;
		encIndex = version;
		macIndex = version;
		kmuIndex = version;
		kekIndex = version;
		bankCertIndex = version;

		// The connection object is built per call from the fields, so changing the fields between
		// calls affects the next call.
		HisuSOMSAPIForDP apiObj = new HisuSOMSAPIForDP(this.serverIP,
				this.serverPort, timeOut, this.hsmMsgLen, this.connNum,
				this.connType, this.appID);
		// This placeholder is replaced by the first call's result. Each later step reassigns
		// retObj, so a value is only read right after the call that produced it.
		HisuSMAPIResultForDP retObj = new HisuSMAPIResultForDP();

		// UDK-AC
		UDKGene = HisuStrFunGrp.readFldValueFromSpecFldName(ICCData, "EF04",
				"|");
		// EF04 in ICCData ('|' separated) supplies the derivation data for the AC key. EF06 and
		// EF08 below do the same for ENC and MAC.
		if (UDKGene == null) {
			logger.error("从字符串[" + ICCData + "]中读取域+[EF04]出错！！");
			return HisuErrCodeDef.hisuErrCodeSOMSAPIParameter;
		}
		// The same designID is passed for both the source and destination design. The trailing 0
		// is a fixed flag argument.
		retObj = apiObj.HisuGenICCUDKs(designID, somsNodeID, acKeyModelID,
				acIndex, designID, dpNodeID, kekKeyModelID, kekIndex, UDKGene,
				0);

		// Every remote step uses the same two checks. A null result returns
		// hisuErrCodeSOMSAPIReturnNull, and a negative errCode is returned as it is. Either way
		// the method stops and later keys are not requested.
		if (retObj == null) {
			logger.error("调用API [HisuGenICCUDKs]申请[UDK-AC]出错！！");
			return HisuErrCodeDef.hisuErrCodeSOMSAPIReturnNull;
		}
		if (retObj.getErrCode() < 0) {
			logger.error("调用API [HisuGenICCUDKs]申请[UDK-AC]出错！！错误码 = ["
					+ retObj.getErrCode() + "]");
			return retObj.getErrCode();
		}

		// The output line is the key value under the KEK followed directly by its check value,
		// with no separator. For example, key "AB" and check "CD" give "EF04=ABCD". Assigning with
		// '=' starts resultStr, and every later line appends to it.
		resultStr = "EF04=" + retObj.getKeyValueByKEK() + retObj.getCheckValue()
				+ "\n";
		logger.debug("UDK-AC CK = [" + retObj.getCheckValue() + "]");

		// UDK-ENC
		UDKGene = HisuStrFunGrp.readFldValueFromSpecFldName(ICCData, "EF06",
				"|");
		if (UDKGene == null) {
			logger.error("从字符串[" + ICCData + "]中读取域+[EF06]出错！！");
			return HisuErrCodeDef.hisuErrCodeSOMSAPIParameter;
		}
		// The ENC request differs from AC only in the key model and the EF06 derivation data.
		retObj = apiObj.HisuGenICCUDKs(designID, somsNodeID, encKeyModelID,
				encIndex, designID, dpNodeID, kekKeyModelID, kekIndex, UDKGene,
				0);

		if (retObj == null) {
			logger.error("调用API [HisuGenICCUDKs]申请[UDK-ENC]出错！！");
			return HisuErrCodeDef.hisuErrCodeSOMSAPIReturnNull;
		}
		if (retObj.getErrCode() < 0) {
			logger.error("调用API [HisuGenICCUDKs]申请[UDK-ENC]出错！！错误码 = ["
					+ retObj.getErrCode() + "]");
			return retObj.getErrCode();
		}

		// Appends the ENC key line, again as the key value under the KEK followed directly by its
		// check value.
		resultStr += "EF06=" + retObj.getKeyValueByKEK()
				+ retObj.getCheckValue() + "\n";
		logger.debug("UDK-ENC CK = [" + retObj.getCheckValue() + "]");

		// UDK-MAC
		UDKGene = HisuStrFunGrp.readFldValueFromSpecFldName(ICCData, "EF08",
				"|");
		if (UDKGene == null) {
			logger.error("从字符串[" + ICCData + "]中读取域+[EF08]出错！！");
			return HisuErrCodeDef.hisuErrCodeSOMSAPIParameter;
		}
		// The MAC request uses macKeyModelID and the EF08 derivation data. UDKGene keeps this EF08
		// value after this step.
		retObj = apiObj.HisuGenICCUDKs(designID, somsNodeID, macKeyModelID,
				macIndex, designID, dpNodeID, kekKeyModelID, kekIndex, UDKGene,
				0);

		if (retObj == null) {
			logger.error("调用API [HisuGenICCUDKs]申请[UDK-MAC]出错！！");
			return HisuErrCodeDef.hisuErrCodeSOMSAPIReturnNull;
		}
		if (retObj.getErrCode() < 0) {
			logger.error("调用API [HisuGenICCUDKs]申请[UDK-MAC]出错！！错误码 = ["
					+ retObj.getErrCode() + "]");
			return retObj.getErrCode();
		}

		resultStr += "EF08=" + retObj.getKeyValueByKEK()
				+ retObj.getCheckValue() + "\n";
		logger.debug("UDK-MAC CK = [" + retObj.getCheckValue() + "]");

		// KMU
		retObj = apiObj.HisuExpKMU(designID, somsNodeID, kmuKeyModelID,
				kmuIndex, designID, dpNodeID, kekKeyModelID, kekIndex, 0);

		// The KMU export takes no derivation data from ICCData. It only needs the KMU model, the
		// nodes and the KEK.
		if (retObj == null) {
			logger.error("调用API [HisuExpKMU]申请[KMU]出错！！");
			return HisuErrCodeDef.hisuErrCodeSOMSAPIReturnNull;
		}
		if (retObj.getErrCode() < 0) {
			logger.error("调用API [HisuExpKMU]申请[KMU]出错！！错误码 = ["
					+ retObj.getErrCode() + "]");
			return retObj.getErrCode();
		}

		resultStr += "EF10=" + retObj.getKeyValueByKEK()
				+ retObj.getCheckValue() + "\n";
		logger.debug("KMU CK = [" + retObj.getCheckValue() + "]");

		// 发卡行证书
		retObj = apiObj.HisuGetIssueBankCertification(designID, somsNodeID,
				bankCertModelID, bankCertIndex);

		// The issuer certificate request uses only the source side: design, node, HoldBank model
		// and version.
		if (retObj == null) {
			logger.error("调用API [HisuGetIssueBankCertification]申请[发卡行证书]出错！！");
			return HisuErrCodeDef.hisuErrCodeSOMSAPIReturnNull;
		}
		if (retObj.getErrCode() < 0) {
			logger
					.error("调用API [HisuGetIssueBankCertification]申请[发卡行证书]出错！！错误码 = ["
							+ retObj.getErrCode() + "]");
			return retObj.getErrCode();
		}

		// The certificate result fills four lines in this order: 8F, 92, 90 and 9F32.
		resultStr += "8F=" + retObj.getIndexOfCFCAVK() + "\n";
		resultStr += "92=" + retObj.getRemainPK() + "\n";
		resultStr += "90=" + retObj.getCertData() + "\n";
		resultStr += "9F32=" + retObj.getExponentOfPK() + "\n";
		logger.debug("certData = [" + retObj.getCertData() + "]");
		logger.debug("indexOfCFCAVK = [" + retObj.getIndexOfCFCAVK() + "]");
		logger.debug("exponentOfPK = [" + retObj.getExponentOfPK() + "]");
		logger.debug("remainPK = [" + retObj.getRemainPK() + "]");

		// IC卡RSA对
		lengthOfRSA = HisuStrFunGrp.readFldValueFromSpecFldName(ICCData,
				"lengthOfRSA", "|");
		// lengthOfRSA is passed to HisuGenICCRSA as a string, without parsing.
		if (lengthOfRSA == null) {
			logger.error("从字符串[" + ICCData + "]中读取域+[lengthOfRSA]出错！！");
			return HisuErrCodeDef.hisuErrCodeSOMSAPIParameter;
		}
		// The card key pair is generated under the fixed model "icc" and carried to the
		// destination side under the KEK. It has no source node argument.
		retObj = apiObj.HisuGenICCRSA(designID, iccKeyModelID, lengthOfRSA,
				designID, dpNodeID, kekKeyModelID, kekIndex, 0);

		if (retObj == null) {
			logger.error("调用API [HisuGenICCRSA]申请[IC卡RSA对]出错！！");
			return HisuErrCodeDef.hisuErrCodeSOMSAPIReturnNull;
		}
		if (retObj.getErrCode() < 0) {
			logger.error("调用API [HisuGenICCRSA]申请[IC卡RSA对]出错！！错误码 = ["
					+ retObj.getErrCode() + "]");
			return retObj.getErrCode();
		}

		// The private-key parts become lines EF11 to EF16, and the public exponent becomes 9F47.
		resultStr += "9F47=" + retObj.getExponentOfPK() + "\n";
		resultStr += "EF11=" + retObj.getDOfVK() + "\n";
		resultStr += "EF12=" + retObj.getPOfVK() + "\n";
		resultStr += "EF13=" + retObj.getQOfVK() + "\n";
		resultStr += "EF14=" + retObj.getDmp1OfVK() + "\n";
		resultStr += "EF15=" + retObj.getDmq1OfVK() + "\n";
		resultStr += "EF16=" + retObj.getIqmpOfVK() + "\n";
		logger.debug("PKByDER = [" + retObj.getPKByDER() + "]");
		logger.debug("exponentOfPK = [" + retObj.getExponentOfPK() + "]");
		// The public key from this step is fed into each certificate request below, so the key
		// pair must be generated before the certificates.
		PKByDER = retObj.getPKByDER();

		// IC卡证书和静态签名数据
		iccPAN = HisuStrFunGrp.readFldValueFromSpecFldName(ICCData, "iccPAN",
				"|");
		// iccPAN is required even when no certificate entry follows. A missing value stops the
		// method before the loop runs.
		if (iccPAN == null) {
			logger.error("从字符串[" + ICCData + "]中读取域+[iccPAN]出错！！");
			return HisuErrCodeDef.hisuErrCodeSOMSAPIParameter;
		}
		// Per-entry values are reset at the start of each pass, so nothing from an earlier entry
		// carries into a later one.
		String x93 = "";
		String ICCFormat = "";
		String ICCExpires = "";
		String dataVerificationCode = "";
		// Handles entries 1, 2 and 3. Each field name is the base name plus paddingInt(2, idx).
		for (int idx = 1; idx < 4; idx++) {
			x93 = "";
			ICCFormat = "";
			ICCExpires = "";
			dataVerificationCode = "";
			x93 = HisuStrFunGrp.readFldValueFromSpecFldName(ICCData, "93"
					+ HisuStrFunGrp.paddingInt(2, idx), "|");
			// If a "93" field is missing for entry 1 or 2, the method fails. If it is missing for
			// entry 3, that entry is skipped without error.
			if (x93 == null) {
				// the third entry is optional
				if (idx != 3) {
					logger.error("从字符串[" + ICCData + "]中读取域+[93"
							+ HisuStrFunGrp.paddingInt(2, idx) + "]出错！！");
					return HisuErrCodeDef.hisuErrCodeSOMSAPIParameter;
				}
			} else {
				// Once an entry's "93" field is present, its ICCFormat, ICCExpires and
				// dataVerificationCode fields become required.
				ICCFormat = HisuStrFunGrp.readFldValueFromSpecFldName(ICCData,
						"ICCFormat" + HisuStrFunGrp.paddingInt(2, idx), "|");
				if (ICCFormat == null) {
					logger.error("从字符串[" + ICCData + "]中读取域+[ICCFormat"
							+ HisuStrFunGrp.paddingInt(2, idx) + "]出错！！");
					return HisuErrCodeDef.hisuErrCodeSOMSAPIParameter;
				}
				ICCExpires = HisuStrFunGrp.readFldValueFromSpecFldName(
						ICCData, "ICCExpires"
								+ HisuStrFunGrp.paddingInt(2, idx), "|");
				if (ICCExpires == null) {
					logger.error("从字符串[" + ICCData + "]中读取域+[ICCExpires"
							+ HisuStrFunGrp.paddingInt(2, idx) + "]出错！！");
					return HisuErrCodeDef.hisuErrCodeSOMSAPIParameter;
				}
				dataVerificationCode = HisuStrFunGrp.readFldValueFromSpecFldName(
						ICCData, "dataVerificationCode"
								+ HisuStrFunGrp.paddingInt(2, idx), "|");
				if (dataVerificationCode == null) {
					logger
							.error("从字符串[" + ICCData
									+ "]中读取域+[dataVerificationCode"
									+ HisuStrFunGrp.paddingInt(2, idx)
									+ "]出错！！");
					return HisuErrCodeDef.hisuErrCodeSOMSAPIParameter;
				}

				// Signs this entry with the issuer certificate model and version, binding iccPAN
				// and the public key from the RSA step.
				retObj = apiObj.HisuGenICCCertAndStaticData(designID,
						somsNodeID, bankCertModelID, bankCertIndex, designID,
						iccKeyModelID, iccPAN, PKByDER, x93, ICCFormat,
						ICCExpires, dataVerificationCode);

				if (retObj == null) {
					logger.error("调用API [HisuGenICCCertAndStaticData]申请[IC卡证书和静态签名数据]出错！！");
					return HisuErrCodeDef.hisuErrCodeSOMSAPIReturnNull;
				}
				if (retObj.getErrCode() < 0) {
					logger
							.error("调用API [HisuGenICCCertAndStaticData]申请[IC卡证书和静态签名数据]出错！！错误码 = ["
									+ retObj.getErrCode() + "]");
					return retObj.getErrCode();
				}

				// Each entry adds a 93 line and a 9F46 line, both carrying the entry's padded
				// index after the tag.
				resultStr = resultStr + "93"
						+ HisuStrFunGrp.paddingInt(2, idx) + "="
						+ retObj.getStaticDataByVK() + "\n";
				resultStr = resultStr + "9F46"
						+ HisuStrFunGrp.paddingInt(2, idx) + "="
						+ retObj.getCertData() + "\n";
				// 9F48 is written once, from entry 1's result only.
				if (idx == 1) {
					resultStr = resultStr + "9F48=" + retObj.getRemainPK()
							+ "\n";
				}

				logger.debug("certData = [" + retObj.getCertData() + "]");
				logger.debug("staticDataByVK = ["
						+ retObj.getStaticDataByVK() + "]");
				logger.debug("remainPK = [" + retObj.getRemainPK() + "]");
			}
		}

		// One key line per collected extension entry, in map order. Each uses the entry's model
		// value from icAppKeyOwner and the version index.
		for (Map.Entry<String, String> entry : extFileMap.entrySet()) {
			retObj = apiObj.HisuGenICCUDKs(designID, somsNodeID, entry
					.getValue(), encIndex, designID, dpNodeID, kekKeyModelID,
					kekIndex, UDKGene, 0);

			if (retObj == null) {
				logger.error("调用API [HisuGenICCUDKs]申请扩展文件密钥["
						+ entry.getKey() + "]出错！！");
				return HisuErrCodeDef.hisuErrCodeSOMSAPIReturnNull;
			}
			if (retObj.getErrCode() < 0) {
				logger.error("调用API [HisuGenICCUDKs]申请[" + entry.getKey()
						+ "]出错！！错误码 = [" + retObj.getErrCode() + "]");
				return retObj.getErrCode();
			}

			// The line's tag is the map key, such as the extFile name. The value is the key under
			// the KEK plus the check value.
			resultStr = resultStr + entry.getKey() + "="
					+ retObj.getKeyValueByKEK() + retObj.getCheckValue() + "\n";
			logger.debug(entry.getKey() + " CK = ["
					+ retObj.getCheckValue() + "]");
		}

		// The text is written with FileWriter's default charset and replaces any existing file at
		// fileName. The finally block closes the writer even if write throws, and that exception
		// still propagates.
		FileWriter fw = new FileWriter(fileName);
		try {
			fw.write(resultStr);
		} finally {
			fw.close();
		}

		return 0;
	}

	/**
	 * Same steps and inputs as the file-writing overload, but the text comes back in respData
	 * instead of being written to a file. Every failure returns result with errCode and errMsg set
	 * to the same message that is logged, so the caller can tell which step failed.
	 */
	public HisuTSSCAPIResult UnionReqSecuFileFromKMS(
			String keyDesignID, String keyOwnerModelID, String version,
			String kekKeyOwner, String icAppKeyOwner, String operationID,
			String ICCData, int lenOfICCData) throws Exception {
		String designID = "";
		String somsNodeID = "";
		String dpNodeID = "";
		String acKeyModelID = "";
		String acIndex = "";
		String encKeyModelID = "";
		String encIndex = "";
		String macKeyModelID = "";
		String macIndex = "";
		String kmuKeyModelID = "";
		String kmuIndex = "";
		String kekKeyModelID = "";
		String kekIndex = "";
		String bankCertModelID = "";
		String bankCertIndex = "";
		String iccKeyModelID = "icc";
		String UDKGene = "";
		String lengthOfRSA = "";
		String iccPAN = "";
		String PKByDER = "";
		String resultStr = "";

		// 分拆 keyDesignID
		designID = keyDesignID;

		// One result object is created up front. Every early return fills it, and the success path
		// sets errCode 0 and respData.
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();

		// 分拆 icAppKeyOwner
		acKeyModelID = HisuStrFunGrp.readFldValueFromSpecFldName(icAppKeyOwner,
				"MDK_AC", ";");
		// Parameter errors carry hisuErrCodeSOMSAPIParameter and the logged text. respData is left
		// unset on these paths.
		if (acKeyModelID == null) {
			String error = "从字符串[" + icAppKeyOwner + "]中读取域+[MDK_AC]出错！！";
			logger.error(error);
			result.setErrCode(HisuErrCodeDef.hisuErrCodeSOMSAPIParameter);
			result.setErrMsg(error);
			return result;
		}
		encKeyModelID = HisuStrFunGrp.readFldValueFromSpecFldName(icAppKeyOwner,
				"MDK_ENC", ";");
		if (encKeyModelID == null) {
			String error = "从字符串[" + icAppKeyOwner + "]中读取域+[MDK_ENC]出错！！";
			logger.error(error);
			result.setErrCode(HisuErrCodeDef.hisuErrCodeSOMSAPIParameter);
			result.setErrMsg(error);
			return result;
		}
		macKeyModelID = HisuStrFunGrp.readFldValueFromSpecFldName(icAppKeyOwner,
				"MDK_MAC", ";");
		if (macKeyModelID == null) {
			String error = "从字符串[" + icAppKeyOwner + "]中读取域+[MDK_MAC]出错！！";
			logger.error(error);
			result.setErrCode(HisuErrCodeDef.hisuErrCodeSOMSAPIParameter);
			result.setErrMsg(error);
			return result;
		}
		kmuKeyModelID = HisuStrFunGrp.readFldValueFromSpecFldName(icAppKeyOwner,
				"KMU", ";");
		if (kmuKeyModelID == null) {
			String error = "从字符串[" + icAppKeyOwner + "]中读取域+[KMU]出错！！";
			logger.error(error);
			result.setErrCode(HisuErrCodeDef.hisuErrCodeSOMSAPIParameter);
			result.setErrMsg(error);
			return result;
		}

		bankCertModelID = HisuStrFunGrp.readFldValueFromSpecFldName(
				icAppKeyOwner, "HoldBank", ";");
		if (bankCertModelID == null) {
			String error = "从字符串[" + icAppKeyOwner
					+ "]中读取域+[HoldBank]出错！！";
			logger.error(error);
			result.setErrCode(HisuErrCodeDef.hisuErrCodeSOMSAPIParameter);
			result.setErrMsg(error);
			return result;
		}

		String extFileStr = "extFile";
		LinkedHashMap<String, String> extFileMap = new LinkedHashMap<String, String>();
		// The extension-key scan is the same as in the file variant: up to 32 names, stopping at
		// the first gap.
		for (int sfiIdx = 0; sfiIdx < 32; sfiIdx++) {
			String tmpName = extFileStr
					+ HisuStrFunGrp.leftAddZero(sfiIdx + "", 2);
			String value = "";
			value = HisuStrFunGrp.readFldValueFromSpecFldName(icAppKeyOwner,
					tmpName, ";");
			if (value == null) {
				break;
			} else {
				extFileMap.put(tmpName, value);
			}
		}

		// 分拆 kekKeyOwner
		kekKeyModelID = kekKeyOwner;
		// 分拆 keyOwner
		somsNodeID = HisuStrFunGrp.readFldValueFromSpecFldName(keyOwnerModelID,
				"NODEID", ";");
		if (somsNodeID == null) {
			String error = "从字符串[" + keyOwnerModelID + "]中读取域+[NODEID]出错！！";
			logger.error(error);
			result.setErrCode(HisuErrCodeDef.hisuErrCodeSOMSAPIParameter);
			result.setErrMsg(error);
			return result;
		}
		dpNodeID = HisuStrFunGrp.readFldValueFromSpecFldName(keyOwnerModelID,
				"NODEID01", ";");
		if (dpNodeID == null) {
			String error = "从字符串[" + keyOwnerModelID + "]中读取域+[NODEID01]出错！！";
			logger.error(error);
			result.setErrCode(HisuErrCodeDef.hisuErrCodeSOMSAPIParameter);
			result.setErrMsg(error);
			return result;
		}

		acIndex = version;
		encIndex = version;
		macIndex = version;
		kmuIndex = version;
		kekIndex = version;
		bankCertIndex = version;

		// The connection object is rebuilt from the current field values each time this overload
		// is called.
		HisuSOMSAPIForDP apiObj = new HisuSOMSAPIForDP(this.serverIP,
				this.serverPort, timeOut, this.hsmMsgLen, this.connNum,
				this.connType, this.appID);
		HisuSMAPIResultForDP retObj = new HisuSMAPIResultForDP();

		// UDK-AC
		UDKGene = HisuStrFunGrp.readFldValueFromSpecFldName(ICCData, "EF04",
				"|");
		if (UDKGene == null) {
			String error = "从字符串[" + ICCData + "]中读取域+[EF04]出错！！";
			logger.error(error);
			result.setErrCode(HisuErrCodeDef.hisuErrCodeSOMSAPIParameter);
			result.setErrMsg(error);
			return result;
		}
		retObj = apiObj.HisuGenICCUDKs(designID, somsNodeID, acKeyModelID,
				acIndex, designID, dpNodeID, kekKeyModelID, kekIndex, UDKGene,
				0);

		if (retObj == null) {
			String error = "调用API [HisuGenICCUDKs]申请[UDK-AC]出错！！";
			logger.error(error);
			result.setErrCode(HisuErrCodeDef.hisuErrCodeSOMSAPIReturnNull);
			result.setErrMsg(error);
			return result;
		}
		if (retObj.getErrCode() < 0) {
			String error = "调用API [HisuGenICCUDKs]申请[UDK-AC]出错！！错误码 = ["
					+ retObj.getErrCode() + "]";
			logger.error(error);
			result.setErrCode(retObj.getErrCode());
			result.setErrMsg(error);
			return result;
		}

		// The first output line is assigned, and every later key and certificate line appends
		// after it.
		resultStr = "EF04=" + retObj.getKeyValueByKEK() + retObj.getCheckValue()
				+ "\n";
		logger.debug("UDK-AC CK = [" + retObj.getCheckValue() + "]");

		// UDK-ENC
		UDKGene = HisuStrFunGrp.readFldValueFromSpecFldName(ICCData, "EF06",
				"|");
		if (UDKGene == null) {
			String error = "从字符串[" + ICCData + "]中读取域+[EF06]出错！！";
			logger.error(error);
			result.setErrCode(HisuErrCodeDef.hisuErrCodeSOMSAPIParameter);
			result.setErrMsg(error);
			return result;
		}
		retObj = apiObj.HisuGenICCUDKs(designID, somsNodeID, encKeyModelID,
				encIndex, designID, dpNodeID, kekKeyModelID, kekIndex, UDKGene,
				0);

		if (retObj == null) {
			String error = "调用API [HisuGenICCUDKs]申请[UDK-ENC]出错！！";
			logger.error(error);
			result.setErrCode(HisuErrCodeDef.hisuErrCodeSOMSAPIReturnNull);
			result.setErrMsg(error);
			return result;
		}
		if (retObj.getErrCode() < 0) {
			String error = "调用API [HisuGenICCUDKs]申请[UDK-ENC]出错！！错误码 = ["
					+ retObj.getErrCode() + "]";
			logger.error(error);
			result.setErrCode(retObj.getErrCode());
			result.setErrMsg(error);
			return result;
		}

		resultStr += "EF06=" + retObj.getKeyValueByKEK()
				+ retObj.getCheckValue() + "\n";
		logger.debug("UDK-ENC CK = [" + retObj.getCheckValue() + "]");

		// UDK-MAC
		UDKGene = HisuStrFunGrp.readFldValueFromSpecFldName(ICCData, "EF08",
				"|");
		if (UDKGene == null) {
			String error = "从字符串[" + ICCData + "]中读取域+[EF08]出错！！";
			logger.error(error);
			result.setErrCode(HisuErrCodeDef.hisuErrCodeSOMSAPIParameter);
			result.setErrMsg(error);
			return result;
		}
		retObj = apiObj.HisuGenICCUDKs(designID, somsNodeID, macKeyModelID,
				macIndex, designID, dpNodeID, kekKeyModelID, kekIndex, UDKGene,
				0);

		if (retObj == null) {
			String error = "调用API [HisuGenICCUDKs]申请[UDK-MAC]出错！！";
			logger.error(error);
			result.setErrCode(HisuErrCodeDef.hisuErrCodeSOMSAPIReturnNull);
			result.setErrMsg(error);
			return result;
		}
		if (retObj.getErrCode() < 0) {
			String error = "调用API [HisuGenICCUDKs]申请[UDK-MAC]出错！！错误码 = ["
					+ retObj.getErrCode() + "]";
			logger.error(error);
			result.setErrCode(retObj.getErrCode());
			result.setErrMsg(error);
			return result;
		}

		resultStr += "EF08=" + retObj.getKeyValueByKEK()
				+ retObj.getCheckValue() + "\n";
		logger.debug("UDK-MAC CK = [" + retObj.getCheckValue() + "]");

		// KMU
		retObj = apiObj.HisuExpKMU(designID, somsNodeID, kmuKeyModelID,
				kmuIndex, designID, dpNodeID, kekKeyModelID, kekIndex, 0);

		if (retObj == null) {
			String error = "调用API [HisuExpKMU]申请[KMU]出错！！";
			logger.error(error);
			result.setErrCode(HisuErrCodeDef.hisuErrCodeSOMSAPIReturnNull);
			result.setErrMsg(error);
			return result;
		}
		if (retObj.getErrCode() < 0) {
			String error = "调用API [HisuExpKMU]申请[KMU]出错！！错误码 = ["
					+ retObj.getErrCode() + "]";
			logger.error(error);
			result.setErrCode(retObj.getErrCode());
			result.setErrMsg(error);
			return result;
		}

		resultStr += "EF10=" + retObj.getKeyValueByKEK()
				+ retObj.getCheckValue() + "\n";
		logger.debug("KMU CK = [" + retObj.getCheckValue() + "]");

		// 发卡行证书
		retObj = apiObj.HisuGetIssueBankCertification(designID, somsNodeID,
				bankCertModelID, bankCertIndex);

		if (retObj == null) {
			String error = "调用API [HisuGetIssueBankCertification]申请[发卡行证书]出错！！";
			logger.error(error);
			result.setErrCode(HisuErrCodeDef.hisuErrCodeSOMSAPIReturnNull);
			result.setErrMsg(error);
			return result;
		}
		if (retObj.getErrCode() < 0) {
			String error = "调用API [HisuGetIssueBankCertification]申请[发卡行证书]出错！！错误码 = ["
					+ retObj.getErrCode() + "]";
			logger.error(error);
			result.setErrCode(retObj.getErrCode());
			result.setErrMsg(error);
			return result;
		}

		// The issuer certificate tags are written in the same order as the file variant: 8F, 92,
		// 90, 9F32.
		resultStr += "8F=" + retObj.getIndexOfCFCAVK() + "\n";
		resultStr += "92=" + retObj.getRemainPK() + "\n";
		resultStr += "90=" + retObj.getCertData() + "\n";
		resultStr += "9F32=" + retObj.getExponentOfPK() + "\n";
		logger.debug("certData = [" + retObj.getCertData() + "]");
		logger.debug("indexOfCFCAVK = [" + retObj.getIndexOfCFCAVK() + "]");
		logger.debug("exponentOfPK = [" + retObj.getExponentOfPK() + "]");
		logger.debug("remainPK = [" + retObj.getRemainPK() + "]");

		// IC卡RSA对
		lengthOfRSA = HisuStrFunGrp.readFldValueFromSpecFldName(ICCData,
				"lengthOfRSA", "|");
		if (lengthOfRSA == null) {
			String error = "从字符串[" + ICCData + "]中读取域+[lengthOfRSA]出错！！";
			logger.error(error);
			result.setErrCode(HisuErrCodeDef.hisuErrCodeSOMSAPIParameter);
			result.setErrMsg(error);
			return result;
		}
		retObj = apiObj.HisuGenICCRSA(designID, iccKeyModelID, lengthOfRSA,
				designID, dpNodeID, kekKeyModelID, kekIndex, 0);

		if (retObj == null) {
			String error = "调用API [HisuGenICCRSA]申请[IC卡RSA对]出错！！";
			logger.error(error);
			result.setErrCode(HisuErrCodeDef.hisuErrCodeSOMSAPIReturnNull);
			result.setErrMsg(error);
			return result;
		}
		if (retObj.getErrCode() < 0) {
			String error = "调用API [HisuGenICCRSA]申请[IC卡RSA对]出错！！错误码 = ["
					+ retObj.getErrCode() + "]";
			logger.error(error);
			result.setErrCode(retObj.getErrCode());
			result.setErrMsg(error);
			return result;
		}

		// The RSA key pair parts are written in the same order as the file variant: 9F47, then
		// EF11 to EF16.
		resultStr += "9F47=" + retObj.getExponentOfPK() + "\n";
		resultStr += "EF11=" + retObj.getDOfVK() + "\n";
		resultStr += "EF12=" + retObj.getPOfVK() + "\n";
		resultStr += "EF13=" + retObj.getQOfVK() + "\n";
		resultStr += "EF14=" + retObj.getDmp1OfVK() + "\n";
		resultStr += "EF15=" + retObj.getDmq1OfVK() + "\n";
		resultStr += "EF16=" + retObj.getIqmpOfVK() + "\n";
		logger.debug("PKByDER = [" + retObj.getPKByDER() + "]");
		logger.debug("exponentOfPK = [" + retObj.getExponentOfPK() + "]");
		// Keeps the public key so each certificate entry below can use it.
		PKByDER = retObj.getPKByDER();

		// IC卡证书和静态签名数据
		iccPAN = HisuStrFunGrp.readFldValueFromSpecFldName(ICCData, "iccPAN",
				"|");
		if (iccPAN == null) {
			String error = "从字符串[" + ICCData + "]中读取域+[iccPAN]出错！！";
			logger.error(error);
			result.setErrCode(HisuErrCodeDef.hisuErrCodeSOMSAPIParameter);
			result.setErrMsg(error);
			return result;
		}
		String x93 = "";
		String ICCFormat = "";
		String ICCExpires = "";
		String dataVerificationCode = "";
		// Entries 1 and 2 are required and entry 3 is optional, as in the file variant. Each
		// present entry needs all four of its fields.
		for (int idx = 1; idx < 4; idx++) {
			x93 = "";
			ICCFormat = "";
			ICCExpires = "";
			dataVerificationCode = "";
			x93 = HisuStrFunGrp.readFldValueFromSpecFldName(ICCData, "93"
					+ HisuStrFunGrp.paddingInt(2, idx), "|");
			// An absent third "93" field only skips that pass. Any other absence returns the
			// parameter error.
			if (x93 == null) {
				// the third entry is optional
				if (idx != 3) {
					String error = "从字符串[" + ICCData + "]中读取域+[93"
							+ HisuStrFunGrp.paddingInt(2, idx) + "]出错！！";
					logger.error(error);
					result.setErrCode(HisuErrCodeDef.hisuErrCodeSOMSAPIParameter);
					result.setErrMsg(error);
					return result;
				}
			} else {
				ICCFormat = HisuStrFunGrp.readFldValueFromSpecFldName(ICCData,
						"ICCFormat" + HisuStrFunGrp.paddingInt(2, idx), "|");
				if (ICCFormat == null) {
					String error = "从字符串[" + ICCData + "]中读取域+[ICCFormat"
							+ HisuStrFunGrp.paddingInt(2, idx) + "]出错！！";
					logger.error(error);
					result.setErrCode(HisuErrCodeDef.hisuErrCodeSOMSAPIParameter);
					result.setErrMsg(error);
					return result;
				}
				ICCExpires = HisuStrFunGrp.readFldValueFromSpecFldName(
						ICCData, "ICCExpires"
								+ HisuStrFunGrp.paddingInt(2, idx), "|");
				if (ICCExpires == null) {
					String error = "从字符串[" + ICCData + "]中读取域+[ICCExpires"
							+ HisuStrFunGrp.paddingInt(2, idx) + "]出错！！";
					logger.error(error);
					result.setErrCode(HisuErrCodeDef.hisuErrCodeSOMSAPIParameter);
					result.setErrMsg(error);
					return result;
				}
				dataVerificationCode = HisuStrFunGrp.readFldValueFromSpecFldName(
						ICCData, "dataVerificationCode"
								+ HisuStrFunGrp.paddingInt(2, idx), "|");
				if (dataVerificationCode == null) {
					String error = "从字符串[" + ICCData
							+ "]中读取域+[dataVerificationCode"
							+ HisuStrFunGrp.paddingInt(2, idx) + "]出错！！";
					logger.error(error);
					result.setErrCode(HisuErrCodeDef.hisuErrCodeSOMSAPIParameter);
					result.setErrMsg(error);
					return result;
				}

				// A null or negative result stops the method before any later entry or extension
				// key is requested.
				retObj = apiObj.HisuGenICCCertAndStaticData(designID,
						somsNodeID, bankCertModelID, bankCertIndex, designID,
						iccKeyModelID, iccPAN, PKByDER, x93, ICCFormat,
						ICCExpires, dataVerificationCode);

				if (retObj == null) {
					String error = "调用API [HisuGenICCCertAndStaticData]申请[IC卡证书和静态签名数据]出错！！";
					logger.error(error);
					result.setErrCode(HisuErrCodeDef.hisuErrCodeSOMSAPIReturnNull);
					result.setErrMsg(error);
					return result;
				}
				if (retObj.getErrCode() < 0) {
					String error = "调用API [HisuGenICCCertAndStaticData]申请[IC卡证书和静态签名数据]出错！！错误码 = ["
							+ retObj.getErrCode() + "]";
					logger.error(error);
					result.setErrCode(retObj.getErrCode());
					result.setErrMsg(error);
					return result;
				}

				resultStr = resultStr + "93"
						+ HisuStrFunGrp.paddingInt(2, idx) + "="
						+ retObj.getStaticDataByVK() + "\n";
				resultStr = resultStr + "9F46"
						+ HisuStrFunGrp.paddingInt(2, idx) + "="
						+ retObj.getCertData() + "\n";
				if (idx == 1) {
					resultStr = resultStr + "9F48=" + retObj.getRemainPK()
							+ "\n";
				}

				logger.debug("certData = [" + retObj.getCertData() + "]");
				logger.debug("staticDataByVK = ["
						+ retObj.getStaticDataByVK() + "]");
				logger.debug("remainPK = [" + retObj.getRemainPK() + "]");
			}
		}

		// Extension keys are requested last, so a failure here discards the whole text built so
		// far.
		for (Map.Entry<String, String> entry : extFileMap.entrySet()) {
			retObj = apiObj.HisuGenICCUDKs(designID, somsNodeID, entry
					.getValue(), encIndex, designID, dpNodeID, kekKeyModelID,
					kekIndex, UDKGene, 0);

			if (retObj == null) {
				String error = "调用API [HisuGenICCUDKs]申请扩展文件密钥[" + entry.getKey()
						+ "]出错！！";
				logger.error(error);
				result.setErrCode(HisuErrCodeDef.hisuErrCodeSOMSAPIReturnNull);
				result.setErrMsg(error);
				return result;
			}
			if (retObj.getErrCode() < 0) {
				String error = "调用API [HisuGenICCUDKs]申请[" + entry.getKey()
						+ "]出错！！错误码 = [" + retObj.getErrCode() + "]";
				logger.error(error);
				result.setErrCode(retObj.getErrCode());
				result.setErrMsg(error);
				return result;
			}

			resultStr = resultStr + entry.getKey() + "="
					+ retObj.getKeyValueByKEK() + retObj.getCheckValue() + "\n";
			logger.debug(entry.getKey() + " CK = ["
					+ retObj.getCheckValue() + "]");
		}

		// Success is reported as errCode 0, and respData holds every "TAG=value\n" line in the
		// order requested.
		result.setErrCode(0);
		result.setRespData(resultStr);
		return result;
	}

	/**
	 * Converts data encrypted under one key so it is encrypted under another, and returns the new
	 * cipher text. It returns null when the call yields null or a negative errCode. oriDataLen is
	 * not read.
	 */
	public String UnionConvertEncryptWithKeyVersion(String oriFullKeyName,
			int oriKeyVersion, int oriDataLen, String oriData,
			String oriArithmeticFlag, String initIV, String destFullKeyName,
			int destKeyVersion, String destArithmeticFlag) throws Exception {
		String designID = "";
		String nodeID = "";
		String keyModelID = "";
		String keyIndex = "";
		String designID01 = "";
		String nodeID01 = "";
		String keyModelID01 = "";
		String keyIndex01 = "";

		// Full names split as design.node.model at the first two dots, and the model keeps any
		// further dots. For example, "A.B.C.D" gives designID "A", nodeID "B" and keyModelID
		// "C.D".
		int pos = -1;
		String newStr = "";

		// A name with fewer than two dots makes indexOf return -1. substring(0, -1) then throws
		// StringIndexOutOfBoundsException, which reaches the caller.
		pos = oriFullKeyName.indexOf(".");
		designID = oriFullKeyName.substring(0, pos);
		newStr = oriFullKeyName.substring(pos + 1);
		pos = newStr.indexOf(".");
		nodeID = newStr.substring(0, pos);
		keyModelID = newStr.substring(pos + 1);

		// The version numbers are passed on as decimal strings. For example, version 3 becomes
		// "3".
		keyIndex = String.valueOf(oriKeyVersion);

		// The destination name is split the same way into designID01, nodeID01 and keyModelID01.
		pos = destFullKeyName.indexOf(".");
		designID01 = destFullKeyName.substring(0, pos);
		newStr = destFullKeyName.substring(pos + 1);
		pos = newStr.indexOf(".");
		nodeID01 = newStr.substring(0, pos);
		keyModelID01 = newStr.substring(pos + 1);

		keyIndex01 = String.valueOf(destKeyVersion);

		HisuSOMSAPIForDP apiObj = new HisuSOMSAPIForDP(this.serverIP,
				this.serverPort, timeOut, this.hsmMsgLen, this.connNum,
				this.connType, this.appID);
		HisuSMAPIResultForDP retObj = new HisuSMAPIResultForDP();

		// Both arithmetic flags arrive as strings and are parsed here. Non-numeric text throws
		// NumberFormatException before any remote call is made.
		retObj = apiObj.HisuEncryptDataFromKeyAToKeyB(designID, nodeID,
				keyModelID, keyIndex, designID01, nodeID01, keyModelID01,
				keyIndex01, Integer.parseInt(oriArithmeticFlag), Integer
						.parseInt(destArithmeticFlag), initIV, oriData);

		// Both failure cases return null, so callers cannot tell a null result from an error code
		// except through the log.
		if (retObj == null) {
			logger.error("调用API [HisuEncryptDataFromKeyAToKeyB]转加密出错！！");
			return null;
		}
		if (retObj.getErrCode() < 0) {
			logger
					.error("调用API [HisuEncryptDataFromKeyAToKeyB]转加密出错！！错误码 = ["
							+ retObj.getErrCode() + "]");
			return null;
		}

		logger.debug("cipherText = [" + retObj.getCipherText() + "]");

		// On success the cipher text is also written to the debug log before being returned.
		return retObj.getCipherText();
	}

	/**
	 * Encrypts clearData with one versioned key named design.node.model and returns the cipher
	 * text. It returns null on a null result or a negative errCode, and clearDataLen is not read.
	 */
	public String UnionEncryptDataWithKeyVersion(String fullKeyName,
			int keyVersion, int clearDataLen, String clearData, String initIV,
			int arithmeticFlag) throws Exception {
		String designID = "";
		String nodeID = "";
		String keyModelID = "";
		String keyIndex = "";

		int pos = -1;
		String newStr = "";

		// Splits the name as in UnionConvertEncryptWithKeyVersion. A name with fewer than two dots
		// throws before any call is made.
		pos = fullKeyName.indexOf(".");
		designID = fullKeyName.substring(0, pos);
		newStr = fullKeyName.substring(pos + 1);
		pos = newStr.indexOf(".");
		nodeID = newStr.substring(0, pos);
		keyModelID = newStr.substring(pos + 1);

		keyIndex = String.valueOf(keyVersion);

		HisuSOMSAPIForDP apiObj = new HisuSOMSAPIForDP(this.serverIP,
				this.serverPort, timeOut, this.hsmMsgLen, this.connNum,
				this.connType, this.appID);
		HisuSMAPIResultForDP retObj = new HisuSMAPIResultForDP();

		// arithmeticFlag and initIV are forwarded unchanged. This method does no padding or length
		// check.
		retObj = apiObj.HisuEncryptDataBySpecKey(designID, nodeID, keyModelID,
				keyIndex, arithmeticFlag, initIV, clearData);

		if (retObj == null) {
			logger.error("调用API [HisuEncryptDataBySpecKey]加密数据出错！！");
			return null;
		}
		if (retObj.getErrCode() < 0) {
			logger.error("调用API [HisuEncryptDataBySpecKey]加密数据出错！！错误码 = ["
					+ retObj.getErrCode() + "]");
			return null;
		}

		logger.debug("cipherText = [" + retObj.getCipherText() + "]");

		// Returns the cipher text exactly as the result object reports it.
		return retObj.getCipherText();
	}

	/**
	 * Decrypts cipherText with one versioned key and returns getPlainText(). It returns null on a
	 * null result or a negative errCode, and cipherTextLen is not read.
	 */
	public String UnionDecryptDataWithKeyVersion(String fullKeyName,
			int keyVersion, int cipherTextLen, String cipherText, String initIV,
			int arithmeticFlag) throws Exception {
		String designID = "";
		String nodeID = "";
		String keyModelID = "";
		String keyIndex = "";

		int pos = -1;
		String newStr = "";

		pos = fullKeyName.indexOf(".");
		designID = fullKeyName.substring(0, pos);
		newStr = fullKeyName.substring(pos + 1);
		pos = newStr.indexOf(".");
		nodeID = newStr.substring(0, pos);
		keyModelID = newStr.substring(pos + 1);

		keyIndex = String.valueOf(keyVersion);

		HisuSOMSAPIForDP apiObj = new HisuSOMSAPIForDP(this.serverIP,
				this.serverPort, timeOut, this.hsmMsgLen, this.connNum,
				this.connType, this.appID);
		HisuSMAPIResultForDP retObj = new HisuSMAPIResultForDP();

		retObj = apiObj.HisuDecryptDataBySpecKey(designID, nodeID, keyModelID,
				keyIndex, arithmeticFlag, initIV, cipherText);

		if (retObj == null) {
			logger.error("调用API [HisuDecryptDataBySpecKey]解密数据出错！！");
			return null;
		}
		if (retObj.getErrCode() < 0) {
			logger.error("调用API [HisuDecryptDataBySpecKey]解密数据出错！！错误码 = ["
					+ retObj.getErrCode() + "]");
			return null;
		}

		// Unlike the BCD variant below, this returns the plain-text string form from the result.
		return retObj.getPlainText();
	}

	/**
	 * Same request as UnionDecryptDataWithKeyVersion, but it returns the decrypted bytes from
	 * getDataByBytes converted by bcdhex_to_aschex instead of getPlainText(). The failure paths
	 * also return null.
	 */
	public String UnionDecryptDataWithKeyVersionWithBCDTOASC(
			String fullKeyName, int keyVersion, int cipherTextLen,
			String cipherText, String initIV, int arithmeticFlag)
			throws Exception {
		String designID = "";
		String nodeID = "";
		String keyModelID = "";
		String keyIndex = "";

		int pos = -1;
		String newStr = "";

		pos = fullKeyName.indexOf(".");
		designID = fullKeyName.substring(0, pos);
		newStr = fullKeyName.substring(pos + 1);
		pos = newStr.indexOf(".");
		nodeID = newStr.substring(0, pos);
		keyModelID = newStr.substring(pos + 1);

		keyIndex = String.valueOf(keyVersion);

		HisuSOMSAPIForDP apiObj = new HisuSOMSAPIForDP(this.serverIP,
				this.serverPort, timeOut, this.hsmMsgLen, this.connNum,
				this.connType, this.appID);
		HisuSMAPIResultForDP retObj = new HisuSMAPIResultForDP();

		retObj = apiObj.HisuDecryptDataBySpecKey(designID, nodeID, keyModelID,
				keyIndex, arithmeticFlag, initIV, cipherText);

		if (retObj == null) {
			logger.error("调用API [HisuDecryptDataBySpecKey]解密数据出错！！");
			return null;
		}
		if (retObj.getErrCode() < 0) {
			logger.error("调用API [HisuDecryptDataBySpecKey]解密数据出错！！错误码 = ["
					+ retObj.getErrCode() + "]");
			return null;
		}

		// The conversion is applied only after both error checks, so it never sees the output of a
		// failed call.
		return HisuStrFunGrp.bcdhex_to_aschex(retObj.getDataByBytes());
	}

	/**
	 * SM path, file output. Model names come from keyModelID, nodes from nodeID and nodeID01, the
	 * key index from keyIndex and the KEK index from keyIndex01. It calls the SM variants in the
	 * same order as the RSA path. It returns 0 after writing keyFileName, or an error code as in
	 * UnionReqSecuFileFromKMS. lenOfICCData and designID01 are not read.
	 */
	public int HisuGetICCardKeyAndVerifyDataSM(String designID, String nodeID,
			String keyModelID, String keyIndex, String designID01,
			String nodeID01, String keyModelID01, String keyIndex01,
			String ICCData, int lenOfICCData, String keyFileName)
			throws Exception {
		String somsNodeID = "";
		String dpNodeID = "";
		String acKeyModelID = "";
		String acIndex = "";
		String encKeyModelID = "";
		String encIndex = "";
		String macKeyModelID = "";
		String macIndex = "";
		String kmuKeyModelID = "";
		String kmuIndex = "";
		String kekKeyModelID = "";
		String kekIndex = "";
		String bankCertModelID = "";
		String bankCertIndex = "";
		String iccKeyModelID = "icc";
		String UDKGene = "";
		String lengthOfRSA = "";
		String iccPAN = "";
		String PKByDER = "";
		String resultStr = "";

		// Here the ';' separated model list is keyModelID itself, not a separate owner string. The
		// same five names are required.
		acKeyModelID = HisuStrFunGrp.readFldValueFromSpecFldName(keyModelID,
				"MDK_AC", ";");
		if (acKeyModelID == null) {
			logger.error("从字符串[" + keyModelID + "]中读取域+[MDK_AC]出错！！");
			return HisuErrCodeDef.hisuErrCodeSOMSAPIParameter;
		}
		encKeyModelID = HisuStrFunGrp.readFldValueFromSpecFldName(keyModelID,
				"MDK_ENC", ";");
		if (encKeyModelID == null) {
			logger.error("从字符串[" + keyModelID + "]中读取域+[MDK_ENC]出错！！");
			return HisuErrCodeDef.hisuErrCodeSOMSAPIParameter;
		}
		macKeyModelID = HisuStrFunGrp.readFldValueFromSpecFldName(keyModelID,
				"MDK_MAC", ";");
		if (macKeyModelID == null) {
			logger.error("从字符串[" + keyModelID + "]中读取域+[MDK_MAC]出错！！");
			return HisuErrCodeDef.hisuErrCodeSOMSAPIParameter;
		}
		kmuKeyModelID = HisuStrFunGrp.readFldValueFromSpecFldName(keyModelID,
				"KMU", ";");
		if (kmuKeyModelID == null) {
			logger.error("从字符串[" + keyModelID + "]中读取域+[KMU]出错！！");
			return HisuErrCodeDef.hisuErrCodeSOMSAPIParameter;
		}
		bankCertModelID = HisuStrFunGrp.readFldValueFromSpecFldName(keyModelID,
				"HoldBank", ";");
		if (bankCertModelID == null) {
			logger.error("从字符串[" + keyModelID + "]中读取域+[HoldBank]出错！！");
			return HisuErrCodeDef.hisuErrCodeSOMSAPIParameter;
		}

		// Extension models are read from keyModelID, up to 32 names, and the scan stops at the
		// first gap.
		String extFileStr = "extFile";
		LinkedHashMap<String, String> extFileMap = new LinkedHashMap<String, String>();
		for (int sfiIdx = 0; sfiIdx < 32; sfiIdx++) {
			String tmpName = extFileStr
					+ HisuStrFunGrp.leftAddZero(sfiIdx + "", 2);
			String value = "";
			value = HisuStrFunGrp.readFldValueFromSpecFldName(keyModelID,
					tmpName, ";");
			if (value == null) {
				break;
			} else {
				extFileMap.put(tmpName, value);
			}
		}

		// keyIndex covers the UDKs, KMU and bank certificate, while keyIndex01 is used only as the
		// KEK index.
		kekKeyModelID = keyModelID01;
		somsNodeID = nodeID;
		dpNodeID = nodeID01;
		acIndex = keyIndex;
		encIndex = keyIndex;
		macIndex = keyIndex;
		kmuIndex = keyIndex;
		kekIndex = keyIndex01;
		bankCertIndex = keyIndex;

		HisuSOMSAPIForDP apiObj = new HisuSOMSAPIForDP(this.serverIP,
				this.serverPort, timeOut, this.hsmMsgLen, this.connNum,
				this.connType, this.appID);
		HisuSMAPIResultForDP retObj = new HisuSMAPIResultForDP();

		// UDK-AC
		UDKGene = HisuStrFunGrp.readFldValueFromSpecFldName(ICCData, "EF04",
				"|");
		if (UDKGene == null) {
			logger.error("从字符串[" + ICCData + "]中读取域+[EF04]出错！！");
			return HisuErrCodeDef.hisuErrCodeSOMSAPIParameter;
		}
		// The SM calls take their flag as the string "0" rather than the int 0 that the RSA calls
		// use.
		retObj = apiObj.genICCUDKSM(designID, somsNodeID, acKeyModelID, acIndex,
				designID, dpNodeID, kekKeyModelID, kekIndex, UDKGene, "0");

		if (retObj == null) {
			logger.error("调用API [HisuGenICCUDKSM]申请[UDK-AC]出错！！");
			return HisuErrCodeDef.hisuErrCodeSOMSAPIReturnNull;
		}
		if (retObj.getErrCode() < 0) {
			logger.error("调用API [HisuGenICCUDKSM]申请[UDK-AC]出错！！错误码 = ["
					+ retObj.getErrCode() + "]");
			return retObj.getErrCode();
		}

		// SM results are read with getKeyValueByKey rather than getKeyValueByKEK, and the check
		// value still follows directly with no separator.
		resultStr = "EF04=" + retObj.getKeyValueByKey() + retObj.getCheckValue()
				+ "\n";
		logger.debug("UDK-AC CK = [" + retObj.getCheckValue() + "]");

		// UDK-ENC
		UDKGene = HisuStrFunGrp.readFldValueFromSpecFldName(ICCData, "EF06",
				"|");
		if (UDKGene == null) {
			logger.error("从字符串[" + ICCData + "]中读取域+[EF06]出错！！");
			return HisuErrCodeDef.hisuErrCodeSOMSAPIParameter;
		}
		retObj = apiObj.genICCUDKSM(designID, somsNodeID, encKeyModelID,
				encIndex, designID, dpNodeID, kekKeyModelID, kekIndex,
				UDKGene, "0");

		if (retObj == null) {
			logger.error("调用API [HisuGenICCUDKSM]申请[UDK-ENC]出错！！");
			return HisuErrCodeDef.hisuErrCodeSOMSAPIReturnNull;
		}
		if (retObj.getErrCode() < 0) {
			logger.error("调用API [HisuGenICCUDKSM]申请[UDK-ENC]出错！！错误码 = ["
					+ retObj.getErrCode() + "]");
			return retObj.getErrCode();
		}

		resultStr += "EF06=" + retObj.getKeyValueByKey()
				+ retObj.getCheckValue() + "\n";
		logger.debug("UDK-ENC CK = [" + retObj.getCheckValue() + "]");

		// UDK-MAC
		UDKGene = HisuStrFunGrp.readFldValueFromSpecFldName(ICCData, "EF08",
				"|");
		if (UDKGene == null) {
			logger.error("从字符串[" + ICCData + "]中读取域+[EF08]出错！！");
			return HisuErrCodeDef.hisuErrCodeSOMSAPIParameter;
		}
		retObj = apiObj.genICCUDKSM(designID, somsNodeID, macKeyModelID,
				macIndex, designID, dpNodeID, kekKeyModelID, kekIndex,
				UDKGene, "0");

		if (retObj == null) {
			logger.error("调用API [HisuGenICCUDKSM]申请[UDK-MAC]出错！！");
			return HisuErrCodeDef.hisuErrCodeSOMSAPIReturnNull;
		}
		if (retObj.getErrCode() < 0) {
			logger.error("调用API [HisuGenICCUDKSM]申请[UDK-MAC]出错！！错误码 = ["
					+ retObj.getErrCode() + "]");
			return retObj.getErrCode();
		}

		resultStr += "EF08=" + retObj.getKeyValueByKey()
				+ retObj.getCheckValue() + "\n";
		logger.debug("UDK-MAC CK = [" + retObj.getCheckValue() + "]");

		// KMU
		retObj = apiObj.expKMUSM(designID, somsNodeID, kmuKeyModelID, kmuIndex,
				designID, dpNodeID, kekKeyModelID, kekIndex, "0");

		if (retObj == null) {
			logger.error("调用API [HisuExpKMUSM]申请[KMU]出错！！");
			return HisuErrCodeDef.hisuErrCodeSOMSAPIReturnNull;
		}
		if (retObj.getErrCode() < 0) {
			logger.error("调用API [HisuExpKMUSM]申请[KMU]出错！！错误码 = ["
					+ retObj.getErrCode() + "]");
			return retObj.getErrCode();
		}

		resultStr += "EF10=" + retObj.getKeyValueByKey()
				+ retObj.getCheckValue() + "\n";
		logger.debug("KMU CK = [" + retObj.getCheckValue() + "]");

		// 发卡行证书
		retObj = apiObj.getIssueBankCertificationSM(designID, somsNodeID,
				bankCertModelID, bankCertIndex);

		// Same null and negative-errCode handling as the UDK steps, returning before the SM2 key
		// pair is requested.
		if (retObj == null) {
			logger
					.error("调用API [HisuGetIssueBankCertificationSM]申请[发卡行证书]出错！！");
			return HisuErrCodeDef.hisuErrCodeSOMSAPIReturnNull;
		}
		if (retObj.getErrCode() < 0) {
			logger
					.error("调用API [HisuGetIssueBankCertificationSM]申请[发卡行证书]出错！！错误码 = ["
							+ retObj.getErrCode() + "]");
			return retObj.getErrCode();
		}

		// The SM certificate fills 8F and 90, then 92 from the unsigned part and 9F32 from the
		// signature. The order differs from the RSA path.
		resultStr += "8F=" + retObj.getIndexOfCFCAVK() + "\n";
		resultStr += "90=" + retObj.getCertData() + "\n";
		resultStr += "92=" + retObj.getUnSignData() + "\n";
		resultStr += "9F32=" + retObj.getSignData() + "\n";
		logger.debug("8F= = [" + retObj.getIndexOfCFCAVK() + "]");
		logger.debug("90 = [" + retObj.getCertData() + "]");
		logger.debug("92 = [" + retObj.getUnSignData() + "]");
		logger.debug("9F32 = [" + retObj.getSignData() + "]");

		// IC卡SM2对
		retObj = apiObj.genICCSM2(designID, iccKeyModelID, designID,
				dpNodeID, kekKeyModelID, kekIndex, "0");

		// The SM2 pair is generated under model "icc" with no length argument, so lengthOfRSA is
		// never read on this path.
		if (retObj == null) {
			logger.error("调用API [HisuGenICCSM2]申请[IC卡SM2对]出错！！");
			return HisuErrCodeDef.hisuErrCodeSOMSAPIReturnNull;
		}
		if (retObj.getErrCode() < 0) {
			logger.error("调用API [HisuGenICCSM2]申请[IC卡SM2对]出错！！错误码 = ["
					+ retObj.getErrCode() + "]");
			return retObj.getErrCode();
		}

		// Only two key lines are written here, EF11 from the private key under the KEK and EF12
		// from the public key.
		resultStr += "EF11=" + retObj.getVkByKEK() + "\n";
		resultStr += "EF12=" + retObj.getPk() + "\n";
		
		logger.debug("EF12 = [" + retObj.getPk() + "]");
		
		// The SM2 public key takes the place of the RSA DER key as the input to each certificate
		// request.
		PKByDER = retObj.getPk();

		// IC卡证书和静态签名数据
		iccPAN = HisuStrFunGrp.readFldValueFromSpecFldName(ICCData, "iccPAN",
				"|");
		if (iccPAN == null) {
			logger.error("从字符串[" + ICCData + "]中读取域+[iccPAN]出错！！");
			return HisuErrCodeDef.hisuErrCodeSOMSAPIParameter;
		}
		String x93 = "";
		String ICCFormat = "";
		String ICCExpires = "";
		String dataVerificationCode = "";
		// Same three-entry rule as the RSA path: entries 1 and 2 are required and entry 3 is
		// optional. No 9F48 line is written here.
		for (int idx = 1; idx < 4; idx++) {
			x93 = "";
			ICCFormat = "";
			ICCExpires = "";
			dataVerificationCode = "";
			x93 = HisuStrFunGrp.readFldValueFromSpecFldName(ICCData, "93"
					+ HisuStrFunGrp.paddingInt(2, idx), "|");
			if (x93 == null) {
				// the third entry is optional
				if (idx != 3) {
					logger.error("从字符串[" + ICCData + "]中读取域+[93"
							+ HisuStrFunGrp.paddingInt(2, idx) + "]出错！！");
					return HisuErrCodeDef.hisuErrCodeSOMSAPIParameter;
				}
			} else {
				ICCFormat = HisuStrFunGrp.readFldValueFromSpecFldName(ICCData,
						"ICCFormat" + HisuStrFunGrp.paddingInt(2, idx), "|");
				if (ICCFormat == null) {
					logger.error("从字符串[" + ICCData + "]中读取域+[ICCFormat"
							+ HisuStrFunGrp.paddingInt(2, idx) + "]出错！！");
					return HisuErrCodeDef.hisuErrCodeSOMSAPIParameter;
				}
				ICCExpires = HisuStrFunGrp.readFldValueFromSpecFldName(
						ICCData, "ICCExpires"
								+ HisuStrFunGrp.paddingInt(2, idx), "|");
				if (ICCExpires == null) {
					logger.error("从字符串[" + ICCData + "]中读取域+[ICCExpires"
							+ HisuStrFunGrp.paddingInt(2, idx) + "]出错！！");
					return HisuErrCodeDef.hisuErrCodeSOMSAPIParameter;
				}
				dataVerificationCode = HisuStrFunGrp.readFldValueFromSpecFldName(
						ICCData, "dataVerificationCode"
								+ HisuStrFunGrp.paddingInt(2, idx), "|");
				if (dataVerificationCode == null) {
					logger
							.error("从字符串[" + ICCData
									+ "]中读取域+[dataVerificationCode"
									+ HisuStrFunGrp.paddingInt(2, idx)
									+ "]出错！！");
					return HisuErrCodeDef.hisuErrCodeSOMSAPIParameter;
				}

				// The SM certificate call takes no destination design or card model arguments,
				// only the issuer side, PAN, public key and entry fields.
				retObj = apiObj.genICCCertAndStaticDataSM(designID, somsNodeID,
						bankCertModelID, bankCertIndex, iccPAN, PKByDER, x93,
						ICCFormat, ICCExpires, dataVerificationCode);

				if (retObj == null) {
					logger
							.error("调用API [HisuGenICCCertAndStaticDataSM]申请[IC卡证书和静态签名数据]出错！！");
					return HisuErrCodeDef.hisuErrCodeSOMSAPIReturnNull;
				}
				if (retObj.getErrCode() < 0) {
					logger
							.error("调用API [HisuGenICCCertAndStaticDataSM]申请[IC卡证书和静态签名数据]出错！！错误码 = ["
									+ retObj.getErrCode() + "]");
					return retObj.getErrCode();
				}

				// Each present entry adds its 93 and 9F46 lines, tagged with paddingInt(2, idx).
				resultStr = resultStr + "93"
						+ HisuStrFunGrp.paddingInt(2, idx) + "="
						+ retObj.getStaticDataByVK() + "\n";
				resultStr = resultStr + "9F46"
						+ HisuStrFunGrp.paddingInt(2, idx) + "="
						+ retObj.getCertData() + "\n";

				logger.debug("certData = [" + retObj.getCertData() + "]");
				logger.debug("staticDataByVK = ["
						+ retObj.getStaticDataByVK() + "]");
			}
		}

		// Extension keys use acIndex, which equals keyIndex like every other source index here.
		// They are read with getKeyValueByKey.
		for (Map.Entry<String, String> entry : extFileMap.entrySet()) {
			retObj = apiObj.genICCUDKSM(designID, somsNodeID, entry.getValue(),
					acIndex, designID, dpNodeID, kekKeyModelID, kekIndex,
					UDKGene, "0");

			if (retObj == null) {
				logger
						.error("调用API [HisuGenICCCertAndStaticDataSM]申请扩展文件密钥["
								+ entry.getKey() + "]出错！！");
				return HisuErrCodeDef.hisuErrCodeSOMSAPIReturnNull;
			}
			if (retObj.getErrCode() < 0) {
				logger.error("调用API [HisuGenICCCertAndStaticDataSM]申请["
						+ entry.getKey() + "]出错！！错误码 = ["
						+ retObj.getErrCode() + "]");
				return retObj.getErrCode();
			}

			resultStr = resultStr + entry.getKey() + "="
					+ retObj.getKeyValueByKey() + retObj.getCheckValue() + "\n";
			logger.debug(entry.getKey() + " CK = ["
					+ retObj.getCheckValue() + "]");
		}

		// The output is written to keyFileName only after every step has succeeded, and the
		// finally block closes the writer.
		FileWriter fw = new FileWriter(keyFileName);
		try {
			fw.write(resultStr);
		} finally {
			fw.close();
		}

		return 0;
	}

	/**
	 * Same SM steps as the file overload, but the text is returned in respData with errCode 0. Any
	 * failure returns the result with errCode and the logged message in errMsg.
	 */
	public HisuTSSCAPIResult HisuGetICCardKeyAndVerifyDataSM(
			String designID, String nodeID, String keyModelID, String keyIndex,
			String designID01, String nodeID01, String keyModelID01,
			String keyIndex01, String ICCData, int lenOfICCData)
			throws Exception {
		String somsNodeID = "";
		String dpNodeID = "";
		String acKeyModelID = "";
		String acIndex = "";
		String encKeyModelID = "";
		String encIndex = "";
		String macKeyModelID = "";
		String macIndex = "";
		String kmuKeyModelID = "";
		String kmuIndex = "";
		String kekKeyModelID = "";
		String kekIndex = "";
		String bankCertModelID = "";
		String bankCertIndex = "";
		String iccKeyModelID = "icc";
		String UDKGene = "";
		String lengthOfRSA = "";
		String iccPAN = "";
		String PKByDER = "";
		String resultStr = "";

		// Created before any parsing so every early return has an object to fill.
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();

		acKeyModelID = HisuStrFunGrp.readFldValueFromSpecFldName(keyModelID,
				"MDK_AC", ";");
		if (acKeyModelID == null) {
			String error = "从字符串[" + keyModelID + "]中读取域+[MDK_AC]出错！！";
			logger.error(error);
			result.setErrCode(HisuErrCodeDef.hisuErrCodeSOMSAPIParameter);
			result.setErrMsg(error);
			return result;
		}
		encKeyModelID = HisuStrFunGrp.readFldValueFromSpecFldName(keyModelID,
				"MDK_ENC", ";");
		if (encKeyModelID == null) {
			String error = "从字符串[" + keyModelID + "]中读取域+[MDK_ENC]出错！！";
			logger.error(error);
			result.setErrCode(HisuErrCodeDef.hisuErrCodeSOMSAPIParameter);
			result.setErrMsg(error);
			return result;
		}
		macKeyModelID = HisuStrFunGrp.readFldValueFromSpecFldName(keyModelID,
				"MDK_MAC", ";");
		if (macKeyModelID == null) {
			String error = "从字符串[" + keyModelID + "]中读取域+[MDK_MAC]出错！！";
			logger.error(error);
			result.setErrCode(HisuErrCodeDef.hisuErrCodeSOMSAPIParameter);
			result.setErrMsg(error);
			return result;
		}
		kmuKeyModelID = HisuStrFunGrp.readFldValueFromSpecFldName(keyModelID,
				"KMU", ";");
		if (kmuKeyModelID == null) {
			String error = "从字符串[" + keyModelID + "]中读取域+[KMU]出错！！";
			logger.error(error);
			result.setErrCode(HisuErrCodeDef.hisuErrCodeSOMSAPIParameter);
			result.setErrMsg(error);
			return result;
		}
		bankCertModelID = HisuStrFunGrp.readFldValueFromSpecFldName(keyModelID,
				"HoldBank", ";");
		if (bankCertModelID == null) {
			String error = "从字符串[" + keyModelID
					+ "]中读取域+[HoldBank]出错！！";
			logger.error(error);
			result.setErrCode(HisuErrCodeDef.hisuErrCodeSOMSAPIParameter);
			result.setErrMsg(error);
			return result;
		}

		String extFileStr = "extFile";
		LinkedHashMap<String, String> extFileMap = new LinkedHashMap<String, String>();
		for (int sfiIdx = 0; sfiIdx < 32; sfiIdx++) {
			String tmpName = extFileStr
					+ HisuStrFunGrp.leftAddZero(sfiIdx + "", 2);
			String value = "";
			value = HisuStrFunGrp.readFldValueFromSpecFldName(keyModelID,
					tmpName, ";");
			if (value == null) {
				break;
			} else {
				extFileMap.put(tmpName, value);
			}
		}

		// The mapping is the same as in the file variant: the KEK model comes from keyModelID01
		// and its index from keyIndex01.
		kekKeyModelID = keyModelID01;
		somsNodeID = nodeID;
		dpNodeID = nodeID01;
		acIndex = keyIndex;
		encIndex = keyIndex;
		macIndex = keyIndex;
		kmuIndex = keyIndex;
		kekIndex = keyIndex01;
		bankCertIndex = keyIndex;

		HisuSOMSAPIForDP apiObj = new HisuSOMSAPIForDP(this.serverIP,
				this.serverPort, timeOut, this.hsmMsgLen, this.connNum,
				this.connType, this.appID);
		HisuSMAPIResultForDP retObj = new HisuSMAPIResultForDP();

		// UDK-AC
		UDKGene = HisuStrFunGrp.readFldValueFromSpecFldName(ICCData, "EF04",
				"|");
		if (UDKGene == null) {
			String error = "从字符串[" + ICCData + "]中读取域+[EF04]出错！！";
			logger.error(error);
			result.setErrCode(HisuErrCodeDef.hisuErrCodeSOMSAPIParameter);
			result.setErrMsg(error);
			return result;
		}
		// Each genICCUDKSM call is checked for null and for a negative errCode before its line is
		// appended.
		retObj = apiObj.genICCUDKSM(designID, somsNodeID, acKeyModelID, acIndex,
				designID, dpNodeID, kekKeyModelID, kekIndex, UDKGene, "0");

		if (retObj == null) {
			String error = "调用API [HisuGenICCUDKSM]申请[UDK-AC]出错！！";
			logger.error(error);
			result.setErrCode(HisuErrCodeDef.hisuErrCodeSOMSAPIReturnNull);
			result.setErrMsg(error);
			return result;
		}
		if (retObj.getErrCode() < 0) {
			String error = "调用API [HisuGenICCUDKSM]申请[UDK-AC]出错！！错误码 = ["
					+ retObj.getErrCode() + "]";
			logger.error(error);
			result.setErrCode(retObj.getErrCode());
			result.setErrMsg(error);
			return result;
		}

		resultStr = "EF04=" + retObj.getKeyValueByKey() + retObj.getCheckValue()
				+ "\n";
		logger.debug("UDK-AC CK = [" + retObj.getCheckValue() + "]");

		// UDK-ENC
		UDKGene = HisuStrFunGrp.readFldValueFromSpecFldName(ICCData, "EF06",
				"|");
		if (UDKGene == null) {
			String error = "从字符串[" + ICCData + "]中读取域+[EF06]出错！！";
			logger.error(error);
			result.setErrCode(HisuErrCodeDef.hisuErrCodeSOMSAPIParameter);
			result.setErrMsg(error);
			return result;
		}
		retObj = apiObj.genICCUDKSM(designID, somsNodeID, encKeyModelID,
				encIndex, designID, dpNodeID, kekKeyModelID, kekIndex,
				UDKGene, "0");

		if (retObj == null) {
			String error = "调用API [HisuGenICCUDKSM]申请[UDK-ENC]出错！！";
			logger.error(error);
			result.setErrCode(HisuErrCodeDef.hisuErrCodeSOMSAPIReturnNull);
			result.setErrMsg(error);
			return result;
		}
		if (retObj.getErrCode() < 0) {
			String error = "调用API [HisuGenICCUDKSM]申请[UDK-ENC]出错！！错误码 = ["
					+ retObj.getErrCode() + "]";
			logger.error(error);
			result.setErrCode(retObj.getErrCode());
			result.setErrMsg(error);
			return result;
		}

		resultStr += "EF06=" + retObj.getKeyValueByKey()
				+ retObj.getCheckValue() + "\n";
		logger.debug("UDK-ENC CK = [" + retObj.getCheckValue() + "]");

		// UDK-MAC
		UDKGene = HisuStrFunGrp.readFldValueFromSpecFldName(ICCData, "EF08",
				"|");
		if (UDKGene == null) {
			String error = "从字符串[" + ICCData + "]中读取域+[EF08]出错！！";
			logger.error(error);
			result.setErrCode(HisuErrCodeDef.hisuErrCodeSOMSAPIParameter);
			result.setErrMsg(error);
			return result;
		}
		retObj = apiObj.genICCUDKSM(designID, somsNodeID, macKeyModelID,
				macIndex, designID, dpNodeID, kekKeyModelID, kekIndex,
				UDKGene, "0");

		if (retObj == null) {
			String error = "调用API [HisuGenICCUDKSM]申请[UDK-MAC]出错！！";
			logger.error(error);
			result.setErrCode(HisuErrCodeDef.hisuErrCodeSOMSAPIReturnNull);
			result.setErrMsg(error);
			return result;
		}
		if (retObj.getErrCode() < 0) {
			String error = "调用API [HisuGenICCUDKSM]申请[UDK-MAC]出错！！错误码 = ["
					+ retObj.getErrCode() + "]";
			logger.error(error);
			result.setErrCode(retObj.getErrCode());
			result.setErrMsg(error);
			return result;
		}

		resultStr += "EF08=" + retObj.getKeyValueByKey()
				+ retObj.getCheckValue() + "\n";
		logger.debug("UDK-MAC CK = [" + retObj.getCheckValue() + "]");

		// KMU
		retObj = apiObj.expKMUSM(designID, somsNodeID, kmuKeyModelID, kmuIndex,
				designID, dpNodeID, kekKeyModelID, kekIndex, "0");

		if (retObj == null) {
			String error = "调用API [HisuExpKMUSM]申请[KMU]出错！！";
			logger.error(error);
			result.setErrCode(HisuErrCodeDef.hisuErrCodeSOMSAPIReturnNull);
			result.setErrMsg(error);
			return result;
		}
		if (retObj.getErrCode() < 0) {
			String error = "调用API [HisuExpKMUSM]申请[KMU]出错！！错误码 = ["
					+ retObj.getErrCode() + "]";
			logger.error(error);
			result.setErrCode(retObj.getErrCode());
			result.setErrMsg(error);
			return result;
		}

		resultStr += "EF10=" + retObj.getKeyValueByKey()
				+ retObj.getCheckValue() + "\n";
		logger.debug("KMU CK = [" + retObj.getCheckValue() + "]");

		// 发卡行证书
		retObj = apiObj.getIssueBankCertificationSM(designID, somsNodeID,
				bankCertModelID, bankCertIndex);

		if (retObj == null) {
			String error = "调用API [HisuGetIssueBankCertificationSM]申请[发卡行证书]出错！！";
			logger.error(error);
			result.setErrCode(HisuErrCodeDef.hisuErrCodeSOMSAPIReturnNull);
			result.setErrMsg(error);
			return result;
		}
		if (retObj.getErrCode() < 0) {
			String error = "调用API [HisuGetIssueBankCertificationSM]申请[发卡行证书]出错！！错误码 = ["
					+ retObj.getErrCode() + "]";
			logger.error(error);
			result.setErrCode(retObj.getErrCode());
			result.setErrMsg(error);
			return result;
		}

		// Same tag order as the SM file variant: 8F, 90, 92, 9F32.
		resultStr += "8F=" + retObj.getIndexOfCFCAVK() + "\n";
		resultStr += "90=" + retObj.getCertData() + "\n";
		resultStr += "92=" + retObj.getUnSignData() + "\n";
		resultStr += "9F32=" + retObj.getSignData() + "\n";
		logger.debug("8F= = [" + retObj.getIndexOfCFCAVK() + "]");
		logger.debug("90 = [" + retObj.getCertData() + "]");
		logger.debug("92 = [" + retObj.getUnSignData() + "]");
		logger.debug("9F32 = [" + retObj.getSignData() + "]");

		// IC卡SM2对
		retObj = apiObj.genICCSM2(designID, iccKeyModelID, designID,
				dpNodeID, kekKeyModelID, kekIndex, "0");

		if (retObj == null) {
			String error = "调用API [HisuGenICCSM2]申请[IC卡SM2对]出错！！";
			logger.error(error);
			result.setErrCode(HisuErrCodeDef.hisuErrCodeSOMSAPIReturnNull);
			result.setErrMsg(error);
			return result;
		}
		if (retObj.getErrCode() < 0) {
			String error = "调用API [HisuGenICCSM2]申请[IC卡SM2对]出错！！错误码 = ["
					+ retObj.getErrCode() + "]";
			logger.error(error);
			result.setErrCode(retObj.getErrCode());
			result.setErrMsg(error);
			return result;
		}

		// EF11 and EF12 come from the SM2 pair. The public key is also kept for the certificate
		// loop.
		resultStr += "EF11=" + retObj.getVkByKEK() + "\n";
		resultStr += "EF12=" + retObj.getPk() + "\n";
		logger.debug("EF12 = [" + retObj.getPk() + "]");
		PKByDER = retObj.getPk();

		// IC卡证书和静态签名数据
		iccPAN = HisuStrFunGrp.readFldValueFromSpecFldName(ICCData, "iccPAN",
				"|");
		if (iccPAN == null) {
			String error = "从字符串[" + ICCData + "]中读取域+[iccPAN]出错！！";
			logger.error(error);
			result.setErrCode(HisuErrCodeDef.hisuErrCodeSOMSAPIParameter);
			result.setErrMsg(error);
			return result;
		}
		String x93 = "";
		String ICCFormat = "";
		String ICCExpires = "";
		String dataVerificationCode = "";
		// Entry 3 may be absent. Missing fields in entries 1 or 2, or in any present entry, return
		// a parameter error.
		for (int idx = 1; idx < 4; idx++) {
			x93 = "";
			ICCFormat = "";
			ICCExpires = "";
			dataVerificationCode = "";
			x93 = HisuStrFunGrp.readFldValueFromSpecFldName(ICCData, "93"
					+ HisuStrFunGrp.paddingInt(2, idx), "|");
			if (x93 == null) {
				// the third entry is optional
				if (idx != 3) {
					String error = "从字符串[" + ICCData + "]中读取域+[93"
							+ HisuStrFunGrp.paddingInt(2, idx) + "]出错！！";
					logger.error(error);
					result.setErrCode(HisuErrCodeDef.hisuErrCodeSOMSAPIParameter);
					result.setErrMsg(error);
					return result;
				}
			} else {
				ICCFormat = HisuStrFunGrp.readFldValueFromSpecFldName(ICCData,
						"ICCFormat" + HisuStrFunGrp.paddingInt(2, idx), "|");
				if (ICCFormat == null) {
					String error = "从字符串[" + ICCData + "]中读取域+[ICCFormat"
							+ HisuStrFunGrp.paddingInt(2, idx) + "]出错！！";
					logger.error(error);
					result.setErrCode(HisuErrCodeDef.hisuErrCodeSOMSAPIParameter);
					result.setErrMsg(error);
					return result;
				}
				ICCExpires = HisuStrFunGrp.readFldValueFromSpecFldName(
						ICCData, "ICCExpires"
								+ HisuStrFunGrp.paddingInt(2, idx), "|");
				if (ICCExpires == null) {
					String error = "从字符串[" + ICCData + "]中读取域+[ICCExpires"
							+ HisuStrFunGrp.paddingInt(2, idx) + "]出错！！";
					logger.error(error);
					result.setErrCode(HisuErrCodeDef.hisuErrCodeSOMSAPIParameter);
					result.setErrMsg(error);
					return result;
				}
				dataVerificationCode = HisuStrFunGrp.readFldValueFromSpecFldName(
						ICCData, "dataVerificationCode"
								+ HisuStrFunGrp.paddingInt(2, idx), "|");
				if (dataVerificationCode == null) {
					String error = "从字符串[" + ICCData
							+ "]中读取域+[dataVerificationCode"
							+ HisuStrFunGrp.paddingInt(2, idx) + "]出错！！";
					logger.error(error);
					result.setErrCode(HisuErrCodeDef.hisuErrCodeSOMSAPIParameter);
					result.setErrMsg(error);
					return result;
				}

				retObj = apiObj.genICCCertAndStaticDataSM(designID, somsNodeID,
						bankCertModelID, bankCertIndex, iccPAN, PKByDER, x93,
						ICCFormat, ICCExpires, dataVerificationCode);

				if (retObj == null) {
					String error = "调用API [HisuGenICCCertAndStaticDataSM]申请[IC卡证书和静态签名数据]出错！！";
					logger.error(error);
					result.setErrCode(HisuErrCodeDef.hisuErrCodeSOMSAPIReturnNull);
					result.setErrMsg(error);
					return result;
				}
				if (retObj.getErrCode() < 0) {
					String error = "调用API [HisuGenICCCertAndStaticDataSM]申请[IC卡证书和静态签名数据]出错！！错误码 = ["
							+ retObj.getErrCode() + "]";
					logger.error(error);
					result.setErrCode(retObj.getErrCode());
					result.setErrMsg(error);
					return result;
				}

				resultStr = resultStr + "93"
						+ HisuStrFunGrp.paddingInt(2, idx) + "="
						+ retObj.getStaticDataByVK() + "\n";
				resultStr = resultStr + "9F46"
						+ HisuStrFunGrp.paddingInt(2, idx) + "="
						+ retObj.getCertData() + "\n";

				logger.debug("certData = [" + retObj.getCertData() + "]");
				logger.debug("staticDataByVK = ["
						+ retObj.getStaticDataByVK() + "]");
			}
		}

		// Any failure among the extension keys returns an error result, and none of the text built
		// so far is returned.
		for (Map.Entry<String, String> entry : extFileMap.entrySet()) {
			retObj = apiObj.genICCUDKSM(designID, somsNodeID, entry.getValue(),
					acIndex, designID, dpNodeID, kekKeyModelID, kekIndex,
					UDKGene, "0");

			if (retObj == null) {
				String error = "调用API [HisuGenICCCertAndStaticDataSM]申请扩展文件密钥["
						+ entry.getKey() + "]出错！！";
				logger.error(error);
				result.setErrCode(HisuErrCodeDef.hisuErrCodeSOMSAPIReturnNull);
				result.setErrMsg(error);
				return result;
			}
			if (retObj.getErrCode() < 0) {
				String error = "调用API [HisuGenICCCertAndStaticDataSM]申请[" + entry.getKey()
						+ "]出错！！错误码 = ["
						+ retObj.getErrCode() + "]";
				logger.error(error);
				result.setErrCode(retObj.getErrCode());
				result.setErrMsg(error);
				return result;
			}

			resultStr = resultStr + entry.getKey() + "="
					+ retObj.getKeyValueByKey() + retObj.getCheckValue() + "\n";
			logger.debug(entry.getKey() + " CK = ["
					+ retObj.getCheckValue() + "]");
		}

		// Success sets errCode 0 and respData to the complete line-separated text.
		result.setErrCode(0);
		result.setRespData(resultStr);
		return result;
	}

	/**
	 * Manual run of one BCD decryption. Host and port come from the hsm.ip and hsm.port system
	 * properties, with built-in defaults, and the five-argument constructor sets the timeout and
	 * connNum to 10.
	 */
	public static void main(String[] args) {
		// Uses the five-argument constructor, so hsmMsgLen stays 0 and connType stays 1.
		HisuSOMSAPIForKEYOU apiObj = new HisuSOMSAPIForKEYOU(System.getProperty("hsm.ip", "203.0.113.121"),
				Integer.getInteger("hsm.port", 49002), 10, 10, "JAVA");

		int ret = -1;
		int sucCnt = 0;

		long t1 = 0;
		long t2 = 0;

		try {

			// Of these names, only kek is passed to the decrypt call below.
			String srcKeyName = "623090.数据准备系统.dpZEK";
			int oriKeyVersion = 1;
			String dstKeyName = "623090.个人化系统.TK";
			int destKeyVersion = 1;
			String kek = "623090.个人化系统.TK";

			// A fixed hex cipher text, passed together with its character length as cipherTextLen.
			String cipherText = "244294FAD0F126C33586EE3F3A1560E2";

			String plainText = "";

			String initIV = null;

			// Uses version 1, a null IV and arithmetic flag 0.
			plainText = apiObj.UnionDecryptDataWithKeyVersionWithBCDTOASC(kek,
					1, cipherText.length(), cipherText, initIV, 0);

			// A null result is only reported here. Execution continues to the getBytes calls
			// below, and any exception they throw is caught at the end and its message printed.
			if (plainText == null) {
				System.out.println("调用API [UnionDecryptDataWithKeyVersion]出错！！");
			}

			System.out.println("DES plainText = [" + plainText + "]");
			
			String packageBuf = "";
			
			
			// The buffer holds packageBuf's bytes followed by plainText's bytes, both encoded in
			// GBK. Its length is the sum of the two encoded lengths.
			byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length
					+ plainText.getBytes("GBK").length];

			System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0,
					packageBuf.getBytes("GBK").length);
			System.arraycopy(plainText.getBytes("GBK"), 0, bitPackageBuf,
					packageBuf.getBytes("GBK").length, plainText
							.getBytes("GBK").length);
			
			// Prints the joined buffer after running it through bcdhex_to_aschex.
			System.out.println("DES plainText = ["
					+ HisuStrFunGrp.bcdhex_to_aschex(bitPackageBuf) + "]");

		} catch (Exception e) {
			// Any checked or runtime exception from the calls above ends the run, and only its
			// message is printed.
			System.out.println(e.getMessage());
		}

	}
}
