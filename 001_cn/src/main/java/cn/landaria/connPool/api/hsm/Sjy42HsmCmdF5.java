/*
 * Builds a MAC request the same way as the encryption command, but with no mode field after the
 * header. The macMode is placed after the session data, and a fixed sixteen-'0' IV sits between
 * padID and the input. On a zero return code, the reply hex is decoded and its first 6 bytes are
 * dropped. The rest is turned into a GBK string rather than hex, and the reply is logged before
 * and after the change.
 */
package cn.landaria.connPool.api.hsm;

import cn.landaria.connPool.commons.HisuStrFunGrp;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.socket.HisuCommWithHsm;

public class Sjy42HsmCmdF5 extends HsmCmdBase implements Sjy42HsmCmd {

	public Sjy42HsmCmdF5(String confFile, String appID) {
		super(confFile, appID);
	}
	public MyTcpIPResult excute(String header, String cmdCode, int macMode,
			int sjy42KeyIndex, byte[] keyValue, int deriveTimes,
			byte[] sjy42oraKeyderiveData, int sesionMode, byte[] sesionData,
			int padID, int indataLen, String indata, byte[] IV)
			throws Exception {
		StringBuffer cmdBuff = new StringBuffer("");
		cmdBuff.append(header);
		cmdBuff.append(cmdCode);

		cmdBuff
				.append(HisuStrFunGrp.leftAddZero(String.valueOf(sjy42KeyIndex),
						4));

		byte[] bitCmdBuff = cmdBuff.toString().getBytes("GBK");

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
		// Session data is sent for modes 1, 2, 5 and 6. Mode 6 is accepted here but not in the
		// encryption command.
		if (sesionData != null
				&& (sesionMode == 1 || sesionMode == 2 || sesionMode == 5 || sesionMode == 6 )) {
			bitCmdBuff = spliceArray(bitCmdBuff, sesionData);
		}
		// macMode is not padded, so 1 is sent as the single character "1", while 10 would take two
		// characters.
		bitCmdBuff = spliceArray(bitCmdBuff, String.valueOf(macMode).getBytes("GBK"));
		
		bitCmdBuff = spliceArray(bitCmdBuff, HisuStrFunGrp.leftAddZero(String
				.valueOf(padID), 2).getBytes("GBK"));
		// This IV field is always these sixteen characters; the IV argument is not read.
		bitCmdBuff = spliceArray(bitCmdBuff, "0000000000000000".getBytes("GBK"));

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
		if (ret.getRetCode() == 0) {
			logger.info( ret.getRetStr());
			// For a 16-byte decoded reply, bytes 6 to 15 become a 10-byte GBK string. Fewer than 6
			// bytes makes new byte[i-6] throw.
			byte[] src= HisuStrFunGrp.aschex_to_bcdhex(ret.getRetStr());
			int i = src.length;
			byte dest[] = new byte[i-6];
		    System.arraycopy(src, 6, dest, 0, dest.length);

		    
			ret.setRetStr(new String(dest,"GBK"));
			logger.info( ret.getRetStr());

		}
		return ret;
	}
	

}
