package cn.landaria.connPool.api.tssc;
import cn.landaria.connPool.commons.HisuAPIUtil;
import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.HisuServiceFldTagDef;
import cn.landaria.connPool.commons.HisuStrFunGrp;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.socket.HisuCommWithHsm;
import java.util.ResourceBundle;

/**
 * Client for the HSM service calls. Each method packs its arguments into a request, opens a new
 * HisuCommWithHsm for that call, and copies the fields it reads back into a HisuTSSCAPIResult.
 */
public class HisuTSSCAPI 
{
	private String confFile; 	//当通过配置文件加载加密机配置时，存储配置文件名称
	private ResourceBundle resourceBundle;
	private String appID;
	/**
	 * Any value other than 1, 2 or 3 uses confFile. For type 3, ipArray must be set, because its
	 * length is passed as the host count.
	 */
	private int loadConfigType = 0;		//加密机IP、端口获取方式：0:缺省通过默认配置文件获取加密机 IP、端口 1:通过外部配置文件传入的配置参数加载加密机 IP、端口 2:直接通过参数传入加密机 IP、端口 3：多个加密机情况
	private String ip;
	private int port;
	private int connTimeOut;
	private int hsmMsgLen;
	private int connNum = 10;
	private int connType = 1;
	private String[] ipArray;
	private int[] portArray;
	private int[] hsmMsgLenArray;
	
