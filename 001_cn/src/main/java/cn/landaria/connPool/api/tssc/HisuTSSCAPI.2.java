package cn.landaria.connPool.api.tssc;
import cn.landaria.connPool.api.HisuTSSCAPISoft.HisuTSSCAPISoft;
import cn.landaria.connPool.api.HisuTSSCAPISoft.HisuTSSCAPISoftResult;
import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.HisuServiceFldTagDef;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.socket.HisuCommWithHsm;
import java.util.ResourceBundle;

/**
 * Each public method builds one request string in a fixed order: appID, a 9-character service
 * literal, the field-count header from printCStyle, then tagged fields. The string is converted to
 * GBK bytes and sent through a HisuCommWithHsm built anew for that call from the current load
 * mode.
 */
public class HisuTSSCAPI {
	
	private String confFile;//配置文件位置，读配置文件模式使用
	private ResourceBundle resourceBundle;//内存对象，内存对象模式使用
	private String appID;//身份标识
	/**
	 * Any value other than 1, 2 or 3 falls through to the confFile branch, not just 0.
	 */
	private int loadConfigType = 0; //1-内存对象；2-配置IP端口；3-多端口模式；0-读配置文件(默认) 
	private String ip;//API配置IP
	private int port;//API配置端口
	private int connTimeOut;//超时时间
	private int hsmMsgLen;
	/**
	 * Defaults to 10 and is passed only in modes 2 and 3. Modes 0 and 1 get their settings from
	 * confFile or resourceBundle.
	 */
	private int connNum = 10;//连接池总连接数
	private int connType = 1;
	/**
	 * These three arrays are read only in mode 3. The connection count passed to HisuCommWithHsm
	 * is ipArray.length, so ipArray must be non-null there.
	 */
	private String[] ipArray;//3-多端口模式需要的属性
	private int[] portArray;//3-多端口模式需要的属性
	private int[] hsmMsgLenArray;//3-多端口模式需要的属性
	
