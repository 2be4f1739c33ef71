/*
 * Builds command frames for a hardware security module, sends each one through a connection helper
 * and turns the reply into a result map. The constructors only record where connection settings
 * come from, in loadConfigType; every command method then builds a new HisuCommWithHsm from those
 * settings, sends the frame with commWithHsmIn2BytesLenBytesForJCE and reads the returned
 * MyTcpIPResult. Each frame is built in two phases: fixed text fields are joined into a String and
 * encoded as GBK, then raw byte fields such as data, keys and separators are appended by copying
 * into a larger array each time. Every result map carries "return_code", and it carries an output
 * field only when the reply succeeded. No shown method changes instance state after construction.
 */
package cn.landaria.connPool.api.jce;

import cn.landaria.connPool.commons.HisuLog;
import cn.landaria.connPool.commons.HisuStrFunGrp;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.socket.HisuCommWithHsm;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.ResourceBundle;

public class HisuJCEAPIForDP {

	/**
	 * Read only when loadConfigType is 1, where it is handed whole to HisuCommWithHsm.
	 */
	private ResourceBundle	resourceBundle;
	// 用来记录从什么地方去读参数
	// 1 为通过 ResourceBundle方式,2 为从构造函数传递单个IP参数,3 为从构造函数传递IP数组参数,其他为通过 confFile 方式读取参数文件
	private int				loadConfigType;

	// IP,端口,加密机消息头长度,连接池中连接数,连接超时等参数
	private String			serverIP;
	/**
	 * Used together with serverIP and hsmMsgLen only when loadConfigType is 2, the single-server
	 * mode.
	 */
	private int				serverPort;
	private int				hsmMsgLen;
	/**
	 * Shared by modes 2 and 3; both of their constructors replace a negative value with 10 before
	 * storing it.
	 */
	private int				timeOut;
	/**
	 * connNum and connType are passed unchanged to HisuCommWithHsm in modes 2 and 3; nothing here
	 * reads them.
	 */
	private int				connNum;
	private int				connType;

	/**
	 * HSM Proxy IP
	 */
	private String[]		ipArray;

	/**
	 * HSM Proxy 端口
	 */
	private int[]			portArray;

	/**
	 * HSM 消息长度
	 */
	private int[]			hsmMsgLenArray;

	/**
	 * Used by any loadConfigType other than 1, 2 or 3, including the 0 left by the no-argument and
	 * (confFile, appID) constructors.
	 */
	private String			confFile;

	private String			appID;

	private int				msgHeadLen;

	/**
	 * One logger for all instances; the methods write to it only when the reply string is null.
	 */
	private static HisuLog	logger	= new HisuLog(HisuJCEAPIForDP.class);

	private static Object	lock	= new Object();

	/**
	 * Sets nothing, so loadConfigType stays 0, confFile stays null, and every command takes the
	 * confFile branch.
	 */
	public HisuJCEAPIForDP() {
	}

	/**
	 * loadConfigType keeps its default 0, so each command builds HisuCommWithHsm(confFile).
	 */
	public HisuJCEAPIForDP(String confFile, String appID) {
		this.confFile = confFile;
		this.appID = appID;
	}

	/**
	 * Selects mode 1, where the bundle alone configures every connection.
	 */
	public HisuJCEAPIForDP(ResourceBundle rb, String appID) {
		this.resourceBundle = rb;
		this.appID = appID;
		loadConfigType = 1;
	}

	/**
	 * Selects mode 2, a single server given by address, port and message length.
	 */
	public HisuJCEAPIForDP(String serverIP, int serverPort, int timeOut, int hsmMsgLen, int connNum,
			int connType, String appID) {
		this.serverIP = serverIP;
		this.serverPort = serverPort;
		// Example: timeOut -1 is stored as 10, while 0 is kept as 0, because only negative values
		// are replaced.
		if (timeOut < 0) {
			this.timeOut = 10;
		}
		else {
			this.timeOut = timeOut;
		}
		this.hsmMsgLen = hsmMsgLen;
		this.connNum = connNum;
		this.connType = connType;
		this.appID = appID;
		loadConfigType = 2;
	}

	/**
	 * Selects mode 3; the arrays are stored as references, so later changes the caller makes to
	 * them are seen by each command.
	 */
	public HisuJCEAPIForDP(String[] ipArray, int[] portArray, int timeOut, int[] hsmMsgLenArray,
			int connNum, int connType, String appID) {
		this.ipArray = ipArray;
		this.portArray = portArray;
		if (timeOut < 0) {
			this.timeOut = 10;
		}
		else {
			this.timeOut = timeOut;
		}
		this.hsmMsgLenArray = hsmMsgLenArray;
		this.connNum = connNum;
		this.connType = connType;
		this.appID = appID;
		// Mode 3 requires ipArray to be non-null, because every command passes ipArray.length to
		// HisuCommWithHsm as the entry count.
		loadConfigType = 3;
	}

