package cn.landaria.connPool.api.tssc;

import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuLog;
import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.HisuServiceFldTagDef;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.socket.HisuCommWithHsm;
import java.util.ResourceBundle;

/**
 * Builds field-tagged request messages for the HSM service, sends each one over a new
 * HisuCommWithHsm, and copies the reply fields into a HisuTSSCSignAPIResult.
 */
public class HisuTSSCSignAPI {
	private static HisuLog logger = new HisuLog("HisuTSSCSignAPI");
	
	//配置文件名
	private String confFile;
	
	//加载到的配置资源
	private ResourceBundle resourceBundle;
	
	private String appID;
	
	/**
	 * Picks which HisuCommWithHsm constructor each call uses. Any value other than 1, 2 or 3,
	 * including the default 0, falls back to confFile.
	 */
	private int loadConfigType = 0 ;  //0：从conf文件加载  1：从resourceBundle加载  2：从指定参数加载  3：从多个地址数组加载
	private String ip;
	private int port; 
	private int connTimeOut;
	private int hsmMsgLen; 
	/**
	 * connNum and connType are passed on only when loadConfigType is 2 or 3.
	 */
	private int connNum = 10; 
	private int connType = 1;
	
	/**
	 * Used only when loadConfigType is 3. ipArray.length is passed as the address count, so
	 * ipArray must not be null in that mode.
	 */
	private String[] ipArray; 	
	private int[] portArray;
	private int[] hsmMsgLenArray; 
	
