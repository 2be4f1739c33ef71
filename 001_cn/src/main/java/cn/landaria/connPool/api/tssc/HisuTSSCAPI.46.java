package cn.landaria.connPool.api.tssc;

import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.HisuServiceFldTagDef;
import cn.landaria.connPool.commons.HisuStrFunGrp;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.socket.HisuCommWithHsm;
import java.util.ResourceBundle;
import org.bouncycastle.crypto.digests.SM3Digest;

/**
 * Each call builds one request as text: appID, a 9-character transaction code, a 3-wide field
 * count and then tagged fields. It is sent as GBK bytes over a new HisuCommWithHsm, and tagged
 * fields are read back from the reply.
 */
public class HisuTSSCAPI {

	private String confFile = null;
	private ResourceBundle resourceBundle = null;
	private String appID;
	/**
	 * Only 1, 2 and 3 choose another source. Any other value, 0 included, falls back to confFile.
	 */
	private int loadConfigType = 0; //为0时用配置文件
    private String ip = null;
    private int port = 0;
    private int connTimeOut;
    private int hsmMsgLen;
    private int connNum = 10; //连接池大小，默认10
    private int connType = 1; //连接方式，默认1
    private String[] ipArray = null;
    private int[] portArray = null;
    private int[] hsmMsgLenArray = null;

	/**转加密PIN到ZPK，返回密文PIN及校验值*/
	public HisuTSSCAPIResult transCharPinBlockFromSymmetricKeyByPKToZPK2
														   (String designID,String nodeID,String keyModelID,
															String designID01,String nodeID01,String keyModelID01,
															String cipherText,String accNo,String accNo01) throws Exception{
		//封包参数
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		// Fields go into the package in the order written here, not in parameter order; cipherText
		// is packed last.
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String packageBuf = new String();
		int offset = 0;
		//包头
		packageBuf += appID;      					  	//0.appID
		// A null appID is appended as the text "null" and then throws NullPointerException here,
		// so appID must be set before any call.
		offset += appID.length();

		//交易码
		packageBuf += "000080501";						//1.交易码

		offset += 9;
		//域ID
		packageBuf += fldPack.printCStyle(3,9);         //2.3、xx：域ID（整个数据域有多少个数据域）
		// The 9 here must equal the number of putFldIntoStr calls below: designID, nodeID,
		// keyModelID, the three "01" fields, accNo, accNo01 and cipherText. Add or drop a field
		// and this number must change with it.
		offset += 3;
		String tmpBuf = new String();
		tmpBuf =  fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID,
				designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset +=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID,
				nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset +=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,
				keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset +=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID01, designID01,
				designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset +=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID01, nodeID01,
				nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset +=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID01, keyModelID01,
				keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset +=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo, accNo,
				accNo.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset +=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr("accNo01", accNo01,
				accNo01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;	
		offset +=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagCipherText, cipherText,
				cipherText.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset +=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		//给服务传参数包（发出去的包）
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);

		//给服务发发送包并接受
		HisuCommWithHsm comm = null;
		if(loadConfigType==1)//用属性传入配置信息
			comm = new HisuCommWithHsm(resourceBundle);
		else if(loadConfigType==2){//用IP、端口等参数传入配置信息
			comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
		}else if(loadConfigType==3){//用数组传入多组IP、端口、报文长度类型
			// In this mode ipArray must not be null, and its length is passed as the number of
			// entries, together with portArray and hsmMsgLenArray.
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum, connType);
		} else //默认用配置文件
			comm = new HisuCommWithHsm(confFile);

