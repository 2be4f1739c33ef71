package cn.landaria.connPool.api.tssc;

import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.HisuServiceFldTagDef;
import cn.landaria.connPool.commons.HisuStrFunGrp;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.socket.HisuCommWithHsm;
import java.util.ResourceBundle;

public class HisuTSSCAPI {
	
	
	private String confFile;
	private ResourceBundle resourceBundle;
	private String appID;
	private int loadConfigType=0;
	private String ip;
	private int port;
	private int connTimeOut;
	private int hsmMsgLen;
	private int connNum = 10;
	private int connType = 1;
	private String[] ipArray;
	private int[] portArray;
	private int[] hsmMsgLenArray;

	
	public HisuTSSCAPIResult rsaGenSignOfTwoAbstract(String designID, String nodeID, String keyModelID, 
			int digestMode, int signDataType, String signData, int signType) throws Exception{
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();	
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String digestMode1 = String.valueOf(digestMode);
		String signDataType1 = String.valueOf(signDataType);
		String signType1 = String.valueOf(signType);
		MyTcpIPResult ret;
        String packageBuf = new String();
        int offset = 0;        
        String tmpBuf;	
        
        packageBuf += appID;
        offset = offset+appID.length();
        packageBuf += "000080121";
        offset = offset+9;        
                
        packageBuf += fldPack.printCStyle(3, 7);              
        offset = offset+3;        
		
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDigestMode, digestMode1, digestMode1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
        tmpBuf = fldPack.putFldIntoStr("signDataType",signDataType1, signDataType1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagSignData, signData, signData.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
        tmpBuf = fldPack.putFldIntoStr("signType", signType1, signType1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		
		byte bitPackageBuf[] = new byte[packageBuf.getBytes("GBK").length];
        System.arraycopy(packageBuf.getBytes("GBK"),0,bitPackageBuf,0,packageBuf.getBytes("GBK").length);
        
        
        HisuCommWithHsm comm = null;
        
		if(loadConfigType==1) {
			comm = new HisuCommWithHsm(resourceBundle);
		}
		else if(loadConfigType==2) {
			comm = new HisuCommWithHsm(ip,port,hsmMsgLen,connTimeOut,connNum,connType);
		}
		else if(loadConfigType==3) {
			comm = new HisuCommWithHsm(ipArray,portArray,hsmMsgLenArray,ipArray.length,connTimeOut,connNum,connType);
		}
		else {
			comm = new HisuCommWithHsm(confFile);
		}
		
		ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length); 
		
		if(ret.getRetCode() >0) {
			String sign;
			sign = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode() ,HisuServiceFldTagDef.conPackFldTagSign);
			result.setSign(sign);
			result.setProperties("sign", sign);
		} 		
				
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());	
		
