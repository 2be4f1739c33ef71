package cn.landaria.connPool.api.tssc;
import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.HisuServiceFldTagDef;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.socket.HisuCommWithHsm;
import java.util.ResourceBundle;

/**
 * @Description: 借贷记密码服务 API 设备端连接
 *
 */
public class HisuTSSCAPI {
    //载入配置的方式：0=采用系统默认的xml 文件，1=采用ResourceBundle 方式加载，2=指定单个HSM 的地址端口及报文头长度
    //3=指定多个HSM 的地址端口及报文头长度
    private int loadConfigType = 0;
    //xml文件名称
    private String confFile;
    //ResourceBundle变量
    private ResourceBundle resourceBundle;
    //应用号
    private String appID;
    //HSM IP地址
    private String ip;
    //HSM 端口
    private int port;
    //HSM连接超时时间
    private int connTimeOut;
    //HSM 报文头长度
    private int hsmMsgLen;

    //HSM 连接池中连接的数量
    private int connNum = 10;
    //连接池容量不够时动态增加连接数量的方式
    private int connType = 1;

    //多个 HSM IP地址
    private String[] ipArray;
    //多个 HSM 端口
    private int[] portArray;
    //多个 HSM 报文头长度
    private int[] hsmMsgLenArray;

//联机获取加密数据至U盘:
	public HisuTSSCAPIResult applyZMKForPinPadBySpecUKey(String designID,String nodeID,String keyModelID,String designID01,String nodeID01,String keyModelID01,int digestMode,String signData,String sign,String tellerNo,String featureCodes) throws Exception 	{
		// Sends service 00001802 with eleven tagged fields in a fixed order. On success it returns
		// the key under the UKey public key and its check value.
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String packageBuf = new String();
		int offset=0;

		// appID must be set, since a null appID makes the next line throw NullPointerException.
		// The header is appID, the service code "00001802", then "1".
		packageBuf = packageBuf + appID;
		offset += appID.length();
		packageBuf = packageBuf + "00001802" + "1";
		offset += (11-2);
		// The second argument equals the number of fields appended below (11). Adding or removing
		// a field means changing it to match.
		packageBuf = packageBuf + fldPack.printCStyle(3,11);
		offset += 3;

		// Each field's length is its byte count in the HisuDataCharacterSet charset, not its char
		// count, so multibyte text gets its true length. Every string argument must be non-null,
		// or getBytes throws NullPointerException.
		String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID,designID,designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID,nodeID,nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID,keyModelID,keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID01,designID01,designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID01,nodeID01,nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID01,keyModelID01,keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// digestMode is sent as its decimal text, e.g. 2 becomes "2".
		String strDigestMode = String.valueOf(digestMode);
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDigestMode,strDigestMode,strDigestMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagSignData,signData,signData.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagSign,sign,sign.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagTellerNo,tellerNo,tellerNo.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagFeatureCodes,featureCodes,featureCodes.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

 		// The message goes out as its GBK encoding. An encoding failure leaves the method through
 		// its declared Exception.
 		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
    	System.arraycopy(packageBuf.getBytes("GBK"),0,bitPackageBuf,0,packageBuf.getBytes("GBK").length);

		//  连接HSM 发送交易
		HisuCommWithHsm comm = null;
		// Mode 1 uses the ResourceBundle, 2 a single HSM and 3 several HSMs. Mode 0 and any other
		// value fall through to the XML file named by confFile. connNum and connType are only
		// passed in modes 2 and 3.
		if (this.loadConfigType == 1) {
			comm = new HisuCommWithHsm(resourceBundle);
		} else if (this.loadConfigType == 2) {
			comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
		} else if (this.loadConfigType == 3) {
			// ipArray must be non-null in this mode, and its length is passed as the number of
			// HSMs.
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum, connType);
		} else {
			comm = new HisuCommWithHsm(confFile);
		}
		// A new HisuCommWithHsm is built on every call from whatever settings the fields hold at
		// that moment.
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,bitPackageBuf.length);

		if (ret.getRetCode() > 0) {
			// A positive return code is also passed as the reply length when reading fields. On
			// zero or a negative code no reply field is read, and only the error code and message
			// are set.
			String keyByUKeyPK = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),HisuServiceFldTagDef.conPackFldTagKeyByUKeyPK);
			result.setKeyByUKeyPK(keyByUKeyPK);

			String checkValue = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),HisuServiceFldTagDef.conPackFldTagCheckValue);
			result.setCheckValue(checkValue);
		}
		//设置返回码和返回消息的错误信息
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}
//使用设备密钥对(密文)PIN 转加密(TPK-ZPK)功能块
	public HisuTSSCAPIResult transCharPinBlockFromDesKeyByPKToZPK(String designID,String nodeID,String keyModelID,String designID01,String nodeID01,String keyModelID01,String cipherText,String accNo) throws Exception 	{
		// Sends service 00001803 with eight tagged fields. On success the reply's PIN block is
		// returned as pinBlock.
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String packageBuf = new String();
		int offset=0;

		packageBuf = packageBuf + appID;
		offset += appID.length();
		packageBuf = packageBuf + "00001803" + "1";
		offset += (11-2);
		// The 8 matches the eight fields appended below and must change with them.
		packageBuf = packageBuf + fldPack.printCStyle(3,8);
		offset += 3;

		// As in the other methods, field order follows the count in the header, and each length is
		// in bytes of the HisuDataCharacterSet charset.
		String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID,designID,designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID,nodeID,nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID,keyModelID,keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID01,designID01,designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID01,nodeID01,nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID01,keyModelID01,keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagCipherText,cipherText,cipherText.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo,accNo,accNo.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

 		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
    	System.arraycopy(packageBuf.getBytes("GBK"),0,bitPackageBuf,0,packageBuf.getBytes("GBK").length);

		//  连接HSM 发送交易
		HisuCommWithHsm comm = null;
		if (this.loadConfigType == 1) {
			comm = new HisuCommWithHsm(resourceBundle);
		} else if (this.loadConfigType == 2) {
			comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
		} else if (this.loadConfigType == 3) {
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum, connType);
		} else {
			comm = new HisuCommWithHsm(confFile);
		}
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,bitPackageBuf.length);

		// The reply is parsed only for a positive return code, which also serves as the reply
		// length.
		if (ret.getRetCode() > 0) {
			String pinBlock = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),HisuServiceFldTagDef.conPackFldTagPinBlock);
			result.setPinBlock(pinBlock);
		}
		//设置返回码和返回消息的错误信息
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}
//将密文PIN 从SM2token 转加密为ZPK 密文PIN
	public HisuTSSCAPIResult translateCharsPinFromSpecVersionSM2ToZPK(String designID,String nodeID,String keyModelID,int keyIndex,String designID01,String nodeID01,String keyModelID01,String cipherText,String accNo,String pinFmt) throws Exception 	{
		// Sends service 00001803 with ten tagged fields. The count and field set, not the service
		// code, set it apart from transCharPinBlockFromDesKeyByPKToZPK.
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String packageBuf = new String();
		int offset=0;

		packageBuf = packageBuf + appID;
		offset += appID.length();
		packageBuf = packageBuf + "00001803" + "1";
		offset += (11-2);
		// This is the same service code as transCharPinBlockFromDesKeyByPKToZPK. It differs by the
		// field count 10 and the extra keyIndex and pinFmt fields. The 10 matches the fields
		// appended below and must change with them.
		packageBuf = packageBuf + fldPack.printCStyle(3,10);
		offset += 3;

		// Field lengths are byte counts in the HisuDataCharacterSet charset. Null arguments throw
		// NullPointerException here.
		String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID,designID,designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID,nodeID,nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID,keyModelID,keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		String keyIndex1 = String.valueOf(keyIndex);
		// This tag and the pinFmt tag are literal strings, not HisuServiceFldTagDef constants.
		// keyIndex goes out as decimal text, e.g. 7 becomes "7".
		tmpBuf = fldPack.putFldIntoStr("keyIndex",keyIndex1,keyIndex1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID01,designID01,designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID01,nodeID01,nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID01,keyModelID01,keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagCipherText,cipherText,cipherText.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo,accNo,accNo.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr("pinFmt",pinFmt,pinFmt.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

 		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
    	System.arraycopy(packageBuf.getBytes("GBK"),0,bitPackageBuf,0,packageBuf.getBytes("GBK").length);

		//  连接HSM 发送交易
		HisuCommWithHsm comm = null;
		if (this.loadConfigType == 1) {
			comm = new HisuCommWithHsm(resourceBundle);
		} else if (this.loadConfigType == 2) {
			comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
		} else if (this.loadConfigType == 3) {
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum, connType);
		} else {
			comm = new HisuCommWithHsm(confFile);
		}
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,bitPackageBuf.length);

		// The reply is parsed only for a positive return code. Otherwise cipherText stays unset
		// and only the error code and message are filled.
		if (ret.getRetCode() > 0) {
			String pinBlock = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),HisuServiceFldTagDef.conPackFldTagPinBlock);
			// The PIN block read from the reply is returned through cipherText, not pinBlock, so
			// callers of this method read it with the cipherText getter.
			result.setCipherText(pinBlock);
		}
		//设置返回码和返回消息的错误信息
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}

}
