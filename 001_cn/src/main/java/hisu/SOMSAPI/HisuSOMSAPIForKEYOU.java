/*
 * Builds card personalization output and encrypts data by handing each cryptographic step to
 * HisuSOMSAPIForDP, which every public method creates afresh from the server address, port,
 * timeout and application ID held in the public fields. UnionReqSecuFileFromKMS reads name=value
 * fields from semicolon-separated and pipe-separated strings. It then requests derived keys, an
 * exported key, an issuer certificate, an RSA key pair and per-record certificates with static
 * data, and writes them as name=value lines to a file. The two other methods split a dotted key
 * name into three parts and forward a single encrypt or re-encrypt request. Each result comes back
 * in HisuSOMSAPIResultForDP, where a negative error code marks failure, and main runs the three
 * methods once in that order against sample data and prints timing.
 */
package hisu.SOMSAPI;

import java.io.FileWriter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import cn.landaria.connPool.commons.HisuStrFunGrp;

public class HisuSOMSAPIForKEYOU {

	/**
	 * Connection settings copied into each HisuSOMSAPIForDP at call time; because the fields are
	 * public and read on every call, changing them affects only later calls.
	 */
	public String serverIP;
	public int serverPort;
	public int timeOut;
	public String appID;
	
	/**
	 * Commons Logging logger keyed by a fixed string rather than the class; error lines name the
	 * failing field or API, debug lines print the returned values.
	 */
	private static Log logger = LogFactory.getLog("HisuSOMSAPIForKEYOU.java");
	
	/**
	 * Stores the arguments as given with no checks; no server contact happens until a method runs.
	 */
	public HisuSOMSAPIForKEYOU(String ip, int port, int timeOutTmp, String appIDTmp)
	{
		serverIP = ip;
		serverPort = port;
		timeOut = timeOutTmp;
		appID = appIDTmp;
	}
	
