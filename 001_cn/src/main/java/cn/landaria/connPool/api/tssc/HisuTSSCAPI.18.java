package cn.landaria.connPool.api.tssc;

import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.HisuServiceFldTagDef;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.socket.HisuCommWithHsm;
import java.util.ResourceBundle;

/**
 * Builds tagged-field request packages for HSM services and sends each one through a fresh
 * HisuCommWithHsm chosen by loadConfigType.
 */
public class HisuTSSCAPI
{
	private String confFile;

	private ResourceBundle resourceBundle;

	private String appID;

	/**
	 * Selects the connection source: 1 uses resourceBundle, 2 uses ip/port, 3 uses the arrays, and
	 * any other value, including the default 0, uses confFile.
	 */
	private int loadConfigType = 0;

	private String ip;

	private int port;

	private int connTimeOut;

	private int hsmMsgLen;

	/**
	 * connNum and connType reach HisuCommWithHsm only for loadConfigType 2 and 3.
	 */
	private int connNum = 10;

	private int connType = 1;

	/**
	 * With loadConfigType 3, ipArray must be non-null, because its length is passed as the host
	 * count.
	 */
	private String[] ipArray;

	private int[] portArray;

	private int[] hsmMsgLenArray;

	/*
	 * 功能：采用指定密钥对数据计算MAC（PBOC 1.0）
	 *
	 * 输入参数说明：
	 * designID：AP标识。
	 * nodeID：计算节点标识。
	 * keyModelID：密钥模板标识。
	 * keyIndex：密钥索引。
	 * secuMode：安全方式，为1且分散次数大于0时送会话密钥种子。
	 * dispTimes：分散次数，大于0时送分散因子。
	 * dispData：分散因子。
	 * SKGene：会话密钥种子。
	 * paddingFlag：填充标志。
	 * IV：初始向量。
	 * dataToMAC：待计算MAC数据。
	 * lenOfMAC：MAC结果长度。
	 *
	 * 输出参数说明：
	 * 返回结果中含MAC、错误码与错误信息。
	 */
	public HisuTSSCAPIResult calculateDataMACBySpecKeyOfPBOC10(String designID, String nodeID, String keyModelID, String keyIndex, int secuMode, int dispTimes, String dispData, String SKGene, int paddingFlag, String IV, String dataToMAC, int lenOfMAC) throws Exception
	{
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();

		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String packageBuf = new String("");
		int offset = 0;
		String tmpBuf;

		// appID must be non-null, or appID.length() throws NullPointerException on the next line.
		packageBuf = packageBuf + appID;
		offset += appID.length();

		// The 9-character service code is fixed for this call, and offset adds 9 to match its
		// length.
		packageBuf = packageBuf + "000030031";
		offset += 9;

		// field count depends on which optional fields are sent
		if ((dispTimes > 0) && (secuMode == 1))
		{
			packageBuf = packageBuf + fldPack.printCStyle(3, 12);
		}
		else
		{
			if (dispTimes > 0)
			{
				packageBuf = packageBuf + fldPack.printCStyle(3, 11);
			}
			else
			{
				packageBuf = packageBuf + fldPack.printCStyle(3, 10);
			}
		}
		offset += 3;

		// The length given for each field is its byte count in HisuDataCharacterSet's charset, not
		// its character count, so multibyte text gets its encoded length.
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex, keyIndex, keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// Integer fields such as secuMode, dispTimes, paddingFlag and lenOfMAC are turned into
		// strings with printCStyle(1, ...) before packing, like every other value.
		String strSecuMode = fldPack.printCStyle(1, secuMode);
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagSecuMode, strSecuMode, strSecuMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		String strDispTimes = fldPack.printCStyle(1, dispTimes);
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDispTimes, strDispTimes, strDispTimes.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// dispData is read only when dispTimes > 0, and SKGene only when secuMode is also 1.
		// Otherwise they are never dereferenced and may be null.
		if (dispTimes > 0)
		{
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDispData, dispData, dispData.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf = packageBuf + tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

			if (secuMode == 1)
			{
				tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagSKGene, SKGene, SKGene.getBytes(HisuDataCharacterSet.getCharSetName()).length);
				packageBuf = packageBuf + tmpBuf;
				offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			}
		}