	/**
	 * 生成RSA密钥对 EI
	 */
	public Map<String, Object> genRSAKeyPairByEI(String header, String keyUseTo,
			String keyModelLength, String keyModel, String keyDAXLength, byte[] keyDAX,
			String keyMemoryMark, String keyIndex, String keyLabelLength, String keyLabel)
			throws Exception {

		// Generates an RSA key pair with command EI: text fields header, "EI", keyUseTo,
		// keyModelLength and keyModel, then an optional DAX block, then an optional storage block;
		// the reply yields "return_publicKey" and "return_privateKey".
		Map<String, Object> resutl = new HashMap<String, Object>();

		String cmdBuff = "";
		int cmdLen = 0;

		cmdBuff = header;// 消息头
		cmdLen += header.length();

		cmdBuff = cmdBuff + "EI";// EI命令码
		cmdLen = cmdLen + 2;

		cmdBuff = cmdBuff + keyUseTo;// 密钥用途
		cmdLen = cmdLen + 1;

		cmdBuff = cmdBuff + keyModelLength;// 密钥模长标志
		cmdLen = cmdLen + 4;

		cmdBuff = cmdBuff + keyModel;// 密钥模
		cmdLen = cmdLen + 2;

		// From here on the frame is bytes, so binary fields are appended without passing through a
		// String.
		byte[] bitCmdBuff = cmdBuff.getBytes("GBK");

		// The DAX block is added only when keyDAX is non-null and non-empty, and keyDAXLength must
		// then be non-null; its encoded text goes first and the raw bytes follow. Example:
		// keyDAXLength "0003" with 3 bytes adds 7 bytes.
		if (keyDAX != null && keyDAX.length > 0) {

			byte[] tempBuf = new byte[bitCmdBuff.length + keyDAXLength.getBytes("GBK").length
					+ keyDAX.length];

			System.arraycopy(bitCmdBuff, 0, tempBuf, 0, bitCmdBuff.length);
			System.arraycopy(keyDAXLength.getBytes("GBK"), 0, tempBuf, bitCmdBuff.length,
					keyDAXLength.getBytes("GBK").length);

			cmdLen = cmdLen + 4;// DAX数据长度

			System.arraycopy(keyDAX, 0, tempBuf,
					bitCmdBuff.length + keyDAXLength.getBytes("GBK").length, keyDAX.length);

			cmdLen = cmdLen + keyDAX.length; // DAX数据

			bitCmdBuff = tempBuf;
		}
		

		// The storage block is written only when keyMemoryMark is exactly "K"; in that case
		// keyIndex, keyLabelLength and keyLabel must be non-null.
		if (keyMemoryMark != null && keyMemoryMark.equals("K")) {// 密钥存储方式

			// The fixed 7 and the offsets +1, +5 and +7 assume a 1-byte mark, a 4-byte keyIndex
			// and a 2-byte keyLabelLength. Example: "0001", "05" and "ABCDE" add 12 bytes. A
			// longer keyIndex or keyLabelLength gets its tail overwritten by the next copy, or the
			// copy throws IndexOutOfBoundsException.
			byte[] tempBuf = new byte[bitCmdBuff.length + 7 + keyLabel.getBytes("GBK").length];
			System.arraycopy(bitCmdBuff, 0, tempBuf, 0, bitCmdBuff.length);
			System.arraycopy(keyMemoryMark.getBytes("GBK"), 0, tempBuf, bitCmdBuff.length,
					keyMemoryMark.getBytes("GBK").length);
			cmdLen = cmdLen + 1;// 密钥存储方式

			System.arraycopy(keyIndex.getBytes("GBK"), 0, tempBuf, bitCmdBuff.length + 1,
					keyIndex.getBytes("GBK").length);
			cmdLen = cmdLen + 4;// 密钥索引号

			System.arraycopy(keyLabelLength.getBytes("GBK"), 0, tempBuf, bitCmdBuff.length + 5,
					keyLabelLength.getBytes("GBK").length);
			cmdLen = cmdLen + 2;// 密钥标签长度L

			System.arraycopy(keyLabel.getBytes("GBK"), 0, tempBuf, bitCmdBuff.length + 7,
					keyLabel.getBytes("GBK").length);
			cmdLen = cmdLen + keyLabel.length();// 密钥标签

			bitCmdBuff = tempBuf;
		}

		HisuCommWithHsm comm = null;

		// The same four-way connection choice is repeated in every command method, so each call
		// builds its own HisuCommWithHsm from the stored settings.
		if (this.loadConfigType == 1) {

			comm = new HisuCommWithHsm(this.resourceBundle);

		}
		else if (this.loadConfigType == 2) {

			comm = new HisuCommWithHsm(this.serverIP, this.serverPort, this.hsmMsgLen,
					this.timeOut, this.connNum, this.connType);

		}
		else if (this.loadConfigType == 3) {

			comm = new HisuCommWithHsm(this.ipArray, this.portArray, this.hsmMsgLenArray,
					this.ipArray.length, this.timeOut, this.connNum, this.connType);
		}
		else {
			comm = new HisuCommWithHsm(confFile);
		}

		// The whole frame and its byte count are passed together; the frame's length is taken from
		// bitCmdBuff alone.
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytesForJCE(bitCmdBuff.length, bitCmdBuff);

		// A null reply string is checked before retCode and is reported as code 101.
		if (ret.getRetStr() == null) {
			HisuJCEAPIForDP.logger.error("FUNCTION(exportKey),加密机返回数据空");
			resutl.put("return_code", 101);
			return resutl;
		}

		// A nonzero device code is returned alone, without key fields.
		if (ret.getRetCode() != 0) {
			resutl.put("return_code", ret.getRetCode());
			return resutl;
		}

		// 解析返回的DER数据，取出公钥
		cn.landaria.connPool.commons.HisuDERDto derDto = HisuStrFunGrp.parseDER(ret.getRetStr());
		// The public key is taken from the result of HisuStrFunGrp.parseDER on the reply string.
		String publicKey = derDto.getPublicKey();

		// 私钥数据为公钥之后的剩余部分
		String privateKey = derDto.getOtherStr().substring(8); // 去掉前8个字符

		resutl.put("return_code", ret.getRetCode());
		resutl.put("return_publicKey", publicKey);
		resutl.put("return_privateKey", privateKey);

		return resutl;
	}

