package cn.landaria.connPool.api.tssc;

import cn.landaria.connPool.commons.HisuAPIUtil;
import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.HisuServiceFldTagDef;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.commons.hashutil.HashArithmetic;
import cn.landaria.connPool.socket.HisuCommWithHsm;
import java.util.ResourceBundle;

public class HisuTSSCSignAPI {
	
	private String confFile;
	private ResourceBundle resourceBundle;
	private String appID;
	private int loadConfigType = 0; // 0 for file 1 for ResourceBundle 2 for ip port
	                                // 3 for ip array, port array ,msg len array
	private String ip;
	private int port;
	private int connTimeOut;
	private int hsmMsgLen;
	
	private int connNum = 10;
	private int connType = 1;
	
	private String[] ipArray;
	private int[] portArray;
	private int[] hsmMsgLenArray;

	/********************************
	 * 传入待签名数据进行签名
	 * @param SN 证书序列号
	 * @param dataToSign 待签名数据
	 * @param lenOfSignData 待签名数据长度
	 * @return 签名数据
	 * @throws Exception 
	 ********************************/
	public HisuTSSCSignAPIResult detachSignBySN(String SN, byte[] dataToSign,
			int lenOfSignData  ) throws Exception{
		HisuTSSCSignAPIResult result = new HisuTSSCSignAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String strDataToSign = new String(dataToSign);
		String nameType = "2";
		String packageBuf = new String();
		int offset = 0;
		
		packageBuf += appID;
        offset+=appID.length();
		packageBuf += "000090051";
        offset += 9;
		
		String tmpBuf = fldPack.printCStyle(3, 4);
		packageBuf += tmpBuf;
		offset += 3;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagSN, SN,
				SN.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;		
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		new HisuAPIUtil();
		
		// large data is sent as a digest instead of the raw data
		String isSignDigest;
		if (dataToSign.length<1984) {

            tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagDataToSign, strDataToSign,
                    lenOfSignData);
            packageBuf += tmpBuf;
            offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
            isSignDigest = "0";
            tmpBuf = fldPack.putFldIntoStr("isSignDigest", isSignDigest,
                    isSignDigest.getBytes(HisuDataCharacterSet.getCharSetName()).length);
            packageBuf += tmpBuf;
            offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        }else{
        	isSignDigest = "1";
        	tmpBuf = fldPack.putFldIntoStr("isSignDigest", isSignDigest,
                    isSignDigest.getBytes(HisuDataCharacterSet.getCharSetName()).length);
            packageBuf += tmpBuf;
            offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
            
            HisuTSSCSignAPIResult pkret = downloadPKandCertificateBySN(SN);
            String keyAlg = pkret.getProperties( "keyAlg");
            String PK = pkret.getProperties( "PK");
            
            if (keyAlg.equals("0")) {
	            String SHA1 = HashArithmetic.SHA1(dataToSign);
	            tmpBuf = fldPack.putFldIntoStr("digest", SHA1,
	                    SHA1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
	            packageBuf += tmpBuf;
	            offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
            }else if(keyAlg.equals("1")){
            	String sm3 = HashArithmetic.SM3(dataToSign, PK);
	            tmpBuf = fldPack.putFldIntoStr("digest", sm3,
	                    sm3.getBytes(HisuDataCharacterSet.getCharSetName()).length);
	            packageBuf += tmpBuf;
	            offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length; 
            }
        }
		tmpBuf = fldPack.putFldIntoStr("nameType", nameType,
                nameType.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
		
		HisuCommWithHsm comm = null;
		
		if (loadConfigType == 1){
			comm = new HisuCommWithHsm(resourceBundle);
		}else if(loadConfigType == 2){
			comm = new HisuCommWithHsm(ip, port, hsmMsgLen,connTimeOut,connNum ,connType );
		}else if(loadConfigType == 3){
			comm = new HisuCommWithHsm(ipArray, portArray,hsmMsgLenArray ,ipArray.length,connTimeOut,connNum ,connType );
		}else{
			comm = new HisuCommWithHsm(confFile);
		}
	    MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
	    
	    if (ret.getRetCode() > 0){
	    	String sign = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagPKCS7Msg);
            result.setSign(sign);
        }
	    result.setErrCode(ret.getRetCode());
	    result.setErrMsg(ret.getRetErrMsg());
	    return result;
	}
	
	
	/********************************
	 * 传入待签名数据和签名数据进行验签
	 * @param dataToSign 待验签数据
	 * @param lenOfSignData 待验签数据长度
	 * @param PKCS7Msg 签名数据
	 * @param operID 验签方式
	 * @param designID 待验签数据业务名
	 * @param nodeID 待验签数据子业务名
	 * @param keyModelID 待验签数据秘钥模式
	 * @return 验签结果
	 * @throws Exception 
	 ********************************/
	public HisuTSSCSignAPIResult detachVerifySign(byte[] dataToSign,int lenOfSignData, String PKCS7Msg,
			String operID, String designID, String nodeID, String keyModelID) throws Exception{
		HisuTSSCSignAPIResult result = new HisuTSSCSignAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String packageBuf = new String();
		int offset = 0;
		
		packageBuf += appID;
        offset+=appID.length();
		packageBuf += "000090061";
        offset += 9;
		
		String tmpBuf ;
		
		if (operID.equals("0000")){
			tmpBuf = fldPack.printCStyle(3, 5);
			packageBuf += tmpBuf;
			offset += 3;
	
			tmpBuf = fldPack.putFldIntoStrAllowBlank(HisuServiceFldTagDef.conPackFldTagDesignID, designID,
					designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;		
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagOperID, operID,
					operID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;		
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagPKCS7Msg, PKCS7Msg,
					PKCS7Msg.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;		
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;	
			
			new HisuAPIUtil();
			
			String isSignDigest;
			if (dataToSign.length<1984) {
	
	            isSignDigest = "0";
	            tmpBuf = fldPack.putFldIntoStr("isSignDigest", isSignDigest,
	                    isSignDigest.getBytes(HisuDataCharacterSet.getCharSetName()).length);
	            packageBuf += tmpBuf;
	            offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
	        }else{
	        	isSignDigest = "1";
	        	tmpBuf = fldPack.putFldIntoStr("isSignDigest", isSignDigest,
	                    isSignDigest.getBytes(HisuDataCharacterSet.getCharSetName()).length);
	            packageBuf += tmpBuf;
	            offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
	            
	            HisuTSSCSignAPIResult pkret = downloadPKandCertificateByP7(PKCS7Msg);
	            String keyAlg = pkret.getProperties( "keyAlg");
	            String PK = pkret.getProperties( "PK");
	            
	            if (keyAlg.equals("1")){
		            String SHA1 = HashArithmetic.SHA1(dataToSign);
		            tmpBuf = fldPack.putFldIntoStr("digest", SHA1,
		                    SHA1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		            packageBuf += tmpBuf;
		            offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
	            }else if(keyAlg.equals("3")){
	            	String SHA256 = HashArithmetic.SHA256(dataToSign);
		            tmpBuf = fldPack.putFldIntoStr("digest", SHA256,
		                    SHA256.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		            packageBuf += tmpBuf;
		            offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
	            }else if(keyAlg.equals("20")) {
	            	String sm3 = HashArithmetic.SM3(dataToSign, PK);
		            tmpBuf = fldPack.putFldIntoStr("digest", sm3,
		                    sm3.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		            packageBuf += tmpBuf;
		            offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length; 
	            }else{
	            	// any other algorithm falls back to SHA1
	            	String SHA1 = HashArithmetic.SHA1(dataToSign);
		            tmpBuf = fldPack.putFldIntoStr("digest", SHA1,
		                    SHA1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		            packageBuf += tmpBuf;
		            offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
	            }
	        }
		}else{
			tmpBuf = fldPack.printCStyle(3, 7);
			packageBuf += tmpBuf;
			offset += 3;
			
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID,
					designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;		
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID,
					nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;		
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,
					keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;		
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagOperID, operID,
					operID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;		
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagPKCS7Msg, PKCS7Msg,
					PKCS7Msg.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;		
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;	
			
			new HisuAPIUtil();
			
			String isSignDigest;
			if (dataToSign.length<1984) {
	
	            isSignDigest = "0";
	            tmpBuf = fldPack.putFldIntoStr("isSignDigest", isSignDigest,
	                    isSignDigest.getBytes(HisuDataCharacterSet.getCharSetName()).length);
	            packageBuf += tmpBuf;
	            offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
	        }else{
	        	isSignDigest = "1";
	        	tmpBuf = fldPack.putFldIntoStr("isSignDigest", isSignDigest,
	                    isSignDigest.getBytes(HisuDataCharacterSet.getCharSetName()).length);
	            packageBuf += tmpBuf;
	            offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
	            
	            HisuTSSCSignAPIResult pkret = downloadPKandCertificate(designID, nodeID, keyModelID,-1);
	            String keyAlg = pkret.getProperties( "keyAlg");
	            String PK = pkret.getProperties( "PK");
	            
	            if (keyAlg.equals("0")) {
		            String SHA1 = HashArithmetic.SHA1(dataToSign);
		            tmpBuf = fldPack.putFldIntoStr("digest", SHA1,
		                    SHA1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		            packageBuf += tmpBuf;
		            offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
	            }else if(keyAlg.equals("1")) {
	            	String sm3 = HashArithmetic.SM3(dataToSign, PK);
		            tmpBuf = fldPack.putFldIntoStr("digest", sm3,
		                    sm3.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		            packageBuf += tmpBuf;
		            offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length; 
	            }
	        }
		}
		// the raw data is appended as a binary field only when no digest is sent
		byte[] bitPackageBuf;
		if(dataToSign.length<1984) {
			byte[] tmpBitBuf = fldPack.putBitFldIntoStr(HisuServiceFldTagDef.confPackFldTagDataToSign, dataToSign,
					lenOfSignData);
			offset += tmpBitBuf.length;
			bitPackageBuf = new byte[packageBuf.getBytes("GBK").length+tmpBitBuf.length];
			System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
			System.arraycopy(tmpBitBuf, 0, bitPackageBuf, packageBuf.getBytes("GBK").length, tmpBitBuf.length);
		}else {
			bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
			System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
		}
		
		HisuCommWithHsm comm= null;
		if (loadConfigType == 1){
			comm = new HisuCommWithHsm(resourceBundle);
		}else if(loadConfigType == 2){
			comm = new HisuCommWithHsm(ip, port, hsmMsgLen,connTimeOut,connNum ,connType );
		}else if(loadConfigType == 3){
			comm = new HisuCommWithHsm(ipArray, portArray,hsmMsgLenArray ,ipArray.length,connTimeOut,connNum ,connType );
		}else{
			comm = new HisuCommWithHsm(confFile);
		}
	    MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytesByGBK(bitPackageBuf, bitPackageBuf.length);
	    if (ret.getRetCode() >0){
	    	
	    	String DN = fldPack.readFldFromStrByGBK(ret.getRetStr(), ret.getRetCode(),
                    HisuServiceFldTagDef.confPackFldTagDN);
            result.setCertDN(DN);

            String SN = fldPack.readFldFromStrByGBK(ret.getRetStr(), ret.getRetCode(),
                    HisuServiceFldTagDef.confPackFldTagSN);
            result.setCertSN(SN);
        }
	    result.setErrCode(ret.getRetCode());
	    result.setErrMsg(ret.getRetErrMsg());
	    return result;
	}
	
	

}