	/***
	 * 通过擎天卡的序列号或序列号主题名称来下载终端密钥(签名公钥)和终端密钥证书
	 * @param SN 擎天卡的序列号或序列号主题名称
	 * @return HisuTSSCSignAPIResult
	 * @throws Exception
	 */
	public HisuTSSCSignAPIResult downloadPKandCertificateBySN(String SN) throws Exception { 
		HisuTSSCSignAPIResult result = new HisuTSSCSignAPIResult();
		
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		
		// Both download methods send the same service code 000090121. This value, "2" here and "3"
		// in the PKCS7 method, is what tells the two requests apart.
		String nameType = "2";
				 
		//建立业务报文
		String packageBuf = new String();
		 
		int offset = 0;
		 
		packageBuf = packageBuf + appID ; //appID
		// appID must be non-null. The concatenation above would accept null, but this call would
		// throw.
		offset = offset + appID.length();
		
		packageBuf = packageBuf + "000090121" ; //业务码
		offset = offset + 9;
		
		// The second argument is the number of fields that follow. It must match the putFldIntoStr
		// calls below (SN and nameType here), so change it whenever a field is added or removed.
		packageBuf = packageBuf + fldPack.printCStyle(  3, 2 ); //域值数量
		offset = offset + 3;
		
		//SN域属性
		String tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.confPackFldTagSN, SN, SN.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf ; //SN值
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
				
		//nameType域属性
		tmpBuf = fldPack.putFldIntoStr( "nameType", nameType, nameType.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf ; //域值
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		 		 
		//调用HSM服务 
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf , 0, packageBuf.getBytes("GBK").length);
		
		HisuCommWithHsm comm = null;
		
		// A new HisuCommWithHsm is built on every call from whichever source loadConfigType
		// selects.
		if(loadConfigType==1){
			//通信 
			comm = new HisuCommWithHsm( resourceBundle );
		} else if(loadConfigType==2){
			//通信 
			comm = new HisuCommWithHsm( ip, port, hsmMsgLen, connTimeOut, connNum, connType );
		} else if(loadConfigType==3){
			//通信 
			comm = new HisuCommWithHsm( ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum, connType );
		} else {
			//通信 
			comm = new HisuCommWithHsm( confFile );
		}
		
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);	
		// A positive return code means a reply arrived. It is also passed as the reply length when
		// reading fields. Zero or negative skips parsing, so the result carries only the error
		// code and message.
		if (ret.getRetCode()>0) {
			//解析返回报文
			try {
				// Optional reply field. If it is absent, the failure is only logged and the result
				// simply lacks this property.
				String cerData = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), "cerData"); 
				result.setProperties("cerData", cerData);
			} catch(Exception e) {
				logger.info("没有返回该域");
			}
			
			// PK is not wrapped in a try, so a missing PK throws out of the method and the fields
			// already read are lost.
			String PK = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), "PK"); 
			result.setProperties("PK", PK);  
			
			try {
				String dn = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.confPackFldTagDN);
				result.setProperties("DN", dn);
			} catch (Exception e) {
				logger.info("没有返回该域");
			}
			
			try {
				String sn = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.confPackFldTagSN);
				result.setProperties("SN", sn);
			}  catch (Exception e) {
				logger.info("没有返回该域");
			}
			
			try {
				String issuerName = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), "issuerName");
				result.setProperties("issuerName", issuerName);
			}  catch (Exception e) {
				logger.info("没有返回该域");
			}
			
			try {
				String activeDate = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), "activeDate");
				result.setProperties("activeDate", activeDate);
			}  catch (Exception e) {
				logger.info("没有返回该域");
			}
			
			try {
				String expiryDate = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), "expiryDate");
				result.setProperties("expiryDate", expiryDate);
			}  catch (Exception e) {
				logger.info("没有返回该域");
			}
			
			// keyAlg is required just like PK: if it is missing, the method throws.
			String keyAlg = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), "keyAlg"); 
			result.setProperties("keyAlg", keyAlg); 			 
			
		}
		// This is set even on success, so a positive errCode is the reply's return code, not a
		// failure. Callers must test for > 0.
		result.setErrCode(ret.getRetCode()); 
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
	} 
	
	/***
	 * 通过擎天卡的PKCS7证书来下载终端密钥(签名公钥)和终端密钥证书
	 * @param P7 PKCS7证书数据
	 * @return HisuTSSCSignAPIResult
	 * @throws Exception
	 */
	public HisuTSSCSignAPIResult downloadPKandCertificateByP7(String P7) throws Exception { 
		HisuTSSCSignAPIResult result = new HisuTSSCSignAPIResult();
		
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		
		// "3" marks the lookup as PKCS7-based, as opposed to "2" for the serial-number lookup that
		// uses the same service code.
		String nameType = "3";
				 
		//建立业务报文
		String packageBuf = new String();
		 
		int offset = 0;
		 
		packageBuf = packageBuf + appID ; //appID
		offset = offset + appID.length();
		
		packageBuf = packageBuf + "000090121" ; //业务码
		offset = offset + 9;
		
		packageBuf = packageBuf + fldPack.printCStyle(3, 2 ); //域值数量
		offset = offset + 3;
		
		//PKCS7域属性
		String tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagPKCS7Msg, P7, P7.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf ; //PKCS7值
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
				
		//nameType域属性
		tmpBuf = fldPack.putFldIntoStr( "nameType", nameType, nameType.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf ; //域值
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		 		 
		//调用HSM服务 
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf , 0, packageBuf.getBytes("GBK").length);
		
		HisuCommWithHsm comm = null;
		
		if(loadConfigType==1){
			//通信 
			comm = new HisuCommWithHsm( resourceBundle );
		} else if(loadConfigType==2){
			//通信 
			comm = new HisuCommWithHsm( ip, port, hsmMsgLen, connTimeOut, connNum, connType );
		} else if(loadConfigType==3){
			//通信 
			comm = new HisuCommWithHsm( ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum, connType );
		} else {
			//通信 
			comm = new HisuCommWithHsm( confFile );
		}
		
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);	
		if (ret.getRetCode()>0) {
			//解析返回报文 
			try {
				String cerData = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), "cerData");
				result.setProperties("cerData", cerData);
			} catch (Exception e) {
				logger.info("没有返回该域");
			}
			
			// Required field: if it is absent, the method throws instead of logging.
			String PK = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), "PK"); 
			result.setProperties("PK", PK);  
			
			try {
				String dn = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.confPackFldTagDN);
				result.setProperties("DN", dn);
			} catch (Exception e) {
				logger.info("没有返回该域");
			}
			
			try {
				String sn = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.confPackFldTagSN);
				result.setProperties("SN", sn);
			} catch (Exception e) {
				logger.info("没有返回该域");
			}
			
			try {
				String issuerName = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), "issuerName");
				result.setProperties("issuerName", issuerName);
			} catch (Exception e) {
				logger.info("没有返回该域");
			}
			
			try {
				String activeDate = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), "activeDate");
				result.setProperties("activeDate", activeDate);
			} catch (Exception e) {
				logger.info("没有返回该域");
			}
			
			try {
				String expiryDate = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), "expiryDate");
				result.setProperties("expiryDate", expiryDate);
			} catch (Exception e) {
				logger.info("没有返回该域");
			}
			
			String keyAlg = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), "keyAlg"); 
			result.setProperties("keyAlg", keyAlg); 			 
		}
		
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
	} 
	  
	
	/***
	 * 使用公钥数据加密数据
	 * @param designID 项目设计者ID  
	 * @param nodeID 节点ID
	 * @param keyModelID 密钥组件ID
	 * @param keyIndex 密钥索引
	 * @param indataType 明文类型
	 * @param plainText 明文数据
	 * @param outdataType 密文类型
	 * @return HisuTSSCSignAPIResult
	 * @throws Exception
	 */
	public HisuTSSCSignAPIResult encryptDataByPK(String designID, String nodeID, String keyModelID, int keyIndex, int indataType, String plainText, int outdataType) throws Exception {
		HisuTSSCSignAPIResult result = new HisuTSSCSignAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		
		// The ints are sent as decimal text, so their field lengths are digit counts. For example,
		// keyIndex 12 becomes "12" with length 2, and -1 becomes "-1" with length 2.
		String keyIndex1 = String.valueOf(keyIndex);
		String indataType1 = String.valueOf(indataType);
		String outdataType1 = String.valueOf(outdataType);
		
		//建立业务报文
		String packageBuf = new String();
		 
		int offset = 0;
		 
		packageBuf = packageBuf + appID ; //appID
		offset = offset + appID.length();
		
		// The encrypt and decrypt requests have the same seven-field layout. Only this service
		// code (000014071 here, 000014081 for decrypt) selects the operation.
		packageBuf = packageBuf + "000014071" ; //业务码
		offset = offset + 9;
		
		// Seven fields follow: designID, nodeID, keyModelID, keyIndex, indataType, plainText,
		// outdataType. Keep this count equal to that list.
		packageBuf = packageBuf + fldPack.printCStyle(3, 7 ); //域值数量
		offset = offset + 3;
		
		//DesignID域属性
		String tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf ; //值
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//nodeID域属性
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf ; //值
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//keyModelID域属性
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf ; //值
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//keyIndex域属性
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagKeyIndex, keyIndex1, keyIndex1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf ; //值
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//indataType域属性
		tmpBuf = fldPack.putFldIntoStr( "indataType", indataType1, indataType1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf ; //值
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//plainText域属性
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagPlainText, plainText, plainText.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf ; //值
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//outdataType域属性
		tmpBuf = fldPack.putFldIntoStr( "outdataType", outdataType1, outdataType1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf ; //值
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//调用HSM服务 
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf , 0, packageBuf.getBytes("GBK").length);
		
		HisuCommWithHsm comm = null;
		
		if(loadConfigType==1){
			//通信 
			comm = new HisuCommWithHsm( resourceBundle );
		} else if(loadConfigType==2){
			//通信 
			comm = new HisuCommWithHsm( ip, port, hsmMsgLen, connTimeOut, connNum, connType );
		} else if(loadConfigType==3){
			//通信 
			comm = new HisuCommWithHsm( ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum, connType );
		} else {
			//通信 
			comm = new HisuCommWithHsm( confFile );
		}
		
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		
		if (ret.getRetCode()>0) {
			//解析返回报文
			String cipherText = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagCipherText); 
			result.setCipherText(cipherText);
		}
		
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
	}
	
	/***
	 * 使用私钥数据解密密文
	 * @param designID 项目设计者ID  
	 * @param nodeID 节点ID
	 * @param keyModelID 密钥组件ID
	 * @param keyIndex 密钥索引
	 * @param indataType 密文类型
	 * @param cipherText 密文数据
	 * @param outdataType 明文类型
	 * @return HisuTSSCSignAPIResult
	 * @throws Exception
	 */
	public HisuTSSCSignAPIResult decryptDataByVK(String designID, String nodeID, String keyModelID, int keyIndex, int indataType, String cipherText, int outdataType) throws Exception {
		HisuTSSCSignAPIResult result = new HisuTSSCSignAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		
		String keyIndex1 = String.valueOf(keyIndex);
		String indataType1 = String.valueOf(indataType);
		String outdataType1 = String.valueOf(outdataType);
		
		//建立业务报文
		String packageBuf = new String();
		 
		int offset = 0;
		 
		packageBuf = packageBuf + appID ; //appID
		offset = offset + appID.length();
		
		packageBuf = packageBuf + "000014081" ; //业务码
		offset = offset + 9;
		
		// Seven fields follow, in the same order as in encrypt, with cipherText where plainText
		// was.
		packageBuf = packageBuf + fldPack.printCStyle(3, 7 ); //域值数量
		offset = offset + 3;
		
		String tmpBuf;
		
		//DesignID域属性
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf ; //值
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//nodeID域属性
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf ; //值
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//keyModelID域属性
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf ; //值
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//keyIndex域属性
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagKeyIndex, keyIndex1, keyIndex1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf ; //值
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//indataType域属性
		tmpBuf = fldPack.putFldIntoStr( "indataType", indataType1, indataType1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf ; //值
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//cipherText域属性
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagCipherText, cipherText, cipherText.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf ; //值
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//outdataType域属性
		tmpBuf = fldPack.putFldIntoStr( "outdataType", outdataType1, outdataType1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf ; //值
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//调用HSM服务 
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf , 0, packageBuf.getBytes("GBK").length);
		
		HisuCommWithHsm comm = null;
		
		if(loadConfigType==1){
			//通信 
			comm = new HisuCommWithHsm( resourceBundle );
		} else if(loadConfigType==2){
			//通信 
			comm = new HisuCommWithHsm( ip, port, hsmMsgLen, connTimeOut, connNum, connType );
		} else if(loadConfigType==3){
			//通信 
			comm = new HisuCommWithHsm( ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum, connType );
		} else {
			//通信 
			comm = new HisuCommWithHsm( confFile );
		}
		
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		
		if (ret.getRetCode()>0) {
			// A successful reply with no clear-text field throws here.
			String clearText = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagClearText); 
			result.setClearText(clearText);
		}
		
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
	} 
	
}
