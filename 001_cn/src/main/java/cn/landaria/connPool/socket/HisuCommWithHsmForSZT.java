/*
 * Sends command messages to an HSM through a pooled TCP client (MyCommWithTcpSvrForSZT) and checks
 * each reply. Connection settings come from constructor arguments, a properties file or a
 * ResourceBundle. Either one host is used, or a group of up to ten numbered hosts. Every
 * constructor stores itself in the static _instance, and the getInstance methods return that
 * stored object. The string-based request methods take the first 12 characters of the request as
 * the command code and expect replies laid out as code, one skipped character, an 8-digit status
 * and then the payload.
 */
package cn.landaria.connPool.socket;

import cn.landaria.connPool.commons.GetConf;
import cn.landaria.connPool.commons.HisuErrCodeDef;
import cn.landaria.connPool.commons.HisuLog;
import cn.landaria.connPool.commons.HisuStrFunGrp;
import cn.landaria.connPool.commons.MyTcpIPResult;

import java.io.File;
import java.text.DecimalFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * 与加密机(HSM)进行交易
 */
public class HisuCommWithHsmForSZT {
	/**
	 * Each successful constructor overwrites this, so the most recently built object is the one
	 * every getInstance call returns.
	 */
	private static HisuCommWithHsmForSZT _instance = null; //object
	private static HisuLog	logger = new HisuLog(HisuCommWithHsmForSZT.class);
	private String fn = null;
	private ResourceBundle resourceBundle = null;
	//单加密机配置信息
	private String hsmHost = "";
	private int hsmPort = 0;
	private int hsmMessaLen = 0;

	/**
	 * Loading from a file or bundle replaces this with 6 when no timeout key is given; 10 applies
	 * only where no loader runs.
	 */
	private int hsmTimeOut = 10;
	private int hsmConnNum = 10;
	
	private int connType=1;

	//多加密机配置
	private String[] hsmHostGrp = new String[10];
	/**
	 * The group arrays are sized 10 to match the ten numbered keys (suffixes 00 to 09) that the
	 * loaders scan; only the first numOfHsm slots are filled.
	 */
	private int[] hsmPortGrp = new int[10];
	private int[] hsmMessaLenGrp = new int[10];
	private int numOfHsm = 0;		//初始化加密机个数为零，<=0使用单加密机配置，>0 使用加密机组配置
	
	private MyCommWithTcpSvrForSZT comm = null;
	/**
	 * This lock is static, so the calls to MyCommWithTcpSvrForSZT.getInstance made by all
	 * constructors, on any object, run one at a time.
	 */
	private static Object lock = new Object();
	
	private static final String CONFIG_PATH = "config/log4j.properties";
	private String logpath = CONFIG_PATH;
	
	/**
	 * Every successful exchange writes this field, so on the shared instance it holds the payload
	 * of the latest success from any caller.
	 */
	public String outputString = null;
	/**
	 * 加密机配置文件是否已装载
	 */
	private static boolean loadFlag = false;
	
    public int getConnType() {
		return connType;
	}

	public void setConnType(int connType) {
		this.connType = connType;
	}

	/**
	 * A null or blank value falls back to CONFIG_PATH; anything else is stored trimmed.
	 */
	public void setLogPath(String sVal) {
    	if (sVal == null){
    		this.logpath = CONFIG_PATH;
    	}else if (sVal.trim().length() == 0){
    		this.logpath = CONFIG_PATH;
    	}else{
    		this.logpath = sVal.trim();
    	}
    }
    
    public String getLogPath(){
    	return this.logpath.trim();
    }
    
	/**
	 * Delegates to the file constructor with the default file, which has already set _instance, so
	 * the assignment below repeats it.
	 */
	private HisuCommWithHsmForSZT() throws  Exception {
        this("config/emconfig.properties");
        _instance = this;
	}
	
