package cn.landaria.connPool.api.tssc;
import cn.landaria.connPool.api.softwareAlgorithm.HisuBase64;
import cn.landaria.connPool.api.softwareAlgorithm.sm2.SM2Utils;
import cn.landaria.connPool.api.softwareAlgorithm.sm2.util.Util;
import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuLog;
import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.HisuServiceFldTagDef;
import cn.landaria.connPool.commons.HisuStrFunGrp;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.commons.SM4EnDecryption;
import cn.landaria.connPool.socket.HisuCommWithHsm;

import dealType.frsDemo.HandleTrsDa;
import dealType.util.common.StringUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import org.bouncycastle.util.encoders.Base64;

public class HisuTSSCAPI
{
	private static HisuLog logger = new HisuLog(HisuTSSCAPI.class);//日志

	//专网配置
	private String confFile;  //配置文件名
	private ResourceBundle resourceBundle;
	private String appID;//应用标识（所在应用系统标识）

	//连接池配置
	private int loadConfigType = 0;
	private String ip;                  //服务端ip地址
	private int port;                   //服务端端口号
	private int connTimeOut;            //通讯超时时间
	private int hsmMsgLen;
	private int connNum = 10;           //连接池最大连接数
	private int connType = 1;			//连接方式
	private String[] ipArray;           //服务端ip地址数组
	private int[] portArray;            //服务端端口数组
	private int[] hsmMsgLenArray;       //加密机消息长度标识数组

	/**
	 * 刷脸系统--加密接口,每次加密，都生成新的SM4密钥，并用该密钥对通讯报文加密
	 */
	//======================================================================
	public HisuTSSCAPIResult faceRecognitionEncryptDataWithPad(
			String designID,        //系统标识
			String nodeID,          //节点标识
			String keyModelID,      //密钥方案编号
			List<String> clearText,//数据明文
			int padFlag             //0：不填充 其他：填充
	) throws Exception {
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		//初始化打包类对象
		HisuServiceFldPack fldPack = new HisuServiceFldPack();

		List<String> cipherText = new ArrayList<>();

		StringBuilder cipherTextReturn = new StringBuilder();

		HisuTSSCAPIResult oldSM2key = this.downRSAKey(designID, nodeID, keyModelID);
		String reqSM2key = oldSM2key.getKeyValue();
		if(reqSM2key.startsWith("3059301306072A8648CE3D020106082A811CCF5501822D03420004")){
			//x509的公钥，需要截取对应的公钥值
			reqSM2key = reqSM2key.substring(54,reqSM2key.length());
		}
		//随机生成SM4密钥
		byte[] sm4Key = SM4EnDecryption.generateKey();
		logger.info("已生成随机密钥");
		byte[] iv = HisuStrFunGrp.hex2byte("00000000000000000000000000000000");

		for (int i = 0; i < clearText.size(); i++){
			//数据明文
			logger.debug("数据明文="+clearText.get(i));
			String result_data_sm4_cbc = null;
			byte[] result_data_sm4_cbc_byte=null;
			//SM4 CBC方式加密
			if(padFlag==0){
				//不填充
				result_data_sm4_cbc = HandleTrsDa.handlePicNoPadding(HisuStrFunGrp.byte2hex(sm4Key), Base64.toBase64String(HisuStrFunGrp.hex2byte(clearText.get(i))));
			}else{
				//填充,默认为该模式
				result_data_sm4_cbc = HandleTrsDa.handlePic(HisuStrFunGrp.byte2hex(sm4Key), Base64.toBase64String(HisuStrFunGrp.hex2byte(clearText.get(i))));

			}
			logger.debug("SM4 CBC加密结果:" + result_data_sm4_cbc);
			cipherText.add(result_data_sm4_cbc);
			if (i == clearText.size()-1 ){
				cipherTextReturn.append(result_data_sm4_cbc);
			}
			else{
				cipherTextReturn.append(result_data_sm4_cbc).append(",");
			}
		}
		//SM2公钥加密随机密钥
		String publicKey = "04"+reqSM2key;
		logger.debug("publicKey: "+publicKey);
		logger.debug("SM2 加密: ");
		byte[] result_data_sm2_enc = SM2Utils.encrypt(Util.hexStringToBytes(publicKey), sm4Key,1);

		String tmpBuf = HisuStrFunGrp.byte2hex(result_data_sm2_enc);
		logger.info("SM2 加密加密完编码: "+ tmpBuf);

		//密钥加密并BASE64编码
		byte[] tmpByte = HisuStrFunGrp.aschex_to_bcdhex(tmpBuf);
		logger.info("SM2加密随机密钥加密Base64结果="+HisuBase64.encodeToString(tmpByte, 2));
		String keyValue = HisuBase64.encodeToString(tmpByte, 2);

		result.setCipherText(cipherTextReturn.toString());
		result.setCipherTextList(cipherText);
		result.setKeyValue(keyValue);
		return result;
	}

