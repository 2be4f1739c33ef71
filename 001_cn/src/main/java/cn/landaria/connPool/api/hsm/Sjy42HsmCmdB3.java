/*
 * Builds one command message from values captured by the constructor, encodes it as GBK and sends
 * it through HisuCommWithHsm, returning the reply unchanged. The constructor fixes the command
 * code to "B3" and the IV to sixteen '0' characters, and excute() writes the fields in a fixed
 * order. For each of the three key slots, an index of 9999 adds the key value inline, and a times
 * string other than "0" adds its derivation data. A session mode other than "0" adds the session
 * data. The connection settings come from HsmCmdBase through loadConfigType.
 */
package cn.landaria.connPool.api.hsm;

import cn.landaria.connPool.commons.HisuStrFunGrp;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.socket.HisuCommWithHsm;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Sjy42HsmCmdB3 extends HsmCmdBase implements Sjy42HsmCmd {
	private static Log logger = LogFactory.getLog(Sjy42HsmCmdB3.class);
	private String head;
	private String cmd;
	private String macMode;
	private int protectKeyIndex;
	private String protectKey;
	private String protectKeyTimes;
	private String protectKeySion;
	private String sessionMode;
	private String sessionSion;
	private int keyIndex;
	private String key;
	private String keyTimes;
	private String keySion;
	private int macKeyIndex;
	private String macKey;
	private String macKeyTimes;
	private String macKeySion;
	private String encMode;
	  private String keyHeaderLen ;
	  private String keyHeader ;
	  private String cmdHeaderLen ;
	  private String cmdHeader ;
	  private String randomLen;
	  private String random ;
	  private String IV ;
	
	public Sjy42HsmCmdB3(
			      String confFile
			    , String appID
			    , String head 
			    ,String encMode
			    ,String macMode
			    ,int protectKeyIndex
			    ,String protectKey
			    ,String protectKeyTimes
			    ,String protectKeySion
			    ,String sessionMode
			    ,String sessionSion
			    ,int keyIndex
			    ,String key
			    ,String keyTimes
			    ,String keySion
			    ,int macKeyIndex
			    ,String macKey
			    ,String macKeyTimes
			    ,String macKeySion
			    , String keyHeaderLen 
			    , String keyHeader 
			    , String cmdHeaderLen 
			    , String cmdHeader 
			    , String randomLen
			    , String random
				 ) {
		super(confFile, appID);
		this.head =head;
		this.cmd = "B3";
		this.encMode=encMode;
		this.macMode=macMode;
		this.protectKeyIndex= protectKeyIndex;
		this.protectKey= protectKey;
		this.protectKeyTimes= protectKeyTimes;
		this.protectKeySion= protectKeySion;
		this.sessionMode= sessionMode;
		this.sessionSion=sessionSion;
		this.keyIndex= keyIndex;
		this.key= key;
		this.keyTimes=keyTimes;
		this.keySion= keySion;
		this.macKeyIndex= macKeyIndex;
		this.macKey=macKey;
		this.macKeyTimes= macKeyTimes;
		this.macKeySion= macKeySion;
		
	    this.keyHeaderLen = keyHeaderLen ;
	    this.keyHeader = keyHeader ;
	    this.cmdHeaderLen = cmdHeaderLen ;
	    this.cmdHeader = cmdHeader ;
	    this.randomLen= randomLen;
	    this.random = random ;
	    // Sixteen '0' characters, written last in the message after the random value.
	    this.IV = "0000000000000000";
		
	}

	public  MyTcpIPResult excute(String header, String cmdCode, int encryMode,
			int sjy42KeyIndex, byte[] keyValue, int deriveTimes,
			byte[] sjy42oraKeyderiveData, int sesionMode, byte[] sesionData,
			int padID, int indataLen, String indata, byte[] IV)
			throws Exception {
		return null;
	}

	/**
	 * Call only after construction has set every field; nothing is cached, so each call builds a
	 * fresh message and opens a new HisuCommWithHsm.
	 */
	public MyTcpIPResult excute() throws Exception {
		  StringBuffer sbCmd = new StringBuffer();
		    sbCmd.append(head);
		    sbCmd.append(cmd);
		    
		    sbCmd.append(HisuStrFunGrp.leftAddZero(encMode, 2));
		    sbCmd.append(HisuStrFunGrp.leftAddZero(macMode, 2));
		          
		    // The index is passed through leftAddZero with width 4; only the exact int 9999
		    // switches to an inline key, so any other index sends no key bytes.
		    sbCmd.append(HisuStrFunGrp.leftAddZero(String.valueOf(protectKeyIndex), 4));
		    if(protectKeyIndex == 9999){
		    	sbCmd.append(protectKey);
		    }
		    sbCmd.append(HisuStrFunGrp.leftAddZero(protectKeyTimes, 2));
		    // The check is an exact string match against "0", so "00" counts as nonzero and adds
		    // protectKeySion. These times and mode strings must not be null, because equals is
		    // called on them.
		    if(!protectKeyTimes.equals("0")){
		    	sbCmd.append(protectKeySion);
		    }
		    sbCmd.append(HisuStrFunGrp.leftAddZero(sessionMode, 2));
		    if(!sessionMode.equals("0")){
		    	sbCmd.append(sessionSion);
		    }
		    
		    sbCmd.append(HisuStrFunGrp.leftAddZero(String.valueOf(keyIndex), 4));
		    if(keyIndex == 9999){
		    	sbCmd.append(key);
		    }
		    sbCmd.append(HisuStrFunGrp.leftAddZero(keyTimes, 2));
		    if(!keyTimes.equals("0")){
		    	sbCmd.append(keySion);
		    }
		    sbCmd.append(HisuStrFunGrp.leftAddZero(String.valueOf(macKeyIndex), 4));
		    if(macKeyIndex == 9999){
		    	sbCmd.append(macKey);
		    }
		    sbCmd.append(HisuStrFunGrp.leftAddZero(macKeyTimes, 2));
		    if(!macKeyTimes.equals("0")){
		    	sbCmd.append(macKeySion);
		    }
		    
	        // These seven values are appended verbatim with no padding, so callers must pass
	        // length fields already at their final width. A null field is appended by StringBuffer
	        // as the four characters "null".
	        sbCmd.append(keyHeaderLen);
	        sbCmd.append(keyHeader);
	        sbCmd.append(cmdHeaderLen);
	        sbCmd.append(cmdHeader);
	        sbCmd.append(randomLen);
	        sbCmd.append(random);
	        sbCmd.append(IV);
	        
		    
		    // The length sent below is this GBK byte count, which can differ from the character
		    // count of sbCmd.
		    byte[] cmdBit = sbCmd.toString().getBytes("GBK");

		    HisuCommWithHsm comm = null;
		    // Type 1 uses the resource bundle, 2 a single server, and 3 the parallel address
		    // arrays with ipArray.length as their count. Any other value falls back to the config
		    // file path.
		    if (loadConfigType == 1) {
		      comm = new HisuCommWithHsm(resourceBundle);
		    } else if (loadConfigType == 2) {
		      comm = new HisuCommWithHsm(serverIP, serverPort, hsmMsgLen,
		    		timeOut, connNum, connType);
		    } else if (loadConfigType == 3) {
		      comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length,
		    		timeOut, connNum, connType);
		    } else {
		      comm = new HisuCommWithHsm(this.confFile);
		    }
		    MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytesForJCE(cmdBit.length,cmdBit);
		    
		
		return ret;
	}

	
}