	/**
	 * The argument order here is (ip, port, connTimeOut, hsmMsgLen, connNum), unlike the public
	 * constructor below; getInstance(ip, port, timeOut, hsmMsgLen, connNum) passes its arguments
	 * in this same order. connType is not set here, so the pool receives the field's initial value
	 * of 1.
	 */
	private HisuCommWithHsmForSZT(String ip, int port, int connTimeOut,int hsmMsgLen, int connNum) {
		hsmTimeOut = connTimeOut;
		hsmHost = ip;
		hsmPort = port;
		hsmMessaLen = hsmMsgLen;
		hsmConnNum = connNum;
		
		synchronized(lock) {
			comm = MyCommWithTcpSvrForSZT.getInstance(hsmHost, hsmPort, hsmMessaLen,hsmTimeOut,hsmConnNum,getConnType());
		}
		
		_instance = this;
	}
	
	public HisuCommWithHsmForSZT(String ip, int port, int hsmMsgLen, int connTimeOut, int connNum, int connType) {
		hsmTimeOut = connTimeOut;
		hsmHost = ip;
		hsmPort = port;
		hsmMessaLen = hsmMsgLen;
		hsmConnNum = connNum;
		// connType must be assigned before the pool call, because getConnType() is read as an
		// argument to that call.
		this.connType = connType;
		
		synchronized(lock) {
			comm = MyCommWithTcpSvrForSZT.getInstance(hsmHost,hsmPort,hsmMessaLen,hsmTimeOut,hsmConnNum,getConnType());
		}
		
		_instance = this;
	}

	/**
	 * Only the pool is built here; the single-host and group fields keep their initial values, and
	 * hsmNum tells the pool how many array entries to use.
	 */
	public HisuCommWithHsmForSZT(String[] ip, int[] port,int[] hsmMsgLen, int hsmNum, int connTimeOut, int connNum, int connType) {
		synchronized(lock) {
			comm = MyCommWithTcpSvrForSZT.getInstance(ip,port,hsmMsgLen,hsmNum,connTimeOut,connNum,connType);
		}
	
		_instance = this;
	}
	
	public HisuCommWithHsmForSZT(String fn) throws  Exception {
		this.fn = fn;
		// Loading must come first because it fills numOfHsm and connType, which choose the pool
		// variant and supply its arguments.
		loadConfig();
		synchronized(lock) {
			//判断使用单加密机配置，还是组加密机配置
			if (numOfHsm <= 0){
				comm = MyCommWithTcpSvrForSZT.getInstance(hsmHost, hsmPort, hsmMessaLen,hsmTimeOut,hsmConnNum,getConnType());	
			}else{
				comm = MyCommWithTcpSvrForSZT.getInstance(hsmHostGrp, hsmPortGrp, hsmMessaLenGrp, numOfHsm,hsmTimeOut,hsmConnNum,getConnType());	
			}
		}
		
		_instance = this;
	}

	public HisuCommWithHsmForSZT(ResourceBundle resourceBundle) throws  Exception {
		this.resourceBundle = resourceBundle;
		loadConfigByResourceBundle();
		synchronized(lock) {
			if (numOfHsm <= 0){
				comm = MyCommWithTcpSvrForSZT.getInstance(hsmHost, hsmPort, hsmMessaLen,hsmTimeOut,hsmConnNum,getConnType());	
			}else{
				comm = MyCommWithTcpSvrForSZT.getInstance(hsmHostGrp, hsmPortGrp, hsmMessaLenGrp, numOfHsm,hsmTimeOut,hsmConnNum,getConnType());	
			}
		}
		
		_instance = this;
	}
	