		String strPaddingFlag = fldPack.printCStyle(1, paddingFlag);
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagPaddingFlag, strPaddingFlag, strPaddingFlag.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagIV, IV, IV.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDataToMAC, dataToMAC, dataToMAC.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		String strLenOfMAC = fldPack.printCStyle(1, lenOfMAC);
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagLenOfMAC, strLenOfMAC, strLenOfMAC.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// The assembled package is sent as its GBK byte encoding.
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);

		// A new communication object is built on every call. Nothing is kept in fields between
		// requests.
		HisuCommWithHsm comm = null;

		if (this.loadConfigType == 1)
		{
			comm = new HisuCommWithHsm(this.resourceBundle);
		}
		else if (this.loadConfigType == 2)
		{
			comm = new HisuCommWithHsm(this.ip, this.port, this.hsmMsgLen, this.connTimeOut, this.connNum, this.connType);
		}
		else if (this.loadConfigType == 3)
		{
			comm = new HisuCommWithHsm(this.ipArray, this.portArray, this.hsmMsgLenArray, this.ipArray.length, this.connTimeOut, this.connNum, this.connType);
		}
		else
		{
			comm = new HisuCommWithHsm(this.confFile);
		}

		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		// A positive return code marks success and is also passed as the length of the response
		// string when the MAC field is read. On zero or a negative code, MAC stays unset.
		if (ret.getRetCode() > 0)
		{
			String MAC = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagMAC);
			result.setMAC(MAC);
		}

		// The error code is always set to the raw return code, so callers check it even on
		// success.
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}

	/*
	 * 功能：采用指定密钥对数据验证MAC（PBOC 1.0）
	 *
	 * 输入参数说明：
	 * designID：AP标识。
	 * nodeID：计算节点标识。
	 * keyModelID：密钥模板标识。
	 * keyIndex：密钥索引。
	 * secuMode：安全方式，为1且分散次数大于0时送会话密钥种子。
	 * dispTimes：分散次数，大于0时送分散因子。
	 * dispData：分散因子。
	 * SKGene：会话密钥种子。
	 * paddingFlag：填充标志。
	 * IV：初始向量。
	 * dataToMAC：待验证MAC数据。
	 * lenOfMAC：MAC结果长度。
	 * MAC：MAC值。
	 *
	 * 输出参数说明：
	 * 返回结果中含错误码与错误信息。
	 */
	public HisuTSSCAPIResult verifyDataMACBySpecKeyOfPBOC10(String designID, String nodeID, String keyModelID, String keyIndex, int secuMode, int dispTimes, String dispData, String SKGene, int paddingFlag, String IV, String dataToMAC, int lenOfMAC, String MAC) throws Exception
	{
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();

		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String packageBuf = new String("");
		int offset = 0;
		String tmpBuf;

		packageBuf = packageBuf + appID;
		offset += appID.length();

		// The service code differs from the calculate call, and offset still adds 9 for it.
		packageBuf = packageBuf + "000030041";
		offset += 9;

		// field count depends on which optional fields are sent
		if ((dispTimes > 0) && (secuMode == 1))
		{
			packageBuf = packageBuf + fldPack.printCStyle(3, 13);
		}
		else
		{
			if (dispTimes > 0)
			{
				packageBuf = packageBuf + fldPack.printCStyle(3, 12);
			}
			else
			{
				packageBuf = packageBuf + fldPack.printCStyle(3, 11);
			}
		}
		offset += 3;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex, keyIndex, keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		String strSecuMode = fldPack.printCStyle(1, secuMode);
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagSecuMode, strSecuMode, strSecuMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		String strDispTimes = fldPack.printCStyle(1, dispTimes);
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDispTimes, strDispTimes, strDispTimes.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// As in calculation, dispData and SKGene are sent only under the same conditions the field
		// count above assumes.
		if (dispTimes > 0)
		{
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDispData, dispData, dispData.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf = packageBuf + tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

			if (secuMode == 1)
			{
				tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagSKGene, SKGene, SKGene.getBytes(HisuDataCharacterSet.getCharSetName()).length);
				packageBuf = packageBuf + tmpBuf;
				offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			}
		}

		String strPaddingFlag = fldPack.printCStyle(1, paddingFlag);
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagPaddingFlag, strPaddingFlag, strPaddingFlag.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagIV, IV, IV.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDataToMAC, dataToMAC, dataToMAC.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		String strLenOfMAC = fldPack.printCStyle(1, lenOfMAC);
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagLenOfMAC, strLenOfMAC, strLenOfMAC.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// The MAC to check goes last, after lenOfMAC. It must be non-null because its bytes are
		// measured.
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagMAC, MAC, MAC.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);

		HisuCommWithHsm comm = null;

		if (this.loadConfigType == 1)
		{
			comm = new HisuCommWithHsm(this.resourceBundle);
		}
		else if (this.loadConfigType == 2)
		{
			comm = new HisuCommWithHsm(this.ip, this.port, this.hsmMsgLen, this.connTimeOut, this.connNum, this.connType);
		}
		else if (this.loadConfigType == 3)
		{
			comm = new HisuCommWithHsm(this.ipArray, this.portArray, this.hsmMsgLenArray, this.ipArray.length, this.connTimeOut, this.connNum, this.connType);
		}
		else
		{
			comm = new HisuCommWithHsm(this.confFile);
		}

		// No response field is read. The outcome of the check is reported only through the error
		// code and message.
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);

		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}

	/*
	 * 功能：对ZPK加密的PIN进行解密
	 * 输入参数说明：
	 * designID：AP标识。
	 * nodeID：计算节点标识。
	 * keyModelID：密钥模板标识。
	 * accNo：账号。
	 * ciperPin：PIN密文。
	 *
	 * 输出参数说明：
	 * 返回结果中含PIN明文、错误码与错误信息。
	 */
	public HisuTSSCAPIResult decryptPinByZPK_BJB(String designID, String nodeID, String keyModelID, String accNo, String ciperPin) throws Exception
	{
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();

		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String packageBuf = new String("");
		int offset = 0;
		String tmpBuf;

		packageBuf = packageBuf + appID;
		offset += appID.length();

		// The service code for PIN decryption, again 9 characters to match offset.
		packageBuf = packageBuf + "000002061";
		offset += 9;

		// This service always sends exactly five fields: designID, nodeID, keyModelID, accNo and
		// ciperPin. All of them must be non-null.
		packageBuf = packageBuf + fldPack.printCStyle(3, 5);
		offset += 3;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo, accNo, accNo.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagCiperPin, ciperPin, ciperPin.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);

		HisuCommWithHsm comm = null;

		if (this.loadConfigType == 1)
		{
			comm = new HisuCommWithHsm(this.resourceBundle);
		}
		else if (this.loadConfigType == 2)
		{
			comm = new HisuCommWithHsm(this.ip, this.port, this.hsmMsgLen, this.connTimeOut, this.connNum, this.connType);
		}
		else if (this.loadConfigType == 3)
		{
			comm = new HisuCommWithHsm(this.ipArray, this.portArray, this.hsmMsgLenArray, this.ipArray.length, this.connTimeOut, this.connNum, this.connType);
		}
		else
		{
			comm = new HisuCommWithHsm(this.confFile);
		}

		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		// The plain PIN is read from the response only when the return code is positive. Otherwise
		// the plain text stays unset.
		if (ret.getRetCode() > 0)
		{
			String plainPin = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagPlainPin);
			result.setPlainText(plainPin);
		}

		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}
}