		// The length passed is the GBK byte count of the whole package.
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		//返回碼
		result.setErrCode(ret.getRetCode());
		// A positive return code is used as the length of ret.getRetStr() when reading fields
		// back. On zero or a negative code nothing is read, and the result carries only the error
		// code and message.
		if(ret.getRetCode()>0){
			// Both reply fields are looked up by tag in the same reply string, limited to the
			// first getRetCode() characters of it.
			String ciperPin = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagCiperPin);
			String checkValue = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagCheckValue);
			result.setProperties("ciperPin",ciperPin);//转加密后的数据
			result.setProperties("checkValue",checkValue);//转加密后的校验值
		}
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}

	/**客户端转换PIN加密密钥，带PIN校验*/
	public HisuTSSCAPIResult zpkTransPINWithPINCheck(String rule,String ruleData,
											  String designID,String nodeID,String keyModelID,
											  String designID01,String nodeID01,String keyModelID01,
											  String srcAccount,String dstAccount,String srcPinBlock) throws Exception{
		//封包参数
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		// The layout matches the first method, but the field count depends on rule, and ruleData
		// is packed only when rule ends in "Y".
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String packageBuf = new String();
		int offset = 0;
		//包头
		packageBuf += appID;      					  	//0.appID
		offset += appID.length();

		//交易码
		packageBuf += "000090161";						//1.交易码
		//域ID
		if (rule.substring(2).equals("Y")) {
			// rule.substring(2) is everything from the third character on, so this branch needs
			// rule to be exactly three characters with "Y" last. A rule shorter than two
			// characters throws StringIndexOutOfBoundsException here. The count of 11 includes
			// ruleData and 10 leaves it out, so this test must stay the same as the one guarding
			// ruleData below.
			packageBuf+=fldPack.printCStyle(3,11);	      //2.3、xx：域ID（整个数据域有多少个数据域）
		}
		else {
			packageBuf+=fldPack.printCStyle(3,10);	      //2.3、xx：域ID（整个数据域有多少个数据域）
		}
		offset += 12;

		//新加密方案标识
		String tmpBuf = new String();
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID,
				designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset +=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//加密规则标识
		tmpBuf = fldPack.putFldIntoStr("rule", rule,
				rule.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset +=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//加密规则数据
		if (rule.substring(2).equals("Y")) {
			tmpBuf = fldPack.putFldIntoStr("ruleData", ruleData,
					ruleData.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset +=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		}
		//新加密方案节点ID
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID,
				nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset +=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//加密密钥密钥模型ID
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,
				keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset +=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//原加密方案标识
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID01, designID01,
				designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset +=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//原加密方案节点ID
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID01, nodeID01,
				nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset +=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//原加密密钥密钥模型ID
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID01, keyModelID01,
				keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset +=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		//原账号
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo, srcAccount,
				srcAccount.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset +=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//目标账号
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo01, dstAccount,
				dstAccount.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset +=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		//加密PIN报文
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagCiperPin, srcPinBlock,
				srcPinBlock.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset +=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		//给服务传参数包（发出去的包）
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);

		//给服务发发送包并接受
		HisuCommWithHsm comm = null;
		if(loadConfigType==1)//用属性传入配置信息
			comm = new HisuCommWithHsm(resourceBundle);
		else if(loadConfigType==2){//用IP、端口等参数传入配置信息
			comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
		}else if(loadConfigType==3){//用数组传入多组IP、端口、报文长度类型
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum, connType);
		} else //默认用配置文件
			comm = new HisuCommWithHsm(confFile);

		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		if(ret.getRetCode()>0){
			// The reply is read under the destination cipher PIN tag, not the tag used to send
			// srcPinBlock.
			String dstPinBlock = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagDesCiperPin);
			result.setPinBlock(dstPinBlock);
		}
		//返回碼
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());

		return result;
	}

	/**客户端转换PIN加密密钥，带PIN校验，结果转SM3摘要*/
	public HisuTSSCAPIResult zpkTransPINOfSM3WithPINCheck(String rule,String ruleData,
												   String designID,String nodeID,String keyModelID,
												   String designID01,String nodeID01,String keyModelID01,
												   String srcAccount,String dstAccount,String srcPinBlock) throws Exception{
		//封包参数
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String packageBuf = new String();
		int offset = 0;
		//包头
		packageBuf += appID;      					  	//0.appID
		offset += appID.length();

		//交易码
		packageBuf += "000090161";						//1.交易码
		//域ID
		if (rule.substring(2).equals("Y")) {
			packageBuf+=fldPack.printCStyle(3,11);	      //2.3、xx：域ID（整个数据域有多少个数据域）
		}
		else {
			packageBuf+=fldPack.printCStyle(3,10);	      //2.3、xx：域ID（整个数据域有多少个数据域）
		}
		offset += 12;

		//新加密方案标识
		String tmpBuf = new String();
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID,
				designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset +=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//加密规则标识
		tmpBuf = fldPack.putFldIntoStr("rule", rule,
				rule.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset +=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//加密规则数据
		if (rule.substring(2).equals("Y")) {
			tmpBuf = fldPack.putFldIntoStr("ruleData", ruleData,
					ruleData.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset +=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		}
		//新加密方案节点ID
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID,
				nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset +=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//加密密钥密钥模型ID
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,
				keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset +=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//原加密方案标识
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID01, designID01,
				designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset +=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//原加密方案节点ID
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID01, nodeID01,
				nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset +=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//原加密密钥密钥模型ID
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID01, keyModelID01,
				keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset +=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		//原账号
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo, srcAccount,
				srcAccount.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset +=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//目标账号
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo01, dstAccount,
				dstAccount.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset +=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		//加密PIN报文
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagCiperPin, srcPinBlock,
				srcPinBlock.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset +=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		//给服务传参数包（发出去的包）
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);

		//给服务发发送包并接受
		HisuCommWithHsm comm = null;
		if(loadConfigType==1)//用属性传入配置信息
			comm = new HisuCommWithHsm(resourceBundle);
		else if(loadConfigType==2){//用IP、端口等参数传入配置信息
			comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
		}else if(loadConfigType==3){//用数组传入多组IP、端口、报文长度类型
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum, connType);
		} else //默认用配置文件
			comm = new HisuCommWithHsm(confFile);

		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		// This method sends the same transaction code and fields as zpkTransPINWithPINCheck. The
		// only difference is that the returned PIN block is replaced by its SM3 digest, so the
		// caller never gets the PIN block itself.
		if(ret.getRetCode()>0){
			String dstPinBlock = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagDesCiperPin);

			//转sm3
			SM3Digest digest = new SM3Digest();
			digest.reset();
			// The digest is taken over the PIN block text in the platform default charset, not in
			// GBK or HisuDataCharacterSet, so the same text hashes alike only where that default
			// charset encodes it the same way.
			digest.update(dstPinBlock.getBytes(),0,dstPinBlock.getBytes().length);

			// SM3 gives a 32-byte digest, so dresult is always 32 bytes before bcdhex_to_aschex is
			// applied.
			byte[] dresult = new byte[digest.getDigestSize()];
			digest.doFinal(dresult, 0);

			result.setPinBlock(HisuStrFunGrp.bcdhex_to_aschex(dresult));
		}
		//返回碼
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());

		return result;
	}

}