	/**
	 * Returns 0 after writing the file. A missing field returns the parameter error code, a null
	 * API result returns the return-null code, and a negative API code is returned as is. Every
	 * failure returns before the file is opened, so a file is written only when all steps succeed.
	 * Lookups on the two key-owner strings use ';' as separator, lookups on ICCData use '|'.
	 */
	public int UnionReqSecuFileFromKMS(String keyDesignID, String keyOwnerModelID, String version,
			String kekKeyOwner,String icAppKeyOwner,String operationID,String ICCData, int lenOfICCData,
			String fileName) throws Exception 
			{
		String designID = "";
		String somsNodeID = "";
		String dpNodeID = "";
		String acKeyModelID = "";
		String acIndex = "";
		String encKeyModelID = "";
		String encIndex = "";
		String macKeyModelID = "";
		String macIndex = "";
		String kmuKeyModelID = "";
		String kmuIndex = "";
		String kekKeyModelID = "";
		String kekIndex = "";
		String bankCertModelID = "";
		String bankCertIndex = "";
		// Fixed key model ID used for both the RSA key-pair request and the certificate requests,
		// not taken from any argument.
		String iccKeyModelID = "icc";
		String UDKGene = "";
		String lengthOfRSA = "";
		String iccPAN = "";
		String PKByDER = "";
		String ICCFormat = "";
		String ICCExpires = "";
		String dataVerificationCode = "";
		String x93 = "";
		String resultStr = "";
		
		// The same design ID is passed in both design positions of every API call below.
		designID = keyDesignID;
		
		// A null lookup result counts as a missing field. All five model IDs (three derived keys,
		// the exported key and the issuer certificate) come from icAppKeyOwner; with the sample in
		// main, MDK_AC yields MDK-Ac-Seed.
		if( (acKeyModelID = HisuStrFunGrp.readFldValueFromSpecFldName(icAppKeyOwner, "MDK_AC", ";")) == null)
		{
			logger.error("从字符串[" + icAppKeyOwner + "]中读取域+["+"MDK_AC"+"]出错！！");
			return HisuErrCodeDef.hisuErrCodeSOMSAPIParameter;
		}		
		if( (encKeyModelID = HisuStrFunGrp.readFldValueFromSpecFldName(icAppKeyOwner, "MDK_ENC", ";")) == null)
		{
			logger.error("从字符串[" + icAppKeyOwner + "]中读取域+["+"MDK_ENC"+"]出错！！");
			return HisuErrCodeDef.hisuErrCodeSOMSAPIParameter;
		}
		if( (macKeyModelID = HisuStrFunGrp.readFldValueFromSpecFldName(icAppKeyOwner,"MDK_MAC", ";")) == null)
		{
			logger.error("从字符串[" + icAppKeyOwner + "]中读取域+["+"MDK_MAC"+"]出错！！");
			return HisuErrCodeDef.hisuErrCodeSOMSAPIParameter;
		}
		if( (kmuKeyModelID = HisuStrFunGrp.readFldValueFromSpecFldName(icAppKeyOwner,"KMU", ";")) == null)
		{
			logger.error("从字符串[" + icAppKeyOwner + "]中读取域+["+"KMU"+"]出错！！");
			return HisuErrCodeDef.hisuErrCodeSOMSAPIParameter;
		}
		
		if( (bankCertModelID = HisuStrFunGrp.readFldValueFromSpecFldName(icAppKeyOwner,"HoldBank", ";")) == null)
		{
			logger.error("从字符串[" + icAppKeyOwner + "]中读取域+["+"HoldBank"+"]出错！！");
			return HisuErrCodeDef.hisuErrCodeSOMSAPIParameter;
		}
		
		
		// kekKeyOwner is used directly as the model of the key that protects every exported key,
		// paired with version as its index.
		kekKeyModelID = kekKeyOwner;
		
		// NODEID is passed beside the key being requested and NODEID01 beside the KEK; the sample
		// value NODEID=KMS;NODEID01=DP; gives KMS and DP.
		if( (somsNodeID =  HisuStrFunGrp.readFldValueFromSpecFldName(keyOwnerModelID,"NODEID", ";")) == null)
		{
			logger.error("从字符串[" + keyOwnerModelID + "]中读取域+["+"NODEID"+"]出错！！");
			return HisuErrCodeDef.hisuErrCodeSOMSAPIParameter;
		}
		
		
		if( (dpNodeID = HisuStrFunGrp.readFldValueFromSpecFldName(keyOwnerModelID,"NODEID01", ";")) == null)
		{
			logger.error("从字符串[" + keyOwnerModelID + "]中读取域+["+"NODEID01"+"]出错！！");
			return HisuErrCodeDef.hisuErrCodeSOMSAPIParameter;
		}
		
		
		// One version string serves as index for every key, the KEK and the issuer certificate, so
		// all of them must exist at that version.
		acIndex = version;
		
		encIndex = version;
		
		macIndex = version;
		
		kmuIndex = version;
		
		
		kekIndex = version;
		
		
		bankCertIndex = version;
		
		
		// One API object serves all steps. retObj is reassigned by each call, so anything needed
		// later has to be copied out before the next call.
		HisuSOMSAPIForDP apiObj = new HisuSOMSAPIForDP(serverIP,serverPort,timeOut,appID);
		
		HisuSOMSAPIResultForDP retObj = new HisuSOMSAPIResultForDP();
		
		// EF04, EF06 and EF08 in ICCData are the derivation inputs for the three derived keys, and
		// each result line is written under the same tag as its input.
		if( (UDKGene = HisuStrFunGrp.readFldValueFromSpecFldName(ICCData,"EF04", "|")) ==null)
		{
			logger.error("从字符串[" + ICCData + "]中读取域+["+"EF04"+"]出错！！");
			return HisuErrCodeDef.hisuErrCodeSOMSAPIParameter;
		}
		
		if( (retObj = apiObj.HisuGenICCUDKs(designID, somsNodeID, acKeyModelID, acIndex,
						designID, dpNodeID, kekKeyModelID, kekIndex, UDKGene,0)) == null)
		{
			logger.error("调用API [HisuGenICCUDKs]申请[UDK-AC]出错！！");
			return HisuErrCodeDef.hisuErrCodeSOMSAPIReturnNull;
		}
		if( retObj.GetErrCode() < 0)
		{
			logger.error("调用API [HisuGenICCUDKs]申请[UDK-AC]出错！！错误码 = ["+retObj.GetErrCode()+"]");
			return retObj.GetErrCode();
		}
		// The key under KEK and its check value are concatenated with no separator between them.
		resultStr += "EF04=" + retObj.GetKeyValueByKEK() + retObj.GetCheckValue()+ "\n";
		logger.debug("UDK-AC = ["+retObj.GetKeyValueByKEK()+"]");
		logger.debug("UDK-AC CK = ["+retObj.GetCheckValue()+"]");
		
		//ENC
		if( (UDKGene = HisuStrFunGrp.readFldValueFromSpecFldName(ICCData,"EF06", "|")) ==null)
		{
			logger.error("从字符串[" + ICCData + "]中读取域+["+"EF06"+"]出错！！");
			return HisuErrCodeDef.hisuErrCodeSOMSAPIParameter;
		}
		
		if( (retObj = apiObj.HisuGenICCUDKs(designID, somsNodeID, encKeyModelID, encIndex,
						designID, dpNodeID, kekKeyModelID, kekIndex, UDKGene,0)) == null)
		{
			logger.error("调用API [HisuGenICCUDKs]申请[UDK-ENC]出错！！");
			return HisuErrCodeDef.hisuErrCodeSOMSAPIReturnNull;
		}
		if( retObj.GetErrCode() < 0)
		{
			logger.error("调用API [HisuGenICCUDKs]申请[UDK-ENC]出错！！错误码 = ["+retObj.GetErrCode()+"]");
			return retObj.GetErrCode();
		}
		resultStr += "EF06=" + retObj.GetKeyValueByKEK() + retObj.GetCheckValue()+ "\n";
		logger.debug("UDK-ENC = ["+retObj.GetKeyValueByKEK()+"]");
		logger.debug("UDK-ENC CK = ["+retObj.GetCheckValue()+"]");
		//MAC
		if( (UDKGene = HisuStrFunGrp.readFldValueFromSpecFldName(ICCData,"EF08", "|")) ==null)
		{
			logger.error("从字符串[" + ICCData + "]中读取域+["+"EF08"+"]出错！！");
			return HisuErrCodeDef.hisuErrCodeSOMSAPIParameter;
		}
		if( (retObj = apiObj.HisuGenICCUDKs(designID, somsNodeID, macKeyModelID, macIndex,
						designID, dpNodeID, kekKeyModelID, kekIndex, UDKGene,0)) == null)
		{
			logger.error("调用API [HisuGenICCUDKs]申请[UDK-MAC]出错！！");
			return HisuErrCodeDef.hisuErrCodeSOMSAPIReturnNull;
		}
		if( retObj.GetErrCode() < 0)
		{
			logger.error("调用API [HisuGenICCUDKs]申请[UDK-MAC]出错！！错误码 = ["+retObj.GetErrCode()+"]");
			return retObj.GetErrCode();
		}
		resultStr += "EF08=" + retObj.GetKeyValueByKEK() + retObj.GetCheckValue()+ "\n";
		logger.debug("UDK-MAC = ["+retObj.GetKeyValueByKEK()+"]");
		logger.debug("UDK-MAC CK = ["+retObj.GetCheckValue()+"]");
		
		//KMU
		if( (retObj = apiObj.HisuExpKMU(designID, somsNodeID, kmuKeyModelID, kmuIndex,
					 designID, dpNodeID, kekKeyModelID, kekIndex, 0)) == null)
		{
			logger.error("调用API [HisuExpKMU]申请[KMU]出错！！");
			return HisuErrCodeDef.hisuErrCodeSOMSAPIReturnNull;
		}
		if( retObj.GetErrCode() < 0)
		{
			logger.error("调用API [HisuExpKMU]申请[KMU]出错！！错误码 = ["+retObj.GetErrCode()+"]");
			return retObj.GetErrCode();
		}
		resultStr += "EF10=" + retObj.GetKeyValueByKEK() + retObj.GetCheckValue()+ "\n";
		logger.debug("KMU = ["+retObj.GetKeyValueByKEK()+"]");
		logger.debug("KMU CK = ["+retObj.GetCheckValue()+"]");
				
		//Certificate
		if( (retObj = apiObj.HisuGetIssueBankCertification(designID, somsNodeID, bankCertModelID, bankCertIndex)) == null)
		{
			logger.error("调用API [HisuGetIssueBankCertification]申请[发卡行证书]出错！！");
			return HisuErrCodeDef.hisuErrCodeSOMSAPIReturnNull;
		}
		if( retObj.GetErrCode() < 0)
		{
			logger.error("调用API [HisuGetIssueBankCertification]申请[发卡行证书]出错！！错误码 = ["+retObj.GetErrCode()+"]");
			return retObj.GetErrCode();
		}
		resultStr += "8F=" + retObj.GetIndexOfCFCAVK()+ "\n";
		resultStr += "92=" + retObj.GetRemainPK()+ "\n";
		resultStr += "90=" + retObj.GetCertData()+ "\n";
		resultStr += "9F32=" + retObj.GetExponentOfPK()+ "\n";
		logger.debug("certData = ["+retObj.GetCertData()+"]");
		logger.debug("indexOfCFCAVK = ["+retObj.GetIndexOfCFCAVK()+"]");
		logger.debug("exponentOfPK = ["+retObj.GetExponentOfPK()+"]");
		logger.debug("remainPK = ["+retObj.GetRemainPK()+"]");
	
		//发卡-RSA密钥对		
		if( (lengthOfRSA = HisuStrFunGrp.readFldValueFromSpecFldName(ICCData, "lengthOfRSA", "|")) == null)
		{
			logger.error("从字符串[" + ICCData + "]中读取域+["+"lengthOfRSA"+"]出错！！");
			return HisuErrCodeDef.hisuErrCodeSOMSAPIParameter;
		}
		if( (retObj = apiObj.HisuGenICCRSA(designID, iccKeyModelID, lengthOfRSA,
				designID, dpNodeID, kekKeyModelID, kekIndex, 0)) == null)
		{
			logger.error("调用API [HisuGenICCRSA]申请[IC卡RSA对]出错！！");
			return HisuErrCodeDef.hisuErrCodeSOMSAPIReturnNull;
		}
		if( retObj.GetErrCode() < 0)
		{
			logger.error("调用API [HisuGenICCRSA]申请[IC卡RSA对]出错！！错误码 = ["+retObj.GetErrCode()+"]");
			return retObj.GetErrCode();
		}
		// The public exponent goes to 9F47, and the private components go to EF11 through EF16 in
		// the order D, P, Q, Dmp1, Dmq1, Iqmp.
		resultStr += "9F47=" + retObj.GetExponentOfPK()+ "\n";
		
		resultStr += "EF11=" + retObj.GetDOfVK() + "\n";
		resultStr += "EF12=" + retObj.GetPOfVK()+ "\n";
		resultStr += "EF13=" + retObj.GetQOfVK()+ "\n";
		resultStr += "EF14=" + retObj.GetDmp1OfVK()+ "\n";
		resultStr += "EF15=" + retObj.GetDmq1OfVK()+ "\n";
		resultStr += "EF16=" + retObj.GetIqmpOfVK()+ "\n";
		logger.debug("PKByDER = ["+retObj.GetPKByDER()+"]");
		logger.debug("exponentOfPK = ["+retObj.GetExponentOfPK()+"]");
		// Kept because the certificate loop needs this public key after retObj has been
		// overwritten, so the RSA step must come before that loop.
		PKByDER = retObj.GetPKByDER();
		
		if( (iccPAN = HisuStrFunGrp.readFldValueFromSpecFldName(ICCData, "iccPAN", "|")) == null)
		{
			logger.error("从字符串[" + ICCData + "]中读取域+["+"iccPAN"+"]出错！！");
			return HisuErrCodeDef.hisuErrCodeSOMSAPIParameter;
		}
		
		//发卡-IC卡证书和静态签名数据		
		for(int i = 1;i < 4;i++)
		{
			x93 = "";

			ICCFormat = "";

			ICCExpires = "";

			dataVerificationCode = "";

			if( (x93 = HisuStrFunGrp.readFldValueFromSpecFldName(ICCData, "93"+HisuStrFunGrp.paddingInt(2, i), "|")) == null)
			{
				if( 3 == i)
					continue;
				logger.error("从字符串[" + ICCData + "]中读取域+["+"93"+HisuStrFunGrp.paddingInt(2, i)+"]出错！！");
				return HisuErrCodeDef.hisuErrCodeSOMSAPIParameter;
			}
			
			if( (ICCFormat = HisuStrFunGrp.readFldValueFromSpecFldName(ICCData, "ICCFormat"+HisuStrFunGrp.paddingInt(2, i), "|")) == null)
			{
				logger.error("从字符串[" + ICCData + "]中读取域+["+"ICCFormat"+HisuStrFunGrp.paddingInt(2, i)+"]出错！！");
				return HisuErrCodeDef.hisuErrCodeSOMSAPIParameter;
			}
			
			if( (ICCExpires = HisuStrFunGrp.readFldValueFromSpecFldName(ICCData, "ICCExpires"+HisuStrFunGrp.paddingInt(2, i), "|")) == null)
			{
				logger.error("从字符串[" + ICCData + "]中读取域+["+"ICCExpires"+HisuStrFunGrp.paddingInt(2, i)+"]出错！！");
				return HisuErrCodeDef.hisuErrCodeSOMSAPIParameter;
			}
			
			if( (dataVerificationCode =HisuStrFunGrp.readFldValueFromSpecFldName(ICCData, "dataVerificationCode"+HisuStrFunGrp.paddingInt(2, i), "|")) == null)
			{
				logger.error("从字符串[" + ICCData + "]中读取域+["+"dataVerificationCode"+HisuStrFunGrp.paddingInt(2, i)+"]出错！！");
				return HisuErrCodeDef.hisuErrCodeSOMSAPIParameter;
			}
			
			
			// Each record uses the issuer certificate key at the shared version and is bound to
			// the card PAN and to the public key kept from the RSA step.
			if( (retObj = apiObj.HisuGenICCCertAndStaticData(designID, somsNodeID, bankCertModelID, bankCertIndex,
							designID, iccKeyModelID, iccPAN, PKByDER, x93, ICCFormat,
							ICCExpires, dataVerificationCode)) == null)
			{
				logger.error("调用API [HisuGenICCCertAndStaticData]申请[IC卡证书和静态签名数据]出错！！");
				return HisuErrCodeDef.hisuErrCodeSOMSAPIReturnNull;
			}
			if( retObj.GetErrCode() < 0)
			{
				logger.error("调用API [HisuGenICCCertAndStaticData]申请[IC卡证书和静态签名数据]出错！！错误码 = ["+retObj.GetErrCode()+"]");
				return retObj.GetErrCode();
			}
			// Signed static data goes to 93NN and the card certificate to 9F46NN, e.g. 9301 and
			// 9F4601 for the first record.
			resultStr += "93" +HisuStrFunGrp.paddingInt(2, i) + "=" + retObj.GetStaticDataByVK()+ "\n";
			
			resultStr += "9F46" + HisuStrFunGrp.paddingInt(2, i) + "=" + retObj.GetCertData()+ "\n";
			// The remainder is written once, from the first record only, as 9F48.
			if( 1== i)
			{
				resultStr += "9F48=" + retObj.GetRemainPK()+ "\n";
			}
			logger.debug("certData = ["+retObj.GetCertData()+"]");
			logger.debug("staticDataByVK = ["+retObj.GetStaticDataByVK()+"]");
			logger.debug("remainPK = ["+retObj.GetRemainPK()+"]");
		}
		// Writes all lines in the order they were added; FileWriter replaces any existing file,
		// and a write error propagates as an exception.
		FileWriter fw = new FileWriter(fileName);
		fw.write(resultStr);
		fw.close();
		return 0;
	}
	