	/**
	 * 1.RSA密钥数字加密算法 3A
	 * 
	 * @param header 消息头
	 * @param algModel 算法模式（2字节）
	 * @param fillModel 填充模式（2字节）
	 * @param MGF 掩码生成算法（2字节）
	 * @param MGFAlg 掩码杂凑算法（2字节）
	 * @param OAEPParLen OAEP参数长度(2字节)
	 * @param OAEPPar OAEP参数
	 * @param OAEPParSep OAEP参数间隔符
	 * @param plaintextLen 明文数据长度L(4字节)
	 * @param plaintext 明文/消息 数据
	 * @param separator 分隔符
	 * @param keyIndex 密钥索引标识，为"K"时RSAKeyIndexNum长度必须为4
	 * @param RSAKeyIndexNum RSA密钥索引号，为"99"或"9999"时后接公钥内容
	 * @param pk byte[] 公钥
	 * @return Map<String,Object>
	 *         String return_code  返回错误码：0 表示成功
	 *         String return_ciphertext 密文
	 * @throws Exception
	 */
	public Map<String, Object> encryptDataByRSAKeyWith3A(String header, String algModel,
			String fillModel, String MGF, String MGFAlg, String OAEPParLen, byte[] OAEPPar,
			String OAEPParSep, String plaintextLen, byte[] plaintext, String separator,
			String keyIndex, String RSAKeyIndexNum, byte[] pk) throws Exception {

		// Encrypts data with an RSA key using command 3A. The frame is: header, "3A", algModel,
		// fillModel, the OAEP fields, plaintextLen, then the raw plaintext, the separator,
		// keyIndex, RSAKeyIndexNum and an optional public key. The result map is a Hashtable.
		Map<String, Object> result = new Hashtable<String, Object>();

		String cmdBuff = "";
		int cmdLen = 0;

		cmdBuff = cmdBuff + header;// 消息头
		cmdLen = header.length();

		cmdBuff = cmdBuff + "3A";// 命令代码
		cmdLen += 2;

		cmdBuff = cmdBuff + algModel;// 算法模式
		cmdLen += 2;

		cmdBuff = cmdBuff + fillModel;// 填充模式
		cmdLen += 2;

		// The five OAEP fields are added only when fillModel is "02", in any letter case; with
		// "01" the frame goes straight to plaintextLen.
		if ("02".equalsIgnoreCase(fillModel)) { // OAEP填充
			cmdBuff = cmdBuff + MGF;// 掩码生成算法
			cmdLen += 2;

			cmdBuff = cmdBuff + MGFAlg;// 掩码杂凑算法
			cmdLen += 2;

			cmdBuff = cmdBuff + OAEPParLen;// OAEP参数长度
			cmdLen += 2;

			cmdBuff = cmdBuff + (OAEPPar == null ? "null" : new String(OAEPPar, "GBK"));// OAEP参数
			cmdLen += (OAEPPar == null ? "null".length() : OAEPPar.length);

			cmdBuff = cmdBuff + OAEPParSep;// OAEP参数间隔符
			cmdLen += 1;
		}

		cmdBuff = cmdBuff + plaintextLen;// 明文数据长度
		cmdLen += 4;

		// Example: header "0000", algModel "01", fillModel "01" and plaintextLen "0016" encode to
		// the 14-byte prefix "00003A01010016"; 16 plaintext bytes bring it to 30, and a 1-byte
		// separator to 31.
		byte[] bitCmdBuff = cmdBuff.getBytes("GBK");
		byte[] plaintextBuff = new byte[bitCmdBuff.length + plaintext.length];
		System.arraycopy(bitCmdBuff, 0, plaintextBuff, 0, bitCmdBuff.length);
		System.arraycopy(plaintext, 0, plaintextBuff, bitCmdBuff.length, plaintext.length);
		bitCmdBuff = plaintextBuff;

		byte[] separatorBuff = new byte[bitCmdBuff.length + separator.getBytes("GBK").length];
		System.arraycopy(bitCmdBuff, 0, separatorBuff, 0, bitCmdBuff.length);
		System.arraycopy(separator.getBytes("GBK"), 0, separatorBuff, bitCmdBuff.length,
				separator.getBytes("GBK").length);
		bitCmdBuff = separatorBuff;

		// keyIndex is appended only when it is present; a null keyIndex leaves it out of the
		// frame.
		if (keyIndex != null && keyIndex != "") {

			byte[] keyIndexBuff = new byte[bitCmdBuff.length + keyIndex.getBytes("GBK").length];
			System.arraycopy(bitCmdBuff, 0, keyIndexBuff, 0, bitCmdBuff.length);
			System.arraycopy(keyIndex.getBytes("GBK"), 0, keyIndexBuff, bitCmdBuff.length,
					keyIndex.getBytes("GBK").length);
			bitCmdBuff = keyIndexBuff;
		}
		
		// This check runs after keyIndex is appended but before anything is sent, so keyIndex "K"
		// with RSAKeyIndexNum "01" throws without contacting the device.
		if ("K".equals(keyIndex) && RSAKeyIndexNum.length() != 4) {
			throw new Exception("当密钥索引为【K】时，RSA索引号长度必须为4");
		}

		// RSAKeyIndexNum is appended in every case, so it must be non-null. Continuing the
		// example, "K" and "0001" bring the frame to 36 bytes.
		byte[] RSAKeyIndexNumBuff = new byte[bitCmdBuff.length
				+ RSAKeyIndexNum.getBytes("GBK").length];
		System.arraycopy(bitCmdBuff, 0, RSAKeyIndexNumBuff, 0, bitCmdBuff.length);
		System.arraycopy(RSAKeyIndexNum.getBytes("GBK"), 0, RSAKeyIndexNumBuff, bitCmdBuff.length,
				RSAKeyIndexNum.getBytes("GBK").length);
		bitCmdBuff = RSAKeyIndexNumBuff;

		// The public key bytes follow only for index "99" or "9999"; pk must then be non-null, and
		// in every other case it is ignored.
		if ("99".equals(RSAKeyIndexNum) || "9999".equals(RSAKeyIndexNum)) {

			byte[] pkBuff = new byte[bitCmdBuff.length + pk.length];
			System.arraycopy(bitCmdBuff, 0, pkBuff, 0, bitCmdBuff.length);
			System.arraycopy(pk, 0, pkBuff, bitCmdBuff.length, pk.length);
			bitCmdBuff = pkBuff;
		}

		HisuCommWithHsm comm = null;

		if (this.loadConfigType == 1) {

			comm = new HisuCommWithHsm(this.resourceBundle);

		}
		else if (this.loadConfigType == 2) {

			comm = new HisuCommWithHsm(this.serverIP, this.serverPort, this.hsmMsgLen,
					this.timeOut, this.connNum, this.connType);

		}
		else if (this.loadConfigType == 3) {

			comm = new HisuCommWithHsm(this.ipArray, this.portArray, this.hsmMsgLenArray,
					this.ipArray.length, this.timeOut, this.connNum, this.connType);
		}
		else {
			comm = new HisuCommWithHsm(confFile);
		}

		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytesForJCE(bitCmdBuff.length, bitCmdBuff);

		// As in EI, a null reply string becomes code 101.
		if (ret.getRetStr() == null) {
			HisuJCEAPIForDP.logger.error("FUNCTION(exportKey),加密机返回数据空");
			result.put("return_code", 101);
			return result;
		}

		if (ret.getRetCode() != 0) {
			result.put("return_code", ret.getRetCode());
			return result;
		}

		// The reply string is split by hexStr2Array into pieces of 2, the first eight pieces are
		// skipped, and the rest are joined. Example: 20 pieces give the last 12 joined; with eight
		// or fewer pieces the ciphertext is an empty string.
		String bcdArray[] = HisuStrFunGrp.hexStr2Array(ret.getRetStr(), 2);
		String ciphertext = "";
		for (int i = 8; i < bcdArray.length; i++) {
			ciphertext += bcdArray[i];
		}

		result.put("return_code", ret.getRetCode());
		result.put("return_ciphertext", ciphertext);

		return result;
	}

