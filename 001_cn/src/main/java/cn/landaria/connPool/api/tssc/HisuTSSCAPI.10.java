package cn.landaria.connPool.api.tssc;
import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuLog;
import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.HisuServiceFldTagDef;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.socket.HisuCommWithHsm;
import java.util.ResourceBundle;

public class HisuTSSCAPI {
	private static HisuLog logger = new HisuLog(HisuTSSCAPI.class);
	private String confFile;
	private ResourceBundle resourceBundle;
	private String appID;
	// 1: ResourceBundle, 2: single host, 3: several hosts, otherwise: config file
	private int loadConfigType = 0;
	private String ip;
	private int port;
	private int connTimeOut;
	private int hsmMsgLen;
	private int connNum = 10;
	private int connType = 1;
	private String[] ipArray;
	private int[] portArray;
	private int[] hsmMsgLenArray;

	/**
	 * 计算MAC
	 * @param designID	本端密钥所属的加密机的designID
	 * @param nodeID	本端密钥所属的加密机的nodeID
	 * @param keyModelID	本端密钥的keyModelID
	 * @param keyByZMK	用ZMK加密过的MAC密钥的密文
	 * @param dataToMAC	要计算MAC的字节串
	 * @param lenOfDataToMAC	要计算MAC的字节串的长度
	 * @return	含MAC、错误码和错误信息的结果
	 * @throws Exception
	 */
	public HisuTSSCAPIResult calculateKeyMACOfUPayBySpecKeyBytes(String designID, String nodeID, String keyModelID,
			String keyByZMK, byte[] dataToMAC, int lenOfDataToMAC) throws Exception {

		HisuTSSCAPIResult		result = new HisuTSSCAPIResult();
		HisuServiceFldPack		fldPack = new HisuServiceFldPack();
		String					packageBuf = new String();
		int						offset = 0;
		String					tmpBuf;
		// 包头：应用ID、服务码、域个数
		{

			{
				packageBuf += appID;
				offset += appID.length();

				tmpBuf = "000013051";
				packageBuf = packageBuf + tmpBuf;
				offset = offset + 9;

				packageBuf += fldPack.printCStyle(3, 5);
				offset = offset + 3;

			}
		}

		{
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID,
					designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf = packageBuf + tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		}

		{
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID,
					nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf = packageBuf + tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		}

		{
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,
					keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf = packageBuf + tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		}
	
		{
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyValueByKey, keyByZMK,
					keyByZMK.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf = packageBuf + tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		}

		byte[] tmpBitBuf;
		{
			tmpBitBuf = fldPack.putBitFldIntoStr(HisuServiceFldTagDef.conPackFldTagMacData, dataToMAC, lenOfDataToMAC);
			offset += tmpBitBuf.length;
		}

		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length + tmpBitBuf.length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf
				.getBytes("GBK").length);
		System.arraycopy(tmpBitBuf, 0, bitPackageBuf,
				packageBuf.getBytes("GBK").length,
				tmpBitBuf.length);

		HisuCommWithHsm comm = null;
		
