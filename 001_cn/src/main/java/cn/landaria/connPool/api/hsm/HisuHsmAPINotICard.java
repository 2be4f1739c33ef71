/*
 * Builds derivation and session-data strings from caller factors and sends them, with a key index,
 * to HSM command objects. Each method returns the command's MyTcpIPResult as received, except the
 * two key-update methods, which trim the reply text. Three helpers shape the factors:
 * hisuFormPBOC20DeriveData (types 1 and 2) and hisuSecDiscreDataForPBOC20_HCE append an
 * xorOperAscHex-masked copy of their input, and hisuFormMCFactorData builds a fixed pattern around
 * the first four characters. The Sjy42 methods encode the joined strings as GBK bytes for
 * Sjy42HsmCmdF4 or F5, while the 1309b and SM methods pass strings to Sjj1309HsmCmd constructors.
 * The only shared state is the path, handed to each new command object, so no call order is
 * needed.
 */
package cn.landaria.connPool.api.hsm;

import cn.landaria.connPool.commons.HisuStrFunGrp;
import cn.landaria.connPool.commons.MyTcpIPResult;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HisuHsmAPINotICard {
	/**
	 * Set once in the constructor and passed unchanged as the first argument to every command
	 * object built here.
	 */
	private String path;

	private static Log logger = LogFactory.getLog(HisuHsmAPINotICard.class);

	public HisuHsmAPINotICard(String path) {
		this.path = path;
	}

	private String getPath() {
		return path;
	}

	/**
	 * Requires exactly 16 characters and returns them followed by their xorOperAscHex combination
	 * with sixteen F characters; any other length throws, and a null input fails on length(). The
	 * HCE, credit, seqccc and updateKey methods all pass their discret argument through here.
	 */
	public String hisuSecDiscreDataForPBOC20_HCE(String discretSrcStr)
			throws Exception {
		if (discretSrcStr.length() != 16)
			throw new Exception("离散因子长度不等于16!");

		String iv = "FFFFFFFFFFFFFFFF";
		String targerStr = null;
		targerStr = HisuStrFunGrp.xorOperAscHex(discretSrcStr, iv);
		targerStr = discretSrcStr + targerStr;
		return targerStr;
	}

	/**
	 * Checks that buf's length is a multiple of 8, then appends its xorOperAscHex combination with
	 * a mask chosen by type: sixteen F characters for type 1 (callers pass dispersion) or
	 * 000000000000FFFF for type 2 (callers pass processfactor). Any other type skips both the
	 * check and the append and returns buf as is. For example, a 20-character buf throws for type
	 * 1 or 2, while a 16-character buf passes.
	 */
	public String hisuFormPBOC20DeriveData(String buf, int type)
			throws Exception {
		String iv = "FFFFFFFFFFFFFFFF";
		String retStr = buf;

		switch (type) {
		// 离散
		case 1:
			// An empty buf passes this check, since 0 % 8 is 0.
			if (buf.length() % 8 != 0) {
				throw new Exception("离散因子不是8的倍数或者离散因子长度与离散次数不符");
			}
			{
				retStr += HisuStrFunGrp.xorOperAscHex(buf, iv);
				break;
			}

		// 会话
		case 2:
			if (buf.length() % 8 != 0) {
				throw new Exception("会话因子不是8的倍数或者离散因子长度与离散次数不符");
			}
			{
				retStr += HisuStrFunGrp.xorOperAscHex(
						buf,
						"000000000000FFFF");
				break;
			}
		}
		return retStr;
	}

	/**
	 * Returns 32 characters built from the first four of buf: those four, F00000000000, the same
	 * four again, then 0F0000000000. So buf 1A2B5678 yields 1A2B, F00000000000, 1A2B and
	 * 0F0000000000 joined. A buf shorter than four characters throws
	 * StringIndexOutOfBoundsException.
	 */
	public String hisuFormMCFactorData(String buf) {
		StringBuffer tmpBuf = new StringBuffer();
		tmpBuf.append(buf.substring(0, 4));
		tmpBuf.append("F00000000000");
		tmpBuf.append(buf.substring(0, 4));
		tmpBuf.append("0F0000000000");
		return tmpBuf.toString();
	}

	/**
	 * Uses only the last four characters of buf. It returns twelve zeros plus those four, followed
	 * by twelve zeros plus their xorOperAscHex with FFFF. A buf shorter than four characters
	 * throws.
	 */
	public String hisuFormVISAFactorData(String buf) {

		StringBuffer tmpBuf = new StringBuffer();
		String perStr = ("000000000000" + buf.substring(buf.length() - 4));
		tmpBuf.append(perStr);
		String endTmpBuf = "000000000000"
				+ HisuStrFunGrp.xorOperAscHex(
						buf.substring(buf.length() - 4), "FFFF");
		tmpBuf.append(endTmpBuf);
		return tmpBuf.toString();
	}

	/**
	 * Sends command F4 with two derivation steps, over the dispersion string followed by the
	 * discret string, and uses the process-factor string as session data. Key value and IV are
	 * null, and encryMode and padID are 0. keyIndex must parse as an int, otherwise
	 * NumberFormatException is thrown before anything is sent.
	 */
	public MyTcpIPResult ta_EncryptData_General_HCE(String keyIndex,
			String discret, String dispersion, String processfactor,
			String indata, int indatalen)
			throws Exception {
		String driveData = hisuFormPBOC20DeriveData(dispersion, 1);
		String factorData = hisuFormPBOC20DeriveData(processfactor, 2);
		String discretData = hisuSecDiscreDataForPBOC20_HCE(discret);
		String header = "";
		String cmdCode = "F4";
		int encryMode = 0;
		int sjy42KeyIndex = Integer.parseInt(keyIndex);
		byte[] keyValue = null;
		int deriveTimes = 2;
		// The two derived strings are joined in this order and encoded as GBK. deriveTimes is 2
		// wherever two pieces are joined and 3 in the seqccc methods, which join three.
		byte[] sjy42oraKeyderiveData = (driveData + discretData).getBytes("GBK");
		int sesionMode = 2;
		byte[] sesionData = factorData.getBytes("GBK");
		int padID = 0;
		byte[] IV = null;
		Sjy42HsmCmd comm = new Sjy42HsmCmdF4(getPath(), "");
		MyTcpIPResult ret = comm.excute(header, cmdCode, encryMode,
				sjy42KeyIndex, keyValue, deriveTimes, sjy42oraKeyderiveData,
				sesionMode, sesionData, padID, indatalen, indata, IV);
		return ret;
	}

	/**
	 * Same F4 request as ta_EncryptData_General_HCE, except the roles are swapped: derivation data
	 * is dispersion followed by process factor, and the discret string becomes the session data.
	 */
	public MyTcpIPResult ta_EncryptData_General_credit_HCE(String keyIndex,
			String discret, String dispersion, String processfactor,
			String indata, int indatalen)
			throws Exception {
		String driveData = hisuFormPBOC20DeriveData(dispersion, 1);
		String factorData = hisuFormPBOC20DeriveData(processfactor, 2);
		String discretData = hisuSecDiscreDataForPBOC20_HCE(discret);

		String header = "";
		String cmdCode = "F4";
		int encryMode = 0;
		int sjy42KeyIndex = Integer.parseInt(keyIndex);
		byte[] keyValue = null;
		int deriveTimes = 2;
		byte[] sjy42oraKeyderiveData = (driveData + factorData).getBytes("GBK");
		int sesionMode = 2;
		byte[] sesionData = discretData.getBytes("GBK");
		int padID = 0;
		byte[] IV = null;

		Sjy42HsmCmd comm = new Sjy42HsmCmdF4(getPath(), "");
		MyTcpIPResult ret = comm.excute(header, cmdCode, encryMode,
				sjy42KeyIndex, keyValue, deriveTimes, sjy42oraKeyderiveData,
				sesionMode, sesionData, padID, indatalen, indata, IV);
		return ret;
	}

	/**
	 * F5 counterpart of ta_EncryptData_General_HCE with the same derivation and session data, sent
	 * through Sjy42HsmCmdF5 with macMode 1, padID 1 and a zero-filled 16-byte IV.
	 */
	public MyTcpIPResult ta_GenerateMacTac_General_HCE(String keyIndex,
			String discret, String dispersion, String processfactor,
			String indata, int indatalen)
			throws Exception {
		String driveData = hisuFormPBOC20DeriveData(dispersion, 1);
		String factorData = hisuFormPBOC20DeriveData(processfactor, 2);
		String discretData = hisuSecDiscreDataForPBOC20_HCE(discret);

		String header = "";
		String cmdCode = "F5";
		int macMode = 1;
		int sjy42KeyIndex = Integer.parseInt(keyIndex);
		byte[] keyValue = null;
		int deriveTimes = 2;
		byte[] sjy42oraKeyderiveData = (driveData + discretData).getBytes("GBK");
		int sesionMode = 2;
		byte[] sesionData = factorData.getBytes("GBK");
		int padID = 1;
		byte[] IV = new byte[16];

		Sjy42HsmCmd comm = new Sjy42HsmCmdF5(getPath(), "");
		MyTcpIPResult ret = comm.excute(header, cmdCode, macMode,
				sjy42KeyIndex, keyValue, deriveTimes, sjy42oraKeyderiveData,
				sesionMode, sesionData, padID, indatalen, indata, IV);
		return ret;
	}

	/**
	 * F5 request with the credit layout: dispersion followed by process factor as derivation data,
	 * and the discret string as session data.
	 */
	public MyTcpIPResult ta_GenerateMacTac_General_credit_HCE(String keyIndex,
			String discret, String dispersion, String processfactor,
			String indata, int indatalen)
			throws Exception {
		String driveData = hisuFormPBOC20DeriveData(dispersion, 1);
		String factorData = hisuFormPBOC20DeriveData(processfactor, 2);
		String discretData = hisuSecDiscreDataForPBOC20_HCE(discret);
		String header = "";
		String cmdCode = "F5";
		int macMode = 1;
		int sjy42KeyIndex = Integer.parseInt(keyIndex);
		byte[] keyValue = null;
		int deriveTimes = 2;
		byte[] sjy42oraKeyderiveData = (driveData + factorData).getBytes("GBK");
		int sesionMode = 2;
		byte[] sesionData = discretData.getBytes("GBK");
		int padID = 1;
		byte[] IV = new byte[16];

		Sjy42HsmCmd comm = new Sjy42HsmCmdF5(getPath(), "");
		MyTcpIPResult ret = comm.excute(header, cmdCode, macMode,
				sjy42KeyIndex, keyValue, deriveTimes, sjy42oraKeyderiveData,
				sesionMode, sesionData, padID, indatalen, indata, IV);
		return ret;
	}

	/**
	 * Three derivation steps over the dispersion, discret and process-factor strings, joined in
	 * that order. The caller's seq_ccc is sent as session data with no local length check or
	 * masking.
	 */
	public MyTcpIPResult ta_GenerateMacTac_General_seqccc(String keyIndex,
			String discret, String dispersion, String processfactor,
			String seq_ccc, String indata, int indatalen)
			throws Exception {
		String driveData = hisuFormPBOC20DeriveData(dispersion, 1);
		String factorData = hisuFormPBOC20DeriveData(processfactor, 2);
		String discretData = hisuSecDiscreDataForPBOC20_HCE(discret);

		String header = "";
		String cmdCode = "F5";
		int macMode = 1;
		int sjy42KeyIndex = Integer.parseInt(keyIndex);
		byte[] keyValue = null;
		int deriveTimes = 3;
		byte[] sjy42oraKeyderiveData = (driveData + discretData + factorData)
				.getBytes("GBK");
		int sesionMode = 2;
		byte[] sesionData = seq_ccc.getBytes("GBK");
		int padID = 1;
		byte[] IV = new byte[16];

		Sjy42HsmCmd comm = new Sjy42HsmCmdF5(getPath(), "");
		MyTcpIPResult ret = comm.excute(header, cmdCode, macMode,
				sjy42KeyIndex, keyValue, deriveTimes, sjy42oraKeyderiveData,
				sesionMode, sesionData, padID, indatalen, indata, IV);
		return ret;
	}

	/**
	 * The parameter order differs from ta_GenerateMacTac_General_seqccc: processfactor comes
	 * before dispersion and discret, so callers must match this signature. Derivation data joins
	 * dispersion, process factor and discret in that order.
	 */
	public MyTcpIPResult ta_GenerateMacTac_General_seqccc_Credit(
			String keyIndex, String processfactor, String dispersion,
			String discret, String seq_ccc, String indata, int indatalen)
			throws Exception {
		String driveData = hisuFormPBOC20DeriveData(dispersion, 1);
		String factorData = hisuFormPBOC20DeriveData(processfactor, 2);
		String discretData = hisuSecDiscreDataForPBOC20_HCE(discret);

		String header = "";
		String cmdCode = "F5";
		int macMode = 1;
		int sjy42KeyIndex = Integer.parseInt(keyIndex);
		byte[] keyValue = null;
		int deriveTimes = 3;
		byte[] sjy42oraKeyderiveData = (driveData + factorData + discretData)
				.getBytes("GBK");
		int sesionMode = 2;
		byte[] sesionData = seq_ccc.getBytes("GBK");
		int padID = 1;
		byte[] IV = new byte[16];

		Sjy42HsmCmd comm = new Sjy42HsmCmdF5(getPath(), "");
		MyTcpIPResult ret = comm.excute(header, cmdCode, macMode,
				sjy42KeyIndex, keyValue, deriveTimes, sjy42oraKeyderiveData,
				sesionMode, sesionData, padID, indatalen, indata, IV);
		return ret;
	}

	/**
	 * Makes two round trips. Command B3 runs first, and its reply is checked and passed to command
	 * 5F. The 5F reply has its first 16 characters dropped before it is returned, and the time
	 * taken by each command is logged.
	 */
	public MyTcpIPResult ta_updateKey(String keyIndex, String discret,
			String dispersion, String processfactor, int processfactorLen)
			throws Exception {
		String driveData = hisuFormPBOC20DeriveData(dispersion, 1);
		String factorData = hisuFormPBOC20DeriveData(processfactor, 2);
		String discretData = hisuSecDiscreDataForPBOC20_HCE(discret);

		// Three-step derivation over the dispersion, discret and process-factor strings, together
		// with the parsed keyIndex. All other positional arguments are fixed values.
		Sjy42HsmCmdB3 commb3 = new Sjy42HsmCmdB3(getPath(), "", "", "0", "1",
				256, "", "0", "", "0", "", Integer.parseInt(keyIndex), "", "3",
				driveData + discretData + factorData, 249, "", "0", "", "00",
				"", "00", "", "00", "");
		long time = System.currentTimeMillis();
		MyTcpIPResult enRet = commb3.excute();
		logger.info("B3 time:"
				+ String.valueOf(System.currentTimeMillis() - time));
		// The reply text goes through aschex_to_bcdhex and is decoded as GBK. It must then be
		// longer than four characters and have 00 at characters 2 and 3, otherwise the method
		// throws and 5F is never sent.
		String enRetStr = new String(
				HisuStrFunGrp.aschex_to_bcdhex(enRet.getRetStr()), "GBK");
		if ((enRetStr.length() <= 4) || (!enRetStr.substring(2, 4).equals("00"))) {
			throw new Exception("生成密钥指令B3出错!");
		}

		// Only a long reply is trimmed, to characters 8 to 40 or its end. A shorter reply is passed
		// to 5F whole.
		if (enRetStr.length() >= 40) {
			enRetStr = enRetStr.substring(8, Math.min(41, enRetStr.length()));
		}
		// 5F receives the kept text and its character count. A 40-character reply yields 32
		// characters, and any longer reply yields 33.
		Sjy42HsmCmd5F comm5F = new Sjy42HsmCmd5F(getPath(), "", "", 256, "",
				String.valueOf(0), "", 1, enRetStr.length(), enRetStr);
		time = System.currentTimeMillis();
		MyTcpIPResult ret = comm5F.excute();
		logger.info("5F time:" + String.valueOf(System.currentTimeMillis() - time));
		String retStr = ret.getRetStr();
		// Only replies of at least 16 characters are trimmed. The rest of the text is stored back
		// on the same result object, so a reply of exactly 16 characters becomes empty, and
		// shorter replies are returned unchanged.
		if (retStr.length() >= 16) {
			retStr = retStr.substring(16);
			ret.setRetStr(retStr);
		}
		return ret;
	}

	/**
	 * Same B3-then-5F flow as ta_updateKey, but without timing logs. Derivation joins dispersion,
	 * process factor and discret, and the parameters come in processfactor, dispersion, discret
	 * order.
	 */
	public MyTcpIPResult ta_updateKey_Credit(String keyIndex,
			String processfactor, String dispersion, String discret,
			int processfactorLen) throws Exception {
		String driveData = hisuFormPBOC20DeriveData(dispersion, 1);
		String factorData = hisuFormPBOC20DeriveData(processfactor, 2);
		String discretData = hisuSecDiscreDataForPBOC20_HCE(discret);

		Sjy42HsmCmdB3 commb3 = new Sjy42HsmCmdB3(getPath(), "", "", "0", "1",
				256, "", "0", "", "0", "", Integer.parseInt(keyIndex), "", "3",
				driveData + factorData + discretData, 249, "", "0", "", "00",
				"", "00", "", "00", "");
		MyTcpIPResult enRet = commb3.excute();
		String enRetStr = new String(
				HisuStrFunGrp.aschex_to_bcdhex(enRet.getRetStr()), "GBK");
		if ((enRetStr.length() <= 4) || (!enRetStr.substring(2, 4).equals("00"))) {
			throw new Exception("生成密钥指令B3出错!");
		}

		if (enRetStr.length() >= 40) {
			enRetStr = enRetStr.substring(8, Math.min(41, enRetStr.length()));
		}

		Sjy42HsmCmd5F comm5F = new Sjy42HsmCmd5F(getPath(), "", "", 256, "",
				String.valueOf(0), "", 1, enRetStr.length(), enRetStr);
		MyTcpIPResult ret = comm5F.excute();
		String retStr = ret.getRetStr();
		if (retStr.length() >= 16) {
			retStr = retStr.substring(16);
			ret.setRetStr(retStr);
		}
		return ret;
	}

	/**
	 * Sends W2 through Sjj1309HsmCmdW2 with one derivation over the dispersion string, key type
	 * 109, encryMode 4 and padId 2. The session data is the hisuFormMCFactorData pattern built
	 * from processfactor.
	 */
	public MyTcpIPResult taEncryptDataMCFrom1309b(String keyIndex,
			String dispersion, String processfactor, String indata)
			throws Exception {
		String driveData = hisuFormPBOC20DeriveData(dispersion, 1);
		String factorData = hisuFormMCFactorData(processfactor);
		String header = "";
		String cmdCode = "W2";
		int encryMode = 4;
		int planId = 0;
		String keyType = "109";
		int driveTimes = 1;
		int sessionMode = 2;
		int padId = 2;
		// The length sent is the character count of indata. The VISA variant takes the length from
		// the caller instead.
		int indataLen = indata.length();

		Sjj1309HsmCmd comm = new Sjj1309HsmCmdW2(getPath(), "", header,
				cmdCode, encryMode, planId, keyType, keyIndex, driveTimes,
				driveData, sessionMode, factorData, padId, indataLen, indata);
		MyTcpIPResult ret = comm.excute();
		return ret;
	}

	/**
	 * W2 with sessionMode 0, null session data and padId 0. indataLen comes from the caller and is
	 * not compared with indata.
	 */
	public MyTcpIPResult taEncryptDataVISAFrom1309b(String keyIndex,
			String dispersion, String indata, int indataLen) throws Exception {
		String driveData = hisuFormPBOC20DeriveData(dispersion, 1);
		String header = "";
		String cmdCode = "W2";
		int encryMode = 4;
		int planId = 0;
		String keyType = "109";
		int driveTimes = 1;
		int sessionMode = 0;
		int padId = 0;

		Sjj1309HsmCmd comm = new Sjj1309HsmCmdW2(getPath(), "", header,
				cmdCode, encryMode, planId, keyType, keyIndex, driveTimes,
				driveData, sessionMode, null, padId, indataLen, indata);
		MyTcpIPResult ret = comm.excute();
		return ret;
	}

	/**
	 * Sends W0 through Sjj1309HsmCmdW0 with one derivation over dispersion and the type-2
	 * process-factor string as session data. It also uses padID 1, an IV of sixteen 0 characters
	 * and macLenID 2.
	 */
	public MyTcpIPResult taGenerateMacTacPBOC20From1309b(String keyIndex,
			String dispersion, String processfactor, String indata, int indatalen)
			throws Exception {
		String driveData = hisuFormPBOC20DeriveData(dispersion, 1);
		String factorData = hisuFormPBOC20DeriveData(processfactor, 2);
		String header = "";
		String cmdCode = "W0";
		int operateMode = 1;
		int macMode = 1;
		int driveTimes = 1;
		int sesionMode = 2;
		int padID = 1;
		String iv = "0000000000000000";
		int macLenID = 2;

		Sjj1309HsmCmd comm = new Sjj1309HsmCmdW0(getPath(), "", header,
				cmdCode, operateMode, macMode, keyIndex, driveTimes, driveData,
				sesionMode, factorData, padID, iv, indatalen, indata, macLenID,
				"");
		MyTcpIPResult ret = comm.excute();
		return ret;
	}

	/**
	 * Same W0 request as taGenerateMacTacPBOC20From1309b, except the session data is the
	 * hisuFormMCFactorData pattern.
	 */
	public MyTcpIPResult taGenerateMacTacMCFrom1309b(String keyIndex,
			String dispersion, String processfactor, String indata, int indatalen)
			throws Exception {
		String driveData = hisuFormPBOC20DeriveData(dispersion, 1);
		String factorData = hisuFormMCFactorData(processfactor);
		String header = "";
		String cmdCode = "W0";
		int operateMode = 1;
		int macMode = 1;
		int driveTimes = 1;
		int sesionMode = 2;
		int padID = 1;
		String iv = "0000000000000000";
		int macLenID = 2;

		Sjj1309HsmCmd comm = new Sjj1309HsmCmdW0(getPath(), "", header,
				cmdCode, operateMode, macMode, keyIndex, driveTimes, driveData,
				sesionMode, factorData, padID, iv, indatalen, indata, macLenID,
				"");
		MyTcpIPResult ret = comm.excute();
		return ret;
	}

	/**
	 * W0 without session data: sessionMode 0, an empty factor string rather than null, and padID
	 * 2.
	 */
	public MyTcpIPResult ta_GenerateMacTac_VISA1309b(String keyIndex,
			String dispersion, String indata, int indatalen) throws Exception {
		String driveData = hisuFormPBOC20DeriveData(dispersion, 1);

		String header = "";
		String cmdCode = "W0";
		int operateMode = 1;
		int macMode = 1;
		int driveTimes = 1;
		int sesionMode = 0;
		int padID = 2;
		String iv = "0000000000000000";
		int macLenID = 2;
		String factorData = "";

		Sjj1309HsmCmd comm = new Sjj1309HsmCmdW0(getPath(), "", header,
				cmdCode, operateMode, macMode, keyIndex, driveTimes, driveData,
				sesionMode, factorData, padID, iv, indatalen, indata, macLenID,
				"");
		MyTcpIPResult ret = comm.excute();
		return ret;
	}

	/**
	 * Passes dispersion and prossfactor to Sjj1309HsmCmdWG without local derivation. indata must
	 * hold at least 20 characters: the first 16 go out as arqc, the next four as arc, and the
	 * whole string is sent as well. Shorter input throws StringIndexOutOfBoundsException.
	 */
	public MyTcpIPResult TA_EncryptData_SM(String keyIndex, String dispersion,
			String prossfactor, String indata) throws Exception {
		int operateMode = 2;
		String arqc = indata.substring(0, 16);
		String arc = indata.substring(16, 20);
		String gap = ";";
		Sjj1309HsmCmd comm = new Sjj1309HsmCmdWG(getPath(), "", operateMode,
				keyIndex, dispersion, prossfactor, gap, arqc, arc, indata);
		MyTcpIPResult ret = comm.excute();
		return ret;
	}

	/**
	 * Key indexes 236 and 237 select key type 309, and any other index selects 109. The request
	 * goes to Sjj1309HsmCmdWD with scheme 4, one derivation, padId 1, an IV of 32 zero characters
	 * and null check data.
	 */
	public MyTcpIPResult TA_GenerateMacTac_SM_MAC(String keyIndex,
			String dispersion, String prossfactor, String indata) throws Exception {
		String keyType = "";
		if (keyIndex.equals("236") || keyIndex.equals("237"))
			keyType = "309";
		else {
			keyType = "109";
		}
		int operateMod = 1;
		int schemeId = 4;

		int driveTimes = 1;
		int padId = 1;
		String IV = "00000000000000000000000000000000";
		// The length is half the character count, so 40 characters give 20. An odd count rounds
		// down, so 41 also gives 20.
		int indataLen = indata.length() / 2;
		int macLen = 2;
		String checkData = null;

		Sjj1309HsmCmd comm = new Sjj1309HsmCmdWD(getPath(), "", operateMod,
				schemeId, keyType, keyIndex, driveTimes, dispersion, prossfactor,
				padId, IV, indataLen, indata, macLen, checkData);
		MyTcpIPResult ret = comm.excute();
		return ret;
	}
}
