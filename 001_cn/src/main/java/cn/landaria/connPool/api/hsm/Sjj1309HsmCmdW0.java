/*
 * Builds a W0 command for the security module from the constructor's values, encodes it as GBK and
 * sends it over a HisuCommWithHsm chosen by the inherited loadConfigType. The constructor only
 * stores fields. Each excute call rebuilds the command, opens a new HisuCommWithHsm and returns
 * its result unchanged.
 */
package cn.landaria.connPool.api.hsm;

import cn.landaria.connPool.commons.HisuStrFunGrp;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.socket.HisuCommWithHsm;

public class Sjj1309HsmCmdW0 extends HsmCmdBase implements Sjj1309HsmCmd{

	private String header;
	private String cmdHeader;
	
	private int operateMode;
	private int schemeId;
	private String key;
	
	private int driveTimes;
	private String driveData;
	private int sessionId;
	private String processfactor;
	private int macPadId;
	private String iv;
	private int macLen;
	private String mac;
	private int macLenId;
	private String checkedMac;
	
	public Sjj1309HsmCmdW0(
			String confFile,
			String appID,
			String header,
			String cmdHeader,
			
			int operateMode,
			int schemeId,
			String key,
			
			int driveTimes,
			String driveData,
			int sessionId,
			String processfactor,
			int macPadId,
			String iv,
			int macLen,
			String mac,
			int macLenId,
			String checkedMac
			
	){
		super(confFile,appID);
		this.header = header;
		this.cmdHeader = "W0";
		this.operateMode = operateMode;
		this.schemeId = schemeId;
		this.key = key;
		
		this.driveTimes = driveTimes;
		this.driveData = driveData;
		this.sessionId = sessionId;
		this.processfactor = processfactor;
		this.macPadId = macPadId;
		this.iv = iv;
		this.macLen = macLen;
		this.mac = mac;
		this.macLenId = macLenId;
		this.checkedMac = checkedMac;
	
	}
	
	
	
	public MyTcpIPResult excute() throws Exception{
		StringBuffer cmdBuffer = new StringBuffer();
		cmdBuffer.append(header);
		cmdBuffer.append(cmdHeader);
		// Integer fields such as operateMode, schemeId, driveTimes and sessionId are appended as
		// unpadded decimal text, so their width depends on the value.
		cmdBuffer.append(operateMode);
		cmdBuffer.append(schemeId);
		// key must parse as a decimal int, or Integer.parseInt throws NumberFormatException. For
		// example, "26" becomes hex "1A", which goes to leftAddZero with width 3 behind a "K".
		cmdBuffer.append("K"+HisuStrFunGrp.leftAddZero(Integer.toHexString(Integer.parseInt(key)).toUpperCase(), 3));
		
		cmdBuffer.append(driveTimes);
		cmdBuffer.append(driveData);
		cmdBuffer.append(sessionId);
		cmdBuffer.append(processfactor);
		cmdBuffer.append(macPadId);
		cmdBuffer.append(iv);
		// The MAC length goes as upper-case hex at width 4; for example, macLen 20 gives "14"
		// before padding.
		cmdBuffer.append(HisuStrFunGrp.leftAddZero(Integer.toHexString(macLen).toUpperCase(), 4));
		cmdBuffer.append(mac);
		cmdBuffer.append(macLenId);
		// checkedMac is sent only in mode 2; other modes end after macLenId.
		if(operateMode == 2){
			cmdBuffer.append(checkedMac);
		}
		
		byte[] bitCmdStr = null;
		bitCmdStr = cmdBuffer.toString().getBytes("GBK");
		
		// loadConfigType picks the connection source: 1 a resource bundle, 2 one server address, 3
		// parallel address arrays, and any other value the configuration file path given to the
		// constructor.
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
		
		return ret;
	}
}
