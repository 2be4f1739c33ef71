package cn.landaria.connPool.api.tssc;
import cn.landaria.connPool.commons.HisuAPIUtil;
import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.HisuServiceFldTagDef;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.socket.HisuCommWithHsm;
import java.util.ResourceBundle;

/**
 * Builds request packages for the HSM service, sends each through a new HisuCommWithHsm, and
 * copies the return code and message into a HisuTSSCAPIResult.
 */
public class HisuTSSCAPI {
	private String confFile;
	private ResourceBundle resourceBundle;
	private String appID;
	/**
	 * Selects the HisuCommWithHsm constructor: 1 uses resourceBundle, 2 uses ip and port, 3 uses
	 * the address arrays, and any other value, including the default 0, uses confFile.
	 */
	private int loadConfigType = 0;
	private String ip;
	private int port;
	private int connTimeOut;
	private int hsmMsgLen;
	/**
	 * These defaults only reach the connection when loadConfigType is 2 or 3.
	 */
	private int connNum = 10;
	private int connType = 1;
	private String[] ipArray;
	private int[] portArray;
	private int[] hsmMsgLenArray;

	/**
	 * Sends nine fields and returns the converted PIN block, which is set only when the return
	 * code is positive. appID and every String argument must be non-null, since each one is
	 * measured with length() or getBytes.
	 */
	public HisuTSSCAPIResult transPinBlockFromPKToZPK(String designID, 
			String nodeID, String keyModelID, String designID01, String nodeID01,
			String keyModelID01, int pinEncMode,String cipherText,String accNo) throws Exception {
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();

		String packageBuf = new String();
		int offset = 0;
		packageBuf = packageBuf + appID;
		offset = offset + appID.length();
		// Fixed nine-character code after appID. offset is advanced by exactly 9, so the literal
		// must stay nine characters long.
		packageBuf = packageBuf+"000015021";
		offset = offset+9;
		// The 9 passed here equals the number of fields appended below. Adding or removing a field
		// means changing it.
		packageBuf = packageBuf+fldPack.printCStyle(3,9);
		offset = offset+3;

		// Each field length is a byte count in the configured charset, not a character count. "AB"
		// passes 2, but a character that encodes to two bytes followed by "AB" passes 4.
		String tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagDesignID, designID,
				designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.confPackFldTagNodeID, nodeID,
				nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,
				keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagDesignID01, designID01,
				designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.confPackFldTagNodeID01, nodeID01,
				nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTabKeyModelID01, keyModelID01,
				keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// The mode is sent as its decimal text, so 1 becomes "1" with length 1 and -1 becomes "-1"
		// with length 2.
		String strPinEncMode = String.valueOf(pinEncMode);
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagPincMode, strPinEncMode,
				strPinEncMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagAccNo, accNo,
				accNo.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagCipherText, cipherText,
				cipherText.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		HisuCommWithHsm comm = null;
		// A new connection object is built on every call. For type 3, ipArray must be non-null
		// because its length is passed as the number of addresses.
		if (this.loadConfigType == 1)
			comm = new HisuCommWithHsm(this.resourceBundle);
		else if (this.loadConfigType == 2)
			comm = new HisuCommWithHsm(this.ip, this.port,
					this.hsmMsgLen, this.connTimeOut, this.connNum, this.connType);
		else if (this.loadConfigType == 3)
			comm = new HisuCommWithHsm(this.ipArray, this.portArray, this.hsmMsgLenArray, this.ipArray.length,
					this.connTimeOut, this.connNum, this.connType);
		else
			comm = new HisuCommWithHsm(this.confFile);
		// The return code is used below both as a success test and as the length argument to
		// readFldFromStr.
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLen(packageBuf);

		// Only a positive code is parsed. Otherwise the PIN block stays unset, but the code and
		// message are still copied into the result.
		if (ret.getRetCode() > 0) {
			String dstPinBlock = fldPack.readFldFromStr(ret.getRetStr(),
					ret.getRetCode(),
					HisuServiceFldTagDef.conPackFldTagCiperPin);
			result.setPinBlock(dstPinBlock);
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());

		return result;
	}

