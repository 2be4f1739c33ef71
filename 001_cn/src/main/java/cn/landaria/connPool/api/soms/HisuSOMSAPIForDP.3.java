package cn.landaria.connPool.api.soms;

import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.HisuServiceFldTagDef;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.socket.HisuCommWithHsm;

import java.util.ResourceBundle;

/**
 * Client for one service protocol. Each request is the appID, a 9-character service code, a
 * 3-character field count and then tagged fields. The request goes out through a HisuCommWithHsm
 * built per call from the mode in loadConfigType.
 */
public class HisuSOMSAPIForDP { 
	private String confFile;
	private ResourceBundle resourceBundle;
	private String appID;
	//0表示用配置文件加载服务器IP端口，1表示用ResourceBundle加载服务器IP端口，2表示直接设置服务器IP端口，3表示直接设置多台服务器IP端口
 	private int loadConfigType=0;

	 
	 private String serverIP;
	 private int serverPort;
	 private int timeOut;
	 private int hsmMsgLen;
	 
	 private int connNum=10;
	 private int connType=1;
	 
	 private String[] ipArray;
	 private int[] portArray;
	 private int[] hsmMsgLenArray;
	
	
	
	
	/**
	 * Sends plainText under the given key and returns cipherText. errCode holds the raw return
	 * code, which is positive on success.
	 */
	public HisuSOMSAPIResultForDP HisuEncryptDataBySpecKey(String designID,String nodeID,String keyModelID,
			String keyIndex,int encMode,String IV, String plainText
			
			)  throws Exception{
		
		HisuSOMSAPIResultForDP result=new HisuSOMSAPIResultForDP();
		
		HisuServiceFldPack fldPack=new HisuServiceFldPack();
		
		String strEncMode=new String();
		String packageBuf=new String();
		int offset=0;
		
		//打包appID
		packageBuf=packageBuf+appID;
		offset=offset+appID.length();
		
		//打包服务码
		packageBuf=packageBuf+"000002161";
		offset=offset+9;
		
		//打包域个数
		if(encMode==0){
			packageBuf=packageBuf+fldPack.printCStyle(3, 6);
		}else{
			packageBuf=packageBuf+fldPack.printCStyle(3, 7);
		}
		offset=offset+3;
		
		// Each field length is a byte count in the configured charset, so a multibyte character
		// counts as several.
		String tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID,
				designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf=packageBuf+tmpBuf;
		offset=offset+tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID,
				nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf=packageBuf+tmpBuf;
		offset=offset+tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,
				keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		
		packageBuf=packageBuf+tmpBuf;
		offset=offset+tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex, keyIndex,
				keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		
		packageBuf=packageBuf+tmpBuf;
		offset=offset+tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// encMode is formatted with width 1.
		strEncMode=fldPack.printCStyle(1, encMode);
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagEncMode, strEncMode,
				strEncMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		
		packageBuf=packageBuf+tmpBuf;
		offset=offset+tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;		
	 
		// A null or empty IV is left out entirely rather than sent as an empty field.
		if(IV!=null&&IV.length()>0){
			tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagIV, IV,
					IV.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			
			packageBuf=packageBuf+tmpBuf;
			offset=offset+tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;				
		}
		
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagPlainText,
				plainText,plainText.getBytes(HisuDataCharacterSet.getCharSetName()).length 
				);
		