		if(loadConfigType == 1) {
			comm = new HisuCommWithHsm(resourceBundle);		
		} else if(loadConfigType == 2) {
			comm = new HisuCommWithHsm(ip,port,hsmMsgLen,connTimeOut,connNum,connType);
		} else if(loadConfigType == 3){
			comm = new HisuCommWithHsm(ipArray,portArray,hsmMsgLenArray,ipArray.length,connTimeOut,connNum,connType);
		} else {
			comm = new HisuCommWithHsm(confFile);
		}

		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, offset);
		if (ret.getRetCode() > 0) {
			String mac = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(),
					HisuServiceFldTagDef.conPackFldTagMac);
			result.setMAC(mac);
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());

		return result;
	}

	/**
	 * 验证MAC
	 * @param designID	本端密钥所属的加密机的designID
	 * @param nodeID	本端密钥所属的加密机的nodeID
	 * @param keyModelID	本端密钥的keyModelID
	 * @param keyByZMK	用ZMK加密过的MAC密钥的密文
	 * @param dataToMAC	要计算MAC的字符串
	 * @param MAC	与计算得到的MAC的前部进行比较的MAC
	 * @return	含错误码和错误信息的结果，MAC不符时错误码为-10324
	 * @throws Exception
	 */
	public HisuTSSCAPIResult verifyKeyMACOfUPayBySpecKey(String designID, String nodeID, String keyModelID,
			String keyByZMK, String dataToMAC, String MAC) throws Exception {

		HisuTSSCAPIResult		result = new HisuTSSCAPIResult();
		HisuServiceFldPack		fldPack = new HisuServiceFldPack();
		String					packageBuf = new String();
		int						offset = 0;
		String					tmpBuf;

		// 包头：应用ID、服务码、域个数
		{

			{
				packageBuf += appID;
				offset += appID.length();

				tmpBuf = "000013051";
				packageBuf = packageBuf + tmpBuf;
				offset = offset + 9;

				packageBuf += fldPack.printCStyle(3, 5);
				offset = offset + 3;

			}
		}

		{
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID,
					designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf = packageBuf + tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		}

		{
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID,
					nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf = packageBuf + tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		}

		{
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,
					keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf = packageBuf + tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		}

		{
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyValueByKey, keyByZMK,
					keyByZMK.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf = packageBuf + tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		}

		{
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagMacData, dataToMAC,
					dataToMAC.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf = packageBuf + tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		}

		HisuCommWithHsm comm = null;
		
		if(loadConfigType == 1) {
			comm = new HisuCommWithHsm(resourceBundle);		
		} else if(loadConfigType == 2) {
			comm = new HisuCommWithHsm(ip,port,hsmMsgLen,connTimeOut,connNum,connType);
		} else if(loadConfigType == 3){
			comm = new HisuCommWithHsm(ipArray,portArray,hsmMsgLenArray,ipArray.length,connTimeOut,connNum,connType);
		} else {
			comm = new HisuCommWithHsm(confFile);
		}

		MyTcpIPResult ret = comm.commWithHsmIn2BytesLen(packageBuf);
		if (ret.getRetCode() > 0) {
			String mac = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(),
					HisuServiceFldTagDef.conPackFldTagMac);

			String calMAC = mac.substring(0, MAC.length());

			if (MAC.length() == 0 || !calMAC.equals(MAC)) {
				logger.error("calMAC = [" + calMAC + "] not equal MAC = ["
						+ MAC + "]");
				ret.setRetCode(-10324);
			}
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());

		return result;
	}

	/**
	 * 验证MAC
	 * @param designID	本端密钥所属的加密机的designID
	 * @param nodeID	本端密钥所属的加密机的nodeID
	 * @param keyModelID	本端密钥的keyModelID
	 * @param keyByZMK	用ZMK加密过的MAC密钥的密文
	 * @param dataToMAC	要计算MAC的字节串
	 * @param lenOfDataToMAC	要计算MAC的字节串的长度
	 * @param MAC	与计算得到的MAC的前部进行比较的MAC
	 * @return	含错误码和错误信息的结果，MAC不符时错误码为-10324
	 * @throws Exception
	 */
	public HisuTSSCAPIResult verifyKeyMACOfUPayBySpecKeyBytes(String designID, String nodeID, String keyModelID,
			String keyByZMK, byte[] dataToMAC, int lenOfDataToMAC, String MAC) throws Exception {

		HisuTSSCAPIResult		result = new HisuTSSCAPIResult();
		HisuServiceFldPack		fldPack = new HisuServiceFldPack();
		String					packageBuf = new String();
		int						offset = 0;
		String					tmpBuf;
		// 包头：应用ID、服务码、域个数
		{

			{
				packageBuf += appID;
				offset += appID.length();

				tmpBuf = "000013051";
				packageBuf = packageBuf + tmpBuf;
				offset = offset + 9;

				packageBuf += fldPack.printCStyle(3, 5);
				offset = offset + 3;

			}
		}

		{
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID,
					designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf = packageBuf + tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		}

		{
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID,
					nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf = packageBuf + tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		}

		{
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,
					keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf = packageBuf + tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		}

		{
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyValueByKey, keyByZMK,
					keyByZMK.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf = packageBuf + tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		}

		byte[] tmpBitBuf;
		{
			tmpBitBuf = fldPack.putBitFldIntoStr(HisuServiceFldTagDef.conPackFldTagMacData, dataToMAC, lenOfDataToMAC);
			offset += tmpBitBuf.length;
		}

		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length + tmpBitBuf.length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf
				.getBytes("GBK").length);
		System.arraycopy(tmpBitBuf, 0, bitPackageBuf,
				packageBuf.getBytes("GBK").length,
				tmpBitBuf.length);

		HisuCommWithHsm comm = null;
		
		if(loadConfigType == 1) {
			comm = new HisuCommWithHsm(resourceBundle);		
		} else if(loadConfigType == 2) {
			comm = new HisuCommWithHsm(ip,port,hsmMsgLen,connTimeOut,connNum,connType);
		} else if(loadConfigType == 3){
			comm = new HisuCommWithHsm(ipArray,portArray,hsmMsgLenArray,ipArray.length,connTimeOut,connNum,connType);
		} else {
			comm = new HisuCommWithHsm(confFile);
		}

		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, offset);
		if (ret.getRetCode() > 0) {
			String mac = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(),
					HisuServiceFldTagDef.conPackFldTagMac);

			String calMAC = mac.substring(0, MAC.length());

			if (MAC.length() == 0 || !calMAC.equals(MAC)) {
				logger.error("calMAC = [" + calMAC + "] not equal MAC = ["
						+ MAC + "]");
				ret.setRetCode(-10324);
			}
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());

		return result;
	}


	/**
	 * PIN从一个ZPK转加密到另一个ZPK
	 * @param designID	源密钥所属的加密机的designID
	 * @param nodeID	源密钥所属的加密机的nodeID
	 * @param keyModelID	源密钥的keyModelID
	 * @param designID01	目标密钥所属的加密机的designID
	 * @param nodeID01		目标密钥所属的加密机的nodeID
	 * @param keyModelID01		目标密钥的keyModelID
	 * @param srcAccount	源帐号
	 * @param dstAccount	目标账号
	 * @param srcPinBlock	源PIN密文
	 * @param srcPinFormat	源PIN块格式
	 * @param dstPinFormat	目标PIN块格式
	 * @return	含目标PIN密文、错误码和错误信息的结果
	 * @throws Exception
	 */
	public HisuTSSCAPIResult transPinBlockFromZPKToZPK(String designID, String nodeID, String keyModelID,
			String designID01, String nodeID01, String keyModelID01, String srcAccount, String dstAccount,
			String srcPinBlock, String srcPinFormat, String dstPinFormat) throws Exception {

		HisuTSSCAPIResult		result = new HisuTSSCAPIResult();
		HisuServiceFldPack		fldPack = new HisuServiceFldPack();
		String					packageBuf = new String();
		int						offset = 0;
		String					tmpBuf;

		// 包头：应用ID、服务码、域个数
		{

			{
				packageBuf += appID;
				offset += appID.length();

				tmpBuf = "000080111";
				packageBuf = packageBuf + tmpBuf;

				packageBuf += fldPack.printCStyle(3, 11);
				offset = offset + 12; // 服务码9位加域个数3位

			}
		}

		{
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID,
					designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf = packageBuf + tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		}

		{
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID,
					nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf = packageBuf + tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		}

		{
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,
					keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf = packageBuf + tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		}

		{
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID01, designID01,
					designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf = packageBuf + tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		}

		{
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID01, nodeID01,
					nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf = packageBuf + tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		}

		{
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID01, keyModelID01,
					keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf = packageBuf + tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		}
		
		{
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo, srcAccount,
					srcAccount.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf = packageBuf + tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		}

		{
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo01, dstAccount,
					dstAccount.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf = packageBuf + tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		}
		

		{
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagCiperPin, srcPinBlock,
					srcPinBlock.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf = packageBuf + tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		}

		{
			tmpBuf = fldPack.putFldIntoStr("srcPinFormat", srcPinFormat,
					srcPinFormat.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf = packageBuf + tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		}

		{
			tmpBuf = fldPack.putFldIntoStr("dstPinFormat", dstPinFormat,
					dstPinFormat.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf = packageBuf + tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		}

		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf
				.getBytes("GBK").length);

		HisuCommWithHsm comm = null;
		
		if(loadConfigType == 1) {
			comm = new HisuCommWithHsm(resourceBundle);		
		} else if(loadConfigType == 2) {
			comm = new HisuCommWithHsm(ip,port,hsmMsgLen,connTimeOut,connNum,connType);
		} else if(loadConfigType == 3){
			comm = new HisuCommWithHsm(ipArray,portArray,hsmMsgLenArray,ipArray.length,connTimeOut,connNum,connType);
		} else {
			comm = new HisuCommWithHsm(confFile);
		}

		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		if (ret.getRetCode() > 0) {
			String dstPinBlock = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(),
					HisuServiceFldTagDef.conPackFldTagDesCiperPin);
			result.setPinBlock(dstPinBlock);
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());

		return result;
	}

}
