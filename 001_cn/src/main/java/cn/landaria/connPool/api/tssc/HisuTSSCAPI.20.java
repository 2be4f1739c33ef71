package cn.landaria.connPool.api.tssc;
import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuLog;
import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.HisuServiceFldTagDef;
import cn.landaria.connPool.commons.HisuStrFunGrp;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.socket.HisuCommWithHsm;
import java.util.ResourceBundle;

/**
 * 远程加密机客户端类 
 */
 
public class HisuTSSCAPI {

	private static HisuLog logger = new HisuLog(HisuTSSCAPI.class);
	
	//配置信息文件名
	private String confFile;
	//资源束
	private ResourceBundle resourceBundle;
	//appID
	private String appID;
	//load config type
	//	1	resource
	//	2	hsm info
	//	3	hsm info array
	//	other	config file
	private int loadConfigType = 0;
	
	//加密机IP地址
	private String ip;
	//加密机端口
	private int port;
	//连接超时时间
	private int connTimeOut;
	//加密机报文头长度
	private int hsmMsgLen;
	//连接池最大连接数
	private int connNum = 10;
	//连接类型
	private int connType = 1;
	
	//IP地址数组
	private String [] ipArray;
	//加密机端口
	private int [] portArray;
	//加密机报文头长度
	private int [] hsmMsgLenArray;
	