	/**
	 * Sends nine fields and returns the IBM PIN offset, which is set only on a positive return
	 * code. appID and all String arguments must be non-null.
	 */
	public HisuTSSCAPIResult calculateIBMPinOffsetFromZPKToPVK(String designID,
			String nodeID, String keyModelID, String designID01,
			String nodeID01, String keyModelID01, String srcAccount,
			String dstAccount, String srcPinBlock) throws Exception {
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();

		String packageBuf = new String();
		int offset = 0;
		packageBuf = packageBuf + appID;
		offset = offset + appID.length();
		packageBuf = packageBuf+"000012071";
		offset = offset+9;
		// The count 9 matches the nine fields appended below.
		packageBuf = packageBuf+fldPack.printCStyle(3,9);
		
		offset = offset+3;

		String tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagDesignID, designID,
				designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.confPackFldTagNodeID, nodeID,
				nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,
				keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagDesignID01, designID01,
				designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.confPackFldTagNodeID01, nodeID01,
				nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTabKeyModelID01, keyModelID01,
				keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);

		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// srcAccount goes under the AccNo tag and dstAccount under the AccNo01 tag. Swapping the
		// two swaps their roles at the service.
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagAccNo, srcAccount,
				srcAccount.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagAccNo01, dstAccount,
				dstAccount.getBytes(HisuDataCharacterSet.getCharSetName()).length);

		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
				
		// The input PIN block is sent under the CiperPin tag, the same tag
		// transPinBlockFromPKToZPK reads its output from.
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagCiperPin, srcPinBlock,
				srcPinBlock.getBytes(HisuDataCharacterSet.getCharSetName()).length);

		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		HisuCommWithHsm comm = null;
		if (this.loadConfigType == 1)
			comm = new HisuCommWithHsm(this.resourceBundle);
		else if (this.loadConfigType == 2)
			comm = new HisuCommWithHsm(this.ip, this.port,
					this.hsmMsgLen, this.connTimeOut, this.connNum, this.connType);
		else if (this.loadConfigType == 3)
			comm = new HisuCommWithHsm(this.ipArray, this.portArray, this.hsmMsgLenArray, this.ipArray.length,
					this.connTimeOut, this.connNum, this.connType);
		else
			comm = new HisuCommWithHsm(this.confFile);

		MyTcpIPResult ret = comm.commWithHsmIn2BytesLen(packageBuf);
		// pinOffset is left unset when the return code is zero or negative.
		if (ret.getRetCode() > 0) {
			String pinOffset = fldPack.readFldFromStr(ret.getRetStr(), ret
					.getRetCode(), HisuServiceFldTagDef.conPackFldTagPinOffset);

			result.setPinOffset(pinOffset);
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}


	/**
	 * Calculates two IBM PIN offsets from one PIN block, returned as the
	 * properties "pinOffset01" and "pinOffset02".
	 */
	public HisuTSSCAPIResult calculateIBMPinOffsetFromZPKTo2PVK_gznx(String designID,
			String nodeID, String keyModelID, String designID01,
			String nodeID01, String keyModelID01, String designID02,
			String nodeID02, String keyModelID02,String srcAccount,
			String dstAccount, String srcPinBlock) throws Exception {
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		// HisuAPIUtil packs named arguments into bytes itself, so this method needs no hand-built
		// header, field count or byte-length tracking.
		HisuAPIUtil hau = new HisuAPIUtil();
		hau.addArgument("designID", designID);
		hau.addArgument("nodeID", nodeID);
		hau.addArgument("keyModelID", keyModelID);
		hau.addArgument("designID01", designID01);
		hau.addArgument("nodeID01", nodeID01);
		hau.addArgument("keyModelID01", keyModelID01);
		hau.addArgument("designID02", designID02);
		hau.addArgument("nodeID02", nodeID02);
		hau.addArgument("keyModelID02", keyModelID02);
		hau.addArgument("accNo", srcAccount);
		hau.addArgument("accNo01", dstAccount);
		hau.addArgument("ciperPin", srcPinBlock);
		// The header takes appID and the service number 1213. The argument names above are the
		// keys sent, just as the reply fields are read by the literal names "pinOffset01" and
		// "pinOffset02".
		hau.addArgumentHeader(this.appID, 1213);

		byte[] bitPackageBuf = hau.getB();

		HisuCommWithHsm comm = null;
		if (this.loadConfigType == 1)
			comm = new HisuCommWithHsm(this.resourceBundle);
		else if (this.loadConfigType == 2)
			comm = new HisuCommWithHsm(this.ip, this.port,
					this.hsmMsgLen, this.connTimeOut, this.connNum, this.connType);
		else if (this.loadConfigType == 3)
			comm = new HisuCommWithHsm(this.ipArray, this.portArray, this.hsmMsgLenArray, this.ipArray.length,
					this.connTimeOut, this.connNum, this.connType);
		else
			comm = new HisuCommWithHsm(this.confFile);

		// The whole packed array is sent, with its own length as the byte count.
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,bitPackageBuf.length);

		// The check is >= 0 here, unlike the > 0 checks in the other methods, so a zero return
		// code still triggers both reads.
		if (ret.getRetCode() >= 0) {
			String pinOffset01 = fldPack.readFldFromStr(ret.getRetStr(), ret
					.getRetCode(), "pinOffset01");
			result.setProperties("pinOffset01",pinOffset01);
			String pinOffset02 = fldPack.readFldFromStr(ret.getRetStr(), ret
					.getRetCode(), "pinOffset02");
			result.setProperties("pinOffset02",pinOffset02);
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}


	/**
	 * Sends ten fields. No reply field is read, so the outcome of the verification is carried only
	 * by the error code and message.
	 */
	public HisuTSSCAPIResult verifyIBMPinOffsetFromZPKToPVK(String designID,
			String nodeID, String keyModelID, String designID01,
			String nodeID01, String keyModelID01, String srcAccount, String dstAccount, String srcPinBlock,
			String pinOffset) throws Exception {
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();

		String packageBuf = new String();
		int offset = 0;
		packageBuf = packageBuf + appID;
		offset = offset + appID.length();
		packageBuf = packageBuf+"000012081";
		offset = offset+9;
		// The count is 10 because pinOffset is the tenth field.
		packageBuf = packageBuf+fldPack.printCStyle(3,10);
		offset = offset+3;

		String tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagDesignID, designID,
				designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.confPackFldTagNodeID, nodeID,
				nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,
				keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagDesignID01, designID01,
				designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.confPackFldTagNodeID01, nodeID01,
				nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTabKeyModelID01, keyModelID01,
				keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);

		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagAccNo, srcAccount,
				srcAccount.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagAccNo01, dstAccount,
				dstAccount.getBytes(HisuDataCharacterSet.getCharSetName()).length);

		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
				
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagCiperPin, srcPinBlock,
				srcPinBlock.getBytes(HisuDataCharacterSet.getCharSetName()).length);

		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagPinOffset, pinOffset,
				pinOffset.getBytes(HisuDataCharacterSet.getCharSetName()).length);

		packageBuf = packageBuf + tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// The field lengths above were measured in the configured charset, but the bytes sent are
		// GBK. Both encodings must give every value the same byte length for the lengths to match
		// the bytes sent.
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];

		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);

			
		HisuCommWithHsm comm = null;
		if (this.loadConfigType == 1)
			comm = new HisuCommWithHsm(this.resourceBundle);
		else if (this.loadConfigType == 2)
			comm = new HisuCommWithHsm(this.ip, this.port,
					this.hsmMsgLen, this.connTimeOut, this.connNum, this.connType);
		else if (this.loadConfigType == 3)
			comm = new HisuCommWithHsm(this.ipArray, this.portArray, this.hsmMsgLenArray, this.ipArray.length,
					this.connTimeOut, this.connNum, this.connType);
		else
			comm = new HisuCommWithHsm(this.confFile);
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,bitPackageBuf.length);

		// The return code is copied whatever its sign.
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());

		return result;
	}

}