	/**
	 * 转加密：将原始密钥加密的数据转为目标密钥加密
	 * @param oriFullKeyName 原始密钥名称
	 * @param oriKeyVersion 原始密钥版本号
	 * @param oriDataLen 原始数据长度
	 * @param oriData 原始密钥加密的数据，十六进制字符串
	 * @param oriArithmeticFlag 原始密钥算法标识
	 * @param initIV IV向量
	 * @param destFullKeyName 目标密钥名称
	 * @param destKeyVersion 目标密钥版本号
	 * @param destArithmeticFlag 目标密钥算法标识
	 * @return 返回null表示失败
	 * @throws Exception
	 */
	public String UnionConvertEncryptWithKeyVersion(String oriFullKeyName, 
			int oriKeyVersion, int oriDataLen, String oriData, String 	oriArithmeticFlag, 
			String initIV, String destFullKeyName, int destKeyVersion, String destArithmeticFlag) throws Exception
	{
		String designID = "";
		String nodeID = "";
		String keyModelID = "";
		String keyIndex = "";
		
		String designID01 = "";
		String	nodeID01 = "";
		String keyModelID01 = "";
		String keyIndex01 = "";
			
		int pos = -1;
		String newStr = "";
		
			// Splits at the first and second dots: 628888.DP.dpZEK gives design 628888, node DP
			// and model dpZEK, and anything after the second dot stays in the model ID. A name
			// with fewer than two dots makes substring throw StringIndexOutOfBoundsException,
			// which leaves through the throws clause.
			pos = oriFullKeyName.indexOf(".");
			designID = oriFullKeyName.substring(0,pos);
			newStr = oriFullKeyName.substring(1+pos);
			
			pos = newStr.indexOf(".");
			nodeID = newStr.substring(0,pos);
			keyModelID = newStr.substring(1+pos);
			// The integer version becomes the key index string, e.g. 1 becomes "1".
			keyIndex = String.valueOf(oriKeyVersion);
					
			pos = destFullKeyName.indexOf(".");
			designID01 = destFullKeyName.substring(0,pos);
			newStr = destFullKeyName.substring(1+pos);
			
			pos = newStr.indexOf(".");
			nodeID01 = newStr.substring(0,pos);
			keyModelID01 = newStr.substring(1+pos);
			keyIndex01 = String.valueOf(destKeyVersion);
			
			HisuSOMSAPIForDP apiObj = new HisuSOMSAPIForDP(serverIP,serverPort,timeOut,appID);
			
			HisuSOMSAPIResultForDP retObj = new HisuSOMSAPIResultForDP();
			
			// Both algorithm flags arrive as strings and are parsed with Integer.parseInt, so a
			// non-numeric flag throws NumberFormatException instead of returning null.
			if( (retObj = apiObj.HisuEncryptDataFromKeyAToKeyB(designID, nodeID, keyModelID, keyIndex, designID01,
					nodeID01, keyModelID01, keyIndex01, Integer.parseInt(oriArithmeticFlag), Integer.parseInt(destArithmeticFlag),
					initIV, oriData)) == null)
			{
				logger.error("调用API [HisuEncryptDataFromKeyAToKeyB]转加密出错！！");
				return null;
			}
			
			// A null API result and a negative error code both return null, so callers cannot tell
			// them apart; only the log line differs.
			if( retObj.GetErrCode() < 0)
			{
				logger.error("调用API [HisuEncryptDataFromKeyAToKeyB]转加密出错！！错误码 = ["+retObj.GetErrCode()+"]");
				return null;
			}
						
			logger.debug("cipherText = ["+retObj.GetCipherText()+"]");
			return retObj.GetCipherText();
	}
	