		return result;		
	}

	
	
	public HisuTSSCAPIResult verifySignOfTwoAbstract(String designID, String nodeID, String keyModelID, int digestMode,
			 int signDataType, String signData, int signType, String sign) throws Exception{
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();	
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String digestMode1 = String.valueOf(digestMode);
		String signDataType1 = String.valueOf(signDataType);
		String signType1 = String.valueOf(signType);
		MyTcpIPResult ret;
        String  packageBuf = new String();
        int offset = 0;  
        String tmpBuf;	
        
        packageBuf += appID;
        offset = offset+appID.length();
        packageBuf += "000080131";
        offset = offset+9;        
                
        packageBuf += fldPack.printCStyle(3, 8);              
        offset = offset+3;        
		
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDigestMode, digestMode1, digestMode1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
        tmpBuf = fldPack.putFldIntoStr("signDataType",signDataType1, signDataType1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagSignData, signData, signData.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
        tmpBuf = fldPack.putFldIntoStr("signType", signType1, signType1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagSign, sign, sign.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		byte bitPackageBuf[] = new byte[packageBuf.getBytes("GBK").length];
        System.arraycopy(packageBuf.getBytes("GBK"),0,bitPackageBuf,0,packageBuf.getBytes("GBK").length);
        
        
        HisuCommWithHsm comm = null;
        
		if(loadConfigType==1) {
			comm = new HisuCommWithHsm(resourceBundle);
		}
		else if(loadConfigType==2) {
			comm = new HisuCommWithHsm(ip,port,hsmMsgLen,connTimeOut,connNum,connType);
		}
		else if(loadConfigType==3) {
			comm = new HisuCommWithHsm(ipArray,portArray,hsmMsgLenArray,ipArray.length,connTimeOut,connNum,connType);
		}
		else {
			comm = new HisuCommWithHsm(confFile);
		}
		
		ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length); 
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());	
		
		return result;		
	}
	
	

	
	public HisuTSSCAPIResult encryptDataBySpecKeyBase64(String designID, String nodeID, String keyModelID, 
			int dataTypeFlag, int encMode, String IV, String plainText, int base64) throws Exception {
		
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();	
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		int dataType = 0;
		String base641 = String.valueOf(base64);
		
		if(dataTypeFlag==0)
			dataType = 2;
		else dataType = dataTypeFlag;
		
		MyTcpIPResult ret;
        String packageBuf = new String();
        int offset = 0;        
        String tmpBuf;	
        
        packageBuf += appID;
        offset = offset+appID.length();
        packageBuf += "000014021";
        offset = offset+9;        
                
        String numStr;
        if(encMode == 1) {
        	numStr = fldPack.printCStyle(3, 8);
        	packageBuf += numStr; 
        }else {
        	numStr = fldPack.printCStyle(3, 7);
        	packageBuf += numStr;       
        }      
        offset = offset+3;        
		
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
        tmpBuf = fldPack.putFldIntoStr("base64",base641, base641.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		String strDataTypeFlag = fldPack.printCStyle(1, dataType); 
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDataTypeFlag, strDataTypeFlag, strDataTypeFlag.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		String strEncMode = fldPack.printCStyle(1, encMode); 
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagEncMode, strEncMode, strEncMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		if(encMode == 1) {
			String strIV = IV;
			if(strIV == null) {
				strIV = "0000000000000000";
			}
	        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagIV, strIV, strIV.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf+=tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		}
		
		if(base64 == 1) {
			byte[] tmpByte; 
			tmpByte = plainText.getBytes("GBK");

			String tmpStr = HisuStrFunGrp.base64Encode(tmpByte);
			plainText = tmpStr;
		}
		
		byte tmpBitBuf[] = fldPack.putBitFldIntoStr(HisuServiceFldTagDef.conPackFldTagClearText, plainText.getBytes(), plainText.length());
		offset += tmpBitBuf.length;
		
		
		byte bitPackageBuf[] = new byte[packageBuf.getBytes("GBK").length + tmpBitBuf.length];
        System.arraycopy(packageBuf.getBytes("GBK"),0,bitPackageBuf,0,packageBuf.getBytes("GBK").length);
        System.arraycopy(tmpBitBuf,0,bitPackageBuf,packageBuf.getBytes("GBK").length,tmpBitBuf.length);
      
        HisuCommWithHsm comm = null;
        
		if(loadConfigType==1) {
			comm = new HisuCommWithHsm(resourceBundle);
		}
		else if(loadConfigType==2) {
			comm = new HisuCommWithHsm(ip,port,hsmMsgLen,connTimeOut,connNum,connType);
		}
		else if(loadConfigType==3) {
			comm = new HisuCommWithHsm(ipArray,portArray,hsmMsgLenArray,ipArray.length,connTimeOut,connNum,connType);
		}
		else {
			comm = new HisuCommWithHsm(confFile);
		}

		ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, offset); 
		
		if(ret.getRetCode() >0) {
			String cipherText;
			cipherText = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode() ,HisuServiceFldTagDef.conPackFldTagCipherText);
			
			if(dataTypeFlag == 0) {
				cipherText = new String(HisuStrFunGrp.aschex_to_bcdhex(cipherText), HisuDataCharacterSet.getCharSetName());
			}
			result.setCipherText(cipherText);
		} 
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());	
		
		return result;	
	}
	
	
}
