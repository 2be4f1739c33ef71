package hisu.ConnPool.TSSCAPI;

/**
 * Builds tagged-field requests and sends each one through a new HisuCommWithHsm made from
 * confFile. Every request starts with appID, then a nine-character command code, then a field
 * count. That count must equal the number of tagged fields appended after it.
 */
@Deprecated
public class HisuTSSCAPI {
	private String confFile;
	private String appID;
	
	//用指定密钥解密
	public HisuTSSCAPIResult decryptDataBySpecKeyOfPBOC10(String designID,String nodeID,String keyModelID,String keyIndex,
			int secuMode,String encMode,int dispTimes,String dispData,String SKGene,String cipherText) throws Exception{
		HisuTSSCAPIResult result=new HisuTSSCAPIResult();
		
		HisuServiceFldPack fldPack=new HisuServiceFldPack();
		String packageBuf=new String();
		@SuppressWarnings("unused")
		int offset=0;
		
		/*appID*/
		packageBuf+=appID;
		offset+=appID.length();
		
		/*命令码*/
		packageBuf+="000030021";
		offset+=9;
		
		/*域个数*/
		String tmpBuf;
		// The count must follow the optional fields below. There are 8 base fields, 9 when
		// dispData is added because dispTimes > 0, and 10 when SKGene is also added because
		// secuMode is 7 or 9. If a field is added or removed, change both places together.
		if(dispTimes>0&&(secuMode==7||secuMode==9)){
			tmpBuf=fldPack.printCStyle(3, 10);
			packageBuf+=tmpBuf;
			offset+=3;
		}
		else if(dispTimes>0){
			tmpBuf=fldPack.printCStyle(3, 9);
			packageBuf+=tmpBuf;
			offset+=3;			
		}
		else{
			tmpBuf=fldPack.printCStyle(3, 8);
			packageBuf+=tmpBuf;
			offset+=3;	
		}			
				
		/*设计ID*/
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		/*节点ID*/
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		/*密钥模型ID*/
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;		
		
		/*密钥索引*/
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex, keyIndex, keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;		
		
		/*安全模式*/
		String strSecuMode=fldPack.printCStyle(1, secuMode);
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagSecuMode, strSecuMode, strSecuMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		/*加密模式*/
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagEncMode, encMode, encMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		/*分散次数*/
		String strDispTimes=fldPack.printCStyle(1, dispTimes);
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDispTimes, strDispTimes, strDispTimes.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;				

		// dispData and SKGene are only read inside this branch. Either may be null when dispTimes
		// <= 0. SKGene may also be null when secuMode is neither 7 nor 9.
		if(dispTimes>0){
			/*分散数据*/
			tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDispData, dispData, dispData.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf+=tmpBuf;
			offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;	
			
			if(secuMode==7||secuMode==9){
				/*密钥基因*/
				tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagSKGene, SKGene, SKGene.getBytes(HisuDataCharacterSet.getCharSetName()).length);
				packageBuf+=tmpBuf;
				offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			}
		}	
		
		/*密文*/
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagCipherText, cipherText, cipherText.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// Each call builds its own comm object from confFile, so requests share no connection
		// state.
		HisuCommWithHsm comm=new HisuCommWithHsm(confFile);
		MyTcpIPResult ret=comm.commWithHsmIn2BytesLen(packageBuf);