	/**
	 * 解密，默认填充模式
	 */
	public HisuTSSCAPIResult faceRecognitionDecryptData(
			String designID,        //系统标识
			String nodeID,          //节点标识
			String keyModelID,      //密钥方案编号
			String keyIndex,        //密钥索引值
			List<String> cipherText,//数据密文
			String keyValue         //加密的随机密钥,Base64编码
	) throws Exception
	{
		int padMode=1;
		return faceRecognitionDecryptDataWithPad(designID,nodeID,keyModelID,keyIndex,cipherText,keyValue,padMode);
	}

	/**
	 * SM4加密数据
	 */
	public HisuTSSCAPIResult faceRecognitionEncryptData(
			String designID,        //系统标识
			String nodeID,          //节点标识
			String keyModelID,      //密钥方案编号
			List<String> clearText1,//数据明文1,不填充
			List<String> clearText2 //数据明文2,填充
	) throws Exception
	{
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		List<String> cipherTextList1 = new ArrayList<>();
		List<String> cipherTextList2 = new ArrayList<>();

		//获取公钥
		HisuTSSCAPIResult oldSM2key = this.downRSAKey(designID, nodeID, keyModelID);
		String reqSM2key = oldSM2key.getKeyValue();
		if(reqSM2key.startsWith("3059301306072A8648CE3D020106082A811CCF5501822D03420004")){
			//x509的公钥，需要截取对应的公钥值
			reqSM2key = reqSM2key.substring(54,reqSM2key.length());
		}
		//随机生成SM4密钥
		byte[] sm4Key = SM4EnDecryption.generateKey();
		logger.info("已生成随机密钥");

		for (int i = 0; i < clearText1.size(); i++){
			//数据明文
			logger.debug("数组1 数据明文="+clearText1.get(i));
			String result_data_sm4_cbc = null;
			//SM4 CBC方式加密
			result_data_sm4_cbc = HandleTrsDa.handlePicNoPadding(HisuStrFunGrp.byte2hex(sm4Key), Base64.toBase64String(HisuStrFunGrp.hex2byte(clearText1.get(i))));
			logger.debug("数组1 加密结果="+result_data_sm4_cbc);
			cipherTextList1.add(result_data_sm4_cbc);
		}
		for (int i = 0; i < clearText2.size(); i++){
			//数据明文
			logger.debug("数组2 数据明文="+clearText2.get(i));
			String result_data_sm4_cbc = null;
			//SM4 CBC方式加密
			result_data_sm4_cbc = HandleTrsDa.handlePic(HisuStrFunGrp.byte2hex(sm4Key), Base64.toBase64String(HisuStrFunGrp.hex2byte(clearText2.get(i))));
			logger.debug("数组1 加密结果="+result_data_sm4_cbc);
			cipherTextList2.add(result_data_sm4_cbc);
		}
		//SM2公钥加密随机密钥
		String publicKey = "04"+reqSM2key;
		logger.debug("publicKey: "+publicKey);
		logger.debug("SM2 加密: ");
		byte[] result_data_sm2_enc = SM2Utils.encrypt(Util.hexStringToBytes(publicKey), sm4Key,1);

		String tmpBuf = HisuStrFunGrp.byte2hex(result_data_sm2_enc);
		logger.info("SM2 加密加密完编码: "+ tmpBuf);

		//密钥加密并BASE64编码
		byte[] tmpByte = HisuStrFunGrp.aschex_to_bcdhex(tmpBuf);
		logger.info("SM2加密随机密钥加密Base64结果="+HisuBase64.encodeToString(tmpByte, 2));
		String keyValue = HisuBase64.encodeToString(tmpByte, 2);

		result.setCipherTextList1(cipherTextList1);
		result.setCipherTextList2(cipherTextList2);
		result.setKeyValue(keyValue);
		return result;
	}