	/**出金密钥体系_ZEK解密数据
	 * @throws Exception **/
	public HisuTSSCAPIResult unionPayVKDecryptZEKAndZEKDecryptData(
			String designID, String nodeID, String keyModelID, String keyIndex,
			String cipherText, String keyValue, String encMode, String IV, int keyPadFlag
			) throws Exception
	{
		//方法中使用的 成员变量 appID
		HisuTSSCAPIResult result=new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		HisuAPIUtil hau = new HisuAPIUtil();
		hau.addArgument("designID", designID);
		hau.addArgument("nodeID", nodeID);
		hau.addArgument("keyModelID", keyModelID);
		hau.addArgument("keyIndex", keyIndex);
		// cipherText arrives Base64-encoded. It is decoded to bytes and sent as hex text, two
		// characters per byte.
		byte[] bitText = HisuStrFunGrp.base64Decode(cipherText.getBytes());
		String ascText = HisuStrFunGrp.bcdhex_to_aschex(bitText);
		hau.addArgument("cipherText", ascText);
		bitText = HisuStrFunGrp.base64Decode(keyValue.getBytes());
		ascText = HisuStrFunGrp.bcdhex_to_aschex(bitText);
		//keyPadFlag 为 1 时去掉 keyValue 的首字节
		if (keyPadFlag == 1)
			ascText = ascText.substring(2, ascText.length());
		hau.addArgument("keyValue", ascText);
		hau.addArgument("encMode", encMode);
		hau.addArgument("IV", IV);
		// 389 is the service code for this call.
		hau.addArgumentHeader(this.appID, 389);
		byte[] bitPackageBuf = hau.getB();
		
		HisuCommWithHsm comm = null;
		if(loadConfigType == 1){
			comm= new HisuCommWithHsm(this.resourceBundle);
		}else if (loadConfigType == 2){
			comm= new HisuCommWithHsm(this.ip, this.port, this.hsmMsgLen, this.connTimeOut, this.connNum, this.connType);
		}else if (loadConfigType == 3){
			comm= new HisuCommWithHsm(this.ipArray, this.portArray,  this.hsmMsgLenArray, this.ipArray.length, this.connTimeOut, this.connNum, this.connType);
		}else {
			comm= new HisuCommWithHsm(this.confFile);
		}
        MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
        // A non-negative return code is taken as success and used as the response length for field
        // lookup. On a negative code, clearText stays unset and only errCode and errMsg describe
        // the failure.
        if (ret.getRetCode() >= 0) {
            String clearText = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), "clearText");
            result.setClearText(clearText);
        }
		
        result.setErrCode(ret.getRetCode());
        result.setErrMsg(ret.getRetErrMsg());
		return result;
	}
	
	//重载
	/**出金密钥体系_ZEK解密数据
	 * @throws Exception **/
	public HisuTSSCAPIResult unionPayVKDecryptZEKAndZEKDecryptData(
			String designID, String nodeID, String keyModelID, String keyIndex,
			String cipherText, String keyValue, String encMode, String IV
			) throws Exception
	{
		// keyPadFlag 0 sends keyValue without dropping its first byte.
		return unionPayVKDecryptZEKAndZEKDecryptData( designID,  nodeID,  keyModelID,  keyIndex,
				 cipherText,  keyValue,  encMode,  IV, 0);
	}
	
	/**出金密钥体系_ZEK解密数据
	 * @throws Exception **/
	public HisuTSSCAPIResult unionPayVKDecryptZEKAndZEKDecryptData(
			String designID, String nodeID, String keyModelID, String keyIndex,
			byte[] cipherText, String keyValue, String encMode, String IV, int keyPadFlag
			) throws Exception
	{
		//方法中使用的 成员变量 appID
		HisuTSSCAPIResult result=new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		HisuAPIUtil hau = new HisuAPIUtil();
		hau.addArgument("designID", designID);
		hau.addArgument("nodeID", nodeID);
		hau.addArgument("keyModelID", keyModelID);
		hau.addArgument("keyIndex", keyIndex);
		// The byte[] form Base64-decodes the array directly, with no String-to-bytes step.
		byte[] bitText = HisuStrFunGrp.base64Decode(cipherText);
		String ascText = HisuStrFunGrp.bcdhex_to_aschex(bitText);
		hau.addArgument("cipherText", ascText);
		bitText = HisuStrFunGrp.base64Decode(keyValue.getBytes());
		ascText = HisuStrFunGrp.bcdhex_to_aschex(bitText);
		//keyPadFlag 为 1 时去掉 keyValue 的首字节
		if (keyPadFlag == 1)
			ascText = ascText.substring(2, ascText.length());
		hau.addArgument("keyValue", ascText);
		hau.addArgument("encMode", encMode);
		hau.addArgument("IV", IV);
		hau.addArgumentHeader(this.appID, 389);
		byte[] bitPackageBuf = hau.getB();
		
		HisuCommWithHsm comm = null;
		if(loadConfigType == 1){
			comm= new HisuCommWithHsm(this.resourceBundle);
		}else if (loadConfigType == 2){
			comm= new HisuCommWithHsm(this.ip, this.port, this.hsmMsgLen, this.connTimeOut, this.connNum, this.connType);
		}else if (loadConfigType == 3){
			comm= new HisuCommWithHsm(this.ipArray, this.portArray,  this.hsmMsgLenArray, this.ipArray.length, this.connTimeOut, this.connNum, this.connType);
		}else {
			comm= new HisuCommWithHsm(this.confFile);
		}
		//.getRetStr()是返回信息的字符，.getRetStrBytes()是返回信息的字节
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		if (ret.getRetCode() >= 0) {
			String clearText = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), "clearText");
			result.setClearText(clearText);
			//取报文中的明文字节
			result.setClearTextBytes(fldPack.readBitFldFromFullResponseBytes(ret.getRetStrBytes(), ret.getRetStrBytes().length,"clearText"));
		}
		
        result.setErrCode(ret.getRetCode());
        result.setErrMsg(ret.getRetErrMsg());
		return result;
	}
	
	//重载
	/**出金密钥体系_ZEK解密数据
	 * @throws Exception **/
	public HisuTSSCAPIResult unionPayVKDecryptZEKAndZEKDecryptData(
			String designID, String nodeID, String keyModelID, String keyIndex,
			byte[] cipherText, String keyValue, String encMode, String IV
			) throws Exception
	{
		return unionPayVKDecryptZEKAndZEKDecryptData( designID,  nodeID,  keyModelID,  keyIndex,
				 cipherText,  keyValue,  encMode,  IV, 0);
	}
	
	/**转加密辅助工具_对称密钥加密数据(轨道转加密)
	 * @throws Exception */
	public HisuTSSCAPIResult encryptTrackDataBySpecKey(
			String designID, String nodeID, String keyModelID, 
			int dataTypeFlag, int encMode, String IV, String clearText
			) throws Exception
	{
		//方法中使用的 成员变量 appID
		HisuTSSCAPIResult result=new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		HisuAPIUtil hau = new HisuAPIUtil();
		hau.addArgument("designID", designID);
		hau.addArgument("nodeID", nodeID);
		hau.addArgument("keyModelID", keyModelID);
		hau.addArgument("dataTypeFlag", dataTypeFlag);
		hau.addArgument("encMode", encMode);
		hau.addArgument("IV", IV);
		
		//只加密整32位的分组，余下部分原样拼接在密文后
		String strTmp = clearText.replace('=', 'D');
		int lenOfGroup = strTmp.length() / 32;
		// With dataTypeFlag 2, the hex text is converted to binary before sending, so 64
		// characters become 32 bytes.
		if(2 == dataTypeFlag)
			hau.addArgument("clearText", HisuStrFunGrp.aschex_to_bcdhex(strTmp.substring(0, lenOfGroup * 32))); 
		else
			hau.addArgument("clearText", strTmp.substring(0, lenOfGroup * 32)); 

		hau.addArgumentHeader(this.appID, 1402);
		byte[] bitPackageBuf = hau.getB();
		
		HisuCommWithHsm comm = null;
		if(loadConfigType == 1){
			comm= new HisuCommWithHsm(this.resourceBundle);
		}else if (loadConfigType == 2){
			comm= new HisuCommWithHsm(this.ip, this.port, this.hsmMsgLen, this.connTimeOut, this.connNum, this.connType);
		}else if (loadConfigType == 3){
			comm= new HisuCommWithHsm(this.ipArray, this.portArray,  this.hsmMsgLenArray, this.ipArray.length, this.connTimeOut, this.connNum, this.connType);
		}else {
			comm= new HisuCommWithHsm(this.confFile);
		}
        MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
        if (ret.getRetCode() >= 0) {
            String cipherTextTmp = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), "cipherText");
            // The unencrypted tail is appended after the ciphertext returned by the HSM.
            String cipherText = String.valueOf(cipherTextTmp) + strTmp.substring(lenOfGroup * 32, strTmp.length());// 加密之后的密文
            result.setCipherText(cipherText);
		}
		
        result.setErrCode(ret.getRetCode());
        result.setErrMsg(ret.getRetErrMsg());
		return result;
	}
	
	/**转加密辅助工具_对称密钥解密数据(转出金)
	 * @throws Exception */
	public HisuTSSCAPIResult decryptTrackDataBySpecKey(
			String designID, String nodeID, String keyModelID, 
			int dataTypeFlag, int encMode, String IV, String cipherText
			) throws Exception
	{
		//方法中使用的 成员变量 appID
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		HisuAPIUtil hau = new HisuAPIUtil();
		hau.addArgument("designID", designID);
		hau.addArgument("nodeID", nodeID);
		hau.addArgument("keyModelID", keyModelID);
		hau.addArgument("dataTypeFlag", dataTypeFlag);
		hau.addArgument("encMode", encMode);
		hau.addArgument("IV", IV);
		// Only whole 32-character blocks are sent. For example, 40 characters send 32, and the
		// last 8 are appended to the result unchanged.
		int lenOfGroup = cipherText.length() / 32;
		hau.addArgument("cipherText", cipherText.substring(0, lenOfGroup * 32)); 
		hau.addArgumentHeader(this.appID, 1401);
		byte[] bitPackageBuf = hau.getB();
		
		HisuCommWithHsm comm = null;
		if(loadConfigType == 1){
			comm= new HisuCommWithHsm(this.resourceBundle);
		}else if (loadConfigType == 2){
			comm= new HisuCommWithHsm(this.ip, this.port, this.hsmMsgLen, this.connTimeOut, this.connNum, this.connType);
		}else if (loadConfigType == 3){
			comm= new HisuCommWithHsm(this.ipArray, this.portArray,  this.hsmMsgLenArray, this.ipArray.length, this.connTimeOut, this.connNum, this.connType);
		}else {
			comm= new HisuCommWithHsm(this.confFile);
		}
        MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
        if (ret.getRetCode() >= 0) {
            // This result stands for every dataTypeFlag except 2, which reparses the response
            // bytes below.
            String clearTextTmp = fldPack.readBitFldFromStr(ret.getRetStr(), ret.getRetCode(), "clearText");
			//dataTypeFlag 为 2 时从返回的原始字节中解析 clearText 域
            if(2 == dataTypeFlag)
            {
                byte[] resultBytes = ret.getRetStrBytes();
                //返回字段数目
                String ks = new String(resultBytes, 21, 3);
                Integer ts = new Integer(ks);
                int fldNum = ts.intValue();
                System.out.println("fldNum = [" + fldNum + "]");
                // A count of zero or less ends the call with an exception instead of a result.
                if (fldNum <= 0) {
                    throw new Exception("fldNum is zero, error!!\n");
                }
                
                int packOffset = 24;
                int filedLen = 0;
                byte[] filedValue = null;
                String filedTag = "";
                int bufDataLen = 0;
                int oudataLen = 0;
                for(int index = 0; index < fldNum; index++){
                    //域名长度
                    ks = new String(resultBytes, packOffset, 4);
                    ts = new Integer(ks);
                    filedLen = ts.intValue();
                    System.out.println("filedTag : filedLen = [" + filedLen + "]");
                    // This only checks against the whole response length. Reading past the end
                    // still throws from new String.
                    if (filedLen > resultBytes.length) {
                        throw new Exception("报文域长度 [" + filedLen + "] 比 实际报文长度[" + resultBytes.length + "]长");
                    }
                    packOffset += 4;
                    //域值名称 filedTag 
                    filedTag = new String(resultBytes, packOffset, filedLen);
                    System.out.println("filedTag = [" + filedTag + "]");
                    packOffset += filedLen;
                    // For the clearText tag, a four-digit value length and the value follow. If
                    // the tag appears more than once, the last value is kept.
                    if ("clearText".equals(filedTag)) {
                        //域值长度
                        ks = new String(resultBytes, packOffset, 4);
                        ts = new Integer(ks);
                        filedLen = ts.intValue();
                        //缓冲区域内所有返回的数据
                        oudataLen += filedLen;
                        System.out.println("filedValue : filedLen = [" + filedLen + "]");
                        packOffset += 4;
                        //域值
                        filedValue = new byte[filedLen];  //如果是空格也会赋值、
                        System.arraycopy(resultBytes, packOffset, filedValue, 0, filedLen);
                        packOffset += filedLen;
                    }
                }
                // The binary clear text is turned back into hex text, two characters per byte.
                String tmp = HisuStrFunGrp.bcdhex_to_aschex(filedValue);
                clearTextTmp = tmp.toString();
            }
			

            String strTmp = String.valueOf(clearTextTmp) + cipherText.substring(lenOfGroup * 32, cipherText.length());// 解密之后的明文
            // Every 'D' becomes '=', including any in the decrypted part and in the appended tail,
            // not just the separator.
            String clearText = strTmp.replace('D', '=');
            result.setClearText(clearText);	
		}
		
        result.setErrCode(ret.getRetCode());
        result.setErrMsg(ret.getRetErrMsg());
		return result;
	}
	
	
	/**根据指定密钥对数据进行加密_ZEK加密数据(转密钥密文)
	 * @throws Exception */
	public HisuTSSCAPIResult transTrackDataFromZEKToZEK(
			String designID, String nodeID, String keyModelID, 
			String designID01, String nodeID01, String keyModelID01, String srcCipherText, int srcMode, String srcIV, 
			int dstMode, String dstIV
			) throws Exception
	{
		//方法中使用的 成员变量 appID
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		HisuAPIUtil hau = new HisuAPIUtil();
		hau.addArgument("designID", designID);
		hau.addArgument("nodeID", nodeID);
		hau.addArgument("keyModelID", keyModelID);
		// The fields suffixed 01 name the second key. The source text is decrypted under the first
		// key and encrypted under the second, with srcMode/srcIV and dstMode/dstIV applying to
		// each side.
		hau.addArgument("designID01", designID01);
		hau.addArgument("nodeID01", nodeID01);
		hau.addArgument("keyModelID01", keyModelID01);
		// Same 32-character blocking as the other track calls. The tail is appended to
		// dstCipherText unchanged.
		int lenOfGroup = srcCipherText.length() / 32;
		hau.addArgument("srcCipherText", srcCipherText.substring(0, lenOfGroup * 32));
		hau.addArgument("srcMode", srcMode);
		hau.addArgument("srcIV", srcIV);
		hau.addArgument("dstMode", dstMode); 
		hau.addArgument("dstIV", dstIV);
		hau.addArgumentHeader(this.appID, 397);
		byte[] bitPackageBuf = hau.getB();
		
		HisuCommWithHsm comm = null;
		if(loadConfigType == 1){
			comm= new HisuCommWithHsm(this.resourceBundle);
		}else if (loadConfigType == 2){
			comm= new HisuCommWithHsm(this.ip, this.port, this.hsmMsgLen, this.connTimeOut, this.connNum, this.connType);
		}else if (loadConfigType == 3){
			comm= new HisuCommWithHsm(this.ipArray, this.portArray,  this.hsmMsgLenArray, this.ipArray.length, this.connTimeOut, this.connNum, this.connType);
		}else {
			comm= new HisuCommWithHsm(this.confFile);
		}
        MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
        if (ret.getRetCode() >= 0) {
            String cipherTextTmp = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), "dstCipherText");
            String cipherText = String.valueOf(cipherTextTmp) + srcCipherText.substring(lenOfGroup * 32, srcCipherText.length());// 加密之后的密文
            result.setCipherText(cipherText);
		}
		
        result.setErrCode(ret.getRetCode());
        result.setErrMsg(ret.getRetErrMsg());
		return result;
	}
	
	/**把用ZPK加密的交易密码(支持字母或数字)交给加密机解密，并把解密的结果用指定的单向散列算法做摘要
	 * @throws Exception */
	public HisuTSSCAPIResult transSZBANKCharsPinFromZPKToDigest(
			String designID, String nodeID, String keyModelID,
			String accNo, String cipherText, String hashMode, String tellerNo, String preffix, String suffix
			) throws Exception{
		// Unlike the other methods, this one builds the request by hand: appID, then a
		// nine-character message code, then a three-character field count.
		HisuTSSCAPIResult result=new HisuTSSCAPIResult();
        HisuServiceFldPack fldPack = new HisuServiceFldPack();
        int offset = 0;
        String packageBuf = new String();
		// A null appID throws NullPointerException at appID.length().
		packageBuf += this.appID;offset+=this.appID.length();
		//报文号，共9位
		packageBuf += "000003201";offset += 9;
		//域个数
		packageBuf += fldPack.printCStyle(3, 9);offset += 3;
		
		// Field lengths are byte lengths in the HisuDataCharacterSet charset, so multi-byte
		// characters count by their encoded size. A null argument throws NullPointerException at
		// getBytes.
		String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, 
						designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, 
						nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, 
						keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo, accNo, 
				accNo.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagCipherText, cipherText, 
				cipherText.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagHashMode, hashMode, 
				hashMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// tellerNo, preffix and suffix go through the AllowBlank variant, so they may be empty
		// strings, but they must not be null.
		tmpBuf = fldPack.putFldIntoStrAllowBlank(HisuServiceFldTagDef.conPackFldTagTellerNo, tellerNo, 
				tellerNo.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStrAllowBlank(HisuServiceFldTagDef.conPackFldTagPreffix, preffix, 
				preffix.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStrAllowBlank(HisuServiceFldTagDef.conPackFldTagSuffix, suffix, 
				suffix.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// The finished request is sent as GBK bytes.
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
        System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
        
        HisuCommWithHsm comm = null;
		if(loadConfigType == 1){
			comm= new HisuCommWithHsm(this.resourceBundle);
		}else if (loadConfigType == 2){
			comm= new HisuCommWithHsm(this.ip, this.port, this.hsmMsgLen, this.connTimeOut, this.connNum, this.connType);
		}else if (loadConfigType == 3){
			comm= new HisuCommWithHsm(this.ipArray, this.portArray,  this.hsmMsgLenArray, this.ipArray.length, this.connTimeOut, this.connNum, this.connType);
		}else {
			comm= new HisuCommWithHsm(this.confFile);
		}
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
        // Here only a code above zero counts as success. A return code of 0 leaves ciperPin unset
        // while errCode still records 0.
        if (ret.getRetCode() > 0) {
            String ciperPin = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagCiperPin);
            result.setCiperPin(ciperPin);
        }
		
        result.setErrCode(ret.getRetCode());
        result.setErrMsg(ret.getRetErrMsg());
        return result;
		
	}
	
	
}