	private void loadConfig() throws Exception {
		// loadFlag is static, so once any object has loaded successfully, later objects return
		// here at once and build their pool from their fields' initial values.
		if (loadFlag) return;
		
		File f = new File(fn);
		if (f.exists() == false) throw new Exception("加密机配置文件不存在！fn:" + fn);
		
		GetConf gc = new GetConf(fn);
		
		// A bad number in this block is logged and then propagates to the constructor, as do bad
		// numbers in the group, timeout, connType or connNum keys.
		try{
			//初始化加密机信息
			hsmHost  = gc.getValue("hsmip");
			// An absent or empty hsmport defaults to 8; the message length defaults to 0.
			if (gc.getValue("hsmport") != null && gc.getValue("hsmport").length() != 0){
				hsmPort = Integer.parseInt(gc.getValue("hsmport"));
			} else {
				hsmPort = 8;
			}
			if (gc.getValue("hsmmesslen") != null && gc.getValue("hsmmesslen").length() !=0){
				hsmMessaLen = Integer.parseInt(gc.getValue("hsmmesslen"));
			} else{
				hsmMessaLen = 0;
			}
		}catch(Exception E){
			logger.error(E.getMessage());
			throw E;
		}
	
		/**********初始化组加密机信息**************************************/	
		String idxStr = null;
		numOfHsm = 0;

		for (int i=0;i<10;i++){
			// Turns the index into a two-digit suffix, for example 3 into "03", so the keys read
			// are hsmip00 to hsmip09.
			idxStr = new DecimalFormat("00").format(i); 
			
			// Entries are packed densely: if only hsmip02 and hsmip05 exist, they fill slots 0 and
			// 1 and numOfHsm ends at 2. The log below shows i+1, so hsmip02 appears as server 3.
			if (gc.getValue("hsmip" + idxStr) != null && gc.getValue("hsmip" + idxStr).length() !=0) {
				//保存加密机[ i ]配置信息
				hsmHostGrp[numOfHsm] = gc.getValue("hsmip" + idxStr);		//主机
				
				//获取端口值
				if (gc.getValue("hsmport" + idxStr) != null && gc.getValue("hsmport" + idxStr).length() !=0){ 
					hsmPortGrp[numOfHsm] = Integer.parseInt(gc.getValue("hsmport" + idxStr));
				} else {
					hsmPortGrp[numOfHsm] = 8;
				}
				//获取报文头长度
				if (gc.getValue("hsmmesslen" + idxStr) != null && gc.getValue("hsmmesslen" + idxStr).length() !=0){
					hsmMessaLenGrp[numOfHsm] = Integer.parseInt(gc.getValue("hsmmesslen" + idxStr));
				} else{
					hsmMessaLenGrp[numOfHsm] = 0;
				}
				logger.info("服务器[" + (i+1) +"]配置信息 [hsmip] = [" + hsmHostGrp[numOfHsm] + "] [hsmport] = [" + hsmPortGrp[numOfHsm] + "] [hsmmesslen] = [" + hsmMessaLenGrp[numOfHsm] +"]");
				numOfHsm = numOfHsm + 1;
			} 
		}
		logger.info("服务器数量 = [" + numOfHsm +"]");
		
		if (gc.getValue("timeout") != null && gc.getValue("timeout").length() > 0){
			hsmTimeOut = Integer.parseInt(gc.getValue("timeout"));
		} else{
			hsmTimeOut = 6;
		}
		String connTypeTmp = gc.getValue("connType");
		// A missing or empty connType means 1; any other value must parse as an integer or the
		// exception propagates.
		if (connTypeTmp == null || connTypeTmp.equals("")) {
			 setConnType(1);
		}else{
			setConnType(Integer.parseInt(connTypeTmp));
		}
		
		logger.info("服务器连接超时时间 [timeout] = [" + hsmTimeOut + "]秒");
		
		if (gc.getValue("connNum") != null && gc.getValue("connNum").length() > 0){
			hsmConnNum = Integer.parseInt(gc.getValue("connNum"));
		} else{
			hsmConnNum = 10;
		}
		logger.info("服务器连接池连接数 [connNum] = [" + hsmConnNum + "]");
		// The flag is set only after every parse has succeeded, so a load that throws leaves it
		// false and a later constructor tries again.
		loadFlag = true;
		gc.clear();
	}
	private void loadConfigByResourceBundle() throws Exception {
		if (loadFlag) return;
		// The null check matters because getValueFormResourceBundle calls the bundle without a
		// guard.
		if (resourceBundle  == null) throw new Exception("配置信息不存在！resourceBundle:"+resourceBundle);

		// A missing hsmip key makes getString throw MissingResourceException, which the general
		// catch below only logs. The port and length lines are then skipped, leaving hsmHost ""
		// and both numbers 0. A bad number is logged and rethrown.
		try{
			//初始化加密机信息
			hsmHost  = resourceBundle.getString("hsmip");
			if (getValueFormResourceBundle("hsmport").length() == 0){
				hsmPort = 8;
			} else {
				hsmPort = Integer.parseInt(getValueFormResourceBundle("hsmport"));
			}
			if (getValueFormResourceBundle("hsmmesslen").length() ==0){
				hsmMessaLen = 0;
			} else{
				hsmMessaLen = Integer.parseInt(getValueFormResourceBundle("hsmmesslen"));
			}
		}catch(NumberFormatException E){
			logger.error(E.getMessage());
			throw E;
		}catch(Exception E){
			logger.error(E.getMessage());
		}
	
		/**********初始化组加密机信息**************************************/	
		String idxStr = null;
		numOfHsm = 0;

		for (int i=0;i<10;i++){
			idxStr = new DecimalFormat("00").format(i); 
			
			// Here a missing key reads as "", so "absent" and "empty" take the same path; the
			// numbering and packing work as in loadConfig.
			if (getValueFormResourceBundle("hsmip" + idxStr).length() !=0) {
				//保存加密机[ i ]配置信息
				hsmHostGrp[numOfHsm] = getValueFormResourceBundle("hsmip" + idxStr);		//主机
				
				//获取端口值
				if (getValueFormResourceBundle("hsmport" + idxStr).length() ==0){ 
					hsmPortGrp[numOfHsm] = 8;
				} else {
					hsmPortGrp[numOfHsm] = Integer.parseInt(getValueFormResourceBundle("hsmport" + idxStr));
				}
				//获取报文头长度
				if (getValueFormResourceBundle("hsmmesslen" + idxStr).length() ==0){
					hsmMessaLenGrp[numOfHsm] = 0;
				} else{
					hsmMessaLenGrp[numOfHsm] = Integer.parseInt(getValueFormResourceBundle("hsmmesslen" + idxStr));
				}
				logger.info("服务器[" + (i+1) +"]配置信息 [hsmip] = [" + hsmHostGrp[numOfHsm] + "] [hsmport] = [" + hsmPortGrp[numOfHsm] + "] [hsmmesslen] = [" + hsmMessaLenGrp[numOfHsm] +"]");
				numOfHsm = numOfHsm + 1;
			} 
		}
		logger.info("服务器数量 = [" + numOfHsm +"]");
		
		if (getValueFormResourceBundle("timeout").length() > 0){
			hsmTimeOut = Integer.parseInt(getValueFormResourceBundle("timeout"));
		} else{
			hsmTimeOut = 6;
		}
		String connTypeTmp = getValueFormResourceBundle("connType");
		if (connTypeTmp.length() != 0) {
			 setConnType(Integer.parseInt(connTypeTmp));
		}else{
			setConnType(1);
		}
		
		logger.info("服务器连接超时时间 [timeout] = [" + hsmTimeOut + "]秒");
		
		if (getValueFormResourceBundle("connNum").length() > 0){
			hsmConnNum = Integer.parseInt(getValueFormResourceBundle("connNum"));
		} else{
			hsmConnNum = 10;
		}
		logger.info("服务器连接池连接数 [connNum] = [" + hsmConnNum + "]");
		// Unlike loadConfig, nothing is cleared afterwards; the bundle stays referenced by this
		// object.
		loadFlag = true;
	}
	/**
	 * 获得本实例对象（加密机采用默认配置文件emconfig.properties）
	 */
	public static synchronized HisuCommWithHsmForSZT getInstance() {
    	// If construction throws, the error is logged and null is returned, so callers must check
    	// the result.
    	if (_instance == null) 	{
    	    try{
                _instance = new HisuCommWithHsmForSZT();
    	    }catch(Exception ex) {
    	    	logger.error("创建加密机实例异常！",ex);
    	    }
    	}
        
    	return _instance;
    }

    
	/**
	 * 获得本实例对象(自定义配置文件)
	 */
	public static synchronized HisuCommWithHsmForSZT  getInstance(String fileName) {
    	// Once an instance exists, fileName is ignored and the existing object is returned.
    	if (_instance == null) 	{
    		try{
    			_instance = new HisuCommWithHsmForSZT(fileName);
    		}catch(Exception ex) {
    			logger.error("创建加密机实例异常！",ex);
    		}
    	}
    	return _instance;
	}
	