	/**
	 * SM4解密数据--指定填充模式
	 */
	public HisuTSSCAPIResult faceRecognitionDecryptDataWithPad(
			String designID,        //系统标识
			String nodeID,          //节点标识
			String keyModelID,      //密钥方案编号
			String keyIndex,        //密钥索引值
			List<String> cipherText,//数据密文
			String keyValue,         //加密的随机密钥,Base64编码
			int padFlag             //0：不填充 其他：填充
	) throws Exception
	{
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		//初始化打包类对象
		HisuServiceFldPack fldPack = new HisuServiceFldPack();

		List<String> cipherTextList = new ArrayList<String>();

		StringBuilder cipherTextReturn = new StringBuilder();
		byte[] tmpByte = HisuBase64.decode(keyValue.getBytes(),2);
		String tmpSt = HisuStrFunGrp.bcdhex_to_aschex(tmpByte);
		keyValue = tmpSt.substring(2, tmpSt.length());
		//VK私钥解密得到随机密钥
		HisuTSSCAPIResult metsmRes2 = this.decryptDataByVKSZBANK(designID, nodeID, keyModelID, keyIndex, 0, keyValue, String.valueOf(padFlag), 0);
		String sm4Key = metsmRes2.getClearText();

		byte[] iv = HisuStrFunGrp.hex2byte("00000000000000000000000000000000");
		for (int i = 0; i < cipherText.size(); i++){
			String result_data_sm4_cbc = null;
			//SM4 CBC方式解密
			if(padFlag==0){
				//不填充
				result_data_sm4_cbc = HandleTrsDa.sm4CbcDecryptPicNoPadding(sm4Key, cipherText.get(i));
			}else{
				//填充,默认为该模式
				result_data_sm4_cbc = HandleTrsDa.sm4CbcDecryptPic(sm4Key, cipherText.get(i));
			}
			logger.debug("SM4 CBC解密结果:\n" + result_data_sm4_cbc);
			byte[] by = Base64.decode(result_data_sm4_cbc);
			cipherTextList.add(StringUtil.byte2HexStr(by));
			if(i == cipherText.size()-1){
				cipherTextReturn.append(StringUtil.byte2HexStr(by));
			}
			else{
				cipherTextReturn.append(StringUtil.byte2HexStr(by)).append(",");
			}
		}

		result.setClearTextList(cipherTextList);
		result.setClearText(cipherTextReturn.toString());
		return result;
	}

	/**
	 * 刷脸接口---解密数据
	 */
	public HisuTSSCAPIResult faceRecognitionDecryptData(
			String designID,        //系统标识
			String nodeID,          //节点标识
			String keyModelID,      //密钥方案编号
			List<String> cipherText1,//数据密文1,不填充
			List<String> cipherText2,//数据密文2,填充
			String keyValue         //加密的随机密钥,Base64编码
	) throws Exception
	{
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();

		List<String> cipherTextList1 = new ArrayList<>();
		List<String> cipherTextList2 = new ArrayList<>();

		byte[] tmpByte = HisuBase64.decode(keyValue.getBytes(),2);
		String tmpSt = HisuStrFunGrp.bcdhex_to_aschex(tmpByte);
		keyValue = tmpSt.substring(2, tmpSt.length());

		//VK私钥解密得到随机密钥
		HisuTSSCAPIResult metsmRes2 = this.decryptDataByVKSZBANK(designID, nodeID, keyModelID, "-1", 0, keyValue, "01", 0);
		String sm4Key = metsmRes2.getClearText();

		for (int i = 0; i < cipherText1.size(); i++){
			logger.debug("cipherText1 明文="+cipherText1.get(i));
			String result_data_sm4_cbc = null;

			result_data_sm4_cbc = HandleTrsDa.sm4CbcDecryptPicNoPadding(sm4Key, cipherText1.get(i));
			logger.debug("cipherText1 解密结果:\n" + result_data_sm4_cbc);
			byte[] by = Base64.decode(result_data_sm4_cbc);
			cipherTextList1.add(StringUtil.byte2HexStr(by));
		}
		for (int i = 0; i < cipherText2.size(); i++){
			logger.debug("cipherText2  明文="+cipherText2.get(i));
			String result_data_sm4_cbc = null;

			result_data_sm4_cbc = HandleTrsDa.sm4CbcDecryptPic(sm4Key, cipherText2.get(i));
			logger.debug("cipherText2 解密结果:\n" + result_data_sm4_cbc);
			byte[] by = Base64.decode(result_data_sm4_cbc);
			cipherTextList2.add(StringUtil.byte2HexStr(by));
		}

		result.setClearTextList1(cipherTextList1);
		result.setClearTextList2(cipherTextList2);
		return result;
	}

