package cn.landaria.connPool.api.tssc;
import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.HisuServiceFldTagDef;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.socket.HisuCommWithHsm;
import java.util.ResourceBundle;

// Holds the connection settings and builds request packages that are sent to the HSM;
// the responses yield a signed message or a translated PIN block.
public class HisuTSSCAPI {
	/** 配置信息路径 */
	private String confFile;
	
	/** 用ResourceBundle加载配置文件 */
	private ResourceBundle resourceBundle;	
	
	/** 应用ID */
	private String appID;
	
	/** 加载配置方式:0 从配置文件读 1 从外部传递ResourceBundle对象给API调用 2 从外部接口传递配置 3 从外部接口传递多个IP地址与端口配置  */
	private int loadConfigType = 0;
	
	/** 通讯主机地址 */
	private String ip;
	
	/** 通讯主机端口 */
	private int port;
	
	/** 通讯超时时间 */
	private int connTimeOut;
	
	/** HSM消息长度 */
	private int hsmMsgLen;
	
	/** 连接数量 */
	private int connNum = 10;
	
	/** 连接方式 */
	private int connType = 1;
	
	/** IP地址表 */
	private String[] ipArray;
	
	/** 端口表 */
	private int[] portArray;
	
	/** HSM消息长度表 */
	private int[] hsmMsgLenArray;

	
	/**
	 * @功能描述 ：对摘要进行签名并生成PKCS7消息
	 * @param designID : Design ID
	 * @param nodeID : Node ID
	 * @param keyModelID : Key ID
	 * @param keyModelID01 : Key ID01
	 * @param digest : 数据摘要信息
	 * @throws Exception
	 */
	public HisuTSSCAPIResult genSignIntoPKCS7(String designID, String nodeID, String keyModelID, String keyModelID01, String digest) throws Exception{
		// Request layout is appID, then the 9-character trade code, then the field count, then
		// five tagged fields. A null appID or a null argument throws NullPointerException before
		// anything is sent.
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String packageBuf = new String();
		int offset = 0;
		
		//システムID
		packageBuf += appID;
		offset += appID.length();
		
		//取引コード
		packageBuf += "000020111";
		offset += 9;
		
		//フィールド数
		packageBuf += fldPack.printCStyle(3, 5);
		offset += 3;
		
		//Design ID
		String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//Node ID
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//Key ID
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//Key ID01
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID01, keyModelID01, keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			
		//信息摘要
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDigest, digest, digest.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//发送信息
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
		HisuCommWithHsm comm = null;
		// Any loadConfigType other than 1, 2 or 3 falls back to the configuration file path.
		if (loadConfigType == 1) {
			comm = new HisuCommWithHsm(resourceBundle);	
		} else if (loadConfigType == 2) {
			comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);	
		} else if (loadConfigType == 3) {
			// The host count comes from ipArray.length, so portArray and hsmMsgLenArray need at
			// least that many entries.
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum, connType);
		} else {
			comm = new HisuCommWithHsm(confFile);	
		}
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		result.setErrCode(ret.getRetCode());
		// Only a positive return code counts as success, and the same code is passed as the
		// response length when the field is read. On zero or a negative code the PKCS7 message
		// stays unset, and only the code and message are returned.
		if(ret.getRetCode()>0){
			//PKCS7消息
			String PKCS7Msg = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagPKCS7Msg);
			result.setPKCS7Msg(PKCS7Msg);
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}


	/**
	 * @功能描述 ：将ZPK加密的pinblock转加密成为CZB ZPK加密
	 * @param designID : Design ID
	 * @param nodeID : Node ID
	 * @param keyModelID : Key ID
	 * @param designID01 : Design ID01
	 * @param nodeID01 : Node ID01
	 * @param keyModelID01 : Key ID01
	 * @param srcAccount : Source Account No.
	 * @param dstAccount : Destination Account No.
	 * @param srcPinBlock : Ciper Pin Block
	 * @throws Exception
	 */
	public HisuTSSCAPIResult transPinBlockFromZPKToCZBZPK(String designID, String nodeID, String keyModelID, 
			String designID01, String nodeID01, String keyModelID01, String srcAccount, String dstAccount, String srcPinBlock) throws Exception{
		// Same layout as genSignIntoPKCS7, but with nine fields: two Design/Node/Key triples, both
		// account numbers and the PIN block.
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String packageBuf = new String();
		int offset = 0;
		
		//システムID
		packageBuf += appID;
		offset += appID.length();
		
		//取引コード
		packageBuf += "000080031";
		offset += 9;
		
		//フィールド数
		packageBuf += fldPack.printCStyle(3, 9);
		offset += 3;
		
		//Design ID
		String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//Node ID
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//Key ID
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//Design ID01
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID01, designID01, designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//Node ID01
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID01, nodeID01, nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//Key ID01
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID01, keyModelID01, keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			
		//口座番号
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo, srcAccount, srcAccount.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//口座番号01
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo01, dstAccount, dstAccount.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//Pin Block
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagCiperPin, srcPinBlock, srcPinBlock.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
				
		//发送信息
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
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
		// A positive code means success. The translated block is read from the
		// conPackFldTagDesCiperPin tag, not the conPackFldTagDstPinBlock tag used by the local
		// variant. Otherwise the destination block stays unset.
		if(ret.getRetCode()>0){
			//Pin Block
			String dstPinBlock = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagDesCiperPin);
			result.setDstPinBlock(dstPinBlock);
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
		
	}
	
	/**
	 * @功能描述 ：将ZPK加密的pinblock转加密成为本行加密
	 * @param designID : Design ID
	 * @param nodeID : Node ID
	 * @param keyModelID : Key ID
	 * @param designID01 : Design ID01
	 * @param nodeID01 : Node ID01
	 * @param keyModelID01 : Key ID01
	 * @param srcAccount : Source Account No.
	 * @param dstAccount : Destination Account No.
	 * @param srcPinBlock : Src Pin Block
	 * @throws Exception
	 */
	public HisuTSSCAPIResult hisuTransPinBlockFromZPKToLocal(String designID, String nodeID, String keyModelID, 
			String designID01, String nodeID01, String keyModelID01, String srcAccount, String dstAccount, String srcPinBlock) throws Exception{
		// Same nine-field layout and trade code as transPinBlockFromZPKToCZBZPK. The PIN field tag
		// and the response tag are what set this call apart.
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String packageBuf = new String();
		int offset = 0;
		
		//システムID
		packageBuf += appID;
		offset += appID.length();
		
		//取引コード
		packageBuf += "000080031";
		offset += 9;
		
		//フィールド数
		packageBuf += fldPack.printCStyle(3, 9);
		offset += 3;
		
		//Design ID
		String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//Node ID
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//Key ID
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//Design ID01
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID01, designID01, designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//Node ID01
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID01, nodeID01, nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//Key ID01
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID01, keyModelID01, keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			
		//口座番号
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo, srcAccount, srcAccount.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//口座番号01
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo01, dstAccount, dstAccount.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//Src Pin Block
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagSrcPinBlock, srcPinBlock, srcPinBlock.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//发送信息
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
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
		// A positive code means success. The block is read from conPackFldTagDstPinBlock, and on
		// any other code it stays unset.
		if(ret.getRetCode()>0){
			//Pin Block
			String dstPinBlock = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagDstPinBlock);
			result.setDstPinBlock(dstPinBlock);
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;	
	}

	

}
