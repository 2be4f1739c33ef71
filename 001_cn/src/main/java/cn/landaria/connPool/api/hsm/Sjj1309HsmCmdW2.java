/*
 * Builds a W2 command from stored fields, sends it as GBK bytes over a HisuCommWithHsm chosen by
 * loadConfigType, and on success trims the reply. The reply string is turned into bytes, its first
 * 7 bytes are dropped and the rest is turned back into a string, so callers receive only that
 * remainder. On a non-zero return code the reply is left as received.
 */
package cn.landaria.connPool.api.hsm;

import cn.landaria.connPool.commons.HisuStrFunGrp;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.socket.HisuCommWithHsm;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Sjj1309HsmCmdW2 extends HsmCmdBase implements Sjj1309HsmCmd{
	private static Log logger = LogFactory.getLog(Sjj1309HsmCmdW2.class);
	private String header;
	private String cmdHeader;
	private int operateMode;
	private int schemeId;
	private String keytype;
	private String key;
	private int driveTimes;
	private String driveData;
	private int sessionId;
	private String processfactor;
	private int padId;
	private String dataLen;
	private String data;
	
	public Sjj1309HsmCmdW2(
			   String confFile,
			   String appID,
			   String header,
			   String cmdHeader,
			   int operateMode,
			   int schemeId,
			   String keytype,
			   String key,
			   int driveTimes,
			   String driveData,
			   int sessionId,
			   String processfactor,
			   int padId,
			   int dataLen,
			   String data
			   ){
		super(confFile,appID);
		this.header = header;
		this.cmdHeader = "W2";
		this.operateMode = operateMode;
		this.schemeId = schemeId;
		this.keytype = keytype;
		this.key = key;
		this.driveTimes = driveTimes;
		this.driveData = driveData;
		this.sessionId = sessionId;
		this.processfactor = processfactor;
		this.padId = padId;
		// dataLen is kept as decimal text so excute can pass it to leftAddZero at width 3; for
		// example, 48 gives "48".
		this.dataLen = String.valueOf(dataLen);
		this.data = data;
	}

	
	public MyTcpIPResult excute() throws Exception{
		StringBuffer cmdBuffer = new StringBuffer();
		
		cmdBuffer.append(cmdHeader);
		cmdBuffer.append(operateMode);
		cmdBuffer.append(schemeId);
		cmdBuffer.append(keytype);
		// key must parse as a decimal int. For example, "10" becomes hex "A", which goes to
		// leftAddZero at width 3 after "K".
		cmdBuffer.append("K"+HisuStrFunGrp.leftAddZero(Integer.toHexString(Integer.parseInt(key)).toUpperCase(), 3));
		cmdBuffer.append(driveTimes);
		cmdBuffer.append(driveData);
		cmdBuffer.append(sessionId);
		// processfactor is sent only when sessionId is non-zero. With 0, padId follows the session
		// id directly.
		if(sessionId != 0)
		cmdBuffer.append(processfactor);
		cmdBuffer.append(padId);
		cmdBuffer.append(HisuStrFunGrp.leftAddZero(dataLen, 3));
		cmdBuffer.append(data);
		
		byte[] bitCmdStr = null;
		bitCmdStr = cmdBuffer.toString().getBytes("GBK");
		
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
		// Logs the whole command text at debug level, including key index and data.
		logger.debug(new String(bitCmdStr,"GBK"));
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytesForJCE(bitCmdStr.length, bitCmdStr);
		
		if(ret.getRetCode() == 0){
			byte[] src = HisuStrFunGrp.aschex_to_bcdhex(ret.getRetStr()); // 将返回字串转换为bcd码
			int i = src.length;
			// A reply shorter than 7 bytes gives a negative size here and throws
			// NegativeArraySizeException. For example, 20 decoded bytes leave 13.
			byte[] dest = new byte[i - 7]; // 根据不同返回特殊处理
			System.arraycopy(src, 7, dest, 0, dest.length); // 跳过前 7 个字节
			ret.setRetStr(HisuStrFunGrp.bcdhex_to_aschex(dest));
		}
		
		return ret;
	}
}