	/**
	 * 2.RSA密钥数字解密算法 3B
	 * 
	 * @param header 消息头
	 * @param algModel 算法模式（2字节）
	 * @param fillModel 填充模式（2字节）
	 * @param MGF 掩码生成算法（2字节）
	 * @param MGFAlg 掩码杂凑算法（2字节）
	 * @param OAEPParLen OAEP参数长度(2字节)
	 * @param OAEPPar OAEP参数
	 * @param OAEPParSep OAEP参数间隔符
	 * @param ciphertextLen 密文数据长度L(4字节)
	 * @param ciphertext 密文数据
	 * @param separator 分隔符
	 * @param keyIndex 密钥索引标识，为"K"时RSAKeyIndexNum长度必须为4
	 * @param RSAKeyIndexNum RSA密钥索引号，为"99"或"9999"时后接私钥长度和私钥
	 * @param privateKeyLen  私钥长度
	 * @param privateKey  私钥
	 * @return Map<String,Object>
	 *         String return_code  返回错误码：0 表示成功
	 *         String return_plaintext 明文
	 * @throws Exception
	 */
	public Map<String, Object> decryptDataByRSAKeyWith3B(String header, String algModel,
			String fillModel, String MGF, String MGFAlg, String OAEPParLen, byte[] OAEPPar,
			String OAEPParSep, String ciphertextLen, byte[] ciphertext, String separator,
			String keyIndex, String RSAKeyIndexNum, String privateKeyLen, byte[] privateKey)
			throws Exception {

		// Decrypts with command 3B. The frame is laid out like 3A, with ciphertext in place of
		// plaintext; for index "99" or "9999" the private key length and the key bytes follow
		// instead of a public key.
		Map<String, Object> result = new Hashtable<String, Object>();

		String cmdBuff = "";
		int cmdLen = 0;

		cmdBuff = cmdBuff + header;// 消息头
		cmdLen = header.length();

		cmdBuff = cmdBuff + "3B";// 命令代码
		cmdLen += 2;

		cmdBuff = cmdBuff + algModel;// 算法模式
		cmdLen += 2;

		cmdBuff = cmdBuff + fillModel;// 填充模式
		cmdLen += 2;

		if ("02".equalsIgnoreCase(fillModel)) { // OAEP填充
			cmdBuff = cmdBuff + MGF;// 掩码生成算法
			cmdLen += 2;

			cmdBuff = cmdBuff + MGFAlg;// 掩码杂凑算法
			cmdLen += 2;

			cmdBuff = cmdBuff + OAEPParLen;// OAEP参数长度
			cmdLen += 2;

			cmdBuff = cmdBuff + (OAEPPar == null ? "null" : new String(OAEPPar, "GBK"));// OAEP参数
			cmdLen += (OAEPPar == null ? "null".length() : OAEPPar.length);

			cmdBuff = cmdBuff + OAEPParSep;// OAEP参数间隔符
			cmdLen += 1;
		}

		cmdBuff = cmdBuff + ciphertextLen;// 密文长度
		cmdLen += 4;

		byte[] bitCmdBuff = cmdBuff.getBytes("GBK");
		// Despite its name, plaintextBuff holds the ciphertext bytes here.
		byte[] plaintextBuff = new byte[bitCmdBuff.length + ciphertext.length];
		System.arraycopy(bitCmdBuff, 0, plaintextBuff, 0, bitCmdBuff.length);
		System.arraycopy(ciphertext, 0, plaintextBuff, bitCmdBuff.length, ciphertext.length);
		bitCmdBuff = plaintextBuff;

		byte[] separatorBuff = new byte[bitCmdBuff.length + separator.getBytes("GBK").length];
		System.arraycopy(bitCmdBuff, 0, separatorBuff, 0, bitCmdBuff.length);
		System.arraycopy(separator.getBytes("GBK"), 0, separatorBuff, bitCmdBuff.length,
				separator.getBytes("GBK").length);
		bitCmdBuff = separatorBuff;

		if (keyIndex != null && keyIndex != "") {

			byte[] keyIndexBuff = new byte[bitCmdBuff.length + keyIndex.getBytes("GBK").length];
			System.arraycopy(bitCmdBuff, 0, keyIndexBuff, 0, bitCmdBuff.length);
			System.arraycopy(keyIndex.getBytes("GBK"), 0, keyIndexBuff, bitCmdBuff.length,
					keyIndex.getBytes("GBK").length);
			bitCmdBuff = keyIndexBuff;
		}
		
		// As in 3A, this check throws before any connection is built.
		if ("K".equals(keyIndex) && RSAKeyIndexNum.length() != 4) {
			throw new Exception("当密钥索引为【K】时，RSA索引号长度必须为4");
		}

		byte[] RSAKeyIndexNumBuff = new byte[bitCmdBuff.length
				+ RSAKeyIndexNum.getBytes("GBK").length];
		System.arraycopy(bitCmdBuff, 0, RSAKeyIndexNumBuff, 0, bitCmdBuff.length);
		System.arraycopy(RSAKeyIndexNum.getBytes("GBK"), 0, RSAKeyIndexNumBuff, bitCmdBuff.length,
				RSAKeyIndexNum.getBytes("GBK").length);
		bitCmdBuff = RSAKeyIndexNumBuff;

		// privateKeyLen and privateKey must both be non-null for "99" or "9999". Example: "0100"
		// followed by 100 key bytes adds 104 bytes.
		if ("99".equals(RSAKeyIndexNum) || "9999".equals(RSAKeyIndexNum)) {

			byte[] tempBuff = new byte[bitCmdBuff.length + privateKeyLen.getBytes("GBK").length
					+ privateKey.length];
			System.arraycopy(bitCmdBuff, 0, tempBuff, 0, bitCmdBuff.length);
			System.arraycopy(privateKeyLen.getBytes("GBK"), 0, tempBuff, bitCmdBuff.length,
					privateKeyLen.getBytes("GBK").length);
			System.arraycopy(privateKey, 0, tempBuff,
					bitCmdBuff.length + privateKeyLen.getBytes("GBK").length, privateKey.length);
			bitCmdBuff = tempBuff;
		}

		HisuCommWithHsm comm = null;

		if (this.loadConfigType == 1) {

			comm = new HisuCommWithHsm(this.resourceBundle);

		}
		else if (this.loadConfigType == 2) {

			comm = new HisuCommWithHsm(this.serverIP, this.serverPort, this.hsmMsgLen,
					this.timeOut, this.connNum, this.connType);

		}
		else if (this.loadConfigType == 3) {

			comm = new HisuCommWithHsm(this.ipArray, this.portArray, this.hsmMsgLenArray,
					this.ipArray.length, this.timeOut, this.connNum, this.connType);
		}
		else {
			comm = new HisuCommWithHsm(confFile);
		}

		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytesForJCE(bitCmdBuff.length, bitCmdBuff);

		if (ret.getRetStr() == null) {
			HisuJCEAPIForDP.logger.error("FUNCTION(exportKey),加密机返回数据空");
			result.put("return_code", 101);
			return result;
		}

		if (ret.getRetCode() != 0) {
			result.put("return_code", ret.getRetCode());
			return result;
		}

		// The reply is cut the same way as in 3A: the first eight pieces are skipped and the rest
		// are joined into "return_plaintext".
		String bcdArray[] = HisuStrFunGrp.hexStr2Array(ret.getRetStr(), 2);
		String plaintext = "";
		for (int i = 8; i < bcdArray.length; i++) {
			plaintext += bcdArray[i];
		}

		result.put("return_code", ret.getRetCode());
		result.put("return_plaintext", plaintext);

		return result;
	}

