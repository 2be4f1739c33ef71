package hisu.ConnPool.TSSCAPI;

/**
 * Defined a Hisu TSSC API Class
 */
@Deprecated
public class HisuTSSCAPI {

	/**
	 * Passed to a new HisuCommWithHsm on every request. No connection object is kept between
	 * calls.
	 */
	private String confFile = null; // configuration file

	/**
	 * Written at the very start of every request, ahead of the nine-character service and function
	 * code.
	 */
	private String appID = null; // application ID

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

		// Every argument must be non-null. A null one throws NullPointerException from getBytes
		// before any connection is made.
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
		// The service and function code literal is nine characters, hence the 9. A code of another
		// length would need both lines changed.
		offset = offset + 9;
		// field number for subsequently appended packages
		packageBuf += fldPack.printCStyle(3, 9);
		// Advances by 3 because the field count from printCStyle(3, n) is counted as three
		// characters. n must equal the number of putFldIntoStr calls that follow, which is 9 here.
		// Adding or dropping a field means changing both.
		offset = offset + 3;

		// Append the Design ID
		String tmpBuf = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagDesignID, designID,
				designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		// The length handed to putFldIntoStr is the encoded byte count in HisuDataCharacterSet's
		// charset, not String.length(). For ASCII the two agree, but a two-byte character makes
		// the byte count one larger.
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

		// Call the function to communicate with Hisu TSSC
		HisuCommWithHsm comm = new HisuCommWithHsm(confFile);
		// Each call opens its own exchange through a fresh HisuCommWithHsm built from confFile.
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

		// The code is stored whatever its sign. When it is positive it was also used as the
		// response length when reading the PIN offset. When it is zero or negative, setPinOffset
		// is never called.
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
		// This method uses the same layout as calculateIBMPinOffsetFromZPKToPVK but with service
		// code 000012081 and a tenth field carrying the PIN offset to be checked. All ten
		// arguments must be non-null.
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
		// Ten fields follow, so the count above is 10 and must match them.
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
		// The PIN offset is the last field appended. The count printed earlier already includes
		// it.
		packageBuf += tmpBuf;
		offset = offset
				+ tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// Call the function to communicate with Hisu TSSC
		HisuCommWithHsm comm = new HisuCommWithHsm(confFile);
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLen(packageBuf);

		// Nothing is read back from the response. The outcome of the check reaches the caller only
		// through the return code and message.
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

		// Only five fields are sent here: the three key identifiers, the account number and the
		// plain PIN. All five arguments must be non-null.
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
		// Five fields follow, so the count above is 5.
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
		packageBuf += tmpBuf;
		offset = offset
				+ tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// Call the function to communicate with Hisu TSSC
		HisuCommWithHsm comm = new HisuCommWithHsm(confFile);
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

		// For a zero or negative code the result carries only the code and message, and its PIN
		// offset is left as constructed.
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

		// This method sends six fields: the three key identifiers, the account, the expiry date
		// and the service code. A null argument throws NullPointerException before any request is
		// sent.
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
		// Six fields follow, so the count above is 6 and must be kept in step with them.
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

		// Call the function to communicate with Hisu TSSC
		HisuCommWithHsm comm = new HisuCommWithHsm(confFile);
		// The CVV is read from the response only when this code is positive, using the code as the
		// response length.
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

		// When the code is zero or negative, setCVV is never called and the result holds only the
		// code and message.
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
		// This method has the same six fields as calculateCVVBySpecKey, with the CVV to be
		// verified appended as a seventh. All seven arguments must be non-null.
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
		// Seven fields follow, so the count above is 7.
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
		// The CVV is the last field appended. The count printed earlier already includes it.
		packageBuf += tmpBuf;
		offset = offset
				+ tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// Call the function to communicate with Hisu TSSC
		HisuCommWithHsm comm = new HisuCommWithHsm(confFile);
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLen(packageBuf);

		// No field is read from the response. Whether the CVV matched is conveyed only by the
		// return code and message.
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());

		return result;
	}
}
