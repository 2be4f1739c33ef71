package cn.landaria.connPool.api.soms;

import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.HisuServiceFldTagDef;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.socket.HisuCommWithHsm;

import java.util.ResourceBundle;

/**
 * Each public method builds one request in the same layout: appID, a nine-character header, a
 * three-character field count, then tagged fields. It sends the request over a new HisuCommWithHsm
 * and reads tagged fields back from the reply.
 */
public class HisuSOMSAPIForDP {

	private String					confFile;
	private ResourceBundle			resourceBundle;
	private String					appID;
	/**
	 * Selects the HisuCommWithHsm constructor: 1 uses resourceBundle, 2 uses a single
	 * serverIP/serverPort, and 3 uses the address arrays. Any other value, including the default
	 * 0, falls back to confFile.
	 */
	private int						loadConfigType		= 0;
	private String					serverIP;
	private int						serverPort;
	private int						timeOut;
	private int						hsmMsgLen;
	/**
	 * connNum and connType are passed on only when loadConfigType is 2 or 3.
	 */
	private int						connNum				= 10;
	private int						connType			= 1;
	private String[]				ipArray;
	private int[]					portArray;
	private int[]					hsmMsgLenArray;

	/*
	 * 返回：errCode 通讯返回码 errMsg 错误信息 certData 卡片数据 staticDataByVK 卡片静态数据加密值
	 */
	public HisuSOMSAPIResultForDP genICCCertAndStaticDataSM(
			String designID, String nodeID, String keyModelID, String keyIndex,
			String accNo, String pk, String staticData, String certFormat,
			String certExpires, String certVerifyCode) throws Exception {
		HisuSOMSAPIResultForDP result = new HisuSOMSAPIResultForDP();

		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String currentBuf = new String();
		String packageBuf = new String();

		int offset = 0;

		// 设置全部的发送包
		// AppID
		packageBuf += this.appID;
		// appID must be non-null. Otherwise the text "null" is appended and this length call
		// throws.
		offset += this.appID.length();

		// 报文头
		packageBuf = packageBuf + "000003141";
		// The header differs between the methods of this class, so keep it paired with this
		// method's field set.
		offset += 9;

		// 域个数
		packageBuf = packageBuf + fldPack.printCStyle(3, 10);
		offset += 3;

		// 各固定报文域
		// 方案ID
		currentBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagDesignID, designID,
				designID.getBytes(HisuDataCharacterSet
						.getCharSetName()).length);
		packageBuf += currentBuf;
		offset += currentBuf
				.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// 机构号
		currentBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID
						.getBytes(HisuDataCharacterSet.getCharSetName())
						.length);
		packageBuf += currentBuf;
		offset += currentBuf
				.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// 密钥模型ID
		currentBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,
				keyModelID.getBytes(HisuDataCharacterSet
						.getCharSetName()).length);
		packageBuf += currentBuf;
		offset += currentBuf
				.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// 密钥索引
		currentBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagKeyIndex, keyIndex,
				keyIndex.getBytes(HisuDataCharacterSet
						.getCharSetName()).length);
		packageBuf += currentBuf;
		offset += currentBuf
				.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// 卡号
		currentBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagAccNo, accNo,
				accNo.getBytes(HisuDataCharacterSet.getCharSetName())
						.length);
		packageBuf += currentBuf;
		offset += currentBuf
				.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// 应用公钥
		currentBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagPk, pk, pk
						.getBytes(HisuDataCharacterSet.getCharSetName())
						.length);
		packageBuf += currentBuf;
		offset += currentBuf
				.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// 静态数据
		currentBuf = fldPack
				.putFldIntoStr(
						HisuServiceFldTagDef.conPackFldTagStaticData,
						staticData,
						staticData.getBytes(HisuDataCharacterSet
								.getCharSetName()).length);
		packageBuf += currentBuf;
		offset += currentBuf
				.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// 卡片CA证书的格式
		currentBuf = fldPack
				.putFldIntoStr(
						HisuServiceFldTagDef.conPackFldTagCertFormat,
						certFormat,
						certFormat.getBytes(HisuDataCharacterSet
								.getCharSetName()).length);
		packageBuf += currentBuf;
		offset += currentBuf
				.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// 卡片有效期
		currentBuf = fldPack
				.putFldIntoStr(
						HisuServiceFldTagDef.conPackFldTagCertExpires,
						certExpires,
						certExpires.getBytes(HisuDataCharacterSet
								.getCharSetName()).length);
		packageBuf += currentBuf;
		offset += currentBuf
				.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// 静态数据加密校验值
		currentBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagCertVerifyCode,
				certVerifyCode,
				certVerifyCode.getBytes(HisuDataCharacterSet
						.getCharSetName()).length);
		packageBuf += currentBuf;
		offset += currentBuf
				.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// 创建并初始化tcpip通信对象
		HisuCommWithHsm comm = null;
		// A new communication object is built on every call from whichever settings loadConfigType
		// selects. Those fields must already be filled for the chosen type.
		if (this.loadConfigType == 1)
			comm = new HisuCommWithHsm(this.resourceBundle);
		else if (this.loadConfigType == 2)
			comm = new HisuCommWithHsm(this.serverIP, this.serverPort,
					this.hsmMsgLen, this.timeOut, this.connNum, this.connType);
		else if (this.loadConfigType == 3)
			comm = new HisuCommWithHsm(this.ipArray, this.portArray,
					this.hsmMsgLenArray, this.ipArray.length, this.timeOut,
					this.connNum, this.connType);
		else
			comm = new HisuCommWithHsm(confFile);

		// 发送并接收
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0,
				packageBuf.getBytes("GBK").length);
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,
				bitPackageBuf.length);

		// 处理应答
		if (ret.getRetCode() > 0) {
			// 卡片数据
			String certData = fldPack.readFldFromStr(ret.getRetStr(),
					ret.getRetCode(),
					HisuServiceFldTagDef.conPackFldTagCertData);
			result.setCertData(certData);
			// 卡片静态数据加密值
			String staticDataByVK = fldPack
					.readFldFromStr(
							ret.getRetStr(),
							ret.getRetCode(),
							HisuServiceFldTagDef.conPackFldTagStaticDataByVK);
			result.setStaticDataByVK(staticDataByVK);
		}

		// errCode and errMsg are set whatever the outcome. Callers should test errCode rather than
		// rely on null data fields.
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());

		return result;
	}

	/**
	 * 密钥密文转加密方式
	 * 
	 * @param srcMode 源加密方式
	 * @param dstMode 目标加密方式，为"1"且IV不为空时带IV域
	 * @param IV 初始向量，可为空
	 * @param cipherText 源密文
	 * @return 结果中含目标密文
	 * @throws Exception
	 */
	public HisuSOMSAPIResultForDP encryptDataFromKeyAToKeyB(
			String designID, String nodeID, String keyModelID, String keyIndex,
			String designID01, String nodeID01, String keyModelID01,
			String keyIndex01, String srcMode, String dstMode, String IV,
			String cipherText) throws Exception {
		HisuSOMSAPIResultForDP result = new HisuSOMSAPIResultForDP();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String currentBuf = new String();
		String packageBuf = new String();
		int offset = 0;

		// 设置全部的发送包
		// AppID
		packageBuf += this.appID;
		offset += this.appID.length();

		// 报文头
		packageBuf = packageBuf + "000003151";
		offset += 9;

		// 域个数，带IV时多一个域
		if (IV != null && dstMode.equalsIgnoreCase("1"))
			packageBuf = packageBuf + fldPack.printCStyle(3, 12);
		else
			packageBuf = packageBuf + fldPack.printCStyle(3, 11);
		offset += 3;

		// 各固定报文域
		// 方案ID
		currentBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID
						.getBytes(HisuDataCharacterSet.getCharSetName())
						.length);
		packageBuf += currentBuf;
		offset += currentBuf
				.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// 机构号
		currentBuf = fldPack
				.putFldIntoStr(
						HisuServiceFldTagDef.confPackFldTagNodeID,
						nodeID,
						nodeID.getBytes(HisuDataCharacterSet
								.getCharSetName()).length);
		packageBuf += currentBuf;
		offset += currentBuf
				.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// 密钥模型ID
		currentBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,
				keyModelID.getBytes(HisuDataCharacterSet
						.getCharSetName()).length);
		packageBuf += currentBuf;
		offset += currentBuf
				.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// 密钥索引
		currentBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagKeyIndex, keyIndex,
				keyIndex.getBytes(HisuDataCharacterSet
						.getCharSetName()).length);
		packageBuf += currentBuf;
		offset += currentBuf
				.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// 方案ID01
		currentBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagDesignID01, designID01,
				designID01.getBytes(HisuDataCharacterSet
						.getCharSetName()).length);
		packageBuf += currentBuf;
		offset += currentBuf
				.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// 机构号01
		currentBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.confPackFldTagNodeID01, nodeID01, nodeID01
						.getBytes(HisuDataCharacterSet.getCharSetName())
						.length);
		packageBuf += currentBuf;
		offset += currentBuf
				.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// 密钥模型ID01
		currentBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTabKeyModelID01, keyModelID01,
				keyModelID01.getBytes(HisuDataCharacterSet
						.getCharSetName()).length);
		packageBuf += currentBuf;
		offset += currentBuf
				.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// 密钥索引01
		currentBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagKeyIndex01, keyIndex01,
				keyIndex01.getBytes(HisuDataCharacterSet
						.getCharSetName()).length);
		packageBuf += currentBuf;
		offset += currentBuf
				.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// 源加密方式
		currentBuf = fldPack
				.putFldIntoStr(
						HisuServiceFldTagDef.conPackFldTagSrcMode,
						srcMode,
						srcMode.getBytes(HisuDataCharacterSet
								.getCharSetName()).length);
		packageBuf += currentBuf;
		offset += currentBuf
				.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// 目标加密方式
		currentBuf = fldPack
				.putFldIntoStr(
						HisuServiceFldTagDef.conPackFldTagDstMode,
						dstMode,
						dstMode.getBytes(HisuDataCharacterSet
								.getCharSetName()).length);
		packageBuf += currentBuf;
		offset += currentBuf
				.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// IV可选域
		if (IV != null && dstMode.equalsIgnoreCase("1")) {
			currentBuf = fldPack
					.putFldIntoStr(
							HisuServiceFldTagDef.conPackFldTagIV,
							IV,
							IV.getBytes(HisuDataCharacterSet
									.getCharSetName()).length);

			packageBuf += currentBuf;
			offset += currentBuf
					.getBytes(HisuDataCharacterSet.getCharSetName())
					.length;
		}

		// 密文域
		currentBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagCipherText, cipherText,
				cipherText.getBytes(HisuDataCharacterSet
						.getCharSetName()).length);
		packageBuf += currentBuf;
		offset += currentBuf
				.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// 创建并初始化tcpip通信对象
		HisuCommWithHsm comm = null;
		if (this.loadConfigType == 1)
			comm = new HisuCommWithHsm(this.resourceBundle);
		else if (this.loadConfigType == 2)
			comm = new HisuCommWithHsm(this.serverIP, this.serverPort,
					this.hsmMsgLen, this.timeOut, this.connNum, this.connType);
		else if (this.loadConfigType == 3)
			comm = new HisuCommWithHsm(this.ipArray, this.portArray,
					this.hsmMsgLenArray, this.ipArray.length, this.timeOut,
					this.connNum, this.connType);
		else
			comm = new HisuCommWithHsm(confFile);

		// 发送并接收
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0,
				packageBuf.getBytes("GBK").length);
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,
				bitPackageBuf.length);

		// 处理应答
		if (ret.getRetCode() > 0) {
			// 目标密文
			String respCipherText = fldPack.readFldFromStr(ret.getRetStr(),
					ret.getRetCode(),
					HisuServiceFldTagDef.conPackFldTagDstCipherText);
			result.setCipherText(respCipherText);
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());

		return result;
	}

	/***************************************************************************
	 * 生成卡片验证码(CVV/CSC)
	 * 
	 * @param designID
	 *            方案ID
	 * @param nodeID
	 *            机构号
	 * @param keyModelID
	 *            密钥模型ID
	 * @param keyIndex
	 *            密钥索引
	 * @param accNo
	 *            卡号
	 * @param certExpires
	 *            卡片有效期
	 * @param serviceCode
	 *            服务码
	 * @return 结果中含卡片验证码、通讯返回码 errCode 及错误信息 errMsg
	 *****************************************************************************/
	public HisuSOMSAPIResultForDP getICCardVerifyValueSM(
			String designID, String nodeID, String keyModelID, String keyIndex,
			String accNo, String certExpires, String serviceCode)
			throws Exception {

		HisuSOMSAPIResultForDP result = new HisuSOMSAPIResultForDP();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String currentBuf = new String();
		String packageBuf = new String();
		int offset = 0;

		// 设置全部的发送包
		// AppID
		packageBuf += this.appID;
		offset += this.appID.length();

		// 报文头
		packageBuf = packageBuf + "000003181";
		offset += 9;

		// 域个数
		packageBuf = packageBuf + fldPack.printCStyle(3, 7);
		offset += 3;

		// 各固定报文域
		// 方案ID
		currentBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagDesignID, designID,
				designID.getBytes(HisuDataCharacterSet
						.getCharSetName()).length);
		packageBuf += currentBuf;
		offset += currentBuf
				.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// 机构号
		currentBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID
						.getBytes(HisuDataCharacterSet.getCharSetName())
						.length);
		packageBuf += currentBuf;
		offset += currentBuf
				.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// 密钥模型ID
		currentBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,
				keyModelID.getBytes(HisuDataCharacterSet
						.getCharSetName()).length);
		packageBuf += currentBuf;
		offset += currentBuf
				.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// 密钥索引
		currentBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagKeyIndex, keyIndex,
				keyIndex.getBytes(HisuDataCharacterSet
						.getCharSetName()).length);
		packageBuf += currentBuf;
		offset += currentBuf
				.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// 卡号
		currentBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagAccNo, accNo,
				accNo.getBytes(HisuDataCharacterSet.getCharSetName())
						.length);
		packageBuf += currentBuf;
		offset += currentBuf
				.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// 卡片有效期
		currentBuf = fldPack
				.putFldIntoStr(
						HisuServiceFldTagDef.conPackFldTagCertExpires,
						certExpires,
						certExpires.getBytes(HisuDataCharacterSet
								.getCharSetName()).length);
		packageBuf += currentBuf;
		offset += currentBuf
				.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// 服务码
		currentBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagServiceCode, serviceCode,
				serviceCode.getBytes(HisuDataCharacterSet
						.getCharSetName()).length);
		packageBuf += currentBuf;
		offset += currentBuf
				.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// 创建并初始化tcpip通信对象
		HisuCommWithHsm comm = null;
		if (this.loadConfigType == 1)
			comm = new HisuCommWithHsm(this.resourceBundle);
		else if (this.loadConfigType == 2)
			comm = new HisuCommWithHsm(this.serverIP, this.serverPort,
					this.hsmMsgLen, this.timeOut, this.connNum, this.connType);
		else if (this.loadConfigType == 3)
			comm = new HisuCommWithHsm(this.ipArray, this.portArray,
					this.hsmMsgLenArray, this.ipArray.length, this.timeOut,
					this.connNum, this.connType);
		else
			comm = new HisuCommWithHsm(confFile);

		// 发送并接收
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0,
				packageBuf.getBytes("GBK").length);
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,
				bitPackageBuf.length);

		// 处理应答
		if (ret.getRetCode() > 0) {
			// 卡片验证码
			String cardVerifyValue = fldPack.readFldFromStr(ret.getRetStr(),
					ret.getRetCode(),
					HisuServiceFldTagDef.conPackFldTagCVV);
			result.setCardVerifyValue(cardVerifyValue);
		}

		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}

}