	/**
	 * 获得本实例对象
	 */
	public static synchronized HisuCommWithHsmForSZT getInstance(String ip,int port, int timeOut , int hsmMsgLen,int connNum) {
    	if (_instance == null) 	{
    		try{
    			_instance = new HisuCommWithHsmForSZT(ip,port,timeOut,hsmMsgLen,connNum);
    		}catch(Exception ex) {
    			logger.error("创建加密机实例异常！",ex);
    		}
    	}
    	return _instance;
	}
	
	public String commWithHsm(int cmdLen, String cmdBuff) throws Exception
	{
		// The first 12 characters are taken as the command code; a request shorter than 12
		// characters throws StringIndexOutOfBoundsException.
		String retComm = cmdBuff.substring(0, 12);
		return comm.commWithHsm(cmdLen, cmdBuff, retComm);
	}
	
	public byte [] commWithHsmBytes(int cmdLen, byte[] cmdBuff) throws Exception {
		// The bytes are decoded with the platform default charset to extract the code.
		String retComm = new String(cmdBuff).substring(0, 12);
		return comm.commWithHsmBytes(cmdLen, cmdBuff, retComm);
	}	

	
	public byte [] commWithHsmIn2BytesForJCE(byte[] cmdBuff) throws Exception {
		// JCE requests carry no command code, so an empty code is passed and the length is the
		// whole array.
		String retComm = "";
		return comm.commWithHsmIn2BytesForJCE(cmdBuff.length,cmdBuff,retComm);
	}
	
