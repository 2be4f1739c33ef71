/*
 * Builds a 5F command from stored fields, sends it through a HisuCommWithHsm chosen by
 * loadConfigType and returns the reply unchanged. The text part is GBK-encoded first. When input
 * data exists it is decoded from hex and appended as binary with a length prefix, so the command
 * mixes text and raw bytes.
 */
package cn.landaria.connPool.api.hsm;

import cn.landaria.connPool.commons.HisuStrFunGrp;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.socket.HisuCommWithHsm;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Sjy42HsmCmd5F extends HsmCmdBase implements Sjy42HsmCmd{
	private static Log logger = LogFactory.getLog(Sjy42HsmCmd5F.class);
    private String Header;
    private String cmdHeader;
    private int KeyIndex;
	private String Key;
	private String KeyTimes;
    private String KeySion;
    private int enDeid;
    private int IndataLen;
    private String Indata;
	
    public Sjy42HsmCmd5F(String confFile,String appID,
    		String header,
            int keyIndex,
            String Key,
            String KeyTimes,
            String KeySion,
            int enDeid,
            int  indataLen,
            String indata){
    	super(confFile,appID);
    	this.Header = header;
    	this.cmdHeader ="5F";
    	this.KeyIndex=keyIndex;
    	this.Key=Key;
    	this.KeyTimes=KeyTimes;
    	this.KeySion=KeySion;
    	this.enDeid=enDeid;
    	this.IndataLen=indataLen;
    	this.Indata=indata;
    	
    }

	public MyTcpIPResult excute(String header, String cmdCode, int encryMode,
			int sjy42KeyIndex, byte[] keyValue, int deriveTimes,
			byte[] sjy42oraKeyderiveData, int sesionMode, byte[] sesionData,
			int padID, int indataLen, String input, byte[] IV)
			throws Exception {
		return null;
	}

	public MyTcpIPResult excute() throws Exception {
		StringBuffer sbCmd=new StringBuffer();
		sbCmd.append(Header);
		sbCmd.append(cmdHeader);
		// KeyIndex goes through leftAddZero at width 4, and Key always follows it, whatever the
		// index.
		sbCmd.append(HisuStrFunGrp.leftAddZero(String.valueOf(KeyIndex),4));
		sbCmd.append(Key);
		// KeyTimes is already text; it goes to leftAddZero at width 2.
		sbCmd.append(HisuStrFunGrp.leftAddZero(String.valueOf(KeyTimes),2));
		sbCmd.append(KeySion);
		sbCmd.append(enDeid);
		byte[] bitCmdBuff = sbCmd.toString().getBytes("GBK");
		// With Indata null, the command ends after enDeid and no length field is sent.
		if(Indata != null){
			// Two hex characters make one byte. For example, "A1B2C3" gives 3 bytes and the length
			// text "3" for width 4.
			byte[] dealIndata = HisuStrFunGrp.hex2byte(Indata);
			// 先发送 4 位十进制的数据长度，再发送数据本身
			bitCmdBuff = spliceArray(bitCmdBuff, HisuStrFunGrp.leftAddZero(String.valueOf(dealIndata.length), 4).getBytes("GBK"));
	    	bitCmdBuff = spliceArray(bitCmdBuff, dealIndata);
		}
    	// Only the byte count is logged, not the command content.
    	logger.debug("5F command length: " + bitCmdBuff.length);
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
		
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytesForJCE(bitCmdBuff.length, bitCmdBuff);
		return ret;
	}
}
