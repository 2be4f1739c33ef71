package hisu.ConnPool.TSSCAPI;

import java.security.MessageDigest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Deprecated
public class HisuTSSCAPI {
	private static Log logger = LogFactory.getLog(HisuTSSCAPI.class);

	private String confFile;
	private String appID;

	
	/**
	 * 验证数据（String类型）MAC，使用指定密钥方式
	 * @param designID 设计代号
	 * @param nodeID 处理节点号
	 * @param keyModelID 密钥标识
	 * @param keyTypeFlag 密钥类型标志
	 * @param dataToMAC 用于产生MAC的数据
	 * @param MAC 待验证的MAC
	 * @return 返回结果
	 */
	public HisuTSSCAPIResult verifyDataMACOfUPayBySpecKey(String designID, String nodeID, 
			String keyModelID, int keyTypeFlag, String dataToMAC, String MAC) 
			throws Exception {

		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String packageBuf = new String();
		int offset = 0;
		
		// 报文应用层头
		packageBuf += this.appID; 	offset += this.appID.length();
		
		// 报文通信头
		packageBuf += "000013041";	offset += 9;
		
		// 功能编号
		packageBuf += fldPack.printCStyle(3, 6);	offset += 3;
		
		// 设计代号
		String tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagDesignID, 
				designID, 
				designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// 处理节点号
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.confPackFldTagNodeID, 
				nodeID, 
				nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// 密钥标识
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTabKeyModelID, 
				keyModelID, 
				keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// 密钥类型标志
		String strKeyTypeFlag = fldPack.printCStyle(1, keyTypeFlag);
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagKeyTypeFlag, 
				strKeyTypeFlag, 
				strKeyTypeFlag.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// 作MAC的数据
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagMacData, 
				dataToMAC, 
				dataToMAC.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// MAC
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagMac, 
				MAC, 
				MAC.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// 与加密机通讯
		HisuCommWithHsm comm = new HisuCommWithHsm(confFile);
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLen(packageBuf);
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}