		packageBuf=packageBuf+tmpBuf;
		offset=offset+tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;	
		
		
		HisuCommWithHsm comm=null;
		// A new connection object is built on every call. Mode 3 uses ipArray.length as the server
		// count, so ipArray must be non-null there. Any value other than 1, 2 or 3 falls back to
		// confFile.
		if(loadConfigType==1){
			comm=new HisuCommWithHsm( resourceBundle);	
		}else	if(loadConfigType==2){
			 
			comm=new HisuCommWithHsm( serverIP,serverPort,hsmMsgLen,timeOut, connNum, connType);
		} else	if(loadConfigType==3){
			 
			comm=new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, 
					 ipArray.length,timeOut,  connNum,connType);
		} else{
			 
			comm=new HisuCommWithHsm(confFile);
		}
		
 
		// The wire bytes are GBK. Field lengths were counted in the configured charset, so the two
		// only agree when that charset encodes the field text with the same byte counts as GBK.
		byte[] bitPackageBuf=new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);

		MyTcpIPResult ret=comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,bitPackageBuf.length);
		// A positive return code is treated as success and passed on as the length of the response
		// text. Otherwise cipherText stays unset and only errCode and errMsg carry the outcome.
		if(ret.getRetCode()>0){
			String cipherText=fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(),HisuServiceFldTagDef.conPackFldTagCipherText);
			result.setCipherText(cipherText);
		}
		
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		 
		return result;
		 
	}
 	

	/**
	 * Mirror of HisuEncryptDataBySpecKey with service code 000002201. It also exposes the
	 * plaintext as raw bytes through setDataByBytes.
	 */
	public HisuSOMSAPIResultForDP HisuDecryptDataBySpecKey(String designID,String nodeID,String keyModelID,
			String keyIndex,int encMode,String IV, String cipherText
			
			)  throws Exception{
		
		HisuSOMSAPIResultForDP result=new HisuSOMSAPIResultForDP();
		
		HisuServiceFldPack fldPack=new HisuServiceFldPack();
		
		String strEncMode=new String();
		String packageBuf=new String();
		int offset=0;
		
		//打包appID
		packageBuf=packageBuf+appID;
		offset=offset+appID.length();
		
		//打包服务码
		packageBuf=packageBuf+"000002201";
		offset=offset+9;
		
		//打包域个数
		if(encMode==0){
			packageBuf=packageBuf+fldPack.printCStyle(3, 6);
		}else{
			packageBuf=packageBuf+fldPack.printCStyle(3, 7);
		}
		offset=offset+3;
		
		String tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID,
				designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf=packageBuf+tmpBuf;
		offset=offset+tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID,
				nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf=packageBuf+tmpBuf;
		offset=offset+tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,
				keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		
		packageBuf=packageBuf+tmpBuf;
		offset=offset+tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex, keyIndex,
				keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		
		packageBuf=packageBuf+tmpBuf;
		offset=offset+tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		strEncMode=fldPack.printCStyle(1, encMode);
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagEncMode, strEncMode,
				strEncMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		
		packageBuf=packageBuf+tmpBuf;
		offset=offset+tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;		
	 
		if(IV!=null&&IV.length()>0){
			tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagIV, IV,
					IV.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			
			packageBuf=packageBuf+tmpBuf;
			offset=offset+tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;				
		}
		
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagCipherText,
				cipherText,cipherText.getBytes(HisuDataCharacterSet.getCharSetName()).length 
				);
		
		packageBuf=packageBuf+tmpBuf;
		offset=offset+tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;	
		
		
		HisuCommWithHsm comm=null;
		if(loadConfigType==1){
			comm=new HisuCommWithHsm( resourceBundle);	
		}else	if(loadConfigType==2){
			 
			comm=new HisuCommWithHsm( serverIP,serverPort,hsmMsgLen,timeOut, connNum, connType);
		} else	if(loadConfigType==3){
			 
			comm=new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, 
					 ipArray.length,timeOut,  connNum,connType);
		} else{
			 
			comm=new HisuCommWithHsm(confFile);
		}
		
 
		byte[] bitPackageBuf=new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);

		MyTcpIPResult ret=comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,bitPackageBuf.length);
		
		if(ret.getRetCode()>0){
			String plainText=fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(),HisuServiceFldTagDef.conPackFldTagPlainText);
			result.setPlainText(plainText);
			
			int fldLen;
			
			// The plaintext field is read a second time as bytes, because the text form can alter
			// non-text data. The tag is followed by a 4-digit decimal length. Integer.valueOf
			// throws on non-digits, and substring throws if the reply ends inside those digits.
			int index=ret.getRetStr().indexOf(HisuServiceFldTagDef.conPackFldTagPlainText );
			if(index>-1){
				index=index+HisuServiceFldTagDef.conPackFldTagPlainText.length();
				String fldLenStr=ret.getRetStr().substring(index, index+4);
				Integer fl=Integer.valueOf(fldLenStr);
				fldLen=fl.intValue();
				
				ret.getRetStrBytes();
				byte[] fldBytes=new byte[fldLen];
				
				//按字节从响应中取出明文域的值
				if(ret.getRetStrBytes().length>=21+index+4+fldLen){
					System.arraycopy(ret.getRetStrBytes(), 21+index+4, fldBytes, 0, fldLen);
				
					result.setDataByBytes(fldBytes);
				 
				}
			}
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	 
	}
	
	
	/**
	 * Packs ten fields, in this order: four identifying the first key, four identifying the key
	 * with the 01 suffix, then keyValue and checkValue.
	 */
	public HisuSOMSAPIResultForDP universalStoreKeyByZMK(String designID,String nodeID,String keyModelID,
			String keyIndex,String designID01,String nodeID01,String keyModelID01,
			String keyIndex01,String keyValue,String checkValue)
			 throws Exception{

		
		HisuSOMSAPIResultForDP result=new HisuSOMSAPIResultForDP();
		
		HisuServiceFldPack fldPack=new HisuServiceFldPack();
		
		String packageBuf=new String();
		int offset=0;
		
		//打包appID
		packageBuf=packageBuf+appID;
		offset=offset+appID.length();
		
		//打包服务码
		packageBuf=packageBuf+"000002461";
		offset=offset+9;
		
		//打包域个数
		packageBuf=packageBuf+fldPack.printCStyle(3, 10);
		offset=offset+3;
		
		String tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID,
				designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf=packageBuf+tmpBuf;
		offset=offset+tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID,
				nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf=packageBuf+tmpBuf;
		offset=offset+tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,
				keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		
		packageBuf=packageBuf+tmpBuf;
		offset=offset+tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex, keyIndex,
				keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		
		packageBuf=packageBuf+tmpBuf;
		offset=offset+tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		 
		
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID01, designID01,
				designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf=packageBuf+tmpBuf;
		offset=offset+tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID01, nodeID01,
				nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf=packageBuf+tmpBuf;
		offset=offset+tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID01, keyModelID01,
				keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		
		packageBuf=packageBuf+tmpBuf;
		offset=offset+tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex01, keyIndex01,
				keyIndex01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		
		packageBuf=packageBuf+tmpBuf;
		offset=offset+tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyValue, keyValue,
				keyValue.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		
		packageBuf=packageBuf+tmpBuf;
		offset=offset+tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagCheckValue, checkValue,
				checkValue.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		
		packageBuf=packageBuf+tmpBuf;
		offset=offset+tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		 
		HisuCommWithHsm comm=null;
		if(loadConfigType==1){
			comm=new HisuCommWithHsm( resourceBundle);	
		}else	if(loadConfigType==2){
			 
			comm=new HisuCommWithHsm( serverIP,serverPort,hsmMsgLen,timeOut, connNum, connType);
		} else	if(loadConfigType==3){
			 
			comm=new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, 
					 ipArray.length,timeOut,  connNum,connType);
		} else{
			 
			comm=new HisuCommWithHsm(confFile);
		}	
		// The packet is sent as a String. The returned result object is created above and not
		// filled from the reply.
		comm.commWithHsmIn2BytesLen( packageBuf);
		
		return result;
	
	}


	
	/**
	 * Like HisuEncryptDataBySpecKey, but encMode is a string packed as given and plainText is raw
	 * bytes, so binary data is not passed through a charset.
	 */
	public HisuSOMSAPIResultForDP universalEncryptDataBySpecKey(String designID,String nodeID,String keyModelID,
			String keyIndex,String encMode,String IV,byte[] plainText
			 )throws Exception{
		
		HisuSOMSAPIResultForDP result=new HisuSOMSAPIResultForDP();
		HisuServiceFldPack fldPack=new HisuServiceFldPack();
		
		String packageBuf=new String();
		int offset=0;
		
		//打包appID
		packageBuf=packageBuf+appID;
		// offset counts appID in characters but is later used as a byte length, so appID must
		// encode to one byte per character.
		offset=offset+appID.length();
		
		//打包服务码
		packageBuf=packageBuf+"000002471";
		offset=offset+9;
		
		// This condition must stay identical to the one guarding the IV field below, or the count
		// will disagree with the fields actually packed. Only modes "01" and "03", in any case,
		// carry an IV.
		if(IV!=null&&(encMode.equalsIgnoreCase("01")||encMode.equalsIgnoreCase("03"))){
			//打包域个数
			packageBuf=packageBuf+fldPack.printCStyle(3, 7);
		}else{
			packageBuf=packageBuf+fldPack.printCStyle(3, 6);
		}
		offset=offset+3;
		
		String tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID,
				designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf=packageBuf+tmpBuf;
		offset=offset+tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID,
				nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf=packageBuf+tmpBuf;
		offset=offset+tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,
				keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		
		packageBuf=packageBuf+tmpBuf;
		offset=offset+tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex, keyIndex,
				keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		
		packageBuf=packageBuf+tmpBuf;
		offset=offset+tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		 
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagEncMode, encMode,
				encMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		
		packageBuf=packageBuf+tmpBuf;
		offset=offset+tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;	
	 
		
		if(IV!=null&&(encMode.equalsIgnoreCase("01")||encMode.equalsIgnoreCase("03"))){
			tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagIV, IV,
					IV.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			
			packageBuf=packageBuf+tmpBuf;
			offset=offset+tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;				
		} 
		
		// The plaintext field is built as bytes and appended after the GBK-encoded text part.
		byte[] tmpBitBuf=fldPack.putBitFldIntoStr(HisuServiceFldTagDef.conPackFldTagPlainText, plainText,
				plainText.length);
		// offset must equal bitPackageBuf.length at this point. Example: a 4-character appID gives
		// 4+9+3 = 16, then the tagged fields are added, then tmpBitBuf.length.
		offset=offset+tmpBitBuf.length;
		byte[] bitPackageBuf=new byte[packageBuf.getBytes("GBK").length+tmpBitBuf.length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
		System.arraycopy(tmpBitBuf, 0, bitPackageBuf, packageBuf.getBytes("GBK").length, tmpBitBuf.length);
		 
		HisuCommWithHsm comm=null;
		if(loadConfigType==1){
			comm=new HisuCommWithHsm( resourceBundle);	
		}else	if(loadConfigType==2){
			 
			comm=new HisuCommWithHsm( serverIP,serverPort,hsmMsgLen,timeOut, connNum, connType);
		} else	if(loadConfigType==3){
			 
			comm=new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, 
					 ipArray.length,timeOut,  connNum,connType);
		} else{
			 
			comm=new HisuCommWithHsm(confFile);
		}
				
		
 
		// The length sent is offset, not bitPackageBuf.length. Any change to how fields are
		// counted above changes the transmitted length.
		MyTcpIPResult ret=comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,offset);
		if(ret.getRetCode()>0){
			String cipherText=fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(),HisuServiceFldTagDef.conPackFldTagCipherText);
			result.setCipherText(cipherText);
			
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
		
	}

    
}
