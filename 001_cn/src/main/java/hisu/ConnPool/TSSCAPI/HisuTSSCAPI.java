/*
 * Builds request packages for a hardware security module service, sends them through a
 * communicator configured from a file, and copies the reply into a HisuTSSCAPIResult. Each public
 * method follows one path: write the application ID, a nine-character code and a field count in
 * three characters, then append tagged fields with HisuServiceFldPack, send the package through
 * HisuCommWithHsm, and read output fields from the reply text only when the return code is
 * positive. The only instance state is the configuration path and application ID set by the
 * constructor; each call creates its own packer and communicator. Where a method sends a binary
 * field, that field is appended after the encoded text fields, so it is always last.
 */
package hisu.ConnPool.TSSCAPI;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import java.security.MessageDigest;
import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.HisuServiceFldTagDef;
import cn.landaria.connPool.commons.HisuStrFunGrp;

@Deprecated
public class HisuTSSCAPI {
	/**
	 * Used only where a locally compared MAC does not match, and for the debug output of the POS
	 * MAC method; every other method reports solely through the returned result.
	 */
	private static Log logger = LogFactory.getLog(HisuTSSCAPI.class);
	/**
	 * Path handed unchanged to the HisuCommWithHsm built inside each method. No method reads it in
	 * any other way, and no method reassigns it after construction.
	 */
	private String confFile;
	/**
	 * Written at the very start of every request package. Its size is added to offset as a
	 * character count, so any offset used as a byte length is exact only when each character of
	 * appID encodes to one byte in the configured charset.
	 */
	private String appID;
	
	/**
	 * Both values are stored without checks. A null appID is not caught here: every method later
	 * calls appID.length() while building its header and throws NullPointerException at that
	 * point, before anything is sent.
	 */
	public HisuTSSCAPI(String confFile, String appID){
		this.confFile = confFile;
		this.appID = appID;
	}
	
	/**
	 * Sends the design, node and key model IDs and, on a positive return code, reads back a key
	 * value and its check value. applyZMKByZMK sends the same three fields under another code and
	 * as a String, while this method encodes the package to bytes and sends it with the array's
	 * own length.
	 */
	public HisuTSSCAPIResult readKeyByZMK(
			String designID,
			String nodeID,
			String keyModelID
			) throws Exception{
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String packageBuf = new String();
		// Running count of the package size in bytes. It grows by the header sizes and then by the
		// encoded size of each tagged field, in the same order the text is appended to packageBuf.
		int offset = 0;
		
		packageBuf += this.appID;
		offset += this.appID.length();
		// The code written after appID is what separates this request from applyZMKByZMK, which
		// has identical fields. On the next unnumbered line, printCStyle writes the field count
		// into three characters. Here the count 3 equals the number of putFldIntoStr calls below,
		// and every method in this class keeps that pairing, including those whose count depends
		// on optional fields.
		packageBuf += "000011001";
		offset += 9;
		//域个数
		packageBuf += fldPack.printCStyle(3, 3);
		offset += 3;
		// Each field is tagged and given its length as a byte count in the configured charset, not
		// a character count, so a value with multi-byte characters is measured as it will be
		// encoded. offset then grows by the encoded size of the whole tagged field returned here.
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
		// The package is encoded in the configured charset, in which the field lengths were counted,
		// and these are the bytes handed to commWithHsmIn2BytesLenBytes.
		byte[] bitPackageBuf = new byte[packageBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length];
		// bitPackageBuf ends up as packageBuf encoded in the configured charset, byte for byte.
		// The string is encoded three times on these two lines, and for a fixed charset and an
		// unchanged string each encoding has the same length.
		System.arraycopy(packageBuf.getBytes(HisuDataCharacterSet.getCharSetName()), 0, bitPackageBuf, 0, packageBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		
		// A new communicator is built from confFile on every call. Nothing is kept or reused
		// between requests, so each method call stands alone.
		HisuCommWithHsm comm = new HisuCommWithHsm(this.confFile);
		// The byte form of the send receives the array together with its own length, so in this
		// method the length passed always matches the data given.
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		// Output fields are read only when the return code is positive, and that same code is
		// passed to readFldFromStr together with the reply text. On zero or a negative code,
		// keyValue and checkValue are never set, and the result carries only the code and the
		// message.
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
		// errCode holds the raw return code in both cases. Callers can therefore apply the same
		// positive test used above to tell whether the key fields were filled in.
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}
	
	/**
	 * Follows the same path as readKeyByZMK with two more fields, the second node ID and the
	 * second key model ID under the 01 tags, and a count of five. It reads back a key value and a
	 * check value. No 01 design ID is sent, unlike storeKeyByZMK and applyZMKByRSA, which send a
	 * complete second triple.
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
		// Only the code written here and the field count on the next line differ from
		// readKeyByZMK's header. The three leading ID fields are the same.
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
		// The 01 fields go after the first ID triple. Any of the five strings being null throws
		// NullPointerException at its getBytes call, before a communicator is created.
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
		
		// The package is encoded and sent as bytes with its full length, as in readKeyByZMK;
		// offset is not what sets the length here.
		byte[] bitPackageBuf = new byte[packageBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length];
		System.arraycopy(packageBuf.getBytes(HisuDataCharacterSet.getCharSetName()), 0, bitPackageBuf, 0, packageBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		
		HisuCommWithHsm comm = new HisuCommWithHsm(this.confFile);
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		// Key value and check value are read from the same reply under their own tags; each read
		// gets the reply text and the return code.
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
	 * Sends the same three ID fields as readKeyByZMK under its own code and reads back a key value
	 * and a check value. The package stays a String and is handed to commWithHsmIn2BytesLen, so no
	 * byte array or length is prepared in this method.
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
		
		// The String form of the send takes only the package text; unlike the byte form, no
		// separate length argument is given.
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
	 * Sends eight text fields: the target ID triple, a second design, node and key model triple
	 * under the 01 tags, and a key value with its check value supplied by the caller. Only errCode
	 * and errMsg are filled in; nothing is read from the reply, even on a positive return code.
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
		// The count of eight written next matches the two triples plus the key value and check
		// value appended below.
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
		
		// The caller's key value and check value follow both triples. Like the IDs, they are
		// measured in configured-charset bytes, and a null for any of the eight strings throws
		// NullPointerException at its getBytes call.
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
		
		// The eight text fields are encoded and sent as one byte array with its full length.
		byte[] bitPackageBuf = new byte[packageBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length];
		System.arraycopy(packageBuf.getBytes(HisuDataCharacterSet.getCharSetName()), 0, bitPackageBuf, 0, packageBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		
		HisuCommWithHsm comm = new HisuCommWithHsm(this.confFile);
		// The reply content is not examined, so the return code and message alone report the
		// outcome to the caller.
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}
	/**
	 * Sends the three ID fields and an RSA length, four fields in all, as a String. On a positive
	 * return code, the public key is read from the reply and stored as PK; otherwise PK stays
	 * unset.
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
		// The integer length is turned into text by printCStyle with a width argument of 1 and
		// then tagged like the IDs. genThirdPartyRSA renders its RSA length with String.valueOf
		// instead, so the two methods may format the same number differently.
		String strLenOfRSA = fldPack.printCStyle(1, lenOfRSA);
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagLenOfRSA
				, strLenOfRSA
				, strLenOfRSA.getBytes(HisuDataCharacterSet.getCharSetName()).length
				);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		HisuCommWithHsm comm = new HisuCommWithHsm(this.confFile);
		// Sent as a String with no byte array prepared here.
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLen(packageBuf);
		// Only the public key tag is read; no key value or check value is taken from this reply.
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
	 * Sends seven text fields: the first ID triple, a second triple under the 01 tags, and keyByPK
	 * last. On a positive code it reads a key value and a check value, the same outputs as
	 * readKeyByZMK.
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
		// keyByPK is sent as an ordinary text field, measured in configured-charset bytes, not as
		// a binary field. It must come after both triples because it is the seventh field in the
		// order written.
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagKeyByPK
				, keyByPK
				, keyByPK.getBytes(HisuDataCharacterSet.getCharSetName()).length
				);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		HisuCommWithHsm comm = new HisuCommWithHsm(this.confFile);
		// The String form of the send is used, so the seven fields are never copied into a byte
		// array in this method.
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


	//如果encMode标志为01，则IV需要填值，否则传入null
	public HisuTSSCAPIResult encryptDataBySpecKey(
					String designID,			//设计ID（必填）
					String nodeID,				//ApplicationNODE（必填）
					String keyModelID,
					int dataTypeFlag,			//数据类型标识
					int encMode,				//加密模式（为1时附带IV，IV为null则用全0）
					String IV,					//IV
					String plainText			//明文
							) throws Exception
	{
		// Encrypts String data. The three IDs, the data-type flag and the encryption mode go in as
		// text fields, an IV follows only when encMode is 1, and the clear text is appended last
		// as a binary field. The text part is encoded in the configured charset and the binary
		// field is joined after it; offset, not the array length, is given to the send.
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		
		String packageBuf = new String();
		int offset = 0;
		packageBuf += appID;
		offset += appID.length();
		packageBuf += "000014021";  //业务号：加密
		offset += 9;
		
		// 07 and 06 are Java octal literals equal to 7 and 6, since both digits are below 8. Mode
		// 1 adds the IV field, giving seven fields instead of six. Any other encMode, for example
		// 0 or 2, omits the IV and writes six.
		if( 1 == encMode )
		{
			packageBuf += fldPack.printCStyle(3, 07);
		}
		else
		{
			packageBuf += fldPack.printCStyle(3, 06);
		}
		offset += 3;

		String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, 
				designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, 
				nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID,
                keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// The flag and mode integers are each rendered as text by printCStyle with a width
		// argument of 1, then tagged and measured like the ID strings.
		String strDataTypeFlag = fldPack.printCStyle(1, dataTypeFlag);
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDataTypeFlag, 
				strDataTypeFlag, strDataTypeFlag.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		String strEncMode = fldPack.printCStyle(1, encMode);
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagEncMode, 
				strEncMode, strEncMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// The same test as the count above decides whether the IV field is written, so the count
		// and the fields stay in step for every encMode value.
		if( 1 == encMode )
		{
			// A caller's IV is used as given, without any length check. When encMode is not 1, the
			// IV argument is ignored entirely and may be anything, including null.
			String strIV = IV;
			if( strIV == null )
				strIV = "0000000000000000";
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagIV, 
					strIV, strIV.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		}
		
		// The clear text is encoded with the JVM's default charset, not the configured one, and
		// passed to putBitFldIntoStr as bytes. It is kept out of packageBuf and joined to the
		// encoded text afterwards, which is why it must be the last field.
		byte[] tmpBitBuf = fldPack.putBitFldIntoStr(HisuServiceFldTagDef.conPackFldTagClearText, 
				plainText.getBytes(), plainText.getBytes().length);
		// offset now counts the header, every encoded text field and the binary field. With an
		// appID of 4 ASCII characters, for example, the header alone contributes 4 + 9 + 3 = 16
		// before the first tagged field.
		offset += tmpBitBuf.length;
		
		// The final package is packageBuf encoded in the configured charset followed by tmpBitBuf,
		// so the array length is the encoded text size plus the binary field size.
		byte[] bitPackageBuf = new byte[packageBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length + tmpBitBuf.length];
		System.arraycopy(packageBuf.getBytes(HisuDataCharacterSet.getCharSetName()), 0, bitPackageBuf, 0, packageBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		System.arraycopy(tmpBitBuf, 0, bitPackageBuf, packageBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length, tmpBitBuf.length);
		
		HisuCommWithHsm comm = new HisuCommWithHsm(confFile);
		// offset is the length given to the send. It equals bitPackageBuf.length whenever appID is
		// single-byte per character, because appID was counted in characters while every other
		// part was counted in bytes.
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, offset);
		// Only on a positive code is the cipher text read from the reply; otherwise cipherText
		// stays unset in the result.
		if(ret.getRetCode() > 0)
		{
			String cipherText = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), 
					HisuServiceFldTagDef.conPackFldTagCipherText);
			result.setCipherText(cipherText);
		}		
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
	}



    /**
     * Byte-array variant of encryptDataBySpecKey, with the same code, header, text fields and IV
     * rule. The clear text arrives as an array with an explicit length, and it is lenOfPlainText,
     * not plainText.length, that putBitFldIntoStr receives.
     */
    public HisuTSSCAPIResult encryptDataBySpecKeyBytes(
            String designID,			//设计ID（必填）
            String nodeID,				//ApplicationNODE（必填）
            String keyModelID,
            int dataTypeFlag,			//数据类型标识
            int encMode,				//加密模式（为1时附带IV，IV为null则用全0）
            String IV,					//IV
            byte[] plainText,			//明文
            int lenOfPlainText
    ) throws Exception
    {
        HisuTSSCAPIResult result = new HisuTSSCAPIResult();
        HisuServiceFldPack fldPack = new HisuServiceFldPack();

        String packageBuf = new String();
        int offset = 0;
        packageBuf += appID;
        offset += appID.length();
        packageBuf += "000014021";  //业务号：加密
        offset += 9;

        // Same count rule as encryptDataBySpecKey: seven fields when encMode is 1 and the IV is
        // included, six otherwise, with 07 and 06 being octal literals for 7 and 6.
        if( 1 == encMode )
        {
            packageBuf += fldPack.printCStyle(3, 07);
        }
        else
        {
            packageBuf += fldPack.printCStyle(3, 06);
        }
        offset += 3;

        String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID,
                designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID,
                nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID,
                keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        String strDataTypeFlag = fldPack.printCStyle(1, dataTypeFlag);
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDataTypeFlag,
                strDataTypeFlag, strDataTypeFlag.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        String strEncMode = fldPack.printCStyle(1, encMode);
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagEncMode,
                strEncMode, strEncMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        if( 1 == encMode )
        {
            String strIV = IV;
            if( strIV == null )
                strIV = "0000000000000000";
            tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagIV,
                    strIV, strIV.getBytes(HisuDataCharacterSet.getCharSetName()).length);
            packageBuf += tmpBuf;
            offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        }

        // The caller's array and length go straight into the binary field. No charset conversion
        // is applied, so the bytes are sent exactly as the caller encoded them.
        byte[] tmpBitBuf = fldPack.putBitFldIntoStr(HisuServiceFldTagDef.conPackFldTagClearText,
                plainText, lenOfPlainText);
        offset += tmpBitBuf.length;

        byte[] bitPackageBuf = new byte[packageBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length + tmpBitBuf.length];
        System.arraycopy(packageBuf.getBytes(HisuDataCharacterSet.getCharSetName()), 0, bitPackageBuf, 0, packageBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        System.arraycopy(tmpBitBuf, 0, bitPackageBuf, packageBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length, tmpBitBuf.length);

        HisuCommWithHsm comm = new HisuCommWithHsm(confFile);
        // offset is the send length, with the same single-byte appID precondition as in
        // encryptDataBySpecKey.
        MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, offset);
        if(ret.getRetCode() > 0)
        {
            String cipherText = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(),
                    HisuServiceFldTagDef.conPackFldTagCipherText);
            result.setCipherText(cipherText);
        }
        result.setErrCode(ret.getRetCode());
        result.setErrMsg(ret.getRetErrMsg());