	/**
	 * 下载RSA公钥【业务编号1184】
	 * @param designID
	 * @param nodeID
	 * @param keyModelID
	 * @return
	 * @throws Exception
	 */
	public HisuTSSCAPIResult downRSAKey(String designID,String nodeID,String keyModelID) throws Exception{
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();		
		/**
		 * 组上送服务请求包
		 */
		String packageBuf = new String();	
		int offset = 0;//数据包中上次读写结束的位置偏移量值，即下个字段的起始位置
		packageBuf += appID;
		offset = offset + (appID.length());		
		// This literal must stay 9 characters to match the offset step below. downRSAKey and
		// downPublicKeySpecVersion send the same literal, and the two save methods share a
		// different one.
		packageBuf += "000011841";
		offset = offset + 9;		
		//供应用程序使用的字段个数
		int useFldNum = 3; 
		//数据包体的字段总数
		int allFldNum = 3;
		packageBuf += fldPack.printCStyle(useFldNum, allFldNum);
		offset = offset + 3;
		
		String tmpBuf;
		// The length argument is the field's byte count in HisuDataCharacterSet's charset, not its
		// char count, so multibyte text gives a larger value. A null argument throws
		// NullPointerException here, before anything is sent.
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID,designID,designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID,nodeID,nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID,keyModelID,keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//转为GBK字节后发送到加密机
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);		
		HisuCommWithHsm comm = null;
		// Mode 1 uses resourceBundle, mode 2 a single ip and port, mode 3 the parallel arrays, and
		// anything else reads confFile. The same selection is repeated in every method, so a new
		// mode must be added to each of them.
		if (loadConfigType == 1) {
			comm = new HisuCommWithHsm(resourceBundle);
		} else if (loadConfigType == 2) {
			comm = new HisuCommWithHsm(ip,port,hsmMsgLen,connTimeOut,connNum,connType);
		} else if (loadConfigType == 3) {
			// The two remaining arrays are passed alongside ipArray, but only ipArray's length is
			// passed as the count.
			comm = new HisuCommWithHsm(ipArray,portArray,hsmMsgLenArray,ipArray.length,connTimeOut,connNum,connType);
		} else {
			comm = new HisuCommWithHsm(confFile);
		}
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		// Response fields are parsed only for a positive return code, which is also passed as the
		// response length. The error code and message are copied for every outcome, including zero
		// and negative codes.
		if(ret.getRetCode() > 0){
			String keyValue = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagKeyValue);
			result.setKeyValue(keyValue);			
			// A keyAlg field is read only when the raw response text contains "keyAlg" somewhere.
			// Otherwise the result's keyAlg is left unset. downPublicKeySpecVersion reads it
			// unconditionally.
			if(ret.getRetStr().contains("keyAlg")) {
				String keyAlg = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), "keyAlg");
				result.setKeyAlg(keyAlg);					
			}
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());		
		return result;
	}	
	
	/**
	 * 下载指定版本的RSA公钥【业务编号1184】
	 * @param designID
	 * @param nodeID
	 * @param keyModelID
	 * @param keyIndex
	 * @return
	 * @throws Exception
	 */
	public HisuTSSCAPIResult downPublicKeySpecVersion(String designID,String nodeID,String keyModelID,int keyIndex) throws Exception{
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();		
		/**
		 * 组上送服务请求包
		 */
		String packageBuf = new String();	
		int offset = 0;//数据包中上次读写结束的位置偏移量值，即下个字段的起始位置
		packageBuf += appID;
		offset = offset + (appID.length());		
		packageBuf += "000011841";
		offset = offset + 9;		
		//供应用程序使用的字段个数
		int useFldNum = 3;
		//数据包体的字段总数
		int allFldNum = 4;
		packageBuf += fldPack.printCStyle(useFldNum, allFldNum);
		offset = offset + 3;
		
		String tmpBuf;		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID,designID,designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID,nodeID,nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID,keyModelID,keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// keyIndex is sent as its decimal text: 3 becomes "3", one byte long, and -1 becomes "-1",
		// two bytes.
		String keyIndex1 = String.valueOf(keyIndex);
		tmpBuf = fldPack.putFldIntoStr("keyIndex",keyIndex1,keyIndex1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//转为GBK字节后发送到加密机
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);

		HisuCommWithHsm comm = null;
		if (loadConfigType == 1) {
			comm = new HisuCommWithHsm(resourceBundle);
		} else if (loadConfigType == 2) {
			comm = new HisuCommWithHsm(ip,port,hsmMsgLen,connTimeOut,connNum,connType);
		} else if (loadConfigType == 3) {
			comm = new HisuCommWithHsm(ipArray,portArray,hsmMsgLenArray,ipArray.length,connTimeOut,connNum,connType);
		} else {
			comm = new HisuCommWithHsm(confFile);
		}
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		if(ret.getRetCode() > 0){
			String keyValue = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagKeyValue);
			result.setKeyValue(keyValue);			
			// Unlike downRSAKey, keyAlg is read whenever the call succeeded, whether or not the
			// response carries it.
			String keyAlg = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), "keyAlg");
			result.setKeyAlg(keyAlg);
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());		
		return result;
	}	
	
	/**
	 * 下载公钥后调用软件SM2加密接口加密
	 * @param designID
	 * @param nodeID
	 * @param keyModelID
	 * @param data
	 * @return
	 * @throws Exception
	 */
	public HisuTSSCAPIResult localEncryptDataByPK(String designID,String nodeID,String keyModelID,byte[] data) throws Exception{
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuTSSCAPISoft softAPI = new HisuTSSCAPISoft();
		HisuTSSCAPISoftResult softRet = new HisuTSSCAPISoftResult();
		//下载公钥
		result = downRSAKey(designID, nodeID, keyModelID);
		// A negative code returns the download result unchanged, and no encryption is attempted. A
		// code of zero is not caught here and continues with whatever keyValue holds.
		if(result.getErrCode() < 0){
			return result;
		}
		String keyValue = result.getKeyValue();
		
		// 产生带头固定部分,去掉得到真正的公钥
		if (keyValue.startsWith("3059301306072A8648CE3D020106082A811CCF5501822D03420004")) {
			keyValue = keyValue.substring(54, keyValue.length());
		}

		//SM2算法加密
		softRet = softAPI.sm2EncryptDataByPK(keyValue, data);
		// On failure only the error code is overwritten. The downloaded keyValue and the
		// download's errMsg stay in the returned result.
		if(softRet.getErrCode() < 0){
			result.setErrCode(softRet.getErrCode());
		}else{
			result.setCipherText(softRet.getCipherText());
			result.setErrCode(softRet.getErrCode());
		}
		return result;		
	}	
	
	/**
	 * RSA密钥保存【业务编号1189】
	 * @param designID
	 * @param nodeID
	 * @param keyModelID
	 * @param KeyValue
	 * @return
	 * @throws Exception
	 */
	public HisuTSSCAPIResult saveRSAKey(String designID,String nodeID,String keyModelID,String KeyValue) throws Exception{
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();		
		/**
		 * 组上送服务请求包
		 */
		String packageBuf = new String();	
		int offset = 0;//数据包中上次读写结束的位置偏移量值，即下个字段的起始位置
		packageBuf += appID;
		offset = offset + (appID.length());		
		packageBuf += "000011891";
		offset = offset + 9;		
		//供应用程序使用的字段个数
		int useFldNum = 3;
		//数据包体的字段总数
		int allFldNum = 4;
		packageBuf += fldPack.printCStyle(useFldNum, allFldNum);
		offset = offset + 3;
		
		String tmpBuf;		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID,designID,designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID,nodeID,nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID,keyModelID,keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// The tag here is the literal "keyValue", which savePublicPrivateKey also uses for its
		// publicKey argument.
		tmpBuf = fldPack.putFldIntoStr("keyValue",KeyValue,KeyValue.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//转为GBK字节后发送到加密机
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
		HisuCommWithHsm comm = null;
		if (loadConfigType == 1) {
			comm = new HisuCommWithHsm(resourceBundle);
		} else if (loadConfigType == 2) {
			comm = new HisuCommWithHsm(ip,port,hsmMsgLen,connTimeOut,connNum,connType);
		} else if (loadConfigType == 3) {
			comm = new HisuCommWithHsm(ipArray,portArray,hsmMsgLenArray,ipArray.length,connTimeOut,connNum,connType);
		} else {
			comm = new HisuCommWithHsm(confFile);
		}
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		
		// Nothing is parsed from the response, so only the code and message come back.
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());		
		return result;
	}	
	
	/**
	 * 公私钥保存【业务编号1189】
	 * @param designID 必填
	 * @param nodeID 必填
	 * @param keyModelID 必填
	 * @param vkCipher : 私钥密文，可为空
	 * @param publicKey : 公钥
	 * @return
	 * @throws Exception
	 */
	public HisuTSSCAPIResult savePublicPrivateKey(String designID,String nodeID,String keyModelID,String vkCipher,String publicKey) throws Exception{
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();		
		/**
		 * 组上送服务请求包
		 */
		String packageBuf = new String();	
		int offset = 0;//数据包中上次读写结束的位置偏移量值，即下个字段的起始位置
		packageBuf += appID;
		offset = offset + (appID.length());		
		packageBuf += "000011891";
		offset = offset + 9;		
		//供应用程序使用的字段个数
		int useFldNum = 3;
		//数据包体的字段总数
		int allFldNum = 5;
		packageBuf += fldPack.printCStyle(useFldNum, allFldNum);
		offset = offset + 3;
		
		String tmpBuf;		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID,designID,designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID,nodeID,nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID,keyModelID,keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// This field goes through the AllowBlank variant so an empty vkCipher is still packed.
		// Null is not allowed, because getBytes on it throws first.
		tmpBuf = fldPack.putFldIntoStrAllowBlank("vkCipher",vkCipher,vkCipher.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr("keyValue",publicKey,publicKey.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			
		//转为GBK字节后发送到加密机
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
			
		HisuCommWithHsm comm = null;
		if (loadConfigType == 1) {
			comm = new HisuCommWithHsm(resourceBundle);
		} else if (loadConfigType == 2) {
			comm = new HisuCommWithHsm(ip,port,hsmMsgLen,connTimeOut,connNum,connType);
		} else if (loadConfigType == 3) {
			comm = new HisuCommWithHsm(ipArray,portArray,hsmMsgLenArray,ipArray.length,connTimeOut,connNum,connType);
		} else {
			comm = new HisuCommWithHsm(confFile);
		}
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());		
		return result;
	}	
	
	/**
	 * 校验ARQC后生成ARPC
	 * @param designID
	 * @param nodeID
	 * @param keyModelID
	 * @param keyIndex
	 * @param modeFlag
	 * @param UDKGene
	 * @param Field55
	 * @param ARC
	 * @return
	 * @throws Exception
	 */
	public HisuTSSCAPIResult verifyARQCThenGenARPCField55(String designID,String nodeID,String keyModelID,String keyIndex,
			String modeFlag,String UDKGene,String Field55,String ARC) throws Exception{
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();		
		/**
		 * 组上送服务请求包
		 */
		String packageBuf = new String();	
		int offset = 0;//数据包中上次读写结束的位置偏移量值，即下个字段的起始位置
		packageBuf += appID;
		offset = offset + (appID.length());		
		packageBuf += "000004181";
		offset = offset + 9;		
		//供应用程序使用的字段个数
		int useFldNum = 3;
		//数据包体的字段总数
		int allFldNum = 8;
		packageBuf += fldPack.printCStyle(useFldNum, allFldNum);
		offset = offset + 3;
		
		String tmpBuf;		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID,designID,designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID,nodeID,nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID,keyModelID,keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex,keyIndex,keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagModeFlag,modeFlag,modeFlag.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagUDKGene,UDKGene,UDKGene.getBytes(HisuDataCharacterSet.getCharSetName()).length);		
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagField55,Field55,Field55.getBytes(HisuDataCharacterSet.getCharSetName()).length);		
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagARC,ARC,ARC.getBytes(HisuDataCharacterSet.getCharSetName()).length);		
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//转为GBK字节后发送到加密机
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
				
		HisuCommWithHsm comm = null;
		if (loadConfigType == 1) {
			comm = new HisuCommWithHsm(resourceBundle);
		} else if (loadConfigType == 2) {
			comm = new HisuCommWithHsm(ip,port,hsmMsgLen,connTimeOut,connNum,connType);
		} else if (loadConfigType == 3) {
			comm = new HisuCommWithHsm(ipArray,portArray,hsmMsgLenArray,ipArray.length,connTimeOut,connNum,connType);
		} else {
			comm = new HisuCommWithHsm(confFile);
		}
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		
		if(ret.getRetCode() > 0){
			// ARPC is set only on a positive return code. Otherwise it stays unset and the caller
			// must check errCode.
			String ARPC = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagARPC);
			result.setARPC(ARPC);			
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());		
		return result;
	}	
}
