package cn.landaria.connPool.api.tssc;
import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.HisuServiceFldTagDef;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.socket.HisuCommWithHsm;
import java.util.ResourceBundle;

/**
 * Builds a tagged request packet for one service, sends it over a connection chosen by
 * loadConfigType, and copies the return code, message and any returned field into a
 * HisuTSSCAPIResult. Every value used in a packet must be non-null, since length() or getBytes()
 * is called on it.
 */
public class HisuTSSCAPI {
	/**
	* 加密报文配置文件
	*/
	private String confFile;
	
	/**
	* 加密报文配置文件
	*/
	private ResourceBundle resourceBundle;
	
	/**
	 * 应用ID
	 */
	private String appID;
	
	/**
	 * 加载配置类型 1:ResourceBundle 2:固定IP地址 3:多IP地址 其他:配置文件
	 */
	private int loadConfigType = 0;
	
	/**
	* 如果加载配置类型是2,下面的ip、port、hsmMsgLen生效
	*/
	private String ip;
	
	private int port;
	
	private int connTimeOut;
	
	private int hsmMsgLen;
	
	/**
	 * connNum and connType are passed only when loadConfigType is 2 or 3; the ResourceBundle and
	 * confFile branches do not use them.
	 */
	private int connNum = 10;
	
	private int connType = 1;
	
	/**
	* 如果加载配置类型是3,下面3个生效
	*/
	private String ipArray[];
	
	private int portArray[];
	
	private int hsmMsgLenArray[];
	