	/**
	 * Sends a seven-field request to create a key instance. Only when designID01 is non-empty does
	 * it return the key value and check value read from the reply.
	 */
	public HisuTSSCAPIResult createKeyInstanceThenExpZMKByZMK(
			String designID, String nodeID, String keyModelID, String nodeModelID,
			String designID01, String nodeID01, String keyModelID01) throws Exception {
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		
		String packageBuf = new String();
		int offset = 0;
		String tmpBuf;
		
		// appID starts every packet, so it must be non-null.
		packageBuf += this.appID;
		
		offset += this.appID.length();
		
		//包头及命令码
		packageBuf += "000011081";
		offset += 9;
		
		// Writes 7, the number of fields appended below, into a 3-character slot. Adding or
		// removing a field means changing this count.
		packageBuf += fldPack.printCStyle(3, 7);
		offset += 3;
		
		//机构标识
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID,
				designID,
				designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//节点号
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID,
				nodeID,
				nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//需要生成密钥部件的密钥类型
		tmpBuf = fldPack.putFldIntoStrAllowBlank(HisuServiceFldTagDef.conPackFldTabKeyModelID,
				keyModelID,
				keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//使用ZMK交换的密钥模型编码
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeModelID,
				nodeModelID,
				nodeModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//交换密钥的机构标识
		tmpBuf = fldPack.putFldIntoStrAllowBlank(HisuServiceFldTagDef.conPackFldTagDesignID01,
				designID01,
				designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//交换密钥的节点号
		tmpBuf = fldPack.putFldIntoStrAllowBlank(HisuServiceFldTagDef.confPackFldTagNodeID01,
				nodeID01,
				nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//交换密钥的密钥类型
		tmpBuf = fldPack.putFldIntoStrAllowBlank(HisuServiceFldTagDef.conPackFldTabKeyModelID01,
				keyModelID01,
				keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// Field lengths above are counted in the HisuDataCharacterSet charset, but the packet is
		// sent as GBK bytes. The two counts agree only while both charsets encode the content to
		// the same number of bytes.
		byte [] bitPackageBuf = new byte [packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
		
		//与TSSC主机通讯
		HisuCommWithHsm comm = null;
		// loadConfigType picks how the connection is configured: 1 for the resource bundle, 2 for
		// a single host, 3 for host arrays. Any other value, including the default 0, uses the
		// config file. A new connection object is built on every call.
		if(loadConfigType == 1) {
			comm = new HisuCommWithHsm(this.resourceBundle);
		} else if(loadConfigType == 2) {
			comm = new HisuCommWithHsm(this.ip, this.port, this.hsmMsgLen, this.connTimeOut, this.connNum, this.connType);
		} else if (loadConfigType == 3) {
			// ipArray must be non-null here. Its length is passed as the host count alongside
			// portArray and hsmMsgLenArray.
			comm = new HisuCommWithHsm(this.ipArray, this.portArray, this.hsmMsgLenArray, this.ipArray.length, this.connTimeOut, this.connNum, this.connType);
		} else {
			comm = new HisuCommWithHsm(this.confFile);
		}
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		
		//仅在指定了交换密钥的机构标识时读取密钥值和校验值
		if (ret.getRetCode() > 0) {
			
			if (designID01 != null && designID01.length() > 0) {
			
				String keyValue = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagKeyValue);
				
				result.setKeyValue(keyValue);
				
				String checkValue = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagCheckValue);
				
				result.setCheckValue(checkValue);
				
			}
			
		}
		
		// The return code is copied as it is, so callers see a positive errCode on success, not
		// zero.
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
	}
	
	/**
	 * Dispatches on algFlg to the plain or GM MAC method with the same arguments.
	 */
	public HisuTSSCAPIResult calculatePosMacByZak(String designID, String nodeID, String keyModelID, int dataLen, String data, String keyTypeFlag, int algFlg) throws Exception{
		
		// Only 0 selects the plain path; every other value selects the GM path.
		if(algFlg==0){
			return calculatePosMacByZak(designID, nodeID, keyModelID, dataLen, data, keyTypeFlag);
		}else{
			return calculatePosMacByZakGM(designID, nodeID, keyModelID, dataLen, data, keyTypeFlag);
		}
		
	}
	
	public HisuTSSCAPIResult calculatePosMacByZak(String designID, String nodeID, String keyModelID, int dataLen, String data, String keyTypeFlag)
			throws Exception {
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		
		String tmpDataBuf = new String("0000000000000000");
		int pos = 0;
		String tmpDataBuf2 = new String();
		String tmpB;
		
		if(logger.isDebugEnabled()) {
			// Debug logging writes the full input data.
			logger.debug("data = [" + data.length() + "][" + data + "]");
		}
		
		//数据右补零到32倍数
		String tmpData = HisuStrFunGrp.allRightZreoTo32Multiple(data);
		
		if(logger.isDebugEnabled()) {
			logger.debug("tmpData = [" + tmpData.length() + "][" + tmpData + "]");
		}
		
		//数据预处理：按32字符分块异或
		tmpDataBuf = "00000000000000000000000000000000";
		// Each pass XORs the next 32-character block into the accumulator, so the HSM receives one
		// 32-character block rather than the whole data. For example, 40 characters are padded to
		// 64, giving two blocks, and the value sent is block 0 XOR block 1. If the padded data is
		// empty, the loop does not run and the starting buffer is sent.
		for (int j = 0; j < tmpData.length() / 32; j++) {
			
			pos = j * 32;
			
			tmpDataBuf2 = tmpData.substring(pos, pos + 32);
			
			if(logger.isDebugEnabled()) {
				logger.debug("tmpDataBuf2 = [" + tmpDataBuf2.length() + "][" + tmpDataBuf2 + "]");
			}
			
			tmpB = HisuStrFunGrp.xorOperAscHex(tmpDataBuf, tmpDataBuf2);
			
			if(logger.isDebugEnabled()) {
				logger.debug("tmpB = [" + tmpB.length() + "][" + tmpB + "]");
			}
			
			tmpDataBuf = tmpB;
			
		}
		
		if(logger.isDebugEnabled()) {
			logger.debug("tmpDataBuf = [" + tmpDataBuf.length() + "][" + tmpDataBuf + "]");
		}
		
		//变量域定义
		String packageBuf = new String();
		int offset = 0;
		String tmpBuf;
		
		packageBuf += this.appID;
		
		offset += this.appID.length();
		
		//包头及命令码
		packageBuf += "000013011";
		offset += 9;
		
		// The field count 5 matches the five fields appended below.
		packageBuf += fldPack.printCStyle(3, 5);
		offset += 3;
		
		///////////////////////////////////////////////////////////////////////////////
		//必选域
		///////////////////////////////////////////////////////////////////////////////

		//1.机构标识
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, 
				designID,
				designID.length());
		packageBuf += tmpBuf;
		
		offset += tmpBuf.length();

		//2.节点号
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, 
				nodeID,
				nodeID.length());
		packageBuf += tmpBuf;
		
		offset += tmpBuf.length();
				
		//3.密钥密文密钥类型
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID,
				keyModelID,
				keyModelID.length());
		packageBuf += tmpBuf;
		
		offset += tmpBuf.length();

		///////////////////////////////////////////////////////////////////////////////
		//本接口个性化约定
		///////////////////////////////////////////////////////////////////////////////
		//1.MAC种子密钥类型
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyTypeFlag, 
				keyTypeFlag,
				keyTypeFlag.length());
		packageBuf += tmpBuf;
		