	/**
	 * 3.RSA私钥签名 EW
	 */
	public Map<String, Object> signatureRSAPrivateKeyByEW(String header, String hashAlgModel,
			String signatureAlgModel, String fillModel, String MGF, String MGFAlg, String OAEPParLen,
			byte[] OAEPPar, String OAEPParSep, String plaintextLen, byte[] plaintext,
			String separator, String keyIndex, String RSAKeyIndexNum, String privateKeyLen,
			byte[] privateKey) throws Exception {

		// Signs with an RSA private key using command EW. hashAlgModel and signatureAlgModel come
		// before fillModel; after that the frame matches 3B, including the inline private key for
		// "99" or "9999".
		Map<String, Object> result = new Hashtable<String, Object>();

		String cmdBuff = "";
		byte[] outStr = null;
		int cmdLen = 0;

		cmdBuff = cmdBuff + header;// 消息头
		cmdLen = header.length();

		cmdBuff = cmdBuff + "EW";// 命令代码
		cmdLen += 2;

		cmdBuff = cmdBuff + hashAlgModel;// 杂凑算法标识
		cmdLen += 2;

		cmdBuff = cmdBuff + signatureAlgModel;// RSA 签名算法
		cmdLen += 2;

		cmdBuff = cmdBuff + fillModel;// 填充模式
		cmdLen += 2;

		// As in 3A, the OAEP fields are present only for fillModel "02".
		if ("02".equalsIgnoreCase(fillModel)) { // OAEP填充
			cmdBuff = cmdBuff + MGF;// 掩码生成算法
			cmdLen += 2;

			cmdBuff = cmdBuff + MGFAlg;// 掩码杂凑算法
			cmdLen += 2;

			cmdBuff = cmdBuff + OAEPParLen;// OAEP参数长度
			cmdLen += 2;

			cmdBuff = cmdBuff + (OAEPPar == null ? "null" : new String(OAEPPar, "GBK"));// OAEP参数
			cmdLen += (OAEPPar == null ? "null".length() : OAEPPar.length);

			cmdBuff = cmdBuff + OAEPParSep;// OAEP参数分隔符
			cmdLen += 1;
		}

		cmdBuff = cmdBuff + plaintextLen;// 明文/消息Hash值长度
		cmdLen += 4;

		byte[] bitCmdBuff = cmdBuff.getBytes("GBK");
		byte[] plaintextBuff = new byte[bitCmdBuff.length + plaintext.length];
		System.arraycopy(bitCmdBuff, 0, plaintextBuff, 0, bitCmdBuff.length);
		System.arraycopy(plaintext, 0, plaintextBuff, bitCmdBuff.length, plaintext.length);
		bitCmdBuff = plaintextBuff;

		byte[] separatorBuff = new byte[bitCmdBuff.length + separator.getBytes("GBK").length];
		System.arraycopy(bitCmdBuff, 0, separatorBuff, 0, bitCmdBuff.length);
		System.arraycopy(separator.getBytes("GBK"), 0, separatorBuff, bitCmdBuff.length,
				separator.getBytes("GBK").length);
		bitCmdBuff = separatorBuff;

		if (keyIndex != null && keyIndex != "") {

			byte[] keyIndexBuff = new byte[bitCmdBuff.length + keyIndex.getBytes("GBK").length];
			System.arraycopy(bitCmdBuff, 0, keyIndexBuff, 0, bitCmdBuff.length);
			System.arraycopy(keyIndex.getBytes("GBK"), 0, keyIndexBuff, bitCmdBuff.length,
					keyIndex.getBytes("GBK").length);
			bitCmdBuff = keyIndexBuff;
		}
		
		// The index-length rule is checked before the frame is sent, as in the other RSA commands.
		if ("K".equals(keyIndex) && RSAKeyIndexNum.length() != 4) {
			throw new Exception("当密钥索引为【K】时，RSA索引号长度必须为4");
		}

		byte[] RSAKeyIndexNumBuff = new byte[bitCmdBuff.length
				+ RSAKeyIndexNum.getBytes("GBK").length];
		System.arraycopy(bitCmdBuff, 0, RSAKeyIndexNumBuff, 0, bitCmdBuff.length);
		System.arraycopy(RSAKeyIndexNum.getBytes("GBK"), 0, RSAKeyIndexNumBuff, bitCmdBuff.length,
				RSAKeyIndexNum.getBytes("GBK").length);
		bitCmdBuff = RSAKeyIndexNumBuff;

		// The private key length and key bytes are appended only for index "99" or "9999";
		// otherwise privateKeyLen and privateKey are not read.
		if ("99".equals(RSAKeyIndexNum) || "9999".equals(RSAKeyIndexNum)) {

			byte[] tempBuff = new byte[bitCmdBuff.length + privateKeyLen.getBytes("GBK").length
					+ privateKey.length];
			System.arraycopy(bitCmdBuff, 0, tempBuff, 0, bitCmdBuff.length);
			System.arraycopy(privateKeyLen.getBytes("GBK"), 0, tempBuff, bitCmdBuff.length,
					privateKeyLen.getBytes("GBK").length);
			System.arraycopy(privateKey, 0, tempBuff,
					bitCmdBuff.length + privateKeyLen.getBytes("GBK").length, privateKey.length);
			bitCmdBuff = tempBuff;
		}

		HisuCommWithHsm comm = null;

		if (this.loadConfigType == 1) {

			comm = new HisuCommWithHsm(this.resourceBundle);

		}
		else if (this.loadConfigType == 2) {

			comm = new HisuCommWithHsm(this.serverIP, this.serverPort, this.hsmMsgLen,
					this.timeOut, this.connNum, this.connType);

		}
		else if (this.loadConfigType == 3) {

			comm = new HisuCommWithHsm(this.ipArray, this.portArray, this.hsmMsgLenArray,
					this.ipArray.length, this.timeOut, this.connNum, this.connType);
		}
		else {
			comm = new HisuCommWithHsm(confFile);
		}

		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytesForJCE(bitCmdBuff.length, bitCmdBuff);

		if (ret.getRetStr() == null) {
			HisuJCEAPIForDP.logger.error("FUNCTION(exportKey),加密机返回数据空");
			result.put("return_code", 101);
			return result;
		}

		if (ret.getRetCode() != 0) {
			result.put("return_code", ret.getRetCode());
			return result;
		}

		// The signature is the reply with its first eight two-character pieces skipped, returned
		// as "return_digitalSign".
		String bcdArray[] = HisuStrFunGrp.hexStr2Array(ret.getRetStr(), 2);
		String digitalSign = "";
		for (int i = 8; i < bcdArray.length; i++) {
			digitalSign += bcdArray[i];
		}

		result.put("return_code", ret.getRetCode());
		result.put("return_digitalSign", digitalSign);

		return result;
	}

