package cn.landaria.connPool.api.tssc;

import cn.landaria.connPool.commons.HisuAPIUtil;
import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.HisuServiceFldTagDef;
import cn.landaria.connPool.commons.HisuStrFunGrp;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.commons.hashutil.HashArithmetic;
import cn.landaria.connPool.socket.HisuCommWithHsm;
import java.util.ResourceBundle;

/**<p>
 * 签名API类
 * </p>
 */
public class HisuTSSCSignAPI {
	
	/**
	 * 配置文件名称
	 */
	private String confFile;
	/**
	 * 密钥配置的属性文件的配置参数对象
	 */
	private ResourceBundle resourceBundle ;  
	/**
	 * 应用id
	 */
	private String appID ;
	/**
	 * 传递的配置的类型，1为ResourceBundle，2为单台服务器的参数，3为多台服务器的参数，其他为配置文件名称
	 */
	private int loadConfigType = 0;
	/**
	 * 服务器IP地址，用于初始化连接参数
	 */
	private String ip;
	/**
	 * 服务器Port地址，用于初始化连接参数
	 */
	private int port;
	/**
	 * 超时时间
	 */
	private int connTimeOut;
	/**
	 * 报文长度
	 */
	private int hsmMsgLen;
	/**
	 * 连接池的连接个数
	 */
	private int connNum = 10;
	/**
	 * 连接类型
	 */
	private int connType = 1;
	/**
	 * 服务器IP地址集合，用于负载均衡时对多台服务器进行连接参数初始化
	 */
	private String[] ipArray;
	/**
	 * 服务器Port地址集合，用于负载均衡时对多台服务器进行连接参数初始化
	 */
	private int[] portArray;
	/**
	 * 服务器长度集合，用于负载均衡时对多台服务器进行连接参数初始化
	 */
	private int[] hsmMsgLenArray;
	
	
	/**
	 * HSM中签名私钥的签名操作
	 * @param DesignID 密钥所属的设计身份ID
	 * @param NodeID 密钥所属的节点身份ID
	 * @param KeyModelID 密钥模型ID
	 * @param DigestMode 做摘要使用的哈希算法。0为SHA1,1为SM3
	 * @param DerCodeMode 返回签名结果时使用的编码模式。0为ASCII,1为BASE64,2为BCD
	 * @param Base64CodeMode 返回签名结果时使用的Base64编码模式。0为多行转码,1为单行转码
	 * @param digest 要签名的数据的摘要值，摘要计算使用指定的DigestMode算法，摘要值的长度为SHA1为20字节，SM3为32字节，此字段为Base64编码
	 * @return 返回HisuTSSCSignAPIResult对象
	 * @throws  Exception 底层调用函数以及组包，解包失败抛出异常（含服务器位置，网络链接异常）
	 * @throws  java.lang.Exception 底层调用函数以及组包，解包失败抛出异常（含服务器位置，网络链接异常）
	 * @see java.lang.Exception
	 */
	public HisuTSSCSignAPIResult rawSignHash(String DesignID, String NodeID, String KeyModelID, int DigestMode, int DerCodeMode, int Base64CodeMode, String digest) throws Exception{
		HisuTSSCSignAPIResult result = new HisuTSSCSignAPIResult();
		//创建组包解包类
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		
		String digestMode = String.valueOf(DigestMode);
		String derCodeMode = String.valueOf(DerCodeMode);
		String base64CodeMode = String.valueOf(Base64CodeMode);
		
		//nameType=0时，用设计ID指定
		String nameType="0";
		
		String packageBuf = new String();

		int offset = 0;
		
		String tmpBuf;
		
		/* 将AppId添加到报文头字符串中 */
		packageBuf = packageBuf + appID;
		offset = offset + appID.length();
		
		/* 1.框架域：框架域（交易码，数据版本号，后续包长共9位）*/
		packageBuf = packageBuf + "000090011";
		offset = offset + 9;
		
		/* 2.报文体中域的个数（3位） */
		packageBuf = packageBuf + fldPack.printCStyle(3, 9);
		offset = offset + 3;
		/* 3.1：把designID加入到报文体中 */
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, DesignID, DesignID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		/* 3.2：把nodeID加入到报文体中 */
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, NodeID, NodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		/* 3.3：把keyModelID加入到报文体中 */
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, KeyModelID, KeyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		/* 3.4：把digestMode加入到报文体中 */
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDigestMode, digestMode, digestMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		/* 3.5：把derCodeMode加入到报文体中 */
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagDerCodeMode, derCodeMode, derCodeMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		/* 3.6：把base64CodeMode加入到报文体中 */
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagBase64CodeMode, base64CodeMode, base64CodeMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//base64解码后转为十六进制字符串
		String digest16H = HisuStrFunGrp.bcdhex_to_aschex(HisuStrFunGrp.base64Decode(digest.getBytes()));
		
		/* 3.7：把digest加入到报文体中 */
		tmpBuf = fldPack.putFldIntoStr("digest", digest16H, digest16H.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		/* 3.8：把isSignDigest加入到报文体中 */
		String isSignDigest="1";
		tmpBuf = fldPack.putFldIntoStr("isSignDigest", isSignDigest, isSignDigest.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		/* 3.9：把nameType加入到报文体中 */
		tmpBuf = fldPack.putFldIntoStr("nameType", nameType, nameType.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		//创建通讯类
		byte [] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
		HisuCommWithHsm comm = null;
		
		if(loadConfigType ==1){
			comm = new HisuCommWithHsm(resourceBundle);
		}else if(loadConfigType ==2){
			comm = new HisuCommWithHsm(this.ip, this.port, this.hsmMsgLen, this.connTimeOut, this.connNum, this.connType);
		}else if(loadConfigType ==3){
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, this.connNum, this.connType);
		}else{
			comm = new HisuCommWithHsm(confFile);
		}
		
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		
		if (ret.getRetCode() > 0){
			String sign = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagSign);
			
			result.setSign(sign);
		}
		//设置返回值
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
	}
	
	/**
	 * HSM中签名私钥的签名操作
	 * @param DN 证书的DN
	 * @param DigestMode 签名数据时使用的哈希计算模式。0为SHA1,1为SM3
	 * @param DerCodeMode 返回签名结果时使用的编码模式。0为ASCII,1为BASE64,2为BCD
	 * @param Base64CodeMode 返回签名结果时使用的Base64编码模式。0为多行转码,1为单行转码
	 * @param dataToSignByteData 待签名的数据
	 * @param lenOfSignData dataToSign数据的长度
	 * @return HisuTSSCSignAPIResult对象
	 * @throws  Exception 底层调用函数以及组包，解包失败抛出异常（含服务器位置，网络链接异常）
	 * @throws  java.lang.Exception 底层调用函数以及组包，解包失败抛出异常（含服务器位置，网络链接异常）
	 * @see java.lang.Exception
	 */
	public HisuTSSCSignAPIResult rawSignByDN(String DN,int DigestMode, int DerCodeMode, int Base64CodeMode, byte[] dataToSignByteData, int lenOfSignData) throws Exception{
		HisuTSSCSignAPIResult result = new HisuTSSCSignAPIResult();
		//创建组包解包类
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		
		String digestMode = String.valueOf(DigestMode);
		String derCodeMode = String.valueOf(DerCodeMode);
		String base64CodeMode = String.valueOf(Base64CodeMode);
		String lenOfSignDataString = String.valueOf(lenOfSignData);
		String dataToSign = new String(dataToSignByteData);
		
		//nameType=1时，用证书DN指定
		String nameType = "1";
		
		String packageBuf = new String();

		int offset = 0;
		
		String tmpBuf;
		
		/* 将AppId添加到报文头字符串中 */
		packageBuf = packageBuf + appID;
		offset = offset + appID.length();
		
		/* 1.框架域：框架域（交易码，数据版本号，后续包长共9位）*/
		packageBuf = packageBuf + "000090011";
		offset = offset + 9;
		
		/* 2.报文体中域的个数（3位） */
		packageBuf = packageBuf + fldPack.printCStyle(3, 7);
		offset = offset + 3;
		/* 3.1：把DN加入到报文体中 */
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagDN, DN, DN.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		/* 3.2：把digestMode加入到报文体中 */
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDigestMode, digestMode, digestMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		/* 3.3：把derCodeMode加入到报文体中 */
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagDerCodeMode, derCodeMode, derCodeMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		/* 3.4：把base64CodeMode加入到报文体中 */
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagBase64CodeMode, base64CodeMode, base64CodeMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		HisuAPIUtil apiUtil = new HisuAPIUtil();

		if(dataToSignByteData.length < 1984){//小于1984时要签名的数据在dataToSign里，否则要签名的数据是sha1或sm3的hash
			/* 3.5：把dataToSign加入到报文体中 */
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagDataToSign, dataToSign, lenOfSignData);
			packageBuf = packageBuf + tmpBuf;
			offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			
			/* 3.6：把isSignDigest加入到报文体中 */
			String isSignDigest="0";
			tmpBuf = fldPack.putFldIntoStr("isSignDigest", isSignDigest, isSignDigest.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf = packageBuf + tmpBuf;
			offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		}
		else{
			/* 3.7：把isSignDigest加入到报文体中 */
			String isSignDigest="1";
			tmpBuf = fldPack.putFldIntoStr("isSignDigest", isSignDigest, isSignDigest.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf = packageBuf + tmpBuf;
			offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			
			HisuTSSCSignAPIResult pkret = this.downloadPKandCertificateByDN(DN);
			String keyAlg = pkret.getProperties("keyAlg");
			String PK = pkret.getProperties("PK");
			
			if(keyAlg.equals("0")){//RSA
				String SHA1 = HashArithmetic.SHA1(dataToSignByteData);
				
				tmpBuf = fldPack.putFldIntoStr("digest", SHA1, SHA1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
				packageBuf = packageBuf + tmpBuf;
				offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			}
			else if(keyAlg.equals("1")){//SM2
				String sm3 = HashArithmetic.SM3(dataToSignByteData, PK);
				
				tmpBuf = fldPack.putFldIntoStr("digest", sm3, sm3.getBytes(HisuDataCharacterSet.getCharSetName()).length);
				packageBuf = packageBuf + tmpBuf;
				offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			}
		}
		
		/* 3.8：把nameType加入到报文体中 */
		tmpBuf = fldPack.putFldIntoStr("nameType", nameType, nameType.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		
		//创建通讯类
		byte [] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
		HisuCommWithHsm comm = null;
		
		if(loadConfigType ==1){
			comm = new HisuCommWithHsm(resourceBundle);
		}else if(loadConfigType ==2){
			comm = new HisuCommWithHsm(this.ip, this.port, this.hsmMsgLen, this.connTimeOut, this.connNum, this.connType);
		}else if(loadConfigType ==3){
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, this.connNum, this.connType);
		}else{
			comm = new HisuCommWithHsm(confFile);
		}
		
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		
		if (ret.getRetCode() > 0){
			String tempSignData1 = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagSign);
			
			result.setSign(tempSignData1);

		}
		//设置返回值
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
	}
	
	/**
	 * HSM中签名私钥的签名操作
	 * @param SN 证书的序列号
	 * @param DigestMode 签名数据时使用的哈希计算模式。0为SHA1,1为SM3
	 * @param DerCodeMode 返回签名结果时使用的编码模式。0为ASCII,1为BASE64,2为BCD
	 * @param Base64CodeMode 返回签名结果时使用的Base64编码模式。0为多行转码,1为单行转码
	 * @param dataToSignByteData 待签名的数据
	 * @param lenOfSignData dataToSign数据的长度
	 * @return HisuTSSCSignAPIResult对象
	 * @throws  Exception 底层调用函数以及组包，解包失败抛出异常（含服务器位置，网络链接异常）
	 * @throws  java.lang.Exception 底层调用函数以及组包，解包失败抛出异常（含服务器位置，网络链接异常）
	 * @see java.lang.Exception
	 */
	public HisuTSSCSignAPIResult rawSignBySN(String SN,int DigestMode, int DerCodeMode, int Base64CodeMode, byte[] dataToSignByteData, int lenOfSignData) throws Exception{
		HisuTSSCSignAPIResult result = new HisuTSSCSignAPIResult();
		//创建组包解包类
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		
		String digestMode = String.valueOf(DigestMode);
		String derCodeMode = String.valueOf(DerCodeMode);
		String base64CodeMode = String.valueOf(Base64CodeMode);
		String lenOfSignDataString = String.valueOf(lenOfSignData);
		String dataToSign = new String(dataToSignByteData);

		//nameType=2时，用证书序列号指定
		String nameType = "2";
		
		String packageBuf = new String();

		int offset = 0;
		
		String tmpBuf;
		
		/* 将AppId添加到报文头字符串中 */
		packageBuf = packageBuf + appID;
		offset = offset + appID.length();
		
		/* 1.框架域：框架域（交易码，数据版本号，后续包长共9位）*/
		packageBuf = packageBuf + "000090011";
		offset = offset + 9;
		
		/* 2.报文体中域的个数（3位） */
		packageBuf = packageBuf + fldPack.printCStyle(3, 7);
		offset = offset + 3;
		/* 3.1：把SN加入到报文体中 */
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagSN, SN, SN.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		/* 3.2：把digestMode加入到报文体中 */
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDigestMode, digestMode, digestMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		/* 3.3：把derCodeMode加入到报文体中 */
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagDerCodeMode, derCodeMode, derCodeMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		/* 3.4：把base64CodeMode加入到报文体中 */
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagBase64CodeMode, base64CodeMode, base64CodeMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
				
		HisuAPIUtil apiUtil = new HisuAPIUtil();

		if(dataToSignByteData.length < 1984){//小于1984时要签名的数据在dataToSign里，否则要签名的数据是sha1或sm3的hash
			
			/* 3.5：把dataToSign加入到报文体中 */
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagDataToSign, dataToSign, lenOfSignData);
			packageBuf = packageBuf + tmpBuf;
			offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			
			/* 3.6：把isSignDigest加入到报文体中 */
			String isSignDigest="0";
			tmpBuf = fldPack.putFldIntoStr("isSignDigest", isSignDigest, isSignDigest.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf = packageBuf + tmpBuf;
			offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		}
		else{
			/* 3.7：把isSignDigest加入到报文体中 */
			String isSignDigest="1";
			tmpBuf = fldPack.putFldIntoStr("isSignDigest", isSignDigest, isSignDigest.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf = packageBuf + tmpBuf;
			offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			
			HisuTSSCSignAPIResult pkret = this.downloadPKandCertificateBySN(SN);
			String keyAlg = pkret.getProperties("keyAlg");
			String PK = pkret.getProperties("PK");
			
			if(keyAlg.equals("0")){//RSA
				String SHA1 = HashArithmetic.SHA1(dataToSignByteData);
				
				tmpBuf = fldPack.putFldIntoStr("digest", SHA1, SHA1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
				packageBuf = packageBuf + tmpBuf;
				offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			}
			else if(keyAlg.equals("1")){//SM2
				String sm3 = HashArithmetic.SM3(dataToSignByteData, PK);
				
				tmpBuf = fldPack.putFldIntoStr("digest", sm3, sm3.getBytes(HisuDataCharacterSet.getCharSetName()).length);
				packageBuf = packageBuf + tmpBuf;
				offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			}
		}
		
		/* 3.8：把nameType加入到报文体中 */
		tmpBuf = fldPack.putFldIntoStr("nameType", nameType, nameType.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//创建通讯类
		byte [] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
		HisuCommWithHsm comm = null;
		
		if(loadConfigType ==1){
			comm = new HisuCommWithHsm(resourceBundle);
		}else if(loadConfigType ==2){
			comm = new HisuCommWithHsm(this.ip, this.port, this.hsmMsgLen, this.connTimeOut, this.connNum, this.connType);
		}else if(loadConfigType ==3){
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, this.connNum, this.connType);
		}else{
			comm = new HisuCommWithHsm(confFile);
		}
		
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		
		if (ret.getRetCode() > 0){
			String tempSignData1 = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagSign);
			
			result.setSign(tempSignData1);

		}
		//设置返回值
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
	}
	
}