	//======================================================================
	/**
	 * 		用公钥加密密钥值后返回密文，并使用此密钥加密数据信息
	 *
	 * @param designID  系统标识
	 * @param nodeID    节点标识
	 * @param keyModelID    密钥方案编号
	 * @param data      数据信息
	 * @param tag       标签值
	 */
	public HisuTSSCAPIResult tsscKeyByPKAndEncryptDataByKey(
			String designID,        //系统标识
			String nodeID,          //节点标识
			String keyModelID,      //密钥方案编号
			byte[] data,            //数据信息字节
			String tag) throws Exception//标签值
	{
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();

		//初始化打包类对象
		HisuServiceFldPack fldPack = new HisuServiceFldPack();

		String packageBuf = new String();

		int offset = 0; //数据长度
		//设置消息头
		packageBuf += this.appID;
		offset += this.appID.length();

		packageBuf += "000080181";
		offset += 9;

		//格式化包头
		packageBuf += fldPack.printCStyle(3, 5);
		offset += 3;

		//设置参数
		String tmpBuf = "";

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr("tag", tag, tag.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		byte[] tmpBitBuf = fldPack.putBitFldIntoStr("data", data, data.length);
		offset += tmpBitBuf.length;

		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length + tmpBitBuf.length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf,0, packageBuf.getBytes("GBK").length);
		System.arraycopy(tmpBitBuf, 0, bitPackageBuf, packageBuf.getBytes("GBK").length, tmpBitBuf.length);

		HisuCommWithHsm comm = null;
		//根据初始化方法调用不同的构造方法
		if(this.loadConfigType == 1)
		{
			comm = new HisuCommWithHsm(this.resourceBundle);
		}
		else if(this.loadConfigType == 2)
		{
			comm = new HisuCommWithHsm(this.ip, this.port, this.hsmMsgLen,this.connTimeOut,this.connNum,this.connType);
		}
		else if(this.loadConfigType == 3)
		{
			comm = new HisuCommWithHsm(this.ipArray,this.portArray,this.hsmMsgLenArray,this.ipArray.length,this.connTimeOut,this.connNum,this.connType);
		}
		else
		{
			comm = new HisuCommWithHsm(this.confFile);
		}

		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, offset);
		if(ret.getRetCode() > 0)//执行成功
		{
			//包体：加密密钥
			String keyValue = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(),HisuServiceFldTagDef.conPackFldTagKeyValue);
			result.setKeyValue(keyValue);

			//包体：加密后的数据密文
			String cipherText = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(),HisuServiceFldTagDef.conPackFldTagCipherText);
			result.setCipherText(cipherText);
		}

		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());

		return result;
	}

	//======================================================================
	/**
	 * 		用指定VK对数据进行签名并返回签名结果
	 * @param designID  系统标识
	 * @param nodeID    节点标识
	 * @param keyModelID    密钥方案编号
	 * @param signData  待签名的数据
	 * @param digestMode 签名摘要算法
	 * @param codingMode 签名结果的编码方式
	 */
	public HisuTSSCAPIResult genSignBySpecVKWithSHA256(
			String designID,        //系统标识
			String nodeID,          //节点标识
			String keyModelID,     //密钥方案编号
			byte[] signData,//待签名数据原文
			int digestMode, //摘要算法方式
			int codingMode) throws Exception
	{
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();//初始化打包类对象

		String digestMode1=String.valueOf(digestMode);
		String codingMode1=String.valueOf(codingMode);

		String packageBuf = new String();

		int offset = 0; //数据长度
		//设置消息头
		packageBuf += this.appID;
		offset += this.appID.length();

		packageBuf += "000080191";
		offset += 9;

		//格式化包头
		packageBuf += fldPack.printCStyle(3, 6);
		offset += 3;

		//设置参数
		String tmpBuf = "";

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		byte[] tmpBitBuf = fldPack.putBitFldIntoStr("signData",signData,signData.length);
		offset+=tmpBitBuf.length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDigestMode, digestMode1, digestMode1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr("codingMode", codingMode1, codingMode1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length + tmpBitBuf.length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf,0, packageBuf.getBytes("GBK").length);
		System.arraycopy(tmpBitBuf, 0, bitPackageBuf, packageBuf.getBytes("GBK").length, tmpBitBuf.length);

		HisuCommWithHsm comm = null;
		//根据初始化方法调用不同的构造方法
		if(this.loadConfigType == 1)
		{
			comm = new HisuCommWithHsm(this.resourceBundle);
		}
		else if(this.loadConfigType == 2)
		{
			comm = new HisuCommWithHsm(this.ip, this.port, this.hsmMsgLen,this.connTimeOut,this.connNum,this.connType);
		}
		else if(this.loadConfigType == 3)
		{
			comm = new HisuCommWithHsm(this.ipArray,this.portArray,this.hsmMsgLenArray,this.ipArray.length,this.connTimeOut,this.connNum,this.connType);
		}
		else
		{
			comm = new HisuCommWithHsm(this.confFile);
		}
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, offset);
		if(ret.getRetCode() > 0){
			//包体：签名结果
			String sign = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(),HisuServiceFldTagDef.conPackFldTagSign);
			result.setSign(sign);
		}

		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());

		return result;
	}
}