	/**
	 * 4.RSA签名验签算法 EY
	 * 
	 * @param header 消息头
	 * @param hashAlgModel 消息摘要算法（2字节）
	 * @param signatureAlgModel 签名算法模式(2 字节）
	 * @param fillModel 签名填充模式(2字节)
	 * @param signatureLen 签名数据长度(4 字节）
	 * @param signatureText 签名数据
	 * @param signaSep 签名数据分隔符
	 * @param plaintextLen 明文/消息长度
	 * @param plaintext 明文/消息
	 * @param separator 分隔符
	 * @param keyIndex 密钥索引标识，为"K"时RSAKeyIndexNum长度必须为4
	 * @param RSAKeyIndexNum RSA密钥索引号，为"99"或"9999"时后接公钥内容
	 * @param pk byte[] 公钥
	 * @return Map<String,Object> String return_code 返回错误码：0 表示成功
	 * @throws Exception
	 */
	public Map<String, Object> signatureRSAPublicKeyByEY(String header, String hashAlgModel,
			String signatureAlgModel, String fillModel, String signatureLen, byte[] signatureText,
			String signaSep, String plaintextLen, byte[] plaintext, String separator,
			String keyIndex, String RSAKeyIndexNum, byte[] pk) throws Exception {

		// Verifies an RSA signature with command EY. The frame is: header, "EY", hashAlgModel,
		// signatureAlgModel, fillModel and signatureLen as text, then signature bytes, signaSep,
		// plaintextLen, plaintext, separator, keyIndex, the index and an optional public key.
		// There is no OAEP branch.
		Map<String, Object> result = new Hashtable<String, Object>();

		String cmdBuff = "";
		int cmdLen = 0;

		cmdBuff = cmdBuff + header;// 消息头
		cmdLen = header.length();

		cmdBuff = cmdBuff + "EY";// 命令代码
		cmdLen += 2;

		cmdBuff = cmdBuff + hashAlgModel;// 杂凑算法标识
		cmdLen += 2;

		cmdBuff = cmdBuff + signatureAlgModel;// RSA签名算法模式
		cmdLen += 2;

		cmdBuff = cmdBuff + fillModel;// 填充模式
		cmdLen += 2;

		cmdBuff = cmdBuff + signatureLen;// 签名数据长度
		cmdLen += 4;

		byte[] bitCmdBuff = cmdBuff.getBytes("GBK");

		byte[] signaBuff = new byte[bitCmdBuff.length + signatureText.length];
		System.arraycopy(bitCmdBuff, 0, signaBuff, 0, bitCmdBuff.length);
		System.arraycopy(signatureText, 0, signaBuff, bitCmdBuff.length, signatureText.length);
		bitCmdBuff = signaBuff;

		byte[] signaSepBuff = new byte[bitCmdBuff.length + signaSep.getBytes("GBK").length];
		System.arraycopy(bitCmdBuff, 0, signaSepBuff, 0, bitCmdBuff.length);
		System.arraycopy(signaSep.getBytes("GBK"), 0, signaSepBuff, bitCmdBuff.length,
				signaSep.getBytes("GBK").length);
		bitCmdBuff = signaSepBuff;

		// plaintextLen is appended as GBK bytes after the signature, because by this point the
		// text prefix is already encoded.
		byte[] plaintextLenBuff = new byte[bitCmdBuff.length + plaintextLen.getBytes("GBK").length];
		System.arraycopy(bitCmdBuff, 0, plaintextLenBuff, 0, bitCmdBuff.length);
		System.arraycopy(plaintextLen.getBytes("GBK"), 0, plaintextLenBuff, bitCmdBuff.length,
				plaintextLen.getBytes("GBK").length);
		bitCmdBuff = plaintextLenBuff;

		byte[] plaintextBuff = new byte[bitCmdBuff.length + plaintext.length];
		System.arraycopy(bitCmdBuff, 0, plaintextBuff, 0, bitCmdBuff.length);
		System.arraycopy(plaintext, 0, plaintextBuff, bitCmdBuff.length, plaintext.length);
		bitCmdBuff = plaintextBuff;

		byte[] separatorBuff = new byte[bitCmdBuff.length + separator.getBytes("GBK").length];
		System.arraycopy(bitCmdBuff, 0, separatorBuff, 0, bitCmdBuff.length);
		System.arraycopy(separator.getBytes("GBK"), 0, separatorBuff, bitCmdBuff.length,
				separator.getBytes("GBK").length);
		bitCmdBuff = separatorBuff;

		if (keyIndex != null && keyIndex != "") {

			byte[] keyIndexBuff = new byte[bitCmdBuff.length + keyIndex.getBytes("GBK").length];
			System.arraycopy(bitCmdBuff, 0, keyIndexBuff, 0, bitCmdBuff.length);
			System.arraycopy(keyIndex.getBytes("GBK"), 0, keyIndexBuff, bitCmdBuff.length,
					keyIndex.getBytes("GBK").length);
			bitCmdBuff = keyIndexBuff;
		}
		
		// The index-length rule again throws before any connection is built.
		if ("K".equals(keyIndex) && RSAKeyIndexNum.length() != 4) {
			throw new Exception("当密钥索引为【K】时，RSA索引号长度必须为4");
		}

		byte[] RSAKeyIndexNumBuff = new byte[bitCmdBuff.length
				+ RSAKeyIndexNum.getBytes("GBK").length];
		System.arraycopy(bitCmdBuff, 0, RSAKeyIndexNumBuff, 0, bitCmdBuff.length);
		System.arraycopy(RSAKeyIndexNum.getBytes("GBK"), 0, RSAKeyIndexNumBuff, bitCmdBuff.length,
				RSAKeyIndexNum.getBytes("GBK").length);
		bitCmdBuff = RSAKeyIndexNumBuff;

		// The public key bytes follow only for index "99" or "9999"; pk is not read for any other
		// index.
		if ("99".equals(RSAKeyIndexNum) || "9999".equals(RSAKeyIndexNum)) {

			byte[] pkBuff = new byte[bitCmdBuff.length + pk.length];
			System.arraycopy(bitCmdBuff, 0, pkBuff, 0, bitCmdBuff.length);
			System.arraycopy(pk, 0, pkBuff, bitCmdBuff.length, pk.length);
			bitCmdBuff = pkBuff;
		}

		HisuCommWithHsm comm = null;

		if (this.loadConfigType == 1) {

			comm = new HisuCommWithHsm(this.resourceBundle);

		}
		else if (this.loadConfigType == 2) {

			comm = new HisuCommWithHsm(this.serverIP, this.serverPort, this.hsmMsgLen,
					this.timeOut, this.connNum, this.connType);

		}
		else if (this.loadConfigType == 3) {

			comm = new HisuCommWithHsm(this.ipArray, this.portArray, this.hsmMsgLenArray,
					this.ipArray.length, this.timeOut, this.connNum, this.connType);
		}
		else {
			comm = new HisuCommWithHsm(confFile);
		}

		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytesForJCE(bitCmdBuff.length, bitCmdBuff);

		// A null reply here puts whatever getRetCode holds into the map, not 101.
		if (ret.getRetStr() == null) {
			HisuJCEAPIForDP.logger.error("加密机返回数据空");
			result.put("return_code", ret.getRetCode());
			return result;
		}

		if (ret.getRetCode() != 0) {
			result.put("return_code", ret.getRetCode());
			return result;
		}

		// The verification outcome is carried only by "return_code"; the Javadoc gives 0 as
		// success.
		result.put("return_code", ret.getRetCode());

		return result;
	}

