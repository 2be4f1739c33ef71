/*
 * Software crypto helpers that build and transform key material and cipher text as character
 * strings, and report each outcome in a fresh HisuSasResult. The PIN method validates its inputs
 * and XORs a 16-character account field with a length-prefixed, F-padded PIN field. It encrypts
 * that block under a new random key and appends the key, padded and then encrypted with the
 * caller's RSA public key. The key-generation methods return the same random key, its check value
 * and its RSA-wrapped form. The data methods encrypt or decrypt in 16-character blocks. Failures
 * return a negative errCode, and success sets errCode to the output length.
 */
package cn.landaria.connPool.api.softwareAlgorithm;

import cn.landaria.connPool.api.tssc.HisuTSSCAPI;
import cn.landaria.connPool.api.tssc.HisuTSSCAPIResult;
import cn.landaria.connPool.commons.HisuStrFunGrp;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HisuSasAPI {
	public String serverIP;
	public int serverPort;
	public int timeOut;
	public String appID; 
	
	private static Log logger = LogFactory.getLog("SasAPI.class");
	
	public HisuSasAPI(){
		
	}
	
	/**
	 * Only stores the four settings; nothing is opened or checked here.
	 */
	public HisuSasAPI(String ip,int port,int tmout,String appid){
		this.serverIP  = ip;
		this.serverPort = port;
		this.timeOut = tmout;
		this.appID = appid;
	}

	//对明文密码进行数字信封加密：随机3DES密钥加密PIN块，再使用RSA公钥加密该密钥
	public HisuSasResult HisuEncryptPinByDigitalEnvelopeTech(String plainPin, String account, String plainPK) throws Exception{
		// Each early return below leaves a distinct code from -1 to -10 with data unset, so
		// callers treat errCode >= 0 as success.
		HisuSasResult result=new HisuSasResult();
		String key="",checkValue="",pinBlock="",keyByPK="",cipherText="",xor1="",xor2="",xorRet="";
		int pos=-1;
		// Source of pad characters: substring(0, 14 - pinLength) takes 10 of them for a 4-digit
		// PIN and 2 for a 12-digit PIN.
		String F="FFFFFFFFFFFFFFFF";
		String pkcs1Data="";
		HisuRSAFunGrp pRSA=new HisuRSAFunGrp();
		
		//检查传入的密码明文长度是否合法[4~12]，
		if(!(plainPin.length()<=12 && plainPin.length()>=4)){
			logger.error("密码明文长度["+plainPin.length()+"]不是[4~12]位！！");
			result.SetErrCode(-1);
			result.SetErrMsg("密码明文长度错误");
			return result;
		}
		
		//检查密码明文是否均为数字
		if(!HisuPubStr.isNumeric(plainPin)){
			logger.error("密码明文必须为全数字！！");
			result.SetErrCode(-2);
			result.SetErrMsg("密码明文不是全数字");
			return result;
		}
		
		//检查账号长度是否合法[12~35],
		if(!(account.length()<=35 && account.length()>=12)){
			logger.error("账号长度["+account.length()+"]不是[12~35]位！！");
			result.SetErrCode(-3);
			result.SetErrMsg("账号长度错误");
			return result;
		}
		
		//检查账号是否均为数字
		if(!HisuPubStr.isNumeric(account)){
			logger.error("账号必须为全数字！！");
			result.SetErrCode(-4);
			result.SetErrMsg("账号不是全数字");
			return result;
		}
		
		//检查公钥长度
		if(plainPK.length()%8!=0){
			logger.error("公钥长度["+plainPK.length()+"]不是8的倍数！！");
			result.SetErrCode(-5);
			result.SetErrMsg("公钥长度错误");
			return result;
		}
		
		//产生随机密钥
		key=HisuDesFunGrp.genDesKeyOfSpecLen(16);
		if(key==null){
			logger.error("产生随机密钥 出错！！");
			result.SetErrCode(-6);
			result.SetErrMsg("产生随机密钥错误");
			return result;
		}
		
		//计算校验值
		checkValue=HisuDesFunGrp.DES_3("0000000000000000",key,0);
		if(checkValue==null){
			logger.error("计算校验值 出错！！");
			result.SetErrCode(-7);
			result.SetErrMsg("计算校验值错误");
			return result;
		}
		
		//异或运算
		//账号取12位非校验位左补4个0；
		if(account.length()==12){
			xor1="0000"+account;
		}else{
			pos=account.length()-13;
			xor1="0000"+account.substring(pos,pos+12);
		}
		
		//PIN长度(2位)+PIN明文，右补F至16位
		xor2=String.format("%02d%s%s",plainPin.length(),plainPin, F.substring(0, 14-plainPin.length()));
		xorRet=HisuPubStr.XorOperAscHex(xor1, xor2);
		
		//加密pinBlock
		pinBlock=HisuDesFunGrp.DES_3(xorRet, key, 0);
		if(pinBlock==null){
			logger.error("加密pinBlock出错！！");
			result.SetErrCode(-8);
			result.SetErrMsg("加密pin块 错误");
			return result;
		}
		
		//填充PKCS1数据
		pkcs1Data=HisuPubStr.FillPkcs1(key);
		if(pkcs1Data==null){
			logger.error("填充PKCS1数据出错！！");
			result.SetErrCode(-9);
			result.SetErrMsg("填充PKCS1数据错误");
			return result;
		}
		
		//使用公钥加密密钥
		keyByPK = pRSA.HisuEncryptPKCS1Data(pkcs1Data, plainPK);
		if(keyByPK==null){
			logger.error("使用公钥加密数据出错！！");
			result.SetErrCode(-10);
			result.SetErrMsg("公钥加密数据错误");
			return result;
		}
		
		// Encrypted PIN block and wrapped key are joined with no separator, so a reader needs the
		// PIN block's length to split them.
		cipherText=pinBlock+keyByPK;
		// On success errCode holds the total length of data rather than zero.
		result.SetErrCode(cipherText.length());
		result.SetErrMsg("成功");
		result.SetData(cipherText);
		
		return result;
	}
	
	//产生密钥和校验值(同样的报文多执行一次，上述密钥和校验值就会发生改变)
	public HisuSasResult HisuGenDesKeyByPKOfPKCS1(String plainPK) throws Exception{
		HisuSasResult result=new HisuSasResult();
		String key="",checkValue="",keyByPK="",cipherText="",pkcs1Data="";
		HisuRSAFunGrp pRSA = new HisuRSAFunGrp();
		
		//检查公钥长度
		if(plainPK.length()%8!=0){
			logger.error("公钥长度["+plainPK.length()+"]不是8的倍数！！");
			result.SetErrCode(-5);
			result.SetErrMsg("公钥长度错误");
			return result;
		}
		
		//产生随机密钥
		key=HisuDesFunGrp.genDesKeyOfSpecLen(16);
		if(key==null){
			logger.error("产生随机密钥 出错！！");
			result.SetErrCode(-6);
			result.SetErrMsg("产生随机密钥错误");
			return result;
		}
		//计算校验值
		checkValue=HisuDesFunGrp.DES_3("0000000000000000",key,0);
		if(checkValue==null){
			logger.error("计算校验值 出错！！");
			result.SetErrCode(-7);
			result.SetErrMsg("计算校验值错误");
			return result;
		}
		
		//填充PKCS1数据
		pkcs1Data = HisuPubStr.FillPkcs1(key);
		if(pkcs1Data==null){
			logger.error("填充PKCS1数据出错！！");
			result.SetErrCode(-9);
			result.SetErrMsg("填充PKCS1数据错误");
			return result;
		}
		
		//使用公钥加密密钥
		keyByPK = pRSA.HisuEncryptPKCS1Data(pkcs1Data, plainPK);
		if(keyByPK==null){
			logger.error("使用公钥加密数据出错！！");
			result.SetErrCode(-10);
			result.SetErrMsg("公钥加密数据错误");
			return result;
		}
		
		// The key comes back three ways: data is the check value followed by the wrapped key,
		// while keyValue and checkValue carry the plain key and its check value for later calls
		// such as the 3DES data methods.
		cipherText=checkValue+keyByPK;
		result.SetErrCode(cipherText.length());
		result.SetErrMsg("成功");
		result.SetData(cipherText);
		result.SetKeyValue(key);
		result.SetCheckValue(checkValue);
		
		return result;		
	}

	//产生密钥和校验值(同样的报文多执行一次，上述密钥和校验值就会发生改变)
		public HisuSasResult HisuGenDesKeyByPKOfPKCS15(String plainPK) throws Exception{
			// Differs from the PKCS1 variant in two ways: padding comes from FillPkcs15, and data
			// holds only the wrapped key.
			HisuSasResult result=new HisuSasResult();
			String key="",checkValue="",keyByPK="",cipherText="",pkcs1Data="";
			HisuRSAFunGrp pRSA = new HisuRSAFunGrp();
			
			//检查公钥长度
			if(plainPK.length()%8!=0){
				logger.error("公钥长度["+plainPK.length()+"]不是8的倍数！！");
				result.SetErrCode(-5);
				result.SetErrMsg("公钥长度错误");
				return result;
			}
			
			//产生随机密钥
			key=HisuDesFunGrp.genDesKeyOfSpecLen(16);
			if(key==null){
				logger.error("产生随机密钥 出错！！");
				result.SetErrCode(-6);
				result.SetErrMsg("产生随机密钥错误");
				return result;
			}
			// Logs only that a key exists; the check value is logged below, but the key itself is
			// not.
			logger.debug("随机密钥已产生");
			//计算校验值
			checkValue=HisuDesFunGrp.DES_3("0000000000000000",key,0);
			if(checkValue==null){
				logger.error("计算校验值 出错！！");
				result.SetErrCode(-7);
				result.SetErrMsg("计算校验值错误");
				return result;
			}
			logger.debug("随机密钥校验值 = ["+checkValue+"]");
			
			//填充PKCS1数据
			pkcs1Data = HisuPubStr.FillPkcs15(key);
			if(pkcs1Data==null){
				logger.error("填充PKCS1数据出错！！");
				result.SetErrCode(-9);
				result.SetErrMsg("填充PKCS1数据错误");
				return result;
			}
			
			//使用公钥加密密钥
			keyByPK = pRSA.HisuEncryptPKCS1Data(pkcs1Data, plainPK);
			if(keyByPK==null){
				logger.error("使用公钥加密数据出错！！");
				result.SetErrCode(-10);
				result.SetErrMsg("公钥加密数据错误");
				return result;
			}
			
			cipherText=keyByPK;
			result.SetErrCode(cipherText.length());
			result.SetErrMsg("成功");
			result.SetData(cipherText);
			result.SetKeyValue(key);
			result.SetCheckValue(checkValue);
			
			return result;		
		}

		
	//使用3DES对数据加密
	public HisuSasResult HisuEncryptDataByPlainDesKey(String plainKey, String plainText) throws Exception{
		HisuSasResult result = new HisuSasResult();
		String cipherText="";
		String subPlainText="";
		
		//截断进行加密
		plainText = HisuStrFunGrp.allRightZreoTo16Multiple(plainText);
		for(int i=0;i<plainText.length()/16;i++){
			subPlainText = plainText.substring(i*16, (i+1)*16);
			String subCipherText=HisuDesFunGrp.DES_3(subPlainText, plainKey, 0);
			// A failing block discards the blocks already done and returns -1.
			if(subCipherText==null){
				logger.error("加密数据 出错！！");
				result.SetErrCode(-1);
				result.SetErrMsg("加密数据错误");
				return result;
			}
			cipherText+=subCipherText;
		}
		
		result.SetErrCode(cipherText.length());
		result.SetErrMsg("成功");
		result.SetData(cipherText);
		
		return result;
	}
	
	//使用3DES对数据解密
	public HisuSasResult HisuDecryptDataByPlainDesKey(String plainKey, String cipherText) throws Exception{
		HisuSasResult result = new HisuSasResult();
		String plainText="";
		String subCipherText="";
		
		//截断进行解密
		for(int i=0;i<cipherText.length()/16;i++){
			subCipherText = cipherText.substring(i*16, (i+1)*16);
			String subPlainText=HisuDesFunGrp.DES_3(subCipherText, plainKey, 1);
			if(subPlainText==null){
				logger.error("解密数据 出错！！");
				result.SetErrCode(-1);
				result.SetErrMsg("解密数据错误");
				return result;
			}
			// Nothing is stripped from the output, so fill added before encryption stays in the
			// returned text.
			plainText+=subPlainText;
		}
		
		result.SetErrCode(plainText.length());
		result.SetErrMsg("成功");
		result.SetData(plainText);
		
		return result;
	}
	
	//MD5摘要：前缀+输入数据+固定填充
	public HisuSasResult hisuGetSZBankMd5Digest(String inputData) throws Exception{
		HisuSasResult result = new HisuSasResult();
		// Digest input is the prefix, the caller's data and the constant suffix, joined in that
		// order; changing any of the three changes the digest.
		String prefData = "9999/";
		String data = null;
		String paddingData = "_UIBSForEnterpriseDigest" +
							"200805131104some random value JKLMNOP_!#" +
							"Copyright Client Server International Inc.";
	    StringBuilder sb = new StringBuilder();
		sb.append(prefData).append(inputData).append(paddingData);
		byte[] digestBytes = null; 
		
		try { 
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			// ISO-8859-1 (8859_1) maps each char below 256 to one byte; chars outside that range
			// are replaced, so different inputs can hash the same.
			messageDigest.update(sb.toString().getBytes("8859_1"));
			digestBytes = messageDigest.digest();
			// The MD5 digest bytes are turned into text by bcdhex_to_aschex, and errCode later
			// takes that text's length.
			data = HisuStrFunGrp.bcdhex_to_aschex(digestBytes);	
        } catch (NoSuchAlgorithmException e) {
            result.SetData(null); 
        }catch (Exception e) {
        	result.SetData(null);	        	
        }
				
		result.SetErrCode(data.length());
		result.SetErrMsg("成功");
		result.SetData(data);
			
		return result;
	}
	
	/**
	 * Demo flow: wrap a fresh key with PKCS15 padding, send the wrapped key to the TSSC service
	 * through applyZMKByRSA, decrypt the returned keyValue with the plain key, then print a sample
	 * digest.
	 */
	public static void main(String[] args) throws Exception{
		HisuSasAPI testAPI = new HisuSasAPI();
		String plainPK = "B6B20B4E0CF10A4499B8A8F02AC84EEDF7D914D685B6536F7D072BB11917BF9C2CBA1A413673295686094CAE594429951665CD4A7F9BA63B135462C2BA91C080110F2B79FBBC04C564BB8926ECB4520B547CF74DD7D77ECBB9724F49E02D44F556A9C4C0C8C272CDB4BB6F2ECD3E242D809D9774F7FD1DD2C07AB87501EFD917";
		String account = "6288888888888888";
		String plainPin = "123456";
		
		HisuSasResult result = testAPI.HisuGenDesKeyByPKOfPKCS15(plainPK);
		System.out.println("PKCS15 keyByPK = ["+result.GetData()+"]");
		System.out.println("PKCS155 keyValue = ["+result.GetKeyValue()+"]");
		System.out.println("PKCS1 checkValue = ["+result.GetCheckValue()+"]");
		String plainKey = result.GetKeyValue();
		String keyByPK = result.GetData();
		
		//TSSC申请ZMK
		HisuTSSCAPI tsscObj = new HisuTSSCAPI(System.getProperty("hsm.ip", "203.0.113.10"),Integer.getInteger("hsm.port", 29106), 5, 0, 20, 1, "TASS");
		HisuTSSCAPIResult tsscRet = new HisuTSSCAPIResult();
		
		tsscRet = tsscObj.applyZMKByRSA("TSSC", "001", "rsa1024", "ATM", "ATM001", "XZMK", keyByPK);
		
		System.out.println("applyZMKByRSA keyValue = ["+tsscRet.getKeyValue()+"]");
		System.out.println("applyZMKByRSA checkValue = ["+tsscRet.getCheckValue()+"]");
		System.out.println("plainKey = ["+plainKey+"]");
		System.out.println("tsscRet.getKeyValue() = ["+tsscRet.getKeyValue()+"]");
		
		//解密
		result = testAPI.HisuDecryptDataByPlainDesKey(plainKey, tsscRet.getKeyValue());
		System.out.println("plainText = ["+result.GetData()+"]");
		
		result = testAPI.hisuGetSZBankMd5Digest("60001653063/000001aaa111");
		// Prints only on a non-negative errCode, the success convention these methods share.
		if(result.GetErrCode()>=0)
			System.out.println("data = ["+result.GetData()+"]");
		
	}

	private HisuSasResult applyZMKByRSA() {
		return null;
	}	
}
