package cn.landaria.connPool.api.soms;

import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.HisuServiceFldTagDef;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.socket.HisuCommWithHsm;

import java.util.ResourceBundle;

/**
 * Client for service requests over HisuCommWithHsm. Each public method builds a request from
 * appID, a 9-character service code, a 3-character field count and tagged fields. It opens a
 * connection chosen by loadConfigType and copies the reply into a HisuSOMSAPIResultForDP. appID
 * must be set before any call, because a null appID fails at appID.length().
 */
public class HisuSOMSAPIForDP {

	private String confFile = null;
	private java.util.ResourceBundle resourceBundle = null;
	private String appID = null;
	/**
	 * Any other value, including the default 0, falls through to the confFile branch in every
	 * method.
	 */
	private int loadConfigType = 0; //0 means by confFile, 1 means by resourceBundle, 2 means by ip and port, 3 means by ip and port array
	private String serverIP = null;				// server ip
	private int serverPort = 0;					// server port
	private int timeOut = 0;						// socket communication timeout
	private int hsmMsgLen = 0;					// socket message data length
	private int connNum = 10;					// client's connection number
	private int connType = 1;			// connection type
	private String[] ipArray = null;
	private int[] portArray = null;
	private int[] hsmMsgLenArray = null;
	
	/**
	 * 通用方式按设计方式、节点编号和密钥模型的号及密钥索引的号进行指定密钥的解密
	 * @param 	designID			设计方式
	 * @param 	nodeID				节点编号
	 * @param 	keyModelID			密钥模型标识
	 * @param 	keyIndex			密钥索引
	 * @param	encMode				加密模式（“01”表示CBC，"03"表示"CFB"，00表示ECB）
	 * @param	IV					初始向量，encMode为“01”或"03"时填充
	 * @param 	cipherText			密文
	 * @return 	HisuSOMSAPIResultForDP	结果对象，如果成功，返回值为大于0，同时返回明文；如果错误，返回值小于0，同时包含错误描述
	 * @throws 	Exception
	 * @exception	Any exceptions
	 */
	public HisuSOMSAPIResultForDP universalDecryptDataBySpecKey(String designID,
			String nodeID,
			String keyModelID,
			String keyIndex,
			String encMode,
			String IV,
			String cipherText) throws Exception
	{
		HisuSOMSAPIResultForDP result = new HisuSOMSAPIResultForDP();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		
		String tmpBuf = new String();
		String packageBuf = new String();
		int offset = 0;
		packageBuf += appID;
		offset += appID.length();
		// The 9-character service code selects the operation. offset adds exactly 9, so the
		// literal must keep that length.
		packageBuf += "000002481";
		offset += 9;
		// The count must equal the fields appended below. Five fixed fields plus cipherText give
		// 6, and the IV makes 7. This test must stay identical to the one guarding the IV field,
		// or the count and the fields disagree.
		if(IV!=null && (encMode.equalsIgnoreCase("01") || encMode.equalsIgnoreCase("03"))){
			packageBuf += fldPack.printCStyle(3, 7);
		}
		else{
			packageBuf += fldPack.printCStyle(3, 6);
		}
		// The count written by printCStyle(3, n) is counted here as 3 characters.
		offset += 3;
		// Each field length is the byte length in HisuDataCharacterSet's charset, not the char
		// count, so multibyte values are sized by their encoded form.
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex, keyIndex, keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// encMode is dereferenced here even when no IV is sent, so it must not be null. A null IV
		// or a mode other than "01"/"03" only drops the IV field.
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagEncMode, encMode, encMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		if(IV!=null && (encMode.equalsIgnoreCase("01") || encMode.equalsIgnoreCase("03"))){
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagIV, IV, IV.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		}
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagCipherText, cipherText, cipherText.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// A new connection object is built on every call from whichever configuration
		// loadConfigType selects.
		HisuCommWithHsm comm = null;
		if(loadConfigType == 1){ //by resourceBundle
			comm = new HisuCommWithHsm(resourceBundle);
		}
		else if(loadConfigType == 2){ //by ip and port
			comm = new HisuCommWithHsm(serverIP, serverPort, hsmMsgLen, timeOut, connNum, connType);
		}
		else if(loadConfigType == 3){ //by ip and port array
			// ipArray must be non-null in this mode, and its length is passed as the server count.
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, timeOut, connNum, connType);
		}
		else{	//by conf file
			comm = new HisuCommWithHsm(confFile);
		}
		// The text request is sent as GBK bytes, while the field lengths above were measured with
		// HisuDataCharacterSet's charset. The two must encode alike for the lengths to match the
		// bytes.
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		// A positive return code counts as success and is also passed to readFldFromStr with the
		// reply. On failure plainText stays unset, but errCode and errMsg are always copied.
		if(ret.getRetCode() > 0){
			String plainText = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagPlainText);
			result.setPlainText(plainText);
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
	}
	
	/**
	 * 通用方式按密钥原始密钥、分散因子和随机密钥进行数据加密
	 * @param 	designID			设计方式
	 * @param 	nodeID				节点编号
	 * @param 	keyModelID			密钥模型标识
	 * @param 	keyIndex			密钥索引
	 * @param 	UDKGene				UDK分散因子
	 * @param 	SKGene				SK分散因子
	 * @param	encMode				加密模式（“01”表示CBC，"03"表示"CFB"，00表示ECB）
	 * @param	IV					加密向量，encMode为“01”或"03"时填充
	 * @param 	plainText			明文数据，二进制
	 * @return 	HisuSOMSAPIResultForDP	结果对象，如果成功，返回值为大于0，同时返回密文；如果错误，返回值小于0，同时包含错误描述
	 * @throws 	Exception
	 * @exception	Any exceptions
	 */
	public HisuSOMSAPIResultForDP universalEncryptDataBySessionKey(String designID,
			String nodeID,
			String keyModelID,
			String keyIndex,
			String UDKGene,
			String SKGene,
			String encMode,
			String IV,
			byte[] plainText) throws Exception
	{
		HisuSOMSAPIResultForDP result = new HisuSOMSAPIResultForDP();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		
		String tmpBuf = new String();
		String packageBuf = new String();
		int offset = 0;
		packageBuf += appID;
		offset += appID.length();
		packageBuf += "000002491";
		offset += 9;
		// There are seven fixed text fields plus plainText, giving 8, and the IV makes 9. This
		// test must match the one guarding the IV field.
		if(IV!=null && (encMode.equalsIgnoreCase("01") || encMode.equalsIgnoreCase("03"))){
			packageBuf += fldPack.printCStyle(3, 9);
		}
		else{
			packageBuf += fldPack.printCStyle(3, 8);
		}
		offset += 3;
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex, keyIndex, keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagUDKGene, UDKGene, UDKGene.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagSKGene, SKGene, SKGene.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagEncMode, encMode, encMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		if(IV!=null && (encMode.equalsIgnoreCase("01") || encMode.equalsIgnoreCase("03"))){
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagIV, IV, IV.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		}
		// plainText is packed as raw bytes and never passes through a String, so arbitrary binary
		// reaches the request unchanged. It ends up last because it is appended after the text
		// part has been encoded.
		byte[] tmpBitBuf = fldPack.putBitFldIntoStr(HisuServiceFldTagDef.conPackFldTagPlainText, plainText, plainText.length);
		offset += tmpBitBuf.length;
		
		// The request is the GBK bytes of the text fields followed by the binary field.
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length+tmpBitBuf.length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
		System.arraycopy(tmpBitBuf, 0, bitPackageBuf, packageBuf.getBytes("GBK").length, tmpBitBuf.length);
		
		HisuCommWithHsm comm = null;
		if(loadConfigType == 1){ //by resourceBundle
			comm = new HisuCommWithHsm(resourceBundle);
		}
		else if(loadConfigType == 2){ //by ip and port
			comm = new HisuCommWithHsm(serverIP, serverPort, hsmMsgLen, timeOut, connNum, connType);
		}
		else if(loadConfigType == 3){ //by ip and port array
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, timeOut, connNum, connType);
		}
		else{	//by conf file
			comm = new HisuCommWithHsm(confFile);
		}
		// Here offset is passed as the send length, so it must equal bitPackageBuf.length. Every
		// piece added to the request above must also be added to offset.
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, offset);
		if(ret.getRetCode() > 0){
			String cipherText = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagCipherText);
			result.setCipherText(cipherText);
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
	}
	
	/**
	 * 通用方式按密钥原始密钥、分散因子和随机密钥进行数据解密
	 * @param 	designID			设计方式
	 * @param 	nodeID				节点编号
	 * @param 	keyModelID			密钥模型标识
	 * @param 	keyIndex			密钥索引
	 * @param 	UDKGene				UDK分散因子
	 * @param 	SKGene				SK分散因子
	 * @param	encMode				加密模式（“01”表示CBC，"03"表示"CFB"，00表示ECB）
	 * @param	IV					加密向量，encMode为“01”或"03"时填充
	 * @param	cipherText			密文
	 * @return 	HisuSOMSAPIResultForDP	结果对象，如果成功，返回值为大于0，同时返回明文；如果错误，返回值小于0，同时包含错误描述
	 * @throws 	Exception
	 * @exception	Any exceptions
	 */
	public HisuSOMSAPIResultForDP universalDecryptDataBySessionKey(String designID,
			String nodeID,
			String keyModelID,
			String keyIndex,
			String UDKGene,
			String SKGene,
			String encMode,
			String IV,
			String cipherText) throws Exception
	{
		HisuSOMSAPIResultForDP result = new HisuSOMSAPIResultForDP();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		
		String tmpBuf = new String();
		String packageBuf = new String();
		int offset = 0;
		packageBuf += appID;
		offset += appID.length();
		packageBuf += "000002501";
		offset += 9;
		// There are seven fixed text fields plus cipherText, giving 8, and the IV makes 9. This
		// test must match the one guarding the IV field.
		if(IV!=null && (encMode.equalsIgnoreCase("01") || encMode.equalsIgnoreCase("03"))){
			packageBuf += fldPack.printCStyle(3, 9);
		}
		else{
			packageBuf += fldPack.printCStyle(3, 8);
		}
		offset += 3;
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex, keyIndex, keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagUDKGene, UDKGene, UDKGene.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagSKGene, SKGene, SKGene.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagEncMode, encMode, encMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		if(IV!=null && (encMode.equalsIgnoreCase("01") || encMode.equalsIgnoreCase("03"))){
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagIV, IV, IV.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		}
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagCipherText, cipherText, cipherText.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		HisuCommWithHsm comm = null;
		if(loadConfigType == 1){ //by resourceBundle
			comm = new HisuCommWithHsm(resourceBundle);
		}
		else if(loadConfigType == 2){ //by ip and port
			comm = new HisuCommWithHsm(serverIP, serverPort, hsmMsgLen, timeOut, connNum, connType);
		}
		else if(loadConfigType == 3){ //by ip and port array
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, timeOut, connNum, connType);
		}
		else{	//by conf file
			comm = new HisuCommWithHsm(confFile);
		}
		// Unlike the other methods, this one builds no GBK byte array and hands the request String
		// over as is.
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLen(packageBuf);
		if(ret.getRetCode() > 0){
			String plainText = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagPlainText);
			result.setPlainText(plainText);
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
	}

	/**
	 * 通用方式按密钥模型标识及密钥索引的号进行计算MAC
	 * @param 	designID			设计方式
	 * @param 	nodeID				节点编号
	 * @param 	keyModelID			密钥模型标识
	 * @param 	keyIndex			密钥索引
	 * @param 	IV					初始向量
	 * @param	dataToMAC			需要做MAC的数据		二进制
	 * @return 	HisuSOMSAPIResultForDP	结果对象，如果成功，返回值为大于0，同时返回密钥生成的MAC；如果错误，返回值小于0，同时包含错误描述
	 * @throws 	Exception
	 * @exception	Any exceptions
	 */
	public HisuSOMSAPIResultForDP universalCalculateDataMACBySpecKey(
			String designID,
			String nodeID,
			String keyModelID,
			String keyIndex,
			String IV,
			byte[] dataToMAC)  throws Exception
	{
		HisuSOMSAPIResultForDP result = new HisuSOMSAPIResultForDP();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		
		String tmpBuf = new String();
		String packageBuf = new String();
		int offset = 0;
		packageBuf += appID;
		offset += appID.length();
		packageBuf += "000002511";
		offset += 9;
		// The count is always 6 because the IV field is sent without any condition. A null IV
		// therefore fails at IV.getBytes.
		packageBuf += fldPack.printCStyle(3, 6);
		offset += 3;
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex, keyIndex, keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagIV, IV, IV.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// dataToMAC stays as raw bytes for the same reason as binary plaintext, and is appended
		// after the encoded text fields.
		byte[] tmpBitBuf = fldPack.putBitFldIntoStr(HisuServiceFldTagDef.conPackFldTagDataToMAC, dataToMAC, dataToMAC.length);
		offset += tmpBitBuf.length;
		
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length+tmpBitBuf.length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
		System.arraycopy(tmpBitBuf, 0, bitPackageBuf, packageBuf.getBytes("GBK").length, tmpBitBuf.length);
		
		HisuCommWithHsm comm = null;
		if(loadConfigType == 1){ //by resourceBundle
			comm = new HisuCommWithHsm(resourceBundle);
		}
		else if(loadConfigType == 2){ //by ip and port
			comm = new HisuCommWithHsm(serverIP, serverPort, hsmMsgLen, timeOut, connNum, connType);
		}
		else if(loadConfigType == 3){ //by ip and port array
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, timeOut, connNum, connType);
		}
		else{	//by conf file
			comm = new HisuCommWithHsm(confFile);
		}
		// offset is the send length here too, so it must equal bitPackageBuf.length.
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, offset);
		if(ret.getRetCode() > 0){
			String mac = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagMAC);
			result.setMAC(mac);
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
	}
}