	/**
	 * 数据加密 D3
	 */
	public Map<String, Object> encryptData3DESByD3(String header, String algModel, String srcKeyType,
			String srcKey, String scatterLV, String scatterFactor, String sessionKeyModle,
			String sessionKeyFactor, String tPADmark, String plaintextLen, byte[] plaintext,
			String IV) throws Exception {

		// Encrypts data with command D3. Every field up to plaintextLen is text: header, "D3",
		// algModel, srcKeyType, srcKey, scatterLV, scatterFactor, sessionKeyModle, an optional
		// sessionKeyFactor, tPADmark and plaintextLen. The raw plaintext follows, then an optional
		// IV.
		Map<String, Object> result = new HashMap<String, Object>();

		String cmdBuff = "";
		int cmdLen = 0;

		cmdBuff = cmdBuff + header;// 消息头
		cmdLen = header.length();

		cmdBuff = cmdBuff + "D3";
		cmdLen += 2;

		cmdBuff = cmdBuff + algModel;
		cmdLen += 2;

		cmdBuff = cmdBuff + srcKeyType;
		cmdLen += 3;

		cmdBuff = cmdBuff + srcKey;
		cmdLen += srcKey.length();

		cmdBuff = cmdBuff + scatterLV;
		cmdLen += 2;

		cmdBuff = cmdBuff + scatterFactor;
		cmdLen += scatterFactor.length();

		cmdBuff = cmdBuff + sessionKeyModle;
		cmdLen += 2;

		// sessionKeyFactor is written only for sessionKeyModle "01" or "02"; for any other mode it
		// is not read.
		if ("02".equals(sessionKeyModle) || "01".equals(sessionKeyModle)) {
			cmdBuff = cmdBuff + sessionKeyFactor;
			cmdLen += 4;
		}

		cmdBuff = cmdBuff + tPADmark;
		cmdLen += 2;

		cmdBuff = cmdBuff + plaintextLen;
		cmdLen += 4;

		byte[] bitCmdBuff = cmdBuff.getBytes("GBK");

		byte[] plaintextBuff = new byte[bitCmdBuff.length + plaintext.length];
		System.arraycopy(bitCmdBuff, 0, plaintextBuff, 0, bitCmdBuff.length);
		System.arraycopy(plaintext, 0, plaintextBuff, bitCmdBuff.length, plaintext.length);

		bitCmdBuff = plaintextBuff;

		// The IV is placed after the plaintext, only for algModel "01", "02" or "03". algModel
		// must be non-null because equals is called on it; "00", for example, sends no IV.
		if (algModel.equals("01") || algModel.equals("02") || algModel.equals("03")) {

			byte[] IVBuff = new byte[bitCmdBuff.length + IV.getBytes("GBK").length];
			System.arraycopy(bitCmdBuff, 0, IVBuff, 0, bitCmdBuff.length);
			System.arraycopy(IV.getBytes("GBK"), 0, IVBuff, bitCmdBuff.length,
					IV.getBytes("GBK").length);
			bitCmdBuff = IVBuff;
		}

		HisuCommWithHsm comm = null;

		if (this.loadConfigType == 1) {

			comm = new HisuCommWithHsm(this.resourceBundle);

		}
		else if (this.loadConfigType == 2) {

			comm = new HisuCommWithHsm(this.serverIP, this.serverPort, this.hsmMsgLen,
					this.timeOut, this.connNum, this.connType);

		}
		else if (this.loadConfigType == 3) {

			comm = new HisuCommWithHsm(this.ipArray, this.portArray, this.hsmMsgLenArray,
					this.ipArray.length, this.timeOut, this.connNum, this.connType);
		}
		else {
			comm = new HisuCommWithHsm(confFile);
		}

		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytesForJCE(bitCmdBuff.length, bitCmdBuff);

		if (ret.getRetStr() == null) {
			HisuJCEAPIForDP.logger.error("加密机返回数据空");
			result.put("return_code", ret.getRetCode());
			return result;
		}

		if (ret.getRetCode() != 0) {
			result.put("return_code", ret.getRetCode());
			return result;
		}

		result.put("return_code", ret.getRetCode());
		// The reply string is returned unparsed as "return_str", unlike the RSA methods, which
		// skip eight pieces.
		result.put("return_str", ret.getRetStr());

		return result;
	}