	/**
	 * 加密数据
	 * @param fullKeyName 密钥名称XX.XX.XX
	 * @param keyVersion 密钥版本号
	 * @param clearDataLen 明文长度
	 * @param clearData 明文数据，十六进制字符串
	 * @param initIV 初始向量
	 * @param arithmeticFlag 算法标识
	 * @return 成功，返回密文，失败返回null
	 * @throws Exception
	 */
	public String UnionEncryptDataWithKeyVersion(String fullKeyName, int keyVersion,
			int clearDataLen, String clearData, String initIV, int arithmeticFlag) throws Exception
	{

		String designID = "";
		String nodeID = "";
		String keyModelID = "";
		String keyIndex = "";
			
		int pos = -1;
		String newStr = "";
		
			// Same two-dot split as the re-encrypt method; 628888.DP.EDK gives 628888, DP and EDK,
			// with keyVersion as the index string.
			pos = fullKeyName.indexOf(".");
			designID = fullKeyName.substring(0,pos);
			newStr = fullKeyName.substring(1+pos);
			
			pos = newStr.indexOf(".");
			nodeID = newStr.substring(0,pos);
			keyModelID = newStr.substring(1+pos);
			keyIndex = String.valueOf(keyVersion);

			HisuSOMSAPIForDP apiObj = new HisuSOMSAPIForDP(serverIP,serverPort,timeOut,appID);
			
			HisuSOMSAPIResultForDP retObj = new HisuSOMSAPIResultForDP();
			
			// Here the algorithm flag is forwarded as an int, unlike the string flags of the
			// re-encrypt method.
			if( (retObj = apiObj.HisuEncryptDataBySpecKey(designID, nodeID, keyModelID, keyIndex, arithmeticFlag,
					initIV, clearData)) == null)
			{
				logger.error("调用API [HisuEncryptDataBySpecKey]加密数据出错！！");
				return null;
			}
			
			if( retObj.GetErrCode() < 0)
			{
				logger.error("调用API [HisuEncryptDataBySpecKey]加密数据出错！！错误码 = ["+retObj.GetErrCode()+"]");
				return null;
			}
						
			logger.debug("cipherText = ["+retObj.GetCipherText()+"]");
			return retObj.GetCipherText();
	}