	/**
	 * 请求输入和响应的报文都要求有长度
	 */
	public MyTcpIPResult commWithHsmIn2BytesLen(String reqStr) throws Exception{
		MyTcpIPResult result = new MyTcpIPResult();
		String outStr = "";
		outStr = commWithHsm(reqStr.length(),reqStr);
		
		// A null reply means the exchange failed; the result then carries the pool's own return
		// code and its message.
		if (outStr != null){
			//检查返回结果
			if (outStr.length() < 21) throw new Exception("报文长度太短，必须大于等于21个字节！！");

			StringBuffer rescmdCode = new StringBuffer(outStr.substring(0, 12));
			
			// The first 12 characters of the reply must echo the request's code; a mismatch
			// throws.
			if (rescmdCode.toString().equals(reqStr.substring(0, 12)) == false) throw new Exception("请求的交易码[" + reqStr.substring(0,12) + "]不等于响应的交易码[" + rescmdCode.toString() +"]");
			
			// Characters 13 to 20 are the 8-digit status; character 12 is skipped. A non-numeric
			// status throws NumberFormatException.
			if (new Integer((outStr.substring(13,21))).intValue()  == 0) {
				outputString = outStr.substring(21);
				result.setRetStr(outStr.substring(21));
				// On success the return code is the payload length; for example, a 30-character
				// reply gives 30 - 21 = 9.
				result.setRetCode(outStr.length() - 21);
				return result;
			}else{
				String errCodeStr = outStr.substring(13,21);
        		int errCode = Integer.valueOf(errCodeStr);
        		String errMsg = HisuErrCodeDef.getErrMsg(errCode);
        		logger.error("交易返回错误，错误码 = [" + errCodeStr + "],错误码描述 = [" + errMsg + "]");
        		// A status of "00000017" gives errCode 17 and return code -17. The logged message
        		// is looked up with 17, and the result's message with -17.
        		result.setRetCode(0-Math.abs(errCode));
        		result.setRetErrMsg(HisuErrCodeDef.getErrMsg(result.getRetCode()));
				return result;
			}
		}else{
			result.setRetCode(comm.GetRecode());
			result.setRetErrMsg(HisuErrCodeDef.getErrMsg(result.getRetCode()));
			return result;
		}
	}
	
	
	public MyTcpIPResult commWithHsmIn2BytesLenBytes(byte[] reqStr,int lenOfReqStr) throws Exception{
		MyTcpIPResult result = new MyTcpIPResult();
		
		String outStr = "";
		byte [] byteStr = commWithHsmBytes(lenOfReqStr,reqStr);
		// A null or empty byte reply leaves outStr empty, which selects the failure branch below.
		if (byteStr != null){
			outStr = new String(byteStr);
		}

		
		if (outStr.length() != 0){
			//检查返回结果
			if (outStr.length() < 21) throw new Exception("报文长度太短，必须大于等于21个字节！！");
			String rescmdCode = outStr.substring(0, 12);
			// Both codes are decoded with the platform default charset, so request and reply are
			// compared under the same decoding.
			String reqcmdCode = new String(reqStr).substring(0, 12);
			
			if (rescmdCode.toString().equals(reqcmdCode) == false) throw new Exception("请求的交易码[" + reqcmdCode + "]不等于响应的交易码[" + rescmdCode.toString() +"]");
			
			if (new Integer((outStr.substring(13,21))).intValue()  == 0) {
				outputString = outStr.substring(21);
				result.setRetStr(outStr.substring(21));
				result.setRetCode(outStr.length() - 21);
				return result;
			}else{
				String errCodeStr = outStr.substring(13,21);
        		int errCode = Integer.valueOf(errCodeStr);
        		String errMsg = HisuErrCodeDef.getErrMsg(errCode);
        		logger.error("交易返回错误，错误码 = [" + errCodeStr + "],错误码描述 = [" + errMsg + "]");
        		result.setRetCode(0-Math.abs(errCode));
        		result.setRetErrMsg(HisuErrCodeDef.getErrMsg(result.getRetCode()));
        		return result;
			}
		}else{
			result.setRetCode(comm.GetRecode());
			result.setRetErrMsg(HisuErrCodeDef.getErrMsg(result.getRetCode()));
			return result;
		}
	}
	
