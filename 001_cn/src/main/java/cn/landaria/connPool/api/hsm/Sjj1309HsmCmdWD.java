/*
 * Builds a WD command from stored fields, sends it as GBK bytes through a HisuCommWithHsm picked
 * by loadConfigType, and on success replaces the reply with a 16-character slice. The command code
 * is written directly, with no message header in front, and the reply is returned as received when
 * the return code is non-zero.
 */
package cn.landaria.connPool.api.hsm;

import cn.landaria.connPool.commons.HisuStrFunGrp;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.socket.HisuCommWithHsm;

public class Sjj1309HsmCmdWD extends HsmCmdBase implements Sjj1309HsmCmd {
	private int operateMod;
	private int schemeId;
	private String keyType;
	private String key;
	private int driveTimes;
	private String driveData;

	private String processfactor;
	private int padId;
	private String IV;
	private int indataLen;
	private String indata;
	
	private int macId;
	private String checkData;

	
	public Sjj1309HsmCmdWD(String confFile, String appID, 
			int operateMod, int schemeId, String keyType, String key,
			int driveTimes, String driveData, String processfactor, int padId,
			String IV, int indataLen, String indata, int macId, String checkData) {
		super(confFile, appID);
		this.operateMod = operateMod;
		this.schemeId = schemeId;
		this.keyType = keyType;
		this.key = key;
		this.driveTimes = driveTimes;
		this.driveData = driveData;
		
		this.processfactor = processfactor;
		this.padId = padId;
		this.IV = IV;
		
		this.indataLen = indataLen;
		this.indata = indata;
		
		this.macId = macId;
		this.checkData = checkData;
	}

	public MyTcpIPResult excute() throws Exception {
		StringBuffer cmdStrBuff = new StringBuffer();
		cmdStrBuff.append("WD");
		cmdStrBuff.append(operateMod);
		cmdStrBuff.append(schemeId);
		cmdStrBuff.append(keyType);
		// A null or empty key stops the call with an exception before any connection is made. A
		// non-numeric key throws NumberFormatException from parseInt.
		if(key == null || key.equals("")){
			throw new Exception("密钥不能为空");
		}else{
			cmdStrBuff.append("K"+HisuStrFunGrp.leftAddZero(Integer.toHexString(Integer.parseInt(key)).toUpperCase(), 3));
		}
		cmdStrBuff.append(driveTimes);
		cmdStrBuff.append(driveData);
		
		cmdStrBuff.append(processfactor);
		// processfactor, padId and IV are appended in every mode.
		cmdStrBuff.append(padId);
		
		cmdStrBuff.append(IV);
		
		
		// The input length goes as decimal at width 3; for example, 32 gives "32". indataLen is
		// sent exactly as the caller gave it.
		cmdStrBuff.append(HisuStrFunGrp.leftAddZero(String.valueOf(indataLen), 3));
		cmdStrBuff.append(indata);

		cmdStrBuff.append(macId);
		// checkData follows macId only in mode 2.
		if(operateMod == 2){
			cmdStrBuff.append(checkData);
		}
		
		byte[] bitCmdStr = null;
		bitCmdStr = cmdStrBuff.toString().getBytes("gbk");
		
		HisuCommWithHsm comm = null;
		if(loadConfigType == 1){ // 使用资源文件
			comm = new HisuCommWithHsm(resourceBundle);
		}else if(loadConfigType == 2){
			comm = new HisuCommWithHsm(serverIP, serverPort, hsmMsgLen, timeOut, connNum, connType);
		}else if(loadConfigType == 3){
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, timeOut, connNum, connType);
		}else{
			// 使用配置文件
			comm = new HisuCommWithHsm(confFile);
		}
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytesForJCE(bitCmdStr.length, bitCmdStr);
		
		// 取返回内容中第 4 到第 20 个字符
		if(ret.getRetCode() == 0){
			byte[] src = HisuStrFunGrp.aschex_to_bcdhex(ret.getRetStr()); // 将返回字串转换为bcd码
			// The decoded bytes are read back as GBK text. substring(4, 20) keeps 16 characters
			// and throws StringIndexOutOfBoundsException if the text has fewer than 20.
			String strSrc = new String(src,"GBK");
			strSrc = strSrc.substring(4, 20);
			ret.setRetStr(strSrc);
		}
		return ret;
	}

}