	//===============================================================
	/**
	 * 密码转加密
	 */
	public HisuTSSCAPIResult TransPINByPINKey(String designID,String nodeID,String keyModelID,String designID01,String nodeID01,String keyModelID01,String accNo,String accNo01,String ciperPin) throws Exception{
		HisuTSSCAPIResult result =new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String packageBuf = new String();
		int offset=0;
		// The header is appID, the fixed nine-character code string, then printCStyle(3, 9). The 9
		// matches the nine fields appended below, so adding or removing a field means changing
		// this number too.
		packageBuf += appID;
		offset+=appID.length();
		packageBuf += "000040251";
		offset+=9;
		packageBuf += fldPack.printCStyle(3, 9);
		offset+=3;
	
		// Each field's declared length is its byte count in HisuDataCharacterSet's charset, not
		// its character count.
		String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID,designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID,nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID01, designID01,designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID01, nodeID01,nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
				
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID01, keyModelID01,keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
				
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo,accNo,accNo.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo01,accNo01,accNo01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagCiperPin, ciperPin,ciperPin.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		
		// The whole packet is converted to GBK bytes, and that byte count, not the string length,
		// is what is sent as the length.
		byte[] bitPackageBuf= new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
		/**
		 * 按组网加载配置
		 */
		HisuCommWithHsm comm=null;
		// A new HisuCommWithHsm is built on every call. Type 1 uses resourceBundle, 2 uses the
		// single address, and 3 uses the arrays. Any other value, including the default 0, reads
		// confFile.
		if(loadConfigType == 1){
			comm = new HisuCommWithHsm(resourceBundle);
		}else if(loadConfigType == 2){
			comm=new HisuCommWithHsm(ip,port,hsmMsgLen,connTimeOut,connNum,connType);
		}else if(loadConfigType == 3){
			// ipArray.length is passed as the address count, so portArray and hsmMsgLenArray are
			// indexed alongside ipArray.
			comm=new HisuCommWithHsm(ipArray,portArray,hsmMsgLenArray,ipArray.length,connTimeOut,connNum,connType);
		}else{
			comm=new HisuCommWithHsm(confFile);
		}
		
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);	
		result.setErrCode(ret.getRetCode());
		// A positive return code doubles as the length passed to readFldFromStr when reading
		// DesciperPin. For zero or negative codes only the code and message are set.
		if(ret.getRetCode() > 0){
			String cipherText = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(),HisuServiceFldTagDef.conPackFldTagDesCiperPin);
			result.setProperties("DesciperPin", cipherText);
		}
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}
	
	/**
	 * 通用数据校验 -- MAC校验
	 * @param designID
	 * @param nodeID
	 * @param keyModelID
	 * @param dispData
	 * @param SKMode
	 * @param SKGene
	 * @param macData
	 * @param mac
	 * @param IV
	 * @return
	 * @throws Exception
	 */
	public HisuTSSCAPIResult universalVerifyDataMAC2(String designID,String nodeID,String keyModelID,String dispData,String SKMode,String SKGene,String macData,String mac,String IV) throws Exception{
		HisuTSSCAPIResult result =new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
	
		String packageBuf = new String();
		int offset=0;
		packageBuf += appID;
		offset+=appID.length();
		packageBuf += "000040121";
		offset+=9;
		packageBuf += fldPack.printCStyle(3, 9);
		offset+=3;
	
		String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID,designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID,nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// An empty dispData is still sent as its tag with a zero length, so the packet keeps the
		// nine fields the header announces.
		if(dispData.length() != 0){
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDispData, dispData,dispData.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		}
		else{
			// This writes the tag-length, tag, zero value-length and the empty value by hand
			// instead of calling putFldIntoStr.
			packageBuf += fldPack.printCStyle(4, HisuServiceFldTagDef.conPackFldTagDispData.length())+HisuServiceFldTagDef.conPackFldTagDispData+fldPack.printCStyle(4, 0)+dispData;
		}
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagSKMode, SKMode,SKMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// SKGene is encoded with its real length only for modes "01" and "02".
		if("01".equals(SKMode) || "02".equals(SKMode)){
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagSKGene, SKGene,SKGene.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		}else{
			// For every other SKMode the SKGene tag is still sent with length 0 so the field count
			// stays nine, and SKGene is appended as it stands.
			packageBuf += fldPack.printCStyle(4, HisuServiceFldTagDef.conPackFldTagSKGene.length())+HisuServiceFldTagDef.conPackFldTagSKGene+fldPack.printCStyle(4, 0)+SKGene;
		}
		
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagMacData, macData,macData.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagMAC, mac,mac.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagIV, IV,IV.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
	
		byte[] bitPackageBuf= new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
		
		/**
		 * 按组网加载配置
		 */
		HisuCommWithHsm comm=null;
		if(loadConfigType == 1){
			comm = new HisuCommWithHsm(resourceBundle);
		}else if(loadConfigType == 2){
			comm=new HisuCommWithHsm(ip,port,hsmMsgLen,connTimeOut,connNum,connType);
		}else if(loadConfigType == 3){
			comm=new HisuCommWithHsm(ipArray,portArray,hsmMsgLenArray,ipArray.length,connTimeOut,connNum,connType);
		}else{
			comm=new HisuCommWithHsm(confFile);
		}
		
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}
	
	
	/**
	 * 数据准备,成功时返回remark
	 */
	public HisuTSSCAPIResult HisuDataPreparation(String accNo, String cardNoType, String occurDate, String outdate,
			String version, String appInstId, String beginTransDate, String endTransDate, String identifyCode)
			throws Exception {
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String packageBuf = "";
		int offset = 0;
		packageBuf += appID;
		offset += appID.length();
		packageBuf += "000040261";
		offset += 9;
		packageBuf += fldPack.printCStyle(3, 9);
		offset += 3;
		
		// Unlike the two methods above, tags here are literal names and lengths are
		// String.length() character counts.
		String tmpBuf = fldPack.putFldIntoStr("accNo", accNo, accNo.length());
		packageBuf += tmpBuf;
		offset += tmpBuf.length();

		tmpBuf = fldPack.putFldIntoStr("cardNoType", cardNoType, cardNoType.length());
		packageBuf += tmpBuf;
		offset += tmpBuf.length();

		tmpBuf = fldPack.putFldIntoStr("occurDate", occurDate, occurDate.length());
		packageBuf += tmpBuf;
		offset += tmpBuf.length();

		tmpBuf = fldPack.putFldIntoStr("outdate", outdate, outdate.length());
		packageBuf += tmpBuf;
		offset += tmpBuf.length();

		tmpBuf = fldPack.putFldIntoStr("version", version, version.length());
		packageBuf += tmpBuf;
		offset += tmpBuf.length();

		tmpBuf = fldPack.putFldIntoStr("appInstId", appInstId, appInstId.length());
		packageBuf += tmpBuf;
		offset += tmpBuf.length();

		tmpBuf = fldPack.putFldIntoStr("beginTransDate", beginTransDate, beginTransDate.length());
		packageBuf += tmpBuf;
		offset += tmpBuf.length();

		tmpBuf = fldPack.putFldIntoStr("endTransDate", endTransDate, endTransDate.length());
		packageBuf += tmpBuf;
		offset += tmpBuf.length();

		tmpBuf = fldPack.putFldIntoStr("identifyCode", identifyCode, identifyCode.length());
		packageBuf += tmpBuf;
		offset += tmpBuf.length();

		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
		
		/**
		 * 按组网加载配置
		 */
		HisuCommWithHsm comm = null;
		if (loadConfigType == 1) {
			comm = new HisuCommWithHsm(resourceBundle);
		} else if (loadConfigType == 2) {
			comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
		} else if (loadConfigType == 3) {
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum, connType);
		} else {
			comm = new HisuCommWithHsm(confFile);
		}

		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		result.setErrCode(ret.getRetCode());
		// On a positive return code, that code is used as the response length to read the "remark"
		// field.
		if (ret.getRetCode() > 0) {
			String remark = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), "remark");
			result.setProperties("remark", remark);
		}
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}
	/**
	 * 存储公钥
	 * @param designID
	 * @param nodeID
	 * @param keyModelID
	 * @param keyIndex
	 * @param PK
	 * @return
	 * @throws Exception
	 */
	public HisuTSSCAPIResult storePK(String designID,String nodeID,String keyModelID,String keyIndex,String PK) throws Exception{
		//用于返回的结果
		HisuTSSCAPIResult result =new HisuTSSCAPIResult();
		new HisuServiceFldPack();
		//报文缓冲区
		StringBuffer packageBuf=new StringBuffer();
		//加应用ID
		packageBuf.append(appID);
		//加操作ID
		HisuTSSCAPIUtil.addOperationId(4028, packageBuf);
		//加请求ID
		HisuTSSCAPIUtil.addRequestNo(packageBuf);
		//加参数个数
		HisuTSSCAPIUtil.addArgumentsNum(5, packageBuf);
		
		// Five arguments follow, matching addArgumentsNum(5, ...) above; keep the two in step.
		HisuTSSCAPIUtil.addArgument("designID", designID, packageBuf);
		HisuTSSCAPIUtil.addArgument("nodeID", nodeID, packageBuf);
		HisuTSSCAPIUtil.addArgument("keyModelID", keyModelID, packageBuf);
		HisuTSSCAPIUtil.addArgument("keyIndex", keyIndex, packageBuf);
		HisuTSSCAPIUtil.addArgument("PK", PK, packageBuf);
		
		//转换位字节数组
		byte[] bitPackageBuf= new byte[packageBuf.toString().getBytes("GBK").length];
		System.arraycopy(packageBuf.toString().getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.toString().getBytes("GBK").length);
		//加载连接配置
		HisuCommWithHsm comm=null;
		// Same connection selection as the other methods: 1, 2, 3, or confFile for any other
		// value.
		if(loadConfigType == 1){
			comm = new HisuCommWithHsm(resourceBundle);
		}else if(loadConfigType == 2){
			comm=new HisuCommWithHsm(ip,port,hsmMsgLen,connTimeOut,connNum,connType);
		}else if(loadConfigType == 3){
			comm=new HisuCommWithHsm(ipArray,portArray,hsmMsgLenArray,ipArray.length,connTimeOut,connNum,connType);
		}else{
			comm=new HisuCommWithHsm(confFile);
		}
		//发送请求并获取返回值
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);	
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}
	
}
