/*
 * Builds and sends a request for IC card personal data, and also offers local SHA-1 and SM3
 * hashing helpers that make no network call. Each constructor records one configuration source and
 * sets loadConfigType. getICCardPersonalDataOnline reads that type on every call to build a new
 * HisuCommWithHsm from a config file path (0), a ResourceBundle (1), one host and port (2) or
 * parallel host arrays (3). The request joins appID, a fixed code, a field header and two named
 * fields, is encoded as GBK and goes through commWithHsmIn2BytesLenBytes. personalData is parsed
 * from the reply only when the return code is positive.
 */
package cn.landaria.connPool.api.tssc;

import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuLog;
import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.socket.HisuCommWithHsm;

import java.util.ResourceBundle;

import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SM3Digest;

public class HisuTSSCAPIForSFMS {

	private static HisuLog logger = new HisuLog("HisuTSSCAPIForSFMS");
	
	private String confFile;
	private ResourceBundle resourceBundle;
	private String appID;
	/**
	 * Left at 0 by the file-path constructor, which makes requests read their settings from
	 * confFile.
	 */
	private int loadConfigType=0;
	private String ip;
	private int port;
	private int connTimeOut;
	private int hsmMsgLen;
	private int connNum=10;
	private int connType=1;
	/**
	 * Read only when loadConfigType is 3; ipArray.length is passed as the entry count together
	 * with portArray and hsmMsgLenArray.
	 */
	private String[] ipArray;
	private int[] portArray;
	private int[] hsmMsgLenArray;
	
	public HisuTSSCAPIForSFMS(String confFile, String appID) {
		this.confFile = confFile;
		this.appID = appID;
	}
	
	public HisuTSSCAPIForSFMS(ResourceBundle resourceBundle, String appID) {
		this.resourceBundle = resourceBundle;
		this.appID = appID;
		loadConfigType = 1;
	}
	
	public HisuTSSCAPIForSFMS(String ip, int port, int connTimeOut, int hsmMsgLen, int connNum, int connType, String appID) {
		this.ip = ip;
		this.port = port;
		this.connTimeOut = connTimeOut;
		this.hsmMsgLen = hsmMsgLen;
		this.connNum = connNum;
		this.connType = connType;
		this.appID = appID;
		loadConfigType = 2;
	}
	
	/**
	 * Keeps the caller's arrays by reference, so changing them later changes what later requests
	 * use.
	 */
	public HisuTSSCAPIForSFMS(String[] ip, int[] port, int connTimeOut, int[] hsmMsgLen, int connNum, int connType, String appID) {
		this.ipArray = ip;
		this.portArray = port;
		this.connTimeOut = connTimeOut;
		this.hsmMsgLenArray = hsmMsgLen;
		this.connNum = connNum;
		this.connType = connType;
		this.appID = appID;
		loadConfigType = 3;
	}
	
	/**
	 * Encodes data with the platform default charset before hashing, so non-ASCII text can hash
	 * differently on different platforms; returns 20 bytes.
	 */
	public byte[] calcHashDigest(String data) {
		SHA1Digest digest = new SHA1Digest();
		digest.reset();
		digest.update(data.getBytes(), 0, data.getBytes().length);
		byte[] dresult = new byte[digest.getDigestSize()];
		digest.doFinal(dresult, 0);
		return dresult;
	}
	
	/**
	 * Digests the first lenOfData bytes of data; the result is 20 bytes.
	 */
	public byte[] calcHashDigest(byte[] data, int lenOfData) {
		SHA1Digest digest = new SHA1Digest();
		digest.reset();
		digest.update(data, 0, lenOfData);
		byte[] dresult = new byte[digest.getDigestSize()];
		digest.doFinal(dresult, 0);
		return dresult;
	}
	
	/**
	 * Same steps as the String SHA-1 variant but with SM3, giving 32 bytes; non-ASCII input
	 * depends on the platform default charset.
	 */
	public byte[] calcSM3Digest(String data) {
		SM3Digest digest = new SM3Digest();
		digest.reset();
		digest.update(data.getBytes(), 0, data.getBytes().length);
		byte[] dresult = new byte[digest.getDigestSize()];
		digest.doFinal(dresult, 0);
		return dresult;
	}
	
	/**
	 * Digests the first lenOfData bytes of data; the result is 32 bytes.
	 */
	public byte[] calcSM3Digest(byte[] data, int lenOfData) {
		SM3Digest digest = new SM3Digest();
		digest.reset();
		digest.update(data, 0, lenOfData);
		byte[] dresult = new byte[digest.getDigestSize()];
		digest.doFinal(dresult, 0);
		return dresult;
	}

	
	/**
	 * Returns a result whose errCode is the raw return code of the exchange; personalData stays
	 * null unless that code is positive.
	 */
	public HisuTSSCAPIForSFMSResult getICCardPersonalDataOnline(String cardBin, String initData) throws Exception {
		HisuTSSCAPIForSFMSResult result = new HisuTSSCAPIForSFMSResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();	
		String 	packageBuf = new String();
		int	offset = 0;
		packageBuf += appID;
		offset += appID.length();
		packageBuf += "000021001";
		offset += 9;
		packageBuf += fldPack.printCStyle(3, 2);
		offset += 3; 
		String tmpBuf = "";
		// Each field is written with its byte length in HisuDataCharacterSet's charset, not its
		// char count, so a multi-byte character counts as more than one.
		tmpBuf = fldPack.putFldIntoStr("cardBin", cardBin, cardBin.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr("initData", initData, initData.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// The finished request goes out as GBK bytes; getBytes("GBK") can throw
		// UnsupportedEncodingException, which the method passes on to the caller.
		byte bitPackageBuf[] = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
		// A new connection helper is created on every call from the stored configuration; any
		// loadConfigType other than 1, 2 or 3 falls back to the config file.
		HisuCommWithHsm comm = null;
		//默认用从配置文件里面读取的方式
		if (loadConfigType == 1) comm = new HisuCommWithHsm(resourceBundle);//从ResourceBundle里面读取
		else if (loadConfigType == 2) comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
		else if (loadConfigType == 3) comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum, connType);//数组
		else comm = new HisuCommWithHsm(confFile);//从配置文件读取
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		if (ret.getRetCode() > 0) {
			// retCode is passed as the length of retStr when the personalData field is read.
			String personalData = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), "personalData"); 
			result.setPersonalData(personalData);
		}
		// Code and message are copied on success too, so callers tell the outcomes apart by
		// whether errCode is positive.
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}
}