	//响应的报文都要求有长度，请求为JCE报文格式，不带交易码字段
	public MyTcpIPResult commWithHsmIn2BytesLenBytesForJCE(int cmdLen, byte[] cmdBuff) throws Exception {
		MyTcpIPResult result = new MyTcpIPResult();
		
		byte [] byteStr = commWithHsmIn2BytesForJCE(cmdBuff);
		if ( byteStr != null){
			// The reply is decoded as GBK to look for the HSMIP prefix and to read the return
			// code.
			String tmpStr = new String(byteStr,"GBK");
			byte [] byteTmpStr;
			//获取硬加密机加密信息
			if (tmpStr.length() >= 6 && tmpStr.substring(0, 5).equals("HSMIP")){
				String len = tmpStr.substring(5, 9);
				String hsmInfo = tmpStr.substring(9,9+Integer.parseInt(len));
				// For example, "HSMIP0011" followed by 11 characters of info makes the JCE reply
				// start at byte 9 + 11 = 20. These character offsets equal byte offsets only while
				// the prefix and info are single-byte in GBK.
				int lenOfByteTmpStr = byteStr.length - Integer.parseInt(len) - 9;
				result.setRetHsmInfo(hsmInfo);
				byteTmpStr = new byte[lenOfByteTmpStr];
				System.arraycopy(byteStr, (9 + Integer.parseInt(len)), byteTmpStr, 0, lenOfByteTmpStr);
			}else{
				byteTmpStr = byteStr;
			}
			
			String payload;
			// This length test uses the full decoded reply, including any HSMIP prefix. Replies of
			// up to 4 characters are returned as decoded text, not passed through
			// bcdhex_to_aschex.
			if (tmpStr.length() > 4){
				payload = HisuStrFunGrp.bcdhex_to_aschex(byteTmpStr);
			}else{
				payload = tmpStr;
			}
			
			outputString = payload;
			result.setRetStr(payload);
			// The return code is read from characters 2 and 3 of the decoded response, after any
			// HSMIP prefix is removed.
			result.setRetCode(Integer.parseInt(new String(byteTmpStr,"GBK").substring(2,4))); //2~4位为错误码
			return result;
		}else{
			result.setRetCode(comm.GetRecode());
			result.setRetErrMsg(HisuErrCodeDef.getErrMsg(result.getRetCode()));
			return result;
		}	}

