package cn.landaria.connPool.api.soms;

import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.HisuServiceFldTagDef;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.socket.HisuCommWithHsm;

import java.util.ResourceBundle;

/**************************************************************************
 * 程序中主要涉及到的缩写：    
  * dp        ： Data Preparation 基于个人化的一些API
 **************************************************************************/

public class HisuSOMSAPIForDP {
	// 成员属性
		private String confFile;
		private ResourceBundle resourceBundle;

		/**
		 * appID must be set before any call: every request starts with it, and appID.length()
		 * throws a NullPointerException when it is null.
		 */
		private String appID;// 应用信息

		private int loadConfigType = 0;// 0:默认,按confFile加载; 1:resourceBundle;
										// 2: 参数服务器连接信息3:参数ipArray[]
		private String serverIP;
		private int serverPort;
		private int timeOut;
		private int hsmMsgLen;

		/**
		 * connNum and connType are passed to the connection only when loadConfigType is 2 or 3.
		 */
		private int connNum = 10;// 连接参数服务器的连接数
		private int connType = 1;// 连接参数服务器的操作类型

		/**
		 * Used only when loadConfigType is 3. ipArray must be non-null because its length is
		 * passed as the server count, and portArray and hsmMsgLenArray are passed alongside it.
		 */
		private String[] ipArray;
		private int[] portArray;
		private int[] hsmMsgLenArray;
		/**
		 * Sends message 000002141 with twelve fields and, on a positive return code, fills
		 * certData, staticDataByVK and remainPK. Every String argument must be non-null, since
		 * getBytes is called on each one.
		 */
		public HisuSOMSAPIResultForDP HisuGenICCCertAndStaticData (
					String designID,			//方案标识
					String nodeID,              //节点ID
					String keyModelID,          //密钥模型ID
					String keyIndex,            //密钥索引

					String designID01, 			//方案标识
					String keyModelID01, 		//主密钥模型ID
					String accNo,  				//应用主账号
					String PKByDER, 			//DER编码的公钥
					String staticData, 			//静态数据
					String certFormat, 			//证书格式
					String certExpires, 		//证书有效期
					String certVerifyCode		//根证书验证码
					) throws Exception{
			HisuSOMSAPIResultForDP result = new HisuSOMSAPIResultForDP();
			HisuServiceFldPack fldPack = new HisuServiceFldPack();

			/**********************************************************
			报文的格式：
			APPID + 消息ID(000002141) + 域个数(3位) + 各域
			**********************************************************/
			String packageBuf=new String();
			int offset = 0;
			
			/*--APPID--*/
			packageBuf=packageBuf+appID;
			offset=offset+appID.length();
			/*--MESSAGE ID--*/
			packageBuf=packageBuf+"000002141";
			offset=offset+"000002141".length();
			/*--域个数--*/
			String securityStrategy = fldPack.printCStyle(3,12);
			packageBuf=packageBuf+securityStrategy;
			offset=offset+3;
			/*--密钥模型部分--*/
			/*方案ID*/
			String tmpBuf=
				fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID,
				designID,designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			// The length given to putFldIntoStr is a byte count in the HisuDataCharacterSet
			// charset, not a char count, so a multibyte character counts as more than one.
			packageBuf=packageBuf+tmpBuf;
			offset=offset+ tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			/*密钥模型节点*/
			tmpBuf=
				fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID,
				nodeID,nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf=packageBuf+tmpBuf;
			offset=offset+ tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			/*密钥模型标识*/
			tmpBuf=
				fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID,
				keyModelID,keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf=packageBuf+tmpBuf;
			offset=offset+ tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			/*密钥索引*/
			tmpBuf=
				fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex,
				keyIndex,keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf=packageBuf+tmpBuf;
			offset=offset+ tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			/*方案ID*/
			tmpBuf=
				fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID01,
				designID01,designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf=packageBuf+tmpBuf;
			offset=offset+ tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

			/*主密钥模型ID*/
			tmpBuf=
				fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID01,
				keyModelID01,keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf=packageBuf+tmpBuf;
			offset=offset+ tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			/*主账号*/
			tmpBuf=
				fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo,
				accNo,accNo.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf=packageBuf+tmpBuf;
			offset=offset+ tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			/*公钥*/
			tmpBuf=
				fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagPKByDER,
				PKByDER,PKByDER.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf=packageBuf+tmpBuf;
			offset=offset+ tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			/*静态数据*/
			tmpBuf=
				fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagStaticData,
				staticData,staticData.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf=packageBuf+tmpBuf;
			offset=offset+ tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			/*证书格式*/
			tmpBuf=
				fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagCertFormat,
				certFormat,certFormat.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf=packageBuf+tmpBuf;
			offset=offset+ tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			/*证书有效期*/
			tmpBuf=
				fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagCertExpires,
				certExpires,certExpires.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf=packageBuf+tmpBuf;
			offset=offset+ tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			/*根证书验证码*/
			tmpBuf=
				fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagCertVerifyCode,
				certVerifyCode,certVerifyCode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf=packageBuf+tmpBuf;
			offset=offset+ tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

			/*--MSG FLD END--*/
			
			/*--SEND MSG TO HSM---*/
			HisuCommWithHsm comm = null;
			// Any loadConfigType other than 1, 2 or 3 falls through to confFile. A new
			// HisuCommWithHsm is constructed on every call.
			if (loadConfigType == 1) {
				comm = new HisuCommWithHsm(resourceBundle);
			} else if (loadConfigType == 2) {

				comm = new HisuCommWithHsm(serverIP, serverPort, hsmMsgLen,
						timeOut, connNum, connType);

			} else if (loadConfigType == 3) {

				// The number of servers is taken from ipArray.length, so the port and
				// message-length arrays are expected to line up with ipArray entry by entry.
				comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray,
						ipArray.length, timeOut, connNum, connType);
			} else { // 配置文件
				comm = new HisuCommWithHsm(confFile);
			}
			// 将String转换byte[]
			byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
			System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf
					.getBytes("GBK").length);
			MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(
					bitPackageBuf, bitPackageBuf.length);


			/*--Parse returned package--*/
			if (ret.getRetCode() > 0) {
				// Only a positive return code counts as a reply; it is also passed to
				// readFldFromStr as the length of the returned string. Otherwise the result
				// carries just the error code and message.
				String certData=
					fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(),
							HisuServiceFldTagDef.conPackFldTagCertData);
				result.setCertData(certData);
				String staticDataByVK=
					fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(),
							HisuServiceFldTagDef.conPackFldTagStaticDataByVK);
				result.setStaticDataByVK(staticDataByVK);
				String remainPK=
					fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(),
							HisuServiceFldTagDef.conPackFldTagRemainPK);
				result.setRemainPK(remainPK);
			}
			// errCode always receives the raw return code, so on success it holds that positive
			// value rather than zero.
			result.setErrCode(ret.getRetCode());
			result.setErrMsg(ret.getRetErrMsg());



			return result;
	
	}


	/**
	 * Sends message 000002151, which re-encrypts srcCipherText from the first key model to the
	 * second. On a positive return code it fills cipherText. IV is the only String argument that
	 * may be null.
	 */
	public HisuSOMSAPIResultForDP HisuEncryptDataFromKeyAToKeyB (
			String designID,			//方案标识
			String nodeID,              //节点ID
			String keyModelID,          //密钥模型ID
			String keyIndex,            //密钥索引

			String designID01, 			//方案标识
			String nodeID01, 			//节点ID
			String keyModelID01, 		//密钥模型ID
			String keyIndex01,  		//密钥索引
			int srcMode,				//源加密算法
			int dstMode,				//目标加密算法
			String IV,					//IV向量
			String srcCipherText		//源密文
			) throws Exception{
		HisuSOMSAPIResultForDP result = new HisuSOMSAPIResultForDP();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		// Holds the text form of srcMode and then of dstMode; it is reused for both fields.
		String strEncMode = new String();

		/**********************************************************
		报文的格式：
		APPID + 消息ID(000002151) + 域个数(3位) + 各域
		IV为null时不发送IV域
		**********************************************************/
		String packageBuf=new String();
		int offset = 0;
		
		/*--APPID--*/
		packageBuf=packageBuf+appID;
		offset=offset+appID.length();
		/*--MESSAGE ID--*/
		packageBuf=packageBuf+"000002151";
		offset=offset+"000002151".length();
		/*--域个数--*/
		String securityStrategy = "";
		// A null IV drops the IV field, so the count falls from 12 to 11. The check here and the
		// one guarding the IV field must stay in step.
		if(IV != null){
			securityStrategy=fldPack.printCStyle(3,12);
		}else{
			securityStrategy=fldPack.printCStyle(3,11);
		}
		packageBuf=packageBuf+securityStrategy;
		offset=offset+3;
		/*--密钥模型部分--*/
		/*方案ID*/
		String tmpBuf=
			fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID,
			designID,designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf=packageBuf+tmpBuf;
		offset=offset+ tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		/*密钥模型节点*/
		tmpBuf=
			fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID,
			nodeID,nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf=packageBuf+tmpBuf;
		offset=offset+ tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		/*密钥模型标识*/
		tmpBuf=
			fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID,
			keyModelID,keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf=packageBuf+tmpBuf;
		offset=offset+ tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		/*密钥索引*/
		tmpBuf=
			fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex,
			keyIndex,keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf=packageBuf+tmpBuf;
		offset=offset+ tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		/*方案ID*/
		tmpBuf=
			fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID01,
			designID01,designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf=packageBuf+tmpBuf;
		offset=offset+ tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		/*密钥模型节点*/
		tmpBuf=
			fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID01,
			nodeID01,nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf=packageBuf+tmpBuf;
		offset=offset+ tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		/*密钥模型标识*/
		tmpBuf=
			fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID01,
			keyModelID01,keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf=packageBuf+tmpBuf;
		offset=offset+ tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		/*密钥索引*/
		tmpBuf=
			fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex01,
			keyIndex01,keyIndex01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf=packageBuf+tmpBuf;
		offset=offset+ tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		/*源加密算法*/
		strEncMode=fldPack.printCStyle(1,srcMode);
		tmpBuf=
			fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagSrcMode,
			strEncMode,strEncMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf=packageBuf+tmpBuf;
		offset=offset+ tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		/*目标加密算法*/
		strEncMode=fldPack.printCStyle(1,dstMode);
		tmpBuf=
			fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDstMode,
			strEncMode,strEncMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf=packageBuf+tmpBuf;
		offset=offset+ tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		/*IV*/
		if(IV != null){
			tmpBuf=
				fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagIV,
				IV,IV.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf=packageBuf+tmpBuf;
			offset=offset+ tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		}
		/*密文*/
		tmpBuf=
			fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagCipherText,
			srcCipherText,srcCipherText.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf=packageBuf+tmpBuf;
		offset=offset+ tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		/*--MSG FLD END--*/
		
		/*--SEND MSG TO HSM---*/
		HisuCommWithHsm comm = null;

		if (loadConfigType == 1) {
			comm = new HisuCommWithHsm(resourceBundle);
		} else if (loadConfigType == 2) {

			comm = new HisuCommWithHsm(serverIP, serverPort, hsmMsgLen,
					timeOut, connNum, connType);

		} else if (loadConfigType == 3) {

			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray,
					ipArray.length, timeOut, connNum, connType);
		} else { // 配置文件
			comm = new HisuCommWithHsm(confFile);

		}



		// 将String转换byte[]
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0,
				packageBuf.getBytes("GBK").length);

		// The length passed is the GBK byte length of the whole message, not the char length of
		// packageBuf.
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,
				bitPackageBuf.length);

		/*--Parse returned package--*/
		if (ret.getRetCode() > 0) {
			// The reply's ciphertext is read with the same tag that carried the source ciphertext
			// in the request.
			String cipherText=
				fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(),
						HisuServiceFldTagDef.conPackFldTagCipherText);
			result.setCipherText(cipherText);
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());



		return result;

}

	/**
	 * Sends message 000002191 to export the key named by the second key model under the first. On
	 * a positive return code it fills keyValueByKEK and checkValue. Every String argument must be
	 * non-null.
	 */
	public HisuSOMSAPIResultForDP HisuExpKMU (
			String designID,			//方案标识
			String nodeID,              //节点ID
			String keyModelID,          //母密钥模型ID
			String keyIndex,            //密钥索引

			String designID01, 			//方案标识
			String nodeID01, 			//节点ID
			String keyModelID01, 		//导出密钥模型ID
			String keyIndex01,  		//密钥索引
			int encMode					//密钥加密算法
			) throws Exception{
		HisuSOMSAPIResultForDP result = new HisuSOMSAPIResultForDP();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String strEncMode = new String();

		/**********************************************************
		报文的格式：
		APPID + 消息ID(000002191) + 域个数(3位) + 各域
		**********************************************************/
		String packageBuf=new String();
		int offset = 0;
		
		/*--APPID--*/
		packageBuf=packageBuf+appID;
		offset=offset+appID.length();
		/*--MESSAGE ID--*/
		packageBuf=packageBuf+"000002191";
		offset=offset+"000002191".length();
		/*--域个数--*/
		String securityStrategy=fldPack.printCStyle(3,9);
		packageBuf=packageBuf+securityStrategy;
		offset=offset+3;
		/*--密钥模型部分--*/
		/*方案ID*/
		String tmpBuf=
			fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID,
			designID,designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf=packageBuf+tmpBuf;
		offset=offset+ tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		/*密钥模型节点*/
		tmpBuf=
			fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID,
			nodeID,nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf=packageBuf+tmpBuf;
		offset=offset+ tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		/*密钥模型标识*/
		tmpBuf=
			fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID,
			keyModelID,keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf=packageBuf+tmpBuf;
		offset=offset+ tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		/*密钥索引*/
		tmpBuf=
			fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex,
			keyIndex,keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf=packageBuf+tmpBuf;
		offset=offset+ tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		/*方案ID*/
		tmpBuf=
			fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID01,
			designID01,designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf=packageBuf+tmpBuf;
		offset=offset+ tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		/*密钥模型节点*/
		tmpBuf=
			fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID01,
			nodeID01,nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf=packageBuf+tmpBuf;
		offset=offset+ tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		/*密钥模型标识*/
		tmpBuf=
			fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID01,
			keyModelID01,keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf=packageBuf+tmpBuf;
		offset=offset+ tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		/*密钥索引*/
		tmpBuf=
			fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex01,
			keyIndex01,keyIndex01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf=packageBuf+tmpBuf;
		offset=offset+ tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		/*加密算法*/
		strEncMode=fldPack.printCStyle(1,encMode);
		tmpBuf=
			fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagEncMode,
			strEncMode,strEncMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf=packageBuf+tmpBuf;
		offset=offset+ tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		/*--MSG FLD END--*/
		
		/*--SEND MSG TO HSM---*/
		HisuCommWithHsm comm = null;

		if (loadConfigType == 1) {
			comm = new HisuCommWithHsm(resourceBundle);
		} else if (loadConfigType == 2) {

			comm = new HisuCommWithHsm(serverIP, serverPort, hsmMsgLen,
					timeOut, connNum, connType);

		} else if (loadConfigType == 3) {

			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray,
					ipArray.length, timeOut, connNum, connType);
		} else { // 配置文件
			comm = new HisuCommWithHsm(confFile);

		}



		// 将String转换byte[]
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0,
				packageBuf.getBytes("GBK").length);

		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,
				bitPackageBuf.length);

		/*--Parse returned package--*/
		if (ret.getRetCode() > 0) {
			// The value read under conPackFldTagKeyValueByKey is stored as keyValueByKEK in the
			// result.
			String keyValue=
				fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(),
						HisuServiceFldTagDef.conPackFldTagKeyValueByKey);
			result.setKeyValueByKEK(keyValue);
			String checkValue=
				fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(),
						HisuServiceFldTagDef.conPackFldTagCheckValue);
			result.setCheckValue(checkValue);
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());


		return result;
	}
	
}
