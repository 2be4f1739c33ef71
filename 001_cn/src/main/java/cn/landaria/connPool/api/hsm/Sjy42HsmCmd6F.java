/*
 * Builds a 6F command holding two key blocks, first the KEK fields and then the key fields, each
 * written as index, optional value, times and the sion text. It sends the command as GBK text
 * through a HisuCommWithHsm chosen by loadConfigType and returns the reply unchanged.
 */
package cn.landaria.connPool.api.hsm;

import cn.landaria.connPool.commons.HisuStrFunGrp;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.socket.HisuCommWithHsm;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Sjy42HsmCmd6F extends HsmCmdBase implements Sjy42HsmCmd{
	private static Log logger = LogFactory.getLog(Sjy42HsmCmd6F.class);
    private String header;
    private String cmdCode;
    private int Syj42KEKIndex;
	private String Sjy42KEK;
	private int KEKTimes;
    private String KEKsion;
    
    private int KeyIndex;
    private String key;
    private int KeyTimes;
    private String KeySion;
    
    
    public Sjy42HsmCmd6F(String confFile,String appID,
    		String header,
            int Sjy42KEKIndex,
            String Sjy42KEK,
            int KEKTimes,
            String KEKsion,
            int KeyIndex,
            String key,
            int  KeyTimes,
            String KeySion){
    	super(confFile,appID);
    	this.header=header;
    	// The command code is fixed at "6F" and written right after the header.
    	this.cmdCode="6F";
    	this.Syj42KEKIndex=Sjy42KEKIndex;
    	this.Sjy42KEK=Sjy42KEK;
    	this.KEKTimes=KEKTimes;
    	this.KEKsion=KEKsion;
    	
    	this.KeyIndex=KeyIndex;
    	this.key=key;
    	this.KeyTimes=KeyTimes;
    	this.KeySion=KeySion;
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
		sbCmd.append(header);
		sbCmd.append(cmdCode);
		// Each index goes to leftAddZero at width 4; for example, 12 gives "12" before padding.
		sbCmd.append(HisuStrFunGrp.leftAddZero(String.valueOf(Syj42KEKIndex),4));
		// The KEK value is written only when its index is 9999. Any other index sends the padded
		// index alone, and the stored value is not sent.
		if(Syj42KEKIndex==9999){
			sbCmd.append(Sjy42KEK);
		}
		// Times fields go to leftAddZero at width 2; for example, 3 gives "3" before padding.
		sbCmd.append(HisuStrFunGrp.leftAddZero(String.valueOf(KEKTimes),2));
		sbCmd.append(KEKsion);
		
		// The key block repeats the KEK layout directly after KEKsion.
		sbCmd.append(HisuStrFunGrp.leftAddZero(String.valueOf(KeyIndex),4));
		// The same rule applies to the key: its value is sent only when the index is 9999.
		if(KeyIndex == 9999){
			sbCmd.append(key);
		}
		sbCmd.append(HisuStrFunGrp.leftAddZero(String.valueOf(KeyTimes),2));
		sbCmd.append(KeySion);
		// The whole command is plain text, so nothing is spliced in as binary before sending.
		byte[] bitCmd = sbCmd.toString().getBytes("GBK");
		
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
		
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytesForJCE(bitCmd.length, bitCmd);
		return ret;
	}

	
}
