package cn.landaria.connPool.api.tssc;

import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.HisuServiceFldTagDef;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.socket.HisuCommWithHsm;
import java.util.ResourceBundle;

/**
 * Client for TSSC operations. Each call builds one request (appID first, then the operation
 * header, then named arguments), sends it as GBK bytes over a new HisuCommWithHsm, and copies the
 * return code, message and any reply fields into a HisuTSSCAPIResult.
 */
public class HisuTSSCAPI {

	/**
	 * Used as the configuration source whenever loadConfigType is not 1, 2 or 3.
	 */
	private String confFile;

	/**
	 * Used only when loadConfigType is 1.
	 */
	private ResourceBundle resourceBundle;

	/**
	 * 应用的appID
	 */
	private String appID;

	/**
	 * 记录当前使用的加载配置的方式。 0（及其他值）：从配置文件confFile加载配置信息； 1：从Bundle加载配置；
	 * 2：从用户指定的IP地址，端口号等参数加载 3：按成员变量ipArray的数组长度，从主机IP、端口等数组参数加载
	 */
	private int loadConfigType = 0;

	/**
	 * 加密机的IP地址
	 */
	private String ip;

	/**
	 * 加密机的端口
	 */
	private int port;

	/**
	 * 超时时间
	 */
	private int connTimeOut;

	/**
	 * 加密机消息长度
	 */
	private int hsmMsgLen;

	/**
	 * 连接数量
	 */
	private int connNum = 10;

	/**
	 * 连接类型
	 */
	private int connType = 1;

	/**
	 * 加密机的IP
	 */
	private String ipArray[];

	/**
	 * 加密机的端口
	 */
	private int portArray[];

	/**
	 * 数据长度
	 */
	private int hsmMsgLenArray[];

