package hisu.ConnPool.TSSCAPI;

/**
 * Builds tagged request strings and sends them over a connection made from confFile. Every request
 * starts with appID, a nine-character command code and a three-character field count, followed by
 * the tagged fields.
 */
@Deprecated
public class HisuTSSCAPI {

	/**
	 * Passed to HisuCommWithHsm on every call, so each request builds its own connection object
	 * from it.
	 */
	private String confFile;
	/**
	 * Must be non-null before any method runs, since every request starts with it.
	 */
	private String appID;

	
	//ICC script encryption
	public HisuTSSCAPIResult encryptICCScript(
			String designID,
			String nodeID,
			String keyModelID,
			String keyIndex,
			String UDKGene,
			String SKGene,
			int    encMode,
			String IV,
			String plainText
		)throws Exception{
			
		// The request is built by string concatenation. Each field's length is its byte count in
		// HisuDataCharacterSet's charset, not its char count, so non-ASCII values give a longer
		// length than length() would.
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		
		String strEncMode = new String();
		
		String packageBuf = new String();
		
		int  offset = 0;
		
		//appID
		packageBuf += appID;offset += appID.length();
		//command code
		packageBuf += "000019031";offset += 9;
		
		//field count
		packageBuf += fldPack.printCStyle(3, 8);offset += 3;
		
		//set fld designID
		String tmpBuf = fldPack.putFldIntoStr(
			     HisuServiceFldTagDef.conPackFldTagDesignID, 
			     designID,
			     designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		
		 // Every string argument except IV is read with getBytes before anything is sent, so a
		 // null value throws before the request goes out.
		 packageBuf += tmpBuf;offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		 
		 //set fld nodeID
		 tmpBuf = fldPack.putFldIntoStr(
		     HisuServiceFldTagDef.confPackFldTagNodeID, 
		     nodeID,
		     nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		
		 packageBuf += tmpBuf;offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			     
		 //set fld keyModelID
		 tmpBuf = fldPack.putFldIntoStr(
		     HisuServiceFldTagDef.conPackFldTabKeyModelID, 
		     keyModelID,
		     keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		
		 packageBuf += tmpBuf;offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			     
		 //set fld key index
		 tmpBuf = fldPack.putFldIntoStr(
		     HisuServiceFldTagDef.conPackFldTagKeyIndex, 
		     keyIndex,
		     keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		
		 packageBuf += tmpBuf;offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			     
		 //set fld UDK Gene
		 tmpBuf = fldPack.putFldIntoStr(
		     HisuServiceFldTagDef.conPackFldTagUDKGene, 
		     UDKGene,
		     UDKGene.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		
		 packageBuf += tmpBuf;offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			     
		 //set fld SKGene
		 tmpBuf = fldPack.putFldIntoStr(
		     HisuServiceFldTagDef.conPackFldTagSKGene, 
		     SKGene,
		     SKGene.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		
		 packageBuf += tmpBuf;offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		 //set fld Enc Mode
		 strEncMode = fldPack.printCStyle(1, encMode);
		 // encMode is formatted with printCStyle width 1, so values from 0 to 9 take one
		 // character, e.g. 3 becomes "3".
		 tmpBuf = fldPack.putFldIntoStr(
		     HisuServiceFldTagDef.conPackFldTagEncMode,
		     strEncMode,
		     strEncMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		
		 packageBuf += tmpBuf;offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		     	
		 // put IV when required
		 if(IV != null && IV.length() > 0){
			 //set fld IV
			 tmpBuf = fldPack.putFldIntoStr(
			     HisuServiceFldTagDef.conPackFldTagIV, 
			     IV,
			     IV.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			
			 packageBuf += tmpBuf;offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		 }
		     
		 //set fld plain text
		 tmpBuf = fldPack.putFldIntoStr(
		     HisuServiceFldTagDef.conPackFldTagPlainText, 
		     plainText,
		     plainText.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			
		 packageBuf += tmpBuf;offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		     
		 //real communication stage
		 HisuCommWithHsm comm = new HisuCommWithHsm(confFile);
		 // The framing is chosen by the method name: the request is sent with a two-byte length
		 // prefix.
		 MyTcpIPResult ret = comm.commWithHsmIn2BytesLen(packageBuf);
		
		
		// Only a positive return code counts as success. That code is also passed to
		// readFldFromStr together with the response string.
		if ( ret.getRetCode() > 0 ){
			//success: read the cipher text from the response
			String retdata = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),HisuServiceFldTagDef.conPackFldTagCipherText);
			// The result holds the text of the cipher-text field exactly as readFldFromStr
			// returned it.
			result.setCipherText(retdata);
		}
		
		// This is set on both success and failure, so callers must treat a positive errCode as
		// success, not zero.
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
		
	}
	
	/**
	 * This method builds the same request as encryptICCScript but with command code 000019041, and
	 * sends dataToMAC in place of plain text. It reads back the MAC field.
	 */
	public HisuTSSCAPIResult genICCScriptMAC(
			String designID,
			String nodeID,
			String keyModelID,
			String keyIndex,
			String UDKGene,
			String SKGene,
			int    encMode,
			String IV,
			String dataToMAC
		)throws Exception{
			
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		
		String strEncMode = new String();
		
		String packageBuf = new String();
		
		int  offset = 0;
		
		//appID
		packageBuf += appID;offset += appID.length();
		//command code
		packageBuf += "000019041";offset += 9;
		
		//field count
		packageBuf += fldPack.printCStyle(3, 8);offset += 3;
		
		//set fld designID
		String tmpBuf = fldPack.putFldIntoStr(
			     HisuServiceFldTagDef.conPackFldTagDesignID, 
			     designID,
			     designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		
		 // As in encryptICCScript, the field order is fixed: design, node, key model, key index,
		 // UDK gene, SK gene, enc mode, optional IV, then the data.
		 packageBuf += tmpBuf;offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		 
		 //set fld nodeID
		 tmpBuf = fldPack.putFldIntoStr(
		     HisuServiceFldTagDef.confPackFldTagNodeID, 
		     nodeID,
		     nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		
		 packageBuf += tmpBuf;offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			     
		 //set fld keyModelID
		 tmpBuf = fldPack.putFldIntoStr(
		     HisuServiceFldTagDef.conPackFldTabKeyModelID, 
		     keyModelID,
		     keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		
		 packageBuf += tmpBuf;offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			     
		 //set fld key index
		 tmpBuf = fldPack.putFldIntoStr(
		     HisuServiceFldTagDef.conPackFldTagKeyIndex, 
		     keyIndex,
		     keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		
		 packageBuf += tmpBuf;offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			     
		 //set fld UDK Gene
		 tmpBuf = fldPack.putFldIntoStr(
		     HisuServiceFldTagDef.conPackFldTagUDKGene, 
		     UDKGene,
		     UDKGene.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		
		 packageBuf += tmpBuf;offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			     
		 //set fld SKGene
		 tmpBuf = fldPack.putFldIntoStr(
		     HisuServiceFldTagDef.conPackFldTagSKGene, 
		     SKGene,
		     SKGene.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		
		 packageBuf += tmpBuf;offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		 //set fld Enc Mode
		 strEncMode = fldPack.printCStyle(1, encMode);
		 tmpBuf = fldPack.putFldIntoStr(
		     HisuServiceFldTagDef.conPackFldTagEncMode,
		     strEncMode,
		     strEncMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		
		 packageBuf += tmpBuf;offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		     	
		 // put IV when required
		 if(IV != null && IV.length() > 0){
			 //set fld IV
			 tmpBuf = fldPack.putFldIntoStr(
			     HisuServiceFldTagDef.conPackFldTagIV, 
			     IV,
			     IV.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			
			 packageBuf += tmpBuf;offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		 }
		     
		 //set fld data to mac
		 tmpBuf = fldPack.putFldIntoStr(
		     HisuServiceFldTagDef.conPackFldTagDataToMAC, 
		     dataToMAC,
		     dataToMAC.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			
		 packageBuf += tmpBuf;offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		     
		 //real communication stage
		 HisuCommWithHsm comm = new HisuCommWithHsm(confFile);
		 MyTcpIPResult ret = comm.commWithHsmIn2BytesLen(packageBuf);
		
		
		// On success only the MAC field is read. Any other fields in the response are ignored.
		if ( ret.getRetCode() > 0 ){
			//success: read the MAC from the response
			String retdata = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),HisuServiceFldTagDef.conPackFldTagMAC);
			result.setMAC(retdata);
		}
		
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
		
	}
	
	/**
	 * This method builds the same request as encryptICCScript under command code 000019051.
	 */
	public HisuTSSCAPIResult encryptICCPIN(
			String designID,
			String nodeID,
			String keyModelID,
			String keyIndex,
			String UDKGene,
			String SKGene,
			int    encMode,
			String IV,
			String plainText
		)throws Exception{
			
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		
		String strEncMode = new String();
		
		String packageBuf = new String();
		
		int  offset = 0;
		
		//appID
		packageBuf += appID;offset += appID.length();
		//command code
		packageBuf += "000019051";offset += 9;
		
		//field count
		packageBuf += fldPack.printCStyle(3, 8);offset += 3;
		
		//set fld designID
		String tmpBuf = fldPack.putFldIntoStr(
			     HisuServiceFldTagDef.conPackFldTagDesignID, 
			     designID,
			     designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		
		 packageBuf += tmpBuf;offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		 
		 //set fld nodeID
		 tmpBuf = fldPack.putFldIntoStr(
		     HisuServiceFldTagDef.confPackFldTagNodeID, 
		     nodeID,
		     nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		
		 packageBuf += tmpBuf;offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			     
		 //set fld keyModelID
		 tmpBuf = fldPack.putFldIntoStr(
		     HisuServiceFldTagDef.conPackFldTabKeyModelID, 
		     keyModelID,
		     keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		
		 packageBuf += tmpBuf;offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			     
		 //set fld key index
		 tmpBuf = fldPack.putFldIntoStr(
		     HisuServiceFldTagDef.conPackFldTagKeyIndex, 
		     keyIndex,
		     keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		
		 packageBuf += tmpBuf;offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			     
		 //set fld UDK Gene
		 tmpBuf = fldPack.putFldIntoStr(
		     HisuServiceFldTagDef.conPackFldTagUDKGene, 
		     UDKGene,
		     UDKGene.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		
		 packageBuf += tmpBuf;offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			     
		 //set fld SKGene
		 tmpBuf = fldPack.putFldIntoStr(
		     HisuServiceFldTagDef.conPackFldTagSKGene, 
		     SKGene,
		     SKGene.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		
		 packageBuf += tmpBuf;offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		 //set fld Enc Mode
		 strEncMode = fldPack.printCStyle(1, encMode);
		 tmpBuf = fldPack.putFldIntoStr(
		     HisuServiceFldTagDef.conPackFldTagEncMode,
		     strEncMode,
		     strEncMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		
		 packageBuf += tmpBuf;offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		     	
		 // put IV when required
		 if(IV != null && IV.length() > 0){
			 //set fld IV
			 tmpBuf = fldPack.putFldIntoStr(
			     HisuServiceFldTagDef.conPackFldTagIV, 
			     IV,
			     IV.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			
			 packageBuf += tmpBuf;offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		 }
		     
		 //set fld plain text
		 tmpBuf = fldPack.putFldIntoStr(
		     HisuServiceFldTagDef.conPackFldTagPlainText, 
		     plainText,
		     plainText.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			
		 packageBuf += tmpBuf;offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		     
		 //real communication stage
		 HisuCommWithHsm comm = new HisuCommWithHsm(confFile);
		 MyTcpIPResult ret = comm.commWithHsmIn2BytesLen(packageBuf);
		
		
		// The response is read from the cipher-text tag but stored as the PIN block.
		if ( ret.getRetCode() > 0 ){
			//success: read the PIN block from the response
			String retdata = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),HisuServiceFldTagDef.conPackFldTagCipherText);
			result.setPinBlock(retdata);
		}
		
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
		
	}
	
	/**
	 * encMode is sent here as a string unchanged, while secuMode and dispTimes are formatted with
	 * printCStyle. The command code is 000030011.
	 */
	public HisuTSSCAPIResult encryptDataBySpecKeyOfPBOC10(
			String designID,
			String nodeID,
			String keyModelID,
			String keyIndex,
			int    secuMode,
			String encMode,
			int	   dispTimes,
			String dispData,
			String SKGene,
			String plainText
		)throws Exception{
			
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		
		
		String packageBuf = new String();
		
		int  offset = 0;
		
		//appID
		packageBuf += appID;offset += appID.length();
		//command code
		packageBuf += "000030011";offset += 9;
		
		//field count
		if ( secuMode == 6 || secuMode == 8 )
			packageBuf += fldPack.printCStyle(3, 10);
		else{
			// The field count depends on secuMode and dispTimes. It is 10 for secuMode 6 or 8, 9
			// when dispTimes is positive, and 8 otherwise.
			if ( dispTimes > 0 )
				packageBuf += fldPack.printCStyle(3, 9);
			else
				packageBuf += fldPack.printCStyle(3, 8);
		}
		// Every branch above writes a three-character count, so the offset moves by the same
		// amount whichever branch runs.
		offset += 3;
		
		//set fld designID
		String tmpBuf = fldPack.putFldIntoStr(
			     HisuServiceFldTagDef.conPackFldTagDesignID, 
			     designID,
			     designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		
		 packageBuf += tmpBuf;offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		 
		 //set fld nodeID
		 tmpBuf = fldPack.putFldIntoStr(
		     HisuServiceFldTagDef.confPackFldTagNodeID, 
		     nodeID,
		     nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		
		 packageBuf += tmpBuf;offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			     
		 //set fld keyModelID
		 tmpBuf = fldPack.putFldIntoStr(
		     HisuServiceFldTagDef.conPackFldTabKeyModelID, 
		     keyModelID,
		     keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		
		 packageBuf += tmpBuf;offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			     
		 //set fld key index
		 tmpBuf = fldPack.putFldIntoStr(
		     HisuServiceFldTagDef.conPackFldTagKeyIndex, 
		     keyIndex,
		     keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		
		 packageBuf += tmpBuf;offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		 
		 
		 //set fld secumode
		 String strSecuMode = fldPack.printCStyle(1,secuMode);
		 // secuMode is formatted with width 1, the same as encMode in the ICC methods.
		 tmpBuf = fldPack.putFldIntoStr(
		     HisuServiceFldTagDef.conPackFldTagSecuMode,
		     strSecuMode,
		     strSecuMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		
		 packageBuf += tmpBuf;offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			     
		 //set fld encmode
		 tmpBuf = fldPack.putFldIntoStr(
		     HisuServiceFldTagDef.conPackFldTagEncMode,
		     encMode,
		     encMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		
		 packageBuf += tmpBuf;offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			     
		 
		 //set fld dispTimes
		 String strDispTimes = fldPack.printCStyle(1, dispTimes);
		 // The dispTimes field is always sent, even when it is zero. Only the fields after it
		 // depend on its value.
		 tmpBuf = fldPack.putFldIntoStr(
		     HisuServiceFldTagDef.conPackFldTagDispTimes,
		     strDispTimes,
		     strDispTimes.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		
		 packageBuf += tmpBuf;offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			     	
		 // check dispTimes before put appended info...
		 if( dispTimes > 0 ){
			 
			 //set fld disp data
			 tmpBuf = fldPack.putFldIntoStr(
			     HisuServiceFldTagDef.conPackFldTagDispData, 
			     dispData,
			     dispData.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			
			 packageBuf += tmpBuf;offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			 
			 //set fld SKGene,put if mode 6 or mode 8
			 if( secuMode == 6 || secuMode == 8 ){
				 tmpBuf = fldPack.putFldIntoStr(
					     HisuServiceFldTagDef.conPackFldTagSKGene, 
					     SKGene,
					     SKGene.getBytes(HisuDataCharacterSet.getCharSetName()).length);
				 
				 packageBuf += tmpBuf;offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			 }
			 
		 }
		     
		 //set fld plain text
		 tmpBuf = fldPack.putFldIntoStr(
		     HisuServiceFldTagDef.conPackFldTagPlainText, 
		     plainText,
		     plainText.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			
		 // Plain text always comes last, after any optional fields.
		 packageBuf += tmpBuf;offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		     
		 //real communication stage
		 HisuCommWithHsm comm = new HisuCommWithHsm(confFile);
		 MyTcpIPResult ret = comm.commWithHsmIn2BytesLen(packageBuf);
		
		
		// A positive return code means success, as in the other methods.
		if ( ret.getRetCode() > 0 ){
			//success: read the cipher text from the response
			String cipherText = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),HisuServiceFldTagDef.conPackFldTagCipherText);
			result.setCipherText(cipherText);
		}
		
		// These are set on every path, so a failed call returns a result with no cipher text.
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
		
	}
	
}