	/**
	 * Calls the three methods once against a server chosen by the hsm.ip and hsm.port system
	 * properties, with a timeout of 5000 and application ID JAVA.
	 */
	public static void main(String[] args)
	{
		HisuSOMSAPIForKEYOU apiObj = new HisuSOMSAPIForKEYOU(System.getProperty("hsm.ip", "203.0.113.126"), Integer.getInteger("hsm.port", 18003), 5000, "JAVA");
		
		int idx = 0;
		int ret = -1;
		int sucCnt = 0;
		long t1 = 0,t2 = 0;
		
		try
		{
			t1 = System.currentTimeMillis();
			// A failed step continues to the next pass without counting a success, so sucCnt
			// counts only passes where all three calls succeeded.
			for(idx = 0;idx < 1;idx++)
			{
				String designID = "628888";
				String nodeID = "NODEID=KMS;NODEID01=DP;";
				String keyModelID = "MDK_AC=MDK-Ac-Seed;MDK_ENC=MDK-Enc-Seed;MDK_MAC=MDK-Mac-Seed;KMU=KMU;HoldBank=bankCert1408;";
				String keyIndex = "1";
				String keyModelID01 = "dpZEK";
				String testStr = "lengthOfRSA=1408|EF04=2322000000009400|EF06=2322000000009400|EF08=2322000000009400|EF10=|IssuingBankCertSN=000203|iccPAN=6223220000000094FFFF|"
						+"9301=5F24031911305A0A6223220000000094FFFF5F3401009F0702FF008E0C000000000000000002031F009F0D05D86004A8009F0E0500109800009F0F05D86804F8009F280201567C00";
				testStr +="|ICCFormat01=04|ICCExpires01=1219|dataVerificationCode01=6223|";
				testStr += "9302="+"5F24031911305A0A6223220000000094FFFF5F3401009F0702FF008E0C00000000000000005E031F009F0D05D8603CA8009F0E0500108000009F0F05D8683CF8009F280201567C00";
				testStr += "|ICCFormat02=04|ICCExpires02=1219|dataVerificationCode02=6223|";
				testStr += "9303="+"5F24031911305A0A6223220000000094FFFF5F3401009F0702FF008E0C00000000000000005E031F009F0D05D8603CA8009F0E0500108000009F0F05D8683CF8009F280201567C11";
				testStr += "|ICCFormat03=04|ICCExpires03=1219|dataVerificationCode03=6223|";
				// The thread ID in the name keeps runs on different threads from writing the same
				// file.
				String filename = "D:\\card."+String.valueOf(Thread.currentThread().getId())+".txt";
				logger.debug("filename = ["+filename+"]");
				// The argument order passes nodeID as keyOwnerModelID, keyModelID01 as the KEK
				// model and keyModelID as the key-owner list, with null for operationID.
				if((ret = apiObj.UnionReqSecuFileFromKMS(designID, nodeID, keyIndex, 
						keyModelID01,
						keyModelID, null, testStr, testStr.length(), filename)) < 0)
				{
					System.out.println("调用API [UnionReqSecuFileFromKMS]出错！！"+" ret = ["+ret+"]");
					continue;
				}
				String srcKeyName = "628888.DP.dpZEK";
				int oriKeyVersion = 1;
				String dstKeyName = "628888.GP.TK";
				int destKeyVersion = 1;
				String srcCipherText = "240E05F25FDDE7BB2304544C0E0E8B8A327228C15CE50A7D7E6E22D5E9507B6BCF5E87886CA2D6A4D6FCC15E5E244BADFB55139BA7966052B61D3B4E634E8CE6F1FBCF2A56D19BA7";
				String dstCipherText = "";
				if(( dstCipherText = apiObj.UnionConvertEncryptWithKeyVersion(srcKeyName, oriKeyVersion, srcCipherText.length(), srcCipherText, "0", null,
						dstKeyName, destKeyVersion, "0")) == null)
						{
					System.out.println("调用API [UnionConvertEncryptWithKeyVersion]出错！！");
					continue;
				}
						
				System.out.println("dstCipherText = ["+dstCipherText+"]");
				
				String keyName = "628888.DP.EDK";
				int keyVersion = 1;
				String plainText = "240E05F25FDDE7BB2304544C0E0E8B8A327228C15CE50A7D7E6E22D5E9507B6BCF5E87886CA2D6A4D6FCC15E5E244BADFB55139BA7966052B61D3B4E634E8CE6F1FBCF2A56D19BA7";
				String cipherText = "";
				if((cipherText = apiObj.UnionEncryptDataWithKeyVersion(keyName, keyVersion, plainText.length(), plainText, null, 0)) == null)
				{
					System.out.println("调用API [UnionEncryptDataWithKeyVersion]出错！！");
					continue;
				}
				
				System.out.println("cipherText = ["+cipherText+"]");
				
				sucCnt++;
			}
			t2 = System.currentTimeMillis();
			System.out.println("总时间（毫秒） = ["+(t2-t1)+"]");
			System.out.println("总次数  = ["+sucCnt+"]");
			// When sucCnt is 0 the division is done in double, so it yields Infinity or NaN
			// instead of throwing.
			System.out.println("每张卡耗时（毫秒）  = ["+(t2*1.0-t1*1.0)/sucCnt*1.0+"]");
		}
		catch(Exception e)
		{
			// Only the message is printed, so any exception ends the whole run, skipping remaining
			// passes and the timing output.
			System.out.println(e.getMessage());
		}
		
	}
}