	/**
	 * 验证数据（Byte数据类型）的MAC，使用指定密钥方式
	 * @param designID 设计代号
	 * @param nodeID 处理节点号
	 * @param keyModelID 密钥标识
	 * @param keyTypeFlag 密钥类型标志
	 * @param dataToMAC 用于产生MAC的数据
	 * @param lenOfDataToMAC 用于产生MAC的数据长度
	 * @param MAC 待验证的MAC
	 * @return 返回结果
	 */
	public HisuTSSCAPIResult verifyDataMACOfUPayBySpecKeyBytes(String designID, String nodeID, 
			String keyModelID, int keyTypeFlag, byte[] dataToMAC, int lenOfDataToMAC, String MAC) 
			throws Exception {

		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String packageBuf = new String();
		int offset = 0;
		
		// 报文应用层头
		packageBuf += this.appID; 	offset += this.appID.length();
		
		// 报文通信头
		packageBuf += "000013041";	offset += 9;
		
		// 功能编号
		packageBuf += fldPack.printCStyle(3, 6);	offset += 3;
		
		// 设计代号
		String tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagDesignID, 
				designID, 
				designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// 处理节点号
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.confPackFldTagNodeID, 
				nodeID, 
				nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// 密钥标识
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTabKeyModelID, 
				keyModelID, 
				keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// 密钥类型标志
		String strKeyTypeFlag = fldPack.printCStyle(1, keyTypeFlag);
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagKeyTypeFlag, 
				strKeyTypeFlag, 
				strKeyTypeFlag.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// MAC
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagMac, 
				MAC, 
				MAC.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// 作MAC的数据
		byte[] tmpBitBuf = 
				fldPack.putBitFldIntoStr(
						HisuServiceFldTagDef.conPackFldTagMacData, 
						dataToMAC, 
						lenOfDataToMAC);
		offset += tmpBitBuf.length;
		
		byte[] bitPackageBuf = new byte[packageBuf.getBytes().length + tmpBitBuf.length];
		System.arraycopy(packageBuf.getBytes(), 0, bitPackageBuf, 0, packageBuf.getBytes().length);
		System.arraycopy(tmpBitBuf, 0, bitPackageBuf, packageBuf.getBytes().length, tmpBitBuf.length);
		
		// 与加密机通讯
		HisuCommWithHsm comm = new HisuCommWithHsm(confFile);
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,offset);
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
	}

	/**
	 * 产生数据（String类型）的MAC，使用指定密钥方式
	 * @param designID 设计代号
	 * @param nodeID 处理节点号
	 * @param keyModelID 密钥标识
	 * @param keyByZMK 密钥值
	 * @param dataToMAC 用于产生MAC的数据
	 * @return 返回结果
	 */
	public HisuTSSCAPIResult calculateKeyMACOfUPayBySpecKey(String designID, String nodeID, 
			String keyModelID, String keyByZMK, String dataToMAC) 
			throws Exception {

		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String packageBuf = new String();
		int offset = 0;
		
		// 报文应用层头
		packageBuf += this.appID; 	offset += this.appID.length();
		
		// 报文通信头
		packageBuf += "000013051";	offset += 9;
		
		// 功能编号
		packageBuf += fldPack.printCStyle(3, 5);	offset += 3;
		
		// 设计代号
		String tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagDesignID, 
				designID, 
				designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// 处理节点号
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.confPackFldTagNodeID, 
				nodeID, 
				nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// 密钥标识
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTabKeyModelID, 
				keyModelID, 
				keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// 密钥值
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagKeyValueByKey, 
				keyByZMK, 
				keyByZMK.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// 作MAC的数据
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagMacData, 
				dataToMAC, 
				dataToMAC.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// 与加密机通讯
		HisuCommWithHsm comm = new HisuCommWithHsm(confFile);
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLen(packageBuf);
		if( ret.getRetCode() > 0 ) {
			// 读取返回的MAC
			String mac = fldPack.readFldFromStr(
					ret.getRetStr(), 
					ret.getRetCode(), 
					HisuServiceFldTagDef.conPackFldTagMac);
			
			result.setMAC(mac);
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());

		return result;
	}

	/**
	 * 产生数据（Byte数据类型）的MAC，使用指定密钥方式
	 * @param designID 设计代号
	 * @param nodeID 处理节点号
	 * @param keyModelID 密钥标识
	 * @param keyByZMK 密钥值
	 * @param dataToMAC 用于产生MAC的数据
	 * @param lenOfDataToMAC 用于产生MAC的数据长度
	 * @return 返回结果
	 */
	public HisuTSSCAPIResult calculateKeyMACOfUPayBySpecKeyBytes(String designID, String nodeID, 
			String keyModelID, String keyByZMK, byte[] dataToMAC, int lenOfDataToMAC) 
			throws Exception {

		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String packageBuf = new String();
		int offset = 0;
		
		// 报文应用层头
		packageBuf += this.appID; 	offset += this.appID.length();
		
		// 报文通信头
		packageBuf += "000013051";	offset += 9;
		
		// 功能编号
		packageBuf += fldPack.printCStyle(3, 5);	offset += 3;
		
		// 设计代号
		String tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagDesignID, 
				designID, 
				designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// 处理节点号
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.confPackFldTagNodeID, 
				nodeID, 
				nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// 密钥标识
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTabKeyModelID, 
				keyModelID, 
				keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// 密钥值
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagKeyValueByKey, 
				keyByZMK, 
				keyByZMK.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// 作MAC的数据
		byte[] tmpBitBuf = 
				fldPack.putBitFldIntoStr(HisuServiceFldTagDef.conPackFldTagMacData, 
				dataToMAC, 
				lenOfDataToMAC);
		offset += tmpBitBuf.length;
		
		byte[] bitPackageBuf = new byte[packageBuf.getBytes().length + tmpBitBuf.length];
		System.arraycopy(packageBuf.getBytes(), 0, bitPackageBuf, 0, packageBuf.getBytes().length);
		System.arraycopy(tmpBitBuf, 0, bitPackageBuf, packageBuf.getBytes().length, tmpBitBuf.length);
		
		// 与加密机通讯
		HisuCommWithHsm comm = new HisuCommWithHsm(confFile);
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, offset);
		if( ret.getRetCode() > 0 ) {
			// 读取返回的MAC
			String mac = fldPack.readFldFromStr(
					ret.getRetStr(), 
					ret.getRetCode(), 
					HisuServiceFldTagDef.conPackFldTagMac);
			
			result.setMAC(mac);
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
	}
	
	/**
	 * 验证数据（String类型）MAC，使用指定密钥方式
	 * @param designID 设计代号
	 * @param nodeID 处理节点号
	 * @param keyModelID 密钥标识
	 * @param keyByZMK 密钥值
	 * @param dataToMAC 用于产生MAC的数据
	 * @param MAC 待验证的MAC
	 * @return 返回结果
	 */
	public HisuTSSCAPIResult verifyKeyMACOfUPayBySpecKey(String designID, String nodeID, 
			String keyModelID, String keyByZMK, String dataToMAC, String MAC) 
			throws Exception {

		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String packageBuf = new String();
		int offset = 0;
		
		// 报文应用层头
		packageBuf += this.appID; 	offset += this.appID.length();
		
		// 报文通信头
		packageBuf += "000013051";	offset += 9;
		
		// 功能编号
		packageBuf += fldPack.printCStyle(3, 5);	offset += 3;
		
		// 设计代号
		String tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagDesignID, 
				designID, 
				designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// 处理节点号
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.confPackFldTagNodeID, 
				nodeID, 
				nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// 密钥标识
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTabKeyModelID, 
				keyModelID, 
				keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// 密钥值
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagKeyValueByKey, 
				keyByZMK, 
				keyByZMK.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// 作MAC的数据
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagMacData, 
				dataToMAC, 
				dataToMAC.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// 与加密机通讯
		HisuCommWithHsm comm = new HisuCommWithHsm(confFile);
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLen(packageBuf);
		if( ret.getRetCode() > 0 ) {
			// 读取加密机算出的MAC，与传入的MAC比较
			String mac = fldPack.readFldFromStr(
					ret.getRetStr(), 
					ret.getRetCode(), 
					HisuServiceFldTagDef.conPackFldTagMac);
			
			String calMAC = mac.substring(0, MAC.length());
			if( MAC.isEmpty() || !MessageDigest.isEqual(
					calMAC.getBytes(HisuDataCharacterSet.getCharSetName()), 
					MAC.getBytes(HisuDataCharacterSet.getCharSetName())) ) {
				logger.error("calMAC = [" + calMAC + "] not equal MAC = [" + MAC + "]");
				ret.setRetCode(-10324);
			}
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());

		return result;
	}
}
