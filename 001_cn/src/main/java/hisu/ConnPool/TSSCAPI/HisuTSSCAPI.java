package hisu.ConnPool.TSSCAPI;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Each method builds one request as appID, a 9-character service code, a 3-character field count
 * and then the tagged fields, sends it, and copies the return code and message into a
 * HisuTSSCAPIResult. Instances hold only confFile and appID, which are never changed after
 * construction.
 */
@Deprecated
public class HisuTSSCAPI {
	private static Log logger = LogFactory.getLog(HisuTSSCAPI.class);
	private String confFile;
	private String appID;
	
	public HisuTSSCAPI(String confFile, String appID){
		this.confFile = confFile;
		this.appID = appID;
	}
	
	/**
	 * Sends three fields: the design, node and key model IDs. The count written after the service
	 * code must equal the number of fields appended, which is 3 here.
	 */
	public HisuTSSCAPIResult readKeyByZMK(
			String designID,
			String nodeID,
			String keyModelID
			) throws Exception{
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String packageBuf = new String();
		int offset = 0;
		
		// A null appID is appended as text, but the length() call on the next line then throws
		// NullPointerException.
		packageBuf += this.appID;
		offset += this.appID.length();
		// The service code must stay exactly 9 characters, because offset counts it as 9. With a
		// two-character appID the header is 2 + 9 + 3 = 14 before the first field.
		packageBuf += "000011001";
		offset += 9;
		//域个数
		packageBuf += fldPack.printCStyle(3, 3);
		offset += 3;
		// The length passed is the byte count in the configured charset, not the character count,
		// so multibyte IDs carry their encoded length. A null ID throws NullPointerException here,
		// before anything is sent.
		String tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagDesignID
				, designID
				, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length
				);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.confPackFldTagNodeID
				, nodeID
				, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length
				);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTabKeyModelID
				, keyModelID
				, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length
				);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// getBytes() without a charset encodes with the platform default, and these are the bytes
		// handed to commWithHsmIn2BytesLenBytes.
		byte[] bitPackageBuf = new byte[packageBuf.getBytes().length];
		System.arraycopy(packageBuf.getBytes(), 0, bitPackageBuf, 0, packageBuf.getBytes().length);
		
		// A new HisuCommWithHsm is built from confFile on every call, so nothing is shared between
		// requests made through this object.
		HisuCommWithHsm comm = new HisuCommWithHsm(this.confFile);
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		// The return code is passed to readFldFromStr as the reply length, so the key and check
		// value are read only when it is positive. Otherwise they are never set on the result.
		if(ret.getRetCode() > 0){
			String keyValue = fldPack.readFldFromStr(
					ret.getRetStr()
					, ret.getRetCode()
					, HisuServiceFldTagDef.conPackFldTagKeyValue
					);
			result.setKeyValue(keyValue);
			String checkValue = fldPack.readFldFromStr(
					ret.getRetStr()
					, ret.getRetCode()
					, HisuServiceFldTagDef.conPackFldTagCheckValue
					);
			result.setCheckValue(checkValue);
		}
		// The return code is copied even on success, so a caller that gets data back sees a
		// positive number here, not zero.
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}
	
	/**
	 * Sends five fields: the design, node and key model IDs, then a second node ID and key model
	 * ID under the same design ID. The count written must stay 5.
	 */
	public HisuTSSCAPIResult applyKeyByZMK(
			String designID,
			String nodeID,
			String keyModelID,
			String nodeID01,
			String keyModelID01
			) throws Exception{
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String packageBuf = new String();
		int offset = 0;
		
		packageBuf += this.appID;
		offset += this.appID.length();
		packageBuf += "000011041";
		offset += 9;
		//域个数
		packageBuf += fldPack.printCStyle(3, 5);
		offset += 3;
		String tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagDesignID
				, designID
				, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length
				);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.confPackFldTagNodeID
				, nodeID
				, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length
				);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTabKeyModelID
				, keyModelID
				, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length
				);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.confPackFldTagNodeID01
				, nodeID01
				, nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length
				);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTabKeyModelID01
				, keyModelID01
				, keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length
				);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		byte[] bitPackageBuf = new byte[packageBuf.getBytes().length];
		System.arraycopy(packageBuf.getBytes(), 0, bitPackageBuf, 0, packageBuf.getBytes().length);
		
		HisuCommWithHsm comm = new HisuCommWithHsm(this.confFile);
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		// The reply is read as in readKeyByZMK, with the return code used as the reply length.
		if(ret.getRetCode() > 0){
			String keyValue = fldPack.readFldFromStr(
					ret.getRetStr()
					, ret.getRetCode()
					, HisuServiceFldTagDef.conPackFldTagKeyValue
					);
			result.setKeyValue(keyValue);
			String checkValue = fldPack.readFldFromStr(
					ret.getRetStr()
					, ret.getRetCode()
					, HisuServiceFldTagDef.conPackFldTagCheckValue
					);
			result.setCheckValue(checkValue);
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}
	
	/**
	 * Uses the same three fields as readKeyByZMK but a different service code. The request goes
	 * out as a String through commWithHsmIn2BytesLen, not as a byte array.
	 */
	public HisuTSSCAPIResult applyZMKByZMK(
			String designID,
			String nodeID,
			String keyModelID
			) throws Exception{
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String packageBuf = new String();
		int offset = 0;
		
		packageBuf += this.appID;
		offset += this.appID.length();
		packageBuf += "000011021";
		offset += 9;
		//域个数
		packageBuf += fldPack.printCStyle(3, 3);
		offset += 3;
		String tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagDesignID
				, designID
				, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length
				);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.confPackFldTagNodeID
				, nodeID
				, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length
				);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTabKeyModelID
				, keyModelID
				, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length
				);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		HisuCommWithHsm comm = new HisuCommWithHsm(this.confFile);
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLen(packageBuf);
		if(ret.getRetCode() > 0){
			String keyValue = fldPack.readFldFromStr(
					ret.getRetStr()
					, ret.getRetCode()
					, HisuServiceFldTagDef.conPackFldTagKeyValue
					);
			result.setKeyValue(keyValue);
			String checkValue = fldPack.readFldFromStr(
					ret.getRetStr()
					, ret.getRetCode()
					, HisuServiceFldTagDef.conPackFldTagCheckValue
					);
			result.setCheckValue(checkValue);
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}
	
	/**
	 * Sends eight fields: two design, node and key model triples, followed by the key value and
	 * check value. The count written must stay 8.
	 */
	public HisuTSSCAPIResult storeKeyByZMK(
			String designID,
			String nodeID,
			String keyModelID,
			String designID01,
			String nodeID01,
			String keyModelID01,
			String keyValue,
			String checkValue
			) throws Exception{
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String packageBuf = new String();
		int offset = 0;
		
		packageBuf += this.appID;
		offset += this.appID.length();
		packageBuf += "000011061";
		offset += 9;
		//域个数
		packageBuf += fldPack.printCStyle(3, 8);
		offset += 3;
		String tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagDesignID
				, designID
				, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length
				);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.confPackFldTagNodeID
				, nodeID
				, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length
				);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTabKeyModelID
				, keyModelID
				, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length
				);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagDesignID01
				, designID01
				, designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length
				);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.confPackFldTagNodeID01
				, nodeID01
				, nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length
				);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTabKeyModelID01
				, keyModelID01
				, keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length
				);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagKeyValue
				, keyValue
				, keyValue.getBytes(HisuDataCharacterSet.getCharSetName()).length
				);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagCheckValue
				, checkValue
				, checkValue.getBytes(HisuDataCharacterSet.getCharSetName()).length
				);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		byte[] bitPackageBuf = new byte[packageBuf.getBytes().length];
		System.arraycopy(packageBuf.getBytes(), 0, bitPackageBuf, 0, packageBuf.getBytes().length);
		
		HisuCommWithHsm comm = new HisuCommWithHsm(this.confFile);
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		// Only the code and message are returned, and the reply fields are never parsed, even on a
		// positive code.
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}
	/**
	 * Sends four fields, with lenOfRSA as the last one. Only the PK field is read back from the
	 * reply.
	 */
	public HisuTSSCAPIResult applyRSA(
			String designID,
			String nodeID,
			String keyModelID,
			int lenOfRSA
			) throws Exception{
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String packageBuf = new String();
		int offset = 0;
		
		packageBuf += this.appID;
		offset += this.appID.length();
		packageBuf += "000015011";
		offset += 9;
		//域个数
		packageBuf += fldPack.printCStyle(3, 4);
		offset += 3;
		String tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagDesignID
				, designID
				, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length
				);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.confPackFldTagNodeID
				, nodeID
				, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length
				);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTabKeyModelID
				, keyModelID
				, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length
				);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// lenOfRSA is sent as the text that printCStyle(1, lenOfRSA) produces. The field length
		// below is that text's encoded byte count, not lenOfRSA itself.
		String strLenOfRSA = fldPack.printCStyle(1, lenOfRSA);
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagLenOfRSA
				, strLenOfRSA
				, strLenOfRSA.getBytes(HisuDataCharacterSet.getCharSetName()).length
				);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		HisuCommWithHsm comm = new HisuCommWithHsm(this.confFile);
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLen(packageBuf);
		// PK is set only for a positive return code, which is also the reply length.
		if(ret.getRetCode() > 0){
			String pk = fldPack.readFldFromStr(
					ret.getRetStr()
					, ret.getRetCode()
					, HisuServiceFldTagDef.conPackFldTagPK
					);
			result.setPK(pk);
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}
	/**
	 * Sends seven fields: two design, node and key model triples, then keyByPK. The count written
	 * must stay 7, and the reply is read for the key value and check value.
	 */
	public HisuTSSCAPIResult applyZMKByRSA(
			String designID,
			String nodeID,
			String keyModelID,
			String designID01,
			String nodeID01,
			String keyModelID01,
			String keyByPK
			) throws Exception{
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String packageBuf = new String();
		int offset = 0;
		
		packageBuf += this.appID;
		offset += this.appID.length();
		packageBuf += "000011071";
		offset += 9;
		//域个数
		packageBuf += fldPack.printCStyle(3, 7);
		offset += 3;
		String tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagDesignID
				, designID
				, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length
				);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.confPackFldTagNodeID
				, nodeID
				, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length
				);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTabKeyModelID
				, keyModelID
				, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length
				);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagDesignID01
				, designID01
				, designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length
				);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.confPackFldTagNodeID01
				, nodeID01
				, nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length
				);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTabKeyModelID01
				, keyModelID01
				, keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length
				);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagKeyByPK
				, keyByPK
				, keyByPK.getBytes(HisuDataCharacterSet.getCharSetName()).length
				);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		HisuCommWithHsm comm = new HisuCommWithHsm(this.confFile);
		// Like applyZMKByZMK and applyRSA, this path sends the String form rather than a byte
		// array.
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLen(packageBuf);
		if(ret.getRetCode() > 0){
			String keyValue = fldPack.readFldFromStr(
					ret.getRetStr()
					, ret.getRetCode()
					, HisuServiceFldTagDef.conPackFldTagKeyValue
					);
			result.setKeyValue(keyValue);
			String checkValue = fldPack.readFldFromStr(
					ret.getRetStr()
					, ret.getRetCode()
					, HisuServiceFldTagDef.conPackFldTagCheckValue
					);
			result.setCheckValue(checkValue);
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}
}