	/**
	 * A missing key returns "" instead of throwing, so callers test only length.
	 */
	private String getValueFormResourceBundle(String key){
		try {
			return this.resourceBundle.getString(key);
		} catch (MissingResourceException e) {
			return "";
		}
	}
	
	public byte [] commWithHsmBytes(int cmdLen, byte[] cmdBuff,String encoding) throws Exception {
		// The named charset must be supported, otherwise decoding throws
		// UnsupportedEncodingException before anything is sent.
		String retComm = new String(cmdBuff,encoding).substring(0, 12);
		return comm.commWithHsmBytes(cmdLen, cmdBuff, retComm);
	}

	public MyTcpIPResult commWithHsmIn2BytesLenBytes(byte[] reqStr,int lenOfReqStr,String encoding) throws Exception{
		// A null or empty encoding falls back to the default-charset variant.
		if (encoding == null || encoding.length() == 0){
			return this.commWithHsmIn2BytesLenBytes(reqStr,lenOfReqStr);
		}		
		MyTcpIPResult result = new MyTcpIPResult();
		
		String outStr = "";
		byte [] byteStr = commWithHsmBytes(lenOfReqStr,reqStr,encoding);
		if (byteStr != null){
			// The response is decoded with the given encoding, like the request code.
			outStr = new String(byteStr, encoding);
		}

		
		if (outStr.length() != 0){
			//检查返回结果
			if (outStr.length() < 21) throw new Exception("报文长度太短，必须大于等于21个字节！！");
			String rescmdCode = outStr.substring(0, 12);
			// The request's code is decoded with the same charset as the reply, so the
			// 12-character comparison matches like with like.
			String reqcmdCode = new String(reqStr,encoding).substring(0, 12);
			
			if (rescmdCode.toString().equals(reqcmdCode) == false) throw new Exception("请求的交易码[" + reqcmdCode + "]不等于响应的交易码[" + rescmdCode.toString() +"]");
			
			if (new Integer((outStr.substring(13,21))).intValue()  == 0) {
				outputString = outStr.substring(21);
				result.setRetStr(outStr.substring(21));
				result.setRetCode(outStr.length() - 21);
				return result;
			}else{
				String errCodeStr = outStr.substring(13,21);
        		int errCode = Integer.valueOf(errCodeStr);
        		String errMsg = HisuErrCodeDef.getErrMsg(errCode);
        		logger.error("交易返回错误，错误码 = [" + errCodeStr + "],错误码描述 = [" + errMsg + "]");
        		result.setRetCode(0-Math.abs(errCode));
        		result.setRetErrMsg(HisuErrCodeDef.getErrMsg(result.getRetCode()));
        		return result;
			}
		}else{
			result.setRetCode(comm.GetRecode());
			result.setRetErrMsg(HisuErrCodeDef.getErrMsg(result.getRetCode()));
			return result;
		}
	}
}
