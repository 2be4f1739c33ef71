package cn.landaria.connPool.api.tssc;
import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.HisuServiceFldTagDef;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.socket.HisuCommWithHsm;
import java.util.ResourceBundle;

// Holds the connection settings and methods that build a request package, send it to the HSM,
// and read back the result.
public class HisuTSSCAPI {

	//应用标识
	private String appID;

	//配置文件名字
	private String confFile;
	/**
	 * Used only when loadConfigType is 1.
	 */
	private ResourceBundle resourceBundle;
	
	/*0：从配置文件confFile加载
	 * 1：从resourceBundle加载
	 * 2：一台) ip, port, hsmMsgLen
	 * 3：多台) ipArray[], portArray[], hsmMsgLenArray[], connTimeOut, connNum, connType 
	 * */
	private int loadConfigType = 0;
	

	/**************连接一台加密机使用参数****************/
	// 加密机ip
	private String ip;
	// 加密机服务端侦听端口号
	private int port;
	// 加密机返回消息字节数
	private int hsmMsgLen;
	//单个加密机链接请求超时时间 (单台和多台都会用)
	private int connTimeOut;

	/**************连接多台加密机使用参数****************/
	//设置连接池中链接总个数 (单台和多台都会用)
	private int connNum = 10;

	//连接方式
	private int connType = 1;					

	/**
	 * Used only when loadConfigType is 3. Its length is passed to HisuCommWithHsm as the number of
	 * machines.
	 */
	private String[] ipArray;
	
	/**
	 * Used only when loadConfigType is 3, alongside ipArray and hsmMsgLenArray.
	 */
	private int[] portArray;
	private int[] hsmMsgLenArray;

	/**
	 * Sends five fields (designID, nodeID, keyModelID, keyValue, checkValue) under service code
	 * 000002411. The result carries only the return code and message.
	 */
	public HisuTSSCAPIResult tsscStoreKey_BJB(String designID, String nodeID, String keyModelID, String keyValue, String checkValue)
            throws Exception
    {
        HisuTSSCAPIResult result = new HisuTSSCAPIResult();
        HisuServiceFldPack fldPack = new HisuServiceFldPack();
        String packageBuf = new String();
        int offset = 0, offsetTmp = 0;

        packageBuf = packageBuf + appID;
        // A null appID throws NullPointerException here, after the concatenation above has already
        // appended the text "null".
        offset += appID.length();

        packageBuf = packageBuf + "000002411";
        offset += 9;

        offsetTmp = 3;
        // The field count must equal the number of fields appended below, five here. The offset
        // counts three characters for it.
        packageBuf = packageBuf + fldPack.printCStyle(3, 5);
        offset += offsetTmp;

        // Each field length is the value's byte length in HisuDataCharacterSet's charset, not its
        // character count, so multibyte values get their byte length. A null argument throws
        // NullPointerException here, before anything is sent.
        String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf = packageBuf + tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf = packageBuf + tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf = packageBuf + tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyValue, keyValue, keyValue.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf = packageBuf + tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagCheckValue, checkValue, checkValue.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf = packageBuf + tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        // The whole package is encoded as GBK for sending.
        byte[] bitPackageBuf = new byte[(packageBuf.getBytes("GBK")).length];
        System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);

        HisuCommWithHsm comm = null;

