/*
 * Assembles an encryption request in which text fields are GBK-encoded and joined with raw byte
 * arrays through spliceArray. It then sends the request through HisuCommWithHsm and rewrites the
 * reply on success. The order is encryMode, index, optional key, derive times and data, session
 * mode and data, padID, then the input length and bytes. On a zero return code, the reply hex is
 * decoded, its first 8 bytes are dropped, and the rest is re-encoded as hex.
 */
package cn.landaria.connPool.api.hsm;

import cn.landaria.connPool.commons.HisuStrFunGrp;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.socket.HisuCommWithHsm;

public class Sjy42HsmCmdF4 extends HsmCmdBase implements Sjy42HsmCmd {

	public Sjy42HsmCmdF4(String confFile, String appID) {
		super(confFile, appID);
	}
	public MyTcpIPResult excute(String header, String cmdCode, int encryMode,
			int sjy42KeyIndex, byte[] keyValue, int deriveTimes,
			byte[] sjy42oraKeyderiveData, int sesionMode, byte[] sesionData,
			int padID, int indataLen, String indata, byte[] IV)
			throws Exception {
		StringBuffer cmdBuff = new StringBuffer("");
		cmdBuff.append(header);
		cmdBuff.append(cmdCode);

		cmdBuff.append(HisuStrFunGrp.leftAddZero(String.valueOf(encryMode), 2));
		cmdBuff
				.append(HisuStrFunGrp.leftAddZero(String.valueOf(sjy42KeyIndex),
						4));

		byte[] bitCmdBuff = cmdBuff.toString().getBytes("GBK");

		// The key goes inline only when the index is 9999 and keyValue is non-null. Index 9999
		// with a null key adds nothing here.
		if (keyValue != null && sjy42KeyIndex == 9999) {
			bitCmdBuff = spliceArray(bitCmdBuff, keyValue);
		}
		bitCmdBuff = spliceArray(bitCmdBuff, HisuStrFunGrp.leftAddZero(String
				.valueOf(deriveTimes), 2).getBytes("GBK"));
		if (sjy42oraKeyderiveData != null && deriveTimes > 0) {
			bitCmdBuff = spliceArray(bitCmdBuff, sjy42oraKeyderiveData);
		}
		bitCmdBuff = spliceArray(bitCmdBuff, HisuStrFunGrp.leftAddZero(String
				.valueOf(sesionMode), 2).getBytes("GBK"));
		// Session data is sent only for modes 1, 2 and 5. Other modes write just the two-character
		// mode field.
		if (sesionData != null
				&& (sesionMode == 1 || sesionMode == 2 || sesionMode == 5)) {
			bitCmdBuff = spliceArray(bitCmdBuff, sesionData);
		}
		bitCmdBuff = spliceArray(bitCmdBuff, HisuStrFunGrp.leftAddZero(String
				.valueOf(padID), 2).getBytes("GBK"));

		// indataLen only gates this block; the length field comes from the decoded bytes.
		// Integer.toHexString gives lowercase hex, so 16 bytes gives "10" and 255 gives "ff"
		// before leftAddZero to width 4.
		if (indata != null && indataLen > 0) {
			byte[] dealIndata = HisuStrFunGrp.hex2byte(indata);
			bitCmdBuff = spliceArray(bitCmdBuff, HisuStrFunGrp.leftAddZero(
					Integer.toHexString(dealIndata.length), 4).getBytes("GBK"));
			bitCmdBuff = spliceArray(bitCmdBuff, dealIndata);

		}
		HisuCommWithHsm comm = null;
		if (loadConfigType == 1) {
			comm = new HisuCommWithHsm(resourceBundle);
		} else if (loadConfigType == 2) {
			comm = new HisuCommWithHsm(serverIP, serverPort, hsmMsgLen,
					timeOut, connNum, connType);
		} else if (loadConfigType == 3) {
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray,
					ipArray.length, timeOut, connNum, connType);

		} else {
			comm = new HisuCommWithHsm(confFile);
		}

		MyTcpIPResult ret = comm
				.commWithHsmIn2BytesLenBytesForJCE(bitCmdBuff.length,
						bitCmdBuff);
		// For a 20-byte decoded reply, dest holds bytes 8 to 19, which is 12 bytes. A reply
		// shorter than 8 bytes makes the array size negative and throws.
		if (ret.getRetCode() == 0) {
			byte[] src= HisuStrFunGrp.aschex_to_bcdhex(ret.getRetStr());
			int i = src.length;
			byte dest[] = new byte[i-8];
		    System.arraycopy(src, 8, dest, 0, dest.length);

		    
			ret.setRetStr(HisuStrFunGrp.bcdhex_to_aschex(dest));
		}
		return ret;
	}

}