	/**
	 * 生成和校验MAC功能
	 * 
	 * @param designID    用户提供的MAC运算公式
	 * @param nodeID      用户提供的SYSTEM_ID
	 * @param keyModelID  用户提供的MAC密钥ID名
	 * @param samID       SAMID
	 * @param randKey     随机数密钥
	 * @param randCK      随机数密文
	 * @param dataToMAC   待运算数据
	 * @param flag        1：校验MAC，0：计算MAC。
	 * @param mac         flag=1时需提供的MAC值
	 * @return 计算错误码、计算的值（当flag=0时有效）、错误信息。
	 * @throws Exception
	 */
	public HisuTSSCAPIResult genAndVerifyMac(String designID, String nodeID, String keyModelID, String samID,
			String randKey, String randCK, String dataToMAC, int flag, String mac) throws Exception {
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();

		HisuServiceFldPack fldPack = new HisuServiceFldPack();

		StringBuffer packageBuf = new StringBuffer();

		// Every request starts with appID. The String-concatenating methods call appID.length(),
		// so there it must not be null.
		packageBuf.append(this.appID);

		HisuTSSCAPIUtil.addOperationId(4027, packageBuf);

		HisuTSSCAPIUtil.addRequestNo(packageBuf);

		// The argument count must equal the number of addArgument calls: seven shared ones, plus
		// MAC when flag is 1.
		if (flag == 1) {
			HisuTSSCAPIUtil.addArgumentsNum(8, packageBuf);
		} else if (flag == 0) {
			HisuTSSCAPIUtil.addArgumentsNum(7, packageBuf);
		}

		HisuTSSCAPIUtil.addArgument("designID", designID, packageBuf);
		HisuTSSCAPIUtil.addArgument("nodeID", nodeID, packageBuf);
		HisuTSSCAPIUtil.addArgument("keyModelID", keyModelID, packageBuf);
		HisuTSSCAPIUtil.addArgument("samID", samID, packageBuf);
		HisuTSSCAPIUtil.addArgument("randKey", randKey, packageBuf);
		HisuTSSCAPIUtil.addArgument("randCK", randCK, packageBuf);

		HisuTSSCAPIUtil.addArgument("macData", dataToMAC, packageBuf);

		// 校验MAC
		if (flag == 1) {
			HisuTSSCAPIUtil.addArgument("MAC", mac, packageBuf);
		}

		// The length sent is the GBK byte count, not the character count. A non-ASCII character
		// adds more than one byte.
		byte[] bitPackageBuf = new byte[packageBuf.toString().getBytes("GBK").length];
		System.arraycopy(packageBuf.toString().getBytes("GBK"), 0, bitPackageBuf, 0,
				packageBuf.toString().getBytes("GBK").length);

		HisuCommWithHsm comm = null;

		// Any loadConfigType other than 1, 2 or 3 falls back to confFile. Type 3 passes
		// ipArray.length as the host count, so ipArray must be set.
		if (this.loadConfigType == 1) {
			comm = new HisuCommWithHsm(resourceBundle);
		} else if (this.loadConfigType == 2) {
			comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
		} else if (this.loadConfigType == 3) {
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum,
					connType);
		} else {
			comm = new HisuCommWithHsm(confFile);
		}
		// A new HisuCommWithHsm is built on every call. Nothing is kept between requests.
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);

		// 计算MAC时
		if (ret.getRetCode() > 0 && flag == 0) {
			String macValue = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), "mac");

			result.setProperties("mac", macValue);
		}

		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());

		return result;
	}

	/**
	 * 指定MAC密钥，生成草稿密码。
	 * <p>
	 * 1. 计算出MAC值；<br>
	 * 2. 取MAC值中的数字部分，如果足12位，取前12位；如果不足12位，则：<br>
	 * 3. 将MAC值中的字母字符减去'A'的ASCII值，得到的数字依次补充到后面；<br>
	 * 4. 取前12位（不足12位时取全部），返回给调用者。<br>
	 * </p>
	 * 
	 * @param designID   用户提供的MAC运算公式
	 * @param nodeID     用户提供的SYSTEM_ID
	 * @param keyModelID 用户提供的MAC密钥ID名
	 * @param keyTypeFlag 密钥类型标识
	 * @param dataToMAC  待运算数据
	 * @return 错误码、草稿密码（放在MAC中）、错误信息。
	 * @throws Exception
	 */
	public HisuTSSCAPIResult calculateDraftMiyaBySpecKey(String designID, String nodeID, String keyModelID,
			int keyTypeFlag, String dataToMAC) throws Exception {
		// The draft password overwrites the MAC held in this result. A negative code is returned
		// unchanged, with no derivation.
		HisuTSSCAPIResult result = calculateDataMACBySpecKey(designID, nodeID, keyModelID, keyTypeFlag, dataToMAC);

		if (result.getErrCode() < 0) {
			return result;
		}

		// 生成草稿密码
		String MAC = result.getMAC();
		// Digits are taken first, in their order. Letters are used only if there are fewer than 12
		// digits.
		char[] macChars = MAC.toCharArray();
		StringBuffer sb = new StringBuffer();

		// 提取MAC中携带的数字
		for (int i = 0; i < macChars.length; i++) {
			if (Character.isDigit(macChars[i])) {
				sb.append(macChars[i]);
			}

		}

		// 不足12位时，将MAC里的字母转为数字补充
		if (sb.length() < 12) {
			for (int i = 0; i < macChars.length; i++) {
				if (Character.isLetter(macChars[i])) {
					// A char minus 65 is an int, so its decimal form is appended. 'A' gives "0"
					// and 'J' gives "9", but 'K' gives "10", which is two digits. Lower-case
					// letters also count as letters: 'a' gives "32". Example: MAC "12AB34CD56EF"
					// has digits "123456", then A..F add "012345", giving "123456012345".
					sb.append((macChars[i] - 65));
				}
			}
		}

		// 提取前12位
		if (sb.length() < 12) {
			// Fewer than 12 characters, even after the letters, are returned whole. The draft can
			// therefore be shorter than 12.
			result.setMAC(sb.toString());
		} else {
			result.setMAC(sb.toString().substring(0, 12));
		}

		return result;
	}

	/**
	 * 指定MAC密钥，生成草稿密码。
	 * 
	 * <p>
	 * 1. 计算出MAC值；<br>
	 * 2. 取MAC值中的数字部分，如果足12位，取前12位；如果不足12位，则：<br>
	 * 3. 将MAC值中的字母字符减去'A'的ASCII值，得到的数字依次补充到后面；<br>
	 * 4. 取前12位（不足12位时取全部），返回给调用者。<br>
	 * </p>
	 * 
	 * @param designID       用户提供的MAC运算公式
	 * @param nodeID         用户提供的SYSTEM_ID
	 * @param keyModelID     用户提供的MAC密钥ID名
	 * @param keyTypeFlag    密钥类型标识
	 * @param dataToMAC      待运算数据
	 * @param lenOfDataToMAC 有效数据的长度
	 * @return 错误码、草稿密码（放在MAC中）、错误信息。
	 * @throws Exception
	 */
	public HisuTSSCAPIResult calculateDraftMiyaBySpecKeyBytes(String designID, String nodeID, String keyModelID,
			int keyTypeFlag, byte[] dataToMAC, int lenOfDataToMAC) throws Exception {
		// Same derivation as calculateDraftMiyaBySpecKey; the two must stay identical so the draft
		// does not depend on which variant is called.
		HisuTSSCAPIResult result = calculateDataMACBySpecKeyBytes(designID, nodeID, keyModelID, keyTypeFlag, dataToMAC,
				lenOfDataToMAC);

		if (result.getErrCode() < 0) {
			return result;
		}

		// 生成草稿密码
		String MAC = result.getMAC();
		char[] macChars = MAC.toCharArray();
		StringBuffer sb = new StringBuffer();

		// 提取MAC中携带的数字
		for (int i = 0; i < macChars.length; i++) {
			if (Character.isDigit(macChars[i])) {
				sb.append(macChars[i]);
			}

		}

		// 不足12位时，将MAC里的字母转为数字补充
		if (sb.length() < 12) {
			for (int i = 0; i < macChars.length; i++) {
				if (Character.isLetter(macChars[i])) {
					sb.append((macChars[i] - 65));
				}
			}
		}

		// 提取前12位
		if (sb.length() < 12) {
			result.setMAC(sb.toString());
		} else {
			result.setMAC(sb.toString().substring(0, 12));
		}

		return result;
	}

	/**
	 * 计算传入数据的草稿密码,校验该值与提供值是否一样。
	 * 
	 * @param designID    用户提供的MAC运算公式
	 * @param nodeID      用户提供的SYSTEM_ID
	 * @param keyModelID  用户提供的MAC密钥ID名
	 * @param keyTypeFlag 密钥类型标识
	 * @param dataToMAC   待运算数据
	 * @param MAC         待校验的值
	 * @return 错误码和错误描述,0为执行成功；
	 * @throws Exception
	 */
	public HisuTSSCAPIResult verifyDraftMiyaBySpecKey(String designID, String nodeID, String keyModelID,
			int keyTypeFlag, String dataToMAC, String MAC) throws Exception {
		HisuTSSCAPIResult result = calculateDraftMiyaBySpecKey(designID, nodeID, keyModelID, keyTypeFlag, dataToMAC);

		if (result.getErrCode() < 0) {
			return result;
		}

		// 校验传入的和算出来的MAC是否一样。
		if (MAC.equals(result.getMAC())) {
			// A match forces the code to 0, replacing whatever non-negative code the calculation
			// returned.
			result.setErrCode(0);
		} else {
			// A mismatch is reported with -10324, the same code and message as the String variant.
			result.setErrCode(-10324);
			result.setErrMsg("Verify Mac failed.");
		}

		return result;
	}

	/**
	 * 计算传入数据的草稿密码,校验该值与提供值是否一样。
	 * 
	 * @param designID        用户提供的MAC运算公式
	 * @param nodeID          用户提供的SYSTEM_ID
	 * @param keyModelID      用户提供的MAC密钥ID名
	 * @param keyTypeFlag     密钥类型标识
	 * @param dataToMAC       待运算数据
	 * @param lenOfDataToMAC  有效数据的长度
	 * @param MAC             待校验的值
	 * @return 错误码和错误描述,0为执行成功；
	 * @throws Exception
	 */
	public HisuTSSCAPIResult verifyDraftMiyaBySpecKeyBytes(String designID, String nodeID, String keyModelID,
			int keyTypeFlag, byte[] dataToMAC, int lenOfDataToMAC, String MAC) throws Exception {
		HisuTSSCAPIResult result = calculateDraftMiyaBySpecKeyBytes(designID, nodeID, keyModelID, keyTypeFlag,
				dataToMAC, lenOfDataToMAC);

		if (result.getErrCode() < 0) {
			return result;
		}

		// 校验传入的和算出来的MAC是否一样。
		if (MAC.equals(result.getMAC())) {
			result.setErrCode(0);
		} else {
			result.setErrCode(-10324);
			result.setErrMsg("Verify Mac failed.");
		}

		return result;
	}

	/**
	 * 更新密钥并导出（深圳通）。
	 * 
	 * @param designID     公式名
	 * @param nodeID       节点ID
	 * @param keyModelID   密钥ID
	 * @param designID01   第二个公式名
	 * @param nodeID01     第二个节点ID
	 * @param keyModelID01 第二个密钥ID
	 * @return 错误码、错误信息、密钥值（keyValue）、校验值（checkValue）。
	 * @throws Exception
	 */
	public HisuTSSCAPIResult UpdateKeyThenExpSZT(String designID, String nodeID, String keyModelID, String designID01,
			String nodeID01, String keyModelID01) throws Exception {
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();

		HisuServiceFldPack fldPack = new HisuServiceFldPack();

		String packageBuf = new String();

		String tmpBuf = null;

		int offset = 0;

		packageBuf = packageBuf + this.appID;
		offset = offset + this.appID.length();

		// Fixed 9-character header, counted into offset as 9. It must stay exactly 9 characters.
		packageBuf = packageBuf + "000040241";
		offset = offset + 9;

		// The 6 must match the six fields appended below. offset assumes this prints three
		// characters.
		packageBuf = packageBuf + fldPack.printCStyle(3, 6);
		offset = offset + 3;

		// Each field length is the byte count in HisuDataCharacterSet's charset. The whole packet
		// is still encoded as GBK at the end. Every argument must be non-null, because getBytes is
		// called on it.
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID,
				designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);

		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID,
				nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);

		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,
				keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);

		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID01, designID01,
				designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);

		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID01, nodeID01,
				nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);

		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID01, keyModelID01,
				keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);

		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);

		HisuCommWithHsm comm = null;

		if (this.loadConfigType == 1) {
			comm = new HisuCommWithHsm(resourceBundle);
		} else if (this.loadConfigType == 2) {
			comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
		} else if (this.loadConfigType == 3) {
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum,
					connType);
		} else {
			comm = new HisuCommWithHsm(confFile);
		}

		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);

		result.setErrCode(ret.getRetCode());

		// 成功时读取密钥值和校验值
		if (ret.getRetCode() > 0) {

			String keyValue = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(),
					HisuServiceFldTagDef.conPackFldTagKeyValue);
			// Callers read these property names, "keyValue" and "checkValue", so they must not be
			// renamed.
			result.setProperties("keyValue", keyValue);

			String checkValue = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(),
					HisuServiceFldTagDef.conPackFldTagCheckValue);
			result.setProperties("checkValue", checkValue);
		}

		result.setErrMsg(ret.getRetErrMsg());

		return result;
	}

	/**
	 * 使用PIN密钥转加密PIN（深圳通）。
	 * 
	 * @param designID     公式名
	 * @param nodeID       节点ID
	 * @param keyModelID   密钥ID
	 * @param designID01   第二个公式名
	 * @param nodeID01     第二个节点ID
	 * @param keyModelID01 第二个密钥ID
	 * @param accNo        账号
	 * @param accNo01      第二个账号
	 * @param ciperPin     PIN密文
	 * @return 错误码、错误信息、转加密后的PIN密文（DesciperPin）。
	 * @throws Exception
	 */
	public HisuTSSCAPIResult TransPINByPINKeySZT(String designID, String nodeID, String keyModelID, String designID01,
			String nodeID01, String keyModelID01, String accNo, String accNo01, String ciperPin) throws Exception {
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();

		HisuServiceFldPack fldPack = new HisuServiceFldPack();

		String packageBuf = new String();

		String tmpBuf = null;

		int offset = 0;

		packageBuf = packageBuf + this.appID;
		offset = offset + this.appID.length();

		// Fixed 9-character header, counted into offset as 9.
		packageBuf = packageBuf + "000040251";
		offset = offset + 9;

		// The 9 must match the nine fields appended below: three key triples' worth of IDs, two
		// account numbers and the PIN cipher text.
		packageBuf = packageBuf + fldPack.printCStyle(3, 9);
		offset = offset + 3;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID,
				designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);

		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID,
				nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);

		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,
				keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);

		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID01, designID01,
				designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);

		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID01, nodeID01,
				nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);

		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID01, keyModelID01,
				keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);

		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo, accNo,
				accNo.getBytes(HisuDataCharacterSet.getCharSetName()).length);

		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo01, accNo01,
				accNo01.getBytes(HisuDataCharacterSet.getCharSetName()).length);

		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagCiperPin, ciperPin,
				ciperPin.getBytes(HisuDataCharacterSet.getCharSetName()).length);

		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);

		HisuCommWithHsm comm = null;

		if (this.loadConfigType == 1) {
			comm = new HisuCommWithHsm(resourceBundle);
		} else if (this.loadConfigType == 2) {
			comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
		} else if (this.loadConfigType == 3) {
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum,
					connType);
		} else {
			comm = new HisuCommWithHsm(confFile);
		}

		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);

		result.setErrCode(ret.getRetCode());

		// 成功时读取转加密后的PIN密文
		if (ret.getRetCode() > 0) {

			String cipherText = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(),
					HisuServiceFldTagDef.conPackFldTagDesCiperPin);
			// Stored under "DesciperPin"; callers look it up by this exact spelling.
			result.setProperties("DesciperPin", cipherText);

		}

		result.setErrMsg(ret.getRetErrMsg());

		return result;
	}

	/**
	 * 将ZPK加密的PIN转换为GZNX算法加密的PIN。
	 * 
	 * @param designID     公式名
	 * @param nodeID       节点ID
	 * @param keyModelID   密钥ID
	 * @param accNo        卡号
	 * @param cipherText   待翻译的PIN密文
	 * @return 错误码、转换后的PIN块、错误信息。
	 * @throws Exception
	 */
	public HisuTSSCAPIResult translatePINFromZPKToGZNXAlg(String designID, String nodeID, String keyModelID,
			String accNo, String cipherText) throws Exception {
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();

		HisuServiceFldPack fldPack = new HisuServiceFldPack();

		StringBuffer packageBuf = new StringBuffer();

		packageBuf.append(this.appID);

		HisuTSSCAPIUtil.addOperationId(4032, packageBuf);

		HisuTSSCAPIUtil.addRequestNo(packageBuf);

		HisuTSSCAPIUtil.addArgumentsNum(5, packageBuf);

		HisuTSSCAPIUtil.addArgument("designID", designID, packageBuf);
		HisuTSSCAPIUtil.addArgument("nodeID", nodeID, packageBuf);
		HisuTSSCAPIUtil.addArgument("keyModelID", keyModelID, packageBuf);
		HisuTSSCAPIUtil.addArgument("accNo", accNo, packageBuf);
		HisuTSSCAPIUtil.addArgument("cipherText", cipherText, packageBuf);

		byte[] bitPackageBuf = new byte[packageBuf.toString().getBytes("GBK").length];
		System.arraycopy(packageBuf.toString().getBytes("GBK"), 0, bitPackageBuf, 0,
				packageBuf.toString().getBytes("GBK").length);

		HisuCommWithHsm comm = null;

		if (this.loadConfigType == 1) {
			comm = new HisuCommWithHsm(resourceBundle);
		} else if (this.loadConfigType == 2) {
			comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
		} else if (this.loadConfigType == 3) {
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum,
					connType);
		} else {
			comm = new HisuCommWithHsm(confFile);
		}

		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);

		// Here a zero code also reads "dstPinBlock", unlike the other methods, which require a
		// positive code.
		if (ret.getRetCode() >= 0) {
			String dstPinBlock = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), "dstPinBlock");
			// Goes into the pin-block slot, not the properties map.
			result.setPinBlock(dstPinBlock);
		}

		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());

		return result;
	}

	/**
	 * 向RBCS中心申请密钥
	 * @param keyName 密钥名
	 * @param zmkName 用于加密工作密钥的密钥名
	 * @return 错误码和错误信息
	 * @throws Exception
	 */
	public HisuTSSCAPIResult tsscApplyKeyFromRBCSCenter(String keyName, String zmkName) throws Exception {
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		StringBuffer packageBuf = new StringBuffer();

		packageBuf.append(this.appID);

		HisuTSSCAPIUtil.addOperationId(8012, packageBuf);
		HisuTSSCAPIUtil.addRequestNo(packageBuf);
		HisuTSSCAPIUtil.addArgumentsNum(2, packageBuf);
		HisuTSSCAPIUtil.addArgument("keyName", keyName, packageBuf);
		// zmkName is sent under the argument name "transKeyName".
		HisuTSSCAPIUtil.addArgument("transKeyName", zmkName, packageBuf);

		byte[] bitPackageBuf = new byte[packageBuf.toString().getBytes("GBK").length];
		System.arraycopy(packageBuf.toString().getBytes("GBK"), 0, bitPackageBuf, 0,
				packageBuf.toString().getBytes("GBK").length);

		HisuCommWithHsm comm = null;

		if (this.loadConfigType == 1) {
			comm = new HisuCommWithHsm(resourceBundle);
		} else if (this.loadConfigType == 2) {
			comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
		} else if (this.loadConfigType == 3) {
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum,
					connType);
		} else {
			comm = new HisuCommWithHsm(confFile);
		}

		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);

		// Only the code and message come back. No reply fields are read.
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}

}