		// A positive return code is used both as the success signal and as the length passed to
		// readFldFromStr. On zero or a negative code the plain text stays unset, and the caller
		// gets only the code and the message.
		if(ret.getRetCode()>0){
			/*明文*/
			String plainText=fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagPlainText);
			result.setPlainText(plainText);
		}
		
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
	}
	
	//用指定密钥计算MAC
	public HisuTSSCAPIResult calculateDataMACBySpecKeyOfPBOC10(String designID,String nodeID,String keyModelID,String keyIndex,
			int secuMode,int dispTimes,String dispData,String SKGene,int paddingFlag,String IV,String dataToMAC,int lenOfMAC) throws Exception{
		HisuTSSCAPIResult result=new HisuTSSCAPIResult();
		
		HisuServiceFldPack fldPack=new HisuServiceFldPack();
		String packageBuf=new String();
		@SuppressWarnings("unused")
		int offset=0;
		
		/*appID*/
		packageBuf+=appID;
		offset+=appID.length();
		
		/*命令码*/
		packageBuf+="000030031";
		offset+=9;
		
		/*域个数*/
		String tmpBuf;
		// Here the base fields number 10. There is no encMode, but the padding flag, IV, data and
		// MAC length are added. dispData makes it 11, and SKGene makes it 12. SKGene is sent only
		// for secuMode 1, which is a different mode check from the one in decryption.
		if(dispTimes>0&&secuMode==1){
			tmpBuf=fldPack.printCStyle(3, 12);
			packageBuf+=tmpBuf;
			offset+=3;
		}
		else if(dispTimes>0){
			tmpBuf=fldPack.printCStyle(3, 11);
			packageBuf+=tmpBuf;
			offset+=3;			
		}
		else{
			tmpBuf=fldPack.printCStyle(3, 10);
			packageBuf+=tmpBuf;
			offset+=3;	
		}			
				
		/*设计ID*/
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		/*节点ID*/
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		/*密钥模型ID*/
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;		
		
		/*密钥索引*/
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex, keyIndex, keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;		
		
		/*安全模式*/
		String strSecuMode=fldPack.printCStyle(1, secuMode);
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagSecuMode, strSecuMode, strSecuMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		/*分散次数*/
		String strDispTimes=fldPack.printCStyle(1, dispTimes);
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDispTimes, strDispTimes, strDispTimes.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;				

		// dispData and SKGene are only read inside this branch, so either may be null when
		// dispTimes <= 0. SKGene may also be null when secuMode is not 1.
		if(dispTimes>0){
			/*分散数据*/
			tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDispData, dispData, dispData.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf+=tmpBuf;
			offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;	
			
			if(secuMode==1){
				/*密钥基因*/
				tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagSKGene, SKGene, SKGene.getBytes(HisuDataCharacterSet.getCharSetName()).length);
				packageBuf+=tmpBuf;
				offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			}
		}	
		
		/*填充标志*/
		String strPaddingFlag=fldPack.printCStyle(1, paddingFlag);
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagPaddingFlag, strPaddingFlag, strPaddingFlag.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;		
				
		/*IV*/
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagIV, IV, IV.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;	
		
		/*计算MAC的数据*/
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDataToMAC, dataToMAC, dataToMAC.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;	
		
		/*MAC长度*/
		String strLenOfMAC=fldPack.printCStyle(1, lenOfMAC);
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagLenOfMAC, strLenOfMAC, strLenOfMAC.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;	
		
		HisuCommWithHsm comm=new HisuCommWithHsm(confFile);
		MyTcpIPResult ret=comm.commWithHsmIn2BytesLen(packageBuf);

		// As in decryption, a positive code is both the success flag and the response length used
		// to extract the MAC field. Otherwise the MAC stays unset.
		if(ret.getRetCode()>0){
			/*MAC*/
			String MAC=fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagMAC);
			result.setMAC(MAC);
		}
		
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
	}
	
	//用指定密钥验证MAC
	public HisuTSSCAPIResult verifyDataMACBySpecKeyOfPBOC10(String designID,String nodeID,String keyModelID,String keyIndex,
			int secuMode,int dispTimes,String dispData,String SKGene,int paddingFlag,String IV,String dataToMAC,int lenOfMAC,String MAC) throws Exception{
		HisuTSSCAPIResult result=new HisuTSSCAPIResult();
		
		HisuServiceFldPack fldPack=new HisuServiceFldPack();
		String packageBuf=new String();
		@SuppressWarnings("unused")
		int offset=0;
		
		/*appID*/
		packageBuf+=appID;
		offset+=appID.length();
		
		/*命令码*/
		packageBuf+="000030041";
		offset+=9;
		
		/*域个数*/
		String tmpBuf;
		// The layout is the same as in MAC calculation plus the MAC to check, so each count is one
		// higher: 11, 12 or 13.
		if(dispTimes>0&&secuMode==1){
			tmpBuf=fldPack.printCStyle(3, 13);
			packageBuf+=tmpBuf;
			offset+=3;
		}
		else if(dispTimes>0){
			tmpBuf=fldPack.printCStyle(3, 12);
			packageBuf+=tmpBuf;
			offset+=3;			
		}
		else{
			tmpBuf=fldPack.printCStyle(3, 11);
			packageBuf+=tmpBuf;
			offset+=3;	
		}			
				
		/*设计ID*/
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		/*节点ID*/
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		/*密钥模型ID*/
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;		
		
		/*密钥索引*/
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex, keyIndex, keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;		
		
		/*安全模式*/
		String strSecuMode=fldPack.printCStyle(1, secuMode);
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagSecuMode, strSecuMode, strSecuMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		/*分散次数*/
		String strDispTimes=fldPack.printCStyle(1, dispTimes);
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDispTimes, strDispTimes, strDispTimes.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;				

		if(dispTimes>0){
			/*分散数据*/
			tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDispData, dispData, dispData.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf+=tmpBuf;
			offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;	
			
			// SKGene is added only for secuMode 1 with dispTimes > 0, which matches the 13-field
			// count above.
			if(secuMode==1){
				/*密钥基因*/
				tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagSKGene, SKGene, SKGene.getBytes(HisuDataCharacterSet.getCharSetName()).length);
				packageBuf+=tmpBuf;
				offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			}
		}	
		
		/*填充标志*/
		String strPaddingFlag=fldPack.printCStyle(1, paddingFlag);
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagPaddingFlag, strPaddingFlag, strPaddingFlag.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;			
		
		/*IV*/
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagIV, IV, IV.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;	
		
		/*计算MAC的数据*/
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDataToMAC, dataToMAC, dataToMAC.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;	
		
		/*MAC长度*/
		String strLenOfMAC=fldPack.printCStyle(1, lenOfMAC);
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagLenOfMAC, strLenOfMAC, strLenOfMAC.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;	
		
		/*MAC*/
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagMAC, MAC, MAC.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;	
		
		HisuCommWithHsm comm=new HisuCommWithHsm(confFile);
		MyTcpIPResult ret=comm.commWithHsmIn2BytesLen(packageBuf);
		
		// No field is read from the response. The verification outcome is carried only by the
		// error code and the message.
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
	}

}