		offset += tmpBuf.length();
			
		//2.待计算MAC的数据
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagMacData, 
				tmpDataBuf,
				tmpDataBuf.length());
		packageBuf += tmpBuf;
		
		offset += tmpBuf.length();
				
		//与TSSC主机通讯
		byte [] bitPackageBuf = new byte [packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
		
		HisuCommWithHsm comm = null;
		if(loadConfigType == 1) {
			comm = new HisuCommWithHsm(this.resourceBundle);
		} else if(loadConfigType == 2) {
			comm = new HisuCommWithHsm(this.ip, this.port, this.hsmMsgLen, this.connTimeOut, this.connNum, this.connType);
		} else if (loadConfigType == 3) {
			comm = new HisuCommWithHsm(this.ipArray, this.portArray, this.hsmMsgLenArray, this.ipArray.length, this.connTimeOut, this.connNum, this.connType);
		} else {
			comm = new HisuCommWithHsm(this.confFile);
		}
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		
		// On a non-positive code no MAC is set, and only errCode and errMsg carry the outcome.
		if (ret.getRetCode() > 0) {
			
			String mac = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagMac);
			
			result.setMAC(mac);
		
		}
		
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
		
	}

	/**
	 * GM variant, with the same request layout and command as the plain method.
	 */
	public HisuTSSCAPIResult calculatePosMacByZakGM(String designID, String nodeID, String keyModelID, int dataLen, String data, String keyTypeFlag)
			throws Exception {
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		
		// The accumulator starts at 32 characters, the width of each block it is XORed with.
		String tmpDataBuf = new String("00000000000000000000000000000000");
		int pos = 0;
		String tmpDataBuf2 = new String();
		String tmpB;
		
		if(logger.isDebugEnabled()) {
			logger.debug("data = [" + data.length() + "][" + data + "]");
		}
		
		//数据右补零到32倍数
		String tmpData = HisuStrFunGrp.allRightZreoTo32Multiple(data);
		
		if(logger.isDebugEnabled()) {
			logger.debug("tmpData = [" + tmpData.length() + "][" + tmpData + "]");
		}
		
		//数据预处理：按32字符分块异或
		for (int j = 0; j < tmpData.length() / 32; j++) {
			
			pos = j * 32;
			
			tmpDataBuf2 = tmpData.substring(pos, pos + 32);
			
			if(logger.isDebugEnabled()) {
				logger.debug("tmpDataBuf2 = [" + tmpDataBuf2.length() + "][" + tmpDataBuf2 + "]");
			}
			
			tmpB = HisuStrFunGrp.xorOperAscHex(tmpDataBuf, tmpDataBuf2);
			
			if(logger.isDebugEnabled()) {
				logger.debug("tmpB = [" + tmpB.length() + "][" + tmpB + "]");
			}
			
			tmpDataBuf = tmpB;
			
		}
		
		if(logger.isDebugEnabled()) {
			logger.debug("tmpDataBuf = [" + tmpDataBuf.length() + "][" + tmpDataBuf + "]");
		}
		
		//变量域定义
		String packageBuf = new String();
		int offset = 0;
		String tmpBuf;
		
		packageBuf += this.appID;
		
		offset += this.appID.length();
		
		//包头及命令码
		packageBuf += "000013011";
		offset += 9;
		
		packageBuf += fldPack.printCStyle(3, 5);
		offset += 3;
		
		///////////////////////////////////////////////////////////////////////////////
		//必选域
		///////////////////////////////////////////////////////////////////////////////

		//1.机构标识
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, 
				designID,
				designID.length());
		packageBuf += tmpBuf;
		
		offset += tmpBuf.length();

		//2.节点号
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, 
				nodeID,
				nodeID.length());
		packageBuf += tmpBuf;
		
		offset += tmpBuf.length();
				
		//3.密钥密文密钥类型
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID,
				keyModelID,
				keyModelID.length());
		packageBuf += tmpBuf;
		
		offset += tmpBuf.length();

		///////////////////////////////////////////////////////////////////////////////
		//本接口个性化约定
		///////////////////////////////////////////////////////////////////////////////
		//1.MAC种子密钥类型
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyTypeFlag, 
				keyTypeFlag,
				keyTypeFlag.length());
		packageBuf += tmpBuf;
		
		offset += tmpBuf.length();
			
		//2.待计算MAC的数据
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagMacData, 
				tmpDataBuf,
				tmpDataBuf.length());
		packageBuf += tmpBuf;
		
		offset += tmpBuf.length();
				
		//与TSSC主机通讯
		byte [] bitPackageBuf = new byte [packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
		
		HisuCommWithHsm comm = null;
		if(loadConfigType == 1) {
			comm = new HisuCommWithHsm(this.resourceBundle);
		} else if(loadConfigType == 2) {
			comm = new HisuCommWithHsm(this.ip, this.port, this.hsmMsgLen, this.connTimeOut, this.connNum, this.connType);
		} else if (loadConfigType == 3) {
			comm = new HisuCommWithHsm(this.ipArray, this.portArray, this.hsmMsgLenArray, this.ipArray.length, this.connTimeOut, this.connNum, this.connType);
		} else {
			comm = new HisuCommWithHsm(this.confFile);
		}
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		
		if (ret.getRetCode() > 0) {
			
			String mac = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagMac);
			
			result.setMAC(mac);
		
		}
		
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
		
	}
	
	/**
	 * Sends the account number and plain PIN in one request and returns the cipher PIN read from
	 * the reply. All five arguments must be non-null, since each is encoded before sending.
	 */
	public HisuTSSCAPIResult encryptPinByZPK(String designID, String nodeID, String keyModelID, String accNo, String plainPin)
			throws Exception {
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		
		//变量域定义
		String packageBuf = new String();
		int offset = 0;
		String tmpBuf;
		
		packageBuf += this.appID;
		
		offset += this.appID.length();
		
		//包头及命令码
		packageBuf += "000012051";
		offset += 9;
		
		// The field count 5 matches the five fields appended below.
		packageBuf += fldPack.printCStyle(3, 5);
		offset += 3;
		
		///////////////////////////////////////////////////////////////////////////////
		//必选域
		///////////////////////////////////////////////////////////////////////////////

		//1.机构标识
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, 
				designID,
				designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		//2.节点号
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, 
				nodeID,
				nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
				
		//3.密钥密文密钥类型
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID,
				keyModelID,
				keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		///////////////////////////////////////////////////////////////////////////////
		//本接口个性化约定
		///////////////////////////////////////////////////////////////////////////////
		//1.账号
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo, 
				accNo,
				accNo.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			
		//2.明文密码
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagPlainPin, 
				plainPin,
				plainPin.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
				
		//与TSSC主机通讯
		byte [] bitPackageBuf = new byte [packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
		
		HisuCommWithHsm comm = null;
		if(loadConfigType == 1) {
			comm = new HisuCommWithHsm(this.resourceBundle);
		} else if(loadConfigType == 2) {
			comm = new HisuCommWithHsm(this.ip, this.port, this.hsmMsgLen, this.connTimeOut, this.connNum, this.connType);
		} else if (loadConfigType == 3) {
			comm = new HisuCommWithHsm(this.ipArray, this.portArray, this.hsmMsgLenArray, this.ipArray.length, this.connTimeOut, this.connNum, this.connType);
		} else {
			comm = new HisuCommWithHsm(this.confFile);
		}
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		
		if (ret.getRetCode() > 0) {
			
			String ciperPin = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagCiperPin);
			
			result.setCipherText(ciperPin);
		
		}
		
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
	}

}