	/**
	 * 数据加解密E0
	 * @param data 明文/密文数据
	 * @throws Exception
	 */
	public Map<String, Object> encryptAndDecryptData3DESByE0(String header, String msgMark,
			String arithMark, String algModel, String keyType, String key, String entryType,
			String exportType, String padModle, String padChar, String padCountFlag, String IV,
			String dataLen, byte[] data) throws Exception {

		// Encrypts or decrypts with command E0. All fields except data are text: header, "E0",
		// msgMark, arithMark, algModel, keyType, key, entryType, exportType, the optional padding
		// trio, an optional IV and dataLen. The raw data is appended last.
		Map<String, Object> result = new HashMap<String, Object>();

		String cmdBuff = "";
		int cmdLen = 0;

		cmdBuff = cmdBuff + header;// 消息头
		cmdLen = header.length();

		cmdBuff = cmdBuff + "E0";
		cmdLen += 2;

		cmdBuff = cmdBuff + msgMark;
		cmdLen += 1;

		cmdBuff = cmdBuff + arithMark;
		cmdLen += 1;

		cmdBuff = cmdBuff + algModel;
		cmdLen += 1;

		cmdBuff = cmdBuff + keyType;
		cmdLen += 1;

		cmdBuff = cmdBuff + key;
		cmdLen += key.length();

		cmdBuff = cmdBuff + entryType;
		cmdLen += 1;

		cmdBuff = cmdBuff + exportType;
		cmdLen += 1;
		
		// padModle, padChar and padCountFlag are written only when msgMark is "0" or "3";
		// otherwise they are not read.
		if("0".equals(msgMark) || "3".equals(msgMark)){
		
			cmdBuff = cmdBuff + padModle;
			cmdLen += 1;
			

			cmdBuff = cmdBuff + padChar;
			cmdLen += 4;

			cmdBuff = cmdBuff + padCountFlag;
			cmdLen += 1;
		}

		// Here the IV comes before the length and data, unlike D3, and only for algModel "2", "3"
		// or "4".
		if("2".equals(algModel) || "3".equals(algModel) || "4".equals(algModel)){

			cmdBuff = cmdBuff + IV;
			cmdLen += IV.length();
		}
	
		// dataLen is the last text field; the data bytes follow it and end the frame.
		cmdBuff = cmdBuff + dataLen;
		cmdLen += 3;

		byte[] bitCmdBuff = cmdBuff.getBytes("GBK");

		byte[] plaintextBuff = new byte[bitCmdBuff.length + data.length];
		System.arraycopy(bitCmdBuff, 0, plaintextBuff, 0, bitCmdBuff.length);
		System.arraycopy(data, 0, plaintextBuff, bitCmdBuff.length, data.length);

		bitCmdBuff = plaintextBuff;

		HisuCommWithHsm comm = null;

		if (this.loadConfigType == 1) {

			comm = new HisuCommWithHsm(this.resourceBundle);

		}
		else if (this.loadConfigType == 2) {

			comm = new HisuCommWithHsm(this.serverIP, this.serverPort, this.hsmMsgLen,
					this.timeOut, this.connNum, this.connType);

		}
		else if (this.loadConfigType == 3) {

			comm = new HisuCommWithHsm(this.ipArray, this.portArray, this.hsmMsgLenArray,
					this.ipArray.length, this.timeOut, this.connNum, this.connType);
		}
		else {
			comm = new HisuCommWithHsm(confFile);
		}

		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytesForJCE(bitCmdBuff.length, bitCmdBuff);

		if (ret.getRetStr() == null) {
			HisuJCEAPIForDP.logger.error("加密机返回数据空");
			result.put("return_code", ret.getRetCode());
			return result;
		}

		if (ret.getRetCode() != 0) {
			result.put("return_code", ret.getRetCode());
			return result;
		}
		
		result.put("return_code", ret.getRetCode());
		// As with D3, the raw reply string is returned unchanged under "return_str".
		result.put("return_str", ret.getRetStr());

		return result;
	}
}