        // A new HisuCommWithHsm is built on every call from whichever configuration loadConfigType
        // selects. Any value other than 1, 2 or 3 falls back to confFile.
        if (loadConfigType == 1) {
            comm = new HisuCommWithHsm(resourceBundle);
        } else if (loadConfigType == 2) {
            comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
        } else if (loadConfigType == 3) {
            // The machine count passed is ipArray.length, so ipArray must be set before type 3 is
            // used or this throws NullPointerException.
            comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum, connType);
        } else {
            comm = new HisuCommWithHsm(confFile);
        }
        // Only the return code and message are read back. No response field is parsed for this
        // service.
        MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
        result.setErrCode(ret.getRetCode());
        result.setErrMsg(ret.getRetErrMsg());
        return result;
    }

	/**
	 * Sends twelve fields under service code 000002431: source key identifiers and components,
	 * algorithm, PIN format, destination key identifiers, account and source pin block. On a
	 * positive return code the result also carries the destination pin block.
	 */
	public HisuTSSCAPIResult transPinBlockFromZPKToZPK_ZGC(String designID, String nodeID, String keyModelID, String designID01, String nodeID01, String keyModelID01, String algID, String keyRight, String keyLeft,
                                                           String PINFormat, String dstAccount, String srcPinBlock) throws Exception {

		HisuTSSCAPIResult result = new HisuTSSCAPIResult();

		HisuServiceFldPack fldPack = new HisuServiceFldPack();

		String packageBuf = new String();
		int offset = 0;
		//应用标识
		packageBuf += appID;
		offset += appID.length();
		//群组+编号
		packageBuf += "000002431";
		// Twelve fields follow, so the count passed here must stay 12 if a field is added or
		// removed.
		packageBuf += fldPack.printCStyle(3, 12);

		// This covers the nine-character service code plus the three-character field count.
		offset += 12;

		//设备编号
		String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//算法标识
		tmpBuf = fldPack.putFldIntoStr("algID", algID, algID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//源密钥右分量
		tmpBuf = fldPack.putFldIntoStr("keyRight", keyRight, keyRight.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//源密钥左分量
		tmpBuf = fldPack.putFldIntoStr("keyLeft", keyLeft, keyLeft.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//PIN加密格式
		tmpBuf = fldPack.putFldIntoStr("PINFormat", PINFormat, PINFormat.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//源密钥节点ID
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//源密钥名称
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,
				keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//目的设备编号
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID01, designID01,
				designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//目的密钥节点ID
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID01, nodeID01,
				nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//目的密钥名称
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID01, keyModelID01,
				keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//账号
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo, dstAccount,dstAccount.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//源密文pinblock
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagCiperPin, srcPinBlock, srcPinBlock.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;


		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);

		HisuCommWithHsm comm = null;

		if (loadConfigType == 1)				comm = new HisuCommWithHsm(resourceBundle);
		else if (loadConfigType == 2)		comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
		else if (loadConfigType == 3)		comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut,connNum, connType);
		else comm = new HisuCommWithHsm(confFile);
		//加密机通讯

		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);



		// A positive return code is the response length, since it is passed to readFldFromStr as
		// the length of the returned string. On zero or a negative code the pin block is never set
		// on the result.
		if (ret.getRetCode() > 0) {
			//得到目的密文pinblock
			String dstPinBlock = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagDesCiperPin);
			result.setPinBlock(dstPinBlock);

		}

		// The error code is the raw return code, so on success it holds the positive response
		// length rather than zero.
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}

	/**
	 * Builds the same twelve fields in the same order as transPinBlockFromZPKToZPK_ZGC, but under
	 * service code 000002791. The result is filled the same way.
	 */
	public HisuTSSCAPIResult transCharPinBlockFromZPKToZPK_ZGC(String designID, String nodeID, String keyModelID, String designID01, String nodeID01, String keyModelID01, String algID, String keyRight, String keyLeft,
															   String PINFormat, String dstAccount, String srcPinBlock) throws Exception {

		HisuTSSCAPIResult result = new HisuTSSCAPIResult();

		HisuServiceFldPack fldPack = new HisuServiceFldPack();

		String packageBuf = new String();
		int offset = 0;
		//应用标识
		packageBuf += appID;
		offset += appID.length();
		//群组+编号
		packageBuf += "000002791";
		// Twelve fields follow, as in transPinBlockFromZPKToZPK_ZGC, so the count must stay 12.
		packageBuf += fldPack.printCStyle(3, 12);

		offset += 12;

		//设备编号
		String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//算法标识
		tmpBuf = fldPack.putFldIntoStr("algID", algID, algID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//源密钥右分量
		tmpBuf = fldPack.putFldIntoStr("keyRight", keyRight, keyRight.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//源密钥左分量
		tmpBuf = fldPack.putFldIntoStr("keyLeft", keyLeft, keyLeft.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//PIN加密格式
		tmpBuf = fldPack.putFldIntoStr("PINFormat", PINFormat, PINFormat.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//源密钥节点ID
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//源密钥名称
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,
				keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//目的设备编号
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID01, designID01,
				designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//目的密钥节点ID
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID01, nodeID01,
				nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//目的密钥名称
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID01, keyModelID01,
				keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//账号
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo, dstAccount,dstAccount.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//源密文pinblock
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagCiperPin, srcPinBlock, srcPinBlock.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;


		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);

		HisuCommWithHsm comm = null;

		if (loadConfigType == 1)				comm = new HisuCommWithHsm(resourceBundle);
		else if (loadConfigType == 2)		comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
		else if (loadConfigType == 3)		comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut,connNum, connType);
		else comm = new HisuCommWithHsm(confFile);
		//加密机通讯

		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);



		// A positive return code is the response length, since readFldFromStr takes it as the
		// length. On zero or a negative code no pin block is set.
		if (ret.getRetCode() > 0) {
			//得到目的密文pinblock
			String dstPinBlock = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagDesCiperPin);
			result.setPinBlock(dstPinBlock);

		}

		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}
	
	
	/**
	 * Sends five fields (designID, nodeID, keyModelID, accNo, ciperPin) under service code
	 * 000012061. On a positive return code the result also carries the plain pin.
	 */
	public HisuTSSCAPIResult decryptPinByZPK(String designID, String nodeID, String keyModelID,
			String accNo, String ciperPin) throws Exception {

		HisuTSSCAPIResult result = new HisuTSSCAPIResult();

		HisuServiceFldPack fldPack = new HisuServiceFldPack();

		String packageBuf = new String();
		int offset = 0, offsetTmp = 0;
		//应用标识
		packageBuf += appID;
		offset += appID.length();
		//群组 + 编号
		packageBuf += "000012061";
		offset += 9;
		//字段数
		offsetTmp = 3;
		// Five fields follow, so the count is 5. The offset counts three characters for it.
		packageBuf += fldPack.printCStyle(3, 5);
		offset += offsetTmp;

		String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo, accNo,accNo.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagCiperPin, ciperPin,ciperPin.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);

		HisuCommWithHsm comm = null;

		if (loadConfigType == 1)				comm = new HisuCommWithHsm(resourceBundle);
		else if (loadConfigType == 2)		comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
		else if (loadConfigType == 3)		comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut,connNum, connType);
		else comm = new HisuCommWithHsm(confFile);

		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);

		// The plain pin is read only when the return code is positive, and that code is used as
		// the response length. Otherwise plainText is left unset.
		if (ret.getRetCode() > 0) {
			
			String plainPin = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagPlainPin);
			result.setPlainText(plainPin);

		}

		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}
}
