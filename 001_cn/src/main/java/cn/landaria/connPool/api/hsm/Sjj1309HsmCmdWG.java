/*
 * Builds a WG command partly as text and partly as raw bytes, sends it through a HisuCommWithHsm
 * picked by loadConfigType, and on success keeps a 16-character slice of the reply. The text head
 * (code, mode, reserved digit, key) is encoded as GBK first. The hex fields are then converted to
 * bytes and appended one by one with spliceArray, in an order set by operateMode.
 */
package cn.landaria.connPool.api.hsm;

import cn.landaria.connPool.commons.HisuStrFunGrp;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.socket.HisuCommWithHsm;

public class Sjj1309HsmCmdWG extends HsmCmdBase implements Sjj1309HsmCmd {
	
	private int operateMode;
	private String MK;
	private String deriveData;
	private String ATC;
	private int indataLen;
	private String indata;
	private String gap;
	private String ARQC;
	private String ARC;
	
	public Sjj1309HsmCmdWG(
			String confPath, 
			String appId, 
			int operateMode, 
			String MK,
			String deriveData,
			String ATC,
			String gap,
			
			String ARQC,
			String ARC,
			String indata
	) {
		super(confPath,appId);
		this.operateMode = operateMode;
		this.MK = MK;
		this.deriveData = deriveData;
		this.ATC = ATC;
		this.gap = gap;
		this.ARQC = ARQC;
		this.ARC = ARC;
		this.indata = indata;
		
	}

	public MyTcpIPResult excute() throws Exception {
		StringBuffer cmdStrBuffeer = new StringBuffer();
		cmdStrBuffeer.append("WG");
		// operateMode is passed through leftAddZero at width 1, and a fixed 0 follows it.
		cmdStrBuffeer.append(HisuStrFunGrp.leftAddZero(String.valueOf(operateMode),1));
		cmdStrBuffeer.append(0); // 保留域
		
		if(MK == null || MK.equals("")){
			throw new Exception("密钥不能为空！");
		}else{
			// MK must parse as a decimal int; for example, "300" becomes hex "12C", already three
			// digits.
			cmdStrBuffeer.append("K"+HisuStrFunGrp.leftAddZero(Integer.toHexString(Integer.parseInt(MK)).toUpperCase(), 3));
		}
			
		byte[] bitCmdStr = null;
		bitCmdStr = cmdStrBuffeer.toString().getBytes("gbk");
		
		bitCmdStr = spliceArray(bitCmdStr, HisuStrFunGrp.aschex_to_bcdhex(deriveData));
		bitCmdStr = spliceArray(bitCmdStr, HisuStrFunGrp.aschex_to_bcdhex(ATC));
		// 操作方式为 0、1 时才发送应用数据长度、应用数据和输出分隔符
		if(operateMode == 0|| operateMode == 1){
			// The length is the byte count of the decoded data in hex at width 2. For example,
			// "0102030405" gives 5 bytes and the text "5".
			byte[] dealIndata = HisuStrFunGrp.hex2byte(indata);
			bitCmdStr = 
			spliceArray(bitCmdStr,
					HisuStrFunGrp.leftAddZero(Integer.toHexString(dealIndata.length),2).getBytes("gbk"));
			bitCmdStr = spliceArray(bitCmdStr, dealIndata);
		}
		
		if(operateMode == 0|| operateMode == 1){
			bitCmdStr = spliceArray(bitCmdStr, gap.getBytes("GBK"));
		}
		// ARQC is sent in every mode, and only modes 1 and 2 append ARC after it.
		bitCmdStr = spliceArray(bitCmdStr, HisuStrFunGrp.aschex_to_bcdhex(ARQC));
		// 操作方式为 1、2 时才发送 ARC
		if(operateMode == 1 || operateMode == 2){
			bitCmdStr = spliceArray(bitCmdStr, HisuStrFunGrp.aschex_to_bcdhex(ARC));
		}
		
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
		if(ret.getRetCode() == 0){
			String strSrc = ret.getRetStr();
			// Keeps characters 8 to 23 of the reply. A reply under 24 characters throws
			// StringIndexOutOfBoundsException.
			strSrc = strSrc.substring(8, 24);
			ret.setRetStr(strSrc);
		}
		return ret;

	}

}
