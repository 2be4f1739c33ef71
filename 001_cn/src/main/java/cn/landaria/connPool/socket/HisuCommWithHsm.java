/*
 * Sets up a connection pool to one or more TCP servers, sends request messages through it and
 * turns each response into a MyTcpIPResult. Settings come from a properties file read through
 * GetConf, from a ResourceBundle, or from constructor arguments. Each constructor then asks
 * MyCommWithTcpSvr for a single-host or multi-host pool under a static lock, and records itself as
 * the shared instance that getInstance returns. Most request methods take the first 12 characters
 * of the request as its code and check that the response repeats that code. They then read an
 * 8-digit status from characters 13 to 20 and return the text from character 21 on. A null or
 * empty response is reported with the pool's own return code.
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

public class HisuCommWithHsm {

	/**
	 * Each constructor that completes overwrites this, so after any construction getInstance
	 * returns the latest object instead of building a new one.
	 */
	private static HisuCommWithHsm	_instance = null;
	private static HisuLog	logger	      = new HisuLog(HisuCommWithHsm.class);
	/**
	 * Path of the properties file read by loadConfig; only the String constructor sets it.
	 */
	private String					fn;
	private ResourceBundle resourceBundle;
	
	private String					hsmHost	      = "";
	private int						hsmPort	      = 0;
	private int						hsmMessaLen	  = 0;
	/**
	 * Holds only until loaded config or constructor arguments replace it; loadConfig's own default
	 * for a missing timeout is 6, not this value.
	 */
	private int						hsmTimeOut	  = 10;
	private int						hsmConnNum	  = 10;
	private int						connType      = 1;	                                              // 连接方式

	/**
	 * Ten slots, matching the indexed keys 00 to 09 that the loaders scan; they are filled from
	 * slot 0 with no gaps, and numOfHsm entries are in use.
	 */
	private String[]				hsmHostGrp	  = new String[10];
	private int[]					hsmPortGrp	  = new int[10];
	private int[]					hsmMessaLenGrp	  = new int[10];
	/**
	 * Count of filled group slots; zero makes the config constructors build a single-host pool
	 * from hsmHost instead.
	 */
	private int						numOfHsm	  = 0;

	private MyCommWithTcpSvr		comm	      = null;
	/**
	 * Static, so pool creation is serialised across all instances, not just within one.
	 */
	private static Object			lock	      = new Object();

	private static final String		CONFIG_PATH	  = "config/log4j.properties";
	private String					logpath	      = CONFIG_PATH;

	/**
	 * Payload of the last successful exchange on this instance; each successful call overwrites
	 * it, and error paths leave it unchanged.
	 */
	public String outputString	  = null;

	/**
	 * Static: set once any loader finishes without throwing. After that, both loaders return at
	 * once, and a new instance keeps its field initial values.
	 */
	private static boolean			loadFlag	  = false;
	/**
	 * Pushed to the pool before each send made by the two-argument commWithHsmBytes.
	 */
	private int                     connSleepTime = 1;

	/**
	 * 传给连接池的休眠时间
	 * @return the connSleepTime
	 */
	public int getConnSleepTime() {
		return connSleepTime;
	}

	/**
	 * 传给连接池的休眠时间
	 * @param connSleepTime the connSleepTime to set
	 */
	public void setConnSleepTime(int connSleepTime) {
		this.connSleepTime = connSleepTime;
	}

	/**
	 * 连接方式，默认为1
	 * @return the connType
	 */
	public int getConnType() {
		return connType;
	}
	/**
	 * 连接方式，默认为1
	 * @param conn_type the connType to set
	 */
	public void setConnType(int conn_type) {
		this.connType = conn_type;
	}

	/**
	 * Null or blank input falls back to CONFIG_PATH; any other input is stored trimmed.
	 */
	public void setLogPath(String s_val) {
		if (s_val == null)
			logpath = CONFIG_PATH;
		else if (s_val.trim().length() == 0)
			logpath = CONFIG_PATH;
		else
			logpath = s_val.trim();
	}

	public String getLogPath() {
		return logpath.trim();
	}

	/**
	 * Used by getInstance(); it reads config/emconfig.properties through the String constructor,
	 * which already records the instance.
	 */
	private HisuCommWithHsm() throws Exception {
		this("config/emconfig.properties");
		_instance = this;
	}

	/**
	 * Parameter order is host, port, timeout, message length, connection count, matching
	 * getInstance(String,int,int,int,int); connType stays at its initial value 1.
	 */
	private HisuCommWithHsm(String str_IP, int port, int nTimeOut, int messa_len, int int_ConnNum) {
		hsmTimeOut = nTimeOut;
		hsmHost = str_IP;
		hsmPort = port;
		hsmMessaLen = messa_len;
		hsmConnNum = int_ConnNum;
		synchronized (lock) {
			comm = MyCommWithTcpSvr.getInstance(hsmHost, hsmPort, hsmMessaLen, hsmTimeOut, hsmConnNum, getConnType());
		}
		_instance = this;
	}
	
	/**
	 * Unlike the private five-argument form, message length comes before timeout here, and
	 * connType comes from the caller.
	 */
	public HisuCommWithHsm(String str_IP, int port, int messa_len, int nTimeOut, int int_ConnNum,int int_Conntype) {
		hsmTimeOut = nTimeOut;
		hsmHost = str_IP;
		hsmPort = port;
		hsmMessaLen = messa_len;
		hsmConnNum = int_ConnNum;
		connType = int_Conntype;
		synchronized (lock) {
			comm = MyCommWithTcpSvr.getInstance(hsmHost, hsmPort, hsmMessaLen, hsmTimeOut, hsmConnNum, getConnType());
		}
		
		_instance = this;
	}

	/**
	 * Multi-host form: the arrays and hsmNums go straight to the pool, and none of this object's
	 * host, port or timeout fields are set.
	 */
	public HisuCommWithHsm(String[] str_IP, int[] port,int[] messa_len, int hsmNums, int nTimeOut, int connNum,int int_Conntype) {
		synchronized (lock) {
			comm = MyCommWithTcpSvr.getInstance(str_IP, port,messa_len, hsmNums, nTimeOut, connNum, int_Conntype);
		}
		_instance = this;
	}
	
	/**
	 * A missing file or a failed parse propagates as an exception. When no indexed hsmipNN key is
	 * present, the plain hsmip, hsmport and hsmmesslen entries build a single-host pool; otherwise
	 * the indexed entries are used and the plain ones are ignored.
	 */
	public HisuCommWithHsm(String fileName) throws Exception {
		this.fn = fileName;
		loadConfig();
		
		synchronized (lock) {
			if(numOfHsm <= 0){
				comm = MyCommWithTcpSvr.getInstance(hsmHost, hsmPort, hsmMessaLen, hsmTimeOut, hsmConnNum, getConnType());
			}else{
				comm = MyCommWithTcpSvr.getInstance(hsmHostGrp, hsmPortGrp,hsmMessaLenGrp, numOfHsm, hsmTimeOut, hsmConnNum, getConnType());
			}
		}
		_instance = this;
	}
	
	/**
	 * Makes the same choice between single-host and multi-host pools as the file constructor, but
	 * reads the settings from the bundle.
	 */
	public HisuCommWithHsm(ResourceBundle resourceBundle) throws Exception{
		this.resourceBundle = resourceBundle;
		loadConfigByResourceBundle();
		synchronized (lock) {
			if(numOfHsm <= 0){
				comm = MyCommWithTcpSvr.getInstance(hsmHost, hsmPort, hsmMessaLen, hsmTimeOut, hsmConnNum, getConnType());
			}else{
				comm = MyCommWithTcpSvr.getInstance(hsmHostGrp, hsmPortGrp,hsmMessaLenGrp, numOfHsm, hsmTimeOut, hsmConnNum, getConnType());
			}
		}
		_instance = this;
	}
	
	private void loadConfig() throws Exception {
		if (loadFlag) return;
		File f = new File(fn);
		if (!f.exists()) {
			throw new Exception("加密机配置文件不存在！fn:" + fn);
		}

		GetConf gc = new GetConf(fn);
		// A parse error here is logged and propagates to the caller, as do parse errors in the
		// indexed, timeout, connType and connNum keys.
		try {
			hsmHost = gc.getValue("hsmip");
			if (gc.getValue("hsmport") == null || gc.getValue("hsmport").length() == 0) {
				// An absent or empty port defaults to 8; an absent or empty message length
				// defaults to 0.
				hsmPort = 8;
			} else {
				hsmPort = Integer.parseInt(gc.getValue("hsmport"));
			}
			if (gc.getValue("hsmmesslen") == null || gc.getValue("hsmmesslen").length() == 0) {
				hsmMessaLen = 0;
			} else {
				hsmMessaLen = Integer.parseInt(gc.getValue("hsmmesslen"));
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
			throw e;
		}
		String idxStr = null;
		numOfHsm = 0;
		// Indexed keys hsmip00 to hsmip09 are compacted. With only hsmip00 and hsmip03 set, they
		// fill slots 0 and 1 and numOfHsm becomes 2, while the log shows servers [1] and [4]
		// because it prints i+1. A missing indexed port gives 8 and a missing message length gives
		// 0.
		for (int i = 0; i < 10; i++) {
			idxStr = new DecimalFormat("00").format(i);
			if (gc.getValue("hsmip" + idxStr) == null
			        || gc.getValue("hsmip" + idxStr).length() == 0) {
				continue;
			}
			hsmHostGrp[numOfHsm] = gc.getValue("hsmip" + idxStr);
			if (gc.getValue("hsmport" + idxStr) == null
			        || gc.getValue("hsmport" + idxStr).length() == 0) {
				hsmPortGrp[numOfHsm] = 8;
			} else {
				hsmPortGrp[numOfHsm] = Integer.parseInt(gc.getValue("hsmport" + idxStr));
			}

			if (gc.getValue("hsmmesslen" + idxStr) == null
			        || gc.getValue("hsmmesslen" + idxStr).length() == 0) {
				hsmMessaLenGrp[numOfHsm] = 0;
			} else {
				hsmMessaLenGrp[numOfHsm] = Integer.parseInt(gc.getValue("hsmmesslen" + idxStr));
			}

			logger.info("服务器[" + (i + 1) + "]配置信息 [hsmip] = [" + hsmHostGrp[numOfHsm] + "] [hsmport] = [" + hsmPortGrp[numOfHsm] + "] [hsmmesslen] = ["+ hsmMessaLenGrp[numOfHsm] + "]");
			numOfHsm++;
		}
		logger.info("服务器数量 = [" + numOfHsm + "]");
		// An absent or empty timeout becomes 6, connType becomes 1 and connNum becomes 10.
		if (gc.getValue("timeout") == null || gc.getValue("timeout").length() <= 0) {
			hsmTimeOut = 6;
		} else {
			hsmTimeOut = Integer.parseInt(gc.getValue("timeout"));
		}
		if (gc.getValue("connType") == null || gc.getValue("connType").length() <= 0) {
			setConnType(1);
		} else {
			setConnType(Integer.parseInt(gc.getValue("connType")));
		}
		logger.info("服务器连接超时时间 [timeout] = [" + hsmTimeOut + "]秒");
		if (gc.getValue("connNum") == null || gc.getValue("connNum").length() <= 0) {
			hsmConnNum = 10;
		} else {
			hsmConnNum = Integer.parseInt(gc.getValue("connNum"));
		}
		logger.info("服务器连接池连接数 [connNum] = [" + hsmConnNum + "]");

		// Reached only after every key parsed, so a failure above leaves loadFlag false and a
		// later construction reads the file again; gc.clear also runs only on this path.
		loadFlag = true;
		gc.clear();
	}
	
	/**
	 * Bundle counterpart of loadConfig; apart from hsmip, keys are read through
	 * getValueFormResourceBundle, so missing keys arrive as empty strings and take the same
	 * defaults.
	 */
	private void loadConfigByResourceBundle() throws Exception{
		if (loadFlag) return;
		if(resourceBundle == null){
			throw new Exception("配置信息不存在！resourceBundle:"+resourceBundle);
		}
		try {
			// getString throws when hsmip is missing. The generic catch below logs that exception
			// without rethrowing it, and this also skips the hsmport and hsmmesslen parsing, so
			// both stay 0. Only a NumberFormatException is rethrown.
			hsmHost = resourceBundle.getString("hsmip");
			if (getValueFormResourceBundle("hsmport").length() == 0) {
				hsmPort = 8;
			} else {
				hsmPort = Integer.parseInt(getValueFormResourceBundle("hsmport"));
			}
			if (getValueFormResourceBundle("hsmmesslen").length() == 0) {
				hsmMessaLen = 0;
			} else {
				hsmMessaLen = Integer.parseInt(getValueFormResourceBundle("hsmmesslen"));
			}
		} catch (NumberFormatException e) {
			logger.error(e.getMessage());
			throw e;
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		String idxStr = null;
		numOfHsm = 0;
		// Compacts hsmip00 to hsmip09 into consecutive slots in the same way as loadConfig.
		for (int i = 0; i < 10; i++) {
			idxStr = new DecimalFormat("00").format(i);
			if (getValueFormResourceBundle("hsmip" + idxStr).length() == 0) {
				continue;
			}
			hsmHostGrp[numOfHsm] = getValueFormResourceBundle("hsmip" + idxStr);
			if (getValueFormResourceBundle("hsmport" + idxStr).length() == 0) {
				hsmPortGrp[numOfHsm] = 8;
			} else {
				hsmPortGrp[numOfHsm] = Integer.parseInt(getValueFormResourceBundle("hsmport" + idxStr));
			}

			if (getValueFormResourceBundle("hsmmesslen" + idxStr).length() == 0) {
				hsmMessaLenGrp[numOfHsm] = 0;
			} else {
				hsmMessaLenGrp[numOfHsm] = Integer.parseInt(getValueFormResourceBundle("hsmmesslen" + idxStr));
			}

			logger.info("服务器[" + (i + 1) + "]配置信息 [hsmip] = [" + hsmHostGrp[numOfHsm] + "] [hsmport] = [" + hsmPortGrp[numOfHsm] + "] [hsmmesslen] = ["+ hsmMessaLenGrp[numOfHsm] + "]");
			numOfHsm++;
		}
		logger.info("服务器数量 = [" + numOfHsm + "]");
		if (getValueFormResourceBundle("timeout").length() > 0) {
			hsmTimeOut = Integer.parseInt(getValueFormResourceBundle("timeout"));
		} else {
			hsmTimeOut = 6;
		}
		if (getValueFormResourceBundle("connType").length() == 0) {
			setConnType(1);
		} else {
			setConnType(Integer.parseInt(getValueFormResourceBundle("connType")));
		}
		logger.info("服务器连接超时时间 [timeout] = [" + hsmTimeOut + "]秒");
		if (getValueFormResourceBundle("connNum").length() > 0) {
			hsmConnNum = Integer.parseInt(getValueFormResourceBundle("connNum"));
		} else {
			hsmConnNum = 10;
		}
		logger.info("服务器连接池连接数 [connNum] = [" + hsmConnNum + "]");

		// Reached only when no exception escaped above, so a failed bundle load is retried by the
		// next construction.
		loadFlag = true;
	}

	/**
	 * On a construction failure the error is logged and null is returned.
	 */
	public static synchronized HisuCommWithHsm getInstance() {
		if (_instance == null) {
			try {
				_instance = new HisuCommWithHsm();
			} catch(Exception ex) {
				logger.error("创建加密机实例异常！", ex);
			}
		}

		return _instance;
	}

	/**
	 * Once any instance exists, fileName is ignored and that instance is returned; a construction
	 * failure is logged and yields null.
	 */
	public static synchronized HisuCommWithHsm getInstance(String fileName) {
		if (_instance == null) {
			try {
				_instance = new HisuCommWithHsm(fileName);
			} catch(Exception ex) {
				logger.error("创建加密机实例异常！", ex);
			}
		}

		return _instance;
	}

	/**
	 * Arguments are forwarded in the private constructor's order, with timeout before message
	 * length.
	 */
	public static synchronized HisuCommWithHsm getInstance(String ip, int port, int timeout,int hsmmesslen, int connNum) {
		if (_instance == null) {
			try {
				_instance = new HisuCommWithHsm(ip, port, timeout,hsmmesslen, connNum);
			} catch(Exception ex) {
				logger.error("创建加密机实例异常！", ex);
			}
		}

		return _instance;
	}

	public String commWithHsm(int cmdLen, String cmdBuff) throws Exception
	{
		// cmdBuff must hold at least 12 characters, or substring throws; those characters go to
		// the pool together with the request.
		String retComm = cmdBuff.substring(0, 12);
		return comm.commWithHsm(cmdLen, cmdBuff,retComm);
	}
	
	public byte[] commWithHsmBytes(int cmdLen, byte[] cmdBuff) throws Exception
	{
		// The 12-character code is decoded with the platform default charset. This instance's
		// connSleepTime is pushed to the pool before every send.
		String retComm = new String(cmdBuff).substring(0, 12);
		comm.setConnSleepTime(connSleepTime);
		return comm.commWithHsmBytes(cmdLen, cmdBuff,retComm);
	}
	
	/**
	 * 以整个报文长度发送JCE请求
	 * @param cmdBuff 入参报文
	 * @return byte[] 需自己处理编码 
	 */                         
	public byte[] commWithHsmIn2BytesForJCE(byte[] cmdBuff) throws Exception
	{		
		// No code is taken from JCE requests: an empty string is passed, and the full array length
		// is used as the command length.
		String retComm = "";	 
        return comm.commWithHsmIn2BytesForJCE(cmdBuff.length,cmdBuff,retComm);	           
	}
	
	
	
	public MyTcpIPResult commWithHsmIn2BytesLen(String reqStr) throws Exception{
		MyTcpIPResult result = new MyTcpIPResult();
		String outStr = "";
		outStr = commWithHsm(reqStr.length(), reqStr);
		if(outStr != null){
			// This length check guarantees that the substrings below are in range; the character
			// at index 12 is never examined.
			if(outStr.length()<21){
				throw new Exception("报文长度太短，必须大于等于21个字节！！");
			}
			StringBuffer rescmdCode = new StringBuffer(outStr.substring(0, 12));
			if(!rescmdCode.toString().equals(reqStr.substring(0, 12))){
				throw new Exception("请求的交易码["+reqStr.substring(0, 12)+"]不等于响应的交易码["+rescmdCode.toString()+"]");
			}
			// The status field, characters 13 to 20, is parsed as a signed integer. Inside this
			// branch errCode is already negative, so errMsg always ends up as the response text
			// after character 21, and the return code equals errCode.
			if(new Integer(outStr.substring(13, 21)).intValue() < 0){
				String errCodeStr = outStr.substring(13, 21);
				int errCode = Integer.valueOf(errCodeStr);
				String errMsg = HisuErrCodeDef.getErrMsg(errCode);
				if(errCode<0){
					errMsg = outStr.substring(21);
				}
				logger.error("交易返回错误，错误码 = ["+errCodeStr+"],错误码描述 = ["+errMsg+"]");
				result.setRetCode(0-Math.abs(errCode));
				result.setRetErrMsg(errMsg);
				return result;
			}
			// Success example: for response "ABCDEFGHIJKL 00000000hello" (26 characters), the
			// status is 0, retStr is "hello" and retCode is 26 - 21 = 5, the payload length.
			outputString = outStr.substring(21);
			result.setRetStr(outStr.substring(21));
			result.setRetCode(outStr.length()-21);
		}else{
			// A null response reports the pool's return code with its mapped message.
			result.setRetCode(this.comm.GetRecode());
			result.setRetErrMsg(HisuErrCodeDef.getErrMsg(result.getRetCode()));
		}
		
		return result;
	}
	
	/**
	 * Byte variant that decodes the response and the request code with the platform default
	 * charset; a null response becomes an empty string and takes the error path.
	 */
	public MyTcpIPResult commWithHsmIn2BytesLenBytes(byte[] reqStr,int lenOfReqStr) throws Exception{
		MyTcpIPResult result = new MyTcpIPResult();
		byte[] byteStr = commWithHsmBytes(lenOfReqStr,reqStr);
		String outStr = "";
		if(byteStr != null){
			outStr = new String(byteStr);
		}
		if(outStr.length() != 0){
			if(outStr.length()<21){
				throw new Exception("报文长度太短，必须大于等于21个字节！！");
			}
			String rescmdCode = outStr.substring(0, 12);
			String reqcmdCode = new String(reqStr).substring(0, 12);
			if(!rescmdCode.toString().equals(reqcmdCode)){
				throw new Exception("请求的交易码["+reqcmdCode+"]不等于响应的交易码["+rescmdCode.toString()+"]");
			}
			if(new Integer(outStr.substring(13, 21)).intValue() < 0){
				String errCodeStr = outStr.substring(13, 21);
				int errCode = Integer.valueOf(errCodeStr);
				String errMsg = HisuErrCodeDef.getErrMsg(errCode);
				if(errCode<0){
					// The error text is decoded as GBK, while the rest of this response was
					// decoded with the default charset.
					errMsg = new String(byteStr,"GBK").substring(21);
				}
				logger.error("交易返回错误，错误码 = ["+errCodeStr+"],错误码描述 = ["+errMsg+"]");
				result.setRetCode(0-Math.abs(errCode));
				result.setRetErrMsg(errMsg);
				return result;
			}
			outputString = outStr.substring(21);
			// retStrBytes holds the whole raw response, header included, while retStr holds only
			// the text after character 21; retCode counts decoded characters, not bytes.
			result.setRetStrBytes(byteStr);
			result.setRetStr(outStr.substring(21));
			result.setRetCode(outStr.length()-21);
		}else{
			// Two pool codes, -10061 and -111, get fixed messages; any other code is mapped
			// through HisuErrCodeDef.
			if(this.comm.GetRecode() == -10061){
				result.setRetCode(this.comm.GetRecode());
				result.setRetErrMsg("后台服务没启动");
			}else if(this.comm.GetRecode() == -111){
					result.setRetCode(this.comm.GetRecode());
					result.setRetErrMsg("与后台网络不通");
			}else{
				result.setRetCode(this.comm.GetRecode());
				result.setRetErrMsg(HisuErrCodeDef.getErrMsg(result.getRetCode()));
			}
		}
		
		return result;
	}
	
	/**
	 * Same flow as the previous method, but the request code and the response are decoded as GBK,
	 * so the 12 and 21 offsets count GBK characters.
	 */
	public MyTcpIPResult commWithHsmIn2BytesLenBytesByGBK(byte[] reqStr,int lenOfReqStr) throws Exception{
		MyTcpIPResult result = new MyTcpIPResult();
		byte[] byteStr = commWithHsmBytes(lenOfReqStr,reqStr);
		String outStr = "";
		if(byteStr != null){
			outStr = new String(byteStr,"GBK");
		}
		if(outStr.length() != 0){
			if(outStr.length()<21){
				throw new Exception("报文长度太短，必须大于等于21个字节！！");
			}
			String rescmdCode = outStr.substring(0, 12);
			String reqcmdCode = new String(reqStr,"GBK").substring(0, 12);
			if(!rescmdCode.toString().equals(reqcmdCode)){
				throw new Exception("请求的交易码["+reqcmdCode+"]不等于响应的交易码["+rescmdCode.toString()+"]");
			}
			if(new Integer(outStr.substring(13, 21)).intValue() < 0){
				String errCodeStr = outStr.substring(13, 21);
				int errCode = Integer.valueOf(errCodeStr);
				String errMsg = HisuErrCodeDef.getErrMsg(errCode);
				if(errCode<0){
					errMsg = new String(byteStr,"GBK").substring(21);
				}
				logger.error("交易返回错误，错误码 = ["+errCodeStr+"],错误码描述 = ["+errMsg+"]");
				result.setRetCode(0-Math.abs(errCode));
				result.setRetErrMsg(errMsg);
				return result;
			}
			outputString = outStr.substring(21);
			result.setRetStrBytes(byteStr);
			result.setRetStr(outStr.substring(21));
			result.setRetCode(outStr.length()-21);
		}else{
			if(this.comm.GetRecode() == -10061){
				result.setRetCode(this.comm.GetRecode());
				result.setRetErrMsg("后台服务没启动");
			}else if(this.comm.GetRecode() == -111){
					result.setRetCode(this.comm.GetRecode());
					result.setRetErrMsg("与后台网络不通");
			}else{
				result.setRetCode(this.comm.GetRecode());
				result.setRetErrMsg(HisuErrCodeDef.getErrMsg(result.getRetCode()));
			}
		}
		
		return result;
	}
	
	/**
	 * 发送JCE请求；响应以HSMIP+4位长度开头时，先取出其中的加密机信息，再把余下部分转为十六进制字符串
	 * @param cmdLen 入参长度（未使用）
	 * @param cmdBuff 入参信息 
	 * @return 出参信息 
	 */     
	public MyTcpIPResult commWithHsmIn2BytesLenBytesForJCE(int cmdLen, byte[] cmdBuff) throws Exception{
		MyTcpIPResult result = new MyTcpIPResult();
		byte[] byteStr = commWithHsmIn2BytesForJCE(cmdBuff);
		if(byteStr != null){
			byte[] byteTmpStr;
			String tmpStr = new String(byteStr,"GBK");	
			// Prefix layout is "HSMIP", a 4-digit length n, then n characters of server
			// information. For "HSMIP0003abc" followed by the body, n is 3, hsmInfo is "abc" and
			// the body starts at byte 12. Character offsets are reused as byte offsets, so the
			// prefix must be single-byte in GBK.
			if(tmpStr.length() >= 6 && tmpStr.substring(0, 5).equals("HSMIP")){
				String len = tmpStr.substring(5, 9);
				String hsmInfo = tmpStr.substring(9, 9+ Integer.parseInt(len));
				int lenOfByteTmpStr = byteStr.length - Integer.parseInt(len) - 9;
				result.setRetHsmInfo(hsmInfo);
				byteTmpStr = new byte[lenOfByteTmpStr];
				System.arraycopy(byteStr, 9+Integer.parseInt(len), byteTmpStr, 0, lenOfByteTmpStr);
			}else{
				byteTmpStr = byteStr;
			}
			String payload;
			// The length test uses the whole decoded response, prefix included; a response of four
			// characters or fewer is returned as decoded text instead of being converted.
			if(tmpStr.length() > 4)
				payload = HisuStrFunGrp.bcdhex_to_aschex(byteTmpStr);
			else
				payload = tmpStr;
			
			outputString = payload;
			result.setRetStr(payload);
			// The return code is parsed from characters 2–3 of the decoded response, after any
			// HSMIP prefix is removed, which must be digits.
			result.setRetCode(Integer.parseInt(new String(byteTmpStr,"GBK").substring(2,4)));
		}else{
			result.setRetCode(this.comm.GetRecode());
			result.setRetErrMsg(HisuErrCodeDef.getErrMsg(result.getRetCode()));
		}
		
		return result;
	}
	
	/**
	 * A missing key yields an empty string instead of MissingResourceException, so callers only
	 * test length; the bundle must be non-null.
	 */
	private String getValueFormResourceBundle(String key){
		try {
			return resourceBundle.getString(key);
		} catch (MissingResourceException e) {
			return "";
		}
	}
	
	public byte[] commWithHsmBytes(int cmdLen, byte[] cmdBuff,String charseName) throws Exception
	{
		// An unsupported charset name throws UnsupportedEncodingException. Unlike the two-argument
		// form, this method does not pass connSleepTime to the pool.
		String retComm = new String(cmdBuff, charseName).substring(0, 12);
		return comm.commWithHsmBytes(cmdLen, cmdBuff,retComm);
	}
	
	public MyTcpIPResult commWithHsmIn2BytesLenBytes(byte[] reqStr,int lenOfReqStr,String charseName) throws Exception{
		// A null or empty charset falls back to the default-charset method.
		if(charseName == null || charseName.length() == 0) {
			return commWithHsmIn2BytesLenBytes(reqStr, lenOfReqStr);
		}
		
		MyTcpIPResult result = new MyTcpIPResult();
		byte[] byteStr = commWithHsmBytes(lenOfReqStr,reqStr,charseName);
		String outStr = "";
		if(byteStr != null){
			outStr = new String(byteStr, charseName);
		}
		if(outStr.length() != 0){
			if(outStr.length()<21){
				throw new Exception("报文长度太短，必须大于等于21个字节！！");
			}
			String rescmdCode = outStr.substring(0, 12);
			String reqcmdCode = new String(reqStr,charseName).substring(0, 12);
			if(!rescmdCode.toString().equals(reqcmdCode)){
				throw new Exception("请求的交易码["+reqcmdCode+"]不等于响应的交易码["+rescmdCode.toString()+"]");
			}
			// Any non-zero status counts as an error here, not only a negative one. The return
			// code is forced negative and the message comes from HisuErrCodeDef, so status
			// "00000005" gives retCode -5 and the message for -5.
			if(new Integer(outStr.substring(13, 21)).intValue() != 0){
				String errCodeStr = outStr.substring(13, 21);
				int errCode = Integer.valueOf(errCodeStr);
				String errMsg = HisuErrCodeDef.getErrMsg(errCode);
				logger.error("交易返回错误，错误码 = ["+errCodeStr+"],错误码描述 = ["+errMsg+"]");
				result.setRetCode(0-Math.abs(errCode));
				result.setRetErrMsg(HisuErrCodeDef.getErrMsg(result.getRetCode()));
				return result;
			}
			// Unlike the other byte variants, this one does not set retStrBytes.
			outputString = outStr.substring(21);
			result.setRetStr(outStr.substring(21));
			result.setRetCode(outStr.length()-21);
		}else{
			// This variant gives no fixed messages for particular pool codes; every code is mapped
			// through HisuErrCodeDef.
			result.setRetCode(this.comm.GetRecode());
			result.setRetErrMsg(HisuErrCodeDef.getErrMsg(result.getRetCode()));
		}
		
		return result;
	}
}