        return result;
    }


	/**
	 * Mirror of encryptDataBySpecKey under its own code. It uses the same fields, the same count
	 * rule and the same IV rule, with the cipher text as the trailing binary field. On a positive
	 * code it reads the clear-text tag from the reply and stores the value as PlainText.
	 */
	public HisuTSSCAPIResult decryptDataBySpecKey(
					String designID,			//设计ID（必填）
					String nodeID,				//ApplicationNODE（必填）
					String keyModelID,
					int dataTypeFlag,			//数据类型标识
					int encMode,				//加密模式（为1时附带IV，IV为null则用全0）
					String IV,					//IV
					String cipherText			//密文
							) throws Exception
	{
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		
		String packageBuf = new String();
		int offset = 0;
		packageBuf += appID;
		offset += appID.length();
		packageBuf += "000014011";  //业务号：解密
		offset += 9;
		
		// As in the encryption methods, encMode 1 alone adds the IV and raises the count from six
		// to seven.
		if( 1 == encMode )
		{
			packageBuf += fldPack.printCStyle(3, 07);
		}
		else
		{
			packageBuf += fldPack.printCStyle(3, 06);
		}
		offset += 3;

		String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, 
				designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, 
				nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID,
                keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        String strDataTypeFlag = fldPack.printCStyle(1, dataTypeFlag);
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDataTypeFlag, 
				strDataTypeFlag, strDataTypeFlag.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		String strEncMode = fldPack.printCStyle(1, encMode);
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagEncMode, 
				strEncMode, strEncMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		if( 1 == encMode )
		{
			String strIV = IV;
			if( strIV == null )
			    strIV = "0000000000000000";
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagIV, 
					strIV, strIV.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		}
		
		// The cipher text's bytes come from the default charset, while its length argument is
		// cipherText.length(), a character count. The two agree when every character encodes to
		// one byte, for example hexadecimal digits, so callers are expected to pass such text.
		byte[] tmpBitBuf = fldPack.putBitFldIntoStr(HisuServiceFldTagDef.conPackFldTagCipherText, 
				cipherText.getBytes(), cipherText.length());
		offset += tmpBitBuf.length;
		
		byte[] bitPackageBuf = new byte[packageBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length + tmpBitBuf.length];
		System.arraycopy(packageBuf.getBytes(HisuDataCharacterSet.getCharSetName()), 0, bitPackageBuf, 0, packageBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		System.arraycopy(tmpBitBuf, 0, bitPackageBuf, packageBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length, tmpBitBuf.length);
		
		HisuCommWithHsm comm = new HisuCommWithHsm(confFile);
		// offset serves as the send length, which makes the binary field and the encoded text
		// reach the communicator as one package.
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, offset);
		if(ret.getRetCode() > 0)
		{
			String plainText = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), 
					HisuServiceFldTagDef.conPackFldTagClearText);
			result.setPlainText(plainText);
		}		
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
	}


	/**
	 * Computes a MAC over String data. The three IDs, a key-type flag and the data all go in as
	 * text fields, and the package is sent as a String. On a positive code, the MAC is read from
	 * the reply under conPackFldTagMac.
	 */
	public HisuTSSCAPIResult calculateDataMACBySpecKey(
					String designID,			//设计ID（必填）
					String nodeID,				//节点ID（必填）
                    String keyModelID,
					int keyTypeFlag,			//密钥类型
					String dataToMAC			//待计算MAC的数据
							) throws Exception
	{
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		
		String packageBuf = new String();
		int offset = 0;
		packageBuf += appID;
		offset += appID.length();
		packageBuf += "000013011";  //业务号：计算MAC
		offset += 9;
		
		// 05 is an octal literal equal to 5, which matches the five fields appended below.
		packageBuf += fldPack.printCStyle(3, 05);
		offset += 3;

		String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, 
				designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, 
				nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID,
                keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// The key-type flag is an integer rendered by printCStyle with a width argument of 1, like
		// the other integer flags in this class.
		String strKeyTypeFlag = fldPack.printCStyle(1, keyTypeFlag);
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyTypeFlag, 
				strKeyTypeFlag, strKeyTypeFlag.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// Here the MAC data is a text field measured in configured-charset bytes.
		// calculateDataMACBySpecKeyBytes uses the same code with the data as a binary field
		// instead.
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagMacData, 
				dataToMAC, dataToMAC.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		HisuCommWithHsm comm = new HisuCommWithHsm(confFile);
		// String form of the send; no byte array or offset is passed.
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLen(packageBuf);
		if(ret.getRetCode() > 0)
		{
			String mac = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), 
					HisuServiceFldTagDef.conPackFldTagMac);
			
			result.setMAC(mac);
		}		
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
	}


    /**
     * Uses the same code and count as calculateDataMACBySpecKey. The MAC data is appended as a
     * binary field after the four encoded text fields and sent as bytes, with offset as the
     * length.
     */
    public HisuTSSCAPIResult calculateDataMACBySpecKeyBytes(String v_DesignID,
                                                            String v_NodeID,
                                                            String v_KeyModelID, int v_KeyTypeFlag,
                                                            byte[] v_DataToMAC, int v_LenOfDataToMAC) throws Exception
    {
        // Here ret is the result returned to the caller and commRslt is the communicator's reply,
        // the reverse of the names used in most other methods in this class.
        HisuTSSCAPIResult   ret             = new HisuTSSCAPIResult();
        HisuServiceFldPack  fldPack         = new HisuServiceFldPack();
        MyTcpIPResult       commRslt        ;
        String              packageBuf      = new String();
        String              tmpBuf          ;
        byte[]              tmpBitBuf       ;
        byte[]              bitPackageBuf   ;
        int                 offset          = 0;

        packageBuf += this.appID;
        offset += this.appID.length();

        packageBuf += "000013011";
        offset += 9;

        packageBuf += fldPack.printCStyle(3, 5);
        offset += 3;

        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, v_DesignID, v_DesignID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, v_NodeID, v_NodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, v_KeyModelID, v_KeyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        String strKeyTypeFlag = fldPack.printCStyle(1, v_KeyTypeFlag);
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyTypeFlag, strKeyTypeFlag, strKeyTypeFlag.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        // v_LenOfDataToMAC, not the array length, is given to the binary field. The binary field
        // comes last because it is joined after the encoded text.
        tmpBitBuf = fldPack.putBitFldIntoStr(HisuServiceFldTagDef.conPackFldTagMacData, v_DataToMAC, v_LenOfDataToMAC);
        offset += tmpBitBuf.length;

        bitPackageBuf = new byte[packageBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length + tmpBitBuf.length];
        System.arraycopy(packageBuf.getBytes(HisuDataCharacterSet.getCharSetName()), 0, bitPackageBuf, 0, packageBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        System.arraycopy(tmpBitBuf, 0, bitPackageBuf, packageBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length, tmpBitBuf.length);

        HisuCommWithHsm comm = new HisuCommWithHsm(this.confFile);
        // offset is the send length; the single-byte appID precondition noted for
        // encryptDataBySpecKey applies.
        commRslt = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, offset);

        if (commRslt.getRetCode() > 0) {
            String mac = fldPack.readFldFromStr(commRslt.getRetStr(), commRslt.getRetCode(), HisuServiceFldTagDef.conPackFldTagMac);
            ret.setMAC(mac);
        }
        ret.setErrCode(commRslt.getRetCode());
        ret.setErrMsg(commRslt.getRetErrMsg());

        return ret;
    }

    /**
     * Verification counterpart of calculateDataMACBySpecKey. It sends the same four leading fields
     * plus the data and the MAC to check, six in all. The decision rests with the service: only
     * the return code and message are copied into the result.
     */
    public HisuTSSCAPIResult verifyDataMACBySpecKey(String v_DesignID,
                                                    String v_NodeID,
                                                    String v_KeyModelID, int v_KeyTypeFlag,
                                                    String v_DataToMAC, String v_MAC) throws Exception
    {
        HisuTSSCAPIResult   ret             = new HisuTSSCAPIResult();
        HisuServiceFldPack  fldPack         = new HisuServiceFldPack();
        MyTcpIPResult       commRslt        ;
        String              packageBuf      = new String();
        String              tmpBuf          ;
        int                 offset          = 0;

        packageBuf += this.appID;
        offset += this.appID.length();

        packageBuf += "000013021";
        offset += 9;

        packageBuf += fldPack.printCStyle(3, 6);
        offset += 3;

        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, v_DesignID, v_DesignID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, v_NodeID, v_NodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, v_KeyModelID, v_KeyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        String strKeyTypeFlag = fldPack.printCStyle(1, v_KeyTypeFlag);
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyTypeFlag, strKeyTypeFlag, strKeyTypeFlag.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagMacData, v_DataToMAC, v_DataToMAC.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        // In this String form the expected MAC follows the data. The byte variant puts the MAC
        // first, because its binary data has to come last.
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagMac, v_MAC, v_MAC.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        HisuCommWithHsm comm = new HisuCommWithHsm(this.confFile);
        // No field is read from the reply; a positive code is passed through unchanged as errCode.
        commRslt = comm.commWithHsmIn2BytesLen(packageBuf);

        ret.setErrCode(commRslt.getRetCode());
        ret.setErrMsg(commRslt.getRetErrMsg());

        return ret;
    }

    /**
     * Byte variant of verifyDataMACBySpecKey with the same code and a count of six. The MAC goes
     * in as a text field ahead of the data, and the data is appended in binary form.
     */
    public HisuTSSCAPIResult verifyDataMACBySpecKeyBytes(String v_DesignID,
                                                    String v_NodeID,
                                                    String v_KeyModelID, int v_KeyTypeFlag,
                                                    byte[] v_DataToMAC, int v_LenOfDataToMAC,
                                                    String v_MAC) throws Exception
    {
        HisuTSSCAPIResult   ret             = new HisuTSSCAPIResult();
        HisuServiceFldPack  fldPack         = new HisuServiceFldPack();
        MyTcpIPResult       commRslt        ;
        String              packageBuf      = new String();
        byte[]              tmpBitBuf       ;
        byte[]              bitPackageBuf   ;
        String              tmpBuf          ;
        int                 offset          = 0;

        packageBuf += this.appID;
        offset += this.appID.length();

        packageBuf += "000013021";
        offset += 9;

        packageBuf += fldPack.printCStyle(3, 6);
        offset += 3;

        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, v_DesignID, v_DesignID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, v_NodeID, v_NodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, v_KeyModelID, v_KeyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        String strKeyTypeFlag = fldPack.printCStyle(1, v_KeyTypeFlag);
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyTypeFlag, strKeyTypeFlag, strKeyTypeFlag.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;


        // The MAC is placed before the data here, the reverse of verifyDataMACBySpecKey. The
        // binary field can only be appended after all the text fields, so the order of the two
        // fields differs between the variants.
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagMac, v_MAC, v_MAC.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        // The caller's length, not the array length, sizes the binary field. offset grows by the
        // size of the whole tagged result.
        tmpBitBuf = fldPack.putBitFldIntoStr(HisuServiceFldTagDef.conPackFldTagMacData, v_DataToMAC, v_LenOfDataToMAC);
        offset += tmpBitBuf.length;

        bitPackageBuf = new byte[packageBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length + tmpBitBuf.length];
        System.arraycopy(packageBuf.getBytes(HisuDataCharacterSet.getCharSetName()), 0, bitPackageBuf, 0, packageBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        System.arraycopy(tmpBitBuf, 0, bitPackageBuf, packageBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length, tmpBitBuf.length);

        HisuCommWithHsm comm = new HisuCommWithHsm(this.confFile);
        // Only the return code and message reach the result; nothing is parsed from the reply.
        commRslt = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, offset);

        ret.setErrCode(commRslt.getRetCode());
        ret.setErrMsg(commRslt.getRetErrMsg());

        return ret;
    }

    /**
     * Same field layout as calculateDataMACBySpecKey, with five text fields sent as a String, but
     * under its own code. The MAC is read back under conPackFldTagMac.
     */
    public HisuTSSCAPIResult calculateDataMACOfUPayBySpecKey(
        String v_DesignID,
        String v_NodeID,
        String v_KeyModelID,
        int v_KeyTypeFlag,
        String v_DataToMAC
    ) throws Exception {
        HisuTSSCAPIResult   ret             = new HisuTSSCAPIResult();
        HisuServiceFldPack  fldPack         = new HisuServiceFldPack();
        MyTcpIPResult       commRslt        ;
        String              packageBuf      = new String();
        String              tmpBuf          ;
        int                 offset          = 0;

        packageBuf += this.appID;
        offset += this.appID.length();

        // The code written here is the only difference from calculateDataMACBySpecKey's package;
        // field order and count are identical.
        packageBuf += "000013031";
        offset += 9;

        packageBuf += fldPack.printCStyle(3, 5);
        offset += 3;

        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, v_DesignID, v_DesignID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, v_NodeID, v_NodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, v_KeyModelID, v_KeyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        String strKeyTypeFlag = fldPack.printCStyle(1, v_KeyTypeFlag);
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyTypeFlag, strKeyTypeFlag, strKeyTypeFlag.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagMacData, v_DataToMAC, v_DataToMAC.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        HisuCommWithHsm comm = new HisuCommWithHsm(this.confFile);
        // String form of the send; the MAC data is measured in configured-charset bytes like the
        // IDs.
        commRslt = comm.commWithHsmIn2BytesLen(packageBuf);

        if (commRslt.getRetCode() > 0) {
            String mac = fldPack.readFldFromStr(commRslt.getRetStr(), commRslt.getRetCode(), HisuServiceFldTagDef.conPackFldTagMac);
            ret.setMAC(mac);
        }
        ret.setErrCode(commRslt.getRetCode());
        ret.setErrMsg(commRslt.getRetErrMsg());

        return ret;
    }


    /**
     * Byte variant of calculateDataMACOfUPayBySpecKey. The four text fields are encoded first, the
     * MAC data is appended in binary with the caller's length, and the package is sent with offset
     * as its length.
     */
    public HisuTSSCAPIResult calculateDataMACOfUPayBySpecKeyBytes(
        String v_DesignID,
        String v_NodeID,
        String v_KeyModelID,
        int v_KeyTypeFlag,
        byte[] v_DataToMAC, int v_LenOfDataToMAC
    ) throws Exception {
        HisuTSSCAPIResult   ret             = new HisuTSSCAPIResult();
        HisuServiceFldPack  fldPack         = new HisuServiceFldPack();
        MyTcpIPResult       commRslt        ;
        String              packageBuf      = new String();
        String              tmpBuf          ;
        byte[]              tmpBitBuf       ;
        byte[]              bitPackageBuf   ;
        int                 offset          = 0;

        packageBuf += this.appID;
        offset += this.appID.length();

        packageBuf += "000013031";
        offset += 9;

        packageBuf += fldPack.printCStyle(3, 5);
        offset += 3;

        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, v_DesignID, v_DesignID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, v_NodeID, v_NodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, v_KeyModelID, v_KeyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        String strKeyTypeFlag = fldPack.printCStyle(1, v_KeyTypeFlag);
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyTypeFlag, strKeyTypeFlag, strKeyTypeFlag.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        // v_LenOfDataToMAC is passed on unchanged to size the binary field.
        tmpBitBuf = fldPack.putBitFldIntoStr(HisuServiceFldTagDef.conPackFldTagMacData, v_DataToMAC, v_LenOfDataToMAC);
        offset += tmpBitBuf.length;

        bitPackageBuf = new byte[packageBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length + tmpBitBuf.length];
        System.arraycopy(packageBuf.getBytes(HisuDataCharacterSet.getCharSetName()), 0, bitPackageBuf, 0, packageBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        System.arraycopy(tmpBitBuf, 0, bitPackageBuf, packageBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length, tmpBitBuf.length);

        HisuCommWithHsm comm = new HisuCommWithHsm(this.confFile);
        // On a positive code the MAC is read from the reply; otherwise only the code and message
        // are set.
        commRslt = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, offset);

        if (commRslt.getRetCode() > 0) {
            String mac = fldPack.readFldFromStr(commRslt.getRetStr(), commRslt.getRetCode(), HisuServiceFldTagDef.conPackFldTagMac);
            ret.setMAC(mac);
        }
        ret.setErrCode(commRslt.getRetCode());
        ret.setErrMsg(commRslt.getRetErrMsg());

        return ret;
    }


	
	/**
	 * 验证数据（String类型）MAC，使用指定密钥方式
	 * @param designID 设计代号
	 * @param nodeID 处理节点号
	 * @param keyModelID 密钥标识
	 * @param keyTypeFlag 密钥类型标志
	 * @param dataToMAC 用于产生MAC的数据
	 * @param MAC 待验证的MAC
	 * @return 返回结果
	 */
	public HisuTSSCAPIResult verifyDataMACOfUPayBySpecKey(String designID, String nodeID, 
			String keyModelID, int keyTypeFlag, String dataToMAC, String MAC) 
			throws Exception {

		// Sends the design, node and key model IDs, the key-type flag, the data and the MAC as six
		// text fields under its own code. The verdict comes from the service, and the result holds
		// only the return code and message.
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String packageBuf = new String();
		int offset = 0;
		
		// 报文应用层头
		packageBuf += this.appID; 	offset += this.appID.length();
		
		// 报文通信头
		packageBuf += "000013041";	offset += 9;
		
		// 功能编号
		packageBuf += fldPack.printCStyle(3, 6);	offset += 3;
		
		// 设计代号
		String tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagDesignID, 
				designID, 
				designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// 处理节点号
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.confPackFldTagNodeID, 
				nodeID, 
				nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// 密钥标识
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTabKeyModelID, 
				keyModelID, 
				keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// 密钥类型标志
		String strKeyTypeFlag = fldPack.printCStyle(1, keyTypeFlag);
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagKeyTypeFlag, 
				strKeyTypeFlag, 
				strKeyTypeFlag.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// 作MAC的数据
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagMacData, 
				dataToMAC, 
				dataToMAC.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		// As in verifyDataMACBySpecKey, the data comes before the MAC in this String form.
		packageBuf += tmpBuf; 		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// MAC
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagMac, 
				MAC, 
				MAC.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// 与加密机通讯
		HisuCommWithHsm comm = new HisuCommWithHsm(confFile);
		// Nothing is read from the reply, so the caller learns the outcome only through errCode
		// and errMsg.
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLen(packageBuf);
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}


	/**
	 * 验证数据（Byte数据类型）的MAC，使用指定密钥方式
	 * @param designID 设计代号
	 * @param nodeID 处理节点号
	 * @param keyModelID 密钥标识
	 * @param keyTypeFlag 密钥类型标志
	 * @param dataToMAC 用于产生MAC的数据
	 * @param lenOfDataToMAC 用于产生MAC的数据长度
	 * @param MAC 待验证的MAC
	 * @return 返回结果
	 */
	public HisuTSSCAPIResult verifyDataMACOfUPayBySpecKeyBytes(String designID, String nodeID, 
			String keyModelID, int keyTypeFlag, byte[] dataToMAC, int lenOfDataToMAC, String MAC) 
			throws Exception {

		// Byte variant of verifyDataMACOfUPayBySpecKey. The MAC becomes a text field ahead of the
		// binary data, the count stays six, and offset is the send length.
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String packageBuf = new String();
		int offset = 0;
		
		// 报文应用层头
		packageBuf += this.appID; 	offset += this.appID.length();
		
		// 报文通信头
		packageBuf += "000013041";	offset += 9;
		
		// 功能编号
		packageBuf += fldPack.printCStyle(3, 6);	offset += 3;
		
		// 设计代号
		String tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagDesignID, 
				designID, 
				designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// 处理节点号
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.confPackFldTagNodeID, 
				nodeID, 
				nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// 密钥标识
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTabKeyModelID, 
				keyModelID, 
				keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// 密钥类型标志
		String strKeyTypeFlag = fldPack.printCStyle(1, keyTypeFlag);
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagKeyTypeFlag, 
				strKeyTypeFlag, 
				strKeyTypeFlag.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// MAC
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagMac, 
				MAC, 
				MAC.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		// The MAC is written before the data because the data, being binary, has to be joined
		// after the encoded text.
		packageBuf += tmpBuf; 		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// 作MAC的数据
		byte[] tmpBitBuf = 
				fldPack.putBitFldIntoStr(
						HisuServiceFldTagDef.conPackFldTagMacData, 
						dataToMAC, 
						lenOfDataToMAC);
		offset += tmpBitBuf.length;
		
		byte[] bitPackageBuf = new byte[packageBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length + tmpBitBuf.length];
		System.arraycopy(packageBuf.getBytes(HisuDataCharacterSet.getCharSetName()), 0, bitPackageBuf, 0, packageBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		System.arraycopy(tmpBitBuf, 0, bitPackageBuf, packageBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length, tmpBitBuf.length);
		
		// 与加密机通讯
		HisuCommWithHsm comm = new HisuCommWithHsm(confFile);
		// The return code and message are copied as received; there is no local MAC comparison in
		// this method.
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,offset);
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
	}


	/**
	 * 产生数据（String类型）的MAC，使用指定密钥方式
	 * @param designID 设计代号
	 * @param nodeID 处理节点号
	 * @param keyModelID 密钥标识
	 * @param keyByZMK 密钥值
	 * @param dataToMAC 用于产生MAC的数据
	 * @return 返回结果
	 */
	public HisuTSSCAPIResult calculateKeyMACOfUPayBySpecKey(String designID, String nodeID, 
			String keyModelID, String keyByZMK, String dataToMAC) 
			throws Exception {

		// Like calculateDataMACOfUPayBySpecKey, but instead of a key-type flag it sends the
		// caller's key value keyByZMK under the key-value-by-key tag, five text fields in all. The
		// MAC is read back on a positive code.
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String packageBuf = new String();
		int offset = 0;
		
		// 报文应用层头
		packageBuf += this.appID; 	offset += this.appID.length();
		
		// 报文通信头
		packageBuf += "000013051";	offset += 9;
		
		// 功能编号
		packageBuf += fldPack.printCStyle(3, 5);	offset += 3;
		
		// 设计代号
		String tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagDesignID, 
				designID, 
				designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// 处理节点号
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.confPackFldTagNodeID, 
				nodeID, 
				nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// 密钥标识
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTabKeyModelID, 
				keyModelID, 
				keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// 密钥值
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagKeyValueByKey, 
				keyByZMK, 
				keyByZMK.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		// keyByZMK is sent as text under conPackFldTagKeyValueByKey, not under
		// conPackFldTagKeyValue, which readKeyByZMK and others read from replies.
		packageBuf += tmpBuf; 		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// 作MAC的数据
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagMacData, 
				dataToMAC, 
				dataToMAC.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// 与加密机通讯
		HisuCommWithHsm comm = new HisuCommWithHsm(confFile);
		// String form of the send; all five fields are text measured in configured-charset bytes.
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLen(packageBuf);
		if( ret.getRetCode() > 0 ) {
			// 读取返回的MAC
			String mac = fldPack.readFldFromStr(
					ret.getRetStr(), 
					ret.getRetCode(), 
					HisuServiceFldTagDef.conPackFldTagMac);
			
			result.setMAC(mac);
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());

		return result;
	}


	/**
	 * 产生数据（Byte数据类型）的MAC，使用指定密钥方式
	 * @param designID 设计代号
	 * @param nodeID 处理节点号
	 * @param keyModelID 密钥标识
	 * @param keyByZMK 密钥值
	 * @param dataToMAC 用于产生MAC的数据
	 * @param lenOfDataToMAC 用于产生MAC的数据长度
	 * @return 返回结果
	 */
	public HisuTSSCAPIResult calculateKeyMACOfUPayBySpecKeyBytes(String designID, String nodeID, 
			String keyModelID, String keyByZMK, byte[] dataToMAC, int lenOfDataToMAC) 
			throws Exception {

		// Byte variant of calculateKeyMACOfUPayBySpecKey. The four text fields are encoded first,
		// the data is appended in binary with the caller's length, and offset is the send length.
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String packageBuf = new String();
		int offset = 0;
		
		// 报文应用层头
		packageBuf += this.appID; 	offset += this.appID.length();
		
		// 报文通信头
		packageBuf += "000013051";	offset += 9;
		
		// 功能编号
		packageBuf += fldPack.printCStyle(3, 5);	offset += 3;
		
		// 设计代号
		String tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagDesignID, 
				designID, 
				designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// 处理节点号
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.confPackFldTagNodeID, 
				nodeID, 
				nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// 密钥标识
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTabKeyModelID, 
				keyModelID, 
				keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// 密钥值
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagKeyValueByKey, 
				keyByZMK, 
				keyByZMK.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		// keyByZMK stays a text field; only the MAC data is sent in binary form.
		packageBuf += tmpBuf; 		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// 作MAC的数据
		byte[] tmpBitBuf = 
				fldPack.putBitFldIntoStr(HisuServiceFldTagDef.conPackFldTagMacData, 
				dataToMAC, 
				lenOfDataToMAC);
		offset += tmpBitBuf.length;
		
		byte[] bitPackageBuf = new byte[packageBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length + tmpBitBuf.length];
		System.arraycopy(packageBuf.getBytes(HisuDataCharacterSet.getCharSetName()), 0, bitPackageBuf, 0, packageBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		System.arraycopy(tmpBitBuf, 0, bitPackageBuf, packageBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length, tmpBitBuf.length);
		
		// 与加密机通讯
		HisuCommWithHsm comm = new HisuCommWithHsm(confFile);
		// The returned MAC is read only on a positive code, as in the String variant.
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, offset);
		if( ret.getRetCode() > 0 ) {
			// 读取返回的MAC
			String mac = fldPack.readFldFromStr(
					ret.getRetStr(), 
					ret.getRetCode(), 
					HisuServiceFldTagDef.conPackFldTagMac);
			
			result.setMAC(mac);
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
	}

	
	/**
	 * 验证数据（String类型）MAC，使用指定密钥方式
	 * @param designID 设计代号
	 * @param nodeID 处理节点号
	 * @param keyModelID 密钥标识
	 * @param keyByZMK 密钥值
	 * @param dataToMAC 用于产生MAC的数据
	 * @param MAC 待验证的MAC
	 * @return 返回结果
	 */
	public HisuTSSCAPIResult verifyKeyMACOfUPayBySpecKey(String designID, String nodeID, 
			String keyModelID, String keyByZMK, String dataToMAC, String MAC) 
			throws Exception {

		// Verifies by computing rather than by asking the service. It sends the same package as
		// calculateKeyMACOfUPayBySpecKey, with the same code and fields and the MAC left out, then
		// compares the MAC returned against the caller's MAC in this method.
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String packageBuf = new String();
		int offset = 0;
		
		// 报文应用层头
		packageBuf += this.appID; 	offset += this.appID.length();
		
		// 报文通信头
		packageBuf += "000013051";	offset += 9;
		
		// 功能编号
		packageBuf += fldPack.printCStyle(3, 5);	offset += 3;
		
		// 设计代号
		String tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagDesignID, 
				designID, 
				designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// 处理节点号
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.confPackFldTagNodeID, 
				nodeID, 
				nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// 密钥标识
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTabKeyModelID, 
				keyModelID, 
				keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// 密钥值
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagKeyValueByKey, 
				keyByZMK, 
				keyByZMK.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// 作MAC的数据
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagMacData, 
				dataToMAC, 
				dataToMAC.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf; 		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// 与加密机通讯
		HisuCommWithHsm comm = new HisuCommWithHsm(confFile);
		// The package carries no MAC, so the service only computes; the verdict below is reached
		// locally.
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLen(packageBuf);
		// The comparison runs only on a positive code. On zero or a negative code, the service's
		// code passes through unchanged and MAC is never examined.
		if( ret.getRetCode() > 0 ) {
			// 读取加密机算出的MAC，与传入的MAC比较
			String mac = fldPack.readFldFromStr(
					ret.getRetStr(), 
					ret.getRetCode(), 
					HisuServiceFldTagDef.conPackFldTagMac);
			
			// The returned MAC is cut to the length of the caller's MAC, so a shorter expected MAC
			// is checked against a prefix: a 16-character reply and an 8-character MAC compare the
			// first 8 characters. If MAC is longer than the reply, substring throws
			// StringIndexOutOfBoundsException; if MAC is null, MAC.length() throws
			// NullPointerException.
			String calMAC = mac.substring(0, MAC.length());
			// An empty MAC never passes, even though an empty prefix would match it. Both strings
			// are encoded in the configured charset and compared with MessageDigest.isEqual, which
			// returns true only for arrays of equal length and content.
			if( MAC.isEmpty() || !MessageDigest.isEqual(
					calMAC.getBytes(HisuDataCharacterSet.getCharSetName()), 
					MAC.getBytes(HisuDataCharacterSet.getCharSetName())) ) {
				logger.error("calMAC = [" + calMAC + "] not equal MAC = [" + MAC + "]");
				// A mismatch overwrites the return code in ret itself, so the errCode set below
				// reports -10324 instead of the positive code the service returned.
				ret.setRetCode(-10324);
			}
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());

		return result;
	}

	
	/**
	 * 用户验证密钥MAC
	 * @param designID 设计域ID
	 * @param nodeID 部署节点ID
	 * @param keyModelID 密钥模型
	 * @param keyByZMK 用ZMK密钥索引加密的密钥密文
	 * @param dataToMAC 需要进行MAC的数据
	 * @param lenOfDataToMAC dataToMAC中的数据长度
	 * @param MAC 需要验证的MAC
	 * @return 错误码
	 * @throws Exception
	 */
	public HisuTSSCAPIResult verifyKeyMACOfUPayBySpecKeyBytes(
			String designID, String nodeID,
			String keyModelID, String keyByZMK,
			byte[] dataToMAC, int lenOfDataToMAC, 
			String MAC) throws Exception{
		// Byte variant of the local key-MAC check. It uses the same code and the four text fields,
		// appends the data as a trailing binary field, and sends with offset as the length, then
		// compares the returned MAC with the caller's MAC.
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		
		String packageBuf = new String();
		int offset = 0;
		//AppID
		packageBuf = packageBuf + appID;
		offset += appID.length();
		//加密对象域
		packageBuf = packageBuf + "000013051";
		offset += 9;
		packageBuf = packageBuf + 
		             fldPack.printCStyle(3, 5);
		offset += 3;
		//设计域ID
		String tmpBuf = 
			fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagDesignID, 
                    designID, 
		            designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//部署节点ID
		tmpBuf = 
			fldPack.putFldIntoStr( HisuServiceFldTagDef.confPackFldTagNodeID, 
                    nodeID, 
		            nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//密钥模型
		tmpBuf = 
			fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTabKeyModelID, 
                    keyModelID, 
		            keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//密钥密文
		tmpBuf = 
			fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagKeyValueByKey, 
                    keyByZMK, 
		            keyByZMK.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//MAC数据
		byte[] tmpBitBuf = 
			fldPack.putBitFldIntoStr( HisuServiceFldTagDef.conPackFldTagMacData, 
					dataToMAC, 
					lenOfDataToMAC);
		offset += tmpBitBuf.length;
		byte[] bitPackageBuf = new byte[packageBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length + tmpBitBuf.length];
		System.arraycopy(packageBuf.getBytes(HisuDataCharacterSet.getCharSetName()), 0, bitPackageBuf, 0, packageBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		System.arraycopy(tmpBitBuf, 0, bitPackageBuf, packageBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length, tmpBitBuf.length);
		
		HisuCommWithHsm comm = new HisuCommWithHsm( confFile );
		// The service only computes the MAC here; whether it matches is decided in the block
		// below.
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, offset);
		
		if ( ret.getRetCode() > 0 ){
			String mac = fldPack.readFldFromStr( ret.getRetStr(), 
					ret.getRetCode(), 
					HisuServiceFldTagDef.conPackFldTagMac);
			// Same prefix rule as verifyKeyMACOfUPayBySpecKey: the reply is cut to MAC's length,
			// and a MAC longer than the reply makes substring throw. On the next line an empty MAC
			// is rejected, and otherwise the prefix must equal MAC exactly through String.equals,
			// so letter case counts.
			String calMAC = mac.substring(0, MAC.length());
			//比较
			if ( MAC.length() == 0 || !calMAC.equals(MAC) ){
				logger.error("calMAC = [" + calMAC + "] not equal MAC = [" 
						+ MAC + "]");
				ret.setRetCode(-10324);
			}
		}
		
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
		
	}

	/**
	 * ZPK <-> ZPK
	 */
	/**
	 * ZPK -> ZPK换加密
	 * @param srcDesignID 源设计域ID
	 * @param srcNodeID 源部署节点ID
	 * @param srcKeyModelID 源密钥ID
	 * @param destDesignID 目的设计域ID
	 * @param destNodeID 目的部署节点ID
	 * @param destKeyModelID 目的密钥ID
	 * @param srcAccNo 源账号
	 * @param destAccNo 目的账号
	 * @param srcPinBlock 源PIN BLOCK
	 * @return 错误码或目的PIN BLOCK
	 * @throws Exception
	 */
	public HisuTSSCAPIResult transPinBlockFromZPKToZPK( 
					String srcDesignID, String srcNodeID, String srcKeyModelID,
					String destDesignID, String destNodeID, String destKeyModelID, 
					String srcAccNo, String destAccNo, 
					String srcPinBlock) 
	throws Exception{
		// Chooses between two request forms. When the accounts and the design IDs both match, it
		// sends a seven-field request without the destination design ID and destination account;
		// otherwise it sends a nine-field request that includes them. The destination node and key
		// model are sent in both forms. The package goes out as bytes, and on a positive code the
		// destination PIN block is stored as PinBlock.
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		
		String packageBuf = new String();
		int offset = 0;
		//AppID
		packageBuf = packageBuf + appID;
		offset += appID.length();
		//加密对象域
		if ( srcAccNo.equals(destAccNo) && srcDesignID.equals(destDesignID)){
			// Short form. For example, srcAccNo and destAccNo both "A" with equal design IDs land
			// here; changing either value makes the test false and selects the long form. srcAccNo
			// and srcDesignID must be non-null, since equals is called on them.
			packageBuf = packageBuf + "000012011";
			packageBuf = packageBuf + fldPack.printCStyle(3, 7);
		}else{
			packageBuf = packageBuf + "000012041";
			packageBuf = packageBuf + fldPack.printCStyle(3, 9);
		}
		// Both branches write nine code characters and three count characters, so a single
		// addition of 12 covers either form.
		offset += 12;
		//源设计域
		String tmpBuf = 
			fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagDesignID, 
                    srcDesignID, 
		            srcDesignID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//源部署节点ID
		tmpBuf = 
			fldPack.putFldIntoStr( HisuServiceFldTagDef.confPackFldTagNodeID, 
                    srcNodeID, 
		            srcNodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//源密钥模型
		tmpBuf = 
			fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTabKeyModelID, 
                    srcKeyModelID, 
		            srcKeyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//目的设计域ID 
		if ( !srcAccNo.equals(destAccNo) || !srcDesignID.equals(destDesignID) ){
			// The enclosing test is the exact negation of the branch condition above, so the
			// destination design ID is written only in the nine-field form, directly after the
			// source triple.
			tmpBuf = 
				fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagDesignID01, 
	                    destDesignID, 
			            destDesignID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf = packageBuf + tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		}
		//目的部署节点
		tmpBuf = 
			fldPack.putFldIntoStr( HisuServiceFldTagDef.confPackFldTagNodeID01, 
                    destNodeID, 
		            destNodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//目的密钥模型
		tmpBuf = 
			fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTabKeyModelID01, 
                    destKeyModelID, 
		            destKeyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//源账号
		tmpBuf = 
			fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagAccNo, 
                    srcAccNo, 
		            srcAccNo.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//目的账号
		if ( !srcAccNo.equals(destAccNo) || !srcDesignID.equals(destDesignID) ){
			// Same negated test, so the destination account appears only in the nine-field form,
			// after the source account and before the PIN block.
			tmpBuf = 
				fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagAccNo01, 
	                    destAccNo, 
			            destAccNo.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf = packageBuf + tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		}
		//密文PIN BLOCK
		tmpBuf = 
			fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagCiperPin, 
                    srcPinBlock, 
		            srcPinBlock.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		byte[] bitPackageBuf = new byte[packageBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length];
		System.arraycopy(packageBuf.getBytes(HisuDataCharacterSet.getCharSetName()), 0, bitPackageBuf, 0, packageBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		
		
		HisuCommWithHsm comm = new HisuCommWithHsm( confFile );
		// Sent as bytes with the array's own length, so the offset gathered above does not affect
		// the send.
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		
		if ( ret.getRetCode() > 0 ){
			String dstPinBlock = fldPack.readFldFromStr( ret.getRetStr(), 
					                  ret.getRetCode(), 
					                  HisuServiceFldTagDef.conPackFldTagDesCiperPin);
			// The destination PIN block is read under the destination cipher-PIN tag, as in the
			// other PIN translation methods.
			result.setPinBlock(dstPinBlock);
		}
		
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
		
	}

	
	/**
	 * TPK <-> ZPK
	 */
	/**
	 * TPK -> ZPK换加密
	 * @param tpkDesignID TPK的设计域ID
	 * @param tpkNodeId TPK的部署节点ID
	 * @param tpkKeyModelId TPK的密钥模型ID
	 * @param tpkNodeId01 ZPK的部署节点ID
	 * @param tpkKeyModelId01 ZPK的密钥模型ID
	 * @param account 账号
	 * @param tpkPinBlock TPK加密的PIN BLOCK
	 * @return 错误码或ZPK加密的PIN BLOCK
	 * @throws Exception
	 */
	public HisuTSSCAPIResult transPinBlockFromTPKToZPK(
			String tpkDesignID, String tpkNodeId, String tpkKeyModelId,
			                                          String tpkNodeId01, String tpkKeyModelId01, 
			String account, String tpkPinBlock) throws Exception{
		// Single request form with seven text fields: the TPK triple, the ZPK node and key model
		// under the 01 tags, the account, and the TPK-encrypted PIN block. No 01 design ID is
		// sent. On a positive code, the translated PIN block is stored as PinBlock.
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		
		String packageBuf = new String();
		int offset = 0;
		//AppID
		packageBuf = packageBuf + appID;
		offset += appID.length();
		//加密对象域
		packageBuf = packageBuf + "000012021";
		offset += 9;
		packageBuf = packageBuf + fldPack.printCStyle(3, 7);
		offset += 3;
		//TPK设计域ID
		String tmpBuf = 
			fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagDesignID, 
                    tpkDesignID, 
		            tpkDesignID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//TPK部署节点ID
		tmpBuf = 
			fldPack.putFldIntoStr( HisuServiceFldTagDef.confPackFldTagNodeID, 
                    tpkNodeId, 
		            tpkNodeId.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//TPK密钥模型
		tmpBuf = 
			fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTabKeyModelID, 
                    tpkKeyModelId, 
		            tpkKeyModelId.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//ZPK部署节点
		tmpBuf = 
			fldPack.putFldIntoStr( HisuServiceFldTagDef.confPackFldTagNodeID01, 
                                   tpkNodeId01, 
		            tpkNodeId01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//ZPK密钥模型
		tmpBuf = 
			fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTabKeyModelID01, 
                    tpkKeyModelId01, 
		            tpkKeyModelId01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//账号
		tmpBuf = 
			fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagAccNo, 
					account, 
		            account.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//源PIN BLOCK 
		tmpBuf = 
			fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagCiperPin, 
					tpkPinBlock, 
		            tpkPinBlock.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		
		HisuCommWithHsm comm = new HisuCommWithHsm( confFile );
		// String form of the send; unlike transPinBlockFromZPKToZPK, no byte array is built.
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLen(packageBuf);
		
		if ( ret.getRetCode() > 0 ){
			String dstPinBlock = fldPack.readFldFromStr( ret.getRetStr(), 
					                  ret.getRetCode(), 
					                  HisuServiceFldTagDef.conPackFldTagDesCiperPin);
			// Only the destination PIN block is taken from the reply; its absence on failure
			// leaves PinBlock unset.
			result.setPinBlock(dstPinBlock);
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
		
	}


	/**
	 * PKSbType[1] <-> ZPK
	 */
	/**
	 * PK[1] -> ZPK换加密
	 * @param srcDesignID 源设计域ID
	 * @param srcNodeID 源部署节点ID
	 * @param srcKeyModelID 源密钥ID
	 * @param destDesignID 目的设计域ID
	 * @param destNodeID 目的部署节点ID
	 * @param destKeyModelID 目的密钥ID
	 * @param cipherText 使用PK[1]加密的数据
	 * @param accNo 账号
	 * @return 错误码或目的PIN BLOCK
	 * @throws Exception
	 */
	public HisuTSSCAPIResult transPinBlockFromPKToZPK(
			String srcDesignID, String srcNodeID, String srcKeyModelID,
            String destDesignID, String destNodeID, String destKeyModelID, 
		    String cipherText, String accNo) throws Exception{
		
		// Eight text fields: the source triple, the destination triple, the account, and the data
		// under the cipher-text tag rather than the cipher-PIN tag the ZPK methods use. The
		// signature lists cipherText before accNo, but the package writes the account first, so
		// callers must pass arguments in signature order. The reply is read under the same
		// destination PIN tag as the other translations.
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		
		String packageBuf = new String();
		int offset = 0;
		//AppID
		packageBuf = packageBuf + appID;
		offset += appID.length();
		//加密对象域
		packageBuf = packageBuf + "000015021";
		offset += 9;
		packageBuf = packageBuf + fldPack.printCStyle(3, 8);
		offset += 3;
		//源设计域
		String tmpBuf = 
			fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagDesignID, 
                    srcDesignID, 
		            srcDesignID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//源部署节点ID
		tmpBuf = 
			fldPack.putFldIntoStr( HisuServiceFldTagDef.confPackFldTagNodeID, 
                    srcNodeID, 
		            srcNodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//源密钥模型
		tmpBuf = 
			fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTabKeyModelID, 
                    srcKeyModelID, 
		            srcKeyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//目的设计域ID 
		tmpBuf = 
			fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagDesignID01, 
                    destDesignID, 
		            destDesignID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//目的部署节点
		tmpBuf = 
			fldPack.putFldIntoStr( HisuServiceFldTagDef.confPackFldTagNodeID01, 
                    destNodeID, 
		            destNodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//目的密钥模型
		tmpBuf = 
			fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTabKeyModelID01, 
                    destKeyModelID, 
		            destKeyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//账号
		tmpBuf = 
			fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagAccNo, 
					accNo, 
		            accNo.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//密文
		tmpBuf = 
			fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagCipherText, 
					cipherText, 
		            cipherText.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		
		HisuCommWithHsm comm = new HisuCommWithHsm( confFile );
		// String form of the send; all fields are measured in configured-charset bytes.
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLen(packageBuf);
		
		if ( ret.getRetCode() > 0 ){
			String dstPinBlock = fldPack.readFldFromStr( ret.getRetStr(), 
					                  ret.getRetCode(), 
					                  HisuServiceFldTagDef.conPackFldTagDesCiperPin);
			result.setPinBlock(dstPinBlock);
		}
		
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
		
	}

    /*
     * Defined a Hisu TSSC API Class
     */


	/**
	 * Use ZPK to encrypt Source PIN Block, and change to Using PVK Calculate
	 * IBM Pin Offset.
	 * @param designID
	 * @param nodeID
	 * @param keyModelID
	 * @param designID01
	 * @param nodeID01
	 * @param keyModelID01
	 * @param srcAccount
	 * @param dstAccount
	 * @param srcPinBlock
	 * @return the result holding the PIN Offset, error code and error message
	 * @throws Exception
	 */
	public HisuTSSCAPIResult calculateIBMPinOffsetFromZPKToPVK(
			String designID, String nodeID, String keyModelID,
			String designID01, String nodeID01, String keyModelID01,
			String srcAccount, String dstAccount, String srcPinBlock)
			throws Exception {

		// Nine text fields: the ZPK triple, the PVK triple under the 01 tags, source and
		// destination accounts, and the source PIN block. Sent as a String. On a positive code,
		// the PIN offset is read under conPackFldTagPinOffset and stored as PinOffset.
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();

		// Output buffer
		String packageBuf = new String();
		// Offset to the buffer
		int offset = 0;

		packageBuf += appID;
		offset = offset + appID.length();
		// service & function code
		packageBuf += "000012071";
		offset = offset + 9;
		// field number for subsequently appended packages
		packageBuf += fldPack.printCStyle(3, 9);
		offset = offset + 3;

		// Append the Design ID
		String tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagDesignID, designID,
				designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset = offset
				+ tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// Append the Node ID
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.confPackFldTagNodeID, nodeID,
				nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset = offset
				+ tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// Append the Key Model ID
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,
				keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset = offset
				+ tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// Append the Design ID01
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagDesignID01, designID01,
				designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset = offset
				+ tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// Append the Node ID01
		tmpBuf = fldPack
				.putFldIntoStr(
						HisuServiceFldTagDef.confPackFldTagNodeID01,
						nodeID01,
						nodeID01.getBytes(HisuDataCharacterSet
								.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset = offset
				+ tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// Append the Key Model ID01
		tmpBuf = fldPack
				.putFldIntoStr(
						HisuServiceFldTagDef.conPackFldTabKeyModelID01,
						keyModelID01,
						keyModelID01.getBytes(HisuDataCharacterSet
								.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset = offset
				+ tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// Append the Source Account Number
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo,
				srcAccount,
				srcAccount.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		// The destination account is always sent here, unlike transPinBlockFromZPKToZPK, where it
		// appears only in the long form.
		packageBuf += tmpBuf;
		offset = offset
				+ tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// Append the Destination Account Number
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagAccNo01, dstAccount,
				dstAccount.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset = offset
				+ tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// Append the Cipher PIN (the source PIN Block)
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagCiperPin, srcPinBlock,
				srcPinBlock.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset = offset
				+ tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// Call the function to communicate with Hisu TSSC
		HisuCommWithHsm comm = new HisuCommWithHsm(confFile);
		// The field count of nine written above equals the nine fields appended, with no optional
		// field in this method.
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLen(packageBuf);

		// Get the return
		if (ret.getRetCode() > 0) {
			// Read the PIN Offset from the response
			String pinOffset = fldPack.readFldFromStr(ret.getRetStr(),
					ret.getRetCode(),
					HisuServiceFldTagDef.conPackFldTagPinOffset);

			// Set the PIN Offset into the result
			result.setPinOffset(pinOffset);
		}

		// errCode carries the raw return code, whether or not the PIN offset was read.
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());

		return result;
	}


	/**
	 * Use ZPK to encrypt Source PIN Block, use PVK to verify IBM Pin Offset.
	 * @param designID
	 * @param nodeID
	 * @param keyModelID
	 * @param designID01
	 * @param nodeID01
	 * @param keyModelID01
	 * @param srcAccount
	 * @param dstAccount
	 * @param srcPinBlock
	 * @param pinOffset
	 * @return the result holding the error code and error message
	 * @throws Exception
	 */
	public HisuTSSCAPIResult verifyIBMPinOffsetFromZPKToPVK(String designID,
			String nodeID, String keyModelID, String designID01,
			String nodeID01, String keyModelID01, String srcAccount,
			String dstAccount, String srcPinBlock, String pinOffset)
			throws Exception {
		// Same nine fields as calculateIBMPinOffsetFromZPKToPVK plus the PIN offset to check, ten
		// in all, under its own code. Nothing is read back; the service's verdict reaches the
		// caller only as the return code and message.
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();

		// Output buffer
		String packageBuf = new String();
		// Offset to the buffer
		int offset = 0;

		packageBuf += appID;
		offset = offset + appID.length();
		// service & function code
		packageBuf += "000012081";
		offset = offset + 9;
		// field number for subsequently appended packages
		packageBuf += fldPack.printCStyle(3, 10);
		offset = offset + 3;

		// Append the Design ID
		String tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagDesignID, designID,
				designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset = offset
				+ tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// Append the Node ID
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.confPackFldTagNodeID, nodeID,
				nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset = offset
				+ tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// Append the Key Model ID
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,
				keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset = offset
				+ tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// Append the Design ID01
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagDesignID01, designID01,
				designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset = offset
				+ tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// Append the Node ID01
		tmpBuf = fldPack
				.putFldIntoStr(
						HisuServiceFldTagDef.confPackFldTagNodeID01,
						nodeID01,
						nodeID01.getBytes(HisuDataCharacterSet
								.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset = offset
				+ tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// Append the Key Model ID01
		tmpBuf = fldPack
				.putFldIntoStr(
						HisuServiceFldTagDef.conPackFldTabKeyModelID01,
						keyModelID01,
						keyModelID01.getBytes(HisuDataCharacterSet
								.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset = offset
				+ tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// Append the Source Account Number
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo,
				srcAccount,
				srcAccount.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset = offset
				+ tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// Append the Destination Account Number
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagAccNo01, dstAccount,
				dstAccount.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset = offset
				+ tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// Append the Cipher PIN (the source PIN Block)
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagCiperPin, srcPinBlock,
				srcPinBlock.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset = offset
				+ tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// Append the PIN Offset
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagPinOffset, pinOffset,
				pinOffset.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		// The PIN offset is appended last, after the cipher PIN, and is measured in
		// configured-charset bytes like every other field here.
		packageBuf += tmpBuf;
		offset = offset
				+ tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// Call the function to communicate with Hisu TSSC
		HisuCommWithHsm comm = new HisuCommWithHsm(confFile);
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLen(packageBuf);

		// No output field is read, even on a positive code.
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());

		return result;
	}


	/**
	 * Use PVK Calculate IBM Pin Offset.
	 * @param designID
	 * @param nodeID
	 * @param keyModelID
	 * @param accNo
	 * @param plainPin
	 * @return the result holding the PIN Offset, error code and error message
	 * @throws Exception
	 */
	public HisuTSSCAPIResult calculateIBMPinOffsetByPVK(String designID,
			String nodeID, String keyModelID, String accNo, String plainPin)
			throws Exception {

		// Five text fields: the PVK triple, the account and the clear PIN, sent as a String. On a
		// positive code, the PIN offset is read back and stored as PinOffset.
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();

		// Output buffer
		String packageBuf = new String();
		// Offset to the buffer
		int offset = 0;

		packageBuf += appID;
		offset = offset + appID.length();
		// service & function code
		packageBuf += "000012091";
		offset = offset + 9;
		// field number for subsequently appended packages
		packageBuf += fldPack.printCStyle(3, 5);
		offset = offset + 3;

		// Append the Design ID
		String tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagDesignID, designID,
				designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset = offset
				+ tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// Append the Node ID
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.confPackFldTagNodeID, nodeID,
				nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset = offset
				+ tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// Append the Key Model ID
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,
				keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset = offset
				+ tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// Append the Account Number
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo,
				accNo,
				accNo.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset = offset
				+ tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// Append the Plain PIN
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagPlainPin, plainPin,
				plainPin.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		// The clear PIN travels as an ordinary text field, measured in configured-charset bytes.
		packageBuf += tmpBuf;
		offset = offset
				+ tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// Call the function to communicate with Hisu TSSC
		HisuCommWithHsm comm = new HisuCommWithHsm(confFile);
		// The String form of the send is used; no byte array or offset is passed.
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLen(packageBuf);

		// Get the return
		if (ret.getRetCode() > 0) {
			// Read the PIN Offset from the response
			String pinOffset = fldPack.readFldFromStr(ret.getRetStr(),
					ret.getRetCode(),
					HisuServiceFldTagDef.conPackFldTagPinOffset);

			// Set the PIN Offset into the result
			result.setPinOffset(pinOffset);
		}

		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());

		return result;

	}


	/**
	 * Calculated CVV or CVC count by the specified CVV key.
	 * @param designID
	 * @param nodeID
	 * @param keyModelID
	 * @param account
	 * @param expires
	 * @param serviceCode
	 * @return the result holding the CVV, error code and error message
	 * @throws Exception
	 */
	public HisuTSSCAPIResult calculateCVVBySpecKey(String designID,
			String nodeID, String keyModelID, String account, String expires,
			String serviceCode) throws Exception {

		// Six text fields: the key triple, the account, the expiry date and the service code, sent
		// as a String. On a positive code, the card verification value is read under
		// conPackFldTagCardCVV and stored as CVV.
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();

		// Output buffer
		String packageBuf = new String();
		// Offset to the buffer
		int offset = 0;

		packageBuf += appID;
		offset = offset + appID.length();
		// service & function code
		packageBuf += "000016011";
		offset = offset + 9;
		// field number for subsequently appended packages
		packageBuf += fldPack.printCStyle(3, 6);
		offset = offset + 3;

		// Append the Design ID
		String tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagDesignID, designID,
				designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset = offset
				+ tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// Append the Node ID
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.confPackFldTagNodeID, nodeID,
				nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset = offset
				+ tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// Append the Key Model ID
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,
				keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset = offset
				+ tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// Append the Account Number
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo,
				account,
				account.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset = offset
				+ tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// Append the Expired Date
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagExpires, expires,
				expires.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset = offset
				+ tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// Append the Service Code
		tmpBuf = fldPack
				.putFldIntoStr(
						HisuServiceFldTagDef.conPackFldTagServiceCode,
						serviceCode,
						serviceCode.getBytes(HisuDataCharacterSet
								.getCharSetName()).length);
		// The service code is the sixth and last field, matching the count of six written in the
		// header.
		packageBuf += tmpBuf;
		offset = offset
				+ tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// Call the function to communicate with Hisu TSSC
		HisuCommWithHsm comm = new HisuCommWithHsm(confFile);
		// The reply is parsed only when the return code is positive.
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLen(packageBuf);

		// Get the return
		if (ret.getRetCode() > 0) {
			// Read the CVV from the response
			String CVV = fldPack.readFldFromStr(ret.getRetStr(),
					ret.getRetCode(),
					HisuServiceFldTagDef.conPackFldTagCardCVV);

			// Set the card verification value into the result
			result.setCVV(CVV);
		}

		// errCode holds the return code whether or not CVV was filled in.
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());

		return result;
	}


	/**
	 * Verify CVV or CVC count by the specified CVV KEY.
	 * @param designID
	 * @param nodeID
	 * @param keyModelID
	 * @param account
	 * @param expires
	 * @param serviceCode
	 * @param CVV
	 * @return the result holding the error code and error message
	 * @throws Exception
	 */
	public HisuTSSCAPIResult verifyCVVBySpecKey(String designID, String nodeID,
			String keyModelID, String account, String expires,
			String serviceCode, String CVV) throws Exception {
		// Same six fields as calculateCVVBySpecKey plus the value to check, under the same CVV tag
		// the calculation reads from replies; seven in all. Only the return code and message come
		// back.
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();

		// Output buffer
		String packageBuf = new String();
		// Offset to the buffer
		int offset = 0;

		packageBuf += appID;
		offset = offset + appID.length();
		// service & function code
		packageBuf += "000016021";
		offset = offset + 9;
		// field number for subsequently appended packages
		packageBuf += fldPack.printCStyle(3, 7);
		offset = offset + 3;

		// Append the Design ID
		String tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagDesignID, designID,
				designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset = offset
				+ tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// Append the Node ID
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.confPackFldTagNodeID, nodeID,
				nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset = offset
				+ tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// Append the Key Model ID
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,
				keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset = offset
				+ tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// Append the Account Number
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo,
				account,
				account.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset = offset
				+ tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// Append the Expired Date
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagExpires, expires,
				expires.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset = offset
				+ tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// Append the Service Code
		tmpBuf = fldPack
				.putFldIntoStr(
						HisuServiceFldTagDef.conPackFldTagServiceCode,
						serviceCode,
						serviceCode.getBytes(HisuDataCharacterSet
								.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset = offset
				+ tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// Append the Card Verification String
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagCardCVV, CVV,
				CVV.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		// The value to verify is sent under the same tag that calculateCVVBySpecKey reads from its
		// reply.
		packageBuf += tmpBuf;
		offset = offset
				+ tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// Call the function to communicate with Hisu TSSC
		HisuCommWithHsm comm = new HisuCommWithHsm(confFile);
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLen(packageBuf);

		// No field is parsed from the reply in this method.
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());

		return result;
	}



	//根据ZPK计算PIN密文的服务函数
	public HisuTSSCAPIResult calculateCipherPinByZPK(String designID, // 密钥树标识
			String nodeID,// 节点标识
			String keyModelID, // 加密模式
			String accNo, // 帐号
			String plainPin) // PIN明文
			throws Exception {
		// The header is built as one string: appID, two literals that concatenate to the same nine
		// characters encryptPinByZPK writes, and a count of five. The fields match encryptPinByZPK
		// as well. This method sends the String form and stores the result as PinBlock, while
		// encryptPinByZPK sends bytes and stores it as CipherText.
		HisuTSSCAPIResult result = new HisuTSSCAPIResult(); // 最终的返回结果
		HisuServiceFldPack fldPack = new HisuServiceFldPack();// HSM报文的打包解包工具
		String packageBuf = ""; // 打包内容缓冲区
		int offset = 0;// 打包的数据偏移量

		// 添加交易/子交易/包字段数量
		String strHeader = appID + // APPID
				"00001" + "2051" + // 交易码
				fldPack.printCStyle(3, 5);

		// The header enters packageBuf in one step, and offset adds its character count, which
		// equals its byte count only when appID is single-byte per character.
		packageBuf = packageBuf + strHeader;
		offset += strHeader.length();

		// 密钥密文的密钥树标识，长度+密钥内容
		String strField = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagDesignID, designID,
				designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		// From here on, each field adds its encoded byte size to offset, as in the other methods.
		packageBuf = packageBuf + strField;
		offset += strField.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// 密钥密文的节点标识，长度+节点密文内容
		strField = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.confPackFldTagNodeID, nodeID,
				nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + strField;
		offset += strField.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// 秘钥密文的加密模式标识，长度+加密模式内容
		strField = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,
				keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + strField;
		offset += strField.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// 帐号的表示，长度+帐号内容
		strField = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo,
				accNo,
				accNo.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + strField;
		offset += strField.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// 明文PIN的标识，长度+明文PIN
		strField = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagPlainPin,
				plainPin,
				plainPin.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + strField;
		offset += strField.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		HisuCommWithHsm comm = new HisuCommWithHsm(confFile);// 和HSM交易的通讯工具
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLen(packageBuf);// 往HSM发报文，并收到返回报文
		if (ret.getRetCode() > 0){
			String cipher=fldPack.readFldFromStr(ret.getRetStr(),
					ret.getRetCode(),
					HisuServiceFldTagDef.conPackFldTagCiperPin); //返回密文PIN
			// The cipher PIN tag read here is the same one encryptPinByZPK reads; only the result
			// property differs.
			result.setPinBlock(cipher);
		}
		result.setErrCode(ret.getRetCode());// 设置错误码
		result.setErrMsg(ret.getRetErrMsg());// 设置错误码的解释信息
		return result;
	}

	
	//生成第三方RSA密钥对的服务函数
	public HisuTSSCAPIResult genThirdPartyRSA(String designID, // 密钥树标识
			String nodeID, // 节点标识
			String keyModelID, // 加密模式
			int lenOfRSA, // RSA长度
			int exponentOfPK, // 公钥的RSA指数
			String designID01, // 密钥树标识
			String nodeID01, // 节点标识
			String keyModelID01, // 加密模式
			int encMode) // 加密方式
			throws Exception {
		// Sends nine text fields: a protecting triple, the RSA length, the public exponent, a
		// second triple under the 01 tags, and an encryption mode. On a positive code it reads
		// seven outputs from the same reply, each by its own tag: the private key's D, P, Q, DMP1,
		// DMQ1 and IQMP, and the DER-encoded public key.
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();	//最终的返回结果
		HisuServiceFldPack fldPack = new HisuServiceFldPack(); // HSM报文的打包解包工具
		String strEncMode=new String();
		String packageBuf = ""; //打包内容缓冲区
		int offset = 0;// 打包的数据偏移量

		// 添加交易/子交易/包字段数量
		String strHeader = appID + // APPID
				"00001" + "5051" + // 交易码
				fldPack.printCStyle(3, 9);

		packageBuf = packageBuf + strHeader;
		offset += strHeader.length();

		// 保护本次生成的RSA密钥对的密钥密文的密钥树标识，长度+密钥内容
		String strField = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagDesignID, designID,
				designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + strField;
		offset += strField.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// 保护本次生成的RSA密钥对的密钥密文的节点标识，长度+密钥内容
		strField = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.confPackFldTagNodeID, nodeID,
				nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + strField;
		offset += strField.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// 保护本次生成的RSA密钥对的密钥密文的加密模式，长度+密钥内容
		strField = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,
				keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + strField;
		offset += strField.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// 本次密钥对的RSA长度，长度+数据内容
		String strLenOfRSA=String.valueOf(lenOfRSA);
		// String.valueOf gives the decimal digits without padding, so 2048 becomes the four
		// characters 2048. applyRSA renders its RSA length with printCStyle instead.
		strField = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagLenOfRSA, strLenOfRSA,
				strLenOfRSA.getBytes(
						HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + strField;
		offset += strField.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// 本次密钥对的RSA指数，长度+密钥内容
		String strExponentOfPK=String.valueOf(exponentOfPK);
		// The exponent is rendered the same way; 65537, for example, becomes five characters.
		strField = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagExponentOfPK, strExponentOfPK,
				strExponentOfPK.getBytes(
						HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + strField;
		offset += strField.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// 工作密钥密文的密钥树标识，长度+密钥内容
		strField = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagDesignID01, designID01,
				designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + strField;
		offset += strField.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// 工作密钥密文的节点标识，长度+密钥内容
		strField = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.confPackFldTagNodeID01, nodeID01,
				nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + strField;
		offset += strField.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// 工作密钥密文的加密模式，长度+密钥内容
		strField = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTabKeyModelID01, keyModelID01,
				keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + strField;
		offset += strField.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// 公钥或私钥的加密方式，固定一个字节
		strEncMode = fldPack.printCStyle(1, encMode);
		strField = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagEncMode,
				strEncMode,
				strEncMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + strField;
		offset += strField.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		HisuCommWithHsm comm = new HisuCommWithHsm(confFile); // 和HSM交易的通讯工具
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLen(packageBuf); // 往HSM发报文，并收到返回报文
		// All seven outputs are read only when the return code is positive; each value goes to its
		// own setter on the result.
		if (ret.getRetCode() > 0) {
			//私钥的D
			String dOfVK = fldPack.readFldFromStr(ret.getRetStr(),
							ret.getRetCode(),
							HisuServiceFldTagDef.conPackFldTagDOfVK);
			result.setdOfVK(dOfVK);
			
			//私钥的P
			String pOfVK = fldPack.readFldFromStr(ret.getRetStr(), 
						ret.getRetCode(),
						HisuServiceFldTagDef.conPackFldTagPOfVK);
			result.setpOfVK(pOfVK);
			
			//私钥的Q
			String qOfVK = fldPack.readFldFromStr(ret.getRetStr(), 
						ret.getRetCode(),
						HisuServiceFldTagDef.conPackFldTagQOfVK);
			result.setQOfVK(qOfVK);
			
			//私钥的DMP1
			String dmp1OfVK = fldPack.readFldFromStr(ret.getRetStr(), 
						ret.getRetCode(),
						HisuServiceFldTagDef.conPackFldTagDmp1OfVK);
			result.setDmp1OfVK(dmp1OfVK);
			
			//私钥的DMQ1
			String dmq1OfVK = fldPack.readFldFromStr(ret.getRetStr(), 
						ret.getRetCode(),
						HisuServiceFldTagDef.conPackFldTagDmq1OfVK);
			result.setDmq1OfVK(dmq1OfVK);
			
			//私钥的IQMP
			String iqmpOfVK = fldPack.readFldFromStr(ret.getRetStr(), 
						ret.getRetCode(),
						HisuServiceFldTagDef.conPackFldTagIqmpOfVK);
			result.setIqmpOfVK(iqmpOfVK);
			 
			//DER编码的公钥
			String PKByDER = fldPack.readFldFromStr(ret.getRetStr(), 
						ret.getRetCode(),
						HisuServiceFldTagDef.conPackFldTagPKByDER);
			// The DER public key is the last output read; on zero or a negative code none of the
			// seven is set.
			result.setPKByDER(PKByDER);
		}
		result.setErrCode(ret.getRetCode()); // 设置错误码
		result.setErrMsg(ret.getRetErrMsg());// 设置错误码的解释信息
		return result;
	}

	
	/**
	 * 第三方校验TC的服务函数
	 */
	public HisuTSSCAPIResult verifyTC(String designID, //密钥树标识
				String nodeID, //节点标识
				String keyModelID, //加密模式
				String keyIndex, //密钥索引
				String UDKGene, //由应用生成的UDK分散因子
				String SKGene, // 由应用生成的SK计算因子
				String dataToTC, //计算TC的数据域
				String TC) //TC数据
		 throws Exception {
		// Sends eight text fields: the key triple, key index, UDK and SK factors, the data and the
		// TC to check. The header literals concatenate to a nine-character code like those of the
		// other methods. Only the return code and message come back.
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();	//最终的返回结果
		HisuServiceFldPack fldPack = new HisuServiceFldPack(); // HSM报文的打包解包工具

		String packageBuf = ""; //打包内容缓冲区
		int offset = 0;// 打包的数据偏移量

		// 添加交易/子交易/包字段数量
		String strHeader = appID + // APPID
				"00001" + "9011" + // 交易码
				fldPack.printCStyle(3, 8);

		// offset adds the header's character count, with the same single-byte appID precondition
		// as elsewhere.
		packageBuf = packageBuf + strHeader;
		offset += strHeader.length();

		//密钥树标识，长度+内容
		String strField = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagDesignID, designID,
				designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + strField;
		offset += strField.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		//节点标识，长度+内容
		strField = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID,
				nodeID,
				nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + strField;
		offset += strField.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		//加密模式，长度+内容
		strField = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,
				keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + strField;
		offset += strField.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		//密钥索引，长度+内容
		strField = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex,
				keyIndex,
				keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + strField;
		offset += strField.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		//UDK分散因子，长度+内容
		strField = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagUDKGene,
				UDKGene,
				UDKGene.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + strField;
		offset += strField.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		//SK计算因子，长度+内容
		strField = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagSKGene,
				SKGene,
				SKGene.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + strField;
		offset += strField.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		//TC数据域，长度+内容
		strField = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDataToTC,
				dataToTC,
				dataToTC.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + strField;
		offset += strField.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		//TC数据，长度+内容
		strField = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagTC,
				TC,
				TC.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + strField;
		offset += strField.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		HisuCommWithHsm comm = new HisuCommWithHsm(confFile); // 和HSM交易的通讯工具
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLen(packageBuf); // 往HSM发报文，并收到返回报文
		// The verdict is carried entirely by the return code; no field is read.
		result.setErrCode(ret.getRetCode()); // 设置错误码
		result.setErrMsg(ret.getRetErrMsg());// 设置错误码的解释信息
		return result;
	}

	
	/**
	 * 第三方实现验证ARQC,然后生成ARPC
	 */
	public HisuTSSCAPIResult verifyARQCThenGenARPC(String designID, //密钥树标识
				String nodeID, //节点标识
				String keyModelID, //加密模式
				String keyIndex, //密钥索引
				String UDKGene, //由应用生成的UDK分散因子
				String SKGene, // 由应用生成的SK计算因子
				String dataToARQC, //计算ARQC的数据域
				String ARQC, //应用返回的ARQC数据
				String ARC) //ARC数据
		 throws Exception {
		// dataToARQC is optional: when it is null or empty, its field is left out and the count
		// drops from nine to eight. The ARQC and ARC fields are always sent. On a positive code,
		// the ARPC is read and stored through setMAC, so callers find it in the MAC property.
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();	//最终的返回结果
		HisuServiceFldPack fldPack = new HisuServiceFldPack(); // HSM报文的打包解包工具

		String packageBuf = ""; //打包内容缓冲区
		int offset = 0;// 打包的数据偏移量

		// 添加交易/子交易/包字段数量
		String strHeader = appID + // APPID
				"00001" + "9021";// 交易码
		// The count here and the field below both use the same test, dataToARQC non-null and
		// non-empty, so an empty string is treated exactly like null.
		if(dataToARQC != null && dataToARQC.length() > 0) //有ARQC数据域时多带一个数据域
			strHeader+= fldPack.printCStyle(3, 9); // 9个数据域
		else
			strHeader += fldPack.printCStyle(3, 8); // 8个数据域

		packageBuf = packageBuf + strHeader;
		offset += strHeader.length();

		//密钥树标识，长度+内容
		String strField = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagDesignID, designID,
				designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + strField;
		offset += strField.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		//节点标识，长度+内容
		strField = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID,
				nodeID,
				nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + strField;
		offset += strField.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		//加密模式，长度+内容
		strField = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,
				keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + strField;
		offset += strField.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		//密钥索引，长度+内容
		strField = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex,
				keyIndex,
				keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + strField;
		offset += strField.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		//UDK分散因子，长度+内容
		strField = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagUDKGene,
				UDKGene,
				UDKGene.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + strField;
		offset += strField.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		//SK计算因子，长度+内容
		strField = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagSKGene,
				SKGene,
				SKGene.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + strField;
		offset += strField.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// Written only under the same test as the count, between the SK factor and the ARQC.
		if(dataToARQC != null && dataToARQC.length() > 0){
			//ARQC数据域，长度+内容
			strField = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDataToARQC,
					dataToARQC,
					dataToARQC.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf = packageBuf + strField;
			offset += strField.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		}
		
		//ARQC数据，长度+内容
		strField = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagARQC,
				ARQC,
				ARQC.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + strField;
		offset += strField.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//ARC数据，长度+内容
		strField = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagARC,
				ARC,
				ARC.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + strField;
		offset += strField.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		HisuCommWithHsm comm = new HisuCommWithHsm(confFile); // 和HSM交易的通讯工具
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLen(packageBuf); // 往HSM发报文，并收到返回报文
		if(ret.getRetCode() > 0){ //从报文里解析出返回的ARPC
			String retdata = fldPack.readFldFromStr(ret.getRetStr(), 
						ret.getRetCode(), 
						HisuServiceFldTagDef.conPackFldTagARPC); // ARPC
			// The ARPC goes into the MAC slot of the result; this class has no separate ARPC
			// setter call.
			result.setMAC(retdata);
		}
		result.setErrCode(ret.getRetCode()); // 设置错误码
		result.setErrMsg(ret.getRetErrMsg());// 设置错误码的解释信息
		return result;
	}



	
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
			
		// Sends eight or nine text fields: the key triple, key index, UDK and SK factors,
		// encryption mode, an optional IV and the plain text. The count and the IV field use the
		// same non-null, non-empty IV test. Sent as a String; on a positive code, the cipher text
		// is read back.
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
		packageBuf += fldPack.printCStyle(3, (IV != null && IV.length() > 0) ? 9 : 8);offset += 3;
		
		//set fld designID
		String tmpBuf = fldPack.putFldIntoStr(
			     HisuServiceFldTagDef.conPackFldTagDesignID, 
			     designID,
			     designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		
		 // Each field adds its encoded byte size to offset, following the header's three-character
		 // count.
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
		 // encMode is an integer rendered by printCStyle with a width argument of 1, then tagged
		 // as text.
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
			
			 // This block runs only when the IV is non-null and non-empty, which is exactly when
			 // the count above was nine.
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
		 // String form of the send; the plain text is a text field here, not a binary one.
		 MyTcpIPResult ret = comm.commWithHsmIn2BytesLen(packageBuf);
		
		
		if ( ret.getRetCode() > 0 ){
			//success: read the cipher text from the response
			String retdata = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),HisuServiceFldTagDef.conPackFldTagCipherText);
			// The cipher text is stored only on a positive code; otherwise only errCode and errMsg
			// are set.
			result.setCipherText(retdata);
		}
		
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
		
	}

	
	/**
	 * Same layout and IV rule as encryptICCScript under its own code, with the data under the
	 * DataToMAC tag in place of the plain text. The MAC is read under conPackFldTagMAC, a
	 * different tag from the conPackFldTagMac used by the non-ICC MAC methods.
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
		packageBuf += fldPack.printCStyle(3, (IV != null && IV.length() > 0) ? 9 : 8);offset += 3;
		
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
		     
		 //set fld data to mac
		 tmpBuf = fldPack.putFldIntoStr(
		     HisuServiceFldTagDef.conPackFldTagDataToMAC, 
		     dataToMAC,
		     dataToMAC.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			
		 // The data to MAC is the last field, after the optional IV, and is measured in
		 // configured-charset bytes.
		 packageBuf += tmpBuf;offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		     
		 //real communication stage
		 HisuCommWithHsm comm = new HisuCommWithHsm(confFile);
		 // Sent as a String.
		 MyTcpIPResult ret = comm.commWithHsmIn2BytesLen(packageBuf);
		
		
		if ( ret.getRetCode() > 0 ){
			//success: read the MAC from the response
			String retdata = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),HisuServiceFldTagDef.conPackFldTagMAC);
			// The MAC is stored through setMAC, the same property the other MAC methods fill.
			result.setMAC(retdata);
		}
		
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
		
	}

	
	/**
	 * Same layout and IV rule as encryptICCScript under its own code. The reply is read under the
	 * cipher-text tag, but the value is stored as PinBlock rather than CipherText.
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
		packageBuf += fldPack.printCStyle(3, (IV != null && IV.length() > 0) ? 9 : 8);offset += 3;
		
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
			
		 // The plain text is the last field, following the optional IV.
		 packageBuf += tmpBuf;offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		     
		 //real communication stage
		 HisuCommWithHsm comm = new HisuCommWithHsm(confFile);
		 MyTcpIPResult ret = comm.commWithHsmIn2BytesLen(packageBuf);
		
		
		if ( ret.getRetCode() > 0 ){
			//success: read the PIN block from the response
			String retdata = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),HisuServiceFldTagDef.conPackFldTagCipherText);
			// The value read under the cipher-text tag goes into PinBlock.
			result.setPinBlock(retdata);
		}
		
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
		
	}

	
	/**
	 * encMode is a String here, put in as given, while secuMode and dispTimes are integers
	 * rendered by printCStyle. dispData is sent only when dispTimes is positive, and SKGene only
	 * when, in addition, secuMode is 6 or 8. For example, secuMode 6 with dispTimes 2 gives ten
	 * fields, secuMode 3 with dispTimes 2 gives nine, and dispTimes 0 gives eight whatever
	 * secuMode is.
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
		if ( dispTimes > 0 && ( secuMode == 6 || secuMode == 8 ) )
			packageBuf += fldPack.printCStyle(3, 10);
		else{
			// The field count depends on secuMode and dispTimes. It is 10 for secuMode 6 or 8 with
			// dispTimes positive, 9 when dispTimes is positive otherwise, and 8 otherwise.
			if ( dispTimes > 0 )
				packageBuf += fldPack.printCStyle(3, 9);
			else
				packageBuf += fldPack.printCStyle(3, 8);
		}
		// A single addition of 3 covers whichever count branch ran above.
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
		 // secuMode is rendered with a width argument of 1 before tagging, like the other integer
		 // fields.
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
		
		 // encMode is used exactly as supplied, measured in configured-charset bytes; a null
		 // encMode throws NullPointerException here.
		 packageBuf += tmpBuf;offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			     
		 
		 //set fld dispTimes
		 String strDispTimes = fldPack.printCStyle(1, dispTimes);
		 // dispTimes is always sent, even when it is zero and the dispersion fields are left out.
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
				 // Nested inside the dispTimes test, so SKGene, like dispData, is never touched
				 // and may be null whenever dispTimes is zero or negative, matching the count
				 // chosen above.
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
			
		 packageBuf += tmpBuf;offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		     
		 //real communication stage
		 HisuCommWithHsm comm = new HisuCommWithHsm(confFile);
		 // Sent as a String; on a positive code, the cipher text is read back.
		 MyTcpIPResult ret = comm.commWithHsmIn2BytesLen(packageBuf);
		
		
		if ( ret.getRetCode() > 0 ){
			//success: read the cipher text from the response
			String cipherText = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),HisuServiceFldTagDef.conPackFldTagCipherText);
			result.setCipherText(cipherText);
		}
		
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
		
	}


	
	//用指定密钥解密
	public HisuTSSCAPIResult decryptDataBySpecKeyOfPBOC10(String designID,String nodeID,String keyModelID,String keyIndex,
			int secuMode,String encMode,int dispTimes,String dispData,String SKGene,String cipherText) throws Exception{
		// Same layout as the PBOC10 encryption, with the cipher text last and the plain text read
		// back. Here the SKGene field and the ten-field count go with secuMode 7 or 9 rather than
		// 6 or 8.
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
		// For example, secuMode 7 with dispTimes 1 gives ten fields, while secuMode 6 with
		// dispTimes 1 gives nine here, although the encryption method would give ten for it.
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
		// encMode is a String put in as given, not an integer rendered by printCStyle.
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
			
			// This is the same condition as the count's first branch, so the SKGene field is
			// present exactly when ten was written.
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
		
		HisuCommWithHsm comm=new HisuCommWithHsm(confFile);
		// The String form of the send is used; the cipher text is a text field measured in
		// configured-charset bytes.
		MyTcpIPResult ret=comm.commWithHsmIn2BytesLen(packageBuf);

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
		// The base count is ten fields: the key triple, key index, security mode, dispersion
		// count, padding flag, IV, data and MAC length. The dispersion data adds one when
		// dispTimes is positive, and SKGene adds one more when secuMode is also 1. Unlike the ICC
		// methods, the IV is always written, so a null IV throws NullPointerException.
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
		// For example, dispTimes 2 with secuMode 1 gives 12, dispTimes 2 with secuMode 0 gives 11,
		// and dispTimes 0 gives 10 whatever secuMode is.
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
		// The padding flag is an integer rendered by printCStyle with a width argument of 1 and
		// follows the optional dispersion fields.
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagPaddingFlag, strPaddingFlag, strPaddingFlag.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;		
				
		/*IV*/
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagIV, IV, IV.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		// The IV was appended unconditionally just above; it comes after the padding flag and
		// before the data.
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;	
		
		/*计算MAC的数据*/
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDataToMAC, dataToMAC, dataToMAC.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;	
		
		/*MAC长度*/
		String strLenOfMAC=fldPack.printCStyle(1, lenOfMAC);
		// The requested MAC length is an integer rendered by printCStyle and placed after the data
		// as the last field.
		tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagLenOfMAC, strLenOfMAC, strLenOfMAC.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;	
		
		HisuCommWithHsm comm=new HisuCommWithHsm(confFile);
		// String form of the send.
		MyTcpIPResult ret=comm.commWithHsmIn2BytesLen(packageBuf);

		if(ret.getRetCode()>0){
			/*MAC*/
			String MAC=fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagMAC);
			// The MAC is read under conPackFldTagMAC, the same tag the ICC MAC method uses.
			result.setMAC(MAC);
		}
		
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
	}

	
	//用指定密钥验证MAC
	public HisuTSSCAPIResult verifyDataMACBySpecKeyOfPBOC10(String designID,String nodeID,String keyModelID,String keyIndex,
			int secuMode,int dispTimes,String dispData,String SKGene,int paddingFlag,String IV,String dataToMAC,int lenOfMAC,String MAC) throws Exception{
		// Same fields and optional-field rules as calculateDataMACBySpecKeyOfPBOC10, plus the MAC
		// to check at the end, so the count is 11, 12 or 13. Only the return code and message come
		// back.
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
		// This is the calculation's count plus one: for example, dispTimes 1 with secuMode 1 gives
		// 13, with another secuMode 12, and dispTimes 0 gives 11.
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
		// The MAC is the last field, after the MAC length, under conPackFldTagMAC.
		packageBuf+=tmpBuf;
		offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;	
		
		HisuCommWithHsm comm=new HisuCommWithHsm(confFile);
		// No field is read from the reply; the verdict is in the return code.
		MyTcpIPResult ret=comm.commWithHsmIn2BytesLen(packageBuf);
		
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
	}

    
    /**
     * 通过ZPK和帐号，解密PIN密码密文。 
     *
     * @param designID 用户的设计ID
     * @param nodeID 用户的节点ID
     * @param keyModelID 密钥组合号
     * @param accNo 用户的帐号
     * @param ciperPin PIN密码密文
     *
     * @return 该字段包含了调用是否成功等信息，当调用成功时，
     *         该字段将包含解密得到的PIN明文。
     */
    public HisuTSSCAPIResult decryptPinByZPK( String designID, String nodeID, String keyModelID, String accNo, String ciperPin ) throws Exception
    {
    	// Sends five text fields: the key triple, the account and the cipher PIN. On a positive
    	// code, the clear PIN is read under conPackFldTagPlainPin and stored as PlainText.
    	HisuTSSCAPIResult result = new HisuTSSCAPIResult();
    	//构造一个打包类
    	HisuServiceFldPack fldPack = new HisuServiceFldPack();
    	
    	String packageBuf = new String();
		int offset = 0; 
		String tmpBuf;
		
		packageBuf += appID;
		offset += appID.length() ;
		
		// The code written here and the count of five below open the package; the fields follow in
		// the order the Javadoc lists the parameters.
		packageBuf += "000012061"; 
		offset += 9 ;
		
		packageBuf += fldPack.printCStyle(3,5);
		offset += 3;

		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length );
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length );
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length );
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagAccNo, accNo, accNo.getBytes(HisuDataCharacterSet.getCharSetName()).length );
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;		
		
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagCiperPin, ciperPin, ciperPin.getBytes(HisuDataCharacterSet.getCharSetName()).length );
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;		
		
		HisuCommWithHsm comm = new HisuCommWithHsm(confFile);
		// String form of the send.
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLen(packageBuf);
		
		if ( ret.getRetCode() > 0 )
		{
			String plainPin = fldPack.readFldFromStr( ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagPlainPin );
			// The clear PIN is stored in PlainText, the same property decryptDataBySpecKey fills.
			result.setPlainText(plainPin);	
		}
		
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
    }

    
    /**
     * 生成密钥实例，并将其中的ZMK用目标节点的ZMK加密输出，返回ZMK的密文以及其校验值。 
     *
     * @param designID 用户的设计ID
     * @param nodeID 用户的节点ID
     * @param keyModelID 密钥组合号
     * @param nodeModelID 友邻节点密钥组合号
     * @param designID01 用户的设计ID01
     * @param nodeID01 用户的节点ID01
     * @param keyModelID01 友邻节点密钥组合号
     *  
     * @return 该字段包含了调用是否成功等信息，当调用成功时，
     *         该字段将包含密钥密文及其校验值。
     */
    public HisuTSSCAPIResult createKeyInstanceThenExpZMKByZMK( String designID, String nodeID, String keyModelID, String nodeModelID, String designID01, String nodeID01, String keyModelID01 ) throws Exception
    {
    	// Sends seven text fields: the key triple, then nodeModelID under its own tag, then the
    	// design, node and key model triple under the 01 tags. On a positive code, it reads a key
    	// value and a check value.
    	HisuTSSCAPIResult result = new HisuTSSCAPIResult();
    	//构造一个打包类
    	HisuServiceFldPack fldPack = new HisuServiceFldPack();
    	
    	String packageBuf = new String();
		int offset = 0; 
		String tmpBuf;
		
		packageBuf += appID;
		offset += appID.length() ;
		
		packageBuf += "000011081"; 
		offset += 9 ;
		
		packageBuf += fldPack.printCStyle(3,7);
		offset += 3;

		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length );
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length );
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length );
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// nodeModelID sits between the two triples, as the fourth of the seven fields.
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.confPackFldTagNodeModelID, nodeModelID, nodeModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length );
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagDesignID01, designID01, designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length );
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.confPackFldTagNodeID01, nodeID01, nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length );
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTabKeyModelID01, keyModelID01, keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length );
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		HisuCommWithHsm comm = new HisuCommWithHsm(confFile);
		// Sent as a String.
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLen(packageBuf);
		
		if ( ret.getRetCode() > 0 )
		{
			String keyValue = fldPack.readFldFromStr( ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagKeyValue );
			// The key value and its check value are read from the same reply; both are left unset
			// on zero or a negative code.
			result.setKeyValue(keyValue) ;
			String checkValue = fldPack.readFldFromStr( ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagCheckValue );
			result.setCheckValue(checkValue) ;
			
		}	
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());

		return result;
    }

    
    /**
     * 通过ZAK对用户指定数据块计算MAC值。 
     *
     * @param designID 用户的设计ID
     * @param nodeID 用户的节点ID
     * @param keyModelID 密钥组合号
     * @param dataLen 待计算MAC值的数据长度（未使用）
     * @param data 待计算MAC值的数据
     * @param keyTypeFlag 密钥标识
     *  
     * @return 该字段包含了调用是否成功等信息，当调用成功时，
     *         该字段将包含MAC值。
     */
    public HisuTSSCAPIResult calculatePosMacByZak( String designID, String nodeID, String keyModelID, int dataLen, String data , String keyTypeFlag ) throws Exception
    {
    	// Folds the data locally into one 16-character block and sends only that block as MAC
    	// data, under the same code as calculateDataMACBySpecKey. keyTypeFlag is taken as a String
    	// and sent as given, unlike the integer flags in the other MAC methods.
    	HisuTSSCAPIResult result = new HisuTSSCAPIResult();
    	//构造一个打包类
    	HisuServiceFldPack fldPack = new HisuServiceFldPack();
    	
    	//
    	//data 不够 16 的倍数，进行补足
    	//
     	String tmpDataBuf = new String("0000000000000000");
		// pos marks the start of the current 16-character block within the padded data.
		int pos = 0;
		String tmpDataBuf2 = new String();
		String tmpData ;
     	
		if ( logger.isDebugEnabled() )
		{
			logger.debug("data = [" + data.length() + "][" + data + "]");
		}
		
     	// allRightZreoTo16Multiple is relied on to bring data to a multiple of 16 characters, as
     	// the comment above states. The loop below uses integer division, so any characters beyond
     	// the last full 16 would not be folded.
     	tmpData = HisuStrFunGrp.allRightZreoTo16Multiple(data) ;
     	
     	if ( logger.isDebugEnabled() )
		{
			logger.debug("tmpData = [" + tmpData.length() + "][" + tmpData + "]");
		}

     	//
     	//按 64 位（16 个十六进制字符）一块依次进行异或操作，
        //数据在前面已补足为 16 的倍数，所以没有剩余的块。
     	//
     	for ( int j = 0 ; j < (tmpData.length()) / ( 8 * 2 ) ; j++ )
     	{
    		// Block j starts at character 16j: for a 48-character tmpData, the loop runs for j =
    		// 0, 1 and 2 and takes characters 0 to 15, 16 to 31, and 32 to 47.
    		pos = j * ( 8 * 2 );
    		tmpDataBuf2 = tmpData.substring( pos , pos + ( 8 * 2 ) );

    		if ( logger.isDebugEnabled() )
    		{
    			logger.debug("tmpDataBuf2 = [" + tmpDataBuf2.length() + "][" + tmpDataBuf2 + "]" );
    		}
    		
    		// xorOperAscHex combines the running block with the current block, both as
    		// 16-character strings.
    		String tmpB = HisuStrFunGrp.xorOperAscHex( tmpDataBuf, tmpDataBuf2 );
    		
    		if ( logger.isDebugEnabled() )
    		{
    			logger.debug("tmpB = [" + tmpB.length() + "][" + tmpB + "]");
    		}

    		// The result replaces the accumulator, so after the loop tmpDataBuf holds the
    		// combination of every block and its length stays 16 characters.
    		tmpDataBuf = tmpB;
     	}
     	
		if ( logger.isDebugEnabled() )
		{
			logger.debug("tmpDataBuf = [" + tmpDataBuf.length() + "][" + tmpDataBuf + "]" );
		}

		String packageBuf = new String();
		int offset = 0; 
		String tmpBuf;
		
		packageBuf += appID;
		offset += appID.length() ;
		
		packageBuf += "000013011"; 
		offset += 9 ;
		
		packageBuf += fldPack.printCStyle(3,5);
		offset += 3;
		
		// Lengths in this method are String.length() character counts rather than the
		// configured-charset byte counts used elsewhere. They agree only for single-byte
		// characters, which the IDs, the flag and the hex block are therefore expected to use.
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.length() );
		packageBuf += tmpBuf;
		offset += tmpBuf.length();
		
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.length() );
		packageBuf += tmpBuf;
		offset += tmpBuf.length();		

		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.length() );
		packageBuf += tmpBuf;
		offset += tmpBuf.length();
		
		// keyTypeFlag is put in as text exactly as supplied; no printCStyle rendering is applied.
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagKeyTypeFlag, keyTypeFlag, keyTypeFlag.length() );
		packageBuf += tmpBuf;
		offset += tmpBuf.length();
		
		// 发送的是异或后的结果
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagMacData, tmpDataBuf, tmpDataBuf.length() );
		packageBuf += tmpBuf;
		offset += tmpBuf.length();		
		
		HisuCommWithHsm comm = new HisuCommWithHsm(confFile);
		// String form of the send; offset, counted in characters here, is not passed.
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLen(packageBuf);
		
		if ( ret.getRetCode() > 0 )
		{
			String mac = fldPack.readFldFromStr( ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagMac );
			// The MAC is read under conPackFldTagMac, the same tag calculateDataMACBySpecKey
			// reads.
			result.setMAC(mac) ;
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
    }

    
    
    /**
     * 通过ZPK和帐号，加密用户输入的PIN明文密码。 
     *
     * @param designID 用户的设计ID
     * @param nodeID 用户的节点ID
     * @param keyModelID 密钥组合号
     * @param accNo 用户的帐号
     * @param plainPin PIN密码明文
     *
     * @return 该字段包含了调用是否成功等信息，当调用成功时，
     *         该字段将包含加密得到的PIN密文。
     */
    public HisuTSSCAPIResult encryptPinByZPK( String designID, String nodeID, String keyModelID, String accNo, String plainPin ) throws Exception
    {
    	// Sends the key triple, the account and the clear PIN as five text fields, encoded to
    	// bytes and sent with the array's own length. On a positive code, the cipher PIN is stored
    	// as CipherText.
    	HisuTSSCAPIResult result = new HisuTSSCAPIResult();
    	//构造一个打包类
    	HisuServiceFldPack fldPack = new HisuServiceFldPack();
    	
    	String packageBuf = new String();
		int offset = 0; 
		String tmpBuf;
		
		packageBuf += appID;
		offset += appID.length() ;
		
		packageBuf += "000012051"; 
		offset += 9 ;
		
		packageBuf += fldPack.printCStyle(3,5);
		offset += 3;

		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length );
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length );
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length );
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagAccNo, accNo, accNo.getBytes(HisuDataCharacterSet.getCharSetName()).length );
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;		
		
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagPlainPin, plainPin, plainPin.getBytes(HisuDataCharacterSet.getCharSetName()).length );
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;		

		// 报文以字节数组方式发送
		byte[] bitPackageBuf = new byte[packageBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length];
		System.arraycopy(packageBuf.getBytes(HisuDataCharacterSet.getCharSetName()), 0, bitPackageBuf, 0, packageBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		
		HisuCommWithHsm comm = new HisuCommWithHsm(confFile);
		// The array's own length is passed, so the offset gathered above does not affect the send.
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		
		if ( ret.getRetCode() > 0 )
		{
			String ciperPin = fldPack.readFldFromStr( ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagCiperPin );
			// The cipher PIN goes into CipherText here, whereas calculateCipherPinByZPK, with the
			// same code and fields, stores it as PinBlock.
			result.setCipherText(ciperPin);
		}
		
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
    }
}
